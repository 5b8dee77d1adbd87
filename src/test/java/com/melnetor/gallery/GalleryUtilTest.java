/*
 * Tests GalleryUtil in three areas: turning a newest-first photo list into grid cells with day
 * headers and an optional camera tile, naming a day relative to now, and reading the
 * TestMediaStore image table into folder buckets. The grouping and naming tests change the
 * JVM-wide default time zone and locale. Each test instance captures both defaults when it is
 * created, and tearDown restores them afterwards so later tests are unaffected.
 */
package com.melnetor.gallery;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.graphics.Color;
import android.provider.MediaStore;

import com.melnetor.gallery.GalleryUtil.BucketInfo;
import com.melnetor.gallery.data.PhotoInfo;
import com.melnetor.gallery.data.Type;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The media-store queries and the grouping by day that the gallery grid rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryUtilTest {
    /**
     * Captured when the test instance is created, before any test body changes the defaults.
     */
    private final TimeZone mZone = TimeZone.getDefault();
    private final Locale mLocale = Locale.getDefault();

    @After
    public void tearDown() {
        TimeZone.setDefault(mZone);
        Locale.setDefault(mLocale);
    }

    /**
     * PhotoInfo date_added is in seconds, matching the media store column, not milliseconds.
     */
    private static PhotoInfo photo(String path, long seconds) {
        PhotoInfo info = new PhotoInfo().setData(path);
        info.date_added = seconds;
        return info;
    }

    /**
     * Reduces each cell to a label so one list comparison checks both order and kind: "day" for a
     * header, "camera" for the camera tile, and the file path for a photo.
     */
    private static List<String> describe(List<PhotoInfo> cells) {
        List<String> out = new ArrayList<>();
        for (PhotoInfo cell : cells) {
            out.add(cell.getType() == Type.TYPE_DATE ? "day" : cell.getType() == Type.TYPE_CAMERA ? "camera" : cell._data);
        }
        return out;
    }

    @Test
    public void groupsPhotosByLocalDayAndPutsTheCameraTileAfterTheFirstHeaderOnly() {
        // A fixed offset makes the local-day boundary independent of the machine running the test.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
        // 2020-01-10 15:30 and 16:30 UTC are 23:30 on the 10th and 00:30 on the 11th in GMT+8
        long late = 1578670200L;
        // Newest first, as the media store query returns them. c falls on the 11th, while b and a
        // (an hour earlier, 22:30) share the 10th.
        List<PhotoInfo> photos = List.of(photo("c", late + 3600), photo("b", late), photo("a", late - 3600));

        List<PhotoInfo> cells = GalleryUtil.collectPhotoInfos(true, RuntimeEnvironment.getApplication(), photos);

        // The camera tile follows only the first header, so it sits in the newest day's group,
        // before c.
        assertEquals(List.of("day", "camera", "c", "day", "b", "a"), describe(cells));
        // With no photos there is no header at all, yet the camera tile is still produced.
        assertEquals(List.of("camera"), describe(GalleryUtil.collectPhotoInfos(true, RuntimeEnvironment.getApplication(), List.of())));
        assertEquals(List.of("day", "c", "day", "b", "a"), describe(GalleryUtil.collectPhotoInfos(false, RuntimeEnvironment.getApplication(), photos)));
    }

    @Test
    public void namesTodayYesterdayThisYearAndOtherYears() {
        // Fixes the language of the day names and formats.
        Locale.setDefault(Locale.US);
        GalleryUtil util = GalleryUtil.getInstance(RuntimeEnvironment.getApplication());
        Calendar now = Calendar.getInstance();
        Calendar newYear = Calendar.getInstance();
        // Noon on January 1 of the current year, in the default zone, far from midnight edges.
        newYear.set(now.get(Calendar.YEAR), Calendar.JANUARY, 1, 12, 0);

        assertEquals("Today", util.getDateStrFromTime(now.getTimeInMillis()));
        assertEquals("Yesterday", util.getDateStrFromTime(now.getTimeInMillis() - GalleryUtil.MILLIS_IN_DAY));
        // Skipped on the first two days of the year, when January 1 would be named Today or
        // Yesterday rather than by weekday.
        if (now.get(Calendar.DAY_OF_YEAR) > 2) {
            assertEquals(new java.text.SimpleDateFormat("EEEE, MMM d", Locale.US).format(newYear.getTime()),
                    util.getDateStrFromTime(newYear.getTimeInMillis()));
        }
        // A time from a past year adds the year to the month and day.
        assertEquals("Jan 10, 2016", util.getDateStrFromTime(1452427200000L));
    }

    @Test
    public void readsThePicturesOfTheMediaStoreByFolderNewestFirst() throws Exception {
        TestMediaStore.install();
        File a = TestMediaStore.addPhoto("DCIM/Camera", "a.jpg", Color.RED, 1000);
        File trip = TestMediaStore.addPhoto("Pictures/Trip", "t.jpg", Color.RED, 2000);
        File b = TestMediaStore.addPhoto("DCIM/Camera", "b.jpg", Color.RED, 3000);
        // A text row in the Camera folder. The expected counts prove that rows whose MIME type is
        // not an image are left out.
        ContentValues notAPicture = new ContentValues();
        notAPicture.put(MediaStore.Images.ImageColumns.DATA, new File(a.getParentFile(), "notes.txt").getPath());
        notAPicture.put(MediaStore.Images.ImageColumns.MIME_TYPE, "text/plain");
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, notAPicture);

        // null for both filter arguments, so every folder is read.
        List<BucketInfo> buckets = GalleryUtil.getPhotos(RuntimeEnvironment.getApplication(), null, null);

        assertEquals(3, buckets.size());
        // The first bucket gathers every folder. Its count of 3 excludes the text row, and its
        // thumbnail is the newest picture (b, added at 3000).
        BucketInfo all = buckets.get(0);
        assertEquals(-4097, all.bucket_id);
        assertEquals(3, all.count);
        assertEquals(b.getPath(), all.thumb_data);
        assertEquals("Camera", buckets.get(1).bucket_display_name);
        // The Camera bucket id is the same lower-case path hash that the provider writes on
        // insert.
        assertEquals(TestMediaStore.bucketId(a), buckets.get(1).bucket_id);
        // Items within a bucket are newest first, so b (3000) comes before a (1000).
        assertEquals(List.of(b.getPath(), a.getPath()), List.of(buckets.get(1).innerItem.get(0)._data, buckets.get(1).innerItem.get(1)._data));
        assertEquals(b.getPath(), buckets.get(1).thumb_data);
        assertEquals("Trip", buckets.get(2).bucket_display_name);
        assertEquals(trip.getPath(), buckets.get(2).thumb_data);
    }
}
