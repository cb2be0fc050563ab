/*
 * Base API call that keeps its client wrapper, passes the wrapper's inner API client to the parent
 * class, and turns a failure status into a FailedStatusResult.
 */
package unnamed;

import com.google.android.gms.common.api.Status;

public abstract class StatusResultBase extends ApiCallBase {
    public final ClientWrapper client;

    public StatusResultBase(ClientWrapper clientWrapper, ApiDescriptor apiDescriptor) {
        super(clientWrapper.apiClient, apiDescriptor);
        this.client = clientWrapper;
    }

    @Override
    public final ApiResult createFailedResult(Status status) {
        return new FailedStatusResult(status);
    }
}
