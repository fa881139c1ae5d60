/*
 * Exercises the main screen's Favourites tab and the play/pause state its rows and mini bars show.
 * The screen is 1000 dp tall, so every row of these short lists is laid out and getChildAt reaches
 * it. Each test stores favourite (and sometimes recent) lists through PreferenceHelper as Gson
 * JSON from songs, opens NewMainActivity, selects tab 2, then taps rows, bar buttons and sheet
 * menus. prepare runs before each test: it resets AppState, makes AsyncTasks run inline, writes
 * five songs into a fresh music folder and creates the player service whose MediaPlayer the
 * assertions read.
 */
package com.music.player.freemusic.mp3musicdownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.music.player.freemusic.mp3musicdownload.activity.NewMainActivity;
import com.music.player.freemusic.mp3musicdownload.activity.PlaySongActivity;
import com.music.player.freemusic.mp3musicdownload.object.SongData;
import com.music.player.freemusic.mp3musicdownload.service.MusicPlayerService;
import com.music.player.freemusic.mp3musicdownload.util.AppState;
import com.music.player.freemusic.mp3musicdownload.util.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The Favourites tab (FavouriteFragment) as the user opens it on the main screen, and the play/pause state shown everywhere. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class FavouritesTest {

    /**
     * Static so the static helpers can build paths from it.
     */
    static File music;
    /**
     * The instance whose MediaPlayer assertPlaying reads.
     */
    static MusicPlayerService service;

    @Before
    public void setUp() throws IOException {
        prepare();
    }

    @After
    public void tearDown() {
        Glide.tearDown();
    }

    /** Fresh playback state: an empty queue at its start, nothing started or paused, shuffle and repeat off. */
    static void resetPlayback() {
        AppState.folderSongs = new ArrayList<>();
        AppState.pageNumber = 0;
        AppState.searching = false;
        AppState.paused = false;
        AppState.shuffleOn = false;
        // repeatOn starts false here, so next and row taps move through the list as it stands.
        AppState.repeatOn = false;
    }

    /** Fresh playback state, five songs on the device, the permissions granted and the player service running. */
    static void prepare() throws IOException {
        resetPlayback();
        // Each AsyncTask runs on the calling thread, so a tab's load is done by the time the
        // looper idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE);
        // Two songs by artist A in album X and three by B in Y.
        music = Host.musicFolder("A/X/One:60", "A/X/Two:60", "B/Y/Three:60", "B/Y/Four:60", "B/Y/Five:60");
        service = Robolectric.buildService(MusicPlayerService.class).create().get();
    }

    static File file(String name) {
        return new File(music, name + ".wav");
    }

    /** Songs as the app stores its lists. */
    static String songs(String... names) {
        // Sets only path, title and artist: "B/Y/Three" gives title Three and artist B.
        List<SongData> list = new ArrayList<>();
        for (String name : names) {
            SongData song = new SongData();
            song.setPath(file(name).getPath());
            song.setTitle(file(name).getName().replace(".wav", ""));
            song.setArtist(name.split("/")[0]);
            list.add(song);
        }
        return new Gson().toJson(list);
    }

    static String titles(String json) {
        // The anonymous TypeToken subclass keeps List<SongData> at run time, so Gson builds
        // SongData objects and not maps.
        return titles((List<SongData>) new Gson().fromJson(json, new TypeToken<List<SongData>>() { }.getType()));
    }

    static String titles(List<SongData> list) {
        StringBuilder out = new StringBuilder();
        for (SongData song : list) {
            out.append(song.getTitle()).append(' ');
        }
        // Titles joined by spaces, e.g. "Two Three", with the trailing space trimmed.
        return out.toString().trim();
    }

    /** The bars ignore a tap within 500 ms (wall clock) of the one before or of their creation. */
    static void waitForTap() throws InterruptedException {
        Thread.sleep(600);
    }

    /** Runs what is due within the next frames (list layouts wait for a frame). */
    static void idle() {
        // 50 ms of looper time covers a few frames, so posted layouts and clicks finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    static NewMainActivity open() {
        NewMainActivity activity = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        idle();
        return activity;
    }

    static Fragment tab(NewMainActivity activity, int index) {
        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(index).select();
        // Lets the tab selection and its fragment's first layout run.
        idle();
        // The fragment at index is taken as that tab's.
        return activity.getSupportFragmentManager().getFragments().get(index);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static View row(Fragment tab, int index) {
        // getChildAt counts laid-out children, not adapter positions, so index means the index-th
        // visible row.
        return ((RecyclerView) tab.getView().findViewById(R.id.all_song_recyclerview)).getChildAt(index);
    }

    static String shown(Fragment tab) {
        RecyclerView list = tab.getView().findViewById(R.id.all_song_recyclerview);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.append(text(list.getChildAt(i), R.id.txt_song_name)).append(' ');
        }
        return out.toString().trim();
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    static void assertPlaying(String name) {
        assertEquals(name, DataSource.toDataSource(file(name).getPath()), shadowOf(service.getMediaPlayer()).getDataSource());
        assertTrue(name, service.isPlaying());
    }

    /** Opens the row's song menu and returns the sheet's view. */
    static View menu(Fragment tab, int index) {
        click(row(tab, index), R.id.menu_image);
        List<Fragment> sheets = tab.getChildFragmentManager().getFragments();
        // The newest child fragment is the sheet just opened.
        return sheets.get(sheets.size() - 1).getView();
    }

    /** Deletes the row's song through its menu and the confirming sheet. */
    static void delete(Fragment tab, int index) {
        click(menu(tab, index), R.id.delete_song_file);
        List<Fragment> sheets = tab.getChildFragmentManager().getFragments();
        // The confirming sheet is the newest child again, added by the delete entry.
        click(sheets.get(sheets.size() - 1).getView(), R.id.btn_delete);
    }

    /** Details, share, ringtone and add-to-playlist of a row's menu act on that row's song. */
    static void assertMenuActsOn(NewMainActivity activity, Fragment tab, int index, String name) {
        click(menu(tab, index), R.id.song_detail);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The details dialog's text shows the song's title, its file name without .wav.
        assertEquals(file(name).getName().replace(".wav", ""), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.text));

        click(menu(tab, index), R.id.share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent travels inside the chooser as EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith(file(name).getName()));

        // Writing the ringtone setting needs WRITE_SETTINGS, granted only for this step.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_SETTINGS);
        click(menu(tab, index), R.id.set_as_ringtone);
        assertEquals("Set Ringtone", ShadowToast.getTextOfLatestToast());
        // Reads the _data column of the default ringtone's entry, so it must point at this row's
        // file.
        Cursor ringtone = activity.getContentResolver().query(RingtoneManager.getActualDefaultRingtoneUri(activity,
                RingtoneManager.TYPE_RINGTONE), new String[]{"_data"}, null, null, null);
        assertTrue(ringtone.moveToFirst());
        assertEquals(file(name).getPath(), ringtone.getString(0));

        click(menu(tab, index), R.id.add_to_playlist);
        List<Fragment> sheets = tab.getChildFragmentManager().getFragments();
        LinearLayout picker = sheets.get(sheets.size() - 1).getView().findViewById(R.id.lyt_playlist);
        // The picker sheet lists at least one playlist to add to.
        assertTrue(picker.getChildCount() > 0);
    }

    @Test
    public void favouritesAreListedAndTheTappedOnePlaysWithTheListAsQueue() throws InterruptedException {
        PreferenceHelper.setFavoriteSongs(RuntimeEnvironment.getApplication(), songs("A/X/Two", "B/Y/Three"));
        NewMainActivity activity = open();
        Fragment tab = tab(activity, 2);
        assertEquals("Favourites", text(tab.getView(), R.id.txt_title));
        assertEquals("Total 2", text(tab.getView(), R.id.total_song));
        assertEquals("Two Three", shown(tab));

        // The bar's play button starts the list from its top, and next follows the list.
        waitForTap();
        // Play with no queue starts the list from its top, Two.
        click(tab.getView(), R.id.image_play);
        assertPlaying("A/X/Two");
        click(tab.getView(), R.id.image_next);
        assertPlaying("B/Y/Three");

        // Tapping row 0 while Three plays switches back to Two.
        row(tab, 0).performClick();
        idle();
        assertPlaying("A/X/Two");
        // The tapped list, both favourites, became the queue.
        assertEquals("Two Three", titles(AppState.folderSongs));
        assertEquals(0, AppState.pageNumber);

        // Shown again, the tab reads the favourites stored meanwhile.
        PreferenceHelper.setFavoriteSongs(activity, songs("A/X/Two", "B/Y/Three", "A/X/One"));
        // Switching to tab 0 and back makes the tab re-read the favourites stored just above.
        tab(activity, 0);
        tab = tab(activity, 2);
        assertEquals("Total 3", text(tab.getView(), R.id.total_song));
        assertEquals("Two Three One", shown(tab));

        waitForTap();
        click(tab.getView(), R.id.layout_shuffle);
        // Shuffle leaves the queue in list order and only sets the flag, as the titles below show.
        assertTrue(AppState.shuffleOn);
        assertEquals("Two Three One", titles(AppState.folderSongs));
        assertEquals(PlaySongActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void menuRemovesOrDeletesTheSongItWasOpenedOn() {
        PreferenceHelper.setFavoriteSongs(RuntimeEnvironment.getApplication(), songs("A/X/One", "A/X/Two", "B/Y/Three"));
        PreferenceHelper.setRecent(RuntimeEnvironment.getApplication(), songs("A/X/Two", "B/Y/Four"));
        NewMainActivity activity = open();
        Fragment tab = tab(activity, 2);
        // The queue playing comes from another list.
        AppState.folderSongs = new Gson().fromJson(songs("B/Y/Four", "B/Y/Three"), new TypeToken<ArrayList<SongData>>() { }.getType());

        // On a favourite, this entry removes it from favourites; the file itself stays.
        click(menu(tab, 0), R.id.favorite_song_file);
        assertEquals("Two Three", shown(tab));
        assertEquals("Total 2", text(tab.getView(), R.id.total_song));
        assertEquals("Two Three", titles(PreferenceHelper.getFavoriteSongs(activity)));
        assertTrue(file("A/X/One").exists());

        delete(tab, 0);
        // Deleting removes the file, its favourites and recent entries, and shows a toast.
        assertFalse(file("A/X/Two").exists());
        assertEquals("Three", shown(tab));
        assertEquals("Three", titles(PreferenceHelper.getFavoriteSongs(activity)));
        assertEquals("Four", titles(PreferenceHelper.getRecent(activity)));
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());

        // After the removals row 0 is Three, and each menu action uses it.
        assertMenuActsOn(activity, tab, 0, "B/Y/Three");
    }

    @Test
    public void aFavouriteTappedAgainPlaysOncePlaybackMovedOn() {
        PreferenceHelper.setFavoriteSongs(RuntimeEnvironment.getApplication(), songs("A/X/One", "A/X/Two"));
        Fragment tab = tab(open(), 2);
        row(tab, 0).performClick();
        idle();
        // Next moves playback from One to Two, so a new tap on One plays it again instead of
        // counting as a tap on the playing song.
        click(tab.getView(), R.id.image_next);
        assertPlaying("A/X/Two");
        row(tab, 0).performClick();
        idle();
        assertPlaying("A/X/One");
    }

    /** Every view with the id under root, such as the same part of every mini bar. */
    static <T extends View> List<T> all(View root, int id, List<T> found) {
        // Depth-first over the tree, the root included, adding each match to found in the order
        // met.
        if (root.getId() == id) {
            found.add((T) root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                all(((ViewGroup) root).getChildAt(i), id, found);
            }
        }
        return found;
    }

    /** Every mini bar on the main screen shows the icon, and the playing row's equalizer moves only while playing. */
    static void assertState(NewMainActivity activity, Fragment tab, int playingRow, boolean playing) {
        List<ImageView> bars = all(activity.getWindow().getDecorView(), R.id.image_play, new ArrayList<>());
        // Once all four tabs have been shown, exactly five views carry the play button's id.
        assertEquals(5, bars.size());
        for (ImageView bar : bars) {
            // getCreatedFromResId tells which drawable resource each icon was set from.
            assertEquals(playing ? R.drawable.pause : R.drawable.play, shadowOf(bar.getDrawable()).getCreatedFromResId());
        }
        View equalizer = row(tab, playingRow).findViewById(R.id.equalizer_view);
        assertEquals(View.VISIBLE, equalizer.getVisibility());
        // The equalizer's private animating field, read by reflection, is true only while playing.
        assertEquals(playing, ReflectionHelpers.getField(equalizer, "animating"));
    }

    @Test
    public void miniBarsAndThePlayingRowFollowPlayAndPause() throws InterruptedException {
        PreferenceHelper.setFavoriteSongs(RuntimeEnvironment.getApplication(), songs("A/X/One", "A/X/Two"));
        NewMainActivity activity = open();
        // Showing every tab once makes sure each tab's bar exists before the count.
        for (int i = 0; i < 4; i++) {
            tab(activity, i);
        }
        Fragment tab = tab(activity, 2);
        row(tab, 0).performClick();
        idle();
        assertState(activity, tab, 0, true);
        waitForTap();
        click(tab.getView(), R.id.image_play);
        // The tap came after the guard, so it paused the song.
        assertFalse(service.isPlaying());
        assertState(activity, tab, 0, false);

        row(tab, 1).performClick();
        idle();
        assertPlaying("A/X/Two");
        assertState(activity, tab, 1, true);

        // A tab shown again sets its icon from the state.
        tab(activity, 3);
        tab = tab(activity, 2);
        assertState(activity, tab, 1, true);
    }
}
