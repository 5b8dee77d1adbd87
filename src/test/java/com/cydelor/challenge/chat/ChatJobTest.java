/*
 * Drives the chat screen against the stub server with two seed accounts. matchedPartner resets the
 * app, signs seed-ava in on this device and has seed-ben like the device account (uid 9001 in
 * these tests) from another client. openChat opens ChatActivity on the partner, and history reads
 * the conversation back as seed-ben. Tests send through the server API as the partner and through
 * the screen as the device user, then poll with waitFor until the server or the views show the
 * result; settle after each test lets late answers finish.
 */
package com.cydelor.challenge.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.app.Dialog;
import android.widget.EditText;

import com.cydelor.challenge.ChallengeTestHost;
import com.cydelor.challenge.R;
import com.cydelor.challenge.base.BaseActivity;
import com.cydelor.challenge.push.im.emoji.EmotionEditFragment;
import com.cydelor.challenge.push.im.record.RecordManager;
import com.cydelor.login.UserInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import best.sweet.selfie.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class ChatJobTest {

    @After
    public void settle() {
        ChallengeTestHost.settle();
    }

    /** Ava on this device and Ben on another, matched (Ava likes back whoever likes her). */
    public static UserInfo matchedPartner() {
        ChallengeTestHost.startApp(null);
        ChallengeTestHost.signIn("seed-ava");
        UserInfo ben = ChallengeTestHost.loginOnServer("seed-ben");
        Map<String, String> like = new HashMap<>();
        like.put("type", "1");
        like.put("fUid", "9001");
        // call waits for the response, so the match exists on the server before any chat screen is
        // opened.
        ChallengeTestHost.callAs(ben, "GET", "snsActApi/like", like);
        return ben;
    }

    static ChatActivity openChat(UserInfo partner) {
        // The chat reads its partner from this bundle. Only uid and userName are set; the rest of
        // the partner is loaded by the screen itself.
        ChatActivity.ActivityBundleInfo info = new ChatActivity.ActivityBundleInfo();
        info.uid = partner.uid;
        info.userName = partner.userName;
        return AppHost.start(new Intent(ChallengeTestHost.app(), ChatActivity.class)
                .putExtra(BaseActivity.PARAM_KEY_ACTIVITY_INFO, info));
    }

    static String history(UserInfo who, String partnerUid) {
        Map<String, String> query = new HashMap<>();
        query.put("toUid", partnerUid);
        query.put("startTime", "0");
        // endTime is in seconds with a minute of margin, so messages stamped just now fall inside
        // the range: 5,000 ms gives 5 + 60 = 65.
        query.put("endTime", String.valueOf(System.currentTimeMillis() / 1000 + 60));
        return ChallengeTestHost.callAs(who, "GET", "chatApi/listChatMsgByTime", query);
    }

    @Test
    public void aMessageSentByOneArrivesForTheOtherWithReadMarks() {
        UserInfo ben = matchedPartner();
        Map<String, String> message = new HashMap<>();
        message.put("toUid", "9001");
        message.put("msg", "hi Ava");
        message.put("chatType", "0");
        message.put("msgType", "1");
        // Sent as seed-ben before the chat opens, so the screen's first load has to bring this
        // message.
        ChallengeTestHost.callAs(ben, "POST", "chatApi/sendMsg", message);

        ChatActivity chat = openChat(ben);
        ChallengeTestHost.waitFor("Ben's message", () -> AppHost.viewTree(chat).contains("hi Ava"));

        ((EditText) chat.findViewById(R.id.et_input_text)).setText("hi Ben");
        chat.findViewById(R.id.iv_send_or_image).performClick();
        // The send button posts the typed text, and its arrival is checked on seed-ben's side of
        // the server, not on the screen.
        ChallengeTestHost.waitFor("Ava's message at Ben's", () -> history(ben, "9001").contains("\"msg\":\"hi Ben\""));

        chat.onBackPressed();
        // The read mark is awaited after leaving the chat. The pattern accepts msg and isRead in
        // either order, with [^}]* keeping both inside one message object.
        ChallengeTestHost.waitFor("the read mark", () -> history(ben, "9001")
                .matches("(?s).*\"msg\":\"hi Ava\"[^}]*\"isRead\":1.*|(?s).*\"isRead\":1[^}]*\"msg\":\"hi Ava\".*"));
        assertTrue(chat.isFinishing());
    }

    @Test
    public void anImageMessageUploadsAndIsShownFromItsUrl() throws Exception {
        UserInfo ben = matchedPartner();
        Map<String, String> photo = new HashMap<>();
        photo.put("toUid", "9001");
        // msgType 4 carries an image URL in msg, and the screen has to load the picture from it
        // before its ImageView holds a drawable.
        photo.put("msg", "http://cdn.example/placeholder/42a5f5/200x200.png");
        photo.put("chatType", "0");
        photo.put("msgType", "4");
        ChallengeTestHost.callAs(ben, "POST", "chatApi/sendMsg", photo);

        ChatActivity chat = openChat(ben);
        ChallengeTestHost.waitFor("Ben's photo from its URL", () -> {
            ImageView image = chat.findViewById(R.id.iv_user_image);
            return image != null && image.getDrawable() != null;
        });

        // A 64x48 JPEG in the app's files dir is the picture the picker hands back below.
        File picked = new File(ChallengeTestHost.app().getFilesDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(ChallengeTestHost.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "com.example.gallery";
        picker.activityInfo.name = "com.example.gallery.Pick";
        shadowOf(ChallengeTestHost.app().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_PICK).setType("image/*"), picker);
        // With the input empty, the same button that sends text starts the picker. The started
        // Intent is then answered with RESULT_OK and the file URI.
        chat.findViewById(R.id.iv_send_or_image).performClick();
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        // Matches a message from 9001 to 9002 of type 4 and captures its msg, the URL the upload
        // produced. replaceAll with $1 then leaves only that URL.
        String avasPhoto = "(?s).*\"fuid\":\"9001\",\"tuid\":\"9002\",\"msg\":\"([^\"]+)\",\"msgType\":4.*";
        ChallengeTestHost.waitFor("Ava's photo at Ben's", () -> history(ben, "9001").matches(avasPhoto));
        String sent = history(ben, "9001").replaceAll(avasPhoto, "$1");
        assertTrue(sent, sent.startsWith("http://"));
        // The URL is fetched from the stub server, which must return a non-empty body for it.
        assertTrue(best.sweet.selfie.host.BackendServer.call("GET", sent, null, null).length() > 0);
    }

    @Test
    public void theLoadingDialogGoesOnceThePartnerIsLoaded() {
        UserInfo ben = matchedPartner();
        ChatActivity chat = openChat(ben);
        // Ben is not in this device's cache yet, so the chat loads him behind a loading dialog
        Dialog loading = ShadowDialog.getLatestDialog();
        ChallengeTestHost.waitFor("the loading dialog to go", () -> !loading.isShowing());
    }

    @Test
    public void aPasteReplacesTheSelectionAndTakesALinkClip() {
        ChatActivity chat = openChat(matchedPartner());
        EditText input = chat.findViewById(R.id.et_input_text);
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        // Selection [1, 2) covers "b", so pasting "XY" gives "aXYc" and leaves the cursor at 1 + 2
        // = 3.
        input.setText("abc");
        input.setSelection(1, 2);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", "XY"));
        input.onTextContextMenuItem(android.R.id.paste);
        assertEquals("aXYc", input.getText().toString());
        assertEquals(3, input.getSelectionStart());

        // a link copied as a URI has no text of its own
        input.setSelection(input.length());
        // With the cursor at the end, the paste appends the URI's string form.
        clipboard.setPrimaryClip(ClipData.newRawUri("link", Uri.parse("http://social.example/p/1")));
        input.onTextContextMenuItem(android.R.id.paste);
        assertEquals("aXYchttp://social.example/p/1", input.getText().toString());
        assertEquals(input.length(), input.getSelectionStart());
    }

    @Test
    public void reportAndUnmatchReachTheServer() {
        UserInfo ben = matchedPartner();
        ChatActivity chat = openChat(ben);
        // Waiting for the menu button to be shown keeps the clicks below from landing before the
        // chat is laid out.
        ChallengeTestHost.waitFor("the chat", () -> chat.findViewById(R.id.iv_menu_btn).isShown());

        chat.findViewById(R.id.iv_menu_btn).performClick();
        // Each tap opens a new dialog, so getLatestDialog walks through the menu, the report
        // options, then the chosen reason.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_report).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_report_bad_picture).performClick();
        // Reports leave nothing a client reads back, so the server log is where the report against
        // 9002 shows.
        ChallengeTestHost.waitFor("the report", () -> ChallengeTestHost.serverLog().matches("(?s).*\"reportUid\":\"9002\".*"));

        chat.findViewById(R.id.iv_menu_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_unmatch).performClick();
        Dialog reasons = ShadowDialog.getLatestDialog();
        reasons.findViewById(R.id.ll_dialog_cancel_match_reason_1).performClick();
        reasons.findViewById(R.id.sc_dialog_confirm).performClick();
        Map<String, String> query = new HashMap<>();
        query.put("fType", "0");
        query.put("version", "2");
        // Both must hold: the screen finishes, and the friend list of seed-ava, fetched after a
        // fresh login in every round, no longer names 9002.
        ChallengeTestHost.waitFor("the unmatch", () -> chat.isFinishing()
                && !ChallengeTestHost.callAs(ChallengeTestHost.loginOnServer("seed-ava"), "GET", "chatApi/allFriendList", query).contains("\"9002\""));
    }

    /** The microphone is the device's: here the test writes the recorded audio where the recorder writes it. */
    @Test
    public void aHeldVoiceRecordingIsSent() throws Exception {
        UserInfo ben = matchedPartner();
        ChatActivity chat = openChat(ben);
        shadowOf(ChallengeTestHost.app()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        chat.findViewById(R.id.iv_record_and_keyboard).performClick();
        View talk = chat.findViewById(R.id.tv_input_voice);
        assertTrue(talk.isShown());

        // the recorder's folder is fixed when RecordManager is first loaded, perhaps in an earlier test
        File folder = new File(RecordManager.getFileFullName("")).getParentFile();
        // Files already in the folder are noted, so the file this press creates can be told apart
        // from earlier recordings.
        List<String> before = Arrays.asList(folder.list() == null ? new String[0] : folder.list());
        talk.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10, 0));
        // A one-element array lets the lambda hand the file back.
        File[] recorded = new File[1];
        ChallengeTestHost.waitFor("the recorder's file", () -> {
            for (File file : folder.listFiles() == null ? new File[0] : folder.listFiles()) {
                // Any file not in the earlier list is taken, and if several are new, the last one
                // listed wins.
                recorded[0] = before.contains(file.getName()) ? recorded[0] : file;
            }
            return recorded[0] != null;
        });
        try (FileOutputStream audio = new FileOutputStream(recorded[0])) {
            // 3200 zero bytes give the file a non-empty body before the release.
            audio.write(new byte[3200]);
        }
        // The press is held for 1.6 s of wall-clock time, beyond the 500 ms the recorder takes to
        // start, before ACTION_UP ends it.
        Thread.sleep(1600);
        talk.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));

        // The voice message shows up in seed-ben's history as msgType 6.
        ChallengeTestHost.waitFor("the voice message at Ben's", () -> history(ben, "9001").contains("\"msgType\":6"));
    }

    /** A tap shorter than the 500 ms the recorder takes to start ends the press with one failure. */
    @Test
    public void aShortTapOnTalkReportsOneFailure() {
        ChatActivity chat = openChat(matchedPartner());
        shadowOf(ChallengeTestHost.app()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        chat.findViewById(R.id.iv_record_and_keyboard).performClick();
        List<String> outcomes = new ArrayList<>();
        EmotionEditFragment input = (EmotionEditFragment) chat.getSupportFragmentManager().findFragmentById(R.id.fl_edit_input);
        // A dynamic proxy implements the listener. It records only onRecordEnd, onRecordFail and
        // onRecordCanceled with their arguments, and returns null for every call.
        input.setListener((EmotionEditFragment.OnEditFragmentListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{EmotionEditFragment.OnEditFragmentListener.class}, (proxy, method, args) -> {
                    if (method.getName().matches("onRecord(End|Fail|Canceled)")) {
                        outcomes.add(method.getName() + Arrays.toString(args));
                    }
                    return null;
                }));

        // released just after the talk button's 200 ms poll; the recorder stops on its own thread
        View talk = chat.findViewById(R.id.tv_input_voice);
        talk.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Only the looper's virtual clock moves here, so the release comes 200 ms later in
        // SystemClock time, well under 500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        talk.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        long up = SystemClock.uptimeMillis();
        // SystemClock follows the looper, and each waitFor round adds 100 ms. The wait therefore
        // ends after about ten rounds unless a second outcome comes first.
        ChallengeTestHost.waitFor("a second of the poll", () -> outcomes.size() > 1 || SystemClock.uptimeMillis() - up >= 1000);

        // Exactly one outcome is allowed: onRecordFail with argument 0, which Arrays.toString
        // writes as "[0]".
        assertEquals(Arrays.asList("onRecordFail[0]"), outcomes);
    }
}
