/*
 * route() sends each request to a handler: prefix paths (uploaded media, placeholder PNGs, package
 * zips) are tried first, then exact API paths, then static pages from the data file, and it
 * returns null when none fit. Most handlers only read s.seed, the parsed data file, and build a
 * reply in the envelope that each API expects. storeMedia() adds to s.media, points() changes a
 * user's balance and orders, and contest() removes works. The shop and sticker lists hand out
 * placeholder and zip links that route() itself answers, and png() and zip() build those files
 * afresh on each request.
 */
package best.sweet.selfie.stubserver;

import best.sweet.selfie.stubserver.Store.Media;
import best.sweet.selfie.stubserver.Store.User;
import best.sweet.selfie.stubserver.StubServer.Part;
import best.sweet.selfie.stubserver.StubServer.Reply;
import best.sweet.selfie.stubserver.StubServer.Req;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static best.sweet.selfie.stubserver.StubServer.OK;
import static best.sweet.selfie.stubserver.StubServer.a;
import static best.sweet.selfie.stubserver.StubServer.ok;

/**
 * Stand-in server, part two: update info, home-button config, country code, feedback,
 * the sticker server, the shop, points and beauty-contest APIs, and the files behind their URLs
 * (uploads, placeholder art, package zips, pages). The contract is in {@link StubServer}.
 */
final class AppApi {

    private AppApi() {
    }

    /**
     * Prefix routes come first because their paths end in an id, colour or size that no case label
     * could list. The switch then takes exact paths, and the default looks the path up in the data
     * file's "pages" object. A null result means no route here matches.
     */
    static Reply route(Store s, Req r) throws IOException {
        String p = r.bare;
        if (p.startsWith("/media/")) {
            // substring(7) drops the seven characters of "/media/", so /media/<key> looks up the
            // key that storeMedia() stored the upload under.
            Media m = s.media.get(p.substring(7));
            return m == null ? Reply.notFound() : new Reply(200, m.type, m.bytes);
        }
        if (p.startsWith("/placeholder/")) {
            return placeholder(p);
        }
        // All three package paths go to zip(), which picks the data-file list from the same
        // prefix.
        if (p.startsWith("/shop/package/") || p.startsWith("/sticker/package/") || p.startsWith("/sticker/particle/")) {
            return zip(s, p);
        }
        switch (p) {
            case "/staticLoad/getUpgradedInfo":
                return update(s, r);
            case "/config/getSkinConfig":
                return homeButtons(s, r);
            case "/inetApi/getCountryCode":
            case "/common/country/getCountryCode":
                return country(s, r);
            // Each API keeps its own envelope: this one and country use code and message, the shop
            // uses rc and message, update and the home config use status, and the sticker calls
            // use code and timestamp.
            case "/blackListApi/commentCountry": {
                Map<String, Object> out = new LinkedHashMap<>();
                out.put("code", 200);
                out.put("message", OK);
                out.put("data", s.seed.getAsJsonObject("countries").get("noRatingPrompt"));
                return Reply.json(out);
            }
            case "/feedback":
                return feedback(s, r);
            case "/sweet/res/sceneApi/listAllScene":
            case "/sweet/res/sceneApi/listResource":
            case "/sweet/res/sceneApi/getRecommendRes":
            case "/sweet/res/sceneApi/listParticleRes":
            case "/sns/lockApi/getDialogInfo":
                return sticker(s, r);
            case "/shop/resource/list":
            case "/shop/resource/recommend":
                // The flag comes from the path, so /recommend lists only recommended packages and
                // /list lists the whole category.
                return shopList(s, r, p.endsWith("recommend"));
            case "/shop/resource/detail":
                return shopDetail(s, r);
            case "/shop/banner/list": {
                Map<String, Object> out = new LinkedHashMap<>();
                out.put("rc", 0);
                out.put("message", "SUCCESS");
                out.put("data", s.seed.getAsJsonObject("shop").get("banners"));
                return Reply.json(out);
            }
            case "/point/cardList":
                return ok(s.seed.getAsJsonArray("pointCards"));
            case "/point/makePoint":
            case "/point/consume":
                // makePoint credits points and consume spends them; the flag picks the branch in
                // points().
                return points(s, r, p.endsWith("makePoint"));
            case "/beautyContest/report":
            case "/beautyContest/deleteWork":
                // report and deleteWork share contest(); the flag selects which checks apply.
                return contest(s, r, p.endsWith("report"));
            case "/beautyContest/works":
                return contestWorks(s, r);
            default:
                // Any other path is served as an HTML page when the data file's "pages" object has
                // it as a key, so a new page needs only a data entry.
                JsonObject pages = s.seed.getAsJsonObject("pages");
                if (pages.has(p)) {
                    return new Reply(200, "text/html; charset=utf-8", pages.get(p).getAsString().getBytes(StandardCharsets.UTF_8));
                }
                return null;
        }
    }

    // ------------------------------------------------------------------ files

    /** Keeps an uploaded file and returns the URL that serves it. */
    static String storeMedia(Store s, Part file) {
        // A missing filename counts as empty, which gives no extension.
        String name = file.filename == null ? "" : file.filename;
        // The extension keeps its dot and starts at the last dot: "me.jpeg" gives ".jpeg",
        // "a.tar.gz" gives ".gz" and "photo" gives "".
        String ext = name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.')) : "";
        String type = file.contentType;
        // With no extension the content type picks one: a type containing "png" gives ".png", any
        // other image/ type gives ".jpg", and anything else gives none.
        if (ext.isEmpty() && type != null) {
            ext = type.contains("png") ? ".png" : type.startsWith("image/") ? ".jpg" : "";
        }
        // A missing or generic type is inferred from the extension, so "me.jpeg" sent as
        // application/octet-stream is kept as image/jpeg, while an unknown extension stays
        // application/octet-stream.
        if (type == null || type.isEmpty() || type.equals("application/octet-stream")) {
            type = ext.equals(".png") ? "image/png" : ext.equals(".jpg") || ext.equals(".jpeg") ? "image/jpeg"
                    : "application/octet-stream";
        }
        // The key is a new id plus the extension. The URL returned is mediaBase from the config
        // followed by the key, and route() serves /media/<key> with the stored type and bytes.
        String key = s.newId("f") + ext;
        s.media.put(key, new Media(type, file.data));
        return Store.str(s.config, "mediaBase") + key;
    }

    /** /placeholder/&lt;rrggbb&gt;/&lt;w&gt;x&lt;h&gt;.png: a solid PNG of that colour and size. */
    private static Reply placeholder(String path) {
        // Splitting "/placeholder/ff8800/120x80.png" on "/" gives "", "placeholder", "ff8800" and
        // "120x80.png", so the colour is parts[2] and the size is parts[3].
        String[] parts = path.split("/");
        try {
            // The colour is read as hex 0xRRGGBB, so "ff8800" gives 0xFF8800.
            int rgb = Integer.parseInt(parts[2], 16);
            String[] size = parts[3].replace(".png", "").split("x");
            // Each side is capped at 2048 so that one request cannot ask for an arbitrarily large
            // image; "4000x10" gives 2048 by 10.
            int w = Math.min(2048, Integer.parseInt(size[0])), h = Math.min(2048, Integer.parseInt(size[1]));
            return new Reply(200, "image/png", png(w, h, rgb));
        } catch (RuntimeException e) {
            return Reply.notFound();
        }
    }

    /**
     * Builds a truecolour PNG of one colour. Every scanline is the same, so one row is built and
     * deflated h times as the IDAT data. The signature is then written, followed by the IHDR, IDAT
     * and IEND chunks in that order.
     */
    static byte[] png(int w, int h, int rgb) {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        // Each scanline is one filter byte, left at 0 (no filter), then 3 bytes per pixel; a width
        // of 120 gives 361 bytes.
        byte[] row = new byte[1 + w * 3];
        for (int x = 0; x < w; x++) {
            // Each cast keeps the low byte of its shift, so 0xFF8800 becomes 0xFF, 0x88 and 0x00
            // for red, green and blue.
            row[1 + x * 3] = (byte) (rgb >> 16);
            row[2 + x * 3] = (byte) (rgb >> 8);
            row[3 + x * 3] = (byte) rgb;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // DeflaterOutputStream writes the zlib format, header and Adler-32 included, which is
            // what IDAT holds. The fastest level suits data that is one row repeated.
            DeflaterOutputStream z = new DeflaterOutputStream(raw, new Deflater(Deflater.BEST_SPEED));
            for (int y = 0; y < h; y++) {
                z.write(row);
            }
            // close() must come before raw.toByteArray() below, because it flushes the last
            // compressed block and the checksum.
            z.close();
            // The fixed eight-byte PNG signature.
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            writeInt(header, w);
            writeInt(header, h);
            // Width and height come first as 4-byte big-endian values. Then come bit depth 8,
            // colour type 2 (RGB), and compression, filter and interlace methods of 0.
            header.write(new byte[]{8, 2, 0, 0, 0});
            chunk(out, "IHDR", header.toByteArray());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
        } catch (IOException e) {
            // Both streams write to memory and throw nothing in practice; the catch only satisfies
            // the checked signatures.
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /**
     * A PNG chunk is the data length, the 4-letter type, the data, and a CRC-32 over type and data
     * (the length is not covered). IEND therefore has length 0 and a CRC of its type alone.
     */
    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        writeInt(out, data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        // getValue() holds the unsigned 32-bit CRC in a long; the cast keeps those 32 bits, and
        // writeInt() writes them unchanged.
        writeInt(out, (int) crc.getValue());
    }

    /**
     * Writes big-endian, as PNG requires. write(int) keeps only the low 8 bits of each shifted
     * value, so no masks are needed: 720 is written as 00 00 02 D0.
     */
    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }

    /**
     * The zip of a shop package (/shop/package/&lt;id&gt;.zip), sticker (/sticker/package/&lt;resId&gt;.zip)
     * or particle (/sticker/particle/&lt;id&gt;.zip), built from the entry's "files" in the data file:
     * text, "png:&lt;rrggbb&gt;:&lt;w&gt;x&lt;h&gt;", or "file:&lt;path&gt;|&lt;path&gt;..." (the first that exists).
     */
    private static Reply zip(Store s, String path) throws IOException {
        // The id is the last path segment without ".zip", so "/shop/package/42.zip" gives "42".
        String id = path.substring(path.lastIndexOf('/') + 1).replace(".zip", "");
        // The prefix picks the list: shop packages, sticker packages, or the particles for
        // /sticker/particle/.
        JsonArray list = path.startsWith("/shop/") ? s.seed.getAsJsonObject("shop").getAsJsonArray("packages")
                : s.seed.getAsJsonObject("stickers").getAsJsonArray(path.startsWith("/sticker/package/") ? "stickers" : "particles");
        JsonObject entry = null;
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            // An entry matches on either id or resId. The loop does not stop, so among duplicates
            // the last match wins.
            if (id.equals(Store.str(o, "id")) || id.equals(Store.str(o, "resId"))) {
                entry = o;
            }
        }
        // An unknown id, or an entry with no "files", gets a 404 rather than an empty zip.
        if (entry == null || !entry.has("files")) {
            return Reply.notFound();
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the zip writes its central directory, so it must happen before the bytes are
        // read; try-with-resources closes it ahead of the return.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            JsonObject files = entry.getAsJsonObject("files");
            for (String name : files.keySet()) {
                byte[] content = fileContent(files.get(name).getAsString());
                // A file: spec with no existing candidate yields null and is left out, and the zip
                // still comes back with the other entries.
                if (content != null) {
                    zip.putNextEntry(new ZipEntry(name));
                    zip.write(content);
                    zip.closeEntry();
                }
            }
        }
        return new Reply(200, "application/zip", bytes.toByteArray());
    }

    private static byte[] fileContent(String spec) throws IOException {
        if (spec.startsWith("png:")) {
            // "png:ff0000:64x20" splits into "png", "ff0000" and "64x20": colour first, then width
            // by height. Unlike the placeholder URL there is no 2048 cap, and a malformed spec
            // throws up through zip() and route().
            String[] p = spec.split(":");
            String[] size = p[2].split("x");
            return png(Integer.parseInt(size[0]), Integer.parseInt(size[1]), Integer.parseInt(p[1], 16));
        }
        if (spec.startsWith("file:")) {
            // The "|" is escaped because split() takes a regex. Candidates are tried in order and
            // the first regular file wins; relative paths resolve against the working directory.
            for (String candidate : spec.substring(5).split("\\|")) {
                File f = new File(candidate);
                if (f.isFile()) {
                    return Files.readAllBytes(f.toPath());
                }
            }
            return null;
        }
        // Any other spec is the file's literal text, encoded as UTF-8.
        return spec.getBytes(StandardCharsets.UTF_8);
    }

    // ------------------------------------------------------------------ app service

    /** Update info when an enabled version newer than the caller's exists. */
    private static Reply update(Store s, Req r) {
        JsonObject u = s.seed.getAsJsonObject("update");
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("status", true);
        // Both conditions must hold: the seed's isEnable is 1 and the caller's versionCode is
        // lower than the seed's. With a seed at 120, a caller at 118 gets the data, and one at 120
        // gets only {"status":true}.
        if (u.get("isEnable").getAsInt() == 1 && r.i("versionCode", 0) < u.get("versionCode").getAsInt()) {
            JsonObject texts = u.getAsJsonObject("text");
            // Falls back to "en" when no language is given or the seed has no text for it, so the
            // seed needs an "en" text.
            String lang = r.p("language") != null && texts.has(r.p("language")) ? r.p("language") : "en";
            JsonObject info = new JsonObject();
            // These seed fields are copied as they are; a field missing from the seed is added as
            // JSON null.
            for (String key : new String[]{"adminId", "gmtCreated", "gmtModify", "id", "imgUrl", "isEnable", "versionCode", "versionName"}) {
                info.add(key, u.get(key));
            }
            info.addProperty("language", lang);
            info.addProperty("text", texts.get(lang).getAsString());
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("information", info);
            out.put("data", data);
        }
        return Reply.json(out);
    }

    /** Home-button config for the ids asked for: type "1" with the button when it is on for this version. */
    private static Reply homeButtons(Store s, Req r) {
        JsonObject buttons = s.seed.getAsJsonObject("homeButtons");
        int version = r.i("version", 0);
        String lang = r.p("language") == null ? "en" : r.p("language");
        Map<String, Object> data = new LinkedHashMap<>();
        // The id parameter is a comma list and empty items are skipped, so "a,,b" asks for a and
        // b, and no id at all gives an empty data map.
        for (String id : (r.p("id") == null ? "" : r.p("id")).split(",")) {
            if (id.isEmpty()) {
                continue;
            }
            Map<String, Object> item = new LinkedHashMap<>();
            JsonObject b = buttons.has(id) ? buttons.getAsJsonObject(id) : null;
            // A button is shown only when the caller's version lies within minVersion..maxVersion,
            // both inclusive; 0 and Integer.MAX_VALUE are passed for a bound the seed leaves out.
            if (b != null && version >= Store.intOf(b, "minVersion", 0) && version <= Store.intOf(b, "maxVersion", Integer.MAX_VALUE)) {
                JsonObject texts = b.getAsJsonObject("text");
                Map<String, Object> button = new LinkedHashMap<>();
                button.put("home_status", Store.str(b, "home_status"));
                button.put("imageUrl", Store.str(b, "imageUrl"));
                // The text is in the caller's language, else English, so every button needs an
                // "en" text.
                button.put("text", texts.has(lang) ? texts.get(lang).getAsString() : texts.get("en").getAsString());
                button.put("type", Store.str(b, "type"));
                button.put("link", Store.str(b, "link"));
                item.put("type", "1");
                item.put("data", button);
            } else {
                // Unknown or out-of-range ids still get an entry, with type "0" and no data, so
                // every requested id is answered.
                item.put("type", "0");
            }
            data.put(id, item);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("status", "SUCCESS");
        out.put("data", data);
        return Reply.json(out);
    }

    private static Reply country(Store s, Req r) {
        JsonObject countries = s.seed.getAsJsonObject("countries");
        // The requested code is trimmed and upper-cased, so " us " matches "US".
        String asked = r.p("code") == null ? "" : r.p("code").trim().toUpperCase();
        // The default stands unless the code is in the "known" list, so "ZZ", or no code at all,
        // gets the default.
        String code = Store.str(countries, "default");
        for (JsonElement e : countries.getAsJsonArray("known")) {
            if (e.getAsString().equals(asked)) {
                code = asked;
            }
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("code", 200);
        out.put("message", OK);
        out.put("countryCode", code);
        return Reply.json(out);
    }

    private static Reply feedback(Store s, Req r) {
        // Starts from every form parameter. Each uploaded file then adds its served URL under its
        // field name, replacing any parameter of the same name.
        Map<String, String> entry = new LinkedHashMap<>(r.params);
        for (Map.Entry<String, Part> f : r.files.entrySet()) {
            entry.put(f.getKey(), storeMedia(s, f.getValue()));
        }
        // The entry is handed to s.log under "feedback". Nothing is checked, so every post gets
        // code 200.
        s.log("feedback", entry);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("code", 200);
        out.put("message", OK);
        return Reply.json(out);
    }

    // ------------------------------------------------------------------ sticker server

    private static Reply stickerReply(int code, long stamp, Object data) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("code", code);
        out.put("timestamp", stamp);
        if (data != null) {
            out.put("data", data);
        }
        return Reply.json(out);
    }

    private static Reply sticker(Store s, Req r) {
        JsonObject st = s.seed.getAsJsonObject("stickers");
        // stamp is the data file's version of the sticker data; the client sends the stamp it last
        // saw as lastStamp.
        long stamp = st.get("stamp").getAsLong();
        long last = r.l("lastStamp", 0);
        // The action is the last path segment, so ".../listResource" gives "listResource".
        String action = r.bare.substring(r.bare.lastIndexOf('/') + 1);
        switch (action) {
            case "listAllScene":
                // With a stamp of 500, a lastStamp of 500 or more gets 304 and no data; a lower
                // lastStamp gets every scene.
                return last >= stamp ? stickerReply(304, stamp, null) : stickerReply(200, stamp, st.get("scenes"));
            case "listResource": {
                String scene = r.p("sceneId");
                // Here the scene's own gmtModified decides freshness, not the global stamp. An
                // unknown or missing sceneId leaves modified at 0, so any lastStamp of 0 or more
                // gets 304.
                long modified = 0;
                for (JsonElement e : st.getAsJsonArray("scenes")) {
                    if (Store.str(e.getAsJsonObject(), "sceneId").equals(scene)) {
                        modified = e.getAsJsonObject().get("gmtModified").getAsLong();
                    }
                }
                if (last >= modified) {
                    return stickerReply(304, modified, null);
                }
                JsonArray out = new JsonArray();
                for (JsonElement e : st.getAsJsonArray("stickers")) {
                    JsonObject o = e.getAsJsonObject();
                    if (Store.str(o, "sceneId").equals(scene)) {
                        // The copy keeps the seed intact; removing "files" and adding the URL
                        // would otherwise change the data for later requests.
                        JsonObject copy = o.deepCopy();
                        copy.remove("files");
                        // The path is one that zip() answers, keyed by the sticker's resId.
                        copy.addProperty("resPackage", "http://cdn.example/sticker/package/" + Store.str(o, "resId") + ".zip");
                        out.add(copy);
                    }
                }
                return stickerReply(200, modified, out);
            }
            case "getRecommendRes": {
                JsonObject rec = st.getAsJsonObject("recommend");
                String type = r.p("type") == null ? "" : r.p("type");
                // 201 means there is no recommendation of that type; 202 means the client already
                // has the current one.
                if (!rec.has(type)) {
                    return stickerReply(201, stamp, null);
                }
                return last >= stamp ? stickerReply(202, stamp, null) : stickerReply(200, stamp, rec.get(type));
            }
            case "listParticleRes": {
                if (last >= stamp) {
                    return stickerReply(304, stamp, null);
                }
                JsonArray out = new JsonArray();
                for (JsonElement e : st.getAsJsonArray("particles")) {
                    JsonObject copy = e.getAsJsonObject().deepCopy();
                    copy.remove("files");
                    // Particles link by id to the particle zip path.
                    copy.addProperty("packageUrl", "http://cdn.example/sticker/particle/" + Store.str(copy, "id") + ".zip");
                    out.add(copy);
                }
                return stickerReply(200, stamp, out);
            }
            default:
                // Only getDialogInfo reaches this branch. It always gets shareInfo with the
                // current stamp, whatever lastStamp says.
                return stickerReply(200, stamp, st.get("shareInfo"));
        }
    }

    // ------------------------------------------------------------------ shop

    /** A package as the shop API sends it: the data file's fields, the computed URLs, no files. */
    private static JsonObject shopPackage(JsonObject seed) {
        // Copied so that "files" and "color" can be dropped from the reply without changing the
        // seed for later calls.
        JsonObject p = seed.deepCopy();
        p.remove("files");
        p.remove("color");
        String id = Store.str(seed, "id");
        String color = Store.str(seed, "color");
        // description is sent as the JSON text of the seed's value: an object becomes a string
        // holding JSON, and a plain string keeps its quotes.
        p.addProperty("description", seed.get("description").toString());
        // Every image is a placeholder URL in the package's colour, and packageurl is the zip path
        // by id, so every path the shop hands out is one that route() answers.
        p.addProperty("indexImgUrl", "http://cdn.example/placeholder/" + color + "/360x360.png");
        p.addProperty("imgurl", "http://cdn.example/placeholder/" + color + "/720x720.png");
        p.addProperty("thumburl", "http://cdn.example/placeholder/" + color + "/120x120.png");
        p.addProperty("detailImgUrl", "http://cdn.example/placeholder/" + color + "/720x400.png");
        p.addProperty("packageurl", "http://cdn.example/shop/package/" + id + ".zip");
        return p;
    }

    private static Reply shopList(Store s, Req r, boolean recommendedOnly) {
        // Only packages whose category equals the parameter are listed. -1 is passed as the
        // fallback, which only a package filed under -1 would match.
        int category = r.i("category", -1);
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : s.seed.getAsJsonObject("shop").getAsJsonArray("packages")) {
            JsonObject o = e.getAsJsonObject();
            // The recommend route also requires isRecommended to be 1.
            if (o.get("category").getAsInt() == category && (!recommendedOnly || Store.intOf(o, "isRecommended", 0) == 1)) {
                all.add(shopPackage(o));
            }
        }
        // page and pageSize are at least 1, and from is clamped to the list size. With 45 packages
        // and a pageSize of 20, page 3 gives items 40 to 44 and page 4 an empty list, while
        // totalnum stays 45.
        int page = Math.max(1, r.i("page", 1));
        int pageSize = Math.max(1, r.i("pageSize", 20));
        int from = Math.min(all.size(), (page - 1) * pageSize);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("rc", 0);
        out.put("message", "SUCCESS");
        out.put("shoplist", all.subList(from, Math.min(all.size(), from + pageSize)));
        out.put("pageindex", page);
        out.put("pagesize", pageSize);
        out.put("totalnum", all.size());
        return Reply.json(out);
    }

    private static Reply shopDetail(Store s, Req r) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (JsonElement e : s.seed.getAsJsonObject("shop").getAsJsonArray("packages")) {
            // Matches on id, so an absent id parameter matches nothing and gets rc 1.
            if (Store.str(e.getAsJsonObject(), "id").equals(r.p("id"))) {
                out.put("rc", 0);
                out.put("message", "SUCCESS");
                out.put("data", shopPackage(e.getAsJsonObject()));
                return Reply.json(out);
            }
        }
        out.put("rc", 1);
        out.put("message", "no such package");
        return Reply.json(out);
    }

    // ------------------------------------------------------------------ points, beauty contest

    private static User byToken(Store s, Req r) {
        // A user counts only if the uid is known and the user's token equals the one sent. A
        // missing uid, an unknown uid and a user with no token all give null.
        User u = r.p("uid") == null ? null : s.users.get(r.p("uid"));
        return u != null && u.token != null && u.token.equals(r.p("token")) ? u : null;
    }

    private static Reply points(Store s, Req r, boolean make) {
        User u = byToken(s, r);
        if (u == null) {
            return a(301, "token invalid", null);
        }
        Map<String, Object> d = new LinkedHashMap<>();
        // makePoint is idempotent per order. The first call credits pointsPerOrder and records the
        // amount in the user's orders; repeats return the recorded amount without adding it again.
        // With pointsPerOrder 50 and a balance of 10, the first call leaves 60, and a repeat still
        // leaves 60.
        if (make) {
            String order = r.p("orderId");
            if (order == null || order.isEmpty()) {
                return a(400, "orderId missing", null);
            }
            Integer credited = u.orders.get(order);
            if (credited == null) {
                credited = s.cfg("pointsPerOrder");
                u.orders.put(order, credited);
                u.points += credited;
            }
            d.put("orderId", order);
            d.put("points", credited);
            d.put("integralNum", u.points);
            return ok(d);
        }
        // consume looks the card up by shopId. Each call spends the price again, because no
        // purchase is recorded.
        for (JsonElement e : s.seed.getAsJsonArray("pointCards")) {
            JsonObject card = e.getAsJsonObject();
            if (Store.str(card, "id").equals(r.p("shopId"))) {
                int price = card.get("priceNum").getAsInt();
                // With 60 points, a card priced 100 fails with 1001 and the balance unchanged,
                // while one priced 40 leaves 20.
                if (u.points < price) {
                    return a(1001, "not enough points", null);
                }
                u.points -= price;
                d.put("shopId", card.get("id").getAsInt());
                d.put("dayNum", card.get("dayNum").getAsInt());
                d.put("integralNum", u.points);
                return ok(d);
            }
        }
        return a(404, "no such card", null);
    }

    /** The contest's works, or one user's (uid), each with its owner's name, gender and first head image. */
    private static Reply contestWorks(Store s, Req r) {
        JsonArray out = new JsonArray();
        // Works come in the map's iteration order; with a uid parameter, only that user's works
        // are kept.
        for (JsonObject w : s.works.values()) {
            if (r.p("uid") != null && !Store.str(w, "uid").equals(r.p("uid"))) {
                continue;
            }
            // The owner's details go on a copy, so the stored work is not changed.
            JsonObject work = w.deepCopy();
            User u = s.users.get(Store.str(w, "uid"));
            if (u != null) {
                work.addProperty("userName", u.userName);
                work.addProperty("gender", u.gender);
                // An owner with no head images gets ""; a work whose uid has no user is sent
                // without these three fields.
                work.addProperty("headImg", u.headImgs.isEmpty() ? "" : u.headImgs.get(0));
            }
            out.add(work);
        }
        return ok(out);
    }

    private static Reply contest(Store s, Req r, boolean report) {
        JsonObject work = r.p("pid") == null ? null : s.works.get(r.p("pid"));
        if (report) {
            // A report needs no token, only an existing work; its parameters are handed to s.log
            // and the reply carries true.
            if (work == null) {
                return a(404, "no such work", false);
            }
            s.log("contestReport", r.params);
            return ok(true);
        }
        // Checks run in this order: the token (301), then that the work exists with the given acId
        // (404), then ownership (403). An invalid token therefore gets 301 even for a work that
        // does not exist.
        User u = byToken(s, r);
        if (u == null) {
            return a(301, "token invalid", false);
        }
        if (work == null || !Store.str(work, "acId").equals(r.p("acId"))) {
            return a(404, "no such work", false);
        }
        if (!Store.str(work, "uid").equals(u.uid)) {
            return a(403, "not your work", false);
        }
        // The work is removed from the store's works, so contestWorks() no longer lists it.
        s.works.remove(r.p("pid"));
        return ok(true);
    }
}
