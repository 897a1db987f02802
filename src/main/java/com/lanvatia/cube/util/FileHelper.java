package com.lanvatia.cube.util;

import android.content.Context;

import com.lanvatia.cube.util.logger.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files of the engine under the app's private files directory.
 */
public class FileHelper {

    public static File getFilesDir(Context context) {
        return context.getFilesDir();
    }

    /**
     * Copies the provision file of the given name from the app's assets to the files directory,
     * only when it is not there yet.
     */
    public static File extractProvisionOnce(Context context, String fileName) {
        File target = new File(getFilesDir(context), fileName);
        if (target.exists()) {
            return target;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open(fileName);
            out = new FileOutputStream(target);
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } catch (Exception e) {
            Logger.error(e, "extract provision " + fileName + " failed.");
            target.delete();
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (Exception e) {
            }
        }
        return target;
    }
}
