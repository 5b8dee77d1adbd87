/*
 * Fills the test media store with two photos and two MP4 videos across two folders. It then
 * refreshes the shared GalleryDataServer in media mode 1 and in mode 17 and compares the buckets
 * each time. refresh blocks until the server's completion callback fires, so each set of
 * assertions reads finished data.
 */
package com.melnetor.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.melnetor.gallery.GalleryUtil.BucketInfo;
import com.melnetor.gallery.data.VideoInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * What the gallery screens are given: pickers (mode 1) only pictures, the others (mode 17) videos too.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryDataServerTest {

    /**
     * Reduces a bucket to its file names in order, so whole buckets compare in one assertion.
     */
    private static List<String> paths(BucketInfo bucket) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < bucket.innerItem.size(); i++) {
            out.add(new File(bucket.innerItem.get(i)._data).getName());
        }
        return out;
    }

    private static void refresh(GalleryDataServer server) throws Exception {
        // The listener only sets a flag, and idleUntil runs the loopers until the flag flips. The
        // listener is then removed so later refreshes do not call it.
        final boolean[] done = {false};
        GalleryDataServer.OnRefreshCompleteListener listener = s -> done[0] = true;
        server.addClientListener(listener);
        server.refreshData();
        TestMediaStore.idleUntil(() -> done[0]);
        server.removeClient(listener);
    }

    @Test
    public void addsTheMp4VideosToTheFoldersAndToAllMediaOnlyOutsidePickers() throws Exception {
        TestMediaStore.install();
        File a = TestMediaStore.addPhoto("DCIM/Camera", "a.jpg", Color.RED, 1000);
        // The fourth argument orders items newest first: c at 4000, b at 3000, v at 2000, a at
        // 1000. The third is the video's duration, read back as 9000 for c.
        TestMediaStore.addVideo("DCIM/Camera", "v.mp4", 5000, 2000);
        TestMediaStore.addPhoto("DCIM/Camera", "b.jpg", Color.RED, 3000);
        File clip = TestMediaStore.addVideo("Movies/Clips", "c.mp4", 9000, 4000);
        GalleryDataServer server = GalleryDataServer.getInstance(RuntimeEnvironment.getApplication());
        // The server is a shared instance, so clients left over from other tests are dropped
        // first.
        server.removeAllClients();

        server.setMediaMode(1);
        refresh(server);
        assertEquals(2, server.getDataBuckets().size());
        // Mode 1 keeps only the photos: there are two buckets, and the all-media bucket holds b,
        // then a.
        assertEquals(List.of("b.jpg", "a.jpg"), paths(server.getCustomBucket()));

        server.setMediaMode(17);
        refresh(server);
        assertEquals(3, server.getDataBuckets().size());
        // Mode 17 adds the videos: the Clips folder makes a third bucket, and all four files
        // interleave by time.
        assertEquals(List.of("c.mp4", "b.jpg", "v.mp4", "a.jpg"), paths(server.getCustomBucket()));
        assertEquals(server.getCustomBucket(), server.getBucket(-4097));
        BucketInfo clips = server.getBucket(TestMediaStore.bucketId(clip));
        assertEquals("Clips", clips.bucket_display_name);
        assertEquals(1, clips.count);
        assertTrue(clips.innerItem.get(0) instanceof VideoInfo);
        assertEquals(9000, ((VideoInfo) clips.innerItem.get(0)).getDuration());
        // The camera folder's bucket mixes its video in by time as well.
        assertEquals(List.of("b.jpg", "v.mp4", "a.jpg"), paths(server.getBucket(TestMediaStore.bucketId(a))));
    }
}
