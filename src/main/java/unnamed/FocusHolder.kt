/*
 * Exposes a read-only flag telling whether the implementer has focus.
 */
package unnamed

interface FocusHolder {
    val hasFocus: Boolean
}
