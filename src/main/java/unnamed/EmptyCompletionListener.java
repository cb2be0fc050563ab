/*
 * Implements CompletionEvents.Listener without declaring any members.
 */
package unnamed;

public final class EmptyCompletionListener implements CompletionEvents.Listener
{
}
