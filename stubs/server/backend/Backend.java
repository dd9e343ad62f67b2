// Part of the backend replacement: a stand-in for the app's real backend, which can't be reached.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * HTTPS server on 127.0.0.1:443 answering every host the app calls. Requests are routed by the
 * last path segment; all state lives in memory in Accounts, Jobs and Payments.
 */
public final class Backend {
    static final String UPLOAD_BASE = "https://connect.vendorportal.example/uploads/";
    static final String WEB_BASE = "https://www.vendorportal.example/";

    interface Endpoint { JsonObject handle(Req r) throws Exception; }

    /** One request: query and body fields, file parts, and the access_token header. */
    static final class Req {
        final Map<String, String> fields = new HashMap<>();
        final Map<String, Upload> files = new HashMap<>();
        String token = "";
        String s(String name) { String v = fields.get(name); return v == null ? "" : v.trim(); }
        Upload file(String name) { return files.get(name); }
    }

    static final class Upload {
        final String filename; final byte[] bytes;
        Upload(String filename, byte[] bytes) { this.filename = filename; this.bytes = bytes; }
    }

    private static final Map<String, Endpoint> ROUTES = new HashMap<>();
    private static final Map<String, byte[]> UPLOADS = new LinkedHashMap<>();
    private static HttpsServer server;

    private Backend() {}

    /** Starts the server once per class loader; later calls do nothing. */
    public static synchronized void start() {
        if (server != null) return;
        try {
            loadSeed();
            Accounts.routes(ROUTES);
            Jobs.routes(ROUTES);
            Payments.routes(ROUTES);
            char[] pass = "changeit".toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new java.io.FileInputStream(System.getProperty("test.tls.keystore"))) { ks.load(in, pass); }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pass);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            s.createContext("/", Backend::exchange);
            s.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "backend"); t.setDaemon(true); return t; }));
            s.start();
            server = s;
        } catch (java.net.BindException e) {
            throw new IllegalStateException("port 443 is taken (another backend, maybe from another class loader, is already running)", e);
        } catch (Exception e) {
            throw new IllegalStateException("backend did not start", e);
        }
    }

    /** Backend staff's act: marks the account's email, phone and admin checks as done. */
    public static synchronized void verify(String email) {
        Accounts.Account a = Accounts.byEmail(email);
        if (a == null) throw new IllegalArgumentException("no account " + email);
        a.emailVerified = a.phoneVerified = a.adminVerified = true;
    }

    /**
     * A customer books the vendor: adds a requested job for today and returns its id. jobType is
     * "blue" or "white"; timing is the slot text, e.g. "10 - 11 AM" or "Morning".
     */
    public static synchronized String addJobRequest(String vendorEmail, String jobType, String customerName, String description, String timing) {
        Accounts.Account a = Accounts.byEmail(vendorEmail);
        if (a == null) throw new IllegalArgumentException("no account " + vendorEmail);
        return Jobs.addRequest(a, jobType, customerName, description, timing).id;
    }

    /** The customer's app's act: the customer rates the vendor for a job (e.g. "4.5") with feedback, dated today. */
    public static synchronized void rateJob(String jobId, String rating, String feedback) {
        for (Jobs.Job j : Jobs.JOBS) if (j.id.equals(jobId)) {
            j.customerRating = rating;
            j.customerFeedback = feedback;
            j.customerRatedOn = LocalDate.now().format(DAY);
            return;
        }
        throw new IllegalArgumentException("no job " + jobId);
    }

    // ---------------------------------------------------------------- HTTP

    private static void exchange(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getRawPath().replaceAll("/+", "/");
            if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
            if (path.startsWith("/uploads/")) { serveUpload(ex, path.substring(9)); return; }
            if (path.endsWith("/maps/api/staticmap")) { ex.getRequestBody().readAllBytes(); send(ex, 200, "image/png", mapPreview(), false); return; }
            Endpoint e = path.endsWith("/place/autocomplete/json") ? Accounts::autocomplete : ROUTES.get(path.substring(path.lastIndexOf('/') + 1));
            byte[] body = ex.getRequestBody().readAllBytes();
            if (e == null) { send(ex, 404, "application/json; charset=utf-8", err("Unknown endpoint " + path).toString().getBytes(StandardCharsets.UTF_8), false); return; }
            JsonObject answer;
            try {
                Req r = parse(ex, body);
                synchronized (Backend.class) { answer = e.handle(r); }
            } catch (IllegalArgumentException bad) {
                answer = err(bad.getMessage());
            } catch (Exception bug) {
                bug.printStackTrace();
                answer = err("Server error: " + bug);
            }
            send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8), true);
        } catch (Exception io) {
            io.printStackTrace();
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes, boolean noStore) throws java.io.IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (noStore) ex.getResponseHeaders().set("Cache-Control", "no-store");
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) ex.getResponseBody().write(bytes);
    }

    private static void serveUpload(HttpExchange ex, String name) throws java.io.IOException {
        ex.getRequestBody().readAllBytes();
        byte[] b;
        synchronized (Backend.class) { b = UPLOADS.get(name); }
        if (b == null) { send(ex, 404, "text/plain", new byte[0], false); return; }
        String n = name.toLowerCase(Locale.ROOT);
        String type = n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg"
                : n.endsWith(".pdf") ? "application/pdf" : "application/octet-stream";
        send(ex, 200, type, b, false);
    }

    /** Stand-in for the static map service: a plain map-coloured square, no map is drawn. */
    private static byte[] mapPreview() throws java.io.IOException {
        // Every query is ignored, including the size the app asks for, so every preview is 200 by
        // 200 pixels. The public static map service instead returns an image of the requested
        // size.
        BufferedImage img = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        Graphics g = img.getGraphics();
        g.setColor(new Color(0xE8E4D8));
        g.fillRect(0, 0, 200, 200);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        return png.toByteArray();
    }

    private static Req parse(HttpExchange ex, byte[] body) {
        Req r = new Req();
        String t = ex.getRequestHeaders().getFirst("access_token");
        r.token = t == null ? "" : t.trim();
        form(ex.getRequestURI().getRawQuery(), r.fields);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/")) multipart(type, body, r);
        else if (body.length > 0) form(new String(body, StandardCharsets.ISO_8859_1), r.fields);
        return r;
    }

    private static void form(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static final Pattern PARAM = Pattern.compile("(?i)(boundary|name|filename|charset)=(\"([^\"]*)\"|[^;\\s]+)");

    private static String param(String header, String key) {
        Matcher m = PARAM.matcher(header);
        while (m.find()) if (m.group(1).equalsIgnoreCase(key)) return m.group(3) != null ? m.group(3) : m.group(2);
        return null;
    }

    /** multipart/form-data: text parts go to fields, parts with a file name to files. */
    private static void multipart(String type, byte[] body, Req r) {
        String boundary = param(type, "boundary");
        if (boundary == null) throw new IllegalArgumentException("Malformed multipart body: no boundary");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        if (pos < 0) throw new IllegalArgumentException("Malformed multipart body: no boundary found");
        pos += delim.length;
        while (true) {
            if (pos + 2 <= body.length && body[pos] == '-' && body[pos + 1] == '-') return;
            if (pos + 2 > body.length || body[pos] != '\r' || body[pos + 1] != '\n') throw new IllegalArgumentException("Malformed multipart body");
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), pos + 2);
            if (headEnd < 0) throw new IllegalArgumentException("Malformed multipart body: truncated part headers");
            String disposition = "", partType = "";
            for (String h : new String(body, pos + 2, headEnd - pos - 2, StandardCharsets.UTF_8).split("\r\n")) {
                String lower = h.toLowerCase(Locale.ROOT);
                if (lower.startsWith("content-disposition:")) disposition = h;
                else if (lower.startsWith("content-type:")) partType = h;
            }
            int end = indexOf(body, next, headEnd + 4);
            if (end < 0) throw new IllegalArgumentException("Malformed multipart body: truncated part");
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, end);
            String name = param(disposition, "name"), filename = param(disposition, "filename");
            if (name != null) {
                if (filename != null) {
                    if (!filename.isEmpty()) r.files.put(name, new Upload(filename, content));
                } else {
                    String cs = param(partType, "charset");
                    r.fields.put(name, new String(content, cs != null && Charset.isSupported(cs) ? Charset.forName(cs) : StandardCharsets.ISO_8859_1));
                }
            }
            pos = end + next.length;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** Keeps an uploaded file and returns the URL it is served at. */
    static String store(Upload u) {
        String clean = u.filename.replaceAll(".*[/\\\\]", "").replaceAll("[^A-Za-z0-9._-]", "_");
        String name = (UPLOADS.size() + 1) + "-" + (clean.isEmpty() ? "file" : clean);
        UPLOADS.put(name, u.bytes);
        return UPLOAD_BASE + name;
    }

    /** The file's URL if the part came, otherwise the old value. */
    static String storeOr(Upload u, String old) { return u == null ? old : store(u); }

    // ---------------------------------------------------------------- seed

    private static void loadSeed() throws Exception {
        InputStream in = Backend.class.getResourceAsStream("seed.json");
        if (in == null) throw new IllegalStateException("backend/seed.json is not on the classpath");
        JsonObject seed;
        try (InputStreamReader rd = new InputStreamReader(in, StandardCharsets.UTF_8)) { seed = new JsonParser().parse(rd).getAsJsonObject(); }
        Accounts.seed(seed);
        Jobs.seed(seed);
        Payments.blueFeePercent = seed.get("blue_job_fee_percent").getAsDouble();
        for (JsonElement v : seed.getAsJsonArray("vendors")) {
            JsonObject o = v.getAsJsonObject();
            Accounts.Account a = Accounts.seedVendor(o);
            for (JsonElement j : o.getAsJsonArray("jobs")) Jobs.seedJob(a, j.getAsJsonObject());
        }
    }

    /** Seed values "@name" are files next to seed.json: stored as uploads, replaced by their URL. */
    static String seedFile(String v) throws Exception {
        if (!v.startsWith("@")) return v;
        try (InputStream in = Backend.class.getResourceAsStream(v.substring(1))) {
            if (in == null) throw new IllegalStateException("seed file missing: " + v);
            return store(new Upload(v.substring(1), in.readAllBytes()));
        }
    }

    // ---------------------------------------------------------------- JSON and number helpers

    /** Builds an object from key/value pairs; values are strings, numbers or JSON elements. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add((String) kv[i], (JsonElement) v);
            else if (v instanceof Number) o.addProperty((String) kv[i], (Number) v);
            else o.addProperty((String) kv[i], v == null ? "" : v.toString());
        }
        return o;
    }

    static JsonObject ok(String message, JsonElement data) {
        JsonObject o = obj("status", "success", "message", message);
        if (data != null) o.add("data", data);
        return o;
    }

    static JsonObject ok(String message, String data) { JsonObject o = obj("status", "success", "message", message); o.addProperty("data", data); return o; }

    static JsonObject err(String message) { return obj("status", "error", "message", message); }

    /** A string field of a JSON object, "" when missing or null. */
    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static String money(double v) { return String.format(Locale.ROOT, "%.2f", v); }

    /** Parses an amount as the app writes it: "$1 200.50", "12,50" (comma decimal) or "12.5". */
    static double amount(String s) {
        String t = s == null ? "" : s.replaceAll("[$\\s]", "");
        t = t.contains(".") ? t.replace(",", "") : t.replace(',', '.');
        if (t.isEmpty()) throw new NumberFormatException("empty amount");
        return Double.parseDouble(t);
    }

    static double amountOr(String s, double fallback) {
        try { return amount(s); } catch (NumberFormatException e) { return fallback; }
    }

    static JsonArray arr(Iterable<? extends JsonElement> items) { JsonArray a = new JsonArray(); for (JsonElement e : items) a.add(e); return a; }

    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** Parses yyyy-MM-dd (also with one-digit month or day), or null when blank or invalid. */
    static LocalDate date(String s) {
        if (s == null || s.isBlank()) return null;
        try { return LocalDate.parse(s.trim(), DateTimeFormatter.ofPattern("yyyy-M-d")); } catch (Exception e) { return null; }
    }

    /** Paging as the app asks for it: 1-based page, limit rows per page. */
    static JsonObject page(java.util.List<JsonObject> rows, Req r, String listKey) {
        int limit = Math.max(1, (int) amountOr(r.s("limit"), 30));
        int page = Math.max(1, (int) amountOr(r.s("page"), 1));
        int pages = Math.max(1, (rows.size() + limit - 1) / limit);
        int from = Math.min(rows.size(), (page - 1) * limit), to = Math.min(rows.size(), from + limit);
        JsonObject data = new JsonObject();
        data.add(listKey, arr(rows.subList(from, to)));
        data.add("pagination", obj("current_page", String.valueOf(page), "total_pages", String.valueOf(pages)));
        return data;
    }
}
