// Stand-in for the zxing capture library's scanner screen (com.skateboard.zxinglib.CaptureActivity).
// There is no camera here: it decodes, with zxing core, the newest image in the external storage's
// Pictures, DCIM and Download folders that holds a QR code, and returns the code's text under
// KEY_DATA; with none, RESULT_CANCELED.
package com.skateboard.zxinglib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Gathers image files by extension (png, jpg, jpeg, bmp, webp) from every subfolder and sorts them
 * newest first by modification time. Each is decoded at full size on the UI thread in onCreate
 * with a TRY_HARDER, UTF-8 QR reader, and the search stops at the first hit. Files that fail to
 * load or hold no readable code are skipped.
 */
public class CaptureActivity extends Activity {
    public static final String KEY_DATA = "key_data";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<File> images = new ArrayList<>();
        String[] folders = {Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_DCIM, Environment.DIRECTORY_DOWNLOADS};
        for (String folder : folders) {
            collect(Environment.getExternalStoragePublicDirectory(folder), images);
        }
        Collections.sort(images, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        for (File image : images) {
            String text = decode(image);
            if (text != null) {
                Intent data = new Intent();
                data.putExtra(KEY_DATA, text);
                setResult(RESULT_OK, data);
                finish();
                return;
            }
        }
        setResult(RESULT_CANCELED);
        finish();
    }

    /** 二维码的文字，图中没有二维码时为 null */
    private static String decode(File image) {
        Bitmap bitmap = BitmapFactory.decodeFile(image.getAbsolutePath());
        if (bitmap == null) return null;
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        bitmap.recycle();
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        try {
            Result result = new QRCodeReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints);
            return result.getText();
        } catch (NotFoundException | com.google.zxing.ChecksumException | com.google.zxing.FormatException e) {
            return null;
        }
    }

    private static void collect(File dir, List<File> out) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            String name = file.getName().toLowerCase(Locale.US);
            if (file.isDirectory()) {
                collect(file, out);
            } else if (name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg")
                    || name.endsWith(".bmp") || name.endsWith(".webp")) {
                out.add(file);
            }
        }
    }
}
