/*
 * Binds a list of chat message models to a RecyclerView, using one of four row layouts: a sent
 * bubble, a received bubble, a greeting card, or a plain time/notice row. getItemViewType picks
 * the layout from each model's direction and type. onCreateViewHolder inflates the matching
 * holder, and onBindViewHolder casts it back and hands it to a bind method for that kind of row.
 * Inside sent and received rows, msgType chooses image, text, voice or unknown content, and
 * avatars and pictures load asynchronously through GlideUtil callbacks. Voice playback is shared
 * across all rows through playChatMessage and RecordManager, and clicks reach the host through
 * OnListListener.
 */
package com.cydelor.challenge.push.im.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydelor.challenge.R;
import com.cydelor.challenge.base.ActivityManager;
import com.cydelor.challenge.push.im.emoji.ExpressionUtils;
import com.cydelor.challenge.push.im.record.RecordManager;
import com.cydelor.challenge.push.im.server.ChatMessageModel;
import com.cydelor.challenge.utils.Fglass;
import com.cydelor.common.utils.ArrayUtils;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.StringUtils;
import com.cydelor.common.utils.UIUtils;
import com.cydelor.common.utils.bitmap.BitmapServerUtil;
import com.cydelor.common.utils.bitmap.BitmapUtils;
import com.cydelor.common.utils.glide.GlideUtil;

import java.util.List;

import org.json.JSONObject;

public class ChatListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View-type codes returned by getItemViewType and switched on in both onCreateViewHolder and
     * onBindViewHolder, so the three must agree; TYPE_DEFAULT falls to the time row.
     */
    private static final int TYPE_DEFAULT = 0;
    private static final int TYPE_SEND = 1;
    private static final int TYPE_RECEIVE = 2;
    private static final int TYPE_SAY_HELLO = 3;

    /**
     * Held by reference, not copied, so changes made by the caller show up here only after a
     * notify call such as the one in setData.
     */
    private List<ChatMessageModel> mData;
    private Context mContext;
    /**
     * One rotation shared by every row that is currently sending; it is built lazily the first
     * time such a row binds.
     */
    private RotateAnimation animation;
    private OnListListener onListListener;
    private boolean mIsSuperLikeUser = false;
    private boolean mIsDatingUser;
    /**
     * The model whose voice clip was last started and has not finished; playRecorder compares it
     * by reference to decide whether a tap stops or starts playback.
     */
    private ChatMessageModel playChatMessage = null;

    /**
     * Stores the list and context; the context is used for inflation, resources, screen metrics
     * and image loading.
     */
    public ChatListAdapter(Context context, List<ChatMessageModel> data) {
        mData = data;
        mContext = context;
    }

    public void setmIsDatingUser(boolean datingUser) {
        mIsDatingUser = datingUser;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it changes whenever items shift rather than following
        // a particular message.
        return position;
    }

    @Override
    public int getItemCount() {
        // Returns 0 when ArrayUtils.isEmpty reports the list empty, and otherwise the list size.
        return ArrayUtils.isEmpty(mData) ? 0 : mData.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Every branch inflates with attachToRoot false, so RecyclerView does the attaching while
        // the parent still supplies the layout params.
        switch (viewType) {
            case TYPE_SEND:
                LogUtils.startLogTime("SendMessageHolder init");
                View greenDot1 = LayoutInflater.from(mContext).inflate(R.layout.item_message_send_in_chat_list, parent, false);
                holder = new SendMessageHolder(greenDot1);
                LogUtils.stopLogTime("SendMessageHolder init");
                break;
            case TYPE_RECEIVE:
                LogUtils.startLogTime("ReceiveMessageHolder init");
                View redDot1 = LayoutInflater.from(mContext).inflate(R.layout.item_message_recive_in_chat_list, parent, false);
                holder = new ReceiveMessageHolder(redDot1);
                LogUtils.stopLogTime("ReceiveMessageHolder init");
                break;
            case TYPE_SAY_HELLO:
                View img = LayoutInflater.from(mContext).inflate(R.layout.item_message_say_hello_in_chat_list, parent, false);
                holder = new SayHelloHolder(img);
                LogUtils.stopLogTime("SayHelloHolder init");
                break;
            // Covers TYPE_DEFAULT and any unrecognised code, so every view type gets a holder.
            default:
                LogUtils.startLogTime("TimeHolder init");
                View view = LayoutInflater.from(mContext).inflate(R.layout.item_message_time_in_chat_list, parent, false);
                holder = new TimeHolder(view);
                LogUtils.stopLogTime("TimeHolder init");
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The casts below are valid only because getItemViewType returns the same code for this
        // position that onCreateViewHolder used to build the holder.
        switch (getItemViewType(position)) {
            case TYPE_SEND:
                bindSendHolder((SendMessageHolder) holder, position);
                break;
            case TYPE_RECEIVE:
                bindReceiveHolder((ReceiveMessageHolder) holder, position);
                break;
            case TYPE_SAY_HELLO:
                bindSayHelloHolder((SayHelloHolder) holder, position);
                break;
            default:
                bindDefaultHolder((TimeHolder) holder, position);
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Checks run in order: sent, then received, then introduce or time. A position outside the
        // list, or a model matching none of these, falls back to the time row.
        int viewType = TYPE_DEFAULT;
        if (mData != null && position < mData.size()) {
            ChatMessageModel model = mData.get(position);
            if (model.isSendMessage()) {
                viewType = TYPE_SEND;
            } else if (model.isReceiveMessage()) {
                viewType = TYPE_RECEIVE;
            } else {
                if (model.type == ChatMessageModel.MESSAGE_TYPE_INTRODUCE) {
                    viewType = TYPE_SAY_HELLO;
                } else if (model.type == ChatMessageModel.MESSAGE_TYPE_TIME) {
                    viewType = 0;
                }
            }
        }
        return viewType;
    }

    private void bindReceiveHolder(final ReceiveMessageHolder holder, int position) {
        // Every visibility and listener is set again here because a recycled holder still carries
        // the state of the message it last showed.
        final ChatMessageModel model = mData.get(position);
        // The placeholder is set first so a recycled row does not keep the previous sender's
        // avatar while the new one loads.
        holder.userPhoto.setImageResource(R.drawable.default_placehold_image_150);
        GlideUtil.getInstance(mContext)
                .setImageUrl(model.imageUrl)
                .setScaleType(BitmapServerUtil.Scale.C_100_100)
                .addListener(new GlideUtil.Callback() {
                    @Override
                    public void onResourceReady(Bitmap resource, String url) {
                        if (url.equals(model.imageUrl)) {
                            // When mIsDatingUser is set, the avatar is passed through
                            // Fglass.getMosaicsBitmaps before display; otherwise the loaded bitmap
                            // is used as is.
                            Bitmap bitmap = mIsDatingUser ? Fglass.getMosaicsBitmaps(resource) : resource;
                            holder.userPhoto.setImageBitmap(bitmap);
                        }

                    }

                    @Override
                    public void onLoadFailed() {

                    }
                }).download();

        // INVISIBLE rather than GONE keeps the icon's space, so the bubble's position does not
        // move between super-like and normal rows.
        if (mIsSuperLikeUser) {
            holder.superLikeIcon.setVisibility(View.VISIBLE);
        } else {
            holder.superLikeIcon.setVisibility(View.INVISIBLE);
        }

        // The listener is checked at bind time, so rows bound before setOnOPenPageListener get no
        // avatar click handler until they are bound again.
        if (onListListener != null) {
            holder.userPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onListListener.openOtherPage();
                }
            });
        }

        // Hidden up front; only a voice message that parses successfully makes it visible again.
        holder.voiceTime.setVisibility(View.GONE);
        if (model.msgType == 4) {// image message
            holder.messageText.setVisibility(View.GONE);
            holder.voiceLayout.setVisibility(View.GONE);
            holder.userImage.setVisibility(View.VISIBLE);
            // The image url comes from body, with bigPhoto as a fallback when body is empty.
            String bigUrl = model.body;
            if (StringUtils.isEmpty(bigUrl)) {
                bigUrl = model.bigPhoto;
            }
            if (onListListener != null) {
                final String finalBigUrl = bigUrl;
                holder.userImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onListListener.openBigPhoto(finalBigUrl);
                    }
                });
            }
            // Clearing the bitmap stops the previous message's picture from showing while the new
            // one downloads.
            holder.userImage.setImageBitmap(null);

            // The url is stored as a tag on the view. The load callback compares against it, so a
            // download finishing after the holder was rebound to another image is dropped.
            holder.userImage.setTag(R.id.iv_user_image, bigUrl);
            GlideUtil.getInstance(mContext)
                    .setImageUrl(bigUrl)
                    .setScaleType(BitmapServerUtil.Scale.C_300_300)
                    .addListener(new GlideUtil.Callback() {
                        @Override
                        public void onResourceReady(Bitmap resource, String url) {
                            if (url.equals(holder.userImage.getTag(R.id.iv_user_image))) {
                                holder.userImage.setImageBitmap(resource);
                            }
                        }

                        @Override
                        public void onLoadFailed() {
                            holder.userImage.setImageResource(R.drawable.backgroud_download_image_fail);
                        }
                    }).download();
            holder.failText.setVisibility(View.GONE);
        } else if (model.msgType == 1) {// text message
            holder.userImage.setVisibility(View.GONE);
            holder.voiceLayout.setVisibility(View.GONE);
            holder.messageText.setVisibility(View.VISIBLE);
            holder.failText.setVisibility(View.GONE);

            // ExpressionUtils.unicodeToImage converts the body for the TextView, and the SPANNABLE
            // buffer type lets the view keep any spans it returns.
            holder.messageText.setText(ExpressionUtils.unicodeToImage(mContext, holder.messageText, model.body), TextView.BufferType.SPANNABLE);
        } else if (model.msgType == 6) {// voice message
            holder.userImage.setVisibility(View.GONE);
            holder.messageText.setVisibility(View.GONE);
            holder.voiceLayout.setVisibility(View.VISIBLE);
            holder.failText.setVisibility(View.GONE);
            try {
                // body is expected to be JSON with "url" and "length" keys. A missing key,
                // non-JSON text or a non-integer length throws and is caught below, which leaves
                // voiceTime hidden and the width and click handler as they were before.
                JSONObject object = new JSONObject(model.body);
                String url = object.getString("url");
                int length = Integer.parseInt(object.getString("length"));
                holder.voiceTime.setText(length + "\"");
                holder.voiceTime.setVisibility(View.VISIBLE);
                // Width grows linearly from 50dp. For example, on a 1080px screen at density 3,
                // width is 1080 - 570 = 510, and a 15-second clip gives 150 + 15*510/30 = 405px.
                // The multiply runs before the divide, so short clips are not truncated to zero.
                // Length is not capped on this side.
                int width = UIUtils.getScreenWidth(mContext) - UIUtils.dp2px(mContext, 190);
                // The cast assumes voiceLayout's parent in the receive layout is a FrameLayout;
                // any other parent type throws here and falls into the catch.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.voiceLayout.getLayoutParams();
                int layoutWidth = UIUtils.dp2px(mContext, 50) + length * width / 30;
                params.width = layoutWidth;
                holder.voiceLayout.setLayoutParams(params);
                holder.voiceLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // true selects the receive-side animation and idle icons in playRecorder.
                        playRecorder(model, holder.voiceIcon, url, true);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            holder.userImage.setVisibility(View.GONE);
            holder.messageText.setVisibility(View.VISIBLE);
            holder.voiceLayout.setVisibility(View.GONE);
            holder.failText.setVisibility(View.GONE);
            // Any msgType other than 4, 1 or 6 shows a fixed notice. Tapping it calls
            // ActivityManager.jumpToAppStore with this app's own package name.
            holder.messageText.setText(UIUtils.getString(mContext, R.string.text_unknown_message_type));
            holder.messageText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityManager.jumpToAppStore(mContext, mContext.getPackageName());
                }
            });
        }
    }

    /**
     * Acts as a toggle. Tapping the clip that is playing stops it; tapping any other clip stops
     * whatever is playing and starts the new one. isReceive only chooses which set of icon
     * drawables to use.
     */
    private void playRecorder(ChatMessageModel chatMessageModel, ImageView icon, String url, boolean isReceive) {
        // Reference equality: the same model object must have been started earlier and must still
        // be playing according to RecordManager.
        if (RecordManager.isPlaying() && playChatMessage != null && playChatMessage == chatMessageModel) {
            RecordManager.stopPlayer();
            playChatMessage = null;
        } else {
            if (RecordManager.isPlaying()) {
                RecordManager.stopPlayer();
            }
            if (isReceive) {
                icon.setImageResource(R.drawable.animation_play_voice_receive);
            } else {
                icon.setImageResource(R.drawable.animation_play_voice_send);
            }
            ((AnimationDrawable) icon.getDrawable()).start();
            LogUtils.d("LanrovoRecorder", "play recorder " + icon);
            // Recorded before playback starts, so a second tap on this row while it plays hits the
            // stop branch.
            playChatMessage = chatMessageModel;
            // The local file name comes from RecordManager.getFileFullName for this model,
            // alongside the remote url.
            RecordManager.playRecorder(url, RecordManager.getFileFullName(chatMessageModel), new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Cleared on completion so the next tap on this row starts playback again
                    // instead of trying to stop it.
                    playChatMessage = null;
                    // The idle icon is restored through UIUtils.postToMain, so the view change
                    // runs on the main thread.
                    UIUtils.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            LogUtils.d("LanrovoRecorder", "stop recorder " + icon);
                            if (isReceive) {
                                icon.setImageResource(R.drawable.image_voice_receive_1);
                            } else {
                                icon.setImageResource(R.drawable.image_voice_send_1);
                            }
                        }
                    });
                }
            });
        }
    }

    private void bindSendHolder(final SendMessageHolder holder, int position) {
        final ChatMessageModel model = mData.get(position);
        // The text bubble is capped at the screen width minus 140dp, so long text wraps before it
        // reaches the avatar side.
        holder.messageText.setMaxWidth(UIUtils.getScreenWidth(mContext) - UIUtils.dp2px(mContext, 140));
        holder.userImage.setImageResource(R.drawable.default_placehold_image_150);
        GlideUtil.getInstance(mContext)
                .setImageUrl(model.imageUrl)
                .setScaleType(BitmapServerUtil.Scale.C_100_100)
                .addListener(new GlideUtil.Callback() {
                    @Override
                    public void onResourceReady(Bitmap resource, String url) {
                        // The avatar is set only when the loaded url matches the model's imageUrl;
                        // a failed load leaves the placeholder set just above.
                        if (url.equals(model.imageUrl)) {
                            holder.userImage.setImageBitmap(resource);
                        }
                    }

                    @Override
                    public void onLoadFailed() {

                    }
                }).download();

        // type 3: send failed, type 8: not a friend
        if (model.type == ChatMessageModel.MESSAGE_TYPE_SEND_FAIL || model.type == ChatMessageModel.MESSAGE_TYPE_NOT_FRIENDS) {
            holder.sendFailIcon.setVisibility(View.VISIBLE);
            holder.loadingIcon.setVisibility(View.GONE);
            holder.failText.setVisibility(View.VISIBLE);
            holder.voiceTime.setVisibility(View.GONE);
            if (model.type == ChatMessageModel.MESSAGE_TYPE_SEND_FAIL) {
                holder.failText.setText(UIUtils.getString(mContext, R.string.toast_network_error_and_retry));
            } else {
                holder.failText.setText(UIUtils.getString(mContext, R.string.text_not_friend));
            }
            // Unlike the other click handlers, this one checks the listener when tapped, so a
            // listener set after binding still receives retrySend.
            holder.sendFailIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onListListener != null) {
                        onListListener.retrySend(model);
                    }
                }
            });
        } else if (model.type == ChatMessageModel.MESSAGE_TYPE_SEND_ING) {// sending
            holder.sendFailIcon.setVisibility(View.GONE);
            holder.loadingIcon.setVisibility(View.VISIBLE);
            holder.failText.setVisibility(View.GONE);
            holder.voiceTime.setVisibility(View.GONE);
            // The same RotateAnimation object is started on every sending row: one full turn per
            // 1500ms, linear, repeating forever.
            if (animation == null) {
                animation = new RotateAnimation(0, 360,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                        0.5f);// 参数分别为：//开始角度，结束角度，//X轴伸缩模式，X坐标的伸缩值，//Y轴伸缩模式，Y坐标的伸缩值
                LinearInterpolator lin = new LinearInterpolator();
                animation.setInterpolator(lin);
                animation.setDuration(1500);//设置动画持续时间
                animation.setRepeatCount(Animation.INFINITE); //重复的次数
                animation.setFillAfter(true);//设置为true，动画转化结束后被应用
            }
            holder.loadingIcon.startAnimation(animation);
        } else {
            holder.failText.setVisibility(View.GONE);
            holder.sendFailIcon.setVisibility(View.GONE);
            holder.loadingIcon.setVisibility(View.GONE);
        }

        if (onListListener != null) {
            holder.userImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onListListener.openMyPage();
                }
            });
        }

        holder.voiceTime.setVisibility(View.GONE);
        // The picture tag is the body url, even when the picture shown comes from bigPhoto.
        if (model.msgType == 4) {//普通的图片消息
            holder.imageLayout.setVisibility(View.VISIBLE);
            holder.messageText.setVisibility(View.GONE);
            holder.image.setVisibility(View.VISIBLE);
            holder.voiceLayout.setVisibility(View.GONE);
            holder.image.setImageBitmap(null);
            holder.image.setTag(R.id.iv_image, model.body);
            String thumbUrl = "";
            // bigPhoto wins when present. It is decoded at 300x300 through BitmapUtils.getBitmap
            // and returned directly during the bind. Otherwise body is downloaded asynchronously
            // through GlideUtil.
            if (!StringUtils.isEmpty(model.bigPhoto)) {
                thumbUrl = model.bigPhoto;
                Bitmap bitmap = BitmapUtils.getBitmap(model.bigPhoto, 300, 300);
                holder.image.setImageBitmap(bitmap);
            } else if (!StringUtils.isEmpty(model.body)) {
                thumbUrl = model.body;
                GlideUtil.getInstance(mContext)
                        .setImageUrl(model.body)
                        .setScaleType(BitmapServerUtil.Scale.C_300_300)
                        .addListener(new GlideUtil.Callback() {
                            @Override
                            public void onResourceReady(Bitmap resource, String url) {
                                // Matches the tag set above, so a late download for a message this
                                // holder no longer shows is dropped.
                                if (url.equals(holder.image.getTag(R.id.iv_image))) {
                                    holder.image.setImageBitmap(resource);
                                }
                            }

                            @Override
                            public void onLoadFailed() {
                                holder.image.setImageResource(R.drawable.backgroud_download_image_fail);
                            }
                        }).download();
            }

            // The full-size view opens whichever source was used for the thumbnail; if both
            // bigPhoto and body are empty it gets the empty string.
            if (onListListener != null) {
                final String finalThumbUrl = thumbUrl;
                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onListListener.openBigPhoto(finalThumbUrl);
                    }
                });
            }
            // Passes whether the message is still sending to the image view's setHasCovered.
            holder.image.setHasCovered(model.type == ChatMessageModel.MESSAGE_TYPE_SEND_ING);
        } else if (model.msgType == 1) {//普通的文字消息
            holder.imageLayout.setVisibility(View.GONE);
            holder.image.setVisibility(View.GONE);
            holder.voiceLayout.setVisibility(View.GONE);
            holder.messageText.setVisibility(View.VISIBLE);
            holder.messageText.setText(ExpressionUtils.unicodeToImage(mContext, holder.messageText, model.body), TextView.BufferType.SPANNABLE);
            // Returning false leaves the long press unconsumed, so the TextView's own long-press
            // handling still runs after the select-all flags are set.
            holder.messageText.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    holder.messageText.setSelectAllOnFocus(true);
                    holder.messageText.setSelected(true);
                    return false;
                }
            });

        } else if (model.msgType == 6) {// voice message
            holder.imageLayout.setVisibility(View.GONE);
            holder.image.setVisibility(View.GONE);
            holder.voiceLayout.setVisibility(View.VISIBLE);
            holder.messageText.setVisibility(View.GONE);
            try {
                JSONObject object = new JSONObject(model.body);
                String url = object.getString("url");
                // The length is capped at 30. A 40-second clip is drawn as 30, giving the widest
                // bubble: 50dp plus the full available width.
                int length = Integer.parseInt(object.getString("length"));
                if (length > 30) length = 30;
                // The duration label is shown only after a successful send; sending and failed
                // voice messages hide it.
                if (model.type == ChatMessageModel.MESSAGE_TYPE_SEND_SUCCESS) {
                    holder.voiceTime.setText(length + "\"");
                    holder.voiceTime.setVisibility(View.VISIBLE);
                } else {
                    holder.voiceTime.setVisibility(View.GONE);
                }
                int width = UIUtils.getScreenWidth(mContext) - UIUtils.dp2px(mContext, 190);
                int layoutWidth = UIUtils.dp2px(mContext, 50) + length * width / 30;
                // The cast assumes voiceLayout's parent in the send layout is a LinearLayout; a
                // mismatch throws and is caught below.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.voiceLayout.getLayoutParams();
                params.width = layoutWidth;
                holder.voiceLayout.setLayoutParams(params);
                holder.voiceLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // false selects the send-side drawables in playRecorder.
                        playRecorder(model, holder.voiceIcon, url, false);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            holder.imageLayout.setVisibility(View.GONE);
            holder.image.setVisibility(View.GONE);
            holder.loadingIcon.setVisibility(View.GONE);
            holder.messageText.setVisibility(View.VISIBLE);
            holder.voiceLayout.setVisibility(View.GONE);
            holder.failText.setVisibility(View.GONE);
            holder.messageText.setText(UIUtils.getString(mContext, R.string.text_unknown_message_type));
            holder.messageText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityManager.jumpToAppStore(mContext, mContext.getPackageName());
                }
            });
            // This branch ends with failText visible, showing whatever text the holder last set on
            // it.
            holder.failText.setVisibility(View.VISIBLE);
        }

    }

    private void bindDefaultHolder(TimeHolder holder, int position) {
        ChatMessageModel model = mData.get(position);
        // An empty body hides the time text completely instead of showing a blank line.
        if (StringUtils.isEmpty(model.body)) {
            holder.timeText.setVisibility(View.GONE);
        } else {
            // The time text also goes through unicodeToImage, but without the SPANNABLE buffer
            // type used in the bubbles.
            holder.timeText.setText(ExpressionUtils.unicodeToImage(mContext, holder.timeText, model.body));
            holder.timeText.setVisibility(View.VISIBLE);
        }
    }

    private void bindSayHelloHolder(final SayHelloHolder holder, int position) {
        final ChatMessageModel model = mData.get(position);
        // Loading only happens when bigPhoto is non-empty; otherwise the icon keeps whatever the
        // holder last showed. A failed load falls back to the placeholder.
        if (!StringUtils.isEmpty(model.bigPhoto)) {
            GlideUtil.getInstance(mContext)
                    .setImageUrl(model.bigPhoto)
                    .setScaleType(BitmapServerUtil.Scale.C_100_100)
                    .addListener(new GlideUtil.Callback() {
                        @Override
                        public void onResourceReady(Bitmap resource, String url) {
                            if (url.equals(model.bigPhoto)) {
                                // The same mIsDatingUser processing used for received avatars is
                                // applied to the greeting photo.
                                Bitmap bitmap = mIsDatingUser ? Fglass.getMosaicsBitmaps(resource) : resource;
                                holder.userIcon.setImageBitmap(bitmap);
                            }
                        }

                        @Override
                        public void onLoadFailed() {
                            holder.userIcon.setImageResource(R.drawable.default_placehold_image_150);
                        }
                    }).download();
        }

        if (!StringUtils.isEmpty(model.body)) {
            holder.messageText.setText(ExpressionUtils.unicodeToImage(mContext, holder.messageText, model.body));
            holder.messageText.setVisibility(View.VISIBLE);
        } else {
            holder.messageText.setVisibility(View.GONE);
        }
        if (onListListener != null) {
            holder.userIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onListListener.openOtherPage();
                }
            });
        }
    }


    /**
     * Swaps in the new list reference and redraws every row, because no item-level change
     * information is available.
     */
    public void setData(List<ChatMessageModel> data) {
        mData = data;
        notifyDataSetChanged();
    }


    /**
     * Most click handlers capture the listener when a row binds, so set it before the first bind
     * for it to reach every row.
     */
    public void setOnOPenPageListener(OnListListener onOPenPageListener) {
        this.onListListener = onOPenPageListener;
    }

    /**
     * Holds the received-row views. The id of userImage is also used as the tag key for that row's
     * image downloads.
     */
    public static class ReceiveMessageHolder extends RecyclerView.ViewHolder {
        TextView messageText;
        RoundCornerImageView userImage;
        TextView failText;
        RoundImageView userPhoto;
        ImageView superLikeIcon;
        FrameLayout voiceLayout;
        ImageView voiceIcon;
        TextView voiceTime;

        /**
         * Looks up each child once, so binding does not repeat findViewById.
         */
        public ReceiveMessageHolder(View greenDot) {
            super(greenDot);
            messageText = greenDot.findViewById(R.id.tv_message);
            userImage = greenDot.findViewById(R.id.iv_user_image);
            failText = greenDot.findViewById(R.id.tv_fail);
            userPhoto = greenDot.findViewById(R.id.riv_image_user_photo);
            superLikeIcon = greenDot.findViewById(R.id.iv_super_like);
            voiceLayout = greenDot.findViewById(R.id.fl_message_voice_receive);
            voiceIcon = greenDot.findViewById(R.id.iv_message_voice_receive);
            voiceTime = greenDot.findViewById(R.id.tv_voice_time_receive);
        }
    }

    /**
     * Holds the sent-row views, including the fail icon, loading spinner and image container that
     * only sent messages have.
     */
    public static class SendMessageHolder extends RecyclerView.ViewHolder {
        RoundCornerImageView image;
        TextView messageText;
        TextView failText;
        RoundImageView userImage;
        ImageView sendFailIcon;
        ImageView loadingIcon;
        TextView voiceTime;
        FrameLayout imageLayout;
        FrameLayout voiceLayout;
        ImageView voiceIcon;

        /**
         * The image view's id doubles as the tag key for sent image downloads.
         */
        public SendMessageHolder(View redDot) {
            super(redDot);
            image = redDot.findViewById(R.id.iv_image);
            messageText = redDot.findViewById(R.id.tv_message);
            userImage = redDot.findViewById(R.id.iv_user_image);
            sendFailIcon = redDot.findViewById(R.id.iv_send_fail);
            loadingIcon = redDot.findViewById(R.id.iv_loading);
            failText = redDot.findViewById(R.id.tv_fail);
            voiceTime = redDot.findViewById(R.id.tv_voice_time_send);
            imageLayout = redDot.findViewById(R.id.fl_image);
            voiceLayout = redDot.findViewById(R.id.fl_message_voice_send);
            voiceIcon = redDot.findViewById(R.id.iv_message_voice_send);
        }
    }

    /**
     * Holds only the single text view of the time/notice row.
     */
    public static class TimeHolder extends RecyclerView.ViewHolder {
        TextView timeText;

        public TimeHolder(View view) {
            super(view);
            timeText = view.findViewById(R.id.tv_time);
        }
    }

    /**
     * Holds the greeting photo and its message text.
     */
    public static class SayHelloHolder extends RecyclerView.ViewHolder {
        RoundImageView userIcon;
        TextView messageText;

        public SayHelloHolder(View view) {
            super(view);
            userIcon = view.findViewById(R.id.riv_user_icon);
            messageText = view.findViewById(R.id.tv_message_say_hello);
        }
    }

    /**
     * Read only when receive rows bind. No notify happens here, so rows already on screen change
     * only when they are bound again.
     */
    public void setUserStatus(boolean isSuperLike) {
        mIsSuperLikeUser = isSuperLike;
    }

}
