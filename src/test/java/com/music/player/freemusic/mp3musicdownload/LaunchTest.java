/*
 * Boots the app the way Launcher does, over a three-song folder written by Host, then checks the
 * Application class, the serif font, that the screen reached is NewMainActivity, that the four tab
 * labels are on screen, and that the song rows come out ordered by title.
 */
package com.music.player.freemusic.mp3musicdownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Typeface;

import com.bumptech.glide.Glide;
import com.music.player.freemusic.mp3musicdownload.activity.NewMainActivity;
import com.music.player.freemusic.mp3musicdownload.util.AppController;
import com.music.player.freemusic.mp3musicdownload.util.AppState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Launcher.SCREEN)
public class LaunchTest {

    @After
    public void tearDown() {
        // Glide keeps one instance for the whole process; tearing it down after each test keeps a
        // later test from getting this one's image loader.
        Glide.tearDown();
    }

    @Test
    public void startOpensTheMainScreenWithTheFolderSongsByTitle() throws Exception {
        // AppState fields are static and outlive a test in this JVM, so the queue is emptied and
        // its position put back to the first song before the screen loads its own.
        AppState.folderSongs = new ArrayList<>();
        AppState.pageNumber = 0;
        // The entries are written out of title order (Gamma, Alpha, Beta), so the row check below
        // shows the list was sorted by title rather than kept in file order.
        Host.musicFolder("Cid/Live/Gamma:1", "Ann/First/Alpha:2", "Bob/Second/Beta:1");

        Activity main = Launcher.start();

        assertTrue(RuntimeEnvironment.getApplication() instanceof AppController);
        // Robolectric's Typeface shadow records the font a face was built from, so this checks
        // that the serif face now points at the bundled font.
        assertEquals("montserrat_regular_5.otf", shadowOf(Typeface.SERIF).getFontDescription().getFamilyName());
        assertTrue(main instanceof NewMainActivity);
        List<String> shown = Launcher.shows(main);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("All Songs", "Playlists", "Favourites", "Recent")));
        // Launcher.shows indents each list row with two spaces and joins its texts with " - ", so
        // filtering on that prefix keeps only the song rows, title then artist.
        assertEquals(Arrays.asList("  Alpha - Ann", "  Beta - Bob", "  Gamma - Cid"),
                shown.stream().filter(line -> line.startsWith("  ")).collect(Collectors.toList()));
    }
}
