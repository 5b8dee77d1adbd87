/*
 * Checks the rules beneath the dating features against the test backend. These are how
 * UserManager.sign builds the request signature, that ConfigManager's like counter belongs to the
 * signed-in account, and how MessageManager merges the server's chat history with the local
 * database. Each test starts the app and signs in through ChallengeTestHost, and the chat tests
 * also call the server as a second account to create messages. The After method settles the host
 * so that background work from one test does not run into the next.
 */
package com.cydelor.challenge.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cydelor.challenge.ChallengeTestHost;
import com.cydelor.challenge.R;
import com.cydelor.challenge.database.MessageHistoryUtil;
import com.cydelor.challenge.push.im.server.ChatMessageModel;
import com.cydelor.login.UserInfo;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import best.sweet.selfie.host.BackendServer;

/**
 * The rules under the dating jobs: the sign header, the daily counters, the merge of chat history.
 */
@RunWith(RobolectricTestRunner.class)
public class ChallengeRulesTest {

    @After
    public void settle() {
        ChallengeTestHost.settle();
    }

    @Test
    public void theSignHeaderIsTheMd5OfTheAppPathAndTokenAndTheServerTakesIt() throws Exception {
        ChallengeTestHost.startApp(null);
        // Before any sign-in there is no token, and sign returns null instead of a digest.
        assertNull(UserManager.sign("/snsUserApi/index"));
        UserInfo me = ChallengeTestHost.signIn("seed-ava");

        String sign = UserManager.sign("/snsUserApi/index");
        // The expected value is the MD5 of "/selfie" + path + "?token=" + token, written as 32 hex
        // digits; %032x keeps leading zeros that a plain BigInteger hex string would drop.
        String expected = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5")
                .digest(("/selfie/snsUserApi/index?token=" + me.token).getBytes("UTF-8"))));
        // Only the digest value is compared; the case of sign's hex letters is ignored.
        assertEquals(expected, sign.toLowerCase());
        Map<String, String> headers = new HashMap<>();
        headers.put("sign", sign);
        assertTrue(BackendServer.call("GET", ChallengeTestHost.API + "snsUserApi/index?uid=9001", null, headers).contains("\"code\":200"));
        headers.put("sign", UserManager.sign("/snsUserApi/edit"));
        // A signature built for a different path is refused: the same request returns code 301
        // instead of 200, so the server binds the signature to the path as well as the token.
        assertTrue(BackendServer.call("GET", ChallengeTestHost.API + "snsUserApi/index?uid=9001", null, headers).contains("\"code\":301"));
    }

    @Test
    public void theDailyCountersBelongToTheSignedInAccount() {
        ChallengeTestHost.startApp(null);
        ChallengeTestHost.signIn("seed-ava");
        // A freshly signed-in account starts at FREE_COUNT_FOR_LIKE.
        assertEquals(ConfigManager.FREE_COUNT_FOR_LIKE, ConfigManager.getLikeTimes(ChallengeTestHost.app()));
        ConfigManager.saveLikeTimes(ChallengeTestHost.app(), 3);
        assertEquals(3, ConfigManager.getLikeTimes(ChallengeTestHost.app()));

        ChallengeTestHost.signIn("seed-ben");
        // The second seed account gets the default back, so the 3 saved above was stored under the
        // first account only.
        assertEquals(ConfigManager.FREE_COUNT_FOR_LIKE, ConfigManager.getLikeTimes(ChallengeTestHost.app()));
    }

    @Test
    public void historyMergesTheServersMessagesWithTheLocalOnesOnce() {
        ChallengeTestHost.startApp(null);
        UserInfo ava = ChallengeTestHost.signIn("seed-ava");
        UserInfo ben = ChallengeTestHost.loginOnServer("seed-ben");
        Map<String, String> like = new HashMap<>();
        like.put("type", "1");
        like.put("fUid", "9001");
        // A like of type 1 from uid 9002 to uid 9001 comes before the messages exchanged between
        // the two accounts.
        ChallengeTestHost.callAs(ben, "GET", "snsActApi/like", like);
        ChallengeTestHost.callAs(ben, "POST", "chatApi/sendMsg", message("9001", "one"));
        // The sendMsg reply carries its "data" as a JSON string, so it is parsed twice to reach
        // msgId and time.
        JsonObject sent = new Gson().fromJson(new Gson().fromJson(
                ChallengeTestHost.callAs(ava, "POST", "chatApi/sendMsg", message("9002", "two")), JsonObject.class)
                .get("data").getAsString(), JsonObject.class);

        // "two" copies the server's message, with the same msgId and time, so the merge must treat
        // it as a duplicate; "three" is a failed send that exists only locally, 5 after "two".
        ChatMessageModel two = new ChatMessageModel(ChatMessageModel.MESSAGE_TYPE_SEND_SUCCESS);
        two.fromUid = "9001";
        two.toUid = "9002";
        two.body = "two";
        two.msgType = 1;
        two.msgId = sent.get("msgId").getAsString();
        two.sendTime = sent.get("time").getAsLong();
        ChatMessageModel three = new ChatMessageModel(ChatMessageModel.MESSAGE_TYPE_SEND_FAIL);
        three.fromUid = "9001";
        three.toUid = "9002";
        three.body = "three";
        three.msgType = 1;
        three.sendTime = two.sendTime + 5;
        // the database that the application's start opens (UserManager.init)
        ChallengeTestHost.waitFor("the chat database", () -> {
            MessageHistoryUtil.removeMessageHistory("9001", "9002");
            MessageHistoryUtil.saveOrUpdateMessageHistory("9001", "9002", two);
            return !MessageHistoryUtil.getMessageListHistory("9001", "9002", 0).isEmpty();
        });
        MessageHistoryUtil.saveOrUpdateMessageHistory("9001", "9002", three);

        List<ChatMessageModel> merged = new ArrayList<>();
        // three.sendTime is passed as the time bound of the request, and the callback fills
        // merged.
        MessageManager.getMessageHistory(ChallengeTestHost.app(), "9001", "9002", three.sendTime,
                list -> merged.addAll(list), true);
        ChallengeTestHost.waitFor("the history", () -> !merged.isEmpty());

        List<String> bodies = new ArrayList<>();
        for (ChatMessageModel m : merged) {
            bodies.add(m.body);
        }
        // Three bodies, not four: the server's "one" and "two" plus the local "three", with the
        // duplicated "two" kept once.
        assertEquals(bodies.toString(), 3, bodies.size());
        // The newest message, "three", heads the list; the order of the other two is not checked.
        assertEquals("three", bodies.get(0));
        assertTrue(bodies.containsAll(java.util.Arrays.asList("one", "two")));
        // The merged result is also written back, so the local store grows from two rows to three.
        ChallengeTestHost.waitFor("the history saved", () ->
                MessageHistoryUtil.getMessageListHistory("9001", "9002", 0).size() == 3);
    }

    @Test
    public void theServersDayNoticeShowsAsTheNoticeAndTheFirstSyncStoresItsStart() {
        // The sender comes from ChatJobTest.matchedPartner; this test makes no startApp call of
        // its own.
        UserInfo ben = com.cydelor.challenge.chat.ChatJobTest.matchedPartner();
        Map<String, String> notice = message("9001", "24h");
        // msgType 703 replaces the type 1 that message sets.
        notice.put("msgType", "703");
        ChallengeTestHost.callAs(ben, "POST", "chatApi/sendMsg", notice);

        List<ChatMessageModel> history = new ArrayList<>();
        // A bound one minute past now covers the notice that was just sent.
        MessageManager.getMessageHistory(ChallengeTestHost.app(), "9001", "9002", System.currentTimeMillis() / 1000 + 60,
                list -> history.addAll(list), true);
        ChallengeTestHost.waitFor("the history", () -> !history.isEmpty());
        // The 703 notice comes back as type 0, with its body replaced by the app's
        // sc_text_wink_chat_just_24_hours string instead of the sent text "24h".
        assertEquals(0, history.get(0).type);
        assertEquals(ChallengeTestHost.app().getString(R.string.sc_text_wink_chat_just_24_hours), history.get(0).body);
        // nothing was synced before, so the oldest message is where the synced range now starts
        assertEquals(history.get(0).sendTime, ConfigManager.getSyncStartTime(ChallengeTestHost.app(), "9001", "9002"));
    }

    /**
     * Builds the form fields of a chatApi/sendMsg call to the given uid with chatType 0 and
     * msgType 1, the same msgType given to the local models above; callers overwrite fields such
     * as msgType as needed.
     */
    private static Map<String, String> message(String to, String text) {
        Map<String, String> m = new HashMap<>();
        m.put("toUid", to);
        m.put("msg", text);
        m.put("chatType", "0");
        m.put("msgType", "1");
        return m;
    }
}
