/*
 * Checks runtime permissions for feature groups such as camera, recording, storage, phone state
 * and scanning, and asks only for those not yet granted. Each public method passes its permission
 * list to request, which returns true when nothing needs asking and otherwise starts the system
 * request under the caller's requestCode. Below API 23 every method returns true. Installing
 * packages takes its own path, which checks canRequestPackageInstalls from API 26.
 */
package com.mireto.common.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限：已全部授权返回 true；否则发起申请并返回 false，结果在 onRequestPermissionsResult 中处理
 */
public class PermissionUtil {

    private static boolean request(Activity activity, int requestCode, String... permissions) {
        // Below API 23 permissions are granted at install time, so nothing is checked.
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        // Only missing permissions are collected: with CAMERA granted and WRITE_EXTERNAL_STORAGE
        // not, the request contains just WRITE_EXTERNAL_STORAGE.
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            return true;
        }
        // The request runs asynchronously; false tells the caller to wait for
        // onRequestPermissionsResult with the same requestCode.
        ActivityCompat.requestPermissions(activity, denied.toArray(new String[0]), requestCode);
        return false;
    }

    public static boolean requestReadPhoneStatePermissions(Activity activity, int requestCode) {
        return request(activity, requestCode, Manifest.permission.READ_PHONE_STATE);
    }

    public static boolean requestPicturePermissions(Activity activity, int requestCode) {
        return request(activity, requestCode, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean requestCameraPermissions(Activity activity, int requestCode) {
        return request(activity, requestCode, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean requestVideoPermissions(Activity activity, int requestCode) {
        return request(activity, requestCode, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean requestScanPermissions(Activity activity, int requestCode) {
        return request(activity, requestCode, Manifest.permission.CAMERA);
    }

    public static boolean requestRecordAudioPermissions(Activity activity, int requestCode) {
        return request(activity, requestCode, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * 安装未知来源应用（8.0 起需要）
     */
    public static boolean requestInstallApkPermissions(Activity activity, int requestCode) {
        // The short-circuit keeps canRequestPackageInstalls, which exists only from API 26, from
        // being called on older systems.
        if (Build.VERSION.SDK_INT < 26 || activity.getPackageManager().canRequestPackageInstalls()) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, requestCode);
        return false;
    }
}
