/*
 * Groups file helpers: creating a timestamped temporary image file, deleting files or whole
 * directory trees, reading and writing UTF-8 text, and deleting files by name pattern. The read
 * and write methods print I/O failures and return a partial string or false instead of throwing,
 * and both release their stream through the private close helper. createTmpFile lets IOException
 * reach the caller.
 */
package com.mireto.common.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 文件工具
 */
public class FileUtils {

    /**
     * 拍照用的临时图片文件
     */
    public static File createTmpFile(Context context) throws IOException {
        File dir;
        // The public camera folder is used only when external storage is mounted; otherwise the
        // app's private cache directory is used.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            dir = new File(dir, "Camera");
        } else {
            dir = context.getCacheDir();
        }
        if (!dir.exists()) {
            // The mkdirs result is not checked; if the folder still does not exist, createTempFile
            // throws IOException.
            dir.mkdirs();
        }
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
        // createTempFile puts a random part between prefix and suffix, so calls within the same
        // second get distinct names.
        return File.createTempFile(name, ".jpg", dir);
    }

    /**
     * 删除图片并通知媒体库
     */
    public static void deletePic(Context context, String path) {
        if (path == null) {
            return;
        }
        File file = new File(path);
        if (file.exists() && file.delete()) {
            // The scan broadcast is sent only after a successful delete, so the media library can
            // drop the removed entry.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        }
    }

    /**
     * 删除文件或整个目录
     */
    public static void deleteDir(String path) {
        if (path == null) {
            return;
        }
        deleteFile(new File(path));
    }

    /**
     * 同 deleteDir
     */
    public static void deleteDire(String path) {
        // Delegates to deleteDir, so a null path is ignored here too.
        deleteDir(path);
    }

    private static void deleteFile(File file) {
        // Depth-first: children go before the directory itself, because File.delete fails on a
        // non-empty directory.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            // listFiles returns null when the directory cannot be read; the loop is then skipped,
            // and the delete below fails without notice.
            if (files != null) {
                for (File f : files) {
                    deleteFile(f);
                }
            }
        }
        file.delete();
    }

    /**
     * 文件大小（字节），不存在为 0
     */
    public static long getFileSize(String path) {
        // A null path throws in the File constructor; a missing file gives 0.
        File file = new File(path);
        return file.exists() ? file.length() : 0;
    }

    public static String readFileAsString(File file) {
        if (file == null || !file.exists()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // Decoding through a UTF-8 Reader keeps multibyte characters whole across the
            // 1024-char buffer boundaries.
            Reader reader = new InputStreamReader(in, "UTF-8");
            char[] buffer = new char[1024];
            int len;
            while ((len = reader.read(buffer)) != -1) {
                sb.append(buffer, 0, len);
            }
        } catch (IOException e) {
            // After a read error, the text read so far is returned.
            e.printStackTrace();
        } finally {
            close(in);
        }
        return sb.toString();
    }

    /**
     * 删除目录下文件名符合 regex 的文件
     */
    public static void deleteFilesByFilter(File dir, String regex) {
        // listFiles returns null when dir is not a readable directory, and then nothing is
        // deleted; subdirectories are never entered.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // matches needs the whole name to match: regex "tmp" deletes a file named tmp but not
            // tmp.txt.
            if (file.isFile() && file.getName().matches(regex)) {
                file.delete();
            }
        }
    }

    public static boolean writeStringToFile(String content, String dirPath, String fileName, boolean append) {
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        OutputStream out = null;
        try {
            // append true adds to the end of the file; false truncates an existing file first.
            out = new FileOutputStream(new File(dir, fileName), append);
            // A null content throws NullPointerException, which this catch does not handle.
            out.write(content.getBytes("UTF-8"));
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(out);
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
