/*
 * Callback that receives the Exception from a failed operation.
 */
package unnamed;

public interface ExceptionCallback {
    void onFailure(Exception exc);
}
