/*
 * Checks app start-up under Robolectric: what the application object sets up before any test body
 * runs, the splash screen's timed hand-off to the main screen, and how the player screen's banner
 * and interstitial depend on ads loading. The nested Interstitial shadow replaces the ad SDK's
 * interstitial class. A test decides through its static loaded flag whether an ad is ready, and
 * reads shown to learn how many were displayed. Both fields are static and shared by every test in
 * the class, so tearDown puts them back after each one.
 */
package com.music.player.freemusic.mp3musicdownload;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.music.player.freemusic.mp3musicdownload.activity.NewMainActivity;
import com.music.player.freemusic.mp3musicdownload.activity.PlaySongActivity;
import com.music.player.freemusic.mp3musicdownload.activity.SplashActivity;
import com.music.player.freemusic.mp3musicdownload.util.AdManager;
import com.onesignal.OneSignal;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Registering the shadow and instrumenting the ads package lets Robolectric route InterstitialAd
 * calls to Interstitial below instead of the SDK's own code.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppStartTest.Interstitial.class, instrumentedPackages = "com.google.android.gms.ads")
public class AppStartTest {

    /** The ad SDK's interstitial, loaded or not as the test says; counts what was shown. */
    @Implements(InterstitialAd.class)
    public static class Interstitial {
        /**
         * Whatever a test sets here is what isLoaded reports to the code under test, so no network
         * load decides readiness.
         */
        static boolean loaded;
        /**
         * Raised once per show call, and only ever reset by tearDown or by
         * playerOpensWithAnInterstitial.
         */
        static int shown;

        @Implementation
        protected boolean isLoaded() {
            return loaded;
        }

        @Implementation
        protected void show() {
            // Counts the display instead of showing anything, so assertions can compare exact
            // numbers.
            shown++;
        }
    }

    /**
     * Without this, state would leak between tests: loaded left true would make the splash test's
     * first half see an interstitial.
     */
    @After
    public void tearDown() {
        Interstitial.loaded = false;
        Interstitial.shown = 0;
    }

    @Test
    public void applicationSetsUpCrashReportingTheSerifFontAndPush() throws Exception {
        // The application runs before the test body, so its crash-reporting start-up line is
        // already the first entry under this tag.
        assertEquals("Initializing Crashlytics", ShadowLog.getLogsForTag("Fabric").get(0).msg);
        // The application swaps the system serif typeface for the bundled font, so SERIF's shadow
        // reports that font's family name.
        assertEquals("montserrat_regular_5.otf", shadowOf(Typeface.SERIF).getFontDescription().getFamilyName());
        assertEquals(OneSignal.OSInFocusDisplayOption.None, OneSignal.currentInFocusDisplayOption());

        // The receive handler is private to the push SDK, so reflection calls it directly, as
        // though a push had arrived, with both flags false.
        Method received = OneSignal.class.getDeclaredMethod("handleNotificationReceived", JSONArray.class, boolean.class, boolean.class);
        received.setAccessible(true);
        received.invoke(null, push("{\"customkey\":\"v1\"}"), false, false);
        received.invoke(null, push("{\"other\":\"v2\"}"), false, false); // no customkey: nothing logged
        // The app's handler logs under this tag only when the payload's data holds customkey, so
        // two pushes give one line.
        assertEquals(1, ShadowLog.getLogsForTag("OneSignalExample").size());
        assertEquals("customkey set with value: v1", ShadowLog.getLogsForTag("OneSignalExample").get(0).msg);
    }

    /**
     * Builds the array shape the SDK's receive handler reads: an alert, plus a custom string whose
     * "a" holds the data the handler looks for customkey in. The "i" value comes from the data's
     * hash, so the two pushes above carry different values.
     */
    static JSONArray push(String data) throws Exception {
        JSONObject custom = new JSONObject().put("i", "id-" + data.hashCode()).put("a", new JSONObject(data));
        return new JSONArray().put(new JSONObject().put("alert", "hello").put("custom", custom.toString()));
    }

    /**
     * At 1800 ms nothing has started and by 2100 ms the main screen has, so the hand-off falls
     * between them. A second splash, with the shadow reporting loaded, shows exactly one
     * interstitial within its 2 s.
     */
    @Test
    public void splashOpensTheMainScreenAfterTwoSecondsWithTheInterstitialOnlyIfLoaded() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1800));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(NewMainActivity.class.getName(), main.getComponent().getClassName());
        // Masking checks only that NEW_TASK is among the flags, whatever others are set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, main.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        assertTrue(splash.isFinishing());
        assertEquals(0, Interstitial.shown);

        Interstitial.loaded = true;
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, Interstitial.shown);
    }

    @Test
    public void playerBannerStaysHiddenUntilAnAdLoads() {
        // Run before the player is built, so the player finds the ad manager already set up.
        AdManager.getInstance().setup(RuntimeEnvironment.getApplication()); // as the main screen does first
        PlaySongActivity player = Robolectric.buildActivity(PlaySongActivity.class).setup().get();
        AdView banner = player.findViewById(R.id.adView);
        // 75 s of looper time lets the banner request run to its end; with no network it fails, so
        // the banner must stay GONE.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(75)); // offline the SDK reports a failure
        assertEquals(View.GONE, banner.getVisibility());
        // Calling the listener by hand shows that a successful load alone makes the banner
        // VISIBLE.
        banner.getAdListener().onAdLoaded();
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    /**
     * Opens and fully closes the player 30 times with readiness fixed, and returns how many
     * interstitials appeared. Each screen is destroyed before the next, so the 30 are never alive
     * together.
     */
    private static int playerOpensWithAnInterstitial(boolean loaded) {
        Interstitial.loaded = loaded;
        Interstitial.shown = 0;
        for (int i = 0; i < 30; i++) {
            Robolectric.buildActivity(PlaySongActivity.class).setup().pause().stop().destroy();
        }
        return Interstitial.shown;
    }

    @Test
    public void playerInterstitialIsTriedOnSomeOpensAndShownOnlyIfLoaded() {
        AdManager.getInstance().setup(RuntimeEnvironment.getApplication());
        // With nothing loaded, no open may show an interstitial, even when the app decides to try
        // one.
        assertEquals(0, playerOpensWithAnInterstitial(false));
        // about one open in three tries it: none in 30 would happen once in 190,000 runs
        int shown = playerOpensWithAnInterstitial(true);
        // Both bounds matter: 0 would mean it never tries, 30 that it tries on every open, so the
        // per-open choice varies.
        assertTrue(shown > 0 && shown < 30);
    }
}
