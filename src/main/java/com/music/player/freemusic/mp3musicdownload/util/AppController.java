/*
 * An Application subclass that runs once per process start: it turns on crash reporting, keeps a
 * static reference to itself, overrides the SERIF font with a bundled asset, and starts push
 * notifications with in-app display off and a OneSignalHandler for received notifications.
 */
package com.music.player.freemusic.mp3musicdownload.util;

import android.app.Application;

import com.crashlytics.android.Crashlytics;
import com.onesignal.OneSignal;

import io.fabric.sdk.android.Fabric;

public class AppController extends Application {
    private static AppController instance;

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());


        instance = this;
        FontHelper.overrideFont(this.getApplicationContext(), "SERIF", "montserrat_regular_5.otf");
        OneSignal.startInit(this).inFocusDisplaying(OneSignal.OSInFocusDisplayOption.None).init();
        OneSignal.startInit(this).inFocusDisplaying(OneSignal.OSInFocusDisplayOption.None).setNotificationReceivedHandler(new OneSignalHandler()).init();

    }

}
