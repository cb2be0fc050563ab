/*
 * Package-private extension of ListenableFuture that adds no members.
 */
package unnamed;

import com.google.common.util.concurrent.ListenableFuture;

interface ListenableResult<V> extends ListenableFuture<V> {
}
