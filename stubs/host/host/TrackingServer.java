// Stand-in for the jp.privavio ad-tracking server (the server behind PrivaVioConnector): answers the
// app-status XML from its in-memory state and records every request it accepts.
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tracking server on localhost:18081 (manifest meta-data jp.privavio.tracking.SERVER_URL).
 * Paths: GET app/status (XML), POST track, event, course/add|change|remove, order, and the pages
 * the browser opens (browser, policy). Every request needs app and uid; each path its own values.
 */
public final class TrackingServer {

    public static final int PORT = 18081;

    /** One accepted request: its path (without the leading "/") and its parameters. */
    public static final class Request {
        public final String path;
        public final Map<String, String> params;

        Request(String path, Map<String, String> params) {
            this.path = path;
            this.params = params;
        }

        @Override
        public String toString() {
            return path + " " + params;
        }
    }

    private static final Map<String, List<String>> REQUIRED = new HashMap<>();
    static {
        REQUIRED.put("app/status", Arrays.<String>asList());
        REQUIRED.put("track", Arrays.asList("version"));
        REQUIRED.put("event", Arrays.asList("event_code"));
        REQUIRED.put("course/add", Arrays.asList("course_code"));
        REQUIRED.put("course/change", Arrays.asList("course_code"));
        REQUIRED.put("course/remove", Arrays.asList("course_code"));
        REQUIRED.put("order", Arrays.asList("order_id", "total"));
        REQUIRED.put("browser", Arrays.<String>asList());
        REQUIRED.put("policy", Arrays.<String>asList());
    }

    private final HttpServer http;
    private final List<Request> received = new CopyOnWriteArrayList<>();
    private final Map<String, Integer> failNext = new ConcurrentHashMap<>();
    private volatile String browserStatus = "active";
    private volatile String notOpenBrowserVersion = null;
    private volatile String packetStatus = "active";

    private TrackingServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
        http.createContext("/", this::handle);
    }

    /** Listens on localhost:18081 with a fresh state (browser and packet status active). */
    public static TrackingServer start() throws IOException {
        TrackingServer server = new TrackingServer();
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    /** What app/status answers from now on; a null value leaves its tag out. */
    public void setStatus(String browserStatus, String notOpenBrowserVersion, String packetStatus) {
        this.browserStatus = browserStatus;
        this.notOpenBrowserVersion = notOpenBrowserVersion;
        this.packetStatus = packetStatus;
    }

    /** The next request to path is answered with this HTTP status and not recorded. */
    public void failNext(String path, int httpStatus) {
        failNext.put(path, httpStatus);
    }

    public List<Request> received() {
        return new ArrayList<>(received);
    }

    public List<Request> received(String path) {
        List<Request> list = new ArrayList<>();
        for (Request r : received) {
            if (r.path.equals(path)) {
                list.add(r);
            }
        }
        return list;
    }

    /** Waits up to 10 s for the count-th request to path; null if it does not come. */
    public Request await(String path, int count) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            List<Request> list = received(path);
            if (list.size() >= count) {
                return list.get(count - 1);
            }
            Thread.sleep(10);
        }
        return null;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        Map<String, String> params = new LinkedHashMap<>();
        GgeeServer.form(ex.getRequestURI().getRawQuery(), params);
        GgeeServer.form(new String(GgeeServer.readAll(ex.getRequestBody()), StandardCharsets.UTF_8), params);

        Integer fail = failNext.remove(path);
        List<String> required = REQUIRED.get(path);
        if (fail != null) {
            answer(ex, fail, "text/plain", "failed");
            return;
        }
        if (required == null) {
            answer(ex, HttpURLConnection.HTTP_NOT_FOUND, "text/plain", "unknown path");
            return;
        }
        boolean get = "GET".equals(ex.getRequestMethod());
        boolean page = path.equals("browser") || path.equals("policy");
        if (get != (page || path.equals("app/status"))) {
            answer(ex, HttpURLConnection.HTTP_BAD_METHOD, "text/plain", "method not allowed");
            return;
        }
        List<String> needed = new ArrayList<>(required);
        if (!path.equals("policy")) {
            needed.add("uid");
        }
        needed.add("app");
        for (String key : needed) {
            if (params.get(key) == null || params.get(key).isEmpty()) {
                answer(ex, HttpURLConnection.HTTP_BAD_REQUEST, "text/plain", "missing " + key);
                return;
            }
        }
        received.add(new Request(path, params));
        if (path.equals("app/status")) {
            answer(ex, HttpURLConnection.HTTP_OK, "text/xml; charset=UTF-8", statusXml());
        } else if (page) {
            answer(ex, HttpURLConnection.HTTP_OK, "text/html; charset=UTF-8",
                    "<html><body>" + path + " " + escape(params.get("app")) + "</body></html>");
        } else {
            answer(ex, HttpURLConnection.HTTP_OK, "text/plain", "OK");
        }
    }

    private String statusXml() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><appStatus>");
        tag(sb, "browserStatus", browserStatus);
        tag(sb, "notOpenBrowserVersion", notOpenBrowserVersion);
        tag(sb, "packetStatus", packetStatus);
        return sb.append("</appStatus>").toString();
    }

    private static void tag(StringBuilder sb, String name, String value) {
        if (value != null) {
            sb.append('<').append(name).append('>').append(escape(value)).append("</").append(name).append('>');
        }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void answer(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
