// Stand-in for Crashlytics Answers (not served by the registry): logCustom logs the event name under the
// tag "Answers"; nothing is sent anywhere.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {
    private static final Answers instance = new Answers();

    public static Answers getInstance() {
        return instance;
    }

    public void logCustom(CustomEvent event) {
        Log.i("Answers", "Custom event: " + event.eventName);
    }
}
