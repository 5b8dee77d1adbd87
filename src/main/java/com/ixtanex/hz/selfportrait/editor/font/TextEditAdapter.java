/*
 * Lists the text tool's fonts and the shop's, through the shared resource list adapter. The
 * FontFactory items are the list; each row shows the font's name in that typeface, with no
 * picture. Taps go to the listener by position, and the getters read the item at the adapter's
 * current position.
 */
package com.ixtanex.hz.selfportrait.editor.font;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;

import com.ixtanex.hz.selfportrait.editor.ResourceListAdapter;

import java.util.List;

/**
 * The fonts of the text tool (FontFactory's list, each name shown in its own typeface), then the
 * shop's fonts (category 12).
 */
public class TextEditAdapter extends ResourceListAdapter<FontItem> {

    public interface OnClickListener {
        void onClick(int position);
    }

    private final OnClickListener mListener;

    public TextEditAdapter(Context context, OnClickListener listener) {
        super(context);
        // The listener is set before reload(), which loads the list and may trigger binds and
        // selection callbacks.
        mListener = listener;
        reload();
    }

    @Override
    protected int getCategory() {
        return 12;
    }

    @Override
    protected List<FontItem> loadItems() {
        return FontFactory.getListItems(mContext);
    }

    @Override
    protected String getName(FontItem item) {
        return item.getName();
    }

    @Override
    protected void bindItem(Holder holder, FontItem item) {
        // Fonts have no picture, so a recycled row's old thumbnail is cleared.
        holder.thumb.setImageDrawable(null);
        holder.name.setText(item.getName());
        // The typeface is set on a row that other adapters reset to null; it must be set on every
        // bind because holders are reused.
        holder.name.setTypeface(item.getTypeface());
    }

    @Override
    protected void onItemSelected(View view, int position) {
        if (mListener != null) {
            mListener.onClick(position);
        }
    }

    public String getCurrentFontName() {
        // When no item is at the current position, both getters return null.
        FontItem item = getItem(mCurrentPosition);
        return item == null ? null : item.getName();
    }

    public Typeface getCurrentTypeface() {
        FontItem item = getItem(mCurrentPosition);
        return item == null ? null : item.getTypeface();
    }

    /** The text was deleted: the next text starts with the first font again. */
    public void onTextClear() {
        mCurrentPosition = 0;
        notifyDataSetChanged();
    }
}
