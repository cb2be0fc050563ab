/*
 * Subtype of TypedBase that declares no members of its own.
 */
package unnamed;

public interface TypedContract extends TypedBase {
}
