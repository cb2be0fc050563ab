/*
 * Wraps a ByteSink so that an IOException from write, flush or close is handed to onError instead
 * of propagating.
 */
package unnamed;

import java.io.IOException;

import kotlin.jvm.functions.Function1;

public final class ErrorSwallowingSink extends DelegatingSink {
    /**
     * Once set, write and flush do nothing more. close still reaches the wrapped sink.
     */
    public boolean failed;
    public final Function1 onError;

    public ErrorSwallowingSink(ByteSink sink, Function1 onError) {
        super(sink);
        this.onError = onError;
    }

    @Override
    public final void close() {
        try {
            if (false) {
                throw (IOException) null;
            }
            super.close();
        } catch (IOException e) {
            this.failed = true;
            this.onError.invoke(e);
        }
    }

    @Override
    public final void flush() {
        if (this.failed) {
            return;
        }
        try {
            if (false) {
                throw (IOException) null;
            }
            super.flush();
        } catch (IOException e) {
            this.failed = true;
            this.onError.invoke(e);
        }
    }

    @Override
    public final void write(SinkBuffer buffer, long j) {
        if (this.failed) {
            // After a failure the bytes are still consumed from the buffer, so the caller sees the
            // write complete and the data is dropped.
            buffer.skip(j);
            return;
        }
        try {
            if (false) {
                throw (IOException) null;
            }
            super.write(buffer, j);
        } catch (IOException e) {
            // The failed flag is set before the callback runs, so later writes are dropped.
            this.failed = true;
            this.onError.invoke(e);
        }
    }
}
