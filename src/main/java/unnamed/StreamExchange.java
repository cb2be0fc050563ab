/*
 * Drives one HTTP request and response exchange: it reads response headers, opens the response
 * body and reports completion back to the owning Cancelable. Any IOException seen on the way goes
 * through trackFailure, which sets hasFailed and notifies the carrier of the StreamCodec.
 * newWebSocketStreams detaches the connection into duplex streams with no read timeout, and
 * findTunnelConnection exposes the underlying NetConnection.
 */
package unnamed;

import java.io.IOException;
import java.net.SocketException;

public final class StreamExchange {
    public boolean hasFailed;
    public final Cancelable connection;
    public final CallEventListener eventListener;
    public final ConnectionSelector codec;
    public final StreamCodec finder;

    public StreamExchange(Cancelable connection, CallEventListener eventListener, ConnectionSelector codec, StreamCodec finder) {
        this.connection = connection;
        this.eventListener = eventListener;
        this.codec = codec;
        this.finder = finder;
    }

    /**
     * When bits 4 and 8 of mask are set, they suppress the two completion flags, and forResponse
     * picks which side each flag applies to. For example, mask 8 with forResponse true passes
     * (false, false, true, false) to onMessageDone, and mask 0 with forResponse false passes
     * (true, true, false, false).
     */
    public static IOException finish(StreamExchange exchange, boolean forResponse, IOException error, int mask) {
        boolean bit4Unset = (mask & 4) == 0;
        boolean bit8Unset = (mask & 8) == 0;
        CallEventListener listener = exchange.eventListener;
        if (error != null) {
            // Recorded before the connection is told the message is done, so hasFailed is already
            // true when onMessageDone runs.
            exchange.trackFailure(error);
        }
        if (bit8Unset) {
            if (error != null) {
                listener.getClass();
            } else {
                listener.getClass();
            }
        }
        if (bit4Unset) {
            if (error != null) {
                listener.getClass();
            } else {
                listener.getClass();
            }
        }
        Cancelable cancelable = exchange.connection;
        return cancelable.onMessageDone(exchange, bit8Unset && !forResponse, bit4Unset && !forResponse, bit4Unset && forResponse, bit8Unset && forResponse, error);
    }

    public final NetConnection findTunnelConnection() {
        // Only a carrier that is a NetConnection qualifies; any other carrier type leads to the
        // illegal-state report below.
        StreamCodec.Carrier carrier = this.finder.carrier();
        boolean isConnection = carrier instanceof NetConnection;
        NetConnection result = null;
        if (isConnection) {
            NetConnection tunnel = (NetConnection) carrier;
            if (tunnel != null) {
                result = tunnel;
            }
        }
        if (result != null) {
            return result;
        }
        CoroutineErrors.illegalState("no connection for CONNECT tunnels");
        return null;
    }

    public final StreamedResponseBody openResponseBody(HttpResponse response) throws IOException {
        StreamCodec streamCodec = this.finder;
        try {
            // Lets the catch below compile when the calls declare no IOException.
            if (false) {
                throw (IOException) null;
            }
            String contentType = response.headers.get("Content-Type");
            if (contentType == null) {
                contentType = null;
            }
            long length = streamCodec.contentLength(response);
            ByteSource source = this.finder.openBodySource(response);
            ResponseBodySource bodySource = new ResponseBodySource(this, source, length, false);
            return new StreamedResponseBody(contentType, length, new BufferedBodySource(bodySource));
        } catch (IOException e) {
            this.eventListener.getClass();
            // The failure is recorded and the same exception is rethrown, so callers still see the
            // original error.
            trackFailure(e);
            throw e;
        }
    }

    public final ResponseBuilder readResponseHeaders(boolean expectContinue) throws IOException {
        try {
            // Lets the catch below compile when the calls declare no IOException.
            if (false) {
                throw (IOException) null;
            }
            ResponseBuilder builder = this.finder.readHeaders(expectContinue);
            // The codec may return null, in which case no exchange link is set and null reaches
            // the caller.
            if (builder != null) {
                builder.exchange = this;
            }
            return builder;
        } catch (IOException e) {
            this.eventListener.getClass();
            trackFailure(e);
            throw e;
        }
    }

    public final void trackFailure(IOException error) {
        this.hasFailed = true;
        this.finder.carrier().onFailure(this.connection, error);
    }

    public final ExchangeStreams newWebSocketStreams() throws SocketException {
        Cancelable cancelable = this.connection;
        // A second call fails here, because the first call sets exitedEarly just below.
        if (!(!cancelable.exitedEarly)) {
            CoroutineErrors.illegalState("Check failed.");
            return null;
        }
        cancelable.exitedEarly = true;
        cancelable.timeout.exit();
        // All checks and updates of the connection's flags happen under one lock on the
        // Cancelable. The exchange must exist, neither stream may be open, and the connection must
        // not be released and must still accept exchanges; only then are both streams marked open.
        synchronized (cancelable) {
            if (this.connection.exchange == null) {
                throw new IllegalStateException("Check failed.");
            }
            if (this.connection.requestStreamOpen || this.connection.responseStreamOpen) {
                throw new IllegalStateException("Check failed.");
            } else if (this.connection.released) {
                throw new IllegalStateException("Check failed.");
            } else if (!this.connection.acceptingExchanges) {
                throw new IllegalStateException("Check failed.");
            } else {
                this.connection.acceptingExchanges = false;
                this.connection.requestStreamOpen = true;
                this.connection.responseStreamOpen = true;
            }
        }
        NetConnection netConnection = (NetConnection) this.finder.carrier();
        // Zero disables the socket's read timeout, so reads on the returned streams can block
        // without limit.
        netConnection.socket.setSoTimeout(0);
        netConnection.markNoNewStreams();
        return new ExchangeStreams(this);
    }
}
