/*
 * Deprecated callback interface with a single no-argument, no-result execute method.
 */
package unnamed;

@Deprecated
public interface LegacyCallback {
    void execute();
}
