// Stand-in for the ess file picker's com.ess.filepicker.model.EssFile: a picked file, Parcelable so
// that it travels back in the result Intent.
package com.ess.filepicker.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

public class EssFile implements Parcelable {
    private final String mFilePath;
    private final String mimeType;

    public EssFile(String path) {
        mFilePath = path;
        mimeType = mimeTypeOf(path);
    }

    protected EssFile(Parcel in) {
        mFilePath = in.readString();
        mimeType = in.readString();
    }

    public String getAbsolutePath() {
        return mFilePath;
    }

    public String getName() {
        return new File(mFilePath).getName();
    }

    public String getMimeType() {
        return mimeType;
    }

    /** 由扩展名得到 MIME 类型；文档类型写在这里，其余问系统 */
    private static String mimeTypeOf(String path) {
        int dot = path.lastIndexOf('.');
        String ext = dot < 0 ? "" : path.substring(dot + 1).toLowerCase(Locale.US);
        switch (ext) {
            case "doc": return "application/msword";
            case "docx": return "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
            case "xls": return "application/vnd.ms-excel";
            case "xlsx": return "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
            case "ppt": return "application/vnd.ms-powerpoint";
            case "pptx": return "application/vnd.openxmlformats-officedocument.presentationml.presentation";
            case "pdf": return "application/pdf";
            case "rtf": return "application/rtf";
            case "txt": return "text/plain";
            default: return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mFilePath);
        dest.writeString(mimeType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<EssFile> CREATOR = new Creator<EssFile>() {
        @Override
        public EssFile createFromParcel(Parcel in) {
            return new EssFile(in);
        }

        @Override
        public EssFile[] newArray(int size) {
            return new EssFile[size];
        }
    };
}
