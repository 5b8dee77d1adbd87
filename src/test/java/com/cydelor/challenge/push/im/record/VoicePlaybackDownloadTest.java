/*
 * Exercises RecordManager.playRecorder for voice files that are not on disk yet, against a test
 * backend that is reset before each test. The voice folder is read by reflection from
 * RecordManager's private static fileDir, and the shared static player is cleared first so each
 * test sees only its own playback. A successful playback is detected by polling that static
 * player, and a failure through the completion listener.
 */
package com.cydelor.challenge.push.im.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;

import com.cydelor.challenge.ChallengeTestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import best.sweet.selfie.host.BackendServer;

/**
 * A chat voice message whose file is not on the device yet: it is fetched from its URL into the
 * voice folder and played from there; when it cannot be fetched the listener gets a null player.
 */
@RunWith(RobolectricTestRunner.class)
public class VoicePlaybackDownloadTest {

    private String dir;

    @Before
    public void setUp() throws Exception {
        // The voice folder is fixed when RecordManager is first loaded, possibly by an earlier test
        // whose external storage was another folder.
        Field fileDir = RecordManager.class.getDeclaredField("fileDir");
        fileDir.setAccessible(true);
        dir = (String) fileDir.get(null);
        BackendServer.reset();
        // Cleared so that a player left over from an earlier test cannot make isPlaying return
        // true.
        RecordManager.mSingleMediaPlayer = null;
    }

    @After
    public void settle() {
        ChallengeTestHost.settle();
    }

    @Test
    public void missingVoiceIsDownloadedThenPlayed() throws Exception {
        File file = new File(dir, "voice_1.amr");
        // ShadowMediaPlayer can only prepare sources it has media info for; registering the target
        // path with a 1000 ms duration lets the downloaded file play.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(1000, 0));

        // The fetched bytes only need to be non-empty; they are saved under the given file name in
        // the voice folder.
        RecordManager.playRecorder("http://cdn.example/placeholder/ff0000/8x8.png", "voice_1.amr", null);

        // Download and playback are asynchronous, so the test polls for up to 10 seconds.
        long end = System.currentTimeMillis() + 10000;
        while (!isPlaying() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue(file.length() > 0);
        assertTrue(isPlaying());
    }

    @Test
    public void voiceThatCannotBeFetchedEndsWithoutPlayer() throws Exception {
        final BlockingQueue<Object> completions = new ArrayBlockingQueue<>(1);
        // A fetch that fails reports through the listener; the queue of capacity 1 carries that
        // report to the test thread.
        RecordManager.playRecorder("http://cdn.example/media/no-such-voice", "voice_2.amr",
                new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // A null player becomes a marker string because ArrayBlockingQueue rejects
                        // null elements.
                        completions.add(mp == null ? "null player" : mp);
                    }
                });

        assertEquals("null player", completions.poll(10, TimeUnit.SECONDS));
        // A failed download leaves neither a file nor a static player behind.
        assertTrue(!new File(dir, "voice_2.amr").exists());
        assertNull(RecordManager.mSingleMediaPlayer);
    }

    private static boolean isPlaying() {
        MediaPlayer player = RecordManager.mSingleMediaPlayer;
        return player != null && player.isPlaying();
    }
}
