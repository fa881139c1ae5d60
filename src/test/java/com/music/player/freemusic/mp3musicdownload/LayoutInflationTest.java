/*
 * Walks every file in src/main/res/layout, inflates each one with a SplashActivity as context and
 * a throwaway FrameLayout as parent, and checks that every id the file declares with "@+id/" can
 * be found in the inflated tree.
 */
package com.music.player.freemusic.mp3musicdownload;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;

import com.music.player.freemusic.mp3musicdownload.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class LayoutInflationTest {

    /** Every layout in res/ inflates under the app theme (the notification bars as RemoteViews) with each view it names. */
    @Test
    public void everyLayoutInflatesWithItsViews() throws Exception {
        // create() alone is enough to get a context that carries the activity's theme and
        // resources; the screen needs no further lifecycle steps.
        Activity activity = Robolectric.buildActivity(SplashActivity.class).create().get();
        FrameLayout parent = new FrameLayout(activity);
        for (File file : new File("src/main/res/layout").listFiles()) {
            String name = file.getName().replace(".xml", "");
            int layout = activity.getResources().getIdentifier(name, "layout", activity.getPackageName());
            // Files named "notification..." are built through RemoteViews.apply, so they are
            // checked the way RemoteViews builds them rather than the way a plain inflater would.
            View root = name.startsWith("notification")
                    ? new RemoteViews(activity.getPackageName(), layout).apply(activity, parent)
                    : LayoutInflater.from(activity).inflate(layout, parent, false);
            // The pattern runs over the raw file text, so every "@+id/name" counts, including ones
            // inside attributes such as layout_below; each of them must resolve to a view in the
            // tree.
            Matcher ids = Pattern.compile("@\\+id/(\\w+)").matcher(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
            while (ids.find()) {
                int id = activity.getResources().getIdentifier(ids.group(1), "id", activity.getPackageName());
                assertNotNull(name + " has " + ids.group(1), root.findViewById(id));
            }
        }
    }
}
