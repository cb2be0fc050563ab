/*
 * A function whose behaviour is chosen by the kind byte, applied to a single source object. Kind 0
 * maps an entry's value through a transformer, and kind 1 wraps an entry with a map view. Kind 2
 * logs a failed flag commit. Any other kind writes both halves of a flag update to storage.
 */
package unnamed;

import android.net.Uri;
import android.os.StrictMode;
import android.util.Log;

import java.io.IOException;
import java.util.Map;

public final class ResultMapper implements com.google.common.base.Function {
    public final byte kind;
    public final Object source;

    public ResultMapper(byte kind, Object source) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final Object apply(Object object) {
        switch (this.kind) {
            case 0: {
                Map.Entry entry = (Map.Entry)object;
                ValueTransformer transformer = (ValueTransformer)this.source;
                // The key is read but unused; only the value goes through the transformer's
                // function.
                entry.getKey();
                Object value = entry.getValue();
                return ((com.google.common.base.Function)transformer.function).apply(value);
            }
            case 1: {
                Map.Entry entry = (Map.Entry)object;
                MapView mapView = (MapView)this.source;
                // These getClass calls throw NullPointerException straight away if the map view or
                // entry is null.
                mapView.getClass();
                entry.getClass();
                return new MapViewEntry(entry, mapView);
            }
            case 2: {
                FlagCommitter committer = (FlagCommitter)this.source;
                Throwable error = (Throwable)object;
                String name = committer.name;
                String message = "Failed to commit to updated flags for ".concat(String.valueOf(name));
                // The error is logged with the committer's name and then absorbed: the method
                // returns null and nothing is rethrown.
                Log.w("FlagStore", message, error);
                return null;
            }
            default: {
                FlagFileStore store = (FlagFileStore)this.source;
                FlagUpdate update = (FlagUpdate)object;
                WriteRequest baseRequest = new WriteRequest((byte)21);
                StrictMode.ThreadPolicy threadPolicy = StrictMode.getThreadPolicy();
                // Starts from the current thread policy and adds only permission for disk writes.
                // The original policy is restored in the finally block even if a write fails.
                StrictMode.ThreadPolicy writePolicy = new StrictMode.ThreadPolicy.Builder(threadPolicy).permitDiskWrites().build();
                StrictMode.setThreadPolicy(writePolicy);
                try {
                    // The primary write runs under its own static lock, and the cached snapshot is
                    // updated only after the write succeeds.
                    synchronized (FlagFileStore.primaryLock) {
                        ProtoStorage storage = (ProtoStorage)store.storage.get();
                        Uri primaryUri = store.primaryUri;
                        PrimaryFlagData primaryData = update.primaryData();
                        WriteRequest request = new WriteRequest((byte)22, primaryData);
                        // Each write request carries the same base request as its only transform.
                        request.transforms = new WriteTransform[]{baseRequest};
                        storage.write(primaryUri, request);
                        store.primarySnapshot = update.primaryData();
                    }
                    // The secondary write runs only after the primary one has finished. If it
                    // fails, the primary data and snapshot remain updated.
                    synchronized (FlagFileStore.secondaryLock) {
                        ProtoStorage storage = (ProtoStorage)store.storage.get();
                        Uri secondaryUri = store.secondaryUri;
                        SecondaryFlagData secondaryData = update.secondaryData();
                        WriteRequest request = new WriteRequest((byte)22, secondaryData);
                        request.transforms = new WriteTransform[]{baseRequest};
                        storage.write(secondaryUri, request);
                        update.secondaryData();
                    }
                }
                catch (IOException iOException) {
                    // Storage IOExceptions surface unchecked, because the function interface
                    // cannot declare them.
                    throw new RuntimeException(iOException);
                }
                finally {
                    StrictMode.setThreadPolicy(threadPolicy);
                }
                return null;
            }
        }
    }
}
