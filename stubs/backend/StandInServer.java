// Stand-in for the app's own backend server, which can't be had here: a small JDK HTTP server on this
// machine (127.0.0.1:8089, where the app's base-URL settings point) that keeps its data in memory.
// Each feature's class in this package registers its endpoints and names its seed file (JSON beside
// it, whose tables start the stored data); each endpoint does its work over the stored data. It
// shares the real server's request conventions: the query's `k`/`a` (API key and app id, checked
// against the app's own settings), user values sent AES-encrypted (the `u`/`usr` parameters; see
// decrypt), "!!" standing for "+", and JSON object replies.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

public class StandInServer {
    public static final int PORT = 8089;
    /** The app's API key settings; a request's `k` must be one of them. */
    private static final String[] KEY_NAMES = {"_key_", "_keyB_", "key_", "_keyProd_", "_key_V_"};

    private static StandInServer running;

    private final HttpServer http;
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final Map<String, Endpoint> pathsUnder = new LinkedHashMap<>();
    private final Map<String, String> settings;
    private final java.util.List<String> seeds = new java.util.ArrayList<>();
    private JSONObject db = new JSONObject();

    /** One server call: answers with a JSON object (or another reply, see Reply). */
    public interface Endpoint {
        Object handle(Request request) throws Exception;
    }

    /** A reply that is not a JSON object: raw bytes with their content type and status. */
    public static class Reply {
        final int status;
        final String type;
        final byte[] body;

        public Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /** Starts the server once for this class loader and hands it out; later calls reset its data. */
    public static synchronized StandInServer start() throws IOException {
        if (running == null) {
            running = new StandInServer();
        }
        running.reset();
        return running;
    }

    private StandInServer() throws IOException {
        settings = readAppStrings(new File("src/main/res/values"));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        http.createContext("/", this::serve);
        http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        // the features: each registers its endpoints and seed file
        Contact.register(this);
        Exams.register(this);
        Reports.register(this);
        Home.register(this);
        Planner.register(this);
        Accounts.register(this);
        Media.register(this);
        Payments.register(this);
        http.start();
    }

    /** Adds a seed file (beside this class) whose tables join the stored data. */
    public void seed(String file) throws IOException {
        seeds.add(file);
        reset();
    }

    public synchronized void stop() {
        http.stop(0);
        running = null;
    }

    /** Puts the stored data back to the seeds. */
    public synchronized void reset() throws IOException {
        JSONObject data = new JSONObject();
        try {
            for (String file : seeds) {
                try (InputStream in = StandInServer.class.getResourceAsStream(file)) {
                    JSONObject tables = new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
                    for (java.util.Iterator<String> it = tables.keys(); it.hasNext(); ) {
                        String table = it.next();
                        data.put(table, tables.get(table));
                    }
                }
            }
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
        db = data;
    }

    public JSONObject db() {
        return db;
    }

    /** The app's string setting of that name (from src/main/res/values), or null. */
    public String setting(String name) {
        return settings.get(name);
    }

    /** Registers the endpoint for a path such as "/api/Login". */
    public void on(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    /** Registers an endpoint for every path under a prefix such as "/pay/" (pages whose path carries values). */
    public void onPathsUnder(String prefix, Endpoint endpoint) {
        pathsUnder.put(prefix, endpoint);
    }

    private Endpoint endpointFor(String path) {
        Endpoint endpoint = endpoints.get(path);
        for (Map.Entry<String, Endpoint> under : pathsUnder.entrySet()) {
            if (endpoint == null && path.startsWith(under.getKey())) endpoint = under.getValue();
        }
        return endpoint;
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request request = new Request(this, exchange);
            Endpoint endpoint = endpointFor(request.path);
            if (endpoint == null) {
                reply = json(404, new JSONObject().put("error", "no such endpoint: " + request.path));
            } else if (request.query.containsKey("k") && !request.hasValidKey()) {
                reply = json(403, new JSONObject().put("error", "wrong key"));
            } else {
                Object result;
                synchronized (this) {
                    result = endpoint.handle(request);
                }
                reply = result instanceof Reply ? (Reply) result : json(200, result);
            }
        } catch (Exception e) {
            reply = new Reply(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static Reply json(int status, Object body) {
        return new Reply(status, "application/json; charset=utf-8", String.valueOf(body).getBytes(StandardCharsets.UTF_8));
    }

    /** A request: its path, its query parameters (URL-decoded, "!!" read as "+"), and its body. */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query = new LinkedHashMap<>();
        public final String body;
        private final StandInServer server;

        Request(StandInServer server, HttpExchange exchange) throws IOException {
            this.server = server;
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getRawPath();
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    String name = eq < 0 ? pair : pair.substring(0, eq);
                    String value = eq < 0 ? "" : pair.substring(eq + 1);
                    query.put(name, URLDecoder.decode(value, "UTF-8").replace("!!", "+"));
                }
            }
            body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        }

        /** The query parameter, or null. */
        public String param(String name) {
            return query.get(name);
        }

        /** The query parameter, decrypted with the app's AES key setting of that name. */
        public String decrypted(String name, String keyName) throws Exception {
            String value = param(name);
            return value == null ? null : decrypt(value, server.setting(keyName));
        }

        boolean hasValidKey() {
            String k = param("k");
            String app = server.setting("_app_");
            if (app != null && !app.equals(param("a"))) return false;
            for (String keyName : KEY_NAMES) {
                if (k.equals(server.setting(keyName))) return true;
            }
            return false;
        }
    }

    /** Reverses the app's AesEncryptor: "!!" back to "+", Base64, then AES/CBC with the key as IV. */
    public static String decrypt(String value, String key) throws Exception {
        byte[] keyBytes = new byte[16];
        byte[] b = key.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(b, 0, keyBytes, 0, Math.min(b.length, keyBytes.length));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(keyBytes));
        byte[] data = Base64.getMimeDecoder().decode(value.replace("!!", "+"));
        return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
    }

    private static Map<String, String> readAppStrings(File dir) throws IOException {
        Map<String, String> strings = new HashMap<>();
        File[] files = dir.listFiles((d, name) -> name.endsWith(".xml"));
        if (files == null) return strings;
        try {
            for (File file : files) {
                NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                        .parse(file).getElementsByTagName("string");
                for (int i = 0; i < nodes.getLength(); i++) {
                    Element e = (Element) nodes.item(i);
                    strings.put(e.getAttribute("name"), e.getTextContent());
                }
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        return strings;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
