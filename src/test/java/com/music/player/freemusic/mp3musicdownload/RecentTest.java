/*
 * Exercises the Recent tab, which lists each song the player has started once, in the order it was
 * first played, and becomes the play queue when a row is tapped. Stored lists are seeded through
 * PreferenceHelper before the screen opens. FavouritesTest's static helpers open the activity,
 * switch tabs, click rows and check what plays. The first test follows one session across the
 * Recent and Favourites tabs. The others cover deleting through the row menu, keeping the current
 * song after a delete above it, and pressing next before the player service exists.
 */
package com.music.player.freemusic.mp3musicdownload;

import static com.music.player.freemusic.mp3musicdownload.FavouritesTest.all;
import static com.music.player.freemusic.mp3musicdownload.FavouritesTest.assertMenuActsOn;
import static com.music.player.freemusic.mp3musicdownload.FavouritesTest.assertPlaying;
import static com.music.player.freemusic.mp3musicdownload.FavouritesTest.click;
import static com.music.player.freemusic.mp3musicdownload.FavouritesTest.delete;
import static com.music.player.freemusic.mp3musicdownload.FavouritesTest.file;
import static com.music.player.freemusic.mp3musicdownload.FavouritesTest.idle;
import static com.music.player.freemusic.mp3musicdownload.FavouritesTest.menu;
import static com.music.player.freemusic.mp3musicdownload.FavouritesTest.open;
import static com.music.player.freemusic.mp3musicdownload.FavouritesTest.row;
import static com.music.player.freemusic.mp3musicdownload.FavouritesTest.shown;
import static com.music.player.freemusic.mp3musicdownload.FavouritesTest.songs;
import static com.music.player.freemusic.mp3musicdownload.FavouritesTest.tab;
import static com.music.player.freemusic.mp3musicdownload.FavouritesTest.text;
import static com.music.player.freemusic.mp3musicdownload.FavouritesTest.titles;
import static com.music.player.freemusic.mp3musicdownload.FavouritesTest.waitForTap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.music.player.freemusic.mp3musicdownload.activity.NewMainActivity;
import com.music.player.freemusic.mp3musicdownload.activity.PlaySongActivity;
import com.music.player.freemusic.mp3musicdownload.service.MusicPlayerService;
import com.music.player.freemusic.mp3musicdownload.util.AppState;
import com.music.player.freemusic.mp3musicdownload.util.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The Recent tab (FavouriteFragment2) as the user opens it on the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class RecentTest {

    /**
     * Used by every test to seed and read back the stored Recent and Favourites lists.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws IOException {
        // Every FavouritesTest helper used below relies on this setup having run first.
        FavouritesTest.prepare();
    }

    @After
    public void tearDown() {
        Glide.tearDown();
    }

    @Test
    public void startedSongsAreListedOnceInFirstPlayOrderAndTheListIsTheQueue() throws InterruptedException {
        // An earlier session's list; two neighbouring entries lost their files since.
        PreferenceHelper.setRecent(app, songs("A/X/One", "B/Y/Three", "B/Y/Four", "A/X/Two"));
        // Both deletes must succeed, or the pruning checked below would not be exercised.
        assertTrue(file("B/Y/Three").delete() && file("B/Y/Four").delete());
        NewMainActivity activity = open();
        // Tab 3 is Recent and tab 2 is Favourites.
        Fragment recent = tab(activity, 3);
        assertEquals("Recent", text(recent.getView(), R.id.txt_title));
        assertEquals("Total 2", text(recent.getView(), R.id.total_song));
        assertEquals("One Two", shown(recent));
        // Missing files are dropped from the stored list as well as from the screen: four saved
        // entries become two.
        assertEquals("One Two", titles(PreferenceHelper.getRecent(app)));

        waitForTap();
        // The play button starts the first listed song, and next moves down the list to the
        // second.
        click(recent.getView(), R.id.image_play);
        assertPlaying("A/X/One");
        click(recent.getView(), R.id.image_next);
        assertPlaying("A/X/Two");

        // Started from another list: one already listed stays once, a new one the player moves to goes last.
        PreferenceHelper.setFavoriteSongs(app, songs("A/X/Two", "B/Y/Five"));
        Fragment favourites = tab(activity, 2);
        // Row 0 of Favourites is Two, already in Recent, so Recent keeps it once; next then moves
        // to Five, which is new and is appended last.
        row(favourites, 0).performClick();
        idle();
        click(favourites.getView(), R.id.image_next);
        assertPlaying("B/Y/Five");
        assertEquals("One Two Five", titles(PreferenceHelper.getRecent(app)));

        recent = tab(activity, 3);
        assertEquals("One Two Five", shown(recent));
        // Tapping row 2 plays Five and makes Recent's three songs the queue.
        row(recent, 2).performClick();
        idle();
        assertPlaying("B/Y/Five");
        assertEquals("One Two Five", titles(AppState.folderSongs));
        // Next from the last entry wraps to the first: Five is index 2 of three, so playback goes
        // back to One.
        click(recent.getView(), R.id.image_next);
        assertPlaying("A/X/One");
        // Three seconds of looper time let the posted updates of the current-song bars run before
        // they are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The bars of the tabs as the user shows them, then the main screen's own bar (after the pager's pages).
        for (int i : new int[]{0, 2, 3}) {
            assertEquals("One", text(tab(activity, i).getView(), R.id.txt_currnt_song_name));
        }
        List<TextView> bars = all(activity.getWindow().getDecorView(), R.id.txt_currnt_song_name, new ArrayList<>());
        assertEquals("One", bars.get(4).getText().toString());
        recent = tab(activity, 3);
        waitForTap();
        // Shuffle turns the flag on, leaves the queue in list order and opens the player screen.
        click(recent.getView(), R.id.layout_shuffle);
        assertTrue(AppState.shuffleOn);
        assertEquals("One Two Five", titles(AppState.folderSongs));
        assertEquals(PlaySongActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void menuDeletesTheSongItWasOpenedOnFromEveryList() {
        PreferenceHelper.setRecent(app, songs("A/X/One", "A/X/Two", "B/Y/Three"));
        PreferenceHelper.setFavoriteSongs(app, songs("A/X/Two", "B/Y/Four"));
        NewMainActivity activity = open();
        Fragment recent = tab(activity, 3);

        // Row 1 is Two, which is also a favourite; the delete removes the file and the entries in
        // both stored lists.
        delete(recent, 1);
        assertFalse(file("A/X/Two").exists());
        assertEquals("One Three", shown(recent));
        assertEquals("One Three", titles(PreferenceHelper.getRecent(app)));
        assertEquals("Four", titles(PreferenceHelper.getFavoriteSongs(app)));
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());

        // After the removal row 1 is Three, and the menu opened on that row is checked against
        // that song.
        assertMenuActsOn(activity, recent, 1, "B/Y/Three");
    }

    @Test
    public void deletingASongAboveThePlayingOneKeepsThatOneCurrent() {
        PreferenceHelper.setRecent(app, songs("A/X/One", "A/X/Two", "B/Y/Three"));
        Fragment recent = tab(open(), 3);
        // Playing row 1 makes Two current at queue index 1.
        row(recent, 1).performClick();
        idle();
        delete(recent, 0);
        // Deleting One, the entry above, moves Two to index 0, so pageNumber must drop from 1 to 0
        // for the same song to stay current.
        assertEquals("Two", AppState.folderSongs.get(AppState.pageNumber).getTitle());
    }

    @Test
    public void nextBeforeThePlayerServiceIsCreatedDoesNothing() {
        Fragment recent = tab(open(), 3);
        // With no service instance, the next button must return without throwing; the instance is
        // put back afterwards so later tests keep their player.
        MusicPlayerService.instance = null;
        click(recent.getView(), R.id.image_next);
        MusicPlayerService.instance = FavouritesTest.service;
    }
}
