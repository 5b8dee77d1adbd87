/*
 * Shows interest strings as pink-text chips flowing left to right in rows, or a grey hint when
 * none qualify. setTextList rebuilds the children and posts layoutViews. Once the chips are
 * measured, layoutViews positions them with setX/setY and sets this view's height. Rows sit a
 * fixed 32dp plus 8dp apart, whatever the chip height.
 */
package com.cydelor.challenge.userprofile.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydelor.challenge.R;
import com.cydelor.common.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class InterestsLayout extends RelativeLayout {
    private final List<TextView> mTextViewList = new ArrayList<>();
    /**
     * Counts only real interest chips, not the hint, unlike the size of mTextViewList.
     */
    private int mInterestTagCount = 0;

    public InterestsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextList(List<String> interests, List<Integer> hidden) {
        removeAllViews();
        mTextViewList.clear();
        mInterestTagCount = 0;
        if (interests != null) {
            for (int i = 0; i < interests.size(); ++i) {
                // An interest is shown when it is non-empty and either no hidden list is given, or
                // hidden has the same size and its entry is 0. A hidden list of another size shows
                // nothing, so the hint appears. For example, interests a, empty and c with flags
                // 0, 0, 1 show only a.
                if (!TextUtils.isEmpty(interests.get(i)) && (hidden == null ||
                        (interests.size() == hidden.size() && hidden.get(i) == 0))) {
                    TextView textView = creatTextView(interests.get(i));
                    mTextViewList.add(textView);
                    addView(textView);
                    ++mInterestTagCount;
                }
            }
        }

        // With no chips, the hint takes their place and is laid out the same way.
        if (mTextViewList.size() == 0) {
            TextView tv = creatHintTextView();
            mTextViewList.add(tv);
            addView(tv);
        }

        // Posting delays placement until the new chips have been measured and report real widths.
        post(new Runnable() {
            @Override
            public void run() {
                layoutViews();
            }
        });
    }

    public int getTagCount() {
        return mInterestTagCount;
    }

    private TextView creatTextView(String text) {
        TextView textView = new TextView(getContext());
        textView.setPadding(UIUtils.dp2px(getContext(), 10), UIUtils.dp2px(getContext(), 8),
                UIUtils.dp2px(getContext(), 10), UIUtils.dp2px(getContext(), 8));
        textView.setGravity(Gravity.CENTER);
        // 单行
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setBackgroundResource(R.drawable.shape_interests_bg);
        textView.setTextColor(Color.parseColor("#FFFF3A6F"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

        textView.setText(text);

        return textView;
    }

    private TextView creatHintTextView() {
        TextView tv = new TextView(getContext());
        tv.setPadding(UIUtils.dp2px(getContext(), 0), UIUtils.dp2px(getContext(), 6),
                UIUtils.dp2px(getContext(), 0), UIUtils.dp2px(getContext(), 6));
        // 默认灰色
        tv.setTextColor(getResources().getColor(R.color.profile_text_color_hint));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        tv.setText(R.string.profile_interest_hint);
        return tv;
    }

    private void layoutViews() {
        int width = getMeasuredWidth();
        // An unmeasured view has width 0; placement is skipped and the height stays unchanged.
        if (width == 0) {
            return;
        }
        int lineWidth = 0;
        int lineHeight = 0;

        int mHorizontalSpacing = UIUtils.dp2px(getContext(), 8);
        for (TextView child : mTextViewList) {
            // 若该TextView添加之后超出当前View的宽度
            if (lineWidth + child.getWidth() > getMeasuredWidth()) {
                // Each wrap moves down a fixed 32dp plus the 8dp gap, whatever the chip's real
                // height.
                lineHeight = lineHeight + mHorizontalSpacing + UIUtils.dp2px(getContext(), 32);
                lineWidth = 0;
            }

            child.setX(lineWidth);
            child.setY(lineHeight);

            lineWidth = lineWidth + child.getWidth() + mHorizontalSpacing;
        }

        // At a density of 3, one wrap puts the last row at 24+96=120px, and adding 40dp (120px)
        // gives a height of 240px.
        getLayoutParams().height = lineHeight + UIUtils.dp2px(getContext(), 40);
        requestLayout();
    }
}
