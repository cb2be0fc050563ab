/*
 * Exposes a state value and three slot functions, for header, footer and content, each taking
 * three arguments.
 */
package unnamed

public interface SlotProvider {
    public val stateSlot: Any?

    public val headerSlot: (Any?, Any?, Any?) -> Any?

    public val footerSlot: (Any?, Any?, Any?) -> Any?

    public val contentSlot: (Any?, Any?, Any?) -> Any?
}
