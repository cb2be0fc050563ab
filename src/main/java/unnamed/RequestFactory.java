/*
 * Creates a Request from a name, options and a callback.
 */
package unnamed;

public interface RequestFactory {
   Request createRequest(String name, RequestOptions options, RequestCallback callback);
}
