/*
 * Lists video and audio files from the external files table by matching the media type column
 * against the two MediaStore type constants; these are passed as strings to fill the two ?
 * placeholders.
 */
package com.mireto.parent.fragment;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 本机影音列表（视频与音频），用于上传文件时选择。
 */
public class FileChildVideoFragment extends FileChildBaseFragment {

    @Override
    protected Cursor query(String[] projection, String sortOrder) {
        return mContext.getContentResolver().query(Uri.parse("content://media/external/file"), projection,
                MediaStore.Files.FileColumns.MEDIA_TYPE + " = ? or " + MediaStore.Files.FileColumns.MEDIA_TYPE + " = ?", new String[]{String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO), String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO)}, sortOrder);
    }
}
