/*
 * Receives OneSignal push notifications and logs the "customkey" value from the payload's
 * additional data, if one is present.
 */
package com.music.player.freemusic.mp3musicdownload.util;

import android.util.Log;

import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

import org.json.JSONObject;

public class OneSignalHandler implements OneSignal.NotificationReceivedHandler {

    @Override
    public void notificationReceived(OSNotification result) {
        JSONObject data = result.payload.additionalData;

        if (data != null) {
            // The null fallback makes a missing key return null, so nothing is logged.
            String customKey = data.optString("customkey", null);
            if (customKey != null)
                Log.i("OneSignalExample", "customkey set with value: " + customKey);
        }
    }
}
