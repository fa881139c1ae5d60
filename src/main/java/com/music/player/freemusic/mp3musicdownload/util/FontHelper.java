package com.music.player.freemusic.mp3musicdownload.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;

public class FontHelper {

    /**
     * Replaces one of the static default typefaces of Typeface (for example "SERIF") with the font
     * file at assetPath, so every view using that typeface draws with the custom font. A missing
     * asset or a failed field write is logged and the default font stays.
     */
    public static void overrideFont(Context context, String staticTypefaceFieldName, String assetPath) {
        try {
            final Typeface customTypeface = Typeface.createFromAsset(context.getAssets(), assetPath);
            final Field defaultField = Typeface.class.getDeclaredField(staticTypefaceFieldName);
            defaultField.setAccessible(true);
            defaultField.set(null, customTypeface);
        } catch (Exception e) {
            Log.e("FontHelper", "Can not set custom font " + assetPath + " instead of " + staticTypefaceFieldName, e);
        }
    }
}
