/*
 * Stand-in for the app's own API server, which cannot be had: a small working server on
 * 127.0.0.1 that computes every reply from the request, its own state and the data file
 * stubs/data/catalog.json (on the classpath as /stubdata/catalog.json). It speaks the format that
 * com.garnebex.chepin.api.JsonApi describes, serves placeholder PNG images and the update APK
 * (with byte ranges).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class ApiServer {
    private final HttpServer http;
    private final JSONObject data;
    private final int pageSize;
    private final Map<Integer, JSONObject> products = new HashMap<Integer, JSONObject>();
    private final Map<String, String> uids = new HashMap<String, String>();
    private final Map<String, Set<Integer>> likes = new HashMap<String, Set<Integer>>();
    private final Map<String, Integer> clicks = new HashMap<String, Integer>();
    private final List<JSONObject> feedback = new ArrayList<JSONObject>();
    private final List<JSONObject> reports = new ArrayList<JSONObject>();
    private byte[] apk = null;

    public ApiServer(int port) throws IOException, JSONException {
        this(port, readResource("/stubdata/catalog.json"));
    }

    public ApiServer(int port, String catalogJson) throws IOException, JSONException {
        data = new JSONObject(catalogJson);
        pageSize = data.optInt("pageSize", 10);
        index(data.getJSONObject("lists"));
        index(data.getJSONObject("categories"));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "api-server-stand-in");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", this::handle);
    }

    private void index(JSONObject groups) {
        for (Iterator<String> it = groups.keys(); it.hasNext();) {
            JSONArray list = groups.optJSONArray(it.next());
            for (int i = 0; i < list.length(); i++) {
                JSONObject p = list.optJSONObject(i);
                products.put(p.optInt("id"), p);
            }
        }
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    /** http://127.0.0.1:port */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The value the app's serverUrl preference takes to reach this server. */
    public String appUrl() {
        return baseUrl() + "/app/";
    }

    public synchronized int clickCount(String value) {
        Integer n = clicks.get(value);
        return n == null ? 0 : n;
    }

    public synchronized int likeCount(String device) {
        Set<Integer> mine = likes.get(device);
        return mine == null ? 0 : mine.size();
    }

    public synchronized int feedbackCount() {
        return feedback.size() + reports.size();
    }

    static String readResource(String name) throws IOException {
        InputStream in = ApiServer.class.getResourceAsStream(name);
        if (in == null) throw new IOException("missing " + name);
        try {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/img/")) {
                send(ex, 200, "image/png", placeholderPng(path));
            } else if (path.startsWith("/apk/")) {
                sendApk(ex);
            } else if (path.startsWith("/app/")) {
                byte[] body = ex.getRequestBody().readAllBytes();
                JSONObject req = body.length == 0 ? new JSONObject()
                        : new JSONObject(new String(body, StandardCharsets.UTF_8));
                JSONObject reply = answer(path.substring(5), query(ex.getRequestURI().getRawQuery()), req);
                if (reply == null) {
                    send(ex, 404, "text/plain", "no such action".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
                }
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (JSONException e) {
            send(ex, 400, "text/plain", e.getMessage().getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<String, String>();
        if (raw != null) {
            for (String part : raw.split("&")) {
                int eq = part.indexOf('=');
                if (eq > 0) q.put(part.substring(0, eq), part.substring(eq + 1));
            }
        }
        return q;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static JSONObject status(int code, String msg) throws JSONException {
        return new JSONObject().put("code", code).put("msg", msg);
    }

    private static JSONObject ok(Object data) throws JSONException {
        return status(100, "ok").put("data", data);
    }

    private synchronized JSONObject answer(String action, Map<String, String> q, JSONObject req)
            throws JSONException {
        String device = req.optString("uniqid", "");
        switch (action) {
        case "checkVer":
            return ok(version(parseInt(q.get("vc"))));
        case "checkData":
            return page(data.getJSONObject("lists").optJSONArray(String.valueOf(req.optInt("type"))),
                    req.optInt("page", 1), "", "", null);
        case "checkCateData":
            return page(data.getJSONObject("categories").optJSONArray(String.valueOf(req.optInt("cate"))),
                    req.optInt("page", 1), "", "", null);
        case "checkActList": {
            JSONObject act = activity(req.optInt("id"));
            if (act == null) return status(101, "no such activity");
            JSONArray ids = act.optJSONArray("products");
            JSONArray list = new JSONArray();
            for (int i = 0; i < ids.length(); i++) {
                if (products.containsKey(ids.optInt(i))) list.put(products.get(ids.optInt(i)));
            }
            return page(list, req.optInt("page", 1), act.optString("title"), act.optString("subtitle"), act);
        }
        case "checkCateAct": {
            JSONArray acts = data.getJSONArray("activities");
            JSONArray items = new JSONArray();
            for (int i = 0; i < acts.length(); i++) {
                JSONObject a = acts.getJSONObject(i);
                items.put(new JSONObject().put("id", a.optInt("id")).put("w", 360).put("h", 180)
                        .put("level", a.optInt("level")).put("title", a.optString("title"))
                        .put("img", baseUrl() + "/img/act_" + a.optInt("id") + ".png")
                        .put("link", a.optString("link", "")));
            }
            return ok(new JSONObject().put("items", items));
        }
        case "chkUserInfo": {
            if (device.length() == 0) return status(101, "no device id");
            String uid = uids.get(device);
            if (uid == null) {
                uid = "u" + (10000 + uids.size() + 1);
                uids.put(device, uid);
            }
            return ok(new JSONObject().put("uid", uid));
        }
        case "upTjClick": {
            String value = req.optString("value");
            clicks.put(value, clickCount(value) + 1);
            return status(100, "ok");
        }
        case "upFackBack":
            feedback.add(req);
            return status(100, "ok");
        case "upDataError":
            reports.add(req);
            return status(100, "ok");
        case "putGoodsLike": {
            int pid = req.optInt("pid");
            if (!products.containsKey(pid) || device.length() == 0) return status(101, "unknown product");
            Set<Integer> mine = likes.computeIfAbsent(device, k -> new LinkedHashSet<Integer>());
            if (req.optInt("like") > 0) mine.add(pid);
            else mine.remove(pid);
            return status(100, "ok");
        }
        case "chkGoodsLikeList": {
            JSONArray items = new JSONArray();
            for (int pid : likes.getOrDefault(device, Collections.<Integer>emptySet())) {
                items.put(product(products.get(pid)));
            }
            return ok(new JSONObject().put("items", items));
        }
        default:
            return null;
        }
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return 0;
        }
    }

    private JSONObject activity(int id) throws JSONException {
        JSONArray acts = data.getJSONArray("activities");
        for (int i = 0; i < acts.length(); i++) {
            if (acts.getJSONObject(i).optInt("id") == id) return acts.getJSONObject(i);
        }
        return null;
    }

    private JSONObject product(JSONObject p) throws JSONException {
        String img = baseUrl() + "/img/p" + p.optInt("id") + ".png";
        return new JSONObject().put("id", p.optInt("id")).put("itemId", p.optLong("itemId"))
                .put("title", p.optString("title")).put("price", p.optString("price"))
                .put("oriPrice", p.optString("oriPrice")).put("img", img).put("pic", img)
                .put("url", "http://h5.m.taobao.com/awp/core/detail.htm?id=" + p.optLong("itemId")).put("js", "")
                .put("sold", p.optInt("sold"));
    }

    /** One page of a list; an activity adds its banners to page 1. */
    private JSONObject page(JSONArray list, int page, String title, String subtitle, JSONObject act)
            throws JSONException {
        if (list == null) return status(101, "no such list");
        if (page < 1) page = 1;
        JSONArray items = new JSONArray();
        for (int i = (page - 1) * pageSize; i < Math.min(list.length(), page * pageSize); i++) {
            items.put(product(list.getJSONObject(i)));
        }
        JSONArray banners = new JSONArray();
        JSONArray source = act == null ? null : act.optJSONArray("banners");
        for (int i = 0; page == 1 && source != null && i < source.length(); i++) {
            JSONObject b = source.getJSONObject(i);
            banners.put(new JSONObject().put("id", act.optInt("id")).put("w", b.optInt("w")).put("h", b.optInt("h"))
                    .put("level", b.optInt("level")).put("title", b.optString("title"))
                    .put("img", baseUrl() + "/img/banner_" + act.optInt("id") + "_" + i + ".png")
                    .put("link", b.optString("link")));
        }
        return ok(new JSONObject().put("title", title).put("subtitle", subtitle).put("page", page)
                .put("hasMore", page * pageSize < list.length()).put("items", items).put("banners", banners));
    }

    private JSONObject version(int askedVersion) throws JSONException {
        JSONObject v = data.getJSONObject("version");
        int latest = v.optInt("versionCode");
        boolean newer = latest > askedVersion;
        JSONObject cfg = new JSONObject(data.getJSONObject("cfg").toString().replace("{base}", baseUrl()));
        return new JSONObject().put("updateFlag", newer ? 1 : 0)
                .put("updateType", newer && v.optBoolean("force") ? 2 : 0).put("latestVersion", latest)
                .put("apkUrl", baseUrl() + "/apk/chepin_" + latest + ".apk").put("appName", v.optString("appName"))
                .put("updateNotice", v.optString("notice")).put("cfgVer", v.optInt("cfgVer")).put("cfg", cfg);
    }

    /** A solid square PNG whose colour follows the image name. */
    static byte[] placeholderPng(String name) throws IOException {
        int rgb = name.hashCode() & 0xffffff | 0x404040;
        int size = 120;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            raw.write(0);
            for (int x = 0; x < size; x++) {
                raw.write(rgb >> 16 & 0xff);
                raw.write(rgb >> 8 & 0xff);
                raw.write(rgb & 0xff);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        writeInt(ihdr, size);
        writeInt(ihdr, size);
        ihdr.write(new byte[] { 8, 2, 0, 0, 0 });
        chunk(png, "IHDR", ihdr.toByteArray());
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        java.util.zip.DeflaterOutputStream z = new java.util.zip.DeflaterOutputStream(idat);
        z.write(raw.toByteArray());
        z.close();
        chunk(png, "IDAT", idat.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void writeInt(OutputStream out, int v) throws IOException {
        out.write(new byte[] { (byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v });
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
        writeInt(out, body.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t);
        out.write(body);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        writeInt(out, (int) crc.getValue());
    }

    /** The update package: a zip naming the latest version, padded to a size worth ranging over. */
    private synchronized byte[] apk() throws IOException {
        if (apk == null) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(bytes);
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write(String.valueOf(data.optJSONObject("version").optInt("versionCode")).getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.setLevel(0);
            byte[] block = new byte[4096];
            for (int i = 0; i < 16; i++) {
                java.util.Arrays.fill(block, (byte) i);
                zip.write(block);
            }
            zip.close();
            apk = bytes.toByteArray();
        }
        return apk;
    }

    private void sendApk(HttpExchange ex) throws IOException {
        byte[] all = apk();
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] se = range.substring(6).split("-");
            int start = parseInt(se[0]);
            int end = se.length > 1 && se[1].length() > 0 ? Math.min(parseInt(se[1]), all.length - 1) : all.length - 1;
            if (start >= all.length || start > end) {
                send(ex, 416, "text/plain", new byte[0]);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + all.length);
            ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
            ex.sendResponseHeaders(206, end - start + 1);
            OutputStream out = ex.getResponseBody();
            out.write(all, start, end - start + 1);
            out.close();
        } else {
            send(ex, 200, "application/vnd.android.package-archive", all);
        }
    }
}
