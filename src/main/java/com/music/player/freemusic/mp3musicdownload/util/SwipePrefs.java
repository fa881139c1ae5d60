/*
 * Reads a boolean from the private "swipe_pref" store, returning Default when the key is unset.
 */
package com.music.player.freemusic.mp3musicdownload.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SwipePrefs {
    public static boolean getSwipePreference(Context context,String key,boolean Default){
        SharedPreferences swipePref = context.getSharedPreferences("swipe_pref", Context.MODE_PRIVATE);
        return swipePref.getBoolean(key, Default);
    }
}
