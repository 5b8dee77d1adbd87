/*
 * Loads the chat history between the signed-in user and one other user, preferring rows already
 * stored locally and asking the server only for the time span that the stored sync window does not
 * cover. getMessageHistory reads the local rows and hands them to syncLocalData. syncLocalData
 * compares them with the sync start and end times kept by ConfigManager, then either answers from
 * local data or requests the gap from the server. After a successful reply it merges and saves the
 * rows through mergeMessageList and widens the window through saveSyncTime. Results reach the
 * caller through a GetMessageListener, sorted newest first by sortResultList, and the caller gets
 * the local rows whenever the request fails, returns no body, or returns a code other than 200.
 */
package com.cydelor.challenge.manager;

import android.content.Context;

import com.cydelor.challenge.R;
import com.cydelor.challenge.push.im.MessageUtil;
import com.cydelor.challenge.push.im.server.ChatMessageModel;
import com.cydelor.challenge.server.ChallengeRetrofitManager;
import com.cydelor.challenge.utils.CacheUtil;
import com.cydelor.challenge.utils.StringUtil;
import com.cydelor.common.utils.ArrayUtils;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.StringUtils;
import com.cydelor.login.server.UserBaseModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MessageManager {

    /**
     * Log tag for the debug output of the local, server and sync-window steps.
     */
    public static final String TAG = "LanrovoMessage";

    /**
     * In-memory message lists keyed by the two user ids joined together with myUid first, held
     * statically for the whole process.
     */
    static Map<String, List<ChatMessageModel>> lastTenMessageCache = new HashMap<>();

    /**
     * Appends only when a list for the pair is already cached; for a pair with no cached list the
     * call changes nothing.
     */
    public static void addLastTenMessageCache(Context context, String myUid, String otherUid, ChatMessageModel model) {
        List<ChatMessageModel> list = new ArrayList<>();

        if (lastTenMessageCache.get(myUid + otherUid) != null) {
            list = lastTenMessageCache.get(myUid + otherUid);
            list.add(model);
            lastTenMessageCache.put(myUid + otherUid, list);
        }
    }

    /**
     * Delivers the history for the pair to the listener asynchronously, through the local query
     * and, when needed, a server request. time is the upper bound of the wanted span, and with
     * useHistory the newest stored message can raise it.
     */
    public static void getMessageHistory(final Context context, final String myUid, final String otherUid, final long time, final MessageUtil.GetMessageListener listener, final boolean useHistory) {
        // Bad input still answers a non-null listener with an empty list, so a caller waiting on
        // done gets a reply.
        if (context == null || StringUtils.isEmpty(myUid) || StringUtils.isEmpty(otherUid)) {
            if (listener != null) {
                listener.done(new ArrayList<ChatMessageModel>());
            }
            return;
        }

        if (listener == null) {
            return;
        }

        // A non-positive time means there is no span to load, so the empty answer skips both the
        // local and the server lookup.
        if (time <= 0) {
            listener.done(new ArrayList<ChatMessageModel>());
            return;
        }

        LogUtils.startLogTime("getMessageHistory local");
        // 1.first to find local
        if (useHistory) {
            // Loads stored history without a time bound and lifts the end time to the first
            // returned message when that one is newer, e.g. time 1000 and a first sendTime of 1200
            // give 1200.
            MessageUtil.getMessageListHistory(context, myUid, otherUid, 0, new MessageUtil.GetMessageListener() {
                @Override
                public void done(List<ChatMessageModel> objects) {
                    long finalTime = time;
                    if (!ArrayUtils.isEmpty(objects)) {
                        if (objects.get(0).sendTime > finalTime) {
                            finalTime = objects.get(0).sendTime;
                        }
                    }
                    syncLocalData(context, myUid, otherUid, finalTime, listener, useHistory, objects);
                }
            });
        } else {
            // Without history the bound is moved one below time before the local lookup, e.g. 1000
            // becomes 999; syncLocalData lowers it by one more before the server request.
            final long finalTime = time - 1;
            MessageUtil.getMessageListByTime(myUid, otherUid, finalTime, new MessageUtil.GetMessageListener() {
                @Override
                public void done(List<ChatMessageModel> objects) {

                    syncLocalData(context, myUid, otherUid, finalTime, listener, useHistory, objects);
                }
            });

        }


    }

    /**
     * Chooses between local and server data. time is the upper end of the span and objects are the
     * local rows, possibly empty. The stored sync window for the pair is read before the rows are
     * examined.
     */
    private static void syncLocalData(final Context context, final String myUid, final String otherUid, long time, final MessageUtil.GetMessageListener listener, boolean useHistory, List<ChatMessageModel> objects) {


        long localEndTime = time;
        LogUtils.d(TAG, "get local end time :" + localEndTime);

        LogUtils.stopLogTime("getMessageHistory local");
        final List<ChatMessageModel> localList = objects;
        long localLastMessageTime = 0;
        LogUtils.d(TAG, "=========result : local====start=====");
        CacheUtil.logChatList(objects);
        LogUtils.d(TAG, "=========result : local=====end====");

        final long localStartTime = ConfigManager.getSyncStartTime(context, myUid, otherUid);
        final long localSyncEndTime = ConfigManager.getSyncEndTime(context, myUid, otherUid);

        LogUtils.d(TAG, "sync start time :" + localStartTime);
        LogUtils.d(TAG, "sync end time :" + localSyncEndTime);

        // First and last sendTime are read before sorting, so they follow the order the local
        // query returned; the upper end is raised to the first row's time when that is not older.
        if (!ArrayUtils.isEmpty(objects)) {
            localLastMessageTime = objects.get(objects.size() - 1).sendTime;
            long localFirstMessageTime = objects.get(0).sendTime;
            if (localFirstMessageTime >= localEndTime) {
                localEndTime = localFirstMessageTime;
            }
            // Sorts objects in place, and localList is the same list, so every later local answer
            // is sorted newest first.
            sortResultList(localList);
            if (localEndTime <= localSyncEndTime && localLastMessageTime >= localStartTime) {// local data lies inside the synced range
                listener.done(localList);
                return;
            }
            // only request the part that is not synced yet
            if (localLastMessageTime >= localStartTime) {
                // Start and end are moved independently. With a synced window of 100..200, local
                // rows spanning 150..250 lead to a request of 200..250, and rows spanning 50..150
                // lead to a request of 50..100.
                localLastMessageTime = localSyncEndTime;
            }
            if (localEndTime <= localSyncEndTime) {
                localEndTime = localStartTime;
            }
        }

        LogUtils.startLogTime("getMessageHistory server");
        // With no local rows the request runs from 0 to the given time.
        final long finalLocalLastMessageTime = localLastMessageTime;
        if (!useHistory) {
            // In the non-history path the end is lowered by one more here, on top of the step in
            // getMessageHistory.
            localEndTime -= 1;
        }
        // The request bounds are kept for saveSyncTime, which widens the stored window by the span
        // that was asked for.
        final long requestLocalStartTime = localLastMessageTime;
        final long requestLocalEndTime = localEndTime;
        LogUtils.d(TAG, "request message from " + localLastMessageTime + " to " + localEndTime);
        ChallengeRetrofitManager.getInstance().getMessageListByTime(myUid, UserManager.sign("/chatApi/listChatMsgByTime"), otherUid, localLastMessageTime, localEndTime, myUid).enqueue(new Callback<UserBaseModel<List<ChatMessageModel>>>() {
            @Override
            public void onResponse(Call<UserBaseModel<List<ChatMessageModel>>> call, Response<UserBaseModel<List<ChatMessageModel>>> response) {
                LogUtils.logNetData(response);
                LogUtils.stopLogTime("getMessageHistory server");

                // A missing response or body falls back to the local rows and leaves the sync
                // window unchanged.
                if (response == null || response.body() == null) {
                    listener.done(localList);
                } else {

                    if (response.body().code == 200) {
                        LogUtils.d(TAG, "=========result : server=====start====");
                        CacheUtil.logChatList(response.body().data);
                        LogUtils.d(TAG, "=========result : server=====end====");

                        // The merge decorates the server rows and keeps one copy of any row
                        // present on both sides.
                        List<ChatMessageModel> resultList = mergeMessageList(context, myUid, otherUid, finalLocalLastMessageTime, localList, response.body().data);
                        long finalSyncStartTime = 0;
                        if (!ArrayUtils.isEmpty(resultList)) {
                            LogUtils.d(TAG, "=========save to SQLite :====start=====");
                            CacheUtil.logChatList(resultList);
                            LogUtils.d(TAG, "=========save to SQLite======end=====");
                            // After the newest-first sort the last row has the smallest sendTime,
                            // so its time becomes the candidate new sync start.
                            finalSyncStartTime = resultList.get(resultList.size() - 1).sendTime;
                            MessageUtil.saveMessageHistory(myUid, otherUid, resultList);
                        }
                        // Runs even when the merged list is empty, so an empty server span still
                        // extends the stored end time.
                        saveSyncTime(context, myUid, otherUid, localStartTime, localSyncEndTime, requestLocalStartTime, requestLocalEndTime, finalSyncStartTime);
                        listener.done(resultList);
                    } else {
                        listener.done(localList);
                    }

                }

            }

            @Override
            public void onFailure(Call<UserBaseModel<List<ChatMessageModel>>> call, Throwable t) {
                // A network failure answers with the local rows and leaves the window unchanged.
                listener.done(localList);
            }
        });
    }

    /**
     * Widens the stored window. The end only grows: a request end at or past the stored end
     * replaces it. The start moves down to the request start, e.g. stored 100 and request 50 give
     * 50. When either start is 0, the start is set from lastMessageTime, and only if that value is
     * non-zero.
     */
    private static void saveSyncTime(Context context, String myUid, String otherUid, long statTime, long endTime, long requestStartTime, long requestEndTime, long lastMessageTime) {
        if (requestEndTime >= endTime) {
            ConfigManager.saveSyncEndTime(context, myUid, otherUid, requestEndTime);
            LogUtils.d(TAG, "save sync end time  " + myUid + "  whit " + otherUid + " : " + requestEndTime);
        }
        if (statTime == 0 || requestStartTime == 0) {
            if (lastMessageTime != 0) {
                ConfigManager.saveSyncStartTime(context, myUid, otherUid, lastMessageTime);
                LogUtils.d(TAG, "save sync start time  " + myUid + "  whit " + otherUid + " : " + lastMessageTime);
            }
        } else if (requestStartTime < statTime) {
            ConfigManager.saveSyncStartTime(context, myUid, otherUid, requestStartTime);
            LogUtils.d(TAG, "save sync start time " + myUid + "  whit " + otherUid + " : " + requestStartTime);
        }
    }

    /**
     * Decorates each server row for display, records a first sync start when startTime is 0, and
     * returns a single list sorted newest first. serverList must not be null, because it is
     * iterated before any check.
     */
    public static List<ChatMessageModel> mergeMessageList(Context context, String myUid, String otherUid, long startTime, List<ChatMessageModel> localList, List<ChatMessageModel> serverList) {
        // 按发送方和消息类型设置显示类型、文字和头像
        for (ChatMessageModel model : serverList) {
            // For rows sent by the signed-in account, the special msgType codes become notify or
            // introduce rows with resource text, and any other row becomes a sent bubble with the
            // account's own avatar.
            if (model.fromUid.equals(UserManager.getInstance().getMyAccount().uid)) {// 我发出的消息
                if (model.msgType == 701) {
                    model.type = ChatMessageModel.MESSAGE_TYPE_NOTIFY;
                    model.body = String.format(context.getString(R.string.sc_text_wink_chat_you_like_him), StringUtil.getEmojiByCode(0x1F60D));
                } else if (model.msgType == 704) {
                    model.type = ChatMessageModel.MESSAGE_TYPE_NOTIFY;
                    model.body = String.format(context.getString(R.string.sc_text_wink_chat_match), StringUtil.getEmojiByCode(0x1F495));
                } else {
                    if (model.msgType == 703) {
                        model.type = ChatMessageModel.MESSAGE_TYPE_INTRODUCE;
                        model.body = context.getString(R.string.sc_text_wink_chat_just_24_hours);
                    } else {
                        model.type = ChatMessageModel.MESSAGE_TYPE_SEND_SUCCESS;
                        model.imageUrl = UserManager.getInstance().getMyAccount().getHeadImageUrl(0);
                    }
                }
            } else {// 对方发出的消息
                // For rows from the other user, the same codes plus 702 become notify rows, and
                // plain rows become received bubbles whose avatar comes from the cached profile.
                if (model.msgType == 701) {
                    model.type = ChatMessageModel.MESSAGE_TYPE_NOTIFY;
                    model.body = String.format(context.getString(R.string.sc_text_wink_chat_he_like_you), StringUtil.getEmojiByCode(0x1F60D));
                } else if (model.msgType == 704) {
                    model.type = ChatMessageModel.MESSAGE_TYPE_NOTIFY;
                    model.body = String.format(context.getString(R.string.sc_text_wink_chat_match), StringUtil.getEmojiByCode(0x1F495));
                } else if (model.msgType == 702) {
                    model.type = ChatMessageModel.MESSAGE_TYPE_NOTIFY;
                    model.body = String.format(context.getString(R.string.sc_text_wink_chat_he_not_interested_you), StringUtil.getEmojiByCode(0x1F615));
                } else {
                    if (model.msgType == 703) {
                        model.type = ChatMessageModel.MESSAGE_TYPE_INTRODUCE;
                        model.body = context.getString(R.string.sc_text_wink_chat_just_24_hours);
                    } else {
                        model.type = ChatMessageModel.MESSAGE_TYPE_RECEIVE;
                        // Without cached profile info, imageUrl is left as the server sent it.
                        if (UserManager.getInstance().getOtherUserInfo(model.fromUid) != null) {
                            model.imageUrl = UserManager.getInstance().getOtherUserInfo(model.fromUid).headImg;
                        }
                    }
                }
            }
        }
        // When no earlier start was known, the time of the last server row, in the order the
        // server sent it, becomes the stored sync start.
        if (startTime == 0) {
            if (serverList.size() > 0) {
                LogUtils.d(TAG, "save sync start time  " + myUid + "  whit " + otherUid + " : " + serverList.get(serverList.size() - 1).sendTime);
                ConfigManager.saveSyncStartTime(context, myUid, otherUid, serverList.get(serverList.size() - 1).sendTime);
            }
        }
        if (ArrayUtils.isEmpty(localList)) {
            sortResultList(serverList);
            return serverList;
        } else {
            if (ArrayUtils.isEmpty(serverList)) {
                sortResultList(localList);
                return localList;
            } else {
                // Server copies come first and take precedence: a local row is added only if no
                // server row equals it by ChatMessageModel.equals, and this check compares every
                // local row with every server row.
                List<ChatMessageModel> resultList = new ArrayList<>();
                resultList.addAll(serverList);
                for (ChatMessageModel model : localList) {
                    boolean ishas = false;
                    for (ChatMessageModel model2 : serverList) {
                        if (model2.equals(model)) {
                            ishas = true;
                            break;
                        }
                    }
                    if (!ishas) {
                        resultList.add(model);
                    }
                }
                sortResultList(resultList);
                return resultList;
            }
        }

    }

    /**
     * 得到新的数据按时间降序排好
     *
     * @param resultList 未排序list
     */
    private static void sortResultList(List<ChatMessageModel> resultList) {
        // Orders rows newest first, e.g. sendTimes 10, 30, 20 become 30, 20, 10. Equal times fall
        // back to the time that MessageUtil reads from msgId, with a row lacking a msgId placed
        // after one that has it.
        Collections.sort(resultList, new Comparator<ChatMessageModel>() {
            @Override
            public int compare(ChatMessageModel lhs, ChatMessageModel rhs) {


                if (rhs.sendTime == lhs.sendTime) {  //如果时间 相同，按msgId降序
                    if (StringUtils.isEmpty(lhs.msgId)) {
                        return 1;
                    } else if (StringUtils.isEmpty(rhs.msgId)) {
                        return -1;
                    } else {
                        return (int) (MessageUtil.getTimeFromMessageId(rhs.msgId) - MessageUtil.getTimeFromMessageId(lhs.msgId));
                    }
                }
                return Long.compare(rhs.sendTime, lhs.sendTime);

            }
        });

    }

    /**
     * 向有序的list nextList尾部添加数据.list必须已经排序，
     *
     * @param sourceList   需要插入list
     * @param offset       尾部被插入的起点
     * @param nextListList 备插入的list
     * @return merge后的list
     */
    private static List<ChatMessageModel> addToHistory(List<ChatMessageModel> sourceList, int offset, List<ChatMessageModel> nextListList) {
        // Keeps nextListList as given at the front and appends the rows of sourceList from offset
        // onward that match no nextListList row on sender, receiver, sendTime and body. Nothing is
        // sorted here, so the order comes from the inputs.
        List<ChatMessageModel> resultList = new ArrayList<>();
        resultList.addAll(nextListList);
        for (int i = offset; i < sourceList.size(); i++) {
            boolean isExit = false;
            for (int j = 0; j < nextListList.size(); j++) {
                if (sourceList.get(i).fromUid.equals(nextListList.get(j).fromUid) && sourceList.get(i).toUid.equals(nextListList.get(j).toUid)
                        && sourceList.get(i).sendTime == nextListList.get(j).sendTime && sourceList.get(i).body.equals(nextListList.get(j).body)) {
                    isExit = true;
                    break;
                }
            }
            if (!isExit) {
                resultList.add(sourceList.get(i));
            }
        }
        return resultList;
    }

}
