/*
 * Lists images from the external media image table with no filter, using the path and size
 * projection and the newest-first order that the base class passes in.
 */
package com.mireto.parent.fragment;

import android.database.Cursor;
import android.provider.MediaStore;

/**
 * 本机图片列表，用于上传文件时选择。
 */
public class FileChildPictureFragment extends FileChildBaseFragment {

    @Override
    protected Cursor query(String[] projection, String sortOrder) {
        return mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                null, null, sortOrder);
    }
}
