/*
 * The camera cell holds no entry and no state. It only sizes itself and posts an event when
 * tapped.
 */
package com.melnetor.gallery.viewholder;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.melnetor.gallery.messageevent.ToCameraEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * The camera tile, one square cell; a tap asks the gallery to open the camera.
 */
public class CameraViewHolder extends BaseViewHolder {

    public CameraViewHolder(View itemView, int itemWidth, Activity activity) {
        super(itemView);
        // Both sides are set to itemWidth, so the tile is as square as the photo cells.
        ViewGroup.LayoutParams params = itemView.getLayoutParams();
        params.width = itemWidth;
        params.height = itemWidth;
        itemView.setLayoutParams(params);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes out on the default EventBus; whatever subscribes to ToCameraEvent handles
                // the tap.
                EventBus.getDefault().post(new ToCameraEvent());
            }
        });
    }
}
