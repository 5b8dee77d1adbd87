/*
 * Feeds a ListView one item_help_info row per InfoItem in the list it was built with, showing the
 * item's title and content and hiding whichever of the two is empty. A null or empty list counts
 * as zero rows.
 */
package com.cydelor.challenge.help;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cydelor.challenge.R;
import com.cydelor.common.utils.ArrayUtils;
import com.cydelor.common.utils.StringUtils;
import com.cydelor.common.utils.UIUtils;

import java.util.List;

public class TitleAndContentAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied, so changes to the caller's list show up here.
     */
    private List<TextActivity.ActivityBundleInfo.InfoItem> mData;

    public TitleAndContentAdapter(List<TextActivity.ActivityBundleInfo.InfoItem> list) {
        mData = list;
    }

    @Override
    public int getCount() {
        return ArrayUtils.isEmpty(mData) ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for an empty list; for a non-empty list, an out-of-range position still
        // throws from List.get.
        return ArrayUtils.isEmpty(mData) ? null : mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Returns null instead of a row for null or empty data, a position past the end, or a null
        // item.
        if (ArrayUtils.isEmpty(mData) || position >= mData.size() || mData.get(position) == null) {
            return null;
        }
        TextActivity.ActivityBundleInfo.InfoItem item = mData.get(position);

        // Recycled rows are reused rather than inflated again. Both branches below therefore set
        // visibility explicitly, because a reused row may have been hidden for an earlier item.
        if (convertView == null) {
            convertView = UIUtils.inflate(parent.getContext(), R.layout.item_help_info);
        }
        TextView tvTitle = convertView.findViewById(R.id.tv_title);
        TextView tvContent = convertView.findViewById(R.id.tv_content);

        if (StringUtils.isEmpty(item.title)) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(item.title);
        }

        if (StringUtils.isEmpty(item.content)) {
            tvContent.setVisibility(View.GONE);
        } else {
            tvContent.setVisibility(View.VISIBLE);
            tvContent.setText(item.content);
        }
        return convertView;
    }
}
