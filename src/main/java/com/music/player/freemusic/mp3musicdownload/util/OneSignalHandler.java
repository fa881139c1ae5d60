package com.music.player.freemusic.mp3musicdownload.util;

import android.util.Log;

import com.onesignal.aa;
import com.onesignal.aj;

import org.json.JSONObject;

public class OneSignalHandler implements aj.j {

    @Override
    public void a(aa result) {
        // Logs customkey only when the JSON is present and contains that key; optString with a
        // null default returns null when the key is absent.
        JSONObject data = result.d.f;

        if (data != null) {
            String customKey = data.optString("customkey", null);
            if (customKey != null)
                Log.i("OneSignalExample", "customkey set with value: " + customKey);
        }
    }
}
