/*
 * Callback interface that takes events as EventData through onEvent.
 */
package unnamed

@DefaultsCompat
public interface EventCallback : CallbackBase {
    public fun onEvent(event: EventData)
}
