// Stand-in for the app's PHP web server (user.php, friend.php, challenge.php, upload.php, smtp.php),
// used for local runs and tests. This file: the HTTP side (routing, form and multipart parsing,
// JSON output, portrait files) and the start/stop API.
//
// Run alone:  mvn -q compile && java -cp target/classes server.WebServer [port] [seedFile]
// In-process: WebServer s = WebServer.start(8080, null); s.loadSeed("user a@b.c pw Anna"); ... s.stop();
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class WebServer {

    /** An uploaded file part. */
    record Upload(String fileName, byte[] bytes) {
    }

    private final Data data = new Data();
    private final UserCalls userCalls = new UserCalls(data);
    private final FriendCalls friendCalls = new FriendCalls(data);
    private final ChallengeCalls challengeCalls = new ChallengeCalls(data);
    private final HttpsServer http;
    private volatile boolean failing;

    private WebServer(int port) throws IOException {
        http = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setHttpsConfigurator(new HttpsConfigurator(tls()));
        http.createContext("/", this::handle);
    }

    /**
     * TLS with the stand-in's own key and self-signed certificate for 127.0.0.1 (server.p12 beside
     * this file, password "stand-in"); test runs trust it through javax.net.ssl.trustStore (pom.xml).
     */
    public static SSLContext tls() throws IOException {
        try (InputStream in = Files.newInputStream(Path.of("stubs/server/server.p12"))) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, "stand-in".toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, "stand-in".toCharArray());
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            return tls;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** Starts a server on the loopback address (port 0: any free port), seeded from the file if given. */
    public static WebServer start(int port, String seedFileOrNull) throws IOException {
        WebServer s = new WebServer(port);
        if (seedFileOrNull != null) {
            s.loadSeed(Files.readString(Path.of(seedFileOrNull), StandardCharsets.UTF_8));
        }
        s.http.start();
        System.out.println("[server] listening on https://127.0.0.1:" + s.port() + "/");
        return s;
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** While set, every request is answered with HTTP 500, as a server that fails does. */
    public void setFailing(boolean failing) {
        this.failing = failing;
    }

    /** Adds the records of a seed text (format: see Data.java). */
    public synchronized void loadSeed(String seedText) {
        data.loadSeed(seedText);
    }

    /** The lines written to the log so far (mails sent, opinions received, ...). */
    public synchronized List<String> log() {
        return new ArrayList<>(data.log);
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? args[1] : null);
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            if (failing) {
                send(ex, 500, "text/plain; charset=utf-8", "server error".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String path = URLDecoder.decode(ex.getRequestURI().getRawPath(), StandardCharsets.UTF_8);
            String rel = path.startsWith("/") ? path.substring(1) : path;
            byte[] file;
            synchronized (this) {
                file = data.files.get(rel);
            }
            if (file != null && "GET".equals(ex.getRequestMethod())) {
                send(ex, 200, rel.endsWith(".png") ? "image/png" : "image/jpeg", file);
                return;
            }
            String script = rel.substring(rel.lastIndexOf('/') + 1);
            Map<String, String> p = new HashMap<>();
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            Map<String, Object> reply;
            try {
                parseForm(ex.getRequestURI().getRawQuery(), p);
                Upload upload = null;
                if (type.toLowerCase().startsWith("multipart/form-data")) {
                    upload = parseMultipart(body, boundary(type), p);
                } else {
                    parseForm(new String(body, StandardCharsets.UTF_8), p);
                }
                synchronized (this) {
                    reply = call(script, p, upload);
                }
            } catch (IllegalArgumentException e) {
                reply = fail("bad request: " + e.getMessage());
            }
            if (reply == null) {
                send(ex, 404, "text/plain; charset=utf-8", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json; charset=utf-8", json(reply).getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    private Map<String, Object> call(String script, Map<String, String> p, Upload upload) {
        try {
            return switch (script) {
                case "user.php" -> userCalls.user(p);
                case "smtp.php" -> userCalls.smtp(p);
                case "upload.php" -> userCalls.upload(p, upload);
                case "friend.php" -> friendCalls.call(p);
                case "challenge.php" -> challengeCalls.call(p);
                default -> null;
            };
        } catch (RuntimeException e) {
            data.log("error in " + script + " " + p + ": " + e);
            return fail("server error: " + e.getMessage());
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }

    /** Adds the fields of an x-www-form-urlencoded text (or query string). */
    private static void parseForm(String text, Map<String, String> p) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            if (!k.isEmpty()) {
                p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }
    }

    private static String boundary(String contentType) {
        for (String s : contentType.split(";")) {
            s = s.trim();
            if (s.startsWith("boundary=")) {
                return s.substring(9).replace("\"", "");
            }
        }
        throw new IllegalArgumentException("no boundary");
    }

    /** Puts the text parts into p and returns the first file part (or null). */
    private static Upload parseMultipart(byte[] body, String boundary, Map<String, String> p) {
        // ISO-8859-1 maps bytes to chars one to one, so the file bytes survive the round trip
        String all = new String(body, StandardCharsets.ISO_8859_1);
        Upload upload = null;
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0) {
                continue; // preamble or the closing "--"
            }
            String head = part.substring(0, end);
            String content = part.substring(end + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            String name = attribute(head, "name");
            String fileName = attribute(head, "filename");
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (fileName != null) {
                if (upload == null || "upfile".equals(name)) {
                    upload = new Upload(fileName, bytes);
                }
            } else if (name != null) {
                p.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
        return upload;
    }

    /** The value of name="..." in a part's Content-Disposition header. */
    private static String attribute(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? new String(m.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8) : null;
    }

    // ---- replies and JSON ----

    /** A status "0" reply with the given keys and values. */
    static Map<String, Object> ok(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", "0");
        for (int i = 0; i < keyValues.length; i += 2) {
            m.put((String) keyValues[i], keyValues[i + 1]);
        }
        return m;
    }

    static Map<String, Object> fail(String error) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", "1");
        m.put("error", error);
        return m;
    }

    /** A request field, "" if missing. */
    static String arg(Map<String, String> p, String key) {
        return p.getOrDefault(key, "");
    }

    /** The page [limit, limit+size) of a list; size 0 or missing means all. */
    static <T> List<T> page(List<T> list, Map<String, String> p) {
        int from = Math.min(list.size(), Math.max(0, number(arg(p, "limit"))));
        int size = number(arg(p, "size"));
        int to = size <= 0 ? list.size() : Math.min(list.size(), from + size);
        return new ArrayList<>(list.subList(from, to));
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** JSON text of a Map, Collection, null or scalar; scalars are written as strings. */
    static String json(Object v) {
        StringBuilder b = new StringBuilder();
        json(b, v);
        return b.toString();
    }

    private static void json(StringBuilder b, Object v) {
        if (v == null) {
            b.append("null");
        } else if (v instanceof Map<?, ?> m) {
            b.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : m.entrySet()) {
                b.append(sep);
                string(b, String.valueOf(e.getKey()));
                b.append(':');
                json(b, e.getValue());
                sep = ",";
            }
            b.append('}');
        } else if (v instanceof Collection<?> c) {
            b.append('[');
            String sep = "";
            for (Object o : c) {
                b.append(sep);
                json(b, o);
                sep = ",";
            }
            b.append(']');
        } else if (v instanceof Double d) {
            string(b, d == Math.rint(d) && Math.abs(d) < 1e15 ? Long.toString(d.longValue()) : d.toString());
        } else {
            string(b, v.toString());
        }
    }

    private static void string(StringBuilder b, String s) {
        b.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"' -> b.append("\\\"");
                case '\\' -> b.append("\\\\");
                case '\n' -> b.append("\\n");
                case '\r' -> b.append("\\r");
                case '\t' -> b.append("\\t");
                default -> {
                    if (c < 0x20 || c == '\u2028' || c == '\u2029') {
                        b.append(String.format("\\u%04x", (int) c));
                    } else {
                        b.append(c);
                    }
                }
            }
        }
        b.append('"');
    }
}
