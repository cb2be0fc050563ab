/*
 * Checks strings either in general through isValid or for a given index through isValidFor.
 */
package unnamed

public interface StringValidator {
    public interface ValidatorHolder {
    }

    public fun isValid(value: String): Boolean

    public fun isValidFor(index: Int, value: String): Boolean
}
