// Stand-in for the small-video recorder's com.mabeijianxi.smallvideorecord2.FileUtils.
package com.mabeijianxi.smallvideorecord2;

import java.io.File;

public class FileUtils {

    /** 删除目录（连同其中文件）或文件 */
    public static boolean deleteDir(String path) {
        if (path == null) return false;
        return delete(new File(path));
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) delete(child);
        }
        return file.delete();
    }

    /** 文件大小（字节），不存在时为 0 */
    public static long getFileSize(String path) {
        if (path == null) return 0;
        File file = new File(path);
        return file.isFile() ? file.length() : 0;
    }
}
