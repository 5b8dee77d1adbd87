/*
 * Drives FilterEngine as the camera save path uses it, with nothing drawn by GL, so only values
 * worked out in Java are checked. One test decodes a JPEG, applies a filter and a square aspect,
 * and saves it. The others feed preview frames with or without synthetic face landmarks, then read
 * the tip codes collected by a Tips listener and the frame index from getCurrShow. stickerEngine
 * sets rotation and preview size before the bundle, and frame sends one frame and processes it.
 * The CameraStickerManager test moves preview state into a picture engine.
 */
package com.melnetor.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

import com.cydelor.stickersdk.sticker.CameraStickerManager;
import com.cydelor.stickersdk.sticker.UserTipListener;
import com.melnetor.core.ObjectPool;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The offscreen pipeline as the camera's save path runs it (GL draws nothing here; the sizes, files,
 * sticker tips and sticker frames are computed in Java).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterEngineTest {

    /**
     * Runs before every test, because each sticker test reads its bundle after this
     * initialisation.
     */
    @Before
    public void startApp() {
        // what the Application does at start for the sticker files
        ObjectPool.init(RuntimeEnvironment.getApplication());
    }

    /**
     * Encodes a blank w by h bitmap as a quality-90 JPEG, so setImage gets real JPEG bytes whose
     * only meaningful property is their size.
     */
    private static byte[] jpeg(int w, int h) {
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    @Test
    public void savesTheJpegCroppedToTheAspect() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        best.sweet.selfie.host.AppHost.awaitStart();
        FilterFactory.init(context);
        FilterEngine engine = new FilterEngine(context);
        // For a 600 by 800 source, aspect 1.0 keeps the width of 600 and cuts the height from 800
        // to 600. Both the returned Point and the decoded file must show this.
        engine.setImage(jpeg(600, 800), 0f);
        engine.setFilter(FilterFactory.getFilters().get(1), 0);
        engine.setAspect(1.0f);
        engine.setSaveState(true, false);
        // process runs once every setting is in place, and save then writes the file and returns
        // the output size.
        engine.process();
        File file = new File(context.getCacheDir(), "engine.jpg");
        Point size = engine.save(file.getPath(), null);
        engine.recycle();

        assertEquals(new Point(600, 600), size);
        Bitmap saved = BitmapFactory.decodeStream(new FileInputStream(file));
        assertEquals(600, saved.getWidth());
        assertEquals(600, saved.getHeight());
    }

    /** One face of 96 points, the mouth (points 88 to 95) open or shut. */
    private static float[][] face(boolean mouthOpen) {
        // Holds 96 points as 192 x,y floats. The first 88 points lie on a diagonal from (100,100)
        // to (187,187), so only the mouth differs between calls.
        float[] points = new float[192];
        for (int i = 0; i < 88; i++) {
            points[2 * i] = 100 + i;
            points[2 * i + 1] = 100 + i;
        }
        // mouth corners at points 88 and 92, upper lip 89 to 91, lower lip 93 to 95
        float[][] mouth = {{200, 400}, {230, 390}, {250, 390}, {270, 390}, {300, 400},
                {270, mouthOpen ? 450 : 390}, {250, mouthOpen ? 450 : 390}, {230, mouthOpen ? 450 : 390}};
        // Point 88 starts at float 176 (2 * 88). With the mouth shut, the lower lip sits at y 390
        // like the upper lip; with it open, the lower lip drops to 450, a 60-pixel gap.
        for (int i = 0; i < 8; i++) {
            points[176 + 2 * i] = mouth[i][0];
            points[177 + 2 * i] = mouth[i][1];
        }
        // One row per face, so the array always holds exactly one face.
        return new float[][]{points};
    }

    /**
     * Records tip codes in the order they arrive, so assertions check both which tips came and
     * their sequence. Tests clear the list between frames.
     */
    private static class Tips implements UserTipListener {
        final List<Integer> codes = new ArrayList<Integer>();

        @Override
        public void showTip(int tipCode) {
            codes.add(tipCode);
        }
    }

    /**
     * Builds an engine for one sticker bundle: rotation and camera side first, then a 480 by 640
     * preview, then the bundle with its tip listener.
     */
    private static FilterEngine stickerEngine(String res, Tips tips, boolean frontCamera) {
        Context context = RuntimeEnvironment.getApplication();
        FilterEngine engine = new FilterEngine(context);
        engine.setRotaion(0, frontCamera);
        engine.setPreviewSize(480, 640);
        engine.setStickers(res, tips);
        return engine;
    }

    private static int frame(FilterEngine engine, float[][] marks) {
        // A blank 4:2:0 frame holds 480*640 luma bytes plus half as many chroma bytes, 460800 in
        // all. marks is the face array, or null for no face. After process, element [0][0] of
        // getCurrShow is the frame shown by the first sticker.
        engine.setImage(new byte[480 * 640 * 3 / 2], 480, 640, marks, null, null, null, null, null, 0);
        engine.process();
        return engine.getCurrShow()[0][0];
    }

    @Test
    public void stickerTipsFollowTheConfigAndTheFrame() {
        Tips tips = new Tips();
        FilterEngine back = stickerEngine("sticker/1001.bundle", tips, false);
        frame(back, null);
        // On the back camera with no face, exactly one code arrives. With a face, two codes arrive
        // in that order, and the list is cleared first so only this frame's codes count.
        assertEquals(Arrays.asList(4097), tips.codes);
        tips.codes.clear();
        frame(back, face(false));
        assertEquals(Arrays.asList(4096, 4098), tips.codes);

        tips.codes.clear();
        // The same bundle and face on the front camera yield four codes instead of two, so the
        // tips depend on the camera side as well as on the face.
        FilterEngine front = stickerEngine("sticker/1001.bundle", tips, true);
        frame(front, face(false));
        assertEquals(Arrays.asList(4096, 4099, 4113, 4116), tips.codes);

        tips.codes.clear();
        // Bundle 1002 reports a different code for a shut mouth than for an open one, so its tips
        // follow the lower-lip gap that face builds.
        FilterEngine mouth = stickerEngine("sticker/1002.bundle", tips, true);
        frame(mouth, face(false));
        assertEquals(Arrays.asList(4096, 4112), tips.codes);
        tips.codes.clear();
        frame(mouth, face(true));
        assertEquals(Arrays.asList(4096, 4113, 4116), tips.codes);
    }

    @Test
    public void stickerFramesStepWhileAFaceShows() {
        FilterEngine engine = stickerEngine("sticker/1001.bundle", new Tips(), true);
        // The hat alternates between frames 1 and 2, moving one step per processed frame.
        assertEquals(1, frame(engine, face(false)));
        assertEquals(2, frame(engine, face(false)));
        assertEquals(1, frame(engine, face(false)));
        // without a face the hat is hidden, and starts again from its first frame
        assertEquals(0, frame(engine, null));
        assertEquals(1, frame(engine, face(false)));
    }

    @Test
    public void aMouthOnceStickerWaitsForTheMouthAndStopsWhenItShutsAtTheEnd() {
        FilterEngine engine = stickerEngine("sticker/1002.bundle", new Tips(), true);
        // While the mouth stays shut, the sticker holds at frame 0 until an open mouth starts it
        // at 1.
        assertEquals(0, frame(engine, face(false)));
        assertEquals(1, frame(engine, face(true)));
        // once started it plays on with the mouth shut, up to its last frame
        assertEquals(2, frame(engine, face(false)));
        assertEquals(3, frame(engine, face(false)));
        // After frame 3, a shut mouth sends it back to 0, where it waits again.
        assertEquals(0, frame(engine, face(false)));
        assertEquals(1, frame(engine, face(true)));
        assertEquals(2, frame(engine, face(true)));
        assertEquals(3, frame(engine, face(true)));
        // an open mouth at the end loops it
        assertEquals(1, frame(engine, face(true)));
    }

    @Test
    public void aDownloadedStickerWhoseConfigHasNoFiltersOrPromptsShows() throws Exception {
        // the hat of sticker 1001, downloaded with a Config that leaves out "filters" and "userPrompts"
        Context context = RuntimeEnvironment.getApplication();
        // Builds a bundle in the files dir: Scene/hat holds the two hat images copied from the
        // asset bundle, and Scene/Config names only needFaceCount and one two-frame sticker.
        File bundle = new File(context.getFilesDir(), "bare.bundle");
        new File(bundle, "Scene/hat").mkdirs();
        for (String png : new String[]{"0.png", "1.png"}) {
            try (InputStream in = context.getAssets().open("sticker/1001.bundle/Scene/hat/" + png)) {
                Files.copy(in, new File(bundle, "Scene/hat/" + png).toPath());
            }
        }
        try (FileWriter config = new FileWriter(new File(bundle, "Scene/Config"))) {
            config.write("{\"needFaceCount\": 1, \"stickers\": [{\"name\": \"hat\", \"type\": 0, \"frameCount\": 2, \"frameDuration\": 1}]}");
        }
        // The bundle is passed as a file path rather than an asset path, and it must still step
        // through frames 1 and 2.
        FilterEngine engine = stickerEngine(bundle.getPath(), new Tips(), true);
        assertEquals(1, frame(engine, face(false)));
        assertEquals(2, frame(engine, face(false)));
    }

    @Test
    public void theCameraStickerStateCarriesOverToThePicture() {
        Context context = RuntimeEnvironment.getApplication();
        CameraStickerManager csm = CameraStickerManager.getInstance();
        // The manager is a single shared instance, so it is reset here and again at the end to
        // keep its state from leaking between tests.
        csm.reset();
        csm.setPreViewSize(480, 640);
        csm.setAspect(0.75f);
        csm.setCurrentStickerRes("sticker/1001.bundle");
        // Only the first sticker slot is set, to frame 2, as if the preview was showing that frame
        // when the picture was taken.
        csm.setCurrentShow(new int[][]{{2}, null, null, null});
        csm.setMarks(face(false));
        csm.setIsFrontCamera(true);

        FilterEngine engine = new FilterEngine(context);
        engine.setImage(jpeg(960, 1280), 0f);
        // The save info is applied after setImage, so the picture's size is already known. The
        // texture then reads 1280 by 960, width and height the other way round from the 960 by
        // 1280 JPEG.
        engine.setStickerSaveInfo(csm.getSaveInfo());

        // the sticker is laid out at the picture's size and shows the frame the preview showed
        assertEquals(1280, engine.getTextureWidth());
        assertEquals(960, engine.getTextureHeight());
        assertEquals(2, engine.getCurrShow()[0][0]);
        // reset clears the sticker resource, which the final assertion shows as null.
        csm.reset();
        assertEquals(null, csm.getCurrentStickerRes());
    }
}
