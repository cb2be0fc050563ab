// Stand-in for a Cast device and the Play services side of the Cast framework (neither is here):
// Robolectric shadows of CastContext, SessionManager, CastSession and RemoteMediaClient with the
// members CastManager calls. The context is ready at once; startSession() plays a receiver that a
// user picked (the session listeners are told it started); the receiver keeps what it was asked
// to load, its seek position and whether it plays.
package stubs.cast;

import android.content.Context;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaSeekOptions;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

public final class CastStandIn {
    private CastStandIn() {
    }

    private static CastContext context;
    private static SessionManager sessionManager;
    private static CastSession session;
    private static final List<SessionManagerListener<CastSession>> listeners = new ArrayList<>();
    /** What the receiver was asked to load, its position and whether it plays. */
    public static MediaInfo loadedMedia;
    public static long positionMs;
    public static boolean playing;

    public static void reset() {
        context = null;
        sessionManager = null;
        session = null;
        listeners.clear();
        loadedMedia = null;
        positionMs = 0L;
        playing = false;
    }

    /** A receiver is picked: the session starts and the listeners hear of it. */
    public static void startSession() {
        session = Shadow.newInstanceOf(CastSession.class);
        for (SessionManagerListener<CastSession> listener : new ArrayList<>(listeners)) {
            listener.onSessionStarted(session, "stand-in-session");
        }
    }

    @Implements(CastContext.class)
    public static class ShadowCastContext {
        @Implementation
        protected static Task<CastContext> getSharedInstance(Context appContext, Executor executor) {
            if (context == null) {
                context = Shadow.newInstanceOf(CastContext.class);
                sessionManager = Shadow.newInstanceOf(SessionManager.class);
            }
            return Tasks.forResult(context);
        }

        @Implementation
        protected SessionManager getSessionManager() {
            return sessionManager;
        }
    }

    @Implements(SessionManager.class)
    public static class ShadowSessionManager {
        @Implementation
        @SuppressWarnings("unchecked")
        protected <T extends Session> void addSessionManagerListener(SessionManagerListener<T> listener, Class<T> type) {
            listeners.add((SessionManagerListener<CastSession>) (SessionManagerListener<?>) listener);
        }

        @Implementation
        protected CastSession getCurrentCastSession() {
            return session;
        }

        @Implementation
        protected void endCurrentSession(boolean stopCasting) {
            CastSession ended = session;
            session = null;
            playing = false;
            if (ended == null) return;
            for (SessionManagerListener<CastSession> listener : new ArrayList<>(listeners)) {
                listener.onSessionEnded(ended, 0);
            }
        }
    }

    /** Instruments the session base class, so that a session can be made without the framework. */
    @Implements(Session.class)
    public static class ShadowSession {
    }

    @Implements(CastSession.class)
    public static class ShadowCastSession {
        private RemoteMediaClient client;

        @Implementation
        protected RemoteMediaClient getRemoteMediaClient() {
            if (client == null) client = Shadow.newInstanceOf(RemoteMediaClient.class);
            return client;
        }
    }

    @Implements(RemoteMediaClient.class)
    public static class ShadowRemoteMediaClient {
        @Implementation
        protected PendingResult<RemoteMediaClient.MediaChannelResult> load(MediaLoadRequestData request) {
            loadedMedia = request.getMediaInfo();
            positionMs = request.getCurrentTime();
            playing = Boolean.TRUE.equals(request.getAutoplay());
            return null;
        }

        @Implementation
        protected PendingResult<RemoteMediaClient.MediaChannelResult> seek(MediaSeekOptions options) {
            positionMs = options.getPosition();
            return null;
        }

        @Implementation
        protected PendingResult<RemoteMediaClient.MediaChannelResult> play() {
            playing = true;
            return null;
        }

        @Implementation
        protected PendingResult<RemoteMediaClient.MediaChannelResult> pause() {
            playing = false;
            return null;
        }

        @Implementation
        protected long getApproximateStreamPosition() {
            return positionMs;
        }
    }
}
