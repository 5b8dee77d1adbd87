/*
 * Binds a list of MatchUser entries into a RecyclerView with two row layouts: entries whose
 * isDatingUser() is true get a dating row, and every other entry, including null ones, gets a chat
 * row. Each bind loads the avatar through GlideUtil and fills the last-message preview, time and
 * unread point from recentMsg. It also installs click, long-click and touch listeners that forward
 * the bound position and the last raw touch point to the registered listeners. A shared
 * remaining-time value and the timer view of the most recently bound live dating row let setTtl
 * and removeTTL update that countdown label without rebinding the list.
 */
package com.cydelor.challenge.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydelor.challenge.R;
import com.cydelor.challenge.base.OnItemClickListener;
import com.cydelor.challenge.base.OnItemLongClickListener;
import com.cydelor.challenge.push.im.emoji.ExpressionUtils;
import com.cydelor.challenge.push.im.ui.RoundImageView;
import com.cydelor.challenge.server.model.MatchUser;
import com.cydelor.challenge.utils.CacheUtil;
import com.cydelor.challenge.utils.Fglass;
import com.cydelor.common.utils.StringUtils;
import com.cydelor.common.utils.UIUtils;
import com.cydelor.common.utils.bitmap.BitmapServerUtil;
import com.cydelor.common.utils.glide.GlideUtil;

import java.util.List;

public class ChatUserListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View-type codes returned by getItemViewType and checked in onCreateViewHolder to pick the
     * layout and holder class.
     */
    public static final int VIEW_TYPE_DATING_USER = 0;
    public static final int VIEW_TYPE_CHAT = 1;
    /**
     * Raw screen coordinates of the latest touch on any row, written by each row's touch listener
     * and handed to the long-click listener.
     */
    public float touchX = 0;
    public float touchY = 0;
    protected OnItemClickListener itemClickListener;
    protected OnItemLongClickListener itemLongClickListener;
    private List<MatchUser> mData;
    private Context context;
    /**
     * Remaining time shown on live dating rows; it is -1 until setTtl or removeTTL is called, and
     * it is read at bind time so a freshly bound row shows the current value.
     */
    private long ttl = -1;

    public ChatUserListAdapter(List<MatchUser> list) {
        mData = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent's context is kept for the string and color lookups in the bind methods, so
        // binding relies on at least one holder having been created first, which RecyclerView's
        // create-then-bind order provides.
        context = parent.getContext();
        if (viewType == ChatUserListAdapter.VIEW_TYPE_DATING_USER) {
            return new ChatUserListAdapter.DatingViewHolder(UIUtils.inflate(parent.getContext(), R.layout.item_user_in_dating_list));
        } else {
            return new ChatUserListAdapter.ChatUserViewHolder(UIUtils.inflate(parent.getContext(), R.layout.item_user_in_chat_list));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry counts as a chat row so the type lookup never dereferences null;
        // onBindViewHolder then skips it.
        if (mData.get(position) != null) {
            if (mData.get(position).isDatingUser()) {
                return VIEW_TYPE_DATING_USER;
            } else {
                return VIEW_TYPE_CHAT;
            }
        } else {
            return VIEW_TYPE_CHAT;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Guards against a null or empty list and against null entries, returning without touching
        // the holder.
        if (mData == null || mData.size() == 0 || mData.get(position) == null) {
            return;
        }
        // The cast below matches the holder built in onCreateViewHolder because both rely on the
        // same getItemViewType result for this position.
        if (getItemViewType(position) == VIEW_TYPE_DATING_USER) {
            bindDatingView((DatingViewHolder) holder, position);
        } else {
            bindChatView((ChatUserViewHolder) holder, position);
        }

    }

    private void bindDatingView(final DatingViewHolder holder, final int position) {
        final MatchUser matchUser = mData.get(position);
        // The placeholder and the URL tag are set before the download starts, so a recycled holder
        // does not keep the previous user's picture while loading, and the callback can recognise
        // a stale result.
        holder.avatarView.setImageResource(R.drawable.placehold_image_150);
        holder.avatarView.setTag(R.id.riv_image_user_photo, matchUser.getHeadImageUrl());
        GlideUtil.getInstance(holder.itemView.getContext()).setImageUrl(matchUser.getHeadImageUrl()).setScaleType(BitmapServerUtil.Scale.C_100_100).addListener(new GlideUtil.Callback() {
            @Override
            public void onLoadFailed() {
            }

            @Override
            public void onResourceReady(Bitmap bitmap, String url) {
                // The holder may have been rebound to another user before the download returns.
                // The bitmap is applied only if the URL still matches the one last bound here.
                if (url.equals(holder.avatarView.getTag(R.id.riv_image_user_photo))) {
                    // Dating avatars go through Fglass.getMosaicsBitmaps before display, while
                    // chat rows show the loaded bitmap as is.
                    holder.avatarView.setImageBitmap(Fglass.getMosaicsBitmaps(bitmap));
                }
            }
        }).download();

        // Dating rows show a fixed resource string in place of the user's name.
        holder.nameView.setText(context.getString(R.string.sc_text_wink_chat_wink));
        // A recentMsg whose createTime is Long.MIN_VALUE is handled as if there were no recent
        // message.
        if (matchUser.recentMsg != null && matchUser.recentMsg.createTime != Long.MIN_VALUE) {
            // Type 4 shows the text_image_des string and type 6 the text_voice_des string; other
            // types show the message text with emoji codes converted by ExpressionUtils, or hide
            // the preview when that text is empty.
            if (matchUser.recentMsg.msgType == 4) {
                holder.messageView.setText(UIUtils.getString(context, R.string.text_image_des));
                holder.messageView.setVisibility(View.VISIBLE);
            } else if (matchUser.recentMsg.msgType == 6) {
                holder.messageView.setText(UIUtils.getString(context, R.string.text_voice_des));
                holder.messageView.setVisibility(View.VISIBLE);
            } else if (!StringUtils.isEmpty(matchUser.recentMsg.msg)) {
                holder.messageView.setText(ExpressionUtils.unicodeToImage(context, holder.messageView, matchUser.recentMsg.msg));
                holder.messageView.setVisibility(View.VISIBLE);
            } else {
                holder.messageView.setVisibility(View.GONE);
            }
            // The red point shows only for a live dating user with a new message.
            if (matchUser.recentMsg.isNewMessage() && matchUser.isDatingLiveUser()) {
                holder.redPointView.setVisibility(View.VISIBLE);
            } else {
                holder.redPointView.setVisibility(View.GONE);
            }
            holder.timeView.setText(CacheUtil.getTimeDes(context, matchUser.recentMsg.createTime));
            holder.timeView.setVisibility(View.VISIBLE);
        } else {
            // Without a recent message the time falls back to isNew, then to the user's
            // createTime, each used only when positive; when both are zero or negative the time
            // label is hidden.
            if (matchUser.isNew > 0) {
                holder.timeView.setText(CacheUtil.getTimeDes(context, matchUser.isNew));
            } else if (matchUser.createTime > 0) {
                holder.timeView.setText(CacheUtil.getTimeDes(context, matchUser.createTime));
            } else {
                holder.timeView.setVisibility(View.GONE);
            }
            holder.messageView.setVisibility(View.GONE);
            holder.redPointView.setVisibility(View.GONE);
        }

        // The listener captures the bind-time position, so it reports the index this row had when
        // last bound; the second argument 0 marks a dating row, where chat rows pass 4.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onClick(position, 0);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (itemLongClickListener != null) {
                    // A long press on a row whose user is not a dating user greys its background
                    // before the listener is told; returning true keeps the click listener from
                    // also firing.
                    if (!matchUser.isDatingUser()) {
                        holder.itemView.setBackgroundColor(UIUtils.getColor(context, R.color.background_gray_selected));
                    }
                    itemLongClickListener.onClick(position, touchX, touchY);
                    return true;
                } else {
                    return false;
                }
            }
        });
        // Returning false leaves the event to the normal click and long-click handling, so the
        // long-click listener receives the position of the latest touch on the row.
        holder.itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touchX = event.getRawX();
                touchY = event.getRawY();
                return false;
            }
        });

        // The background is reset on every bind, light gray for pinned rows (isTop == 1) and white
        // otherwise, which also clears a grey selection left by a long press on a recycled holder.
        if (matchUser.isTop == 1) {
            holder.itemView.setBackgroundColor(UIUtils.getColor(context, R.color.background_gray_light));
        } else {
            holder.itemView.setBackgroundColor(UIUtils.getColor(context, R.color.background_white));
        }

        // The Boolean tag records whether this timer view belongs to a live dating row; setTtl
        // reads it because the holder may since have been rebound to a non-live user. Only the
        // timer of the most recently bound live row is kept in ttlView.
        if (matchUser.isDatingLiveUser()) {
            holder.timerView.setBackgroundResource(R.drawable.background_purple_litter_to_deep_with_half_round);
            holder.timerView.setText(CacheUtil.getTimerText(ttl));
            holder.timerView.setTag(true);

            ttlView = holder.timerView;
        } else {
            holder.timerView.setBackgroundResource(R.drawable.background_half_round_corner_gray_half_corner_8);
            holder.timerView.setText("close");
            holder.timerView.setTag(false);
        }
    }

    /**
     * Stores the new remaining time and refreshes the tracked timer view. A positive value on a
     * view still tagged live updates its text; zero, a negative value, or a view rebound as
     * non-live switches it to the grey "close" look and drops the reference, so later calls change
     * no view until another live row is bound. Example: setTtl(0) after a live bind shows "close"
     * and clears ttlView.
     */
    public void setTtl(long ttl) {
        this.ttl = ttl;
        if (ttlView != null) {
            if (ttl > 0 && (Boolean) ttlView.getTag()) {
                ttlView.setText(CacheUtil.getTimerText(this.ttl));
                ttlView.setBackgroundResource(R.drawable.background_purple_litter_to_deep_with_half_round);
            } else {
                ttlView.setBackgroundResource(R.drawable.background_half_round_corner_gray_half_corner_8);
                ttlView.setText("close");
                ttlView = null;
            }
        }
    }

    /**
     * Sets the remaining time to 0, so live rows bound later show getTimerText(0), and turns the
     * tracked timer to "close" without checking its tag.
     */
    public void removeTTL() {
        ttl = 0;
        if (ttlView != null) {
            ttlView.setBackgroundResource(R.drawable.background_half_round_corner_gray_half_corner_8);
            ttlView.setText("close");
            ttlView = null;
        }
    }

    /**
     * Binds a chat row like a dating row, but with the user's name, the unaltered avatar, a red
     * point for any new message, and a super-like mark.
     */
    private void bindChatView(final ChatUserViewHolder holder, final int position) {
        final MatchUser matchUser = mData.get(position);
        holder.avatarView.setImageResource(R.drawable.placehold_image_150);
        holder.avatarView.setTag(R.id.riv_image_user_photo, matchUser.getHeadImageUrl());
        GlideUtil.getInstance(holder.itemView.getContext()).setImageUrl(matchUser.getHeadImageUrl()).setScaleType(BitmapServerUtil.Scale.C_100_100).addListener(new GlideUtil.Callback() {
            @Override
            public void onLoadFailed() {
            }

            @Override
            public void onResourceReady(Bitmap bitmap, String url) {
                // Same stale-download guard as dating rows. The bitmap is applied only if the URL
                // still matches the one last bound to this holder.
                if (url.equals(holder.avatarView.getTag(R.id.riv_image_user_photo))) {
                    holder.avatarView.setImageBitmap(bitmap);
                }
            }
        }).download();

        holder.nameView.setText(matchUser.userName);
        // Unlike dating rows, the preview is made visible first and hidden only when a message
        // that is neither type 4 nor type 6 has empty text.
        if (matchUser.recentMsg != null && matchUser.recentMsg.createTime != Long.MIN_VALUE) {
            holder.messageView.setVisibility(View.VISIBLE);
            if (matchUser.recentMsg.msgType == 4) {
                holder.messageView.setText(UIUtils.getString(context, R.string.text_image_des));
            } else if (matchUser.recentMsg.msgType == 6) {
                holder.messageView.setText(UIUtils.getString(context, R.string.text_voice_des));
            } else if (!StringUtils.isEmpty(matchUser.recentMsg.msg)) {
                holder.messageView.setText(ExpressionUtils.unicodeToImage(context, holder.messageView, matchUser.recentMsg.msg));
            } else {
                holder.messageView.setVisibility(View.GONE);
            }
            if (matchUser.recentMsg.isNewMessage()) {
                holder.redPointView.setVisibility(View.VISIBLE);
            } else {
                holder.redPointView.setVisibility(View.GONE);
            }
            holder.timeView.setText(CacheUtil.getTimeDes(context, matchUser.recentMsg.createTime));
            holder.timeView.setVisibility(View.VISIBLE);
        } else {
            // Chat rows fall back only to isNew for the time; createTime is not consulted here.
            if (matchUser.isNew > 0) {
                holder.timeView.setText(CacheUtil.getTimeDes(context, matchUser.isNew));
            } else {
                holder.timeView.setVisibility(View.GONE);
            }
            holder.messageView.setVisibility(View.GONE);
            holder.redPointView.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onClick(position, 4);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (itemLongClickListener != null) {
                    // Chat rows are always greyed on long press, with no dating-user check.
                    holder.itemView.setBackgroundColor(UIUtils.getColor(context, R.color.background_gray_selected));
                    itemLongClickListener.onClick(position, touchX, touchY);
                    return true;
                } else {
                    return false;
                }
            }
        });
        holder.itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touchX = event.getRawX();
                touchY = event.getRawY();
                return false;
            }
        });

        if (matchUser.isTop == 1) {
            holder.itemView.setBackgroundColor(UIUtils.getColor(context, R.color.background_gray_light));
        } else {
            holder.itemView.setBackgroundColor(UIUtils.getColor(context, R.color.background_white));
        }

        // A likeState of 2 shows the super-like icon, the same test MatchUserListAdapter uses.
        if (matchUser.likeState == 2) {
            holder.superLikeView.setVisibility(View.VISIBLE);
        } else {
            holder.superLikeView.setVisibility(View.GONE);
        }
    }

    /**
     * Timer label of the last bound live dating row, shared by bindDatingView, setTtl and
     * removeTTL; it is null when no live row is tracked.
     */
    TextView ttlView = null;

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be built with null and filled later
        // through setData.
        if (mData == null || mData.size() == 0) {
            return 0;
        }
        return mData.size();
    }

    /**
     * Replaces the list reference and redraws every row; changes made to the list in place still
     * need their own notify call.
     */
    public void setData(List<MatchUser> data) {
        mData = data;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.itemLongClickListener = listener;
    }

    /**
     * Looks up the dating row's child views once per inflated layout so binds reuse the
     * references; timerView is the countdown label that may become ttlView.
     */
    public static class DatingViewHolder extends RecyclerView.ViewHolder {
        RoundImageView avatarView;
        TextView nameView, messageView, timeView, timerView;
        ImageView redPointView;
        View rootView;

        public DatingViewHolder(View view) {
            super(view);
            rootView = view;
            avatarView = (RoundImageView) view.findViewById(R.id.riv_image_user_photo);
            nameView = (TextView) view.findViewById(R.id.tv_user_name);
            messageView = (TextView) view.findViewById(R.id.tv_message);
            timeView = (TextView) view.findViewById(R.id.tv_time);
            redPointView = (ImageView) view.findViewById(R.id.iv_red_point);
            timerView = (TextView) view.findViewById(R.id.sc_tv_dating_list_time_remainder);
        }
    }

    /**
     * Chat-row counterpart with no timer view but with the super-like icon.
     */
    public static class ChatUserViewHolder extends RecyclerView.ViewHolder {
        RoundImageView avatarView;
        TextView nameView, messageView, timeView;
        ImageView redPointView, superLikeView;
        View rootView;

        public ChatUserViewHolder(View view) {
            super(view);
            rootView = view;
            avatarView = (RoundImageView) view.findViewById(R.id.riv_image_user_photo);
            nameView = (TextView) view.findViewById(R.id.tv_user_name);
            messageView = (TextView) view.findViewById(R.id.tv_message);
            timeView = (TextView) view.findViewById(R.id.tv_time);
            redPointView = (ImageView) view.findViewById(R.id.iv_red_point);
            superLikeView = (ImageView) view.findViewById(R.id.iv_super_like);
        }
    }
}
