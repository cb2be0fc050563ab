/*
 * Runs a single-use plain-HTTP listener on a given local address that serves a sign-in form and
 * accepts one credential submission, gated by a random token carried in the URL fragment. The
 * constructor binds a free port and fixes the token, the CSP nonce, the origin and the expiry.
 * start launches one daemon thread whose serve loop handles connections one at a time. handle
 * parses each request by hand, answers GET / with the form and POST /submit with a JSON verdict,
 * and after the first accepted submission closes the server and calls the listener on that worker
 * thread.
 */
package com.zenvaria.tv;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/** One-shot HTTPS-free local credential receiver protected by QR capability token. */
public final class QrPairingServer implements Closeable {
    /**
     * Called at most once, on the worker thread, with service as an index into the names array
     * given to the constructor.
     */
    public interface Listener { void onCredentials(int service, String username, String password); }

    /**
     * The constructor clones the array, so later changes by the caller alter neither the form
     * options nor the service bounds check.
     */
    private final String[] names;
    private final int selected;
    private final Listener listener;
    private final ServerSocket socket;
    private final String token;
    private final String nonce;
    private final String origin;
    private final long expiresAt;
    private Thread worker;
    /**
     * closed and consumed are volatile because the worker thread writes them while isRunning may
     * be read from any thread.
     */
    private volatile boolean closed;
    private volatile boolean consumed;

    public QrPairingServer(InetAddress address, String[] names, int selected, Listener listener) throws IOException {
        // 180000 ms is the 3 minutes that the served page tells the user.
        this(address, names, selected, listener, 180_000L);
    }

    QrPairingServer(InetAddress address, String[] names, int selected, Listener listener, long lifetimeMillis) throws IOException {
        if (names == null || names.length == 0) throw new IllegalArgumentException("No services");
        this.names = names.clone();
        this.selected = selected;
        this.listener = listener;
        byte[] capability = new byte[24];
        new SecureRandom().nextBytes(capability);
        StringBuilder token = new StringBuilder();
        // Masking with 255 turns each signed byte into 0 to 255, so byte -1 becomes "ff" and 24
        // bytes give a 48-character hex token.
        for (byte item : capability) token.append(String.format(Locale.US, "%02x", item & 255));
        this.token = token.toString();
        // The same buffer is refilled with fresh random bytes, so the nonce is independent of the
        // token.
        new SecureRandom().nextBytes(capability);
        StringBuilder nonce = new StringBuilder();
        for (byte item : capability) nonce.append(String.format(Locale.US, "%02x", item & 255));
        this.nonce = nonce.toString();
        socket = new ServerSocket();
        socket.setReuseAddress(false);
        // Port 0 lets the system pick a free port, which is then read back into origin; the
        // backlog is 8 pending connections.
        socket.bind(new InetSocketAddress(address, 0), 8);
        // accept gives up after one second, so the serve loop rechecks isRunning at least once a
        // second and ends after expiry even when no one connects.
        socket.setSoTimeout(1000);
        origin = "http://" + address.getHostAddress() + ":" + socket.getLocalPort();
        expiresAt = System.currentTimeMillis() + lifetimeMillis;
    }

    /**
     * The token goes after '#', and browsers do not send fragments in requests, so the page script
     * reads it from location.hash and returns it in the X-Pairing-Token header.
     */
    public String getUrl() { return origin + "/#" + token; }
    public long getExpiresAt() { return expiresAt; }
    public boolean isRunning() { return !closed && !consumed && System.currentTimeMillis() < expiresAt; }

    public synchronized void start() {
        // Only the first start creates a thread; later calls return at once.
        if (worker != null) return;
        worker = new Thread(new Runnable() { public void run() { serve(); } }, "Arvio-QR-pairing");
        worker.setDaemon(true);
        worker.start();
    }

    /**
     * Closing the socket makes a blocked accept throw, and serve treats that as a stop because
     * closed is already true.
     */
    @Override public void close() { closed = true; try { socket.close(); } catch (IOException ignored) {} }

    private void serve() {
        // The finally block closes the socket on any exit from the loop, including expiry and
        // consumption.
        try {
            while (isRunning()) {
                // An accept timeout just loops to recheck isRunning; any other IOException ends
                // serving only if closed was set, otherwise accept is tried again.
                try { handle(socket.accept()); }
                catch (SocketTimeoutException ignored) {}
                catch (IOException stopped) { if (closed) return; }
            }
        } finally { close(); }
    }

    private void handle(Socket client) {
        int service = -1;
        String username = null;
        String password = null;
        try {
            // Each blocking read on this connection fails after 4 seconds without data.
            client.setSoTimeout(4000);
            InputStream input = client.getInputStream();
            OutputStream output = client.getOutputStream();
            // A single 8192-byte allowance covers the request line and all headers together, held
            // in an array so line can decrement it in place.
            int[] headerBudget = new int[]{8192};
            String request = line(input, headerBudget);
            if (request == null) return;
            String[] lines = request.split(" ");
            // The request line must split into exactly three parts on single spaces; "GET /
            // HTTP/1.1" passes, while a doubled space gives extra parts and a 400.
            if (lines.length != 3) { reply(output, 400, "Bad Request", "text/plain", "Invalid request"); return; }
            Map<String, String> headers = new HashMap<>();
            // A blank line ends the headers. Storing a 40th header throws, so at most 39 are
            // accepted. Thrown IOExceptions reach the outer catch and the connection is closed
            // without a reply.
            for (int i = 0; i < 40; i++) {
                String line = line(input, headerBudget);
                if (line == null) throw new IOException("Incomplete request");
                if (line.length() == 0) break;
                int colon = line.indexOf(':');
                if (colon <= 0) throw new IOException("Bad header");
                // Header names are lowercased so lookups ignore case; a repeated name rejects the
                // whole request.
                String name = line.substring(0, colon).trim().toLowerCase(Locale.US);
                if (headers.containsKey(name)) throw new IOException("Duplicate header");
                headers.put(name, line.substring(colon + 1).trim());
                if (i == 39) throw new IOException("Too many headers");
            }
            // Host must equal "address:port" from origin, ignoring case; a missing Host compares
            // against null and gets 403.
            if (!origin.substring(7).equalsIgnoreCase(headers.get("host"))) { reply(output, 403, "Forbidden", "text/plain", "Invalid host"); return; }
            if (!isRunning()) { reply(output, 410, "Gone", "text/plain", "Pairing expired. Reopen QR login on the TV."); return; }
            if ("GET".equals(lines[0]) && "/".equals(lines[1])) {
                String submittedOrigin = headers.get("origin");
                // On GET, Origin is optional and is checked only when present.
                if (submittedOrigin != null && !origin.equals(submittedOrigin)) { reply(output, 403, "Forbidden", "text/plain", "Invalid origin"); return; }
                reply(output, 200, "OK", "text/html; charset=utf-8", page());
            } else if ("POST".equals(lines[0]) && "/submit".equals(lines[1])) {
                String givenToken = headers.get("x-pairing-token");
                // A POST must carry the exact origin, and the token is compared with
                // MessageDigest.isEqual, which compares the whole contents rather than stopping at
                // the first differing byte.
                if (!origin.equals(headers.get("origin")) || givenToken == null || !MessageDigest.isEqual(token.getBytes("UTF-8"), givenToken.getBytes("UTF-8"))) {
                    reply(output, 403, "Forbidden", "application/json", "{\"error\":\"Pairing link is invalid. Scan the TV QR again.\"}"); return;
                }
                // Chunked bodies are refused, and content-type must be exactly application/json
                // ignoring case, so "application/json; charset=utf-8" gets 400.
                if (headers.containsKey("transfer-encoding") || !"application/json".equalsIgnoreCase(headers.get("content-type"))) {
                    reply(output, 400, "Bad Request", "application/json", "{\"error\":\"Invalid request\"}"); return;
                }
                // A missing or non-numeric Content-Length becomes -1 and falls into the same 413
                // reply as an oversize body.
                int length; try { length = Integer.parseInt(headers.get("content-length")); } catch (Exception ignored) { length = -1; }
                if (length < 1 || length > 8192) { reply(output, 413, "Content Too Large", "application/json", "{\"error\":\"Invalid request size\"}"); return; }
                byte[] body = new byte[length];
                int read = 0;
                // read may return fewer bytes than asked for, so the loop continues until the full
                // length has arrived; an early end of stream aborts without a reply.
                while (read < length) {
                    int next = input.read(body, read, length - read);
                    if (next < 0) throw new IOException("Short body");
                    read += next;
                }
                // Malformed JSON throws and is swallowed by the outer catch, closing the
                // connection without a reply.
                JSONObject json = new JSONObject(new String(body, "UTF-8"));
                // A missing or non-numeric service becomes -1 and fails the range check. The
                // username is trimmed but the password is kept exactly as sent.
                service = json.optInt("service", -1);
                username = json.optString("username", "").trim();
                password = json.optString("password", "");
                // The 256 and 512 limits match the maxlength attributes in page and are counted in
                // UTF-16 chars.
                if (service < 0 || service >= names.length || username.length() == 0 || username.length() > 256 || password.length() == 0 || password.length() > 512) {
                    reply(output, 422, "Unprocessable Content", "application/json", "{\"error\":\"Choose a service and enter your username and password.\"}");
                    return;
                }
                // Expiry is checked again because reading the body can take several seconds.
                if (!isRunning()) { reply(output, 410, "Gone", "application/json", "{\"error\":\"Pairing expired\"}"); return; }
                // Setting consumed before replying makes isRunning false, so the serve loop stops
                // after this connection.
                consumed = true;
                reply(output, 200, "OK", "application/json", "{\"accepted\":true}");
            } else reply(output, 404, "Not Found", "text/plain", "Not found");
        } catch (Exception ignored) {}
        finally { try { client.close(); } catch (IOException ignored) {} }
        // Credentials are handed over once accepted, even if the reply could not be sent
        if (consumed && service >= 0 && username != null && password != null) {
            // The socket is closed before the listener runs, so no further request can be accepted
            // during the callback; the later close in serve's finally has no further effect.
            close();
            listener.onCredentials(service, username, password);
        }
    }

    /**
     * Reads one byte at a time and charges each byte, newline included, to the shared budget. CR
     * bytes are dropped and LF ends the line, so "GET / HTTP/1.1\r\n" uses 16. End of stream with
     * nothing read gives null, and running out of budget throws.
     */
    private static String line(InputStream input, int[] budget) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        while (--budget[0] >= 0) {
            int value = input.read();
            if (value == -1) return output.size() == 0 ? null : output.toString("US-ASCII");
            if (value == '\n') return output.toString("US-ASCII");
            if (value != '\r') output.write(value);
        }
        throw new IOException("Headers too large");
    }

    /**
     * Every response gets Content-Length from the UTF-8 byte count, Connection: close, and a
     * policy that runs only inline script and style tagged with this nonce and lets fetch reach
     * the same origin only.
     */
    private void reply(OutputStream stream, int status, String reason, String type, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        String headerText = "HTTP/1.1 " + status + " " + reason + "\r\n" +
            "Content-Type: " + type + "\r\nContent-Length: " + bytes.length + "\r\n" +
            "Connection: close\r\nCache-Control: no-store\r\nPragma: no-cache\r\n" +
            "X-Content-Type-Options: nosniff\r\nReferrer-Policy: no-referrer\r\n" +
            "Content-Security-Policy: default-src 'none'; script-src 'nonce-" + nonce + "'; " +
            "style-src 'nonce-" + nonce + "'; connect-src 'self'; form-action 'self'; " +
            "frame-ancestors 'none'; base-uri 'none'\r\n\r\n";
        stream.write(headerText.getBytes("US-ASCII"));
        stream.write(bytes);
        stream.flush();
    }

    /**
     * & is replaced first so that the ampersands of later entities are not escaped again, e.g.
     * "A&B<" becomes "A&amp;B&lt;".
     */
    private static String esc(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    private String page() {
        StringBuilder options = new StringBuilder();
        // Option values are array indices, matching the service index checked on submit; an
        // out-of-range selected simply marks no option.
        for (int i = 0; i < names.length; i++) options.append("<option value=\"").append(i).append("\"").append(i == selected ? " selected" : "").append(">").append(esc(names[i])).append("</option>");
        // The inline style and script carry the nonce required by the reply's policy. The script
        // takes the token from the hash, then uses replaceState to remove it from the address bar
        // and history, and disables the button when no token is present.
        return "<!doctype html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>Arvio — Sign in on TV</title><style nonce=\"" + nonce + "\">*{box-sizing:border-box}body{margin:0;min-height:100vh;display:grid;place-items:center;padding:22px;background:#0b0e13;color:#f4f5f7;font:16px/1.5 system-ui,sans-serif}.card{width:100%;max-width:420px;padding:28px;background:#171c24;border:1px solid #343b46;border-radius:24px}h1{font-size:25px;margin:0 0 8px}p{color:#acb5c2;font-size:14px}label{display:block;margin:16px 0 7px;font-size:13px;font-weight:600}input,select,button{width:100%;min-height:50px;border:1px solid #303844;border-radius:11px;padding:12px;background:#0b1016;color:#fff;font:inherit}input:focus,select:focus{outline:2px solid #c8d0dc;outline-offset:2px}button{margin-top:24px;background:#343e4c;font-weight:700;cursor:pointer}button:disabled{opacity:.6}#status{margin-bottom:0;overflow-wrap:anywhere}</style></head><body><main class=\"card\"><h1>Sign in on your TV</h1><p>Enter your service credentials here. Your TV will check them and finish signing in.</p><form id=\"pair\"><label for=\"service\">Service</label><select id=\"service\">" + options + "</select><label for=\"username\">Username</label><input id=\"username\" autocomplete=\"username\" maxlength=\"256\" required><label for=\"password\">Password</label><input id=\"password\" type=\"password\" autocomplete=\"current-password\" maxlength=\"512\" required><button id=\"send\">Sign in on TV</button></form><p id=\"status\" role=\"status\">This pairing link expires in 3 minutes.</p></main><script nonce=\"" + nonce + "\">const form=document.getElementById('pair'),status=document.getElementById('status'),button=document.getElementById('send');const key=location.hash.slice(1);history.replaceState(null,'','/');if(!key){button.disabled=true;status.textContent='Scan the QR code shown on your TV to open a valid pairing link.';}form.addEventListener('submit',async function(e){e.preventDefault();button.disabled=true;status.textContent='Sending to your TV…';try{const reply=await fetch('/submit',{method:'POST',headers:{'Content-Type':'application/json','X-Pairing-Token':key},body:JSON.stringify({service:Number(document.getElementById('service').value),username:document.getElementById('username').value,password:document.getElementById('password').value})});const data=await reply.json();if(!reply.ok||!data.accepted)throw new Error(data.error||'Could not send credentials');document.getElementById('password').value='';form.hidden=true;status.textContent='Sent to your TV. Check the TV for the login result.';}catch(error){status.textContent='Unable to complete pairing. Check the TV or scan a new QR code.';button.disabled=false;}});</script></body></html>";
    }
}
