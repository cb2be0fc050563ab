/*
 * Abstract subtype of Listener that declares no members of its own.
 */
package unnamed;

public abstract interface ExtraContract extends Listener {
}
