/*
 * Lazily creates and shares two process-wide objects, a client built from the application context
 * and main looper and a started handler thread, both guarded by the one static lock. Subclasses
 * supply the bind and unbind operations.
 */
package unnamed;

import android.content.Context;
import android.content.ServiceConnection;
import android.os.HandlerThread;

import java.util.concurrent.Executor;

public abstract class ApiClientConnector {
    public static ix8 client;
    public static final Object lock = new Object();
    public static HandlerThread handlerThread;

    public abstract mr0 bindService(ut8 serviceConnection,
                                    ServiceConnection connection, String name, Executor executor);

    public abstract void unbindService(ut8 serviceConnection, ServiceConnection connection);

    /**
     * The first call builds the client from the application context rather than the context passed
     * in. Every later call returns that same instance, whatever context it is given.
     */
    public static ix8 getClient(Context context) {
        Object monitor = lock;
        synchronized (monitor) {
            if (client == null) {
                client = new ix8(context.getApplicationContext(), context.getMainLooper());
            }
            return client;
        }
    }

    /**
     * Creates the thread once under the lock, with priority value 9, and starts it before
     * returning it, so callers always get a running thread.
     */
    public static HandlerThread getHandlerThread() {
        Object monitor = lock;
        synchronized (monitor) {
            HandlerThread handlerThread2 = ApiClientConnector.handlerThread;
            if (handlerThread2 != null) return handlerThread2;
            HandlerThread handlerThread = new HandlerThread("GoogleApiHandler", 9);
            ApiClientConnector.handlerThread = handlerThread;
            handlerThread.start();
            handlerThread2 = ApiClientConnector.handlerThread;
            return handlerThread2;
        }
    }
}
