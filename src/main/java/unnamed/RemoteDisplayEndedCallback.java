/*
 * Callback that logs a debug line when the remote display ends and then ends the captured session;
 * the status and result arguments are ignored.
 */
package unnamed;

public final class RemoteDisplayEndedCallback extends RemoteDisplayCallbackBase {
  public final RemoteDisplaySession listener;

  public RemoteDisplayEndedCallback(RemoteDisplaySession listener) {
    super();
    this.listener = listener;
  }

  @Override
  public final void onRemoteDisplayEnded(int status, ResultStatus result) {
    RemoteDisplaySession.LOG.debug("onRemoteDisplayEnded");
    listener.endSession();
  }
}
