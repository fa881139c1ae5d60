/*
 * Drives the Playlists tab of the main screen through SongMenuTest's static helpers, which open
 * the activity on a fake music folder and tap views and dialogs. Each test writes playlists into
 * the database before opening the screen, so the tab reads them when it starts. It then checks the
 * rows as "name count" strings, what a tap on a row opens, what the row menu's delete does to the
 * tab and the database, and how an empty tab rebuilds after a playlist is made from the Songs tab.
 */
package com.music.player.freemusic.mp3musicdownload;

import static com.music.player.freemusic.mp3musicdownload.SongMenuTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.bumptech.glide.Glide;
import com.music.player.freemusic.mp3musicdownload.activity.FolderSongActivity;
import com.music.player.freemusic.mp3musicdownload.fragment.AllSongFragment2;
import com.music.player.freemusic.mp3musicdownload.fragment.PlaylistFragment;
import com.music.player.freemusic.mp3musicdownload.util.PlaylistDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.*;

/** The Playlists tab: its rows, opening a playlist, deleting one, and the rebuild after an add elsewhere. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistsTest {

    @After
    public void tearDown() {
        // Clears Glide's global instance so the next test's activity gets a fresh one.
        Glide.tearDown();
    }

    /**
     * Tab 1 is Playlists; the list is looked up inside PlaylistFragment's view, wherever that
     * fragment sits in the fragment tree.
     */
    private static ListView showTab() throws Exception {
        tab(1);
        return page(activity.getSupportFragmentManager(), PlaylistFragment.class).findViewById(R.id.list_playlist);
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row reads as the playlist name, a space, then the count text, e.g. "Road 2
            // songs".
            rows.add(text(list.getChildAt(i), R.id.txt_ply_name) + " " + text(list.getChildAt(i), R.id.txt_ply_no_song));
        }
        return rows;
    }

    @Test
    public void listsEveryPlaylistWithItsCountAndOpensOneWithSongs() throws Exception {
        // The database is filled before openMain, because the tab lists what is stored when the
        // screen starts.
        playlist("Road", "Alpha", "Beta");
        playlist("Empty");
        openMain("Ann/First/Alpha:2", "Ann/First/Beta:3");
        ListView list = showTab();
        assertEquals(Arrays.asList("Road 2 songs", "Empty 0 songs"), rows(list));

        // A playlist with no songs opens nothing, so no activity is started.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertNull(shadowOf(activity).getNextStartedActivity());
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent open = shadowOf(activity).getNextStartedActivity();
        // The started intent is replayed into a real FolderSongActivity so its header can be read.
        View songs = Robolectric.buildActivity(FolderSongActivity.class, open).setup().get().getWindow().getDecorView();
        assertEquals("Road", text(songs, R.id.txt_title));
        assertEquals("Total 2", text(songs, R.id.total_song));
    }

    @Test
    public void deletingAPlaylistThroughItsMenuAsksFirstThenRemovesItAndItsSongs() throws Exception {
        playlist("Road", "Alpha");
        playlist("Trip", "Alpha");
        openMain("Ann/First/Alpha:2");
        ListView list = showTab();
        tap(tap(list.getChildAt(0), R.id.menu_image), R.id.delete_song_file);
        // Cancel in the confirm dialog leaves both playlists and their counts untouched.
        tap(ShadowDialog.getLatestDialog(), R.id.btn_cancel);
        assertEquals(Arrays.asList("Road 1 songs", "Trip 1 songs"), rows(list));

        tap(tap(list.getChildAt(0), R.id.menu_image), R.id.delete_song_file);
        tap(ShadowDialog.getLatestDialog(), R.id.btn_delete);
        assertEquals(Arrays.asList("Trip 1 songs"), rows(list));
        assertEquals(0, new PlaylistDatabase(app).open().findPlaylistByName("Road").getCount());
        // Alpha sits in both playlists; deleting Road removes only Road's copy, so Trip keeps its
        // one song.
        assertEquals(Arrays.asList(0, 1), Arrays.asList(songsIn("Road"), songsIn("Trip")));
        assertEquals("Deleted", toast());
    }

    @Test
    public void showsTheEmptyLayoutThenRebuildsAfterASongWasAddedFromTheSongsList() throws Exception {
        openMain("Ann/First/Alpha:2", "Ann/First/Beta:3");
        ListView list = showTab();
        // With no playlists stored, the tab shows its empty layout and hides the list.
        assertEquals(View.VISIBLE, page(activity.getSupportFragmentManager(), PlaylistFragment.class).findViewById(R.id.noplaylistlayout).getVisibility());
        assertEquals(View.GONE, list.getVisibility());

        tab(0);
        // Opens the menu of row 1 on the Songs tab and chooses add to playlist; the next two calls
        // pick the create row and name the new playlist Trip.
        tap(rowMenu(AllSongFragment2.class, 1, R.id.menu_image), R.id.add_to_playlist);
        pick("Create new Playlist");
        name("Trip");
        // Showing the tab again must pick up the new playlist, and the list becomes visible with
        // its one song.
        list = showTab();
        assertEquals(Arrays.asList("Trip 1 songs"), rows(list));
        assertEquals(View.VISIBLE, list.getVisibility());
    }
}
