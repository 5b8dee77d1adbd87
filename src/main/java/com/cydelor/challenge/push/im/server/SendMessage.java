/*
 * Sends chat messages to the server over Retrofit and reports each outcome to
 * FireBaseMessagingData listeners and to the stored message history. Text goes straight to the
 * send call. Images and voice clips are first uploaded as multipart files, and on success the
 * returned path is put into the body before the same send call runs. Before a request, each path
 * takes a snapshot with copy() and later hands both the snapshot and the changed message to
 * MessageUtil.updateMessageHistoryById. The class also builds client message ids from a version
 * prefix, four random characters and the current time.
 */
package com.cydelor.challenge.push.im.server;

import com.cydelor.challenge.manager.UserManager;
import com.cydelor.challenge.push.im.MessageUtil;
import com.cydelor.challenge.push.pushCore.FireBaseMessagingData;
import com.cydelor.challenge.server.ChallengeRetrofitManager;
import com.cydelor.common.utils.JsonUtils;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.StringUtils;
import com.cydelor.login.server.UserBaseModel;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SendMessage {


    /**
     * 发送文字
     */
    public static void sendMessage(final ChatMessageModel message, int chatType) {
        // Marks the message as in flight before the snapshot, so oriMessage records the sending
        // state.
        message.type = ChatMessageModel.MESSAGE_TYPE_SEND_ING;
        final ChatMessageModel oriMessage = message.copy();  //这是本地生成的消息模拟

        // The request is signed with its own API path and the callback runs later; it changes this
        // same message object, so anyone holding it sees the new type, time and id.
        ChallengeRetrofitManager.getInstance().sendMessage(message.fromUid, message.toUid,
                message.body, chatType, message.msgType, UserManager.getInstance().sign("/chatApi/sendMsg")).enqueue(new Callback<UserBaseModel<String>>() {
            @Override
            public void onResponse(Call<UserBaseModel<String>> call, Response<UserBaseModel<String>> response) {
                LogUtils.logNetData(response);
                if (response != null && response.body() != null) {
                    if (response.body().code == 200) {
                        try {
                            if (!StringUtils.isEmpty(response.body().data)) {
                                // data is JSON carrying time and msgId. A missing time defaults to
                                // "0", which gives sendTime 0. A malformed number or malformed
                                // JSON throws before either assignment, so the local time and id
                                // stay as they were.
                                long sendTime = Long.parseLong(JsonUtils.getStringFromJSON(new JSONObject(response.body().data), "time", "0"));
                                String msgId = JsonUtils.getStringFromJSON(new JSONObject(response.body().data), "msgId", "");
                                message.sendTime = sendTime;
                                message.msgId = msgId;
                            }
                        } catch (NumberFormatException e) {
                        } catch (JSONException e) {
                        }
                        // The success type is set even with no listener, so history stores it.
                        message.type = ChatMessageModel.MESSAGE_TYPE_SEND_SUCCESS;
                        if (FireBaseMessagingData.hasListener()) {
                            FireBaseMessagingData.onSendSuccess(message);
                        }
                    } else {
                        // Listeners get the server's own code here, while a missing body or a
                        // network error is reported as 500.
                        message.type = ChatMessageModel.MESSAGE_TYPE_SEND_FAIL;
                        if (FireBaseMessagingData.hasListener()) {
                            FireBaseMessagingData.onError(response.body().code, message);
                        }
                    }
                } else {
                    message.type = ChatMessageModel.MESSAGE_TYPE_SEND_FAIL;
                    if (FireBaseMessagingData.hasListener()) {
                        FireBaseMessagingData.onError(500, message);
                    }
                }
                // Every response branch ends here, so history gets the snapshot together with the
                // success or failure state.
                MessageUtil.updateMessageHistoryById(message.fromUid, message.toUid, oriMessage, message);
            }

            @Override
            public void onFailure(Call<UserBaseModel<String>> call, Throwable t) {
                // Network errors get the same type and code 500 as an empty response.
                message.type = ChatMessageModel.MESSAGE_TYPE_SEND_FAIL;
                if (FireBaseMessagingData.hasListener()) {
                    FireBaseMessagingData.onError(500, message);
                }
                MessageUtil.updateMessageHistoryById(message.fromUid, message.toUid, oriMessage, message);
            }
        });
    }

    /**
     * 发送图片
     */
    public static void sendImage(final ChatMessageModel message, String imgPath, final int chatType) {
        File file = new File(imgPath);
        if (file == null) {//找不到图片
            if (FireBaseMessagingData.hasListener()) {
                FireBaseMessagingData.onError(100, message);
            }
            return;
        }
        // Taken before the upload, so the failure paths below pass the message as it was first
        // given. On success, sendMessage takes its own snapshot after the body has changed.
        final ChatMessageModel oriMessage = message.copy();  //这是本地生成的消息模拟

        RequestBody requestFile =
                RequestBody.create(MediaType.parse("multipart/form-data"), file);
        // The image goes under the form field "image"; only fromUid is sent with it, and the
        // request is signed for the upload path.
        ChallengeRetrofitManager.getInstance().uploadChatImg(MultipartBody.Part.createFormData("image", file.getName(), requestFile), message.fromUid,
                UserManager.getInstance().sign("/chatApi/uploadChatImg")).enqueue(new Callback<UserBaseModel<String>>() {
            @Override
            public void onResponse(Call<UserBaseModel<String>> call, Response<UserBaseModel<String>> response) {
                LogUtils.logNetData(response);
                if (response != null && response.body() != null) {
                    if (response.body().code == 200) {
                        // The returned path becomes the body, and sendMessage then handles the
                        // send, the listeners and the history update, so this branch does not
                        // touch history itself.
                        message.body = response.body().data;  //上传图片的回调路径
                        sendMessage(message, chatType);
                    } else {
                        // Every upload failure, including a non-200 server code, reaches listeners
                        // as 500.
                        message.type = ChatMessageModel.MESSAGE_TYPE_SEND_FAIL;
                        if (FireBaseMessagingData.hasListener()) {
                            FireBaseMessagingData.onError(500, message);
                        }
                        MessageUtil.updateMessageHistoryById(message.fromUid, message.toUid, oriMessage, message);
                    }
                } else {
                    message.type = ChatMessageModel.MESSAGE_TYPE_SEND_FAIL;
                    if (FireBaseMessagingData.hasListener()) {
                        FireBaseMessagingData.onError(500, message);
                    }
                    MessageUtil.updateMessageHistoryById(message.fromUid, message.toUid, oriMessage, message);
                }
            }

            @Override
            public void onFailure(Call<UserBaseModel<String>> call, Throwable t) {
                LogUtils.e("network", t.getMessage());
                message.type = ChatMessageModel.MESSAGE_TYPE_SEND_FAIL;
                if (FireBaseMessagingData.hasListener()) {
                    FireBaseMessagingData.onError(500, message);
                }
                MessageUtil.updateMessageHistoryById(message.fromUid, message.toUid, oriMessage, message);
            }
        });

    }

    /**
     * 发送语音
     */
    public static void sendVoice(final ChatMessageModel message, String mFileName, final int time, final int chatType) {
        File file = new File(mFileName);
        if (file == null) {//找不到语音文件
            if (FireBaseMessagingData.hasListener()) {
                FireBaseMessagingData.onError(100, message);
            }
            return;
        }
        final ChatMessageModel oriMessage = message.copy();  //这是本地生成的消息模拟

        RequestBody requestFile =
                RequestBody.create(MediaType.parse("multipart/form-data"), file);
        // Voice files use the form field "file" rather than "image".
        ChallengeRetrofitManager.getInstance().uploadChatVoice(MultipartBody.Part.createFormData("file", file.getName(), requestFile), message.fromUid,
                UserManager.getInstance().sign("/chatApi/uploadChatVoice")).enqueue(new Callback<UserBaseModel<String>>() {
            @Override
            public void onResponse(Call<UserBaseModel<String>> call, Response<UserBaseModel<String>> response) {
                LogUtils.logNetData(response);
                if (response != null && response.body() != null) {
                    if (response.body().code == 200) {
                        // msgType is set to 6 before handing off. The body becomes a JSON object
                        // of two strings: url from the response data and length from time, so a
                        // time of 12 gives length "12".
                        message.msgType = 6;
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("url", response.body().data);
                        map.put("length", time + "");
                        JSONObject object = new JSONObject(map);
                        message.body = object.toString();
                        sendMessage(message, chatType);
                    } else {
                        message.type = ChatMessageModel.MESSAGE_TYPE_SEND_FAIL;
                        if (FireBaseMessagingData.hasListener()) {
                            FireBaseMessagingData.onError(500, message);
                        }
                        MessageUtil.updateMessageHistoryById(message.fromUid, message.toUid, oriMessage, message);
                    }
                } else {
                    message.type = ChatMessageModel.MESSAGE_TYPE_SEND_FAIL;
                    if (FireBaseMessagingData.hasListener()) {
                        FireBaseMessagingData.onError(500, message);
                    }
                    MessageUtil.updateMessageHistoryById(message.fromUid, message.toUid, oriMessage, message);
                }
            }

            @Override
            public void onFailure(Call<UserBaseModel<String>> call, Throwable t) {
                LogUtils.e("network", t.getMessage());
                message.type = ChatMessageModel.MESSAGE_TYPE_SEND_FAIL;
                if (FireBaseMessagingData.hasListener()) {
                    FireBaseMessagingData.onError(500, message);
                }
                MessageUtil.updateMessageHistoryById(message.fromUid, message.toUid, oriMessage, message);
            }
        });
    }

    /**
     * Prefix that starts every id built by getMessageId.
     */
    public static final String VERSION_FOR_MESSAGE = "00";

    /**
     * 返回得到messageId
     */
    public static String getMessageId() {
        // Joins prefix, dash, four random characters, dash and milliseconds, for example 00-aZ3k-
        // followed by the clock value. Two ids made in the same millisecond differ only by the
        // random part.
        StringBuilder sb = new StringBuilder();
        sb.append(VERSION_FOR_MESSAGE).append("-");
        sb.append(randomString(4)).append("-");
        sb.append(System.currentTimeMillis());
        return sb.toString();
    }

    /**
     * A length of zero yields an empty string; a negative length throws when the array is
     * allocated.
     */
    public static String randomString(int lenth) {
        char[] ch = new char[lenth];
        for (int i = 0; i < ch.length; i++) {
            // Picks one of three ranges with equal chance: 0 gives 65 to 90 (A to Z), 1 gives 97
            // to 122 (a to z), and 2 gives 48 to 57 (0 to 9). Math.random() stays below 1 and the
            // cast truncates, so 65 + 0.99*26 = 90.74 becomes 90 (Z). Each digit is therefore
            // likelier than each letter, 1/30 against 1/78.
            int chart = (int) (Math.random() * 3);
            if (chart == 0) {
                ch[i] = (char) (65 + Math.random() * 26);
            } else if (chart == 1) {
                ch[i] = (char) (97 + Math.random() * 26);
            } else {
                ch[i] = (char) (48 + Math.random() * 10);
            }
        }
        return new String(ch);
    }
}
