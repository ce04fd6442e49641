// Stand-in for the app's backend and stream host, run on this machine (tests and manual start).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {
    public static String DATA_DIR = "stubs/server/data/";
    private static final String JSON = "application/json; charset=utf-8";
    private static final DateTimeFormatter PDT =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    /** A segment: 10 s of silent AAC LC, mono at 16 kHz, as ADTS frames of 1024 samples. */
    private static final byte[] SILENCE = silence(10 * 16000 / 1024 + 1);

    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    public final Map<String, String> users = new ConcurrentHashMap<>();
    public final Map<String, List<String>> userCategories = new ConcurrentHashMap<>();
    public final Map<String, String> devices = new ConcurrentHashMap<>();
    public volatile int forceUpdate;
    public long streamStart;

    private final Map<String, String> deviceIds = new ConcurrentHashMap<>();
    private final int port;
    private final String apiKey, bearer, basic;
    private HttpServer server;
    private ExecutorService executor;

    public StubServer(int port, String apiKey, String bearer, String streamUser, String streamPassword) {
        this.port = port;
        this.apiKey = apiKey;
        this.bearer = bearer;
        this.basic = "Basic " + Base64.getEncoder().encodeToString(
                (streamUser + ":" + streamPassword).getBytes(StandardCharsets.UTF_8));
        this.forceUpdate = data("config.json").getAsJsonObject().get("forceUpdate").getAsInt();
        this.streamStart = System.currentTimeMillis() / 1000 - 6 * 3600;
    }

    public StubServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath(), query = ex.getRequestURI().getRawQuery();
        String method = ex.getRequestMethod();
        requests.add(method + " " + path + (query != null ? "?" + query : ""));
        try {
            route(ex, method, path.substring(1), params(query));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, JSON, new byte[0]);
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex, String m, String p, Map<String, String> q) throws IOException {
        boolean get = m.equals("GET"), post = m.equals("POST");
        // Each channel's stream base adds one folder in front of the stream host's paths.
        String stream = p.replaceFirst("^[^/]+/(?=playlist/|hls/)", "");
        if (post && p.equals("api_v2/user/set_user/")) {
            if (!key(ex)) return;
            String uuid = UUID.randomUUID().toString();
            users.put(uuid, body(ex).get("device_id").getAsString());
            json(ex, obj("uuid", uuid));
        } else if (m.equals("PUT") && p.equals("api_v2/user/update_user_categories/")) {
            if (!key(ex)) return;
            JsonObject b = body(ex);
            String uuid = b.get("uuid").getAsString();
            if (!users.containsKey(uuid)) { send(ex, 404, JSON, new byte[0]); return; }
            userCategories.put(uuid, strings(b.getAsJsonArray("categories")));
            json(ex, b);
        } else if (post && p.equals("api_v2/device/set_device/")) {
            if (!key(ex)) return;
            JsonObject b = body(ex);
            String uuid = deviceIds.computeIfAbsent(b.get("device_id").getAsString(), k -> UUID.randomUUID().toString());
            devices.put(uuid, b.get("token").getAsString());
            json(ex, obj("uuid", uuid));
        } else if (post && p.equals("api_v2/notification_categories/get_notification_categories_by_app_categories")) {
            if (!key(ex)) return;
            List<String> wanted = strings(body(ex).getAsJsonArray("categories"));
            JsonArray out = new JsonArray();
            for (JsonElement n : data("notifications.json").getAsJsonArray())
                for (String c : strings(n.getAsJsonObject().getAsJsonArray("categories")))
                    if (wanted.contains(c)) { out.add(n); break; }
            json(ex, out);
        } else if (get && p.equals("front/config_a.json")) {
            if (!bearer(ex)) return;
            JsonObject c = data("config.json").getAsJsonObject();
            c.addProperty("forceUpdate", forceUpdate);
            json(ex, c);
        } else if (get && p.equals("channels/get-channels")) {
            if (!bearer(ex)) return;
            JsonArray a = data("channels.json").getAsJsonArray();
            for (JsonElement c : a)
                c.getAsJsonObject().addProperty("stream_base_url", str(c.getAsJsonObject(), "stream_base_url").replace("{base}", url()));
            json(ex, a);
        } else if (get && p.equals("news/get-news")) {
            if (!bearer(ex)) return;
            json(ex, data("news.json"));
        } else if (get && p.equals("news/search")) {
            if (!bearer(ex)) return;
            json(ex, search(q.getOrDefault("search", "")));
        } else if (get && p.equals("senadores/0")) {
            json(ex, data("senators.json"));
        } else if (get && p.equals("legislatures/get-legislatures")) {
            if (!bearer(ex)) return;
            JsonElement legs = data("legislatures.json").getAsJsonObject().get(q.getOrDefault("id_senator", ""));
            JsonArray a = legs == null ? new JsonArray() : legs.getAsJsonArray();
            json(ex, q.containsKey("query_string") ? filter(a, q.get("query_string")) : a);
        } else if (get && stream.equals("playlist/playlist.m3u8")) {
            long start = q.containsKey("t") ? Long.parseLong(q.get("t")) : System.currentTimeMillis() / 1000 - 60;
            start -= start % 10;
            StringBuilder s = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n");
            s.append("#EXT-X-MEDIA-SEQUENCE:").append(start / 10).append('\n');
            s.append("#EXT-X-PROGRAM-DATE-TIME:").append(PDT.format(Instant.ofEpochSecond(start))).append('\n');
            for (int i = 0; i < 6; i++)
                s.append("#EXTINF:10.0,\nsegments/").append(q.get("s")).append('/').append(start + i * 10L).append(".aac\n");
            send(ex, 200, "application/vnd.apple.mpegurl", s.toString().getBytes(StandardCharsets.UTF_8));
        } else if (get && stream.startsWith("playlist/segments/") && stream.endsWith(".aac")) {
            send(ex, 200, "audio/aac", SILENCE);
        } else if (get && stream.startsWith("hls/") && stream.endsWith("/start.txt")) {
            if (!basic.equals(ex.getRequestHeaders().getFirst("Authorization"))) { send(ex, 401, JSON, new byte[0]); return; }
            send(ex, 200, "text/plain; charset=utf-8", Long.toString(streamStart).getBytes(StandardCharsets.UTF_8));
        } else if (get && stream.startsWith("hls/") && stream.endsWith(".jpg")) {
            send(ex, 200, "image/png", Files.readAllBytes(Path.of(DATA_DIR, "preview.png")));
        } else {
            send(ex, 404, JSON, new byte[0]);
        }
    }

    private static byte[] silence(int frames) {
        // One raw data block: a single channel element with no spectral data (all zero), then END.
        byte[] block = {0x00, 0x00, 0x00, 0x07};
        int length = 7 + block.length;
        byte[] header = {(byte) 0xFF, (byte) 0xF1, // sync word, MPEG-4, layer 0, no CRC
                (byte) (1 << 6 | 8 << 2),          // AAC LC, 16 kHz
                (byte) (1 << 6 | length >> 11),    // mono, frame length (13 bits) ...
                (byte) (length >> 3), (byte) ((length & 7) << 5 | 0x1F), (byte) 0xFC}; // ..., buffer fullness VBR
        byte[] out = new byte[frames * length];
        for (int i = 0; i < frames; i++) {
            System.arraycopy(header, 0, out, i * length, 7);
            System.arraycopy(block, 0, out, i * length + 7, block.length);
        }
        return out;
    }

    private JsonArray search(String q) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : data("news.json").getAsJsonArray()) {
            JsonObject n = e.getAsJsonObject();
            rows.add(row("0", str(n, "title"), str(n, "description"), str(n, "image_url"), str(n, "detail_url"), "", ""));
        }
        for (JsonElement e : data("senators.json").getAsJsonArray()) {
            JsonObject s = e.getAsJsonObject();
            rows.add(row("1", str(s, "NOMBRE"), str(s, "EMAIL"), url() + "hls/senadores/" + str(s, "PARLID") + ".jpg", str(s, "LINK_FICHA"), "", ""));
        }
        for (Map.Entry<String, JsonElement> sen : data("legislatures.json").getAsJsonObject().entrySet())
            for (JsonElement l : sen.getValue().getAsJsonArray())
                for (JsonElement s : l.getAsJsonObject().getAsJsonArray("sesions"))
                    for (JsonElement k : s.getAsJsonObject().getAsJsonArray("marks")) {
                        JsonObject mk = k.getAsJsonObject();
                        rows.add(row("2", str(mk, "title"), str(mk, "description"), "", "", str(mk, "epoch_start"), "sesiones-lq"));
                    }
        JsonArray out = new JsonArray();
        for (JsonElement r : rows) if (matches(r.getAsJsonObject(), q)) out.add(r);
        return out;
    }

    private static JsonArray filter(JsonArray legs, String q) {
        JsonArray outLegs = new JsonArray();
        for (JsonElement l : legs) {
            JsonArray outSes = new JsonArray();
            for (JsonElement s : l.getAsJsonObject().getAsJsonArray("sesions")) {
                JsonArray outMarks = new JsonArray();
                for (JsonElement k : s.getAsJsonObject().getAsJsonArray("marks"))
                    if (matches(k.getAsJsonObject(), q)) outMarks.add(k);
                if (outMarks.size() == 0) continue;
                s.getAsJsonObject().add("marks", outMarks);
                outSes.add(s);
            }
            if (outSes.size() == 0) continue;
            l.getAsJsonObject().add("sesions", outSes);
            outLegs.add(l);
        }
        return outLegs;
    }

    private static boolean matches(JsonObject o, String q) {
        String lq = q.toLowerCase(Locale.ROOT);
        return str(o, "title").toLowerCase(Locale.ROOT).contains(lq)
                || str(o, "description").toLowerCase(Locale.ROOT).contains(lq);
    }

    private static JsonObject row(String type, String title, String desc, String image, String detail, String epoch, String channel) {
        JsonObject r = obj("id_type", type);
        r.addProperty("title", title);
        r.addProperty("description", desc);
        r.addProperty("image_url", image);
        r.addProperty("detail_url", detail);
        r.addProperty("epoch_stream", epoch);
        r.addProperty("id_channel", channel);
        return r;
    }

    private boolean key(HttpExchange ex) throws IOException {
        return auth(ex, apiKey.equals(ex.getRequestHeaders().getFirst("API-KEY")));
    }

    private boolean bearer(HttpExchange ex) throws IOException {
        return auth(ex, bearer.equals(ex.getRequestHeaders().getFirst("Authorization-Bearer")));
    }

    private static boolean auth(HttpExchange ex, boolean ok) throws IOException {
        if (!ok) send(ex, 401, JSON, new byte[0]);
        return ok;
    }

    private static JsonElement data(String name) {
        try {
            return new Gson().fromJson(new String(Files.readAllBytes(Path.of(DATA_DIR, name)), StandardCharsets.UTF_8), JsonElement.class);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static JsonObject body(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            return new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
        }
    }

    private static Map<String, String> params(String query) {
        Map<String, String> m = new HashMap<>();
        if (query == null) return m;
        for (String pair : query.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    private static List<String> strings(JsonArray a) {
        List<String> l = new ArrayList<>();
        if (a != null) for (JsonElement e : a) l.add(e.getAsString());
        return l;
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonObject obj(String k, String v) {
        JsonObject o = new JsonObject();
        o.addProperty(k, v);
        return o;
    }

    private static void json(HttpExchange ex, JsonElement e) throws IOException {
        send(ex, 200, JSON, new Gson().toJson(e).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        if (b.length > 0) try (OutputStream o = ex.getResponseBody()) { o.write(b); }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer s = new StubServer(port, args.length > 1 ? args[1] : "dev-api-key", args.length > 2 ? args[2] : "dev-bearer",
                args.length > 3 ? args[3] : "stream", args.length > 4 ? args[4] : "stream-pass").start();
        System.out.println(s.url());
        Thread.currentThread().join();
    }
}
