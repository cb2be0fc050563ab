/*
 * Passes the SessionHolder to ArgumentChecks.checkNotNull before storing it, and builds a
 * LoopHandler on the main looper with byte 5; the class declares no methods of its own.
 */
package unnamed;

import android.os.Looper;

import com.google.android.gms.cast.internal.Logger;

public final class MediaRouterOptListener
  implements RouterListener
{
  public static final Logger LOGGER = new Logger("MediaRouterOPTListener");
  public final LoopHandler messageHandler;
  public final SessionHolder sessionHolder;

  public MediaRouterOptListener(SessionHolder sessionHolder)
  {
    ArgumentChecks.checkNotNull(sessionHolder);
    this.sessionHolder = sessionHolder;
    this.messageHandler = new LoopHandler(Looper.getMainLooper(), (byte)5);
  }
}
