package best.sweet.selfie.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in server state: everything the replacement backend knows while it runs. It is
 * filled from the plain data file stubs/server/seed.json (other users, hobby catalogue, shop
 * packages, sticker scenes, points cards, contest works, update and home-button config, pages)
 * and changed only by requests. Callers hold the Store's lock while they read or change it.
 */
final class Store {

    /** One account: made by login, or read from the data file (seed users). */
    static final class User {
        String uid, token, loginKey, userName = "", description = "", location = "", hometown = "";
        String fcmToken;
        int gender;
        long birthTime = Long.MIN_VALUE;
        boolean hasLocation;
        double latitude, longitude;
        long lastActive;
        final List<String> headImgs = new ArrayList<>();
        final List<String> gallery = new ArrayList<>();
        JsonArray works = new JsonArray(), educations = new JsonArray();
        final List<String> likes = new ArrayList<>();
        final List<Integer> likeTagStatus = new ArrayList<>();
        /** hobby id -> selected tag names. */
        final Map<Integer, Set<String>> hobbyTags = new HashMap<>();
        // settings (snsActApi/updateSetting)
        boolean settingSaved, hideMe;
        int showMeGender, maxDistance = -1, minAge = -1, maxAge = -1;
        // daily quotas
        String quotaDay = "";
        int likesUsed, superLikesUsed, rewindsUsed;
        int boughtLikes, boughtSuperLikes, boughtRewinds;
        final Set<String> purchaseTokens = new HashSet<>();
        int sentSuperLikes;
        /** The latest swipe, the only one a rewind can undo: {target, vote}. */
        String lastTarget;
        int lastVote;
        // points
        int points;
        final Map<String, Integer> orders = new HashMap<>();
        // seed behaviour: how this user already feels about every other user, and answers to likes
        int likesEveryone;
        boolean likesBack, datingPool;
    }

    /** A match between two users (normal friends). */
    static final class Friend {
        final String a, b;
        final long createTime;
        /** 0 until the two start chatting, then the time (s) of that start. */
        long isNew;
        final Set<String> topBy = new HashSet<>();

        Friend(String a, String b, long createTime) {
            this.a = a;
            this.b = b;
            this.createTime = createTime;
        }
    }

    /** A timed "wink" dating between two users (the temp friend list). */
    static final class Dating {
        final String a, b;
        final long start, end;
        final Map<String, Integer> votes = new HashMap<>();
        final Set<String> removedBy = new HashSet<>();
        boolean matched;

        Dating(String a, String b, long start, long end) {
            this.a = a;
            this.b = b;
            this.start = start;
            this.end = end;
        }

        String other(String uid) {
            return a.equals(uid) ? b : a;
        }
    }

    static final class Message {
        String msgId, fuid, tuid, msg;
        int msgType, isRead;
        long createTime;
    }

    static final class Media {
        final String type;
        final byte[] bytes;

        Media(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    final JsonObject seed;
    final JsonObject config;
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, User> byLogin = new HashMap<>();
    /** "voter>target" -> 1 like, 2 dislike, 3 super like. */
    final Map<String, Integer> votes = new HashMap<>();
    /** "a|b" with a < b -> friendship. */
    final Map<String, Friend> friends = new LinkedHashMap<>();
    final List<Dating> datings = new ArrayList<>();
    final Set<String> waiting = new LinkedHashSet<>();
    final List<Message> messages = new ArrayList<>();
    final Map<String, Media> media = new HashMap<>();
    final Map<String, JsonObject> works = new LinkedHashMap<>();
    /** Reports, appeals, feedback, login failures, cancel reasons: kept, never read back. */
    final List<Map<String, String>> log = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private int nextUid = 100001;
    private int nextId = 1;

    Store(File data, String overrides) throws IOException {
        seed = new JsonParser().parse(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8))
                .getAsJsonObject();
        config = seed.getAsJsonObject("config");
        if (overrides != null && !overrides.trim().isEmpty()) {
            JsonObject extra = new JsonParser().parse(overrides).getAsJsonObject();
            for (String key : extra.keySet()) {
                config.add(key, extra.get(key));
            }
        }
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.uid = str(o, "uid");
            u.loginKey = o.get("type").getAsInt() + ":" + str(o, "userId");
            u.userName = str(o, "userName");
            u.gender = o.get("gender").getAsInt();
            u.birthTime = parseBirthday(str(o, "birthday"));
            u.description = str(o, "description");
            u.location = str(o, "location");
            u.hometown = str(o, "hometown");
            if (o.has("latitude")) {
                u.hasLocation = true;
                u.latitude = o.get("latitude").getAsDouble();
                u.longitude = o.get("longitude").getAsDouble();
            }
            u.lastActive = System.currentTimeMillis() - 60_000L * intOf(o, "activeMinutesAgo", 0);
            addStrings(o, "headImgs", u.headImgs);
            addStrings(o, "gallery", u.gallery);
            addStrings(o, "likes", u.likes);
            for (int i = 0; i < u.likes.size(); i++) {
                u.likeTagStatus.add(1);
            }
            if (o.has("works")) {
                for (JsonElement w : o.getAsJsonArray("works")) {
                    JsonObject work = new JsonObject();
                    work.addProperty("employer", w.getAsString());
                    u.works.add(work);
                }
            }
            if (o.has("schools")) {
                for (JsonElement s : o.getAsJsonArray("schools")) {
                    JsonObject school = new JsonObject();
                    school.addProperty("school", s.getAsString());
                    u.educations.add(school);
                }
            }
            u.hideMe = o.has("hideMe") && o.get("hideMe").getAsBoolean();
            u.likesEveryone = intOf(o, "likesEveryone", 0);
            u.likesBack = o.has("likesBack") && o.get("likesBack").getAsBoolean();
            u.datingPool = o.has("datingPool") && o.get("datingPool").getAsBoolean();
            users.put(u.uid, u);
            byLogin.put(u.loginKey, u);
        }
        for (JsonElement e : seed.getAsJsonArray("contestWorks")) {
            JsonObject w = e.getAsJsonObject().deepCopy();
            works.put(str(w, "pid"), w);
        }
    }

    int cfg(String key) {
        return config.get(key).getAsInt();
    }

    String newToken() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    String newUid() {
        while (users.containsKey(String.valueOf(nextUid))) {
            nextUid++;
        }
        return String.valueOf(nextUid++);
    }

    String newId(String prefix) {
        return prefix + (nextId++);
    }

    static long nowSec() {
        return System.currentTimeMillis() / 1000;
    }

    /** Seconds until the quotas start again: the next local midnight. */
    static long quotaTtl() {
        LocalDateTime midnight = LocalDate.now().plusDays(1).atStartOfDay();
        return midnight.atZone(ZoneId.systemDefault()).toEpochSecond() - nowSec();
    }

    /** Starts a new quota day for the user when the date has changed. */
    void rollQuota(User u) {
        String today = LocalDate.now().toString();
        if (!today.equals(u.quotaDay)) {
            u.quotaDay = today;
            u.likesUsed = 0;
            u.superLikesUsed = 0;
            u.rewindsUsed = 0;
        }
    }

    int vote(String voter, String target) {
        Integer v = votes.get(voter + ">" + target);
        if (v != null) {
            return v;
        }
        User u = users.get(voter);
        // A seed user's feeling towards everyone else, unless they have voted since.
        return u != null && u.likesEveryone > 0 && !voter.equals(target) ? u.likesEveryone : 0;
    }

    /** 0 none, 1 liked me, 2 super-liked me: what the other user feels about me. */
    int likeState(String other, String me) {
        if (me.isEmpty()) {
            return 0;
        }
        int v = vote(other, me);
        return v == 1 ? 1 : v == 3 ? 2 : 0;
    }

    static String pair(String a, String b) {
        return a.compareTo(b) < 0 ? a + "|" + b : b + "|" + a;
    }

    Friend friend(String a, String b) {
        return friends.get(pair(a, b));
    }

    /** The latest dating between the two users, or null. */
    Dating dating(String a, String b) {
        for (int i = datings.size() - 1; i >= 0; i--) {
            Dating d = datings.get(i);
            if ((d.a.equals(a) && d.b.equals(b)) || (d.a.equals(b) && d.b.equals(a))) {
                return d;
            }
        }
        return null;
    }

    /** The user's dating that is still running (not over, not left, not matched), or null. */
    Dating liveDating(String uid) {
        long now = nowSec();
        for (Dating d : datings) {
            if ((d.a.equals(uid) || d.b.equals(uid)) && !d.matched && d.end > now && d.removedBy.isEmpty()
                    && !d.votes.containsValue(2)) {
                return d;
            }
        }
        return null;
    }

    /** Age in whole years at the server's today, or -1 when the birth time is not set. */
    static int age(long birthTime) {
        if (birthTime == Long.MIN_VALUE) {
            return -1;
        }
        LocalDate birth = java.time.Instant.ofEpochMilli(birthTime).atZone(ZoneId.systemDefault()).toLocalDate();
        return java.time.Period.between(birth, LocalDate.now()).getYears();
    }

    /** Kilometres between two users, or -1 when either has no position. */
    static long distance(boolean has1, double lat1, double lon1, User b) {
        if (!has1 || !b.hasLocation) {
            return -1;
        }
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(b.latitude);
        double dp = p2 - p1, dl = Math.toRadians(b.longitude - lon1);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return Math.round(6371 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h)));
    }

    /** "yyyy-MM-dd" or "MM/dd/yyyy" (as sign-in services give it) to ms, else unset. */
    static long parseBirthday(String s) {
        if (s == null || s.trim().isEmpty()) {
            return Long.MIN_VALUE;
        }
        try {
            LocalDate d;
            if (s.contains("/")) {
                String[] p = s.trim().split("/");
                d = LocalDate.of(Integer.parseInt(p[2]), Integer.parseInt(p[0]), Integer.parseInt(p[1]));
            } else {
                d = LocalDate.parse(s.trim());
            }
            return d.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        } catch (RuntimeException e) {
            return Long.MIN_VALUE;
        }
    }

    Message addMessage(String from, String to, String body, int msgType) {
        Message m = new Message();
        m.msgId = newId("m");
        m.fuid = from;
        m.tuid = to;
        m.msg = body;
        m.msgType = msgType;
        m.createTime = nowSec();
        messages.add(m);
        return m;
    }

    /** The newest message between the two users, or null. */
    Message lastMessage(String a, String b) {
        for (int i = messages.size() - 1; i >= 0; i--) {
            Message m = messages.get(i);
            if ((m.fuid.equals(a) && m.tuid.equals(b)) || (m.fuid.equals(b) && m.tuid.equals(a))) {
                return m;
            }
        }
        return null;
    }

    void log(String kind, Map<String, String> fields) {
        Map<String, String> entry = new LinkedHashMap<>(fields);
        entry.put("kind", kind);
        log.add(entry);
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    static int intOf(JsonObject o, String key, int def) {
        return o.has(key) ? o.get(key).getAsInt() : def;
    }

    private static void addStrings(JsonObject o, String key, List<String> out) {
        if (o.has(key)) {
            for (JsonElement e : o.getAsJsonArray(key)) {
                out.add(e.getAsString());
            }
        }
    }
}
