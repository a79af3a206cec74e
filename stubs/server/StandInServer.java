// Stand-in for the app's servers: domain pool, seed list, API gateway, H5 package downloads and the
// resource host's covers and avatars (covers/, avatars/ beside data.json).
// Runs as its own process over HTTPS (the flag lets it reset a downed host's connections):
//   java --add-opens jdk.httpserver/sun.net.httpserver=ALL-UNNAMED
//       -cp target/classes:<android-all jar> server.StandInServer <standin.p12> <data.json> <dataDir> [port]
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.StandardSocketOptions;
import java.net.URLDecoder;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.json.JSONArray;
import org.json.JSONObject;

public final class StandInServer {
    static final String PASSWORD = "standin";

    static final class Res {
        final int status; final String type; final byte[] body;
        Res(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
    }

    static final class Tok {
        final JSONObject user; long expiresAtMs;
        Tok(JSONObject user, long expiresAtMs) { this.user = user; this.expiresAtMs = expiresAtMs; }
    }

    final JSONObject app, pool;
    final JSONArray users, rooms;
    final File dir, art;
    JSONObject pkg;
    long tokenTtlSec = 7200, sessionSeq;
    final Map<String, Tok> accessTokens = new HashMap<>(), refreshTokens = new HashMap<>();
    final Map<Long, JSONObject> imTokens = new HashMap<>();
    final Map<String, Long> tickets = new HashMap<>();
    final Map<String, List<JSONObject>> recommendPools = new HashMap<>();
    final Set<String> downHosts = new HashSet<>();
    final JSONArray domainReports = new JSONArray(), moduleEnters = new JSONArray(), uploads = new JSONArray();

    StandInServer(JSONObject data, File dir, File art) throws Exception {
        app = data.getJSONObject("app");
        pool = data.getJSONObject("pool");
        users = data.getJSONArray("users");
        rooms = data.getJSONArray("rooms");
        this.dir = dir;
        this.art = art;
        buildPackage(data.getJSONObject("package"));
    }

    public static void main(String[] args) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(args[0])) { ks.load(in, PASSWORD.toCharArray()); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        StandInServer server = new StandInServer(
                new JSONObject(Files.readString(new File(args[1]).toPath())), new File(args[2]), new File(args[1]).getAbsoluteFile().getParentFile());
        int port = args.length > 3 ? Integer.parseInt(args[3]) : 443;
        String address = System.getProperty("standin.address", "127.0.0.1");
        HttpsServer https = HttpsServer.create(new InetSocketAddress(address, port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", server::handle);
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();
        System.out.println("stand-in server ready on " + address + ":" + port);
    }

    void handle(HttpExchange ex) {
        Res res;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            synchronized (this) { res = route(ex, body); }
        } catch (Exception e) {
            res = new Res(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        if (res == null) {
            reset(ex);
            return;
        }
        try (OutputStream out = ex.getResponseBody()) {
            ex.getResponseHeaders().set("Content-Type", res.type);
            ex.sendResponseHeaders(res.status, res.body.length == 0 ? -1 : res.body.length);
            out.write(res.body);
        } catch (Exception ignored) {
        }
        ex.close();
    }

    /** A host marked down can't be reached: its connection is reset, with no HTTP answer. */
    static void reset(HttpExchange ex) {
        try {
            Object part = ex;
            for (String name : new String[] {"impl", "connection", "chan"}) {
                Field f = part.getClass().getDeclaredField(name);
                f.setAccessible(true);
                part = f.get(part);
            }
            SocketChannel chan = (SocketChannel) part;
            chan.setOption(StandardSocketOptions.SO_LINGER, 0);
            chan.close();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    Res route(HttpExchange ex, byte[] raw) throws Exception {
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "").toLowerCase();
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String ctype = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        JSONObject body = ctype.startsWith("application/json") && raw.length > 0
                ? new JSONObject(new String(raw, StandardCharsets.UTF_8)) : new JSONObject();
        if (path.startsWith("/__test/")) return testOnly(path, body);
        if (downHosts.contains(host)) return null; // handle() resets the connection
        // The SDK's "user" client prefixes its paths with /user/api/v1; both forms are served.
        if (path.startsWith("/user/api/v1/")) path = path.substring("/user/api/v1".length());
        String key = method + " " + path;

        if (key.equals("GET /user/healthz")) return json(200, new JSONObject().put("service", "user").put("status", "ok"));
        if (method.equals("GET") && path.startsWith("/admin-assets/")) return new Res(200, "text/plain", "ok".getBytes());
        if (method.equals("GET") && path.startsWith("/seeds/")) {
            // Pool endpoints as PoolEndpointState reads them, for FetchDomainsContinuation's snapshot fetch.
            return json(200, new JSONObject().put("origins", pool.getJSONArray("pool_origins"))
                    .put("snapshot_version", pool.getLong("revision")));
        }
        if (method.equals("GET") && path.matches("/(packages|uploads|covers|avatars)/.*")) {
            // Covers and avatars are the resource host's public art: no sign-in, as for packages.
            File f = new File(path.matches("/(covers|avatars)/.*") ? art : dir, path.substring(1));
            if (path.contains("..") || !f.isFile()) return error(404, 404, "not found");
            return new Res(200, path.endsWith(".zip") ? "application/zip" : "application/octet-stream", Files.readAllBytes(f.toPath()));
        }
        if (path.startsWith("/v1/domains/")) {
            if (!pool.getString("api_key").equals(ex.getRequestHeaders().getFirst("X-Api-Key"))) return error(401, 401, "bad api key");
            if (key.equals("GET /v1/domains/available")) return domains(q);
            if (key.equals("POST /v1/domains/report")) {
                domainReports.put(body.put("reported_at", System.currentTimeMillis()));
                return ok(new JSONObject());
            }
        }
        if (key.equals("POST /auth/login")) return login(body);
        if (key.equals("POST /auth/refresh")) return refresh(body);
        if (key.equals("GET /client/version")) return clientVersion(host, q);

        JSONObject user = authorize(ex);
        if (user == null) return error(401, 401, "unauthorized");
        long uid = user.getLong("id");
        if (key.equals("GET /message/api/v1/im/token")) {
            JSONObject im = imToken(user);
            return ok(new JSONObject().put("exists", true).put("appkey", app.getString("chat_app_key"))
                    .put("userId", im.getString("user_id")).put("token", im.getString("token")).put("expire_at", im.getLong("expire_at")));
        }
        if (key.equals("GET /wallet/api/v1/wallet/balance")) {
            return ok(new JSONObject().put("diamond", user.optLong("diamond")).put("diamond_debt", user.optLong("diamond_debt")));
        }
        if (key.equals("POST /auth/code/login")) return codeLogin(body);
        if (key.equals("POST /live-module/enter")) {
            moduleEnters.put(new JSONObject().put("user_id", uid).put("sdk_version", body.opt("sdk_version"))
                    .put("h5_resource_version", body.opt("h5_resource_version")));
            return ok(new JSONObject());
        }
        if (key.equals("POST /files/upload")) return upload(ctype, raw, uid);
        if (key.equals("GET /room/api/v1/recommend")) {
            List<JSONObject> list = recommendPools.get(q.getOrDefault("pool_token", ""));
            String token = q.get("pool_token");
            if (list == null) {
                list = filterRooms(r -> r.optBoolean("is_live"));
                list.sort((a, b) -> Long.compare(b.optLong("heat"), a.optLong("heat")));
                token = "pool-" + UUID.randomUUID();
                recommendPools.put(token, list);
            }
            return ok(page(list, q, 15, user).put("pool_token", token));
        }
        if (key.equals("GET /room/api/v1/discover/feed")) return ok(page(filterRooms(r -> r.optBoolean("is_live")), q, 20, user));
        if (key.equals("GET /room/api/v1/follow/recommend")) {
            Set<Long> followed = following(user);
            return ok(page(filterRooms(r -> r.optBoolean("is_live") && !followed.contains(r.getLong("host_id"))
                    && r.getLong("host_id") != uid), q, 20, user));
        }
        if (key.equals("GET /room/api/v1/following")) {
            Set<Long> followed = following(user);
            return ok(page(filterRooms(r -> followed.contains(r.getLong("host_id"))), q, 20, user));
        }
        Matcher m = Pattern.compile("/room/api/v1/rooms/([^/]+)/(access-status|enter)").matcher(path);
        if (m.matches()) {
            JSONObject room = find(rooms, "room_id", m.group(1));
            if (room == null) return error(404, 404, "room not found");
            if (method.equals("GET") && m.group(2).equals("access-status")) {
                return ok(new JSONObject().put("room_id", room.getLong("room_id")).put("is_live", room.optBoolean("is_live"))
                        .put("live_access", access(room, user)));
            }
            if (method.equals("POST") && m.group(2).equals("enter")) return enter(room, user);
        }
        return error(404, 404, "not found: " + method + " " + path);
    }

    // Test-only controls; a real server has none of these.
    Res testOnly(String path, JSONObject body) throws Exception {
        switch (path) {
            case "/__test/ticket": {
                JSONObject user = body.has("user_id") ? find(users, "id", body.getString("user_id"))
                        : find(users, "host_uid", body.optString("host_uid"));
                if (user == null) return error(404, 404, "user not found");
                tickets.put(user.getLong("id") + ":" + body.getString("room_id"), body.optLong("expire_at", 0L) * 1000L);
                return ok(new JSONObject());
            }
            case "/__test/tokens": {
                if (body.has("ttl")) tokenTtlSec = body.getLong("ttl");
                String expire = body.optString("expire");
                if (!expire.isEmpty()) accessTokens.values().forEach(t -> t.expiresAtMs = 0);
                if (expire.equals("all")) refreshTokens.clear();
                return ok(new JSONObject().put("ttl", tokenTtlSec));
            }
            case "/__test/package":
                buildPackage(body);
                return ok(pkg);
            case "/__test/domain":
                if (body.optBoolean("down")) downHosts.add(body.getString("host")); else downHosts.remove(body.getString("host"));
                return ok(new JSONObject().put("down", new JSONArray(downHosts)));
            case "/__test/records":
                return ok(new JSONObject().put("domain_reports", domainReports).put("live_module_enters", moduleEnters).put("uploads", uploads));
            default:
                return error(404, 404, "not found");
        }
    }

    Res domains(Map<String, String> q) throws Exception {
        if (!pool.getString("product_code").equals(q.get("product"))) return error(400, 400, "unknown product");
        String type = q.getOrDefault("type", "api");
        int limit = Math.min(3, Integer.parseInt(q.getOrDefault("limit", "3")));
        JSONArray out = new JSONArray();
        JSONArray all = pool.getJSONArray("domains");
        for (int i = 0; i < all.length() && out.length() < limit; i++) {
            if (all.getJSONObject(i).getString("type").equals(type)) out.put(all.getJSONObject(i));
        }
        return json(200, new JSONObject().put("product_code", q.get("product")).put("province_code", q.getOrDefault("province", ""))
                .put("revision", pool.getLong("revision")).put("server_time", System.currentTimeMillis()).put("domains", out));
    }

    Res login(JSONObject body) throws Exception {
        String appId = body.optString("app_id"), hostUid = body.optString("host_uid");
        long ts = body.optLong("timestamp");
        if (!app.getString("app_id").equals(appId) || hostUid.isEmpty()) return error(403, 1001, "unknown app");
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(app.getString("app_secret").getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder sign = new StringBuilder();
        for (byte b : mac.doFinal((appId + "\n" + hostUid + "\n" + ts).getBytes(StandardCharsets.UTF_8))) sign.append(String.format("%02x", b));
        if (!MessageDigest.isEqual(sign.toString().getBytes(), body.optString("sign").getBytes())) return error(403, 1001, "invalid sign");
        if (Math.abs(System.currentTimeMillis() / 1000 - ts) > 300) return error(403, 1001, "timestamp out of range");
        JSONObject user = find(users, "host_uid", hostUid);
        if (user == null) {
            if (!body.optBoolean("auto_register", true)) return error(404, 1004, "user not registered");
            long id = 10001;
            for (int i = 0; i < users.length(); i++) id = Math.max(id, users.getJSONObject(i).getLong("id") + 1);
            user = new JSONObject().put("id", id).put("host_uid", hostUid).put("nickname", body.optString("nickname", "LiveUser"))
                    .put("avatar", "").put("diamond", 0).put("diamond_debt", 0).put("following", new JSONArray());
            users.put(user);
        }
        return ok(session(user));
    }

    Res refresh(JSONObject body) throws Exception {
        Tok t = refreshTokens.get(body.optString("refresh_token"));
        if (t == null) return error(401, 1002, "invalid refresh token");
        String access = "at-" + UUID.randomUUID();
        accessTokens.put(access, new Tok(t.user, System.currentTimeMillis() + tokenTtlSec * 1000));
        return ok(new JSONObject().put("access_token", access).put("expires_in", tokenTtlSec));
    }

    // Body as the H5 sends it (not in this tree): {phone | email | account, code}.
    Res codeLogin(JSONObject body) throws Exception {
        String account = body.optString("phone", body.optString("email", body.optString("account")));
        JSONObject user = null;
        for (int i = 0; i < users.length() && !account.isEmpty(); i++) {
            JSONObject u = users.getJSONObject(i);
            if (account.equals(u.optString("phone")) || account.equals(u.optString("email"))) user = u;
        }
        if (user == null || !user.optString("login_code").equals(body.optString("code")) || body.optString("code").isEmpty()) {
            return error(400, 1003, "验证码错误");
        }
        JSONObject s = session(user);
        return ok(s.put("user", new JSONObject().put("id", user.getLong("id")).put("nickname", user.optString("nickname"))
                .put("avatar", user.optString("avatar")).put("account_binding", new JSONObject()
                        .put("phone_bound", user.has("phone")).put("email_bound", user.has("email")))));
    }

    JSONObject session(JSONObject user) throws Exception {
        String access = "at-" + UUID.randomUUID(), refresh = "rt-" + UUID.randomUUID();
        accessTokens.put(access, new Tok(user, System.currentTimeMillis() + tokenTtlSec * 1000));
        refreshTokens.put(refresh, new Tok(user, Long.MAX_VALUE));
        JSONObject im = imToken(user);
        return new JSONObject().put("access_token", access).put("refresh_token", refresh).put("expires_in", tokenTtlSec)
                .put("appid", app.getString("agora_app_id")).put("appkey", app.getString("chat_app_key"))
                .put("userId", im.getString("user_id")).put("token", im.getString("token"))
                .put("token_expire_at", im.getLong("expire_at")).put("nickname", user.optString("nickname"));
    }

    JSONObject imToken(JSONObject user) throws Exception {
        long id = user.getLong("id");
        JSONObject im = imTokens.get(id);
        if (im == null || im.getLong("expire_at") * 1000 < System.currentTimeMillis()) {
            im = new JSONObject().put("user_id", "u" + id).put("token", "im-" + UUID.randomUUID())
                    .put("expire_at", System.currentTimeMillis() / 1000 + 86400);
            imTokens.put(id, im);
        }
        return im;
    }

    JSONObject authorize(HttpExchange ex) throws Exception {
        String h = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
        Tok t = h.startsWith("Bearer ") ? accessTokens.get(h.substring(7)) : null;
        return t != null && t.expiresAtMs > System.currentTimeMillis() ? t.user : null;
    }

    Res clientVersion(String host, Map<String, String> q) throws Exception {
        long current = Long.parseLong(q.getOrDefault("version_code", "0"));
        long code = pkg.getLong("version_code");
        JSONObject latest = new JSONObject(pkg.toString())
                .put("download_url", "https://" + host + "/packages/" + pkg.getString("file"));
        latest.remove("file");
        return ok(new JSONObject().put("platform", q.getOrDefault("platform", "android")).put("current_version_code", current)
                .put("update_available", code > current).put("force_update", current < pkg.getLong("min_supported_version_code"))
                .put("latest", latest));
    }

    // Zips a manifest.json and an index.html for the given version and keeps its sha256.
    void buildPackage(JSONObject p) throws Exception {
        String name = p.getString("version_name");
        JSONObject manifest = new JSONObject().put("name", "live-h5").put("version", name)
                .put("version_code", p.getLong("version_code")).put("entry", "index.html");
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(zip)) {
            z.putNextEntry(new ZipEntry("manifest.json"));
            z.write(manifest.toString().getBytes(StandardCharsets.UTF_8));
            z.putNextEntry(new ZipEntry("index.html"));
            z.write(("<!doctype html><html><head><meta charset=\"utf-8\"><title>live-h5 " + name
                    + "</title></head><body><div id=\"app\">live-h5 " + name + "</div></body></html>").getBytes(StandardCharsets.UTF_8));
        }
        String file = "live-h5-" + name.replaceAll("[^A-Za-z0-9._-]", "_") + ".zip";
        File out = new File(dir, "packages/" + file);
        out.getParentFile().mkdirs();
        Files.write(out.toPath(), zip.toByteArray());
        StringBuilder sha = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(zip.toByteArray())) sha.append(String.format("%02x", b));
        pkg = new JSONObject().put("platform", "android").put("version_name", name).put("version_code", p.getLong("version_code"))
                .put("min_supported_version_code", p.optLong("min_supported_version_code"))
                .put("package_sha256", p.optString("package_sha256", sha.toString())).put("package_size_bytes", zip.size())
                .put("release_notes", p.optString("release_notes")).put("published_at", System.currentTimeMillis() / 1000)
                .put("file", file);
    }

    Res upload(String ctype, byte[] raw, long uid) throws Exception {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(ctype);
        if (!b.find()) return error(400, 400, "multipart required");
        byte[] sep = ("\r\n--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        String purpose = "";
        JSONObject saved = null;
        int pos = indexOf(raw, Arrays.copyOfRange(sep, 2, sep.length), 0) + sep.length - 2;
        while (pos > 0 && pos + 2 <= raw.length && raw[pos] != '-') {
            int headEnd = indexOf(raw, "\r\n\r\n".getBytes(), pos);
            int end = indexOf(raw, sep, headEnd + 4);
            if (headEnd < 0 || end < 0) break;
            String head = new String(raw, pos, headEnd - pos, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(raw, headEnd + 4, end);
            String name = match(head, "name=\"([^\"]*)\""), filename = match(head, "filename=\"([^\"]*)\"");
            if ("purpose".equals(name)) purpose = new String(content, StandardCharsets.UTF_8);
            if ("file".equals(name) && filename != null) {
                String stored = UUID.randomUUID() + "-" + filename.replaceAll("[^A-Za-z0-9._-]", "_");
                File f = new File(dir, "uploads/" + stored);
                f.getParentFile().mkdirs();
                Files.write(f.toPath(), content);
                String type = match(head, "(?i)content-type:\\s*(\\S+)");
                saved = new JSONObject().put("path", "/uploads/" + stored).put("file_name", filename)
                        .put("size", content.length).put("content_type", type == null ? "" : type);
            }
            pos = end + sep.length;
        }
        if (saved == null) return error(400, 400, "file part required");
        JSONArray res = pool.getJSONArray("domains");
        for (int i = 0; i < res.length(); i++) {
            if (res.getJSONObject(i).getString("type").equals("resource")) {
                saved.put("url", res.getJSONObject(i).getString("base_url") + saved.getString("path"));
                break;
            }
        }
        saved.put("purpose", purpose);
        uploads.put(new JSONObject(saved.toString()).put("user_id", uid));
        return ok(saved);
    }

    Res enter(JSONObject room, JSONObject user) throws Exception {
        if (!room.optBoolean("is_live")) return error(200, 6002, "room closed");
        JSONObject access = access(room, user);
        JSONObject im = imToken(user);
        String group = "room-" + room.getLong("room_id");
        JSONObject data = new JSONObject().put("room_id", room.getLong("room_id")).put("session_id", ++sessionSeq)
                .put("rtc_channel", room.getString("rtc_channel")).put("rtc_token_uid", user.getLong("id"))
                .put("rtc_host_uid", room.getLong("host_id")).put("im_group_id", group)
                .put("im", new JSONObject().put("chatroom_id", group).put("appkey", app.getString("chat_app_key"))
                        .put("userId", im.getString("user_id")).put("token", im.getString("token")).put("expire_at", im.getLong("expire_at")))
                .put("token_expire_at", im.getLong("expire_at")).put("online_count", room.optInt("online_count"))
                .put("chat", new JSONObject().put("mode", "live").put("resource_status", "ready").put("can_send", true).put("reason", ""))
                .put("live_access", access).put("rtc_token", "rtc-" + UUID.randomUUID());
        return ok(data);
    }

    // Paid rooms are allowed only with a ticket set through /__test/ticket.
    JSONObject access(JSONObject room, JSONObject user) throws Exception {
        boolean paid = room.optBoolean("paid");
        Long until = tickets.get(user.getLong("id") + ":" + room.getLong("room_id"));
        boolean held = until != null && (until == 0 || until > System.currentTimeMillis());
        boolean allowed = !paid || held;
        JSONObject a = new JSONObject().put("access_mode", paid ? "paid" : "free").put("allowed", allowed)
                .put("final_allowed", allowed).put("entitled", held).put("permanent", held && until == 0)
                .put("entitlement_expire_at", held ? until / 1000 : 0).put("ticket_exempt", false)
                .put("reason", !paid ? "free_room" : held ? "ticket" : "ticket_required")
                .put("next_action", allowed ? "none" : "purchase");
        if (paid) {
            a.put("offer", new JSONObject().put("price_minor", room.optLong("price_minor")).put("currency", "CNY")
                    .put("duration_days", room.optInt("duration_days")).put("duration_text", room.optString("duration_text")));
        }
        return a;
    }

    JSONObject page(List<JSONObject> list, Map<String, String> q, int defaultSize, JSONObject user) throws Exception {
        int page = Math.max(1, Integer.parseInt(q.getOrDefault("page", "1")));
        int size = Math.max(1, Math.min(100, Integer.parseInt(q.getOrDefault("page_size", String.valueOf(defaultSize)))));
        int from = Math.min(list.size(), (page - 1) * size), to = Math.min(list.size(), from + size);
        JSONArray items = new JSONArray();
        for (JSONObject room : list.subList(from, to)) items.put(roomItem(room, user));
        return new JSONObject().put("list", items).put("has_more", to < list.size()).put("total", list.size())
                .put("page", page).put("page_size", size);
    }

    JSONObject roomItem(JSONObject room, JSONObject user) throws Exception {
        JSONObject host = find(users, "id", room.getString("host_id"));
        JSONObject access = access(room, user);
        boolean paid = room.optBoolean("paid");
        JSONObject item = new JSONObject().put("room_id", room.getLong("room_id")).put("title", room.optString("title"))
                .put("cover", room.optString("cover")).put("nickname", host == null ? "" : host.optString("nickname"))
                .put("avatar", host == null ? "" : host.optString("avatar")).put("rtc_host_uid", room.getLong("host_id"))
                .put("rtc_channel", room.optString("rtc_channel")).put("heat", room.optLong("heat"))
                .put("online_count", room.optLong("online_count")).put("is_live", room.optBoolean("is_live"))
                .put("live_kind", room.optString("live_kind"))
                .put("ticket", new JSONObject().put("is_ticket", paid).put("status", !paid ? 0 : access.getBoolean("entitled") ? 2 : 1));
        if (room.has("show_status")) item.put("show_status", room.getInt("show_status"));
        // Media credentials as for any live room; the app gates an unpaid one itself.
        if (room.optBoolean("is_live")) {
            item.put("rtc_token", "rtc-" + UUID.randomUUID()).put("rtc_token_uid", user.getLong("id"));
        }
        return item;
    }

    interface RoomFilter { boolean test(JSONObject room) throws Exception; }

    List<JSONObject> filterRooms(RoomFilter f) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < rooms.length(); i++) if (f.test(rooms.getJSONObject(i))) out.add(rooms.getJSONObject(i));
        return out;
    }

    static Set<Long> following(JSONObject user) throws Exception {
        Set<Long> ids = new HashSet<>();
        JSONArray a = user.optJSONArray("following");
        for (int i = 0; a != null && i < a.length(); i++) ids.add(a.getLong(i));
        return ids;
    }

    static JSONObject find(JSONArray a, String field, String value) throws Exception {
        for (int i = 0; i < a.length(); i++) if (a.getJSONObject(i).optString(field).equals(value)) return a.getJSONObject(i);
        return null;
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String kv : raw.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) q.put(URLDecoder.decode(kv.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    static String match(String s, String regex) {
        Matcher m = Pattern.compile(regex).matcher(s);
        return m.find() ? m.group(1) : null;
    }

    static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    static Res ok(JSONObject data) throws Exception {
        return json(200, new JSONObject().put("code", 0).put("message", "ok").put("data", data));
    }

    static Res error(int status, int code, String message) throws Exception {
        return json(status, new JSONObject().put("code", code).put("message", message));
    }

    static Res json(int status, JSONObject o) throws Exception {
        return new Res(status, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }
}
