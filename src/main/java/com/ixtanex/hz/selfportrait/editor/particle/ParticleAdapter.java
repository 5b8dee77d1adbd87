/*
 * Lists particle templates for the shared resource list adapter. Unlike the other lists, the
 * constructor takes the items directly and does not call reload(); loadItems supplies the
 * factory's list when reloading. Each row tries to show the template's thumbnail from its asset
 * folder, and a tap reports the position and item to the listener.
 */
package com.ixtanex.hz.selfportrait.editor.particle;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;

import com.melnetor.base.OnItemListener;
import com.cydelor.particlelib.bean.ParticleImageEditInfo;
import com.ixtanex.hz.selfportrait.editor.ResourceListAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * The particle templates of the particle brush (shown by the thumb.png of their asset folder),
 * then the shop's (category 17).
 */
public class ParticleAdapter extends ResourceListAdapter<ParticleImageEditInfo> {
    private OnItemListener<ParticleImageEditInfo> mListener = null;

    public ParticleAdapter(Context context, List<ParticleImageEditInfo> items) {
        super(context);
        // The given list is used as it is, not copied, so changes the caller makes to it appear in
        // the adapter.
        mItems = items;
    }

    public void setOnItemClickListener(OnItemListener<ParticleImageEditInfo> listener) {
        mListener = listener;
    }

    public int getPosition() {
        // The same value as getCurrentPosition(), under the name callers use.
        return getCurrentPosition();
    }

    @Override
    protected int getCategory() {
        return 17;
    }

    @Override
    protected List<ParticleImageEditInfo> loadItems() {
        return ParticleImageEditInfoFactory.getListParticleImageEditInfo(mContext);
    }

    @Override
    protected String getName(ParticleImageEditInfo item) {
        return item.getName();
    }

    @Override
    protected void bindItem(Holder holder, ParticleImageEditInfo item) {
        // The thumbnail is cleared first so that a recycled row does not keep another template's
        // picture when this one has none in the assets.
        holder.thumb.setImageDrawable(null);
        try (InputStream in = mContext.getAssets().open(ParticleImageEditInfoFactory.ASSET_DIR + "/" + item.getName() + "/thumb.png")) {
            holder.thumb.setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            // a downloaded template has no thumb in the assets
        }
        holder.name.setTypeface(null);
        holder.name.setText(item.getName());
    }

    @Override
    protected void onItemSelected(View view, int position) {
        if (mListener != null) {
            // The item comes from mItems by raw position, so position must be inside the list.
            mListener.onItemClick(view, position, mItems.get(position));
        }
    }
}
