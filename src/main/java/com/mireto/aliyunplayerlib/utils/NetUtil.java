/*
 * Reports the device's connection as one of three int codes by asking ConnectivityManager about
 * Wi-Fi and then mobile. Each boolean helper runs a fresh query and compares its code, so two
 * calls can disagree if the network changes between them.
 */
package com.mireto.aliyunplayerlib.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class NetUtil {
    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_MOBILE = 1;
    public static final int NETWORK_WIFI = 2;

    /**
     * Wi-Fi is checked before mobile, so when both are connected or connecting the mobile code
     * wins. CONNECTING already counts as having a network.
     */
    public static int getNetworkState(Context context) {
        int stateCode = NETWORK_NONE;
        try {
            ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo.State state = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
            if (state != NetworkInfo.State.CONNECTED && state != NetworkInfo.State.CONNECTING) {
            } else {
                stateCode = NETWORK_WIFI;
            }
            state = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
            if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {
                stateCode = NETWORK_MOBILE;
            }
        }catch (Exception e){
            // Any exception is logged here, for example a null NetworkInfo for a network type the
            // device lacks, and the code reached so far is returned.
            Log.v("NetUtil","---getNetworkState---e = " + e);
        }
        return stateCode;
    }

    public static boolean isWifiNet(Context context) {
        return getNetworkState(context) == NETWORK_WIFI;
    }

    public static boolean isMobileNet(Context context) {
        return getNetworkState(context) == NETWORK_MOBILE;
    }

    public static boolean hasNet(Context context) {
        return getNetworkState(context) != NETWORK_NONE;
    }

    public static boolean noNet(Context context) {
        return getNetworkState(context) == NETWORK_NONE;
    }
}
