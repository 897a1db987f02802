/*
 * Image helpers built on BitmapFactory and MediaStore. A cache subfolder holds resized JPEG copies
 * made before upload and can be emptied afterwards. Other methods look up media store ids and
 * thumbnails, decode downsampled thumbnails from files, and encode bitmaps to PNG bytes or JPEG
 * files. The decoding methods first read only the bounds with inJustDecodeBounds and then decode
 * with a sample size, so only a reduced bitmap is held in memory. Most failures are caught and
 * turned into null or the original path.
 */
package com.mireto.common.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片工具
 */
public class BitmapUtils {

    /**
     * 上传前压缩图片存放的目录
     */
    public static File getCompressDir(Context context) {
        // Falls back to the internal cache when the external cache is unavailable, so a cache root
        // exists even without external storage.
        File base = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        File dir = new File(base, "compress");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * 删除压缩目录中的文件
     */
    public static void delCompressFile(Context context) {
        // listFiles returns null if the directory cannot be read, and only the files directly
        // inside it are deleted.
        File[] files = getCompressDir(context).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    /**
     * 压缩图片到压缩目录（整张图按比例缩到宽高都不超过 1280），返回新文件路径；失败时返回原路径
     */
    public static String compressImage(Context context, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        // Integer division gives a coarse factor: a 4000x3000 image gives 4000/1280 = 3, which the
        // decoder rounds down to the power of two 2, so it decodes at 2000x1500.
        options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 1280);
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return path;
        }
        // Exact scaling follows: for 2000x1500 the scale is 0.64, giving 1280x960, while images
        // already within 1280 keep their size because the scale is 1 or more.
        float scale = 1280f / Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (scale < 1) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
        }
        // The millisecond prefix keeps repeated compressions of the same file from overwriting
        // each other unless two of them land in the same millisecond.
        File out = new File(getCompressDir(context), System.currentTimeMillis() + "_" + new File(path).getName());
        try {
            FileOutputStream fos = new FileOutputStream(out);
            // Always written as JPEG at quality 80, even when the source name ends in another
            // extension.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            fos.close();
            return out.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            // A failed write returns the original path, so callers can tell whether compression
            // happened only by comparing the result with the path they passed.
            return path;
        }
    }

    /**
     * 根据文件路径查媒体库中的图片 id，查不到返回 null
     */
    public static String getImageIdFromPath(ContentResolver cr, String path) {
        Cursor cursor = null;
        try {
            // Matches the DATA column exactly, so path must be the same absolute path that the
            // media store recorded.
            cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=?",
                    new String[]{path}, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * 媒体库中的缩略图，没有时返回 null
     */
    public static Bitmap getThumbnailsFromImageId(ContentResolver cr, String imageId) {
        if (imageId == null) {
            return null;
        }
        try {
            // Long.parseLong throws on a non-numeric id, and that exception is caught here and
            // gives null.
            return MediaStore.Images.Thumbnails.getThumbnail(cr, Long.parseLong(imageId),
                    MediaStore.Images.Thumbnails.MINI_KIND, null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 从文件解码出不大于 width x height 的缩略图
     */
    public static Bitmap getImageThumbnail(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int be = 1;
        if (width > 0 && height > 0) {
            // Takes the smaller ratio so the decoded image stays at least as large as the target
            // on both sides before cropping: 1000x800 down to 100x100 gives min(10, 8) = 8, which
            // decodes at 125x100.
            be = Math.max(1, Math.min(options.outWidth / width, options.outHeight / height));
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = be;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        // Centre-crops to exactly width x height and recycles the intermediate decoded bitmap, so
        // only the returned bitmap should be used.
        return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 does not change the output; when
        // needRecycle is true the source is recycled afterwards and must not be drawn again.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        return output.toByteArray();
    }

    /**
     * 保存图片到外部存储的 dirName 目录，返回文件路径，失败返回 null
     */
    public static String bitmap2File(Bitmap bitmap, String dirName) {
        // dirName is appended as plain text, so it needs a leading separator, as in "/pics".
        File dir = new File(Environment.getExternalStorageDirectory() + dirName);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.close();
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
