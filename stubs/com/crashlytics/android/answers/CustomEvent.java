// Stand-in for Crashlytics Answers (not served by the registry): a named custom event for Answers.logCustom.
package com.crashlytics.android.answers;

public class CustomEvent {
    final String eventName;

    public CustomEvent(String eventName) {
        this.eventName = eventName;
    }
}
