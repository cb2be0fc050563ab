/*
 * Marker interface that extends HookBase without adding members.
 */
package unnamed;

public interface SchedulerHook extends HookBase {
}
