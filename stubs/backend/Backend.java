/*
 * Stand-in for the app's backend: one HTTP server (the JDK's com.sun.net.httpserver) that answers every call
 * the app makes, whatever the host or path prefix, routed by the path's last segment and `fn`
 * ("User?fn=login" -> "User.login"). Parameters come from the query and from form bodies. State lives in
 * memory (Store), content comes from seed.json beside this file, and uploads are PUT to it and served back;
 * the images that the seed names (paths under /img/) are all answered with placeholder.png beside this file.
 * Start alone: java -cp <class path> backend.Backend PORT ; in-process: Backend.start(0).
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class Backend {
    /** One call's answer; a Fail thrown from it becomes {"error": message}. */
    public interface Handler {
        JSONObject handle(Call call) throws Exception;
    }

    /** A failure the app shows: its message goes out as `error`. */
    public static class Fail extends Exception {
        public Fail(String message) {
            super(message);
        }
    }

    private final HttpServer server;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final byte[] placeholder;
    public final Store store;

    private Backend(int port) throws IOException {
        store = new Store();
        try (InputStream in = Backend.class.getResourceAsStream("placeholder.png")) {
            placeholder = readAll(in);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/", this::serve);
        UserApi.routes(this);
        ForumApi.routes(this);
        QuestionApi.routes(this);
        ScoreApi.routes(this);
        ContentApi.routes(this);
        server.start();
    }

    public static Backend start(int port) throws IOException {
        return new Backend(port);
    }

    public static void main(String[] args) throws IOException {
        Backend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("backend stand-in on " + backend.url());
    }

    /** The base address to give the app's setting, e.g. http://127.0.0.1:8080 */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Registers the handler of "segment?fn=fn" (fn may be null for a path without one, e.g. "eask.json"). */
    public void on(String segment, String fn, Handler handler) {
        routes.put(fn == null ? segment : segment + "." + fn, handler);
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String segment = path.substring(path.lastIndexOf('/') + 1);
            byte[] body = readAll(exchange.getRequestBody());
            if ("PUT".equals(exchange.getRequestMethod())) {
                files.put(path, body);
                reply(exchange, 200, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (files.containsKey(path)) {
                reply(exchange, 200, "application/octet-stream", files.get(path));
                return;
            }
            if (path.startsWith("/img/")) {
                reply(exchange, 200, "image/png", placeholder);
                return;
            }
            Map<String, String> params = new LinkedHashMap<>();
            parse(exchange.getRequestURI().getRawQuery(), params);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(body, StandardCharsets.UTF_8), params);
            }
            Handler handler = routes.get(params.containsKey("fn") ? segment + "." + params.get("fn") : segment);
            if (handler == null) {
                reply(exchange, 404, "text/plain", ("no route " + segment).getBytes(StandardCharsets.UTF_8));
                return;
            }
            JSONObject out;
            try {
                synchronized (store) {
                    out = handler.handle(new Call(store, params));
                }
            } catch (Fail fail) {
                out = new JSONObject().put("error", fail.getMessage());
            }
            reply(exchange, 200, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void parse(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int code, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }
}
