// Stand-in for the device's gallery app, for a pick (ACTION_PICK or GET_CONTENT) of images or
// videos. A gallery can't be shown here: it asks the media store for the newest item of the
// requested kind (the intent's content:// table, else the table its MIME type names) and returns
// that item's content:// address; with none, RESULT_CANCELED.
package com.android.gallery;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

public class GalleryPickActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        Uri table = request.getData();
        if (table == null || !"content".equals(table.getScheme())) {
            String type = request.getType();
            table = type != null && type.startsWith("video/") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }
        Uri picked = null;
        Cursor cursor = getContentResolver().query(table, new String[]{MediaStore.MediaColumns._ID}, null, null,
                MediaStore.MediaColumns.DATE_MODIFIED + " desc, " + MediaStore.MediaColumns._ID + " desc");
        if (cursor != null) {
            if (cursor.moveToFirst()) picked = ContentUris.withAppendedId(table, cursor.getLong(0));
            cursor.close();
        }
        if (picked == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().setData(picked));
        }
        finish();
    }
}
