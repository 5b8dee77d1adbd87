/*
 * Checks the match deck against the server in Robolectric. One test compares the deck's top card
 * with the first entry of the server's recommend list. The other builds a mutual like: the top
 * candidate likes the signed-in user on the server, and then the user taps like. It then waits for
 * the chat list, delivers a first message through both the server and a push, and pins that chat
 * from its long-press menu.
 */
package com.cydelor.challenge.vote;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.cydelor.challenge.ChallengeTestHost;
import com.cydelor.challenge.R;
import com.cydelor.challenge.manager.ConfigManager;
import com.cydelor.challenge.manager.UserManager;
import com.cydelor.challenge.match.MatchView;
import com.cydelor.challenge.server.model.MatchUser;
import com.cydelor.login.UserInfo;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import best.sweet.selfie.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class MatchJobTest {

    @After
    public void settle() {
        ChallengeTestHost.settle();
    }

    /**
     * The deck is ready once the first candidate, index 0, is loaded.
     */
    private static MatchActivity openDeck() {
        MatchActivity match = AppHost.start(new Intent(ChallengeTestHost.app(), MatchActivity.class));
        MatchView deck = match.findViewById(R.id.mv_match_view);
        ChallengeTestHost.waitFor("the deck", () -> deck.getMatchUser(0) != null);
        return match;
    }

    @Test
    public void theDeckShowsTheServersCandidates() {
        ChallengeTestHost.startApp(null);
        UserInfo me = ChallengeTestHost.signIn("seed-ava");
        Map<String, String> query = new HashMap<>();
        query.put("page", "1");
        query.put("pageSize", "10");
        // Asks the server directly, as the same user, for page 1 with 10 per page, and keeps the
        // first element of its data array.
        JsonObject first = new Gson().fromJson(ChallengeTestHost.callAs(me, "GET", "snsActApi/recommend", query), JsonObject.class)
                .getAsJsonArray("data").get(0).getAsJsonObject();

        MatchActivity match = openDeck();

        MatchUser top = ((MatchView) match.findViewById(R.id.mv_match_view)).getMatchUser(0);
        assertEquals(first.get("uid").getAsString(), top.uid);
        assertEquals(first.get("userName").getAsString(), top.userName);
    }

    @Test
    public void aLikeFromBothSidesMakesAMatchThatShowsInTheChatList() {
        ChallengeTestHost.startApp(null);
        UserInfo me = ChallengeTestHost.signIn("seed-dan");
        ConfigManager.saveSwipeGuideState(ChallengeTestHost.app(), false);
        MatchActivity match = openDeck();
        MatchUser top = ((MatchView) match.findViewById(R.id.mv_match_view)).getMatchUser(0);
        // The candidate's server account is reached through the seeded naming: "seed-" plus the
        // lower-cased userName.
        UserInfo other = ChallengeTestHost.loginOnServer("seed-" + top.userName.toLowerCase());
        Map<String, String> like = new HashMap<>();
        like.put("type", "1");
        like.put("fUid", me.uid);
        // The candidate likes the signed-in user first, with type 1 and fUid set to me, so the
        // user's own like below completes the match.
        ChallengeTestHost.callAs(other, "GET", "snsActApi/like", like);

        match.findViewById(R.id.layout_bottom_bar).findViewById(R.id.iv_like).performClick();
        // The match counts as made once UserManager holds info for the candidate.
        ChallengeTestHost.waitFor("the match", () -> UserManager.getInstance().getOtherUserInfo(top.uid) != null);

        match.findViewById(R.id.iv_right_button).performClick();
        // the chat list is in from the server once it is saved as my friends (the strip alone may
        // still show the local list or its placeholder)
        ChallengeTestHost.waitFor("the chat list", () -> ChallengeTestHost.app().getSharedPreferences("my_friends_info"
                + me.uid, 0).getString("user_info_chat_list", "").contains("\"" + top.uid + "\""));
        // After the chat list loads, the candidate's stored entry carries status 5.
        assertEquals(5, UserManager.getInstance().getOtherUserInfo(top.uid).status);

        // the new match's first message, stored by the server and pushed, moves him from the strip to the chats
        Map<String, String> hello = new HashMap<>();
        hello.put("toUid", me.uid);
        hello.put("msg", "hello");
        hello.put("chatType", "0");
        hello.put("msgType", "1");
        // The message is stored on the server first, so the push below refers to a message the
        // server already holds.
        ChallengeTestHost.callAs(other, "POST", "chatApi/sendMsg", hello);
        android.os.Bundle push = new android.os.Bundle();
        push.putString("msgType", "1");
        push.putString("msg", "hello");
        push.putString("time", String.valueOf(System.currentTimeMillis()));
        push.putString("fromId", top.uid);
        push.putString("toUid", me.uid);
        // The new object is never used again, so the test relies on its constructor to handle the
        // push.
        new com.cydelor.challenge.push.pushCore.FireBaseMessagingData(ChallengeTestHost.app(),
                new com.google.firebase.messaging.RemoteMessage(push));
        RecyclerView chats = match.findViewById(R.id.rlv_chat_list);
        // Both counts must be 1: the adapter holds the row and the list has laid it out.
        ChallengeTestHost.waitFor("the chat row", () -> chats.getAdapter().getItemCount() == 1 && chats.getChildCount() == 1);

        // pinning the only chat (long press, then the menu's pin) keeps it in the list, pinned
        chats.getChildAt(0).performLongClick();
        // The long press shows a popup window, and tv_topper in its content is the pin entry.
        shadowOf(ChallengeTestHost.app()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_topper).performClick();
        assertEquals(1, chats.getAdapter().getItemCount());
        assertEquals(1, UserManager.getInstance().getOtherUserInfo(top.uid).isTop);
    }
}
