// Stand-in for the device's media store (the "media" content provider), which a device runs
// outside the app. It answers content://media/external/{file,images/media,video/media,audio/media}
// (and one row by id) from the files on external storage as they are at each query, in the media
// store's columns (_id, _data, _size, _display_name, mime_type, media_type, date_added,
// date_modified, in seconds); the selection, arguments and order run as SQL over them. A file keeps
// its id while the provider lives. The app's own folders under Android/ and hidden files are left
// out, as the device's scanner does.
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MediaProvider extends ContentProvider {
    public static final String AUTHORITY = "media";

    private static final String[][] TYPES = {
            {"jpg", "image/jpeg"}, {"jpeg", "image/jpeg"}, {"png", "image/png"}, {"gif", "image/gif"},
            {"bmp", "image/bmp"}, {"webp", "image/webp"},
            {"mp4", "video/mp4"}, {"3gp", "video/3gpp"}, {"mkv", "video/x-matroska"}, {"webm", "video/webm"},
            {"avi", "video/avi"}, {"mov", "video/quicktime"},
            {"mp3", "audio/mpeg"}, {"wav", "audio/x-wav"}, {"aac", "audio/aac"}, {"m4a", "audio/mp4"},
            {"amr", "audio/amr"}, {"ogg", "audio/ogg"}, {"flac", "audio/flac"},
            {"txt", "text/plain"}, {"pdf", "application/pdf"}, {"doc", "application/msword"},
            {"docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"},
            {"ppt", "application/vnd.ms-powerpoint"},
            {"pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation"},
            {"xls", "application/vnd.ms-excel"},
            {"xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"}};

    /** The media type a table shows: files all, the others one type each. */
    private static final int[] TABLE_TYPES = {-1, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE,
            MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO, MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO};
    private static final String[] TABLE_PATHS = {"file", "images/media", "video/media", "audio/media"};

    private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    private final Map<String, Long> ids = new HashMap<>();
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        for (int i = 0; i < TABLE_PATHS.length; i++) {
            matcher.addURI(AUTHORITY, "external/" + TABLE_PATHS[i], i * 2);
            matcher.addURI(AUTHORITY, "external/" + TABLE_PATHS[i] + "/#", i * 2 + 1);
        }
        db = SQLiteDatabase.create(null);
        db.execSQL("create table files (_id integer primary key, _data text, _size integer, _display_name text,"
                + " title text, mime_type text, media_type integer, date_added integer, date_modified integer)");
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                                     String sortOrder) {
        int match = matcher.match(uri);
        if (match < 0) return null;
        scan();
        String where = "";
        int type = TABLE_TYPES[match / 2];
        if (type >= 0) where = "media_type = " + type;
        if (match % 2 == 1) where += (where.isEmpty() ? "" : " and ") + "_id = " + ContentUris.parseId(uri);
        if (selection != null && !selection.isEmpty()) {
            where = where.isEmpty() ? selection : where + " and (" + selection + ")";
        }
        return db.query("files", projection, where.isEmpty() ? null : where, selectionArgs, null, null, sortOrder);
    }

    /** A picture the camera is to write: its path gets an id, and the row shows once the file is there. */
    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        int match = matcher.match(uri);
        String path = values == null ? null : values.getAsString(MediaStore.MediaColumns.DATA);
        if (match < 0 || match % 2 == 1 || path == null) return null;
        return ContentUris.withAppendedId(uri, idOf(path));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private long idOf(String path) {
        Long id = ids.get(path);
        if (id == null) {
            id = (long) ids.size() + 1;
            ids.put(path, id);
        }
        return id;
    }

    /** Fills the table with the files now on external storage. */
    private void scan() {
        db.beginTransaction();
        try {
            db.delete("files", null, null);
            File root = Environment.getExternalStorageDirectory();
            File[] top = root.listFiles();
            if (top != null) {
                for (File file : top) {
                    if (!file.getName().equals("Android")) add(file);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void add(File file) {
        if (file.getName().startsWith(".")) return;
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files == null) return;
            for (File child : files) add(child);
            return;
        }
        String name = file.getName();
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        String mime = null;
        for (String[] type : TYPES) {
            if (type[0].equals(ext)) mime = type[1];
        }
        int mediaType = MediaStore.Files.FileColumns.MEDIA_TYPE_NONE;
        if (mime != null && mime.startsWith("image/")) mediaType = MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
        if (mime != null && mime.startsWith("video/")) mediaType = MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
        if (mime != null && mime.startsWith("audio/")) mediaType = MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO;
        ContentValues row = new ContentValues();
        row.put("_id", idOf(file.getAbsolutePath()));
        row.put("_data", file.getAbsolutePath());
        row.put("_size", file.length());
        row.put("_display_name", name);
        row.put("title", name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
        row.put("mime_type", mime);
        row.put("media_type", mediaType);
        row.put("date_added", file.lastModified() / 1000);
        row.put("date_modified", file.lastModified() / 1000);
        db.insert("files", null, row);
    }
}
