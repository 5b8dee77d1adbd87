/*
 * Lays out six fixed slot views in a square as wide as the width the view is offered. The
 * constructor creates and adds every slot once and ties each click to its index. onMeasure sizes
 * the slots from a third of the width, and onLayout places them by a fixed cell table. Each slot
 * is shrunk by two gaps and placed one gap in from its cell's corner. Callers fill slots through
 * getItem and setBitmap.
 */
package com.cydelor.challenge.userprofile.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cydelor.challenge.R;
import com.cydelor.common.utils.UIUtils;
import com.cydelor.common.utils.bitmap.BitmapServerUtil;
import com.cydelor.common.utils.glide.GlideImageView;

/**
 * The six head-image slots of the profile editor on a square: slot 0 takes the top-left 2x2 of a
 * 3x3 grid, slots 1 and 2 the right column, slots 3 to 5 the bottom row.
 */
public class UserPhotoEditView extends ViewGroup {

    public static final int SLOT_COUNT = 6;

    public interface OnItemClickListener {
        void onItemClicked(int index);
    }

    private final UserPhotoEditItemView[] mItems = new UserPhotoEditItemView[SLOT_COUNT];
    private OnItemClickListener mOnItemClickListener;

    public UserPhotoEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < SLOT_COUNT; i++) {
            // A final copy of i that the click listener can capture.
            final int index = i;
            mItems[i] = new UserPhotoEditItemView(context);
            mItems[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClicked(index);
                    }
                }
            });
            addView(mItems[i]);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * null outside 0 to 5.
     */
    public UserPhotoEditItemView getItem(int index) {
        return index >= 0 && index < SLOT_COUNT ? mItems[index] : null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec is ignored, so the view is always square with a side equal to the
        // offered width.
        int size = MeasureSpec.getSize(widthMeasureSpec);
        // Integer division: a 301 px width gives 100 px cells and leaves one pixel unused at the
        // right and bottom.
        int cell = size / 3;
        for (int i = 0; i < SLOT_COUNT; i++) {
            int span = i == 0 ? cell * 2 : cell;
            // Each slot loses one gap on each side. With 100 px cells and 3 dp equal to 9 px, slot
            // 0 is 191 px square and the others are 91 px.
            int spec = MeasureSpec.makeMeasureSpec(span - 2 * gap(), MeasureSpec.EXACTLY);
            mItems[i].measure(spec, spec);
        }
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cell = (r - l) / 3;
        // Column and row of each slot's top-left cell, in slot order. Slot 0 at (0,0) spans two
        // cells each way, so column 2 and row 2 hold the rest.
        int[][] cells = {{0, 0}, {2, 0}, {2, 1}, {0, 2}, {1, 2}, {2, 2}};
        for (int i = 0; i < SLOT_COUNT; i++) {
            int left = cells[i][0] * cell + gap();
            // With 100 px cells and a 9 px gap, slot 4 sits at left 109, top 209.
            int top = cells[i][1] * cell + gap();
            mItems[i].layout(left, top, left + mItems[i].getMeasuredWidth(), top + mItems[i].getMeasuredHeight());
        }
    }

    private int gap() {
        // Converted on every call, so it follows the current display density.
        return UIUtils.dp2px(getContext(), 3);
    }

    /**
     * One slot: the image, an add sign when empty, a red frame when the server found the image
     * illegal.
     */
    public static class UserPhotoEditItemView extends FrameLayout {

        private final GlideImageView mImageView;
        private final ImageView mAddView;

        public UserPhotoEditItemView(Context context) {
            super(context);
            setBackgroundResource(R.drawable.shape_headimage_gray_bg_normal);
            mImageView = new GlideImageView(context, null);
            mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            mAddView = new ImageView(context);
            mAddView.setImageResource(R.drawable.icon_profile_photo_add);
            addView(mAddView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }

        /**
         * @param urlOrPath the image (a URL or a local file); null for an empty slot
         */
        public void setBitmap(String urlOrPath, boolean illegal) {
            // An empty slot hides the image and shows the add sign.
            if (urlOrPath == null) {
                mImageView.setImageDrawable(null);
                mImageView.setVisibility(GONE);
                mAddView.setVisibility(VISIBLE);
            } else {
                mImageView.setVisibility(VISIBLE);
                mImageView.setImageUrl(urlOrPath).setScaleType(BitmapServerUtil.Scale.C_300_300)
                        .setPlaceHold(R.drawable.placehold_image_150).load();
                mAddView.setVisibility(GONE);
            }
            // The padding lets the red background show as a 3 dp frame around the image.
            int pad = illegal ? UIUtils.dp2px(getContext(), 3) : 0;
            setPadding(pad, pad, pad, pad);
            // Red marks an illegal image. Otherwise the gray shape replaces the transparent colour
            // just set.
            setBackgroundColor(illegal ? Color.RED : Color.TRANSPARENT);
            if (!illegal) {
                setBackgroundResource(R.drawable.shape_headimage_gray_bg_normal);
            }
        }
    }
}
