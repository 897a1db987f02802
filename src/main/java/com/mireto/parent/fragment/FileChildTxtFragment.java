/*
 * Finds documents in the external files table by the end of their path: eight LIKE patterns joined
 * with or, one for each extension, each bound to its own ? argument. The argument array must keep
 * the same order as the placeholders. A pattern such as %.doc only matches paths ending in .doc,
 * which is why .docx needs an entry of its own.
 */
package com.mireto.parent.fragment;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 本机文档列表（txt、doc、docx、ppt、pptx、pdf、xls、xlsx），用于上传文件时选择。
 */
public class FileChildTxtFragment extends FileChildBaseFragment {

    @Override
    protected Cursor query(String[] projection, String sortOrder) {
        return mContext.getContentResolver().query(Uri.parse("content://media/external/file"), projection,
                MediaStore.Files.FileColumns.DATA + " like ?" + " or " + MediaStore.Files.FileColumns.DATA + " like ?" + " or " + MediaStore.Files.FileColumns.DATA + " like ?" + " or " + MediaStore.Files.FileColumns.DATA + " like ?" + " or " + MediaStore.Files.FileColumns.DATA + " like ?" + " or " + MediaStore.Files.FileColumns.DATA + " like ?" + " or " + MediaStore.Files.FileColumns.DATA + " like ?" + " or " + MediaStore.Files.FileColumns.DATA + " like ?", new String[]{"%.txt", "%.doc", "%.docx", "%.ppt", "%.pptx", "%.pdf", "%.xls", "%.xlsx"}, sortOrder);
    }
}
