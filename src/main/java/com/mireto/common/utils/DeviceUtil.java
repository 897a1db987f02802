/*
 * Reads device facts from the platform: whether a software navigation bar is shown, which vendor
 * family the manufacturer string belongs to, a device identifier and the local IPv4 address. Both
 * navigation bar checks look up a framework boolean resource by name, and the second one first
 * reads a global setting that can report no bar. getIPAddress uses the Wi-Fi connection address
 * when ConnectUtil.getAPNType returns 1 and otherwise scans the network interfaces.
 */
package com.mireto.common.utils;

import android.content.Context;
import android.content.res.Resources;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.mireto.common.application.MyApplication;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 设备信息
 */
public class DeviceUtil {

    /**
     * 是否有虚拟导航栏
     */
    public static boolean checkDeviceHasNavigationBar(Context context) {
        Resources rs = context.getResources();
        // getIdentifier returns 0 when the framework has no such resource, so the id > 0 guard
        // skips a getBoolean call that would throw and reports no bar.
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && rs.getBoolean(id);
    }

    /**
     * 小米全面屏手势开启时没有导航栏
     */
    public static boolean checkDeviceHasNavigationBar2(Context context) {
        // A nonzero value of this global setting returns false without checking the resource; 0 is
        // the default when the setting is absent.
        if (Settings.Global.getInt(context.getContentResolver(), "force_fsg_nav_bar", 0) != 0) {
            return false;
        }
        return checkDeviceHasNavigationBar(context);
    }

    public static boolean isHUAWEI() {
        return "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * 系统类型："sys_miui"、"sys_emui" 或 "sys_other"
     */
    public static String getSystem() {
        // The manufacturer is compared ignoring case, and the first match wins; any other value
        // falls through to "sys_other".
        if ("Xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
            return "sys_miui";
        }
        if (isHUAWEI()) {
            return "sys_emui";
        }
        return "sys_other";
    }

    /**
     * 设备唯一标识（ANDROID_ID）
     */
    public static String getDeviceId() {
        String id = Settings.Secure.getString(MyApplication.getAppContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // Build.SERIAL is used only when ANDROID_ID is null or empty.
        return TextUtils.isEmpty(id) ? Build.SERIAL : id;
    }

    /**
     * 本机 IP：WIFI 下取 WIFI 地址，否则取第一个非回环的 IPv4 地址
     */
    public static String getIPAddress(Context context) {
        if (ConnectUtil.getAPNType(context) == 1) {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                WifiInfo info = wifiManager.getConnectionInfo();
                // A zero address is skipped, and the interface scan below is used instead.
                if (info != null && info.getIpAddress() != 0) {
                    int ip = info.getIpAddress();
                    // WifiInfo holds the first octet in the low byte, so the bytes are read from
                    // low to high: 0x0101A8C0 becomes 192.168.1.1. The final & 0xFF removes the
                    // sign bits that the shift copies from a high byte of 128 or more.
                    return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + (ip >> 24 & 0xFF);
                }
            }
        }
        try {
            // Returns the first non-loopback IPv4 address in enumeration order; IPv6 addresses are
            // skipped.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // Any exception ends the scan and leads to the loopback result below.
            e.printStackTrace();
        }
        return "127.0.0.1";
    }
}
