/*
 * Builds a vertical list with one inflated row per hobby category. Each row shows a category icon,
 * the category name as a hint or the selected hobbies as text, and a HobbiesTagLayout of chips.
 * The editable, hide-invalid, reverse and divider-height settings are read only inside
 * updateHobbies, so they must be set before it is called to take effect. Row taps go to a single
 * listener along with the category's index in the list passed to updateHobbies.
 */
package com.cydelor.challenge.userprofile.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydelor.challenge.R;
import com.cydelor.common.utils.UIUtils;
import com.cydelor.login.model.Hobbies;

import java.util.ArrayList;
import java.util.List;

/**
 * 展示 Hobbies {@link HobbiesTagLayout}
 */
public class HobbiesContainerLayout extends LinearLayout implements View.OnClickListener {

    /**
     * Category icons, picked by category id minus 1.
     */
    private int[] mHobbiesIconRes = new int[]{
            R.drawable.profile_hobby_sports, R.drawable.profile_hobby_music,
            R.drawable.profile_hobby_food, R.drawable.profile_hobby_films,
            R.drawable.profile_hobby_books, R.drawable.profile_hobby_travel
    };

    /**
     * Divider height in dp, converted to pixels for each row; 0 until setDividerHeight is called.
     */
    private float mDividerHeight;
    private Context mContext;
    // 是否可编辑，
    private boolean mEditable;
    // 隐藏不包含标签的item
    private boolean mHideInvalidTag;
    private boolean mLayoutReverse;
    private List<Hobbies> mHobbies;
    private OnHobbyClickListener mListener;

    public HobbiesContainerLayout(Context context) {
        super(context);
        init(context);
    }

    public HobbiesContainerLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HobbiesContainerLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        mContext = context;
        mHobbies = new ArrayList<>();
    }

    public void updateHobbies(List<Hobbies> hobbies) {
        // A null list leaves the current rows untouched, while an empty list clears them.
        if (hobbies == null) {
            return;
        }
        removeAllViews();
        mHobbies.clear();
        mHobbies.addAll(hobbies);
        for (int i = 0; i < mHobbies.size(); i++) {
            // Skipped categories still use up their index, so row tags keep the original list
            // positions; hiding the category at index 0 leaves the first row tagged 1.
            if (mHideInvalidTag && !mHobbies.get(i).hasValidTag()) {
                continue;
            }

            View view = LayoutInflater.from(mContext).inflate(R.layout.item_hobbies_category, this, false);
            ImageView ivCategoryIcon = (ImageView) view.findViewById(R.id.iv_hobbies_category_icon);
            ImageView ivArrow = (ImageView) view.findViewById(R.id.iv_hobbies_arrow);
            TextView tvHint = (TextView) view.findViewById(R.id.tv_hobbies_category_hint);
            View dividerView = view.findViewById(R.id.view_item_hobby_divider);
            HobbiesTagLayout tagLayout = (HobbiesTagLayout) view.findViewById(R.id.view_hobby_tag);

            Hobbies hobbieBean = hobbies.get(i);
            // 设置每个类型的Hint
            if (!TextUtils.isEmpty(hobbieBean.categoryFullName)) {
                tvHint.setHint(hobbieBean.categoryFullName);
            }

            // Non-empty selected hobbies text replaces the hint on the row.
            String selectStr = hobbieBean.getSelectedHobbies();
            if (!TextUtils.isEmpty(selectStr)) {
                tvHint.setText(selectStr);
            }
            tagLayout.setTextList(hobbieBean, i);

            tagLayout.setLayoutReverse(mLayoutReverse);

            // The arrow is only ever made visible here; with editing off it keeps the visibility
            // set by the row layout.
            if (mEditable) {
                ivArrow.setVisibility(View.VISIBLE);
            }
            // Only the upper bound is checked: ids 1 to 6 map to the six icons, and an id above 6
            // leaves the icon unset.
            if (hobbieBean.id - 1 < mHobbiesIconRes.length) {
                ivCategoryIcon.setImageResource(mHobbiesIconRes[hobbieBean.id - 1]);
            }

            LayoutParams dividerParams = (LinearLayout.LayoutParams) dividerView.getLayoutParams();
            dividerParams.height = UIUtils.dp2px(mContext, mDividerHeight);
            dividerView.setLayoutParams(dividerParams);

            // The list index is stored as the row's tag and read back in onClick.
            view.setTag(i);
            view.setOnClickListener(this);
            addView(view);
        }
    }

    public void setDividerHeight(float dividerHeight) {
        mDividerHeight = dividerHeight;
    }

    public void setEditable(boolean editable) {
        mEditable = editable;
    }

    public void setHideInvalidTag(boolean hide) {
        mHideInvalidTag = hide;
    }

    public void setReverse(boolean reverse) {
        this.mLayoutReverse = reverse;
    }

    public void setOnHobbyClickListener(OnHobbyClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // The tag is the Integer set in updateHobbies, so unboxing it is safe for rows built
        // there.
        int position = (int) v.getTag();
        if (this.mListener != null) {
            this.mListener.onHobbyClick(v, position);
        }
    }

    public interface OnHobbyClickListener {
        void onHobbyClick(View item, int position);
    }
}
