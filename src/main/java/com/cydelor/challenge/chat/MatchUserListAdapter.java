/*
 * Binds matched users into a RecyclerView, optionally preceded by one header row that shows a like
 * count. When the count set through setLikeNum is non-zero, position 0 becomes the header and
 * every user row shifts down by one, so getItemCount, getItemViewType and onBindViewHolder all
 * apply the same offset. User rows load the avatar, show super-like and just-added marks, and
 * report their list index to the click listeners. The header pulses its number when the count
 * changes and reports INDEX_LIKE_NUMBER when tapped.
 */
package com.cydelor.challenge.chat;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydelor.challenge.R;
import com.cydelor.challenge.base.OnItemClickListener;
import com.cydelor.challenge.base.OnItemLongClickListener;
import com.cydelor.challenge.push.im.ui.RoundImageView;
import com.cydelor.challenge.server.model.MatchUser;
import com.cydelor.common.utils.ArrayUtils;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.UIUtils;
import com.cydelor.common.utils.bitmap.BitmapServerUtil;
import com.cydelor.common.utils.glide.GlideUtil;

import java.util.List;

public class MatchUserListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Index passed to the click listener for the header row, which has no entry in the data list.
     */
    public static final int INDEX_LIKE_NUMBER = -1;
    private static final int ITEM_TYPE_MATCH = 1;
    private static final int ITEM_TYPE_LIKE = 0;
    protected OnItemClickListener itemClickListener;
    protected OnItemLongClickListener itemLongClickListener;
    public float touchX = 0;
    public float touchY = 0;
    private Context mContext;
    private List<MatchUser> mDataList;
    /**
     * Scale animation for the header count. It is created on the first header bind and dropped
     * after a bind with an unchanged count, so the next change builds a fresh one on the current
     * number view.
     */
    private AnimatorSet mAnimSet;
    /**
     * Like count for the header, where 0 means no header row; setLikeNum never stores a negative
     * value.
     */
    private long mLikeNum;

    public MatchUserListAdapter(Context context, List<MatchUser> dataList) {
        mContext = context;
        mDataList = dataList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE_MATCH) {
            return new ViewHolder(
                    UIUtils.inflate(parent.getContext(), R.layout.item_user_in_match_list));
        } else {
            return new LikedViewHolder(
                    UIUtils.inflate(parent.getContext(), R.layout.item_user_in_match_like_tip));
        }
    }

    @Override
    @TargetApi(16)
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        LogUtils.d("ViewHolder", "onBindViewHolder: position = " + position + ", viewType = " + getItemViewType(position));
        if (holder instanceof ViewHolder) {
            final ViewHolder holder_ = (ViewHolder) holder;
            int index = position;
            // Maps the adapter position to a list index by removing the header slot; for example,
            // with a header, position 2 reads mDataList.get(1).
            if (mLikeNum != 0) {
                index--;
            }
            if (ArrayUtils.isEmpty(mDataList)) {
                return;
            }
            final MatchUser user = mDataList.get(index);
            if (user == null) {
                return;
            }
            // Listeners are attached only if they are registered at bind time, so the listener
            // setters should be called before rows are bound. The reported index is the list
            // index, not the adapter position.
            if (itemClickListener != null) {
                final int itemPosition = index;
                holder_.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        itemClickListener.onClick(itemPosition, ITEM_TYPE_MATCH);
                    }
                });
            }
            if (itemLongClickListener != null) {
                final int itemPosition = index;
                holder_.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        itemLongClickListener.onClick(itemPosition, touchX, touchY);
                        return true;
                    }
                });
            }

            holder_.itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    touchX = event.getRawX();
                    touchY = event.getRawY();
                    return false;
                }
            });

            // The tag is set even for the placeholder entry, so a late download for a previous
            // user of this recycled view fails the URL check.
            holder_.photoView.setTag(R.id.riv_image_user_photo, user.getHeadImageUrl());
            // A list holding only an entry with uid "-1" is drawn as an add icon when there is no
            // header, and its photo is hidden when the header is shown.
            if (mDataList.size() == 1 && "-1".equals(mDataList.get(index).uid)) {
                if (mLikeNum == 0) {
                    holder_.photoView.setVisibility(View.VISIBLE);
                    holder_.photoView.setImageResource(R.drawable.sc_icon_add_round);
                } else {
                    holder_.photoView.setVisibility(View.GONE);
                }
            } else {
                holder_.photoView.setVisibility(View.VISIBLE);
                holder_.photoView.setImageResource(R.drawable.placehold_image_150);
                GlideUtil.getInstance(holder_.itemView.getContext()).setImageUrl(user.getHeadImageUrl()).setScaleType(BitmapServerUtil.Scale.C_100_100).addListener(new GlideUtil.Callback() {
                    @Override
                    public void onLoadFailed() {
                    }

                    @Override
                    public void onResourceReady(Bitmap bitmap, String url) {
                        // The bitmap is applied only if the view still carries this URL, because
                        // the holder may have been rebound before the download finished.
                        if (url.equals(holder_.photoView.getTag(R.id.riv_image_user_photo))) {
                            holder_.photoView.setImageBitmap(bitmap);
                        }
                    }
                }).download();
            }

            if (user.likeState == 2) {
                holder_.superLikeView.setVisibility(View.VISIBLE);
            } else {
                holder_.superLikeView.setVisibility(View.GONE);
            }

            holder_.newMessageTipView.setVisibility(user.hasJustBeenAdd ? View.VISIBLE : View.GONE);

        } else {
            LikedViewHolder holder_ = (LikedViewHolder) holder;

            if (mAnimSet == null) {
                // Both axes go from 1 to 2 and back to 1 over 600 ms, played together as one pulse
                // on the number view captured here.
                ObjectAnimator animator1 = ObjectAnimator.ofFloat(holder_.numberView, "scaleX", 1.0f, 2f, 1.0f).setDuration(600);
                ObjectAnimator animator2 = ObjectAnimator.ofFloat(holder_.numberView, "scaleY", 1.0f, 2f, 1.0f).setDuration(600);
                mAnimSet = new AnimatorSet();
                mAnimSet.playTogether(animator1, animator2);
            }

            // The tag holds the count this view last showed; with no tag, the current count is
            // assumed, so the first bind does not animate. For example, tag 3 with mLikeNum 5
            // starts the pulse, while a later rebind with 5 cancels it and resets the scale to 1.
            long oldLikeNum = holder_.numberView.getTag() == null ? mLikeNum : (Long) holder_.numberView.getTag();
            // Counts above 99 show "99+", and others show a plus sign and the number, so 7 gives
            // "+7" and 150 gives "99+".
            holder_.numberView.setText(mLikeNum > 99 ? "99+" : "+" + mLikeNum);
            holder_.numberView.setTag(mLikeNum);
            if (oldLikeNum != mLikeNum) {
                mAnimSet.start();
            } else {
                mAnimSet.cancel();
                holder_.numberView.setScaleX(1f);
                holder_.numberView.setScaleY(1f);
                mAnimSet = null;
            }

            // The background drawable is started as a frame animation when one is present; the
            // cast requires any drawable in that view to be an AnimationDrawable.
            AnimationDrawable animationDrawable = (AnimationDrawable) holder_.bgView.getDrawable();
            if (animationDrawable != null) {
                animationDrawable.start();
            }

            holder_.bgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onClick(INDEX_LIKE_NUMBER, ITEM_TYPE_LIKE);
                    }
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        // Without a header the count is the list size; with one it adds the header, and an empty
        // or null list still yields the single header row.
        if (mLikeNum == 0) {
            return ArrayUtils.isEmpty(mDataList) ? 0 : mDataList.size();
        } else {
            return ArrayUtils.isEmpty(mDataList) ? 1 : mDataList.size() + 1;
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (mLikeNum != 0 && position == 0) {
            return ITEM_TYPE_LIKE;
        } else {
            return ITEM_TYPE_MATCH;
        }
    }

    public void setData(List<MatchUser> data) {
        mDataList = data;
        notifyDataSetChanged();
    }

    public void setLikeNum(long num) {
        // Negative counts are ignored; any accepted value redraws all rows, because it can add or
        // remove the header and shift every position.
        if (num >= 0) {
            mLikeNum = num;
            notifyDataSetChanged();
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.itemLongClickListener = listener;
    }

    /**
     * Holds the avatar, super-like and new-message views of a user row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        RoundImageView photoView;
        ImageView superLikeView, newMessageTipView;

        public ViewHolder(View view) {
            super(view);
            photoView = (RoundImageView) view.findViewById(R.id.riv_image_user_photo);
            superLikeView = (ImageView) view.findViewById(R.id.iv_super_like);
            newMessageTipView = (ImageView) view.findViewById(R.id.iv_new_message_tips);
        }
    }

    /**
     * Holds the header's animated background and its count text.
     */
    public static class LikedViewHolder extends RecyclerView.ViewHolder {
        ImageView bgView;
        TextView numberView;

        public LikedViewHolder(View view) {
            super(view);
            bgView = (ImageView) view.findViewById(R.id.iv_match_like_number_bg);
            numberView = (TextView) view.findViewById(R.id.tv_match_list_like_number);
        }
    }
}
