/*
 * Describes a request by its method, URI and replaceable header map.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public interface HttpRequest {

    kb4 getMethod();

    String getUri();

    Map getHeaders();

    void setHeaders(HashMap headers);
}
