package unnamed;

import java.io.IOException;

/**
 * A stream that releases its entry in the pool when the stream is closed.
 */
public final class ReleasingStream extends ForwardingStream {
  public boolean closed;
  public final SessionHolder pool;
  public final CacheEntry entry;

  public ReleasingStream(Stream delegate, SessionHolder pool, CacheEntry entry) {
    super(delegate);
    this.pool = pool;
    this.entry = entry;
  }

  @Override
  public final void close() throws IOException {
    // The delegate is closed on every call. The closed flag only stops the reader count from being
    // decremented more than once.
    super.close();
    if (closed) return;
    closed = true;
    SessionHolder pool = this.pool;
    CacheEntry entry = this.entry;
    // The count and the detached flag are handled under the pool lock, so the decrement and the
    // removal happen as one step.
    synchronized (pool) {
      // The entry is removed once its last reader closes and it is detached.
      if (--entry.readerCount == 0 && entry.detached) {
        pool.removeEntry(entry);
      }
    }
  }
}
