/*
 * Runs an in-process HTTP server that answers the app's backend calls from an in-memory Store:
 * ensureStarted first pings any address already recorded in the system property, then binds a
 * fresh server, and if the bind fails it still succeeds when something at that address answers the
 * ping. Each exchange is parsed into a Req, with query, url-encoded form and multipart text parts
 * merged into one parameter map and multipart file parts kept apart. Paths under /__stub/ go to
 * the admin handler without the store lock, while every other request is routed first through
 * SocialApi and then AppApi while holding the current Store's monitor, and falls back to 404.
 * Reset and stop reach the server only over HTTP at the recorded address, so they work from any
 * class loader; reset swaps in a new Store, and stop shuts the server down on a separate daemon
 * thread after answering.
 */
package best.sweet.selfie.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * StubServer: a stand-in for the app's backend servers, written for the tests and the
 * launcher. One JDK HTTP server on 127.0.0.1:80 answers every host the app names; the JVM reaches
 * it through stubs/hosts (-Djdk.net.hosts.file), which maps those names to 127.0.0.1. Its state is
 * seeded from stubs/server/seed.json and kept in memory (see {@link Store}); every answer is
 * computed from that state and the request. Start it through best.sweet.selfie.host.BackendServer.
 * (-Dstub.server.host and -Dhosts.file give a run its own loopback address beside another run.)
 *
 * <h2>The contract</h2>
 * The host is ignored: routing is by path. A leading "/social" or "/selfie" is dropped before
 * routing, so the challenge API answers at http://api.example/ and at http://api.example/social/.
 * Times are seconds unless named "ms"; birthTime is ms, Long.MIN_VALUE when unknown.
 *
 * <p><b>Envelopes.</b> A = {"code":int,"message":str,"data":T}; code 200 ok, 301 token invalid,
 * 401 not friends, 402 dating left by the partner, 403 dating over, 1001 quota used or age too low,
 * 1002 already liked, 1003 profile incomplete, 1004 illegal head image, 400 bad request, 404 none.
 * B = {"c":int,"m":str,"d":T}; success is c 200 with m exactly "成功".
 * <b>sign</b> (header "sign", or form part "sign" in the two multipart profile posts) =
 * lower-case hex MD5 of "/social" or "/selfie" + path + "?token=" + token, the path without any
 * "/social" prefix (e.g. "/snsActApi/like"); the server checks it against the token of the
 * request's uid (query/form "uid", else header "uid"): a missing or wrong sign gives 301 (B: c 301).
 *
 * <p><b>Challenge API</b> (base http://api.example, ChallengeAPIService): every path there, with the
 * envelopes the interface names. Model keys: MatchUser {uid, userName, headImg (first head image
 * URL), gender (1 male, 2 female), birthTime, distance (km, -1 unknown), headImgNum, recReason,
 * afterLastActTime, description, likeState (0, 1 liked me, 2 super-liked me)}, plus in friend lists
 * isNew (0 new match, else start of chat), createTime, isTop, status (temp list: 0 live, 2 over),
 * fIsDelete (1 partner said no or left), recentMsg {fuid, tuid, createTime, msg, msgType, isRead}.
 * Hobbies {id, category, categoryFullName, mTagsList:[{tag, selected}]}. Chat message {msgId, fuid,
 * tuid, msg, msgType, createTime, isRead}. snsActApi/recommend also answers without uid and sign
 * (a signed-out viewer); recommend leaves out the viewer's swiped users, friends, dating partner
 * and hidden users, and filters by gender, startAge..endAge and distance when they are positive.
 *
 * <p><b>Login API</b> (LoginServiceAPI; base http://api.example/social/):
 * <ul>
 * <li>POST form userApi/login: type, userId, userName, displayName, email, phone, gender,
 * photoUrl, longitude, latitude, birthday ("yyyy-MM-dd" or "MM/dd/yyyy"), location, platform,
 * hometown, likes (comma-separated), fcmToken, thirdPartToken, appFlag -> A&lt;LoginResultModel
 * {uid, userName, token, gender, birthTime, headImg}&gt;. The account is found by type + userId
 * (made on first login, seed users log in with the type/userId of the data file); every login
 * issues a new token. No userId: 400.</li>
 * <li>POST form userApi/reportLoginFail: language, uid, type, code, reason, app, networkType ->
 * A&lt;Boolean&gt;.</li>
 * <li>POST form userApi/logout: uid; header sign (path "/userApi/logout") -> A&lt;String&gt;; the
 * token stops working.</li>
 * <li>GET snsUserApi/index?uid; header sign (path "/snsUserApi/index") -> A&lt;UserInfo&gt;.</li>
 * <li>GET snsUserApi/user/{otherUid}?uid=&lt;mine&gt;&amp;longitude&amp;latitude; header sign (path
 * "/snsUserApi/user/{otherUid}") -> A&lt;UserInfo&gt;.</li>
 * </ul>
 * UserInfo keys: uid, userName, gender, birthTime, location, hometown, description, distance,
 * afterLastActTime, headImgNum, likeState, beLikedNum, headImgList [urls], illegalHeadImgIdx
 * [int], works [{employer}], educations [{school}], likes [str], likeTagStatus [int], mHobbies
 * [Hobbies, selected tags only].
 *
 * <p><b>c.service.BaseServer.buildUrl(host, action, params)</b>: GET "http://" + host + action + "?"
 * + joinParams(...), returns the body text (null on failure). Served: /staticLoad/getUpgradedInfo
 * ?language&amp;versionCode -> {"status":true,"data":{"information":{adminId, gmtCreated, gmtModify,
 * id, imgUrl, isEnable, language, text, versionCode, versionName}}} when a newer version than
 * versionCode is enabled, else {"status":true} with no data; /config/getSkinConfig?language
 * &amp;region&amp;region_new&amp;version&amp;id=992,999,991 -> {"status":"SUCCESS","data":{"&lt;id&gt;":
 * {"type":"1","data":{home_status, imageUrl, text, type, link}} or {"type":"0"}}}.
 * <b>c.service.user.PushRegServer</b> (Retrofit base http://app.service.example/,
 * CountryCodeService): GET inetApi/getCountryCode?ver&amp;code -> {"code":200,"message":"成功",
 * "countryCode":"US"} (the locale's country when the data file knows it, else its default); GET
 * blackListApi/commentCountry -> {"code":200,"message":"成功","data":["ID",...]}. The same country
 * answer is at http://cpi.example/common/country/getCountryCode. POST multipart
 * http://app.service.example/feedback -> {"code":200,"message":"成功"}.
 *
 * <p><b>Shop ApiManager</b> (base http://api.example/shop/): GET resource/list?category&amp;page
 * [&amp;pageSize=20] and GET resource/recommend?category&amp;page[&amp;pageSize] (recommended only) ->
 * ShopResourceResponseV2 {"rc":0,"message":"SUCCESS","shoplist":[pkg],"pageindex","pagesize",
 * "totalnum"}; GET resource/detail?id -> {"rc":0,"message","data":pkg} (rc 1 unknown id); GET
 * banner/list -> {"rc":0,"message","data":[{category, shopId, actIcon, detailImgUrl}]}. pkg keys as
 * ResourceInfo's fields: id, category, title (plain text; a collage-ex folder name), eventname,
 * description (localized JSON text {"default":..}), shoptype, tipType (1 hot, 2 new), shopTipType,
 * isRecommended, productId, status, indexImgUrl, imgurl, thumburl, detailImgUrl, packageurl (a zip
 * at http://cdn.example/shop/package/&lt;id&gt;.zip; a sticker package, category 7, holds thumb.png and
 * config.json {"name": eventname, "list": [folder]} of at least 6 folders, each a stamp.png and thumb.png).
 * <b>Points</b> (PointCardListPresenterImpl, MakePointPesenterImpl, CardItemExchangePresenterImpl;
 * base http://api.example/point/): GET cardList -> A&lt;[{id, dayNum, priceNum}]&gt;; POST form
 * makePoint: orderId, uid, token -> A&lt;{orderId, points, integralNum}&gt; (an order is credited
 * once; sending it again answers the same); POST form consume: uid, token, shopId ->
 * A&lt;{shopId, dayNum, integralNum}&gt;, 1001 too few points, 404 no such card. Wrong token: 301.
 * <b>Beauty contest</b> (DetailWksPagePresenterImpl; base http://api.example/beautyContest/): POST
 * form report: type, pid, reason -> A&lt;Boolean&gt; (404 unknown work); POST form deleteWork: pid,
 * acId, uid, token -> A&lt;Boolean&gt;, 301 wrong token, 403 not the owner's, 404 none; GET works[?uid]
 * -> A&lt;[{pid, acId, uid, imgUrl, likesCount, userName, gender, headImg}]&gt; (all, or that user's).
 *
 * <p><b>Sticker server</b> (ShopResourceServer, http://api.sticker.example/): GET
 * sweet/res/sceneApi/{listAllScene, listResource, getRecommendRes, listParticleRes} and
 * sns/lockApi/getDialogInfo with envelope {"code":int,"timestamp":ms,"data":&lt;raw JSON&gt;}
 * (the client keeps data as JSON text); 304 not changed since lastStamp; getRecommendRes 201 none
 * for this type/country, 202 not changed.
 *
 * <p><b>Files</b>: GET http://cdn.example/media/&lt;name&gt; (uploads: chat images and voice, head
 * images, feedback files); GET http://cdn.example/placeholder/&lt;rrggbb&gt;/&lt;w&gt;x&lt;h&gt;.png
 * (a solid PNG drawn on request; the data file's art uses it); zips for shop, sticker and particle
 * packages; the pages of the data file (rules page of the wink chat, policy pages).
 */
public final class StubServer {

    /** System property holding "host:port" of the running server; JVM-wide, for every class loader. */
    public static final String MARKER = "best.sweet.selfie.stubserver";
    static final String OK = "成功";

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static HttpServer http;
    private static ExecutorService pool;
    private static File dataFile;
    static volatile Store store;

    private StubServer() {
    }

    /**
     * Starts the server once per JVM: a second call, from this or another class loader (Robolectric
     * makes one per sandbox), finds it through the system property or by asking the port.
     * Returns "host:port".
     */
    public static synchronized String ensureStarted() throws IOException {
        String mark = System.getProperty(MARKER);
        if (mark != null && ping(mark)) {
            return mark;
        }
        int port = Integer.getInteger("stub.server.port", 80);
        String host = System.getProperty("stub.server.host", "127.0.0.1");
        String address = host + ":" + port;
        File data = new File(System.getProperty("stub.server.data", "stubs/server/seed.json"));
        try {
            startHere(host, port, data);
        } catch (BindException e) {
            if (!ping(address)) {
                throw e;
            }
        }
        System.setProperty(MARKER, address);
        return address;
    }

    /** Puts the state back to the data file, with config values of overridesJson (may be null). */
    public static void reset(String overridesJson) throws IOException {
        call("POST", "/__stub/reset", overridesJson == null ? "" : overridesJson);
    }

    public static synchronized void stop() throws IOException {
        if (System.getProperty(MARKER) != null) {
            call("POST", "/__stub/stop", "");
            System.clearProperty(MARKER);
        }
    }

    private static void startHere(String host, int port, File data) throws IOException {
        dataFile = data;
        store = new Store(data, null);
        final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(host), port), 64);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", StubServer::handle);
        // The dispatcher thread takes the daemon flag of the thread that starts it, so that the
        // server never keeps the JVM alive.
        Thread starter = new Thread(server::start, "stub-server-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        http = server;
    }

    private static boolean ping(String address) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://" + address + "/__stub/ping").openConnection();
            c.setConnectTimeout(1000);
            c.setReadTimeout(2000);
            return c.getResponseCode() == 200 && "stub-server".equals(new String(readAll(c.getInputStream()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            return false;
        }
    }

    private static void call(String method, String path, String body) throws IOException {
        String address = System.getProperty(MARKER);
        if (address == null) {
            throw new IOException("stub server not started");
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + address + path).openConnection();
        c.setRequestMethod(method);
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        if (c.getResponseCode() != 200) {
            throw new IOException(path + ": HTTP " + c.getResponseCode());
        }
        readAll(c.getInputStream());
    }

    // ---------------------------------------------------------------- requests and replies

    /** One part of a multipart body. */
    static final class Part {
        String name, filename, contentType;
        byte[] data;
    }

    /** A parsed request: query, form fields and multipart text parts together in params. */
    static final class Req {
        String method, path, bare;
        final Map<String, String> params = new HashMap<>();
        final Map<String, Part> files = new HashMap<>();
        Headers headers;
        byte[] body;

        String p(String name) {
            return params.get(name);
        }

        String header(String name) {
            return headers.getFirst(name);
        }

        int i(String name, int def) {
            try {
                return Integer.parseInt(params.get(name).trim());
            } catch (RuntimeException e) {
                return def;
            }
        }

        long l(String name, long def) {
            try {
                return Long.parseLong(params.get(name).trim());
            } catch (RuntimeException e) {
                return def;
            }
        }

        Double d(String name) {
            try {
                return Double.valueOf(params.get(name).trim());
            } catch (RuntimeException e) {
                return null;
            }
        }
    }

    /** An answer: status, content type and body. */
    static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply json(Object o) {
            return new Reply(200, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
        }

        static Reply notFound() {
            return new Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Envelope A: {code, message, data}. */
    static Reply a(int code, String message, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("message", message);
        if (data != null) {
            m.put("data", data);
        }
        return Reply.json(m);
    }

    static Reply ok(Object data) {
        return a(200, OK, data);
    }

    /** Envelope B: {c, m, d}. */
    static Reply b(int c, String m, Object d) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("c", c);
        out.put("m", m);
        if (d != null) {
            out.put("d", d);
        }
        return Reply.json(out);
    }

    private static void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req r = parse(ex);
            if (r.bare.startsWith("/__stub/")) {
                reply = admin(r);
            } else {
                Store s = store;
                synchronized (s) {
                    reply = route(s, r);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(reply.status, head ? -1 : reply.body.length == 0 ? -1 : reply.body.length);
        if (!head && reply.body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body);
            }
        }
        ex.close();
    }

    private static Reply admin(Req r) throws IOException {
        switch (r.bare) {
            case "/__stub/ping":
                return new Reply(200, "text/plain", "stub-server".getBytes(StandardCharsets.UTF_8));
            case "/__stub/log":
                synchronized (store) {
                    return Reply.json(store.log);
                }
            case "/__stub/reset":
                store = new Store(dataFile, new String(r.body, StandardCharsets.UTF_8));
                return new Reply(200, "text/plain", "reset".getBytes(StandardCharsets.UTF_8));
            case "/__stub/stop":
                final HttpServer server = http;
                Thread t = new Thread(() -> {
                    server.stop(0);
                    pool.shutdownNow();
                }, "stub-server-stop");
                t.setDaemon(true);
                t.start();
                return new Reply(200, "text/plain", "stopping".getBytes(StandardCharsets.UTF_8));
            default:
                return Reply.notFound();
        }
    }

    private static Reply route(Store s, Req r) throws Exception {
        Reply reply = SocialApi.route(s, r);
        if (reply == null) {
            reply = AppApi.route(s, r);
        }
        return reply == null ? Reply.notFound() : reply;
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.headers = ex.getRequestHeaders();
        r.path = ex.getRequestURI().getRawPath();
        String path = decode(r.path, false);
        if (path.startsWith("/social/") || path.startsWith("/selfie/")) {
            path = path.substring(7);
        }
        r.bare = path;
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            fields(query, false, r.params);
        }
        r.body = readAll(ex.getRequestBody());
        String type = r.headers.getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            fields(new String(r.body, StandardCharsets.ISO_8859_1), true, r.params);
        } else if (type != null && type.startsWith("multipart/")) {
            multipart(type, r);
        }
        return r;
    }

    private static void fields(String raw, boolean plusIsSpace, Map<String, String> out) {
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(decode(k, plusIsSpace), decode(v, plusIsSpace));
        }
    }

    private static String decode(String s, boolean plusIsSpace) {
        try {
            return URLDecoder.decode(plusIsSpace ? s : s.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static void multipart(String type, Req r) {
        int at = type.indexOf("boundary=");
        if (at < 0) {
            return;
        }
        String boundary = type.substring(at + 9).replace("\"", "");
        int semi = boundary.indexOf(';');
        if (semi >= 0) {
            boundary = boundary.substring(0, semi);
        }
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = r.body;
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the delimiter
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, start);
            if (headerEnd < 0 || next < 0) {
                break;
            }
            Part part = new Part();
            for (String line : new String(body, start, headerEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    part.name = attribute(line, "name");
                    part.filename = attribute(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    part.contentType = line.substring(13).trim();
                }
            }
            int dataStart = headerEnd + 4;
            int dataEnd = Math.max(dataStart, next - 2); // CRLF before the next delimiter
            part.data = java.util.Arrays.copyOfRange(body, dataStart, dataEnd);
            if (part.name != null) {
                if (part.filename != null) {
                    r.files.put(part.name, part);
                } else {
                    r.params.put(part.name, new String(part.data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String attribute(String header, String name) {
        String key = "; " + name + "=\"";
        int at = header.indexOf(key);
        if (at < 0) {
            key = ";" + name + "=\"";
            at = header.indexOf(key);
        }
        if (at < 0) {
            return null;
        }
        int end = header.indexOf('"', at + key.length());
        return end < 0 ? null : header.substring(at + key.length(), end);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /** Lower-case hex MD5 of the UTF-8 bytes, as the sign header uses it. */
    public static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", x & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
