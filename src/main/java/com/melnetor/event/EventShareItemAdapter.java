/*
 * Maps each entry of the package array to an icon and a label in a reused share_item_view cell;
 * the array is held as given, so its order is the adapter's order.
 */
package com.melnetor.event;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import best.sweet.selfie.R;

/**
 * The cells of the web share sheet: one app (by package name, or "more") each, icon and name.
 */
public class EventShareItemAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    private final String[] mPackages;

    public EventShareItemAdapter(Context context, String[] packages) {
        mInflater = LayoutInflater.from(context);
        mPackages = packages;
    }

    @Override
    public int getCount() {
        return mPackages.length;
    }

    @Override
    public Object getItem(int position) {
        // The item is the package-name string itself.
        return mPackages[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled cell when the list offers one; every cell's icon and text are set
        // again below, so nothing stale shows.
        View view = convertView != null ? convertView : mInflater.inflate(R.layout.share_item_view, parent, false);
        int icon;
        // 0 marks "no label resource"; only the default branch leaves it so.
        int name = 0;
        switch (mPackages[position]) {
            case ShareWebUtil.FACEBOOK:
                icon = R.drawable.share_item_facebook;
                name = R.string.share_item_facebook;
                break;
            case ShareWebUtil.WHATSAPP:
                icon = R.drawable.share_item_whatsapp;
                name = R.string.share_item_whatsapp;
                break;
            case ShareWebUtil.MESSENGER:
                icon = R.drawable.share_item_messenger;
                name = R.string.share_item_messenger;
                break;
            case ShareWebUtil.MORE:
                icon = R.drawable.share_item_more;
                name = R.string.share_item_more;
                break;
            // Any other package gets the more icon and its own package name as text:
            // "org.example.app" shows that string.
            default:
                icon = R.drawable.share_item_more;
                break;
        }
        ((ImageView) view.findViewById(R.id.iv_share_item)).setImageResource(icon);
        TextView text = (TextView) view.findViewById(R.id.tv_share_item);
        if (name != 0) {
            text.setText(name);
        } else {
            text.setText(mPackages[position]);
        }
        return view;
    }
}
