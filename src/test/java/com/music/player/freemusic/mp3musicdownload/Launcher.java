package com.music.player.freemusic.mp3musicdownload;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Starts the app on Robolectric over the audio files of a folder and prints what its main screen shows:
 * {@code mvn -q test-compile exec:java -Dexec.args=/path/to/music}. Robolectric boots only through its
 * JUnit runner, so main hands {@link Run} to JUnitCore.
 */
public final class Launcher {

    /** A phone's screen (Robolectric's default one is 470dp high). */
    static final String SCREEN = "w411dp-h891dp";

    public static void main(String[] args) {
        // off the internet, as in the tests: HTTP(S) clients fail at once on a closed local port
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", "9");
        }
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        System.setProperty("launcher.folder", new File(args.length > 0 ? args[0] : ".").getAbsolutePath());
        Result result = new JUnitCore().run(Run.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1); // the ad and push libraries leave non-daemon threads
    }

    @RunWith(RobolectricTestRunner.class)
    @Config(qualifiers = SCREEN)
    public static class Run {
        @Test
        public void run() {
            Host.install(new File(System.getProperty("launcher.folder")));
            Activity main = start();
            System.out.println("Main screen (" + main.getClass().getSimpleName() + "):");
            for (String line : shows(main)) {
                System.out.println(line);
            }
        }
    }

    /**
     * Android's start: the manifest's Application (built by Robolectric), the activity of the package's
     * launch intent, the activity it opened once the main looper ran past 2 s, and the permissions that
     * one asks for, granted. Returns that activity.
     */
    static Activity start() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the list loaders finish before the looper runs on
        Application app = RuntimeEnvironment.getApplication();
        Activity splash = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        Activity main = open(shadowOf(splash).getNextStartedActivity());
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        if (asked != null) {
            shadowOf(app).grantPermissions(asked.requestedPermissions);
            main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                    new int[asked.requestedPermissions.length]);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return main;
    }

    private static Activity open(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts on screen, top to bottom; a list row's texts on one line, indented. */
    static List<String> shows(Activity activity) {
        List<String> lines = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), lines);
        return lines;
    }

    private static void collect(View view, List<String> lines) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().trim();
            if (!text.isEmpty()) {
                lines.add(text);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            List<String> texts = view.getParent() instanceof RecyclerView ? new ArrayList<>() : lines;
            List<View> children = new ArrayList<>();
            for (int i = 0; i < group.getChildCount(); i++) {
                children.add(group.getChildAt(i));
            }
            children.sort(Comparator.comparingInt(View::getTop)); // as on screen, whatever the tree's order
            for (View child : children) {
                collect(child, texts);
            }
            if (texts != lines && !texts.isEmpty()) {
                lines.add("  " + String.join(" - ", texts));
            }
        }
    }
}
