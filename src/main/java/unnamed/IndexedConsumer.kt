package unnamed

/**
 * Receives a list item together with its position through notifyItem.
 */
public interface IndexedConsumer {
    public fun notifyItem(item: ListItem, index: Int)
}
