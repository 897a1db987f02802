/*
 * Stores and reads a single first-run flag in a private preferences file that every caller of this
 * class shares.
 */
package com.mireto.aliyunplayerlib.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesConfigUtil {

    private static String NAME = "ali_player_config";

    public static boolean getIsFirstTime(Context context){
        boolean tag = true;
        SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        // Defaults to true when the key was never written.
        tag = sp.getBoolean("first_time", true);
        return tag;
    }
    public static void setIsFirstTime(Context context,boolean tag){
        SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("first_time",tag);
        // apply() updates memory at once and writes to disk in the background.
        editor.apply();
    }
}
