package com.music.player.freemusic.mp3musicdownload.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Plain string values in the default preferences.
 */
public class PrefHelper {

    /**
     * commit() writes synchronously, so a getString right after sees the new value.
     */
    public static void putString(Context context, String key, String value) {
        SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = setting.edit();
        editor.putString(key, value).commit();
    }

    public static String getString(Context context, String key) {
        SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns an empty string when key is unset.
        return setting.getString(key, "");
    }
}
