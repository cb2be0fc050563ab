// Stand-in support: a small JSON HTTP server on 127.0.0.1 (JDK com.sun.net.httpserver) that the
// stand-ins for the outside services (cloud account, Trakt, MDBList, Simkl) are built on.
package standin.http;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Routes "METHOD /path/{param}" patterns to handlers; state lives in the subclass, in memory. */
public abstract class LocalJsonServer implements AutoCloseable {
    public static final Gson GSON = new GsonBuilder().serializeNulls().create();

    /** One request: path parameters, query, headers and the parsed JSON body. */
    public static final class Call {
        public final String method;
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, String> query = new LinkedHashMap<>();
        public final HttpExchange exchange;
        public final JsonElement body;

        Call(HttpExchange exchange, String path) throws IOException {
            this.exchange = exchange;
            this.method = exchange.getRequestMethod();
            this.path = path;
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String part : raw.split("&")) {
                    if (part.isEmpty()) continue;
                    int eq = part.indexOf('=');
                    String k = URLDecoder.decode(eq < 0 ? part : part.substring(0, eq), StandardCharsets.UTF_8);
                    String v = eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8);
                    query.put(k, v);
                }
            }
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            this.body = text.isBlank() ? JsonNull.INSTANCE : JsonParser.parseString(text);
        }

        public String header(String name) { return exchange.getRequestHeaders().getFirst(name); }

        /** The token of an "Authorization: Bearer …" header, or null. */
        public String bearer() {
            String value = header("Authorization");
            return value != null && value.regionMatches(true, 0, "Bearer ", 0, 7) ? value.substring(7).trim() : null;
        }
    }

    /** A reply: status, JSON body (raw bytes as they are, or null for none) and extra headers. */
    public static final class Reply {
        public final int status;
        public final Object body;
        public final Map<String, String> headers = new LinkedHashMap<>();
        public Reply(int status, Object body) { this.status = status; this.body = body; }
        public Reply header(String name, String value) { headers.put(name, value); return this; }
    }

    public interface Handler { Reply handle(Call call) throws Exception; }

    private static final class Route {
        final String method; final Pattern pattern; final List<String> names; final Handler handler;
        Route(String method, Pattern pattern, List<String> names, Handler handler) {
            this.method = method; this.pattern = pattern; this.names = names; this.handler = handler;
        }
    }

    private final List<Route> routes = new ArrayList<>();
    private HttpServer server;

    public static Reply json(Object body) { return new Reply(200, body); }
    public static Reply status(int status, Object body) { return new Reply(status, body); }
    public static Reply error(int status, String error) { return new Reply(status, Map.of("error", error)); }

    /** Adds a route such as ("GET", "/shows/{id}/progress/watched"). */
    protected final void route(String method, String template, Handler handler) {
        List<String> names = new ArrayList<>();
        Matcher m = Pattern.compile("\\{(\\w+)}").matcher(template);
        StringBuilder regex = new StringBuilder();
        int last = 0;
        while (m.find()) {
            regex.append(Pattern.quote(template.substring(last, m.start()))).append("([^/]+)");
            names.add(m.group(1));
            last = m.end();
        }
        regex.append(Pattern.quote(template.substring(last)));
        routes.add(new Route(method, Pattern.compile(regex + "/?"), names, handler));
    }

    /** Starts on a free port of 127.0.0.1 and returns this. */
    public synchronized LocalJsonServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::dispatch);
        server.start();
        return this;
    }

    public int port() { return server.getAddress().getPort(); }

    /** The address the app's base-address setting is pointed at. */
    public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }

    @Override public synchronized void close() { if (server != null) server.stop(0); }

    private void dispatch(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String path = exchange.getRequestURI().getPath();
            reply = error(404, "not_found");
            for (Route route : routes) {
                Matcher m = route.pattern.matcher(path);
                if (!route.method.equals(exchange.getRequestMethod()) || !m.matches()) continue;
                Call call = new Call(exchange, path);
                for (int i = 0; i < route.names.size(); i++) {
                    call.params.put(route.names.get(i), URLDecoder.decode(m.group(i + 1), StandardCharsets.UTF_8));
                }
                synchronized (this) { reply = route.handler.handle(call); }
                break;
            }
        } catch (Exception e) {
            reply = error(400, String.valueOf(e.getMessage()));
        }
        byte[] bytes = reply.body == null ? new byte[0]
            : reply.body instanceof byte[] ? (byte[]) reply.body : GSON.toJson(reply.body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        reply.headers.forEach((k, v) -> exchange.getResponseHeaders().set(k, v));
        exchange.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) try (OutputStream out = exchange.getResponseBody()) { out.write(bytes); }
        exchange.close();
    }
}
