/*
 * Grid adapter that binds PointResourceInfo items to PointListCardItemView cells and remembers
 * which big color tag each day count was drawn with. Each bind sizes the card image, fills or
 * hides its text and, for the first four positions, picks a color by position. It stores the
 * matching _big tag under the item's dayNum. PointListActivity reads that map through
 * getCardViewColor so the exchange page shows the same color.
 */
package com.melnetor.point.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import best.sweet.selfie.R;

import com.melnetor.point.presenter.PointResourceInfo;
import com.cydelor.common.adapter.recyclerview.BaseViewHolder;
import com.cydelor.common.adapter.recyclerview.GridRecyclerViewAdapter;
import com.cydelor.common.utils.UIUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PointListItemAdapter extends GridRecyclerViewAdapter<PointResourceInfo>{

    private List<PointResourceInfo> mList;
    /**
     * Keyed by dayNum, so two items with the same day count share one entry and the later bind
     * wins; empty until cells are bound.
     */
    private Map<Integer,String> colorMap = new HashMap<>();

    public PointListItemAdapter(Context context, List<PointResourceInfo> list, RecyclerView recyclerView) {
        super(context, list, recyclerView);
        mList = list;
    }

    @Override
    public BaseViewHolder createViewHolderByViewType(Context context, int viewType) {
        // Inflated with no parent, so layout params set later decide the card size.
        View view = LayoutInflater.from(mContext).inflate(R.layout.point_card_detail_view,null);
        return new CardItemViewHolder(view);
    }

    /**设置list item大小
     *表格中间间隙
     * @param view
     * @param position
     */
    public void setItemViewLayoutParam(View view, int position) {
        // Item width is the screen width minus two 15dp edges and three 12dp gaps, halved; e.g.
        // 1080 px at density 3 gives (1080 - 90 - 108) / 2 = 441, and the 1.0 ratio makes it 441 x
        // 441.
        int width = mContext.getResources().getDisplayMetrics().widthPixels;
        int itemWidth = ((width  - UIUtils.dp2px(mContext,15) * 2) - UIUtils.dp2px(mContext, 12) * 3) / 2;
        RelativeLayout.LayoutParams itemParm = new RelativeLayout.LayoutParams(itemWidth, (int) ((float) itemWidth /1.0f));
        // Even positions are the left column: 12dp outside and 6dp toward the middle; odd
        // positions mirror it.
        if (position % 2 == 0) {
            itemParm.leftMargin = UIUtils.dp2px(mContext,12);
            itemParm.rightMargin = UIUtils.dp2px(mContext,6);
        } else { //item right
            itemParm.leftMargin = UIUtils.dp2px(mContext,6);
            itemParm.rightMargin = UIUtils.dp2px(mContext,12);
        }
        view.setLayoutParams(itemParm);
    }

    public String getCardViewColor(PointResourceInfo info) {
        if (info != null) {
            // Returns null when the item is null, has not been bound yet, or sits at position 4 or
            // higher without another item of the same dayNum.
            if (colorMap.get(info.dayNum) != null) {
                return colorMap.get(info.dayNum);
            }
        }
        return null;
    }


    private class CardItemViewHolder extends BaseViewHolder<PointResourceInfo>{

        private PointListCardItemView mCardView;
        /**
         * Indexed by position, so only four colors exist and the plain and big arrays must stay in
         * the same order.
         */
        private String[] colorTag = {PointListCardItemView.COLOR_BLUE, PointListCardItemView.COLOR_YELLOW, PointListCardItemView.COLOR_GREEN, PointListCardItemView.COLOR_RED};
        private String [] colorBigTag = {PointListCardItemView.COLOR_BLUE_BIG,PointListCardItemView.COLOR_YELLOW_BIG,PointListCardItemView.COLOR_GREEN_BIG,PointListCardItemView.COLOR_RED_BIG};

        public CardItemViewHolder(View view) {
            super(view);
            mCardView = (PointListCardItemView) view.findViewById(R.id.card_item_view);
        }

        @Override
        public void bindView(int position) {

        }

        @Override
        public void bindData(int position, PointResourceInfo info, int viewType) {

            // Only the card image is resized; the texts are laid out inside the inflated card.
            setItemViewLayoutParam(mCardView.mIvBg, position);

            // Zero days or zero price marks a placeholder, whose texts are hidden instead of
            // showing 0.
            if (info.dayNum != 0 && info.priceNum != 0) {
                mCardView.setName(""+info.dayNum, ""+info.priceNum);
            } else {
                mCardView.hideDetailView();
            }

            // Positions 4 and up get no color call and no map entry, so those cells keep their
            // current image.
            if (position < colorTag.length) {
                mCardView.setBackgroundColor(colorTag[position]);
                colorMap.put(info.dayNum,colorBigTag[position]);
            }
        }
    }

}
