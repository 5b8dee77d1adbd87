/*
 * Lists the graffiti brushes for the shared resource list adapter. loadItems reads each asset
 * folder under graffiti/, then each downloaded name, through loadBrush. loadBrush parses the
 * folder's mode file and numbered PNGs into a Brush, and drops the folder when anything is
 * unreadable. The getters look up a brush by position and fall back to null, or to the eraser
 * mode, when there is none. clear() deselects all brushes, and destroy() empties the list.
 */
package com.ixtanex.hz.selfportrait.editor.graffiti;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.melnetor.base.ResourceOrder;
import com.cydelor.shop.extension.model.ResourceUtil;
import com.ixtanex.hz.selfportrait.editor.ResourceListAdapter;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The brushes of the graffiti tool, then the shop's (category 14). A brush is a folder, in the
 * assets under graffiti/ or downloaded (the names ResourceOrder lists for category 14): its
 * pictures 0.png, 1.png, ... and a file "mode" holding its GraffitiView mode (1 a pattern pen,
 * 2 one picture stamped, 3 pictures stamped in turn, 4 mosaic).
 */
public class GraffitiAdapter extends ResourceListAdapter<GraffitiAdapter.Brush> {
    private static final String ASSET_DIR = "graffiti";

    public interface GraffitiAdapterCallback {
        void onGraffitiSelect(int position);
    }

    /** One brush: its name, mode and pictures. */
    public static class Brush {
        final String name;
        final int mode;
        final Bitmap[] bitmaps;

        Brush(String name, int mode, Bitmap[] bitmaps) {
            this.name = name;
            this.mode = mode;
            this.bitmaps = bitmaps;
        }
    }

    private final GraffitiAdapterCallback mCallback;

    public GraffitiAdapter(Context context, GraffitiAdapterCallback callback) {
        super(context);
        mCallback = callback;
        // The callback is stored before reload() fills the list, so selection events during
        // loading can reach it.
        reload();
    }

    @Override
    protected int getCategory() {
        return 14;
    }

    @Override
    protected List<Brush> loadItems() {
        List<Brush> brushes = new ArrayList<Brush>();
        try {
            // ResourceListAdapter.folders filters the asset entries before each name is tried as a
            // brush folder; asset brushes come before downloaded ones.
            for (String name : folders(mContext.getAssets().list(ASSET_DIR))) {
                Brush brush = loadBrush(name, ASSET_DIR + "/" + name, true);
                if (brush != null) {
                    brushes.add(brush);
                }
            }
        } catch (IOException e) {
            // no brushes in the assets
        }
        String[] downloaded = ResourceOrder.getSequenceResourceUnique(14);
        if (downloaded != null) {
            for (String name : downloaded) {
                // A downloaded brush path is the download directory constant with the name
                // appended directly.
                Brush brush = loadBrush(name, ResourceUtil.DOWNLOAD_FILE_PATH_GRAFFITI + name, false);
                if (brush != null) {
                    brushes.add(brush);
                }
            }
        }
        return brushes;
    }

    private InputStream open(String path, boolean asset) throws IOException {
        // The same relative layout is read either from the APK assets or from the file system,
        // depending on where the brush came from.
        return asset ? mContext.getAssets().open(path) : new FileInputStream(path);
    }

    private Brush loadBrush(String name, String dir, boolean asset) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(open(dir + "/mode", asset)))) {
            // Only the first line counts. An empty file gives a null line, and a non-number fails
            // to parse; both are RuntimeExceptions that make the whole brush null.
            int mode = Integer.parseInt(reader.readLine().trim());
            List<Bitmap> bitmaps = new ArrayList<Bitmap>();
            // Pictures are read as 0.png, 1.png, … until the first name that cannot be opened. A
            // gap therefore ends the list: with 0, 1 and 3 present, only 0 and 1 are kept.
            for (int i = 0; ; i++) {
                try (InputStream in = open(dir + "/" + i + ".png", asset)) {
                    bitmaps.add(BitmapFactory.decodeStream(in));
                } catch (IOException end) {
                    break;
                }
            }
            // A folder with a mode file but no 0.png yields no brush, so bitmaps[0] always exists
            // for bindItem.
            return bitmaps.isEmpty() ? null : new Brush(name, mode, bitmaps.toArray(new Bitmap[0]));
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    @Override
    protected String getName(Brush item) {
        return item.name;
    }

    @Override
    protected void bindItem(Holder holder, Brush item) {
        holder.thumb.setImageBitmap(item.bitmaps[0]);
        // Rows are shared with the font list's design, so the typeface is reset to the default on
        // every bind.
        holder.name.setTypeface(null);
        holder.name.setText(item.name);
    }

    @Override
    protected void onItemSelected(View view, int position) {
        if (mCallback != null) {
            mCallback.onGraffitiSelect(position);
        }
    }

    public Bitmap[] getGraffiti(int position) {
        Brush brush = getItem(position);
        return brush == null ? null : brush.bitmaps;
    }

    public int getMode(int position) {
        Brush brush = getItem(position);
        // When there is no brush at that position, the mode is the eraser's.
        return brush == null ? GraffitiView.MODE_ERASE : brush.mode;
    }

    public String getGraffitiName(int position) {
        Brush brush = getItem(position);
        return brush == null ? null : brush.name;
    }

    /** No brush is selected (the eraser is). */
    public void clear() {
        // A position of −1 matches no row, so no brush is highlighted.
        mCurrentPosition = -1;
        notifyDataSetChanged();
    }

    public void destroy() {
        mItems.clear();
        notifyDataSetChanged();
    }
}
