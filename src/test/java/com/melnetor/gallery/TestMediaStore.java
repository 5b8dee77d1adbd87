package com.melnetor.gallery;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

/**
 * The device's media store for a test: a provider of authority "media" over SQLite that answers
 * the external images and video tables as Android does (a bucket is a folder: its id is the hash
 * of the folder's lower-case path, its name the folder's name), and real files in external storage.
 */
public final class TestMediaStore {

    /**
     * Seconds in a day (86400), for offsetting date_added values, which are in seconds.
     */
    public static final long DAY = 24 * 60 * 60;

    private TestMediaStore() {
    }

    /** Registers the provider and grants the storage and camera permissions. */
    public static void install() {
        // Registers a new Provider under the "media" authority, so every MediaStore external URI
        // the app queries reaches it.
        Robolectric.setupContentProvider(Provider.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /** A real JPEG of that colour at folder/name in external storage, with its media-store row. */
    public static File addPhoto(String folder, String name, int color, long dateAddedSeconds) throws IOException {
        File file = new File(new File(Environment.getExternalStorageDirectory(), folder), name);
        file.getParentFile().mkdirs();
        // A small solid-colour bitmap compressed to JPEG at quality 90, so code that decodes the
        // file gets a valid image.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.DATA, file.getPath());
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.ImageColumns.DATE_ADDED, dateAddedSeconds);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file;
    }

    /** A file at folder/name standing for an mp4 video, with its media-store row. */
    public static File addVideo(String folder, String name, long durationMs, long dateAddedSeconds) throws IOException {
        File file = new File(new File(Environment.getExternalStorageDirectory(), folder), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The file holds 64 zero bytes. Duration and resolution come only from the row below.
            out.write(new byte[64]);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.VideoColumns.DATA, file.getPath());
        values.put(MediaStore.Video.VideoColumns.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.VideoColumns.DATE_ADDED, dateAddedSeconds);
        values.put(MediaStore.Video.VideoColumns.DURATION, durationMs);
        values.put(MediaStore.Video.VideoColumns.RESOLUTION, "320x240");
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        return file;
    }

    /**
     * Must stay in step with Provider.insert. Example: a file in …/DCIM/Camera hashes the string
     * "…/dcim/camera", so every photo in that folder shares this id.
     */
    public static int bucketId(File file) {
        return file.getParentFile().getPath().toLowerCase().hashCode();
    }

    /**
     * Counts rows whose _data equals path exactly. Tests use it to expect 0 after a delete. The
     * cursor is closed by try-with-resources.
     */
    public static int rows(Uri table, String path) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(table, null,
                MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null)) {
            return c.getCount();
        }
    }

    /** Runs the main looper until the condition holds, letting worker threads finish meanwhile. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        // Ten-second deadline. Each pass first runs all queued main-looper work, then checks the
        // condition, then sleeps 10 ms so background threads can post results.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached");
            }
            Thread.sleep(10);
        }
    }

    public static class Provider extends ContentProvider {
        private SQLiteDatabase mDb;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database that lives only as long as this provider
            // instance.
            mDb = SQLiteDatabase.create(null);
            mDb.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
                    + " title TEXT, mime_type TEXT, date_added INTEGER, datetaken INTEGER, orientation INTEGER,"
                    + " _size INTEGER, latitude REAL, longitude REAL, bucket_id INTEGER, bucket_display_name TEXT)");
            mDb.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
                    + " title TEXT, mime_type TEXT, date_added INTEGER, date_modified INTEGER, latitude REAL,"
                    + " longitude REAL, _size INTEGER, duration INTEGER, resolution TEXT, bucket_id INTEGER,"
                    + " bucket_display_name TEXT)");
            return true;
        }

        /** content://media/external/{images|video}/media[/id] */
        private static String table(Uri uri) {
            return "video".equals(uri.getPathSegments().get(1)) ? "video" : "images";
        }

        private static String where(Uri uri, String selection) {
            // Fewer than four segments means the URI names a whole table. [external, images,
            // media, 42] names row 42.
            if (uri.getPathSegments().size() < 4) {
                return selection;
            }
            String id = "_id=" + ContentUris.parseId(uri);
            // The caller's selection is wrapped in parentheses, so an OR inside it cannot widen
            // the match beyond the row id.
            return selection == null ? id : id + " AND (" + selection + ")";
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables(table(uri));
            // No grouping or having clause. Projection and sort order pass through unchanged.
            return builder.query(mDb, projection, where(uri, selection), args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // DATA is required: without it the File constructor receives null and throws.
            File file = new File(values.getAsString(MediaStore.MediaColumns.DATA));
            if (!values.containsKey(MediaStore.MediaColumns.DATE_ADDED)) {
                // Defaults to the current time in seconds, as the date_added column expects.
                values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
            }
            if (!values.containsKey(MediaStore.MediaColumns.DISPLAY_NAME)) {
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
            }
            // The bucket columns are always overwritten from the file's parent folder, so any
            // values a caller passes are ignored.
            values.put("bucket_id", file.getParentFile().getPath().toLowerCase().hashCode());
            values.put("bucket_display_name", file.getParentFile().getName());
            // SQLiteDatabase.insert returns -1 on failure, which would give a URI ending in -1.
            return ContentUris.withAppendedId(uri, mDb.insert(table(uri), null, values));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Honours an id in the URI the same way query does.
            return mDb.delete(table(uri), where(uri, selection), args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return mDb.update(table(uri), values, where(uri, selection), args);
        }

        @Override
        public String getType(Uri uri) {
            // No MIME type is reported for any URI.
            return null;
        }
    }
}
