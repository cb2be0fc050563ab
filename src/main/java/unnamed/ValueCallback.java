/*
 * Package-private callback that takes a result object and exposes a result.
 */
package unnamed;

interface ValueCallback {
    void onResult(Object obj);

    Object getResult();
}
