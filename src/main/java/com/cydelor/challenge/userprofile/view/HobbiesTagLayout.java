/*
 * Shows a category's selected hobby tags as coloured single-line chips flowing in rows, or a grey
 * hint with the category name when none is selected. setTextList rebuilds the children and then
 * posts layoutViews. After a layout pass has given the chips their sizes, layoutViews places each
 * chip with setX/setY and sets this view's height to fit. mLayoutReverse is read only in that
 * posted step, so setting it right after setTextList still applies.
 */
package com.cydelor.challenge.userprofile.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydelor.common.utils.UIUtils;
import com.cydelor.login.model.Hobbies;

import java.util.ArrayList;
import java.util.List;

/**
 * Hobby 中各个类别点中的tag
 *
 */
public class HobbiesTagLayout extends RelativeLayout {

    /**
     * Tag background colours, indexed by hobby id minus 1. An id above 6 gets no background in
     * createTextView; an id below 1 throws there.
     */
    private String[] mTagColor = new String[]{
            "#FFACEB52", "#FFFFDA72", "#FFFF9D8D", "#FFB485E2", "#FF96E0FF", "#FFFF8DD1"};
    /**
     * When true, chips fill each row starting at the right edge and moving left.
     */
    private boolean mLayoutReverse;

    /**
     * Chips, or the single hint, in the order added; layoutViews places them in this order.
     */
    private final List<TextView> mTextViewList = new ArrayList<>();

    public HobbiesTagLayout(Context context) {
        super(context);
    }

    public HobbiesTagLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HobbiesTagLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setLayoutReverse(boolean reverse) {
        this.mLayoutReverse = reverse;
    }

    public void setTextList(Hobbies data, int i) {
        removeAllViews();
        mTextViewList.clear();
        if (data != null) {
            if (data.mTagsList != null && data.mTagsList.size() > 0) {
                for (int j = 0; j < data.mTagsList.size(); j++) {
                    if (data.mTagsList.get(j).selected) {
                        // Only selected tags become chips, coloured by the category id minus 1.
                        TextView textView = createTextView(data.mTagsList.get(j).tag, data.id - 1);
                        mTextViewList.add(textView);
                        addView(textView);
                    }
                }
            }

            // 若选择的tag个数为0，则显示提示信息
            if (mTextViewList.size() == 0) {
                TextView tv = createHintTextView(data.categoryFullName);
                mTextViewList.add(tv);
                addView(tv);

            }
        }

        // Posting delays placement until the new children have been measured; calling it directly
        // would read a width of 0 for each new chip.
        post(new Runnable() {
            @Override
            public void run() {
                layoutViews();
            }
        });
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    public int getTagCount() {
        // Counts the hint view too, so this is 1 when nothing is selected.
        return mTextViewList.size();
    }

    private TextView createTextView(String text, int finalI) {
        TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER);
        // 单行
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setPadding(UIUtils.dp2px(getContext(), 8), UIUtils.dp2px(getContext(), 4),
                UIUtils.dp2px(getContext(), 8), UIUtils.dp2px(getContext(), 4));
        // Only the upper bound is checked, so an out-of-range index above the table simply leaves
        // the chip without a background.
        if (finalI < mTagColor.length) {
            textView.setBackgroundDrawable(createShape(4, Color.parseColor(mTagColor[finalI])));
        }
        textView.setTextColor(Color.parseColor("#FF333333"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        textView.setText(text);
        return textView;
    }

    private TextView createHintTextView(String text) {
        TextView tv = new TextView(getContext());
        // 默认灰色
        tv.setTextColor(Color.parseColor("#FF999999"));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        tv.setText(text);
        return tv;
    }

    private void layoutViews() {
        int lineWidth = 0;
        int lineHeight = 0;
        int lineTop = 0;
        int width = getMeasuredWidth();

        // A width of 0 means this view is not measured yet, and then nothing is placed and the
        // height is left as it was.
        if (width != 0) {
            // The same 8dp gap separates chips in a row and rows from each other.
            int mHorizontalSpacing = UIUtils.dp2px(getContext(), 8);

            lineWidth = mLayoutReverse ? width : 0;
            for (int i = 0; i < mTextViewList.size(); i++) {
                TextView child = mTextViewList.get(i);
                int childHeight = child.getHeight();
                int childWidth = child.getWidth();
                // The row height used for the final size comes from the first child only.
                if (i == 0) {
                    lineHeight = childHeight;
                }

                if (mLayoutReverse) {
                    // From the right edge: with width 300px, a 24px gap and chips 120, 120 and 100
                    // wide, the chips land at x=180 and x=36, leaving 12. The third chip gives
                    // 12-100<0, so it wraps and lands at x=200.
                    if (lineWidth - childWidth < 0) {
                        lineTop = lineTop + mHorizontalSpacing + childHeight;
                        lineWidth = width;
                    }

                    child.setX(lineWidth - childWidth);
                    child.setY(lineTop);
                    lineWidth = lineWidth - childWidth - mHorizontalSpacing;
                } else {
                    // 若该TextView添加之后超出当前View的宽度
                    if (lineWidth + childWidth > width) {
                        // From the left with the same numbers, the chips land at x=0 and x=144,
                        // leaving 288. The third chip gives 288+100>300, so it wraps to x=0 one
                        // row down.
                        lineTop = lineTop + mHorizontalSpacing + childHeight;
                        lineWidth = 0;
                    }

                    child.setX(lineWidth);
                    child.setY(lineTop);
                    lineWidth = lineWidth + childWidth + mHorizontalSpacing;
                }
            }
            // The height is the top of the last row plus the first child's height.
            getLayoutParams().height = lineTop + lineHeight;
            this.requestLayout();
        }
    }

    /**
     * Builds a filled rounded rectangle whose corner radius is given in dp.
     */
    public Drawable createShape(int cornerRadiusDp, int colorInt) {
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(UIUtils.dp2px(getContext(), cornerRadiusDp));
        shape.setStroke(0, colorInt);
        shape.setColor(colorInt);
        return shape;
    }
}
