/*
 * Answers the account, profile, swipe, chat and timed-dating requests from the shared in-memory
 * Store. route() first handles the two login paths, then refuses paths outside its five prefixes
 * with null, then checks the request's sign through auth() before handing the request to a handler
 * chosen by its bare path. Handlers read and change Store's shared state: users, swipe votes keyed
 * "voter>target", friendships keyed by Store.pair, the message list, datings and the waiting set.
 * Swipe handlers call s.rollQuota before they read the daily counters. A mutual like, or a like
 * that meets a likesBack user, turns into a Friend record, which the friend list, chat and status
 * handlers then read.
 */
package best.sweet.selfie.stubserver;

import best.sweet.selfie.stubserver.Store.Dating;
import best.sweet.selfie.stubserver.Store.Friend;
import best.sweet.selfie.stubserver.Store.Message;
import best.sweet.selfie.stubserver.Store.User;
import best.sweet.selfie.stubserver.StubServer.Part;
import best.sweet.selfie.stubserver.StubServer.Reply;
import best.sweet.selfie.stubserver.StubServer.Req;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static best.sweet.selfie.stubserver.StubServer.OK;
import static best.sweet.selfie.stubserver.StubServer.a;
import static best.sweet.selfie.stubserver.StubServer.b;
import static best.sweet.selfie.stubserver.StubServer.ok;

/**
 * Stand-in server, part one: the login API and the dating-and-chat API
 * (ChallengeAPIService): accounts, profiles, settings, swipes with their daily quotas, matches,
 * friends, chat messages and the timed "wink" dating. The contract is in {@link StubServer}.
 */
final class SocialApi {

    private SocialApi() {
    }

    /**
     * Order matters here. The login and reportLoginFail paths must be answered before auth,
     * because they carry no sign. A null result means the path lies outside the /userApi/,
     * /snsUserApi/, /snsActApi/, /chatApi/ and /snsRandomApi/ prefixes.
     */
    static Reply route(Store s, Req r) throws Exception {
        String p = r.bare;
        switch (p) {
            case "/userApi/login":
                return login(s, r);
            case "/userApi/reportLoginFail":
                s.log("loginFail", r.params);
                return ok(true);
            default:
                break;
        }
        if (!p.startsWith("/userApi/") && !p.startsWith("/snsUserApi/") && !p.startsWith("/snsActApi/")
                && !p.startsWith("/chatApi/") && !p.startsWith("/snsRandomApi/")) {
            return null;
        }
        // Only a recommend request with neither a uid parameter nor a sign header takes this
        // branch. A request that carries a uid with a bad sign still goes through auth and gets
        // 301.
        if (p.equals("/snsActApi/recommend") && r.p("uid") == null && r.header("sign") == null) {
            // Signed out, the deck is still shown: recommendations for an anonymous viewer.
            User anonymous = new User();
            // The viewer is a fresh User that is never put into s.users. When the request carries
            // a position, recommend's position() call stores it on this object, which is then
            // thrown away.
            anonymous.uid = "";
            return recommend(s, r, anonymous);
        }
        User me = auth(s, r);
        // Java binds && tighter than ||, so the prefix test and its two exclusions group together
        // before the two settings paths. For example, /snsUserApi/edit gets the 301 through b,
        // while /snsUserApi/index and /snsActApi/like get it through a.
        boolean envelopeB = p.startsWith("/snsUserApi/") && !p.equals("/snsUserApi/index") && !p.startsWith("/snsUserApi/user/")
                || p.equals("/snsActApi/updateSetting") || p.equals("/snsActApi/getSetting");
        if (me == null) {
            return envelopeB ? b(301, "token invalid", null) : a(301, "token invalid", null);
        }
        // The value is in milliseconds. userInfo and matchUser divide the difference from now by
        // 1000 to report afterLastActTime in seconds.
        me.lastActive = System.currentTimeMillis();
        // This is handled before the switch because the other user's uid is part of the path. For
        // example, /snsUserApi/user/42 looks up user "42".
        if (p.startsWith("/snsUserApi/user/")) {
            return otherUserInfo(s, r, me, p.substring("/snsUserApi/user/".length()));
        }
        // The target uid is whatever follows the last slash. For example,
        // /snsUserApi/listHeadImg/42 lists the head images of user 42, and listChallengeThumb
        // lists that user's gallery instead.
        if (p.startsWith("/snsUserApi/listHeadImg/") || p.startsWith("/snsUserApi/listChallengeThumb/")) {
            User t = s.users.get(p.substring(p.lastIndexOf('/') + 1));
            if (t == null) {
                return b(404, "no such user", null);
            }
            return b(200, OK, p.contains("listHeadImg") ? t.headImgs : t.gallery);
        }
        switch (p) {
            case "/userApi/logout":
                // Clearing the token makes auth refuse every later request for this uid with 301,
                // until a new login issues a fresh token.
                me.token = null;
                return ok("ok");
            case "/snsUserApi/index":
                return ok(userInfo(s, me, me));
            case "/snsActApi/recommend":
                return recommend(s, r, me);
            case "/snsActApi/like":
                return like(s, r, me);
            case "/snsActApi/superLike":
                return superLike(s, r, me);
            case "/snsActApi/cancel":
                return rewind(s, r, me);
            case "/snsActApi/likeStat":
                return likeStat(s, me);
            case "/snsActApi/buyLike":
            case "/snsActApi/buySuperLike":
            case "/snsActApi/buyCancel":
                return buy(s, r, me, p);
            case "/snsActApi/updateSetting":
                return updateSetting(r, me);
            case "/snsActApi/getSetting":
                return getSetting(me);
            case "/userApi/friendStatus":
                return friendStatus(s, r, me);
            case "/userApi/report":
                s.log("report", r.params);
                return ok("ok");
            case "/snsUserApi/sueHeadImg":
                s.log("appeal", r.params);
                return b(200, OK, r.p("url"));
            case "/snsUserApi/beLikedNumV2":
                return beLikedByGender(s, me, !"false".equals(r.p("unread")));
            case "/snsUserApi/beLikedNum":
                return b(200, OK, String.valueOf(likers(s, me, false).size()));
            case "/snsUserApi/edit":
                return edit(s, r, me);
            case "/snsUserApi/editHeadImage":
                return editHeadImage(s, r, me);
            case "/snsUserApi/interest/categoryTags":
                return b(200, OK, hobbies(s, me, false));
            case "/chatApi/allFriendList":
                return friendList(s, me);
            case "/chatApi/sendMsg":
                return sendMsg(s, r, me);
            case "/chatApi/listChatMsg":
                return listMessages(s, r, me, false);
            case "/chatApi/listChatMsgByTime":
                return listMessages(s, r, me, true);
            case "/chatApi/uploadChatImg":
                return upload(s, r, "image");
            case "/chatApi/uploadChatVoice":
                return upload(s, r, "file");
            case "/chatApi/topper":
            case "/chatApi/inform":
            case "/chatApi/cancelMatch":
                return friendAction(s, r, me, p);
            case "/chatApi/msgRead":
                return msgRead(s, r, me);
            case "/chatApi/refreshChatToken":
                me.fcmToken = r.p("token");
                s.log("fcmToken", Map.of("uid", me.uid, "token", me.fcmToken));
                return ok("ok");
            case "/snsRandomApi/activityStatus":
                // The datingEnabled switch comes from s.config as a JSON boolean, the same flag
                // that enterDating checks.
                return ok(s.config.get("datingEnabled").getAsBoolean());
            case "/snsRandomApi/enterActivity":
                return enterDating(s, me);
            case "/snsRandomApi/matchStatus":
                return ok(datingStatus(s, me, true));
            case "/snsRandomApi/like":
                return datingLike(s, r, me);
            case "/snsRandomApi/cancelActivity":
                // The reply is the result of the remove call, which is true only when the user was
                // actually waiting.
                return ok(s.waiting.remove(me.uid));
            case "/snsRandomApi/cancelMatchList":
                return leaveDating(s, r, me);
            default:
                return a(404, "no such api", null);
        }
    }

    /** The user of the request's uid when its sign matches that user's token, else null. */
    private static User auth(Store s, Req r) {
        // The two values are looked up in opposite orders: the uid parameter wins over the uid
        // header, while the sign header wins over the sign parameter.
        String uid = r.p("uid") != null ? r.p("uid") : r.header("uid");
        String sign = r.header("sign") != null ? r.header("sign") : r.p("sign");
        User u = uid == null ? null : s.users.get(uid);
        if (u == null || u.token == null || sign == null) {
            return null;
        }
        // The signed text is the bare path plus "?token=" plus the current token, prefixed with
        // either "/social" or "/selfie", and it is compared to StubServer.md5 of that text without
        // regard to case. For example, path /snsActApi/like with token T is signed as
        // md5("/social/snsActApi/like?token=T"). A new login changes the token, so signs made with
        // the old one stop matching.
        String tail = r.bare + "?token=" + u.token;
        if (sign.equalsIgnoreCase(StubServer.md5("/social" + tail)) || sign.equalsIgnoreCase(StubServer.md5("/selfie" + tail))) {
            return u;
        }
        return null;
    }

    // ------------------------------------------------------------------ login and profiles

    private static Reply login(Store s, Req r) {
        // A user is found or created by the key "type:userId". Profile fields come from the
        // request only when the account is first created. Later logins of the same key just
        // refresh the position, the FCM token, the session token and lastActive.
        String userId = r.p("userId");
        if (userId == null || userId.isEmpty()) {
            return a(400, "userId missing", null);
        }
        // The login type defaults to 0. The same userId under two types therefore makes two
        // accounts; for example, "1:abc" and "2:abc" are separate users.
        String key = r.i("type", 0) + ":" + userId;
        User u = s.byLogin.get(key);
        if (u == null) {
            u = new User();
            u.uid = s.newUid();
            u.loginKey = key;
            String name = r.p("userName");
            if (name == null || name.isEmpty()) {
                // Every "null" substring is removed, runs of whitespace collapse to one space, and
                // the ends are trimmed. For example, "Ann null Lee" first becomes "Ann  Lee" and
                // then "Ann Lee".
                name = r.p("displayName") == null ? "" : r.p("displayName").replace("null", "").replaceAll("\\s+", " ").trim();
            }
            u.userName = name;
            // Only 1 and 2 are kept; any other gender is stored as 0, which later makes checkSwipe
            // refuse swipes with 1003.
            u.gender = r.i("gender", 0) == 1 || r.i("gender", 0) == 2 ? r.i("gender", 0) : 0;
            u.birthTime = Store.parseBirthday(r.p("birthday"));
            u.location = r.p("location") == null ? "" : r.p("location");
            u.hometown = r.p("hometown") == null ? "" : r.p("hometown");
            // likeTagStatus gets one status of 1 for each kept tag, so it stays index-aligned with
            // likes. Blank items, such as the empty item in "a,,b", are skipped in both lists.
            if (r.p("likes") != null) {
                for (String like : r.p("likes").split(",")) {
                    if (!like.trim().isEmpty()) {
                        u.likes.add(like.trim());
                        u.likeTagStatus.add(1);
                    }
                }
            }
            if (r.p("photoUrl") != null && !r.p("photoUrl").isEmpty()) {
                u.headImgs.add(r.p("photoUrl"));
            }
            s.users.put(u.uid, u);
            s.byLogin.put(key, u);
        }
        position(u, r);
        u.fcmToken = r.p("fcmToken");
        // A fresh token is issued on every login, so signs made for an earlier session of the same
        // account no longer pass auth.
        u.token = s.newToken();
        u.lastActive = System.currentTimeMillis();
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("uid", u.uid);
        d.put("userName", u.userName);
        d.put("token", u.token);
        d.put("gender", u.gender);
        d.put("birthTime", u.birthTime);
        // The first head image serves as the avatar, or "" when the user has none.
        d.put("headImg", u.headImgs.isEmpty() ? "" : u.headImgs.get(0));
        return ok(d);
    }

    /** Takes the request's longitude/latitude as the user's position when both are given. */
    private static void position(User u, Req r) {
        // A single coordinate on its own changes nothing; the previous position, if any, stays.
        Double lon = r.d("longitude"), lat = r.d("latitude");
        if (lon != null && lat != null) {
            u.hasLocation = true;
            u.longitude = lon;
            u.latitude = lat;
        }
    }

    /**
     * The viewer's position is refreshed before userInfo computes the distance to the other user.
     * An unknown uid gets 404.
     */
    private static Reply otherUserInfo(Store s, Req r, User me, String otherUid) {
        User other = s.users.get(otherUid);
        if (other == null) {
            return a(404, "no such user", null);
        }
        position(me, r);
        return ok(userInfo(s, other, me));
    }

    /**
     * Builds the full profile reply that both index and user/{uid} use. For the viewer's own
     * profile, distance and likeState are fixed at 0 instead of being computed.
     */
    private static Map<String, Object> userInfo(Store s, User u, User viewer) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("uid", u.uid);
        d.put("userName", u.userName);
        d.put("gender", u.gender);
        d.put("birthTime", u.birthTime);
        d.put("location", u.location);
        d.put("hometown", u.hometown);
        d.put("description", u.description);
        d.put("distance", u == viewer ? 0 : Store.distance(viewer.hasLocation, viewer.latitude, viewer.longitude, u));
        d.put("afterLastActTime", (System.currentTimeMillis() - u.lastActive) / 1000);
        d.put("headImgNum", u.headImgs.size());
        d.put("likeState", u == viewer ? 0 : s.likeState(u.uid, viewer.uid));
        // This counts every user whose vote on u is a like or super like, whether or not u has
        // answered them.
        d.put("beLikedNum", likers(s, u, false).size());
        d.put("headImgList", u.headImgs);
        d.put("illegalHeadImgIdx", illegalIndexes(s, u));
        d.put("works", u.works);
        d.put("educations", u.educations);
        d.put("likes", u.likes);
        d.put("likeTagStatus", u.likeTagStatus);
        d.put("mHobbies", hobbies(s, u, true));
        return d;
    }

    /**
     * Returns the positions of head images that appear in the seed's illegalImages. For example,
     * images [a, b, c] with only b listed give [1].
     */
    private static List<Integer> illegalIndexes(Store s, User u) {
        List<Integer> out = new ArrayList<>();
        for (int i = 0; i < u.headImgs.size(); i++) {
            if (illegal(s, u.headImgs.get(i))) {
                out.add(i);
            }
        }
        return out;
    }

    /**
     * The match is an exact string compare, made by a linear scan of the seed array on each call.
     */
    private static boolean illegal(Store s, String url) {
        for (JsonElement e : s.seed.getAsJsonArray("illegalImages")) {
            if (e.getAsString().equals(url)) {
                return true;
            }
        }
        return false;
    }

    /** The hobby catalogue with the user's selected tags; selectedOnly keeps only those. */
    private static List<Map<String, Object>> hobbies(Store s, User u, boolean selectedOnly) {
        // For each catalogue entry, the chosen tags are looked up by the entry's id. With
        // selectedOnly false, every tag is listed with its selected flag. With selectedOnly true,
        // unselected tags are dropped, and so are categories left with no tags. For example, a
        // category with tags [x, y] where the user chose y gives x=false and y=true in full, but
        // only y when selectedOnly.
        List<Map<String, Object>> out = new ArrayList<>();
        for (JsonElement e : s.seed.getAsJsonArray("hobbies")) {
            JsonObject h = e.getAsJsonObject();
            int id = h.get("id").getAsInt();
            Set<String> chosen = u.hobbyTags.getOrDefault(id, Collections.emptySet());
            List<Map<String, Object>> tags = new ArrayList<>();
            for (JsonElement t : h.getAsJsonArray("tags")) {
                boolean selected = chosen.contains(t.getAsString());
                if (selected || !selectedOnly) {
                    Map<String, Object> tag = new LinkedHashMap<>();
                    tag.put("tag", t.getAsString());
                    tag.put("selected", selected);
                    tags.add(tag);
                }
            }
            if (!selectedOnly || !tags.isEmpty()) {
                Map<String, Object> hobby = new LinkedHashMap<>();
                hobby.put("id", id);
                hobby.put("category", Store.str(h, "category"));
                hobby.put("categoryFullName", Store.str(h, "categoryFullName"));
                hobby.put("mTagsList", tags);
                out.add(hobby);
            }
        }
        return out;
    }

    /**
     * The age check runs before anything is written, so a refused edit (1001) leaves the whole
     * profile unchanged. Both replies carry systime.
     */
    private static Reply edit(Store s, Req r, User me) {
        long now = Store.nowSec();
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("systime", now);
        if (r.p("birthTime") != null) {
            // The birth time is checked against the configured minAge through Store.age before it
            // is stored.
            long birth = r.l("birthTime", Long.MIN_VALUE);
            if (Store.age(birth) < s.cfg("minAge")) {
                return b(1001, "age not allowed", d);
            }
            me.birthTime = birth;
        }
        // A blank or missing userName keeps the current name.
        if (r.p("userName") != null && !r.p("userName").trim().isEmpty()) {
            me.userName = r.p("userName").trim();
        }
        // As at login, only 1 or 2 replace the gender; 0 or a missing value keeps the current one.
        int gender = r.i("gender", 0);
        if (gender == 1 || gender == 2) {
            me.gender = gender;
        }
        // Education and work lists are replaced wholesale by the parsed JSON array. Text that is
        // not an array clears them to an empty list.
        if (r.p("education") != null) {
            me.educations = jsonList(r.p("education"));
        }
        if (r.p("work") != null) {
            me.works = jsonList(r.p("work"));
        }
        // Both lists are cleared and rebuilt together so that they stay index-aligned. Each
        // element is an object with likeTag and an optional status that defaults to 1.
        if (r.p("likeTags") != null) {
            me.likes.clear();
            me.likeTagStatus.clear();
            for (JsonElement e : jsonList(r.p("likeTags"))) {
                JsonObject tag = e.getAsJsonObject();
                me.likes.add(Store.str(tag, "likeTag"));
                me.likeTagStatus.add(Store.intOf(tag, "status", 1));
            }
        }
        if (r.p("description") != null) {
            me.description = r.p("description");
        }
        // The whole hobby selection is replaced. Each category's tags are read from mTagsList, or
        // else from tags, and a tag without a selected field counts as chosen. For example,
        // [{"id":3,"mTagsList":[{"tag":"x","selected":false},{"tag":"y"}]}] stores {3: [y]}.
        if (r.p("categoryTags") != null) {
            me.hobbyTags.clear();
            for (JsonElement e : jsonList(r.p("categoryTags"))) {
                JsonObject h = e.getAsJsonObject();
                JsonArray tags = h.has("mTagsList") ? h.getAsJsonArray("mTagsList") : h.getAsJsonArray("tags");
                Set<String> chosen = new HashSet<>();
                if (tags != null) {
                    for (JsonElement t : tags) {
                        JsonObject tag = t.getAsJsonObject();
                        if (!tag.has("selected") || tag.get("selected").getAsBoolean()) {
                            chosen.add(Store.str(tag, "tag"));
                        }
                    }
                }
                me.hobbyTags.put(h.get("id").getAsInt(), chosen);
            }
        }
        return b(200, OK, d);
    }

    /**
     * Null or blank text gives an empty array, and so does valid JSON that is not an array.
     */
    private static JsonArray jsonList(String text) {
        if (text == null || text.trim().isEmpty()) {
            return new JsonArray();
        }
        // Malformed text makes Gson throw, and since nothing here catches the exception, it leaves
        // through route().
        JsonElement e = new JsonParser().parse(text);
        return e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    /**
     * Up to six slots are read. In each slot the uploaded file_i part wins over url_i, and empty
     * slots are skipped, so the list closes up. For example, file_0 plus url_2 give two images, at
     * positions 0 and 1. The images are saved even when the reply is 1004.
     */
    private static Reply editHeadImage(Store s, Req r, User me) {
        List<String> images = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            Part file = r.files.get("file_" + i);
            String url = r.p("url_" + i);
            if (file != null) {
                images.add(AppApi.storeMedia(s, file));
            } else if (url != null && !url.isEmpty()) {
                images.add(url);
            }
        }
        me.headImgs.clear();
        me.headImgs.addAll(images);
        return illegalIndexes(s, me).isEmpty() ? b(200, OK, images) : b(1004, "illegal head image", images);
    }

    /**
     * Chat images arrive in the part named "image" and voice clips in "file", as route() passes
     * them. The reply carries whatever AppApi.storeMedia returns for the part.
     */
    private static Reply upload(Store s, Req r, String partName) {
        Part file = r.files.get(partName);
        if (file == null) {
            return a(400, "no " + partName + " part", null);
        }
        return ok(AppApi.storeMedia(s, file));
    }

    // ------------------------------------------------------------------ settings

    private static Reply updateSetting(Req r, User me) {
        // Every field is overwritten on each call, so a parameter left out resets its setting: 0
        // for showMeGender, false for hideMe, and -1 for the distance and age limits. hideMe takes
        // effect in recommend, which skips hidden users.
        me.settingSaved = r.i("settingFlag", 0) == 1;
        me.hideMe = "true".equals(r.p("hideMe"));
        me.showMeGender = r.i("showMeGender", 0);
        me.maxDistance = r.i("maxDistance", -1);
        me.minAge = r.i("minAge", -1);
        me.maxAge = r.i("maxAge", -1);
        return b(200, OK, true);
    }

    /**
     * userSetting is included only when the last update sent settingFlag=1; hideMe is reported
     * either way.
     */
    private static Reply getSetting(User me) {
        Map<String, Object> setting = new LinkedHashMap<>();
        setting.put("showMeGender", me.showMeGender);
        setting.put("hideMe", me.hideMe);
        setting.put("maxDistance", me.maxDistance);
        setting.put("minAge", me.minAge);
        setting.put("maxAge", me.maxAge);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("settingFlag", me.settingSaved ? 1 : 0);
        d.put("hideMe", me.hideMe);
        if (me.settingSaved) {
            d.put("userSetting", setting);
        }
        return b(200, OK, d);
    }

    // ------------------------------------------------------------------ swipes

    private static Map<String, Object> matchUser(Store s, User u, User viewer) {
        // Builds the card used in the swipe deck, the friend lists and friendStatus. recReason
        // takes the first of u's likes that the viewer shares; failing that, it is "Nearby" when
        // the distance is between 0 and 10, and a negative distance never counts as nearby. For
        // example, u likes [hiking, jazz] and the viewer likes [jazz], which gives "Both like
        // jazz".
        Map<String, Object> m = new LinkedHashMap<>();
        long distance = Store.distance(viewer.hasLocation, viewer.latitude, viewer.longitude, u);
        m.put("uid", u.uid);
        m.put("userName", u.userName);
        m.put("headImg", u.headImgs.isEmpty() ? "" : u.headImgs.get(0));
        m.put("gender", u.gender);
        m.put("birthTime", u.birthTime);
        m.put("distance", distance);
        m.put("headImgNum", u.headImgs.size());
        String reason = "";
        for (String like : u.likes) {
            if (viewer.likes.contains(like)) {
                reason = "Both like " + like;
                break;
            }
        }
        if (reason.isEmpty() && distance >= 0 && distance <= 10) {
            reason = "Nearby";
        }
        m.put("recReason", reason);
        m.put("afterLastActTime", (System.currentTimeMillis() - u.lastActive) / 1000);
        m.put("description", u.description);
        m.put("likeState", s.likeState(u.uid, viewer.uid));
        return m;
    }

    /**
     * The viewer's position is updated first so that the distances use it. Users are skipped when
     * they are the viewer, hidden, already voted on by the viewer in any way, already friends, or
     * the viewer's live dating partner.
     */
    private static Reply recommend(Store s, Req r, User me) {
        position(me, r);
        int page = Math.max(1, r.i("page", 1));
        int pageSize = Math.max(1, r.i("pageSize", 10));
        int startAge = r.i("startAge", -1), endAge = r.i("endAge", -1);
        int gender = r.i("gender", 0), maxDistance = r.i("distance", -1);
        List<Map<String, Object>> all = new ArrayList<>();
        Dating dating = s.liveDating(me.uid);
        for (User u : s.users.values()) {
            if (u == me || u.hideMe || s.votes.containsKey(me.uid + ">" + u.uid) || s.friend(me.uid, u.uid) != null
                    || (dating != null && dating.other(me.uid).equals(u.uid))) {
                continue;
            }
            if (gender != 0 && u.gender != gender) {
                continue;
            }
            int age = Store.age(u.birthTime);
            // The age bounds apply only when the age is known (0 or more) and the bound is
            // positive, so -1 means no limit. The same holds for the distance limit below.
            if (age >= 0 && ((startAge > 0 && age < startAge) || (endAge > 0 && age > endAge))) {
                continue;
            }
            long distance = Store.distance(me.hasLocation, me.latitude, me.longitude, u);
            if (maxDistance > 0 && distance > maxDistance) {
                continue;
            }
            all.add(matchUser(s, u, me));
        }
        // Pages start at 1. For example, page 2 with pageSize 10 takes items 10 to 19, clipped to
        // the list, and a page past the end gives an empty list. The slice is copied because
        // subList is only a view.
        int from = Math.min(all.size(), (page - 1) * pageSize);
        return ok(new ArrayList<>(all.subList(from, Math.min(all.size(), from + pageSize))));
    }

    /**
     * Vote 1 is a like and 3 a super like, while 2, as written for dislikes, does not count as
     * liking.
     */
    private static boolean likes(Store s, String voter, String target) {
        int v = s.vote(voter, target);
        return v == 1 || v == 3;
    }

    /**
     * matchTimestamp is added only when the swipe made a match.
     */
    private static Map<String, Object> likeResult(int remain, long ttl, int buyRemain, boolean matched, long matchTime) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("remain", remain);
        d.put("ttl", ttl);
        d.put("buyRemain", buyRemain);
        d.put("isMatched", matched);
        if (matched) {
            d.put("matchTimestamp", matchTime);
        }
        return d;
    }

    /** The checks before a like or super like: null when it may go on. */
    private static Reply checkSwipe(Store s, User me, User target) {
        // The checks run in order: a missing target gives 404, a profile with gender 0 or no birth
        // time gives 1003, an illegal first head image gives 1004, and an existing like or
        // friendship gives 1002.
        if (target == null) {
            return a(404, "no such user", null);
        }
        if (me.gender == 0 || me.birthTime == Long.MIN_VALUE) {
            return a(1003, "profile incomplete", null);
        }
        if (!me.headImgs.isEmpty() && illegal(s, me.headImgs.get(0))) {
            return a(1004, "illegal head image", null);
        }
        if (likes(s, me.uid, target.uid) && s.votes.containsKey(me.uid + ">" + target.uid) || s.friend(me.uid, target.uid) != null) {
            return a(1002, "already liked", null);
        }
        return null;
    }

    /** Records a like or super like and makes a match when the target likes back. */
    private static long vote(Store s, User me, User target, int vote) {
        // The vote is stored and remembered as the latest swipe, which rewind later needs. A
        // dislike stops here.
        s.votes.put(me.uid + ">" + target.uid, vote);
        me.lastTarget = target.uid;
        me.lastVote = vote;
        if (vote == 2) {
            return 0;
        }
        // A target flagged likesBack who does not already like me answers with a like vote of 1,
        // which also replaces an earlier dislike of theirs.
        if (!likes(s, target.uid, me.uid) && target.likesBack) {
            s.votes.put(target.uid + ">" + me.uid, 1);
        }
        // A mutual like creates the friendship at the current second. It also clears lastTarget,
        // so a swipe that matched cannot be rewound. The return value is that second, or 0 when no
        // match was made.
        if (likes(s, target.uid, me.uid)) {
            long now = Store.nowSec();
            s.friends.put(Store.pair(me.uid, target.uid), new Friend(me.uid, target.uid, now));
            me.lastTarget = null;
            return now;
        }
        return 0;
    }

    /**
     * Type 2 is a dislike. It only needs an existing target and spends no quota.
     */
    private static Reply like(Store s, Req r, User me) {
        s.rollQuota(me);
        User target = s.users.get(r.p("fUid"));
        int perDay = s.cfg("likesPerDay");
        if (r.i("type", 1) == 2) {
            if (target == null) {
                return a(404, "no such user", null);
            }
            vote(s, me, target, 2);
            return ok(likeResult(perDay - me.likesUsed + me.boughtLikes, Store.quotaTtl(), me.boughtLikes, false, 0));
        }
        Reply refused = checkSwipe(s, me, target);
        if (refused != null) {
            return refused;
        }
        // Daily likes are spent before bought ones. For example, with likesPerDay 20, likesUsed 20
        // and boughtLikes 5, a like spends one bought like and reports remain = 20 - 20 + 4 = 4.
        if (me.likesUsed >= perDay && me.boughtLikes == 0) {
            return a(1001, "no likes left", likeResult(0, Store.quotaTtl(), 0, false, 0));
        }
        if (me.likesUsed < perDay) {
            me.likesUsed++;
        } else {
            me.boughtLikes--;
        }
        long matched = vote(s, me, target, 1);
        return ok(likeResult(perDay - me.likesUsed + me.boughtLikes, Store.quotaTtl(), me.boughtLikes, matched > 0, matched));
    }

    /**
     * Works like like(), but with the super-like counters and vote 3. It also counts
     * sentSuperLikes, which likeStat reports.
     */
    private static Reply superLike(Store s, Req r, User me) {
        s.rollQuota(me);
        User target = s.users.get(r.p("fUid"));
        Reply refused = checkSwipe(s, me, target);
        if (refused != null) {
            return refused;
        }
        int perDay = s.cfg("superLikesPerDay");
        if (me.superLikesUsed >= perDay && me.boughtSuperLikes == 0) {
            return a(1001, "no super likes left", likeResult(0, Store.quotaTtl(), 0, false, 0));
        }
        if (me.superLikesUsed < perDay) {
            me.superLikesUsed++;
        } else {
            me.boughtSuperLikes--;
        }
        me.sentSuperLikes++;
        long matched = vote(s, me, target, 3);
        // remain here is the daily super likes left. Bought super likes are reported separately in
        // buyRemain.
        return ok(likeResult(perDay - me.superLikesUsed, Store.quotaTtl(), me.boughtSuperLikes, matched > 0, matched));
    }

    /** snsActApi/cancel: undoes the latest swipe (type 1 a like or super like, 2 a dislike). */
    private static Reply rewind(Store s, Req r, User me) {
        // The quota check comes first, so a user with no rewinds left gets 1001 even when there is
        // nothing to rewind.
        s.rollQuota(me);
        int perDay = s.cfg("rewindsPerDay");
        if (me.rewindsUsed >= perDay && me.boughtRewinds == 0) {
            return a(1001, "no rewinds left", likeResult(0, Store.quotaTtl(), 0, false, 0));
        }
        int type = r.i("type", 0);
        // Type 2 undoes a dislike, and any other type undoes a like or super like. Only the latest
        // swipe can be undone, and only when fUid names its target.
        boolean sameKind = type == 2 ? me.lastVote == 2 : me.lastVote == 1 || me.lastVote == 3;
        String target = r.p("fUid");
        if (me.lastTarget == null || !me.lastTarget.equals(target) || !sameKind) {
            return a(400, "nothing to rewind", null);
        }
        // Removing the vote puts the target back into the deck. Clearing lastTarget makes a second
        // rewind of the same swipe give 400. The like spent on it is not refunded.
        s.votes.remove(me.uid + ">" + target);
        me.lastTarget = null;
        if (me.rewindsUsed < perDay) {
            me.rewindsUsed++;
        } else {
            me.boughtRewinds--;
        }
        return ok(likeResult(perDay - me.rewindsUsed, Store.quotaTtl(), me.boughtRewinds, false, 0));
    }

    /**
     * The remaining counts are worked out the same way as in like, superLike and rewind. matchNum
     * counts every friendship that involves me.
     */
    private static Reply likeStat(Store s, User me) {
        s.rollQuota(me);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("likeNum", s.cfg("likesPerDay") - me.likesUsed + me.boughtLikes);
        d.put("superLikeNum", s.cfg("superLikesPerDay") - me.superLikesUsed);
        d.put("buySuperLikeNum", me.boughtSuperLikes);
        d.put("cancelNum", s.cfg("rewindsPerDay") - me.rewindsUsed);
        d.put("buyCancelNum", me.boughtRewinds);
        d.put("ttl", Store.quotaTtl());
        d.put("currentTime", Store.nowSec());
        d.put("sentSuperLIkedNum", me.sentSuperLikes);
        d.put("beLikedNum", likers(s, me, false).size());
        int matches = 0;
        for (Friend f : s.friends.values()) {
            if (f.a.equals(me.uid) || f.b.equals(me.uid)) {
                matches++;
            }
        }
        d.put("matchNum", matches);
        d.put("headIllegal", !me.headImgs.isEmpty() && illegal(s, me.headImgs.get(0)));
        return ok(d);
    }

    /** snsActApi/buy*: credits a purchase of the data file's products once per purchase token. */
    private static Reply buy(Store s, Req r, User me, String path) {
        // The product must be a key of the seed's products, and its value is the number of units
        // granted; for example, a product worth 5 bought on buyLike adds 5 to boughtLikes. The
        // purchase token is added to purchaseTokens last, so an unknown product does not use up
        // the token, but a repeated token is refused.
        JsonObject products = s.seed.getAsJsonObject("products");
        String product = r.p("productId"), token = r.p("token");
        if (product == null || !products.has(product) || token == null || !me.purchaseTokens.add(token)) {
            return a(400, "purchase not accepted", false);
        }
        int count = products.get(product).getAsInt();
        // The path suffix chooses the counter, and buyCancel falls through to the rewinds.
        if (path.endsWith("buyLike")) {
            me.boughtLikes += count;
        } else if (path.endsWith("buySuperLike")) {
            me.boughtSuperLikes += count;
        } else {
            me.boughtRewinds += count;
        }
        return ok(true);
    }

    /** Users who like or super-like me; pendingOnly keeps those I have not answered. */
    private static List<User> likers(Store s, User me, boolean pendingOnly) {
        List<User> out = new ArrayList<>();
        for (User u : s.users.values()) {
            if (u != me && likes(s, u.uid, me.uid)) {
                if (!pendingOnly || (!s.votes.containsKey(me.uid + ">" + u.uid) && s.friend(me.uid, u.uid) == null)) {
                    out.add(u);
                }
            }
        }
        return out;
    }

    /**
     * Gender 1 counts as male, 2 as female, and anything else as other.
     */
    private static Reply beLikedByGender(Store s, User me, boolean unread) {
        int male = 0, female = 0, other = 0;
        for (User u : likers(s, me, unread)) {
            if (u.gender == 1) {
                male++;
            } else if (u.gender == 2) {
                female++;
            } else {
                other++;
            }
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("male", male);
        d.put("female", female);
        d.put("other", other);
        return b(200, OK, d);
    }

    // ------------------------------------------------------------------ friends and chat

    private static Map<String, Object> recentMsg(Store s, String a, String b) {
        // Summarises the latest message between the two users as Store.lastMessage finds it, or
        // gives null when there is none.
        Message m = s.lastMessage(a, b);
        if (m == null) {
            return null;
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("fuid", m.fuid);
        out.put("tuid", m.tuid);
        out.put("createTime", m.createTime);
        out.put("msg", m.msg);
        out.put("msgType", m.msgType);
        out.put("isRead", m.isRead);
        return out;
    }

    /**
     * Friends are ordered by their latest activity, which is the last message time or else the
     * friendship's creation time. Pinned friends get Long.MAX_VALUE / 2 added to their key, so
     * they come first. For example, a pinned friend last active at 100 gets a key far above an
     * unpinned friend at 200.
     */
    private static Reply friendList(Store s, User me) {
        List<Map<String, Object>> normal = new ArrayList<>();
        final Map<Map<String, Object>, Long> order = new HashMap<>();
        for (Friend f : s.friends.values()) {
            if (!f.a.equals(me.uid) && !f.b.equals(me.uid)) {
                continue;
            }
            User other = s.users.get(f.a.equals(me.uid) ? f.b : f.a);
            Map<String, Object> m = matchUser(s, other, me);
            m.put("isNew", f.isNew);
            m.put("createTime", f.createTime);
            m.put("isTop", f.topBy.contains(me.uid) ? 1 : 0);
            Map<String, Object> recent = recentMsg(s, me.uid, other.uid);
            if (recent != null) {
                m.put("recentMsg", recent);
            }
            long last = recent == null ? f.createTime : (Long) recent.get("createTime");
            order.put(m, (f.topBy.contains(me.uid) ? Long.MAX_VALUE / 2 : 0) + last);
            normal.add(m);
        }
        normal.sort((x, y) -> Long.compare(order.get(y), order.get(x)));
        List<Map<String, Object>> temp = new ArrayList<>();
        long now = Store.nowSec();
        for (Dating d : s.datings) {
            if ((!d.a.equals(me.uid) && !d.b.equals(me.uid)) || d.matched || d.removedBy.contains(me.uid)) {
                continue;
            }
            String otherUid = d.other(me.uid);
            boolean left = d.removedBy.contains(otherUid) || Integer.valueOf(2).equals(d.votes.get(otherUid));
            Map<String, Object> m = matchUser(s, s.users.get(otherUid), me);
            m.put("status", d.end > now && !left && !Integer.valueOf(2).equals(d.votes.get(me.uid)) ? 0 : 2);
            m.put("fIsDelete", left ? 1 : 0);
            m.put("createTime", d.start);
            m.put("isNew", d.start);
            Map<String, Object> recent = recentMsg(s, me.uid, otherUid);
            if (recent != null) {
                m.put("recentMsg", recent);
            }
            temp.add(m);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        // pair is false here, so fetching the friend list never starts a dating.
        data.put("userStatus", datingStatus(s, me, false));
        data.put("friendNormalList", normal);
        data.put("friendTempList", temp);
        return ok(data);
    }

    /**
     * An open dating without a friendship reports friendType 2, with the likes and dislikes taken
     * from the dating's votes. Otherwise friendType is 1 for friends and 0 for none, and the swipe
     * votes fill the same fields.
     */
    private static Reply friendStatus(Store s, Req r, User me) {
        User t = s.users.get(r.p("targetUid"));
        if (t == null) {
            return a(404, "no such user", null);
        }
        Map<String, Object> status = new LinkedHashMap<>();
        Dating d = s.dating(me.uid, t.uid);
        if (s.friend(me.uid, t.uid) == null && d != null && !d.matched && !d.removedBy.contains(me.uid)) {
            status.put("friendType", 2);
            status.put("ifLike", Integer.valueOf(1).equals(d.votes.get(me.uid)));
            status.put("ifBeLiked", Integer.valueOf(1).equals(d.votes.get(t.uid)));
            status.put("ifDisliked", Integer.valueOf(2).equals(d.votes.get(t.uid)) || d.removedBy.contains(t.uid));
        } else {
            status.put("friendType", s.friend(me.uid, t.uid) != null ? 1 : 0);
            status.put("ifLike", likes(s, me.uid, t.uid));
            status.put("ifBeLiked", likes(s, t.uid, me.uid));
            status.put("ifDisliked", s.vote(t.uid, me.uid) == 2);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("userInfo", matchUser(s, t, me));
        data.put("friendStatus", status);
        return ok(data);
    }

    /** chatApi/topper, inform and cancelMatch: changes to a friendship; 401 when there is none. */
    private static Reply friendAction(Store s, Req r, User me, String path) {
        // For topper, type 1 pins the friendship for me and any other type unpins it. inform
        // stamps isNew only the first time. cancelMatch deletes the friendship, which moves chat
        // with that user onto the dating checks in sendMsg.
        String other = r.p("fUid");
        Friend f = other == null ? null : s.friend(me.uid, other);
        if (f == null) {
            return a(401, "not friends", null);
        }
        if (path.endsWith("topper")) {
            if (r.i("type", 0) == 1) {
                f.topBy.add(me.uid);
            } else {
                f.topBy.remove(me.uid);
            }
        } else if (path.endsWith("inform")) {
            if (f.isNew == 0) {
                f.isNew = Store.nowSec();
            }
        } else {
            s.friends.remove(Store.pair(me.uid, other));
            s.log("cancelMatch", r.params);
        }
        return ok("ok");
    }

    /**
     * Friends can send at any time, and a friend's first message stamps isNew. Without a
     * friendship, the sender needs an unmatched dating they have not left. The refusals come in
     * order: 401 with no such dating, 402 when the partner left or disliked, and 403 once the end
     * time has passed.
     */
    private static Reply sendMsg(Store s, Req r, User me) {
        String to = r.p("toUid");
        String body = r.p("msg");
        if (to == null || s.users.get(to) == null || body == null) {
            return a(400, "toUid and msg needed", null);
        }
        Friend f = s.friend(me.uid, to);
        if (f == null) {
            Dating d = s.dating(me.uid, to);
            if (d == null || d.matched || d.removedBy.contains(me.uid)) {
                return a(401, "not friends", null);
            }
            if (d.removedBy.contains(to) || Integer.valueOf(2).equals(d.votes.get(to))) {
                return a(402, "dating cancelled", null);
            }
            if (Store.nowSec() >= d.end) {
                return a(403, "dating over", null);
            }
        } else if (f.isNew == 0) {
            f.isNew = Store.nowSec();
        }
        Message m = s.addMessage(me.uid, to, body, r.i("msgType", 1));
        Map<String, Object> sent = new LinkedHashMap<>();
        sent.put("time", m.createTime);
        sent.put("msgId", m.msgId);
        // The data is the JSON text of {time, msgId}, not a nested object.
        return ok(StubServer.GSON.toJson(sent));
    }

    private static Map<String, Object> message(Message m) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("msgId", m.msgId);
        out.put("fuid", m.fuid);
        out.put("tuid", m.tuid);
        out.put("msg", m.msg);
        out.put("msgType", m.msgType);
        out.put("createTime", m.createTime);
        out.put("isRead", m.isRead);
        return out;
    }

    /** listChatMsgByTime (both ways, startTime..endTime, oldest first) or listChatMsg (pages, newest first). */
    private static Reply listMessages(Store s, Req r, User me, boolean byTime) {
        // Messages are kept in s.messages order when they belong to this conversation in either
        // direction. By time, the bounds are inclusive and default to everything, and no paging
        // applies. Otherwise the list is reversed and paged from page 1 with 20 per page; for
        // example, page 2 of 45 messages gives the 20th to 39th newest.
        String other = r.p("toUid");
        List<Map<String, Object>> out = new ArrayList<>();
        long start = r.l("startTime", 0), end = r.l("endTime", Long.MAX_VALUE);
        for (Message m : s.messages) {
            boolean between = (m.fuid.equals(me.uid) && m.tuid.equals(other)) || (m.fuid.equals(other) && m.tuid.equals(me.uid));
            if (between && (!byTime || (m.createTime >= start && m.createTime <= end))) {
                out.add(message(m));
            }
        }
        if (byTime) {
            return ok(out);
        }
        Collections.reverse(out);
        int pageSize = Math.max(1, r.i("pageSize", 20));
        int from = Math.min(out.size(), (Math.max(1, r.i("page", 1)) - 1) * pageSize);
        return ok(new ArrayList<>(out.subList(from, Math.min(out.size(), from + pageSize))));
    }

    /** chatApi/msgRead: the partner's (fid) messages to me up to msgTime are read. */
    private static Reply msgRead(Store s, Req r, User me) {
        // Only messages from fid to me are marked. msgTime is inclusive, and without it every such
        // message is marked.
        String from = r.p("fid");
        long upTo = r.l("msgTime", Long.MAX_VALUE);
        for (Message m : s.messages) {
            if (m.fuid.equals(from) && m.tuid.equals(me.uid) && m.createTime <= upTo) {
                m.isRead = 1;
            }
        }
        return ok("ok");
    }

    // ------------------------------------------------------------------ wink dating

    private static Reply enterDating(Store s, User me) {
        // Joining needs the dating feature on and no live dating. A refused join leaves the
        // waiting set unchanged and reports ifJoin false.
        Map<String, Object> d = new LinkedHashMap<>();
        boolean join = s.config.get("datingEnabled").getAsBoolean() && s.liveDating(me.uid) == null;
        if (join) {
            s.waiting.add(me.uid);
        }
        d.put("ifJoin", join);
        return ok(d);
    }

    /**
     * 0 waiting, 1 dating (ttl = seconds left), 2 the latest dating is over, 3 none. pair: a
     * waiting user is paired here with another waiting user, or else with a seed user of the
     * dating pool whom they have not dated yet.
     */
    private static Map<String, Object> datingStatus(Store s, User me, boolean pair) {
        // Only the matchStatus path passes pair=true, so polling that path is what starts a
        // dating.
        long now = Store.nowSec();
        Dating live = s.liveDating(me.uid);
        if (live == null && pair && s.waiting.contains(me.uid)) {
            User partner = null;
            // The waiting set is walked over a copy. The first other waiting user who is neither a
            // friend nor a past dating partner becomes the partner.
            for (String uid : new LinkedHashSet<>(s.waiting)) {
                if (!uid.equals(me.uid) && s.friend(me.uid, uid) == null && s.dating(me.uid, uid) == null) {
                    partner = s.users.get(uid);
                    break;
                }
            }
            // The loop keeps the first fitting pool user, because the check on partner stops later
            // ones from replacing it. Unlike waiting users, a pool user must also have no live
            // dating.
            for (User u : s.users.values()) {
                if (partner == null && u.datingPool && u != me && s.friend(me.uid, u.uid) == null
                        && s.dating(me.uid, u.uid) == null && s.liveDating(u.uid) == null) {
                    partner = u;
                }
            }
            // The dating lasts datingSeconds from now, and both users leave the waiting set.
            if (partner != null) {
                live = new Dating(me.uid, partner.uid, now, now + s.cfg("datingSeconds"));
                s.datings.add(live);
                s.waiting.remove(me.uid);
                s.waiting.remove(partner.uid);
            }
        }
        int status;
        long ttl = 0;
        if (live != null) {
            status = 1;
            ttl = live.end - now;
        } else if (s.waiting.contains(me.uid)) {
            status = 0;
        } else {
            status = 3;
            for (int i = s.datings.size() - 1; i >= 0; i--) {
                Dating d = s.datings.get(i);
                if ((d.a.equals(me.uid) || d.b.equals(me.uid)) && !d.removedBy.contains(me.uid)) {
                    status = !d.matched && d.end <= now && d.removedBy.isEmpty() && !d.votes.containsValue(2) ? 2 : 3;
                    break;
                }
            }
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("status", status);
        out.put("ttl", ttl);
        return out;
    }

    /** snsRandomApi/like: type 1 like, 2 dislike the dating partner (tuid); both liking makes friends. */
    private static Reply datingLike(Store s, Req r, User me) {
        // A partner who left or disliked gives 402. An already matched dating reports ifMatch true
        // without recording anything, and an ended dating gives 403.
        String partner = r.p("tuid");
        Dating d = partner == null ? null : s.dating(me.uid, partner);
        if (d == null || d.removedBy.contains(partner) || Integer.valueOf(2).equals(d.votes.get(partner))) {
            return a(402, "partner left", null);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        if (d.matched) {
            out.put("ifMatch", true);
            return ok(out);
        }
        if (Store.nowSec() >= d.end) {
            return a(403, "dating over", null);
        }
        int type = r.i("type", 1);
        // Each vote also goes into the chat as an empty message, type 702 for a dislike and 701
        // otherwise, so the partner's message list shows it.
        Message mine = s.addMessage(me.uid, partner, "", type == 2 ? 702 : 701);
        d.votes.put(me.uid, type == 2 ? 2 : 1);
        out.put("msgId", mine.msgId);
        out.put("timestamp", mine.createTime);
        User other = s.users.get(partner);
        // A likesBack partner who has not voted yet is recorded as liking back.
        if (type != 2 && !d.votes.containsKey(partner) && other.likesBack) {
            d.votes.put(partner, 1);
        }
        boolean match = type != 2 && Integer.valueOf(1).equals(d.votes.get(partner));
        // A match marks the dating matched and creates the friendship with isNew already stamped.
        // It also adds an empty type-704 message, whose id and time come back in the reply.
        if (match) {
            d.matched = true;
            long now = Store.nowSec();
            Friend f = new Friend(me.uid, partner, now);
            f.isNew = now;
            s.friends.put(Store.pair(me.uid, partner), f);
            Message m = s.addMessage(me.uid, partner, "", 704);
            out.put("matchMsgId", m.msgId);
            out.put("matchTimestamp", m.createTime);
        }
        out.put("ifMatch", match);
        return ok(out);
    }

    /**
     * The dating is not deleted; it only gains me in removedBy. friendList, sendMsg, datingStatus
     * and datingLike read that field. A second leave, or a missing dating, reports false.
     */
    private static Reply leaveDating(Store s, Req r, User me) {
        Dating d = r.p("targetUid") == null ? null : s.dating(me.uid, r.p("targetUid"));
        if (d == null || d.removedBy.contains(me.uid)) {
            return ok(false);
        }
        d.removedBy.add(me.uid);
        return ok(true);
    }
}
