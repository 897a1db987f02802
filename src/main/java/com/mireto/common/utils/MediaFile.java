/*
 * Maps a path's file extension to a media type code and MIME type through a static table filled
 * once at class load. Audio, video and image codes each take their own numeric block, with unused
 * gaps. getFileType takes the text after the last dot, upper-cases it and looks it up, so case in
 * the path does not matter.
 */
package com.mireto.common.utils;

import java.util.HashMap;
import java.util.Locale;

/**
 * 按扩展名判断媒体文件类型：音频 1-10，视频 21-30，图片 31-40
 */
public class MediaFile {

    public static final int FILE_TYPE_MP3 = 1;
    public static final int FILE_TYPE_M4A = 2;
    public static final int FILE_TYPE_WAV = 3;
    public static final int FILE_TYPE_AMR = 4;
    public static final int FILE_TYPE_AAC = 8;

    public static final int FILE_TYPE_MP4 = 21;
    public static final int FILE_TYPE_M4V = 22;
    public static final int FILE_TYPE_3GPP = 23;
    public static final int FILE_TYPE_WMV = 25;
    public static final int FILE_TYPE_AVI = 26;
    public static final int FILE_TYPE_MOV = 27;

    public static final int FILE_TYPE_JPEG = 31;
    public static final int FILE_TYPE_GIF = 32;
    public static final int FILE_TYPE_PNG = 33;
    public static final int FILE_TYPE_BMP = 34;
    public static final int FILE_TYPE_WEBP = 35;

    /**
     * Keys are upper-case extensions without the dot; several keys may share one code, as JPG and
     * JPEG do.
     */
    private static final HashMap<String, MediaFileType> TYPES = new HashMap<>();

    static {
        // Each key is distinct, so the order does not matter; a repeated key would replace the
        // earlier entry.
        add("MP3", FILE_TYPE_MP3, "audio/mpeg");
        add("M4A", FILE_TYPE_M4A, "audio/mp4");
        add("WAV", FILE_TYPE_WAV, "audio/x-wav");
        add("AMR", FILE_TYPE_AMR, "audio/amr");
        add("AAC", FILE_TYPE_AAC, "audio/aac");
        add("MP4", FILE_TYPE_MP4, "video/mp4");
        // M4V reuses the MP4 MIME type but keeps its own code.
        add("M4V", FILE_TYPE_M4V, "video/mp4");
        add("3GP", FILE_TYPE_3GPP, "video/3gpp");
        add("WMV", FILE_TYPE_WMV, "video/x-ms-wmv");
        add("AVI", FILE_TYPE_AVI, "video/avi");
        add("MOV", FILE_TYPE_MOV, "video/quicktime");
        add("JPG", FILE_TYPE_JPEG, "image/jpeg");
        add("JPEG", FILE_TYPE_JPEG, "image/jpeg");
        add("GIF", FILE_TYPE_GIF, "image/gif");
        add("PNG", FILE_TYPE_PNG, "image/png");
        add("BMP", FILE_TYPE_BMP, "image/x-ms-bmp");
        add("WEBP", FILE_TYPE_WEBP, "image/webp");
    }

    private static void add(String extension, int fileType, String mimeType) {
        TYPES.put(extension, new MediaFileType(fileType, mimeType));
    }

    /**
     * 未知类型返回 null
     */
    public static MediaFileType getFileType(String path) {
        // The last dot is used, so "a.b.mp3" yields "mp3"; "/x.y/file" yields "y/file", which is
        // not in the table, so the result is null.
        int lastDot = path.lastIndexOf('.');
        if (lastDot < 0) {
            return null;
        }
        // Locale.ROOT keeps upper-casing independent of the device language, so "avi" still
        // becomes "AVI" under a Turkish locale.
        return TYPES.get(path.substring(lastDot + 1).toUpperCase(Locale.ROOT));
    }

    /**
     * Holds a code and MIME type pair with no setters; the package-private constructor lets only
     * this package create instances.
     */
    public static class MediaFileType {
        private int fileType;
        private String mimeType;

        MediaFileType(int fileType, String mimeType) {
            this.fileType = fileType;
            this.mimeType = mimeType;
        }

        public int getFileType() {
            return fileType;
        }

        public String getMimeType() {
            return mimeType;
        }
    }
}
