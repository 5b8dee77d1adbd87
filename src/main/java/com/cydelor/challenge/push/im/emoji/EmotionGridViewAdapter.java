/*
 * Supplies one 28-cell page of the emoji grid. The page index times 28 plus the cell position
 * selects both the code point in ExpressionCache.unicode and the drawable in ExpressionCache.icon;
 * for example, page 2, cell 5 uses entry 61. Page 3 holds emoji only in cells 0 to 13 and puts the
 * delete icon in cell 27. The cells between return empty strings and hide their image.
 */
package com.cydelor.challenge.push.im.emoji;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cydelor.challenge.R;
import com.cydelor.challenge.push.im.ui.ExpressionCache;

public class EmotionGridViewAdapter extends BaseAdapter {


    private Context mContext;
    public int mPageIndex;

    public EmotionGridViewAdapter(Context context, int pageIndex) {
        mContext = context;
        mPageIndex = pageIndex;
    }

    /**
     * Cells per page, four rows of the fragment's seven columns; ITEM_COUNT equals four such
     * pages.
     */
    public static final int ITEM_COUNT_PRE_SIZE = 28;
    public static final int ITEM_COUNT = 112;
    public static final int ICON_COUNT = 95;

    @Override
    public int getCount() {
        return ITEM_COUNT_PRE_SIZE;
    }

    @Override
    public String getItem(int position) {
        if (position >= ITEM_COUNT_PRE_SIZE) {
            return "";
        } else {
            // Page 3 covers entries 84 to 97, so its cells past 13 have no emoji and return an
            // empty string, which the fragment skips.
            if (mPageIndex == 3 && position > 13) {
                return "";
            } else {
                // Character.toChars turns the code point into one UTF-16 char, or into a surrogate
                // pair of two chars for code points above U+FFFF.
                return new String(Character.toChars(ExpressionCache.unicode[mPageIndex * ITEM_COUNT_PRE_SIZE + position]));
            }
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_expression_in_gridview, parent, false);
        }
        // Views are recycled across positions; only this lookup and the image changes below run on
        // each call.
        ImageView imageView = convertView.findViewById(R.id.iv_item);

        if (mPageIndex == 3) {
            if (position < 14) {
                imageView.setImageResource(ExpressionCache.icon[mPageIndex * ITEM_COUNT_PRE_SIZE + position]);
            } else {
                if (position == 27) {
                    imageView.setImageResource(R.drawable.icon_expression_delete);
                } else {
                    imageView.setVisibility(View.GONE);
                }
            }
        } else {
            if (position < ITEM_COUNT_PRE_SIZE) {
                imageView.setImageResource(ExpressionCache.icon[mPageIndex * ITEM_COUNT_PRE_SIZE + position]);
            } else if (position < ITEM_COUNT - 1) {
                imageView.setVisibility(View.GONE);
            } else {
                imageView.setImageResource(R.drawable.icon_expression_delete);
            }
        }

        return convertView;
    }
}
