/*
 * Renders a horizontal, centered row of small square dot images, one per page, with the dot at the
 * selected index drawn from the selected drawable. setLength sets the count and draws. setSelected
 * clears the row and rebuilds every dot, so a new index or new drawables take effect. draw only
 * appends children and does not remove existing ones.
 */
package com.melnetor.homepage.topbanner.indicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import best.sweet.selfie.R;

import com.cydelor.common.utils.UIUtils;

public class ViewPagerIndicator extends LinearLayout {
    private int sum = 0;
    private int selected = 0;
    /**
     * Both ids start as the same resource, so the selected dot looks different only after the
     * three-argument setSelected supplies distinct ids.
     */
    private int selectedId = R.drawable.shape_view_pager_rect_indicator_unselected;
    private int unselectedId = R.drawable.shape_view_pager_rect_indicator_unselected;
    private Context context;

    public ViewPagerIndicator(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    public void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
    }

    public void setLength(int sum) {
        this.sum = sum;
        selected = 0;
        draw();
    }

    public void setSelected(int position) {
        removeAllViews();
        // Wraps an absolute page position into the dot range, e.g. position 7 with sum 3 selects
        // dot 1; a zero sum selects 0 and avoids the modulo by zero.
        selected = sum == 0 ? 0 : position % sum;
        draw();
    }

    public void setSelected(int position, int selectedId, int unselectedId) {
        removeAllViews();
        this.selectedId = selectedId;
        this.unselectedId = unselectedId;
        selected = sum == 0 ? 0 : position % sum;
        draw();
    }

    public void draw() {
        // Each dot is 7dp square with a 3dp margin on every side, so adjacent dots start 13dp
        // apart.
        int size = UIUtils.dp2px(context, 7f);
        int margin = UIUtils.dp2px(context, 3f);
        for (int i = 0; i < sum; i++) {
            ImageView imageView = new ImageView(context);
            LayoutParams layoutParams = new LayoutParams(size, size);
            layoutParams.setMargins(margin, margin, margin, margin);
            imageView.setLayoutParams(layoutParams);
            if (i == selected) {
                imageView.setImageDrawable(getResources().getDrawable(selectedId));
            } else {
                imageView.setImageDrawable(getResources().getDrawable(unselectedId));
            }
            addView(imageView);
        }
    }

    public float getDistance() {
        // Needs at least two laid-out dots, otherwise getChildAt returns null; with the sizes from
        // draw the result is 13dp in pixels.
        return getChildAt(1).getX() - getChildAt(0).getX();
    }

    public int getSelected() {
        return selected;
    }

    public int getSum() {
        return sum;
    }
}
