/*
 * Wraps SharedPreferences in two ways. Static no-context methods use a named private file whose
 * handle and editor are cached in static fields by the constructor. Context-taking methods use the
 * app's default preferences file, so they work without construction. Effect settings are stored as
 * strings with default "0", while last position, favourites and recent items sit in the default
 * file.
 */
package com.music.player.freemusic.mp3musicdownload.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceHelper {
    /**
     * Shared by every caller and replaced on each construction, so the most recently built
     * instance decides which file the static methods use.
     */
    public static SharedPreferences preferences;
    public static SharedPreferences.Editor editor;

    private Context context;



    /**
     * Must run at least once before any static no-context method; until then preferences and
     * editor are null.
     */
    public PreferenceHelper(Context context) {
        this.context = context;
        preferences = this.context.getSharedPreferences("VolumeBoosterProSharesPrefrencesUtil", context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public static void setPresetReverb(String number) {
        editor.putString("numberPresetReverb", number);
        // commit writes synchronously on the calling thread; its boolean result is ignored.
        editor.commit();
    }

    /**
     * Returns "0" when no reverb preset has been saved yet. Callers must parse the string
     * themselves.
     */
    public static String getPresetReverbValue() {
        return preferences.getString("numberPresetReverb", "0");
    }

    /*for Equalizer on or off*/

    public static String getEqualizerEnabled() {
        return preferences.getString("turnON_OFEQUALIZER", "0");
    }

    public static String getBassBoostProgress() {
        return preferences.getString("numnberProgressBassBooster", "0");
    }

    public static String getVirtualizeProgress() {
        return preferences.getString("numnberProgressVirtualize", "0");
    }

    /**
     * Uses the default preferences file, so it does not depend on the static fields set by the
     * constructor.
     */
    public static void setLastPlayed(Context context, String PATH) {
        SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = setting.edit();
        editor.putString("LAST_PLAY", PATH).commit();
    }

    /**
     * All favourites are kept as one string; an empty string means none are stored.
     */
    public static String getFavoriteSongs(Context context) {
        SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(context);
        return setting.getString("ALL_FAV_SONG", "");
    }
    public static void setFavoriteSongs(Context context, String strFav) {
        SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = setting.edit();
        editor.putString("ALL_FAV_SONG", strFav).commit();
    }


    /**
     * Returns 0 when no position has been saved.
     */
    public static int getLastPosition(Context context) {
        SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(context);
        return setting.getInt("LAST_POSITION", 0);
    }
    public static void setLastPosition(Context context,int position) {
        SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = setting.edit();
        editor.putInt("LAST_POSITION",position).commit();
    }

    /**
     * Returns an empty string when nothing recent has been stored.
     */
    public static String getRecent(Context context) {
        SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(context);
        return setting.getString("RECENT", "");
    }
    public static void setRecent(Context context, String recent) {
        SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = setting.edit();
        editor.putString("RECENT", recent).commit();
    }


}
