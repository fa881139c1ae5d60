/*
 * Tests the song menu reached from the rows of the main screen's list pages. Through its static
 * methods and its static app and activity fields, it also serves other tests as a helper library.
 * openMain writes a music folder, starts the main screen and polls until all four list pages have
 * adapters. settle alternates real sleeps with looper idling, so background loaders finish and
 * their posted results run. The other helpers find fragment views, reach rows, tap views and
 * dialogs, and drive the playlist dialogs. The tests cover adding to playlists, ringtone,
 * favourites, delete, details and share.
 */
package com.music.player.freemusic.mp3musicdownload;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.*;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.music.player.freemusic.mp3musicdownload.activity.*;
import com.music.player.freemusic.mp3musicdownload.fragment.*;
import com.music.player.freemusic.mp3musicdownload.object.SongData;
import com.music.player.freemusic.mp3musicdownload.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.*;

/** The song menu, opened from the rows of the All Songs tab's pages, and what each item does. */
@RunWith(RobolectricTestRunner.class)
public class SongMenuTest {

    /**
     * Set by openMain and read by the other helpers; being static, both fields are usable from
     * other test classes after a call to openMain.
     */
    static Application app;
    static NewMainActivity activity;

    /** Starts the main screen on a music folder of "Artist/Album/Title:seconds" songs. */
    static void openMain(String... songs) throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Granted before the activity is built, since setup runs its creation straight away.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE);
        // Reset before each start so a value left by an earlier test does not carry over.
        AppState.reloadPlaylists = false;
        Host.musicFolder(songs);
        activity = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        // Polls at most 40 times, and each settle sleeps 8 × 40 ms, so the wait ends after about
        // 12.8 seconds of real time even if the lists never load; later lookups then fail.
        for (int i = 0; i < 40 && !loaded(); i++) {
            settle();
        }
    }

    /** Whether the four All Songs pages got their lists from the loaders. */
    static boolean loaded() {
        for (Class<?> page : new Class<?>[]{AllSongFragment2.class, ArtistFragment.class, AlbumFragment.class, FolderFragment.class}) {
            // A null adapter means that page's loader has not delivered its list yet.
            if (list(page).getAdapter() == null) {
                return false;
            }
        }
        return true;
    }

    /** Lets the loaders' threads finish and the main looper run what they posted, frames included. */
    static void settle() throws Exception {
        for (int i = 0; i < 8; i++) {
            // The sleep gives the loader threads real time; the looper then runs what they posted,
            // with 50 ms of clock per round.
            Thread.sleep(40);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    static View page(FragmentManager fm, Class<?> type) {
        for (Fragment f : fm.getFragments()) {
            // Searches depth-first: a fragment of the wanted type gives its view, and any other
            // fragment is searched through its children. A matching fragment whose view is still
            // null does not end the search.
            View found = type.isInstance(f) ? f.getView() : page(f.getChildFragmentManager(), type);
            if (found != null) {
                return found;
            }
        }
        // null when no fragment in the tree matches with a view.
        return null;
    }

    static void tab(int i) throws Exception {
        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(i).select();
        // Settling after the select lets the newly shown page build its view.
        settle();
    }

    static View row(RecyclerView list, int row) throws Exception {
        // Scrolling first makes the RecyclerView bind a holder for that position; without it, an
        // off-screen row can have no view holder.
        list.scrollToPosition(row);
        settle();
        return list.findViewHolderForAdapterPosition(row).itemView;
    }

    static RecyclerView list(Class<?> pageType) {
        return page(activity.getSupportFragmentManager(), pageType).findViewById(R.id.all_song_recyclerview);
    }

    /** Taps the menu icon of a row of a page and returns the sheet it opens. */
    static Dialog rowMenu(Class<?> pageType, int row, int menuId) throws Exception {
        return tap(row(list(pageType), row), menuId);
    }

    static Dialog tap(Object in, int id) throws Exception {
        (in instanceof Dialog ? ((Dialog) in).findViewById(id) : ((View) in).findViewById(id)).performClick();
        settle();
        // This is the newest dialog shown so far, which is the one the click opened only if the
        // click opened one.
        return ShadowDialog.getLatestDialog();
    }

    /** In the playlist picker: the rows shown, after tapping the one called name. */
    static List<String> pick(String name) throws Exception {
        ViewGroup rows = ShadowDialog.getLatestDialog().findViewById(R.id.lyt_playlist);
        List<String> names = new ArrayList<>();
        // Names are read before the tap, so the returned list is what the picker showed.
        for (int i = 0; i < rows.getChildCount(); i++) {
            names.add(((TextView) rows.getChildAt(i).findViewById(R.id.txt_playlist_name)).getText().toString());
        }
        // The name must be one of the rows; otherwise indexOf gives -1 and no row view is found.
        tap(rows.getChildAt(names.indexOf(name)), R.id.txt_playlist_name);
        return names;
    }

    static void name(String playlist) throws Exception {
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edt_playlist_name)).setText(playlist);
        // Saving goes through the same dialog whose text was just set.
        tap(ShadowDialog.getLatestDialog(), R.id.btn_save);
    }

    /** A playlist of songs of the album Ann/First, as the database holds them. */
    static void playlist(String name, String... songs) {
        PlaylistDatabase db = new PlaylistDatabase(RuntimeEnvironment.getApplication()).open();
        db.insertPlaylist(name);
        for (String song : songs) {
            // Every song is stored under Ann's album First, with a path under Music that matches
            // the file openMain writes for that title.
            db.insertPlaylistSong("1", song, "2000", "Ann", "First", name, path("Ann/First/" + song), "1", "16044");
        }
    }

    static int songsIn(String playlist) {
        // Opens its own database handle, so it counts what is stored rather than what a screen
        // shows.
        return new PlaylistDatabase(app).open().getPlaylistSongs(playlist).getCount();
    }

    static String path(String song) {
        // For "Ann/First/Alpha" this is Music/Ann/First/Alpha.wav under external storage.
        return new File(Environment.getExternalStorageDirectory(), "Music/" + song + ".wav").getAbsolutePath();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static String text(Object in, int id) {
        View v = in instanceof Dialog ? ((Dialog) in).findViewById(id) : ((View) in).findViewById(id);
        // Trimmed so padding in the view text does not affect comparisons.
        return ((TextView) v).getText().toString().trim();
    }

    static SongData[] stored(String json) {
        // Parses the JSON array form in which the favourites and recent lists are stored.
        return new Gson().fromJson(json, SongData[].class);
    }

    @Before
    public void open() throws Exception {
        // Three songs; the tests below rely on row 0 of the songs list being Alpha (2 s) and row 2
        // being Long (140 s).
        openMain("Ann/First/Alpha:2", "Ann/First/Beta:3", "Bob/Second/Long:140");
    }

    @After
    public void tearDown() {
        Glide.tearDown();
    }

    private Dialog songMenu(int row) throws Exception {
        return rowMenu(AllSongFragment2.class, row, R.id.menu_image);
    }

    @Test
    public void addToPlaylistListsEveryPlaylistAndAddsTheSongOnce() throws Exception {
        // The playlist exists before the menu opens, so the picker lists it.
        new PlaylistDatabase(app).open().insertPlaylist("Road");
        tap(songMenu(0), R.id.add_to_playlist);
        // The picker lists stored playlists first and the create row last.
        assertEquals(Arrays.asList("Road", "Create new Playlist"), pick("Road"));
        assertEquals("Alpha added into Road", toast());
        tap(songMenu(0), R.id.add_to_playlist);
        pick("Road");
        // A second add of the same song is refused with a toast, and the count stays at 1.
        assertEquals("already Inserted", toast());
        assertEquals(1, songsIn("Road"));
    }

    @Test
    public void createPlaylistRefusesAnEmptyOrTakenNameThenCreatesItWithTheSong() throws Exception {
        new PlaylistDatabase(app).open().insertPlaylist("Road");
        tap(songMenu(0), R.id.add_to_playlist);
        pick("Create new Playlist");
        Dialog dialog = ShadowDialog.getLatestDialog();
        name("");
        // An empty name puts an error on the field and keeps the dialog open.
        assertEquals("Enter Playlylist name", String.valueOf(((EditText) dialog.findViewById(R.id.edt_playlist_name)).getError()));
        assertTrue(dialog.isShowing());
        // A taken name closes the dialog with a toast and adds nothing to the existing playlist.
        name("Road");
        assertEquals("Already created", toast());
        assertFalse(dialog.isShowing());
        assertEquals(0, songsIn("Road"));

        tap(songMenu(0), R.id.add_to_playlist);
        pick("Create new Playlist");
        name("Trip");
        assertEquals(1, songsIn("Trip"));
        assertEquals("Alpha added into Trip", toast());
    }

    @Test
    public void artistAlbumAndFolderMenusAddAllTheirSongsOnce() throws Exception {
        new PlaylistDatabase(app).open().insertPlaylist("Road");
        // On artist, album and folder rows, the image_menu icon opens the picker directly, with no
        // song sheet first.
        rowMenu(ArtistFragment.class, 0, R.id.image_menu);
        pick("Road");
        assertEquals("Ann added into Road", toast());
        // Artist row 0 is Ann, whose two songs are added in one go.
        assertEquals(2, songsIn("Road"));
        // Album row 1 is Second, which adds Long for a total of 3.
        rowMenu(AlbumFragment.class, 1, R.id.image_menu);
        pick("Road");
        assertEquals("Second added into Road", toast());
        rowMenu(FolderFragment.class, 0, R.id.image_menu);
        pick("Road");
        // Folder row 0 holds only songs already in Road, so nothing new is added and the count
        // stays at 3.
        assertEquals("already Inserted", toast());
        assertEquals(3, songsIn("Road"));
    }

    private Cursor row(String column, String value) {
        // Queries the media store for the row whose column equals value, and moves the cursor onto
        // it before returning it.
        Cursor row = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, column + " = ?", new String[]{value}, null);
        row.moveToFirst();
        return row;
    }

    @Test
    public void ringtoneAsksForTheGrantFirstThenMarksTheSongAndMakesItTheDefault() throws Exception {
        // The first column of Alpha's media row is read as its id.
        String id = row(MediaStore.MediaColumns.DATA, path("Ann/First/Alpha")).getString(0);
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // With the settings-write app op refused, the menu asks for the grant instead of acting.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        tap(songMenu(0), R.id.set_as_ringtone);
        Intent asked = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, asked.getAction());
        assertEquals("package:" + app.getPackageName(), asked.getDataString());
        // Nothing has changed yet: there is no default ringtone and is_ringtone is still 0.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
        assertEquals(0, row("_id", id).getInt(row("_id", id).getColumnIndex("is_ringtone")));

        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        tap(songMenu(0), R.id.set_as_ringtone);
        // Once the op is allowed, the same tap marks the row and makes its content URI the default
        // ringtone.
        assertEquals(1, row("_id", id).getInt(row("_id", id).getColumnIndex("is_ringtone")));
        assertEquals(Uri.parse("content://media/external/audio/media/" + id), RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
        assertEquals("Set Ringtone", toast());
    }

    @Test
    public void favouritesGetTheSongOnceByPath() throws Exception {
        // Two taps on the same song must store it only once.
        tap(songMenu(0), R.id.add_favorite_list);
        tap(songMenu(0), R.id.add_favorite_list);
        SongData[] favourites = stored(PreferenceHelper.getFavoriteSongs(app));
        assertEquals(1, favourites.length);
        assertEquals(path("Ann/First/Alpha"), favourites[0].getPath());
        assertEquals("Added", toast());
    }

    @Test
    public void deleteAsksFirstThenRemovesTheFileAndTheSongEverywhere() throws Exception {
        // A copy of the queue, so the sublists stay fixed while the app changes
        // AppState.folderSongs.
        List<SongData> songs = new ArrayList<>(AppState.folderSongs);
        // Recent holds the first two songs and favourites the first one.
        PreferenceHelper.setRecent(app, new Gson().toJson(songs.subList(0, 2)));
        PreferenceHelper.setFavoriteSongs(app, new Gson().toJson(songs.subList(0, 1)));
        playlist("Road", "Alpha", "Beta");
        playlist("Trip", "Alpha");
        tap(songMenu(0), R.id.delete_song_file);
        tap(ShadowDialog.getLatestDialog(), R.id.btn_cancel);
        assertTrue(new File(path("Ann/First/Alpha")).exists());
        // In order: Road, Trip, favourites, recent and the songs list; after cancel all keep their
        // starting counts of 2, 1, 1, 2 and 3.
        assertEquals(Arrays.asList(2, 1, 1, 2, 3), Arrays.asList(songsIn("Road"), songsIn("Trip"),
                stored(PreferenceHelper.getFavoriteSongs(app)).length, stored(PreferenceHelper.getRecent(app)).length,
                list(AllSongFragment2.class).getAdapter().getItemCount()));

        tap(songMenu(0), R.id.delete_song_file);
        tap(ShadowDialog.getLatestDialog(), R.id.btn_delete);
        assertFalse(new File(path("Ann/First/Alpha")).exists());
        // Beta is now at the head of recent, because Alpha was removed.
        assertEquals(path("Ann/First/Beta"), stored(PreferenceHelper.getRecent(app))[0].getPath());
        // The deleted song drops out of every place it was in, giving 1, 0, 0, 1 and 2.
        assertEquals(Arrays.asList(1, 0, 0, 1, 2), Arrays.asList(songsIn("Road"), songsIn("Trip"),
                stored(PreferenceHelper.getFavoriteSongs(app)).length, stored(PreferenceHelper.getRecent(app)).length,
                list(AllSongFragment2.class).getAdapter().getItemCount()));
        assertEquals("Total 2", text(page(activity.getSupportFragmentManager(), AllSongFragment2.class), R.id.total_song));
        assertEquals("Deleted", toast());
    }

    @Test
    public void anAlbumsAndTheFavouritesMenusActOnTheirOwnRowsAndSoDoesTheSongsList() throws Exception {
        PreferenceHelper.setFavoriteSongs(app, new Gson().toJson(AppState.folderSongs.subList(0, 2)));
        // Album row 1 opens its own song screen through the started intent.
        row(list(AlbumFragment.class), 1).performClick();
        FolderSongActivity album = Robolectric.buildActivity(FolderSongActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        tap(row(album.findViewById(R.id.all_song_recyclerview), 0), R.id.menu_image);
        tap(tap(ShadowDialog.getLatestDialog(), R.id.delete_song_file), R.id.btn_delete);
        // Deleting the album's only song leaves the screen with no songs, and it finishes.
        assertEquals("Total 0", text(album.getWindow().getDecorView(), R.id.total_song));
        assertTrue(album.isFinishing());

        // Row 0 of the songs list is still Alpha after Long's deletion, and its details show
        // Alpha.
        tap(songMenu(0), R.id.song_detail);
        assertEquals("Alpha", text(ShadowDialog.getLatestDialog(), R.id.text));

        tab(2);
        // Tab 2 holds the favourites; deleting its row 0 removes Alpha and leaves one entry.
        tap(rowMenu(FavouriteFragment.class, 0, R.id.menu_image), R.id.delete_song_file);
        tap(ShadowDialog.getLatestDialog(), R.id.btn_delete);
        assertEquals(1, list(FavouriteFragment.class).getAdapter().getItemCount());
        assertFalse(new File(path("Ann/First/Alpha")).exists());
    }

    @Test
    public void detailsShowTheSongWithItsSizeInMegabytesOrKilobytes() throws Exception {
        Dialog details = tap(songMenu(2), R.id.song_detail);
        // The six values are read in the order title, album, artist, duration, size and path; 140
        // s shows as 2:20 min, and Long's size is given in MB.
        assertEquals(Arrays.asList("Long", "Second", "Bob", "2:20 min", "1.07 MB", path("Bob/Second/Long")),
                Arrays.asList(text(details, R.id.text), text(details, R.id.path), text(details, R.id.width),
                        text(details, R.id.height), text(details, R.id.mimetype), text(details, R.id.date)));
        // Alpha's smaller file shows its size in KB instead.
        assertEquals("15.67 KB", text(tap(songMenu(0), R.id.song_detail), R.id.mimetype));
    }

    @Test
    public void shareOffersTheFileThroughTheFileProvider() throws Exception {
        tap(songMenu(0), R.id.share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the ACTION_SEND intent as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The stream is a content URI under the app's ".provider" authority, with the path of the
        // file in external storage's Music folder.
        assertEquals(Uri.parse("content://" + app.getPackageName() + ".provider/external/Music/Ann/First/Alpha.wav"), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
