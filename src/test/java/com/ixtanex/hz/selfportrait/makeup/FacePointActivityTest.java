/*
 * Starts FacePointActivity the way the editor does, with a 400 by 500 picture left in AppConfig
 * under the key the intent carries. It drags the mouth's mark 40 picture pixels down and confirms,
 * then checks the returned target_mode and the face's points and box.
 */
package com.ixtanex.hz.selfportrait.makeup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.ixtanex.hz.selfportrait.detect.FaceInfo;
import com.melnetor.selfie.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import best.sweet.selfie.R;
import best.sweet.selfie.host.AppHost;

/**
 * The face marking that the editor opens when its detector finds no face: the editor's picture
 * comes through AppConfig, the user drags the mouth's mark, and the face goes back with the tool
 * the editor is to open.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FacePointActivityTest {

    @Test
    public void theMarkedFaceGoesBackWithTheToolToOpen() {
        // Starts from FreshConfig's reset state, so shared config from other tests does not carry
        // over.
        com.melnetor.selfie.FreshConfig.reset();
        // The key 42 ties this picture to the intent's editoract_uniq_key.
        AppConfig.getInstance().mSparseEditorBmp.put(42, Bitmap.createBitmap(400, 500, Bitmap.Config.ARGB_8888));
        // as EditorActivity.showEnsureFaceDialog starts it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FacePointActivity.class)
                .putExtra("editoract_uniq_key", 42)
                .putExtra("target_mode", 7);
        FacePointActivity activity = AppHost.start(intent);

        // the mouth's mark starts at (200, 310) of the picture, shown fitted in the view
        FacePointView view = (FacePointView) activity.findViewById(R.id.face_point_view);
        // The picture is fitted by the smaller of the two ratios and centred, so a picture point
        // maps to the centring offset plus the point times scale.
        float scale = Math.min(view.getWidth() / 400f, view.getHeight() / 500f);
        float x = (view.getWidth() - 400 * scale) / 2 + 200 * scale;
        float y = (view.getHeight() - 500 * scale) / 2 + 310 * scale;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // 40 picture pixels down is 40 * scale on screen.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, x, y + 40 * scale, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, x, y + 40 * scale, 0));
        activity.findViewById(R.id.face_point_confirm).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // The target_mode sent in comes back unchanged.
        assertEquals(7, result.getIntExtra("target_mode", 0));
        FaceInfo face = result.getParcelableExtra("face_info");
        // The mark's y of 310 plus the 40 it was dragged.
        assertEquals(350f, face.points[5], 0.5f);
        // eyes 96 apart at y 210: from 86 above them to 67 below the mouth
        assertEquals(104, face.face.left);
        assertEquals(124, face.face.top);
        assertEquals(296, face.face.right);
        assertEquals(417, face.face.bottom);
    }
}
