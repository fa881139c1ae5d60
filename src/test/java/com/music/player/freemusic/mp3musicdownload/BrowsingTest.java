/*
 * Drives the main screen's All Songs tab end to end under Robolectric. Each test starts with open,
 * which builds a music folder, creates MusicPlayerService and NewMainActivity, then taps, swipes
 * and touches the tab's four pages (songs, artists, albums, folders) and the FolderSongActivity
 * lists they open. Helpers such as page, list, row and rows find views by id and by adapter
 * position and read their texts. Playback is checked through the service's shadowed MediaPlayer
 * data source and the static AppState fields the screens share. reset runs AsyncTasks inline so
 * list loads finish as the looper idles, and tearDown destroys every screen opened through start.
 */
package com.music.player.freemusic.mp3musicdownload;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.*;

import com.bumptech.glide.Glide;
import com.music.player.freemusic.mp3musicdownload.activity.FolderSongActivity;
import com.music.player.freemusic.mp3musicdownload.activity.NewMainActivity;
import com.music.player.freemusic.mp3musicdownload.activity.PlaySongActivity;
import com.music.player.freemusic.mp3musicdownload.fragment.AlbumFragment;
import com.music.player.freemusic.mp3musicdownload.fragment.ArtistFragment;
import com.music.player.freemusic.mp3musicdownload.object.SongData;
import com.music.player.freemusic.mp3musicdownload.service.MusicPlayerService;
import com.music.player.freemusic.mp3musicdownload.util.AppState;
import com.music.player.freemusic.mp3musicdownload.util.PlaylistDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The All Songs tab of the main screen: its four pages and what they open and play. */
@RunWith(RobolectricTestRunner.class)
public class BrowsingTest {

    /**
     * Each entry names artist/album/title, and the part after the colon is passed to
     * Host.musicFolder as it stands. Two artists, three albums and four titles make the counts
     * differ from page to page: Abba has 3 songs, split Gold 2 and Arrival 1.
     */
    static final String[] SONGS = {"Queen/Flash/Mustapha:9", "Abba/Gold/Waterloo:9", "Abba/Gold/Fernando:9", "Abba/Arrival/Tiger:9"};
    File music;
    NewMainActivity main;
    Fragment tab;
    /**
     * Every activity opened through start, so tearDown can destroy each one.
     */
    List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void reset() {
        // AppState and the fragments' static maps outlive a test in the same process, so each one
        // is put back to a known start here.
        AppState.folderSongs = new ArrayList<>();
        AppState.pageNumber = 0;
        AppState.searching = AppState.paused = AppState.shuffleOn = AppState.repeatAllOn = false;
        // repeatOn starts true, so the shuffle tests can see shuffling turn it off.
        AppState.repeatOn = true;
        AppState.reloadArtists = AppState.reloadAlbums = AppState.reloadFolders = false;
        ArtistFragment.songsByArtist.clear();
        AlbumFragment.albumSongs.clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE);
        // the lists load in AsyncTasks: run them in line so a load is done once the looper idles
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
    }

    /** Closes the screens, so their bus subscribers go before the next test. */
    @After
    public void tearDown() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        // Releases Glide's singleton so one test's image loads don't carry into the next.
        Glide.tearDown();
    }

    <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup runs create, start, postCreate, resume and visible, so the returned activity is on
        // screen. The controller is kept for tearDown.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    static void idle(long ms) {
        // Advances the paused main looper's clock by ms and runs what falls due; 0 runs only what
        // is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * The music folder, the running playback service and the main screen on its All Songs tab. The
     * media store also lists Ghosts/Old/Gone.wav, a file that is gone from the disk.
     */
    void open(String... songs) throws Exception {
        music = Host.musicFolder(songs);
        File ghost = new File(music, "Ghosts/Old/Gone.wav");
        ghost.getParentFile().mkdirs();
        // A dangling symbolic link keeps a name in the folder while the path reads as missing. The
        // count assertions rely on that song being counted nowhere, for example no album Old.
        Files.createSymbolicLink(ghost.toPath(), Paths.get("/nonexistent.wav"));
        // Created before the main screen, so service() returns an instance from the start.
        Robolectric.buildService(MusicPlayerService.class).create();
        main = start(NewMainActivity.class, null);
        // 600 ms of looper time lets the screen's first loads and delayed posts run before any
        // lookup.
        idle(600);
        waitOutTapGuard();
        // The activity's first fragment is taken as the All Songs tab.
        tab = main.getSupportFragmentManager().getFragments().get(0);
    }

    View tabView(int id) {
        return tab.getView().findViewById(id);
    }

    Fragment page(int i) {
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>". The tests
        // use position 0 as songs, 1 as artists, 2 as albums and 3 as folders.
        return tab.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + i);
    }

    static RecyclerView list(Object screen) {
        // Pages and FolderSongActivity both hold their list under the same id, so one helper
        // serves both.
        View view = screen instanceof Fragment ? ((Fragment) screen).getView() : ((Activity) screen).getWindow().getDecorView();
        return view.findViewById(R.id.all_song_recyclerview);
    }

    static View row(Object screen, int position) {
        RecyclerView list = list(screen);
        // A RecyclerView binds only rows near its visible window. Scrolling first and letting
        // layout run makes the holder exist; otherwise the lookup below could return null for a
        // far row.
        list.scrollToPosition(position);
        idle(0);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The rows' texts, as "name count;" (count 0: the name alone). */
    static String rows(Object screen, int nameId, int countId) {
        StringBuilder out = new StringBuilder();
        // Each row is scrolled into view in turn, so long lists are read in full, e.g. "Abba 3
        // Songs;Queen 1 Songs;" for the artists page.
        for (int i = 0; i < list(screen).getAdapter().getItemCount(); i++) {
            View row = row(screen, i);
            out.append(text(row, nameId)).append(countId == 0 ? "" : " " + text(row, countId)).append(";");
        }
        return out.toString();
    }

    /** Taps a page's button and lets the pager's scroll run to its end (it advances as the screen is drawn). */
    void show(int button) {
        tabView(button).performClick();
        settle();
    }

    static String started(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    /** Play and shuffle ignore taps within 500 ms (wall clock) of the last one or of their screen's start. */
    static void waitOutTapGuard() throws InterruptedException {
        // A real sleep and not looper time, because the guard compares wall-clock times; 600 ms
        // clears the 500 ms with margin.
        Thread.sleep(600);
    }

    void settle() {
        idle(1000);
        View screen = main.getWindow().getDecorView();
        // Drawing the whole decor view into a screen-sized offscreen bitmap lets the pager's
        // scroll step forward after the looper has run.
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    boolean checked(int id) {
        return ((RadioButton) tabView(id)).isChecked();
    }

    @Test
    public void radioButtonsAndSwipesSwitchThePagesAndTheButtonFollows() throws Exception {
        open(SONGS);
        ViewPager pager = (ViewPager) tabView(R.id.viewpager);
        show(R.id.btn_albums);
        // Albums is page 2, after songs (0) and artists (1).
        assertEquals(2, pager.getCurrentItem());
        assertTrue(page(2).getUserVisibleHint() && checked(R.id.btn_albums));
        // a swipe to the left ends on the next page, and its button is checked
        pager.beginFakeDrag();
        // A drag of 70% of a page width to the left passes the pager's halfway point, so it
        // settles on page 3 instead of snapping back.
        pager.fakeDragBy(-pager.getWidth() * 0.7f);
        pager.endFakeDrag();
        settle();
        assertEquals(3, pager.getCurrentItem());
        assertTrue(checked(R.id.btn_folders) && !checked(R.id.btn_albums));
    }

    static MusicPlayerService service() {
        return MusicPlayerService.getInstance();
    }

    void assertPlaying(String song) {
        // The shadow records the path wrapped in a DataSource, so the expected file is wrapped the
        // same way.
        assertEquals(DataSource.toDataSource(new File(music, song + ".wav").getPath()),
                shadowOf(service().getMediaPlayer()).getDataSource());
    }

    static String bar(View screen) {
        return text(screen, R.id.txt_currnt_song_name);
    }

    boolean equalizerShown(int position) {
        return row(page(0), position).findViewById(R.id.equalizer_view).getVisibility() == View.VISIBLE;
    }

    @Test
    public void songsPageListsTheExistingFilesByTitleAndItsIndexScrollsToATouchedLetter() throws Exception {
        String[] songs = new String[11];
        for (int i = 0; i < 11; i++) {
            // 'K' - i counts down from K to A, so files are made in reverse title order. The
            // A-to-K list below then shows sorting by title, and 11 songs is enough to get the
            // index.
            songs[i] = "Band/Hits/" + (char) ('K' - i) + "-song:1";
        }
        open(songs);
        assertEquals("Total 11", text(page(0).getView(), R.id.total_song));
        assertEquals("A-song;B-song;C-song;D-song;E-song;F-song;G-song;H-song;I-song;J-song;K-song;",
                rows(page(0), R.id.txt_song_name, 0));
        // the index bar down the right edge (4 dp margins) has a letter per section: touch the sixth, F
        RecyclerView list = list(page(0));
        // Binding row 0 first makes sure the list has been laid out, so getHeight is its real
        // height.
        row(page(0), 0);
        float d = list.getResources().getDisplayMetrics().density;
        // The letters share the height between 4 dp top and bottom margins, so 5.5/11 of it is the
        // middle of the sixth slot: F's slot spans from 4d + 5(h - 8d)/11 to 4d + 6(h - 8d)/11 for
        // list height h. The x value, 14 dp in from the right edge, falls on the bar.
        float y = 4 * d + (list.getHeight() - 8 * d) * 5.5f / 11;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, list.getWidth() - 14 * d, y, 0));
        idle(0);
        // Position 5 is F-song, so the list jumped to the touched letter's first row.
        assertEquals(5, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
    }

    @Test
    public void anEmptyLibraryShowsNoSongsAndEveryPlayButtonSaysNoMedia() throws Exception {
        // Only the dangling link is in the folder, and it counts nowhere, so the library is empty.
        open();
        assertEquals("Total 0", text(page(0).getView(), R.id.total_song));
        assertEquals(View.VISIBLE, page(0).getView().findViewById(R.id.noplaylistlayout).getVisibility());
        page(0).getView().findViewById(R.id.shuffle_layout).performClick();
        assertEquals("No Media", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        tabView(R.id.image_play).performClick();
        assertEquals("No Media", ShadowToast.getTextOfLatestToast());
        // Neither button opened the player after saying No Media.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void tappingASongPlaysItAsTheQueueEveryBarFollows() throws Exception {
        open(SONGS);
        // ten songs or fewer get no index
        assertEquals(0, ((SectionIndexer) list(page(0)).getAdapter()).getSections().length);
        AppState.folderSongs = new ArrayList<>(); // as after playing another list
        // Row 3 in title order is Waterloo.
        row(page(0), 3).performClick();
        idle(1000);
        // titles sort Fernando, Mustapha, Tiger, Waterloo
        assertPlaying("Abba/Gold/Waterloo");
        assertTrue(service().isPlaying());
        // The page's four songs became the queue, though the queue had been emptied just before.
        assertEquals(4, AppState.folderSongs.size());
        assertEquals("Waterloo", bar(tab.getView()));
        assertEquals("Waterloo", bar(main.findViewById(R.id.layout_play)));
        assertTrue(equalizerShown(3) && !equalizerShown(2));
        // tapping the playing song again doesn't restart it
        int position = service().getMediaPlayer().getCurrentPosition();
        row(page(0), 3).performClick();
        idle(0);
        // A position above 0 shows it had been playing; one no lower than before shows it did not
        // restart.
        assertTrue(position > 0 && service().getMediaPlayer().getCurrentPosition() >= position);
        // the bar's next button goes on in this list: after the last song comes the first
        tabView(R.id.image_next).performClick();
        idle(1000);
        // Waterloo is index 3 of 4, so next lands on index 0, Fernando.
        assertPlaying("Abba/Gold/Fernando");
        idle(1000); // the main screen's own bar follows 2 s after a new song
        assertEquals("Fernando", bar(main.findViewById(R.id.layout_play)));
        assertTrue(equalizerShown(0) && !equalizerShown(3));
    }

    @Test
    public void shuffleAllStartsTheListShuffledOpensThePlayerAndIgnoresQuickTaps() throws Exception {
        open(SONGS);
        View shuffle = page(0).getView().findViewById(R.id.shuffle_layout);
        shuffle.performClick();
        idle(100);
        // Shuffle turns shuffleOn on and repeatOn, true since reset, off.
        assertTrue(AppState.shuffleOn && !AppState.repeatOn);
        // Fernando, first in title order, is the song that starts.
        assertPlaying("Abba/Gold/Fernando");
        assertEquals(PlaySongActivity.class.getName(), started(main));
        // a tap within 500 ms of the last is ignored
        shuffle.performClick();
        idle(100);
        assertTrue(service().isPlaying());
        assertNull(shadowOf(main).getNextStartedActivity());
        // later, a tap toggles the player and opens it again
        waitOutTapGuard();
        shuffle.performClick();
        idle(100);
        // The third tap came after the guard and found playback running, so it paused it.
        assertTrue(!service().isPlaying());
        assertEquals(PlaySongActivity.class.getName(), started(main));
    }

    /** Taps a row of a page and opens the song list it asks for. */
    FolderSongActivity openRow(int page, int position) throws InterruptedException {
        row(page(page), position).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(FolderSongActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric only records a started activity, so the intent the row asked for is replayed
        // into a real FolderSongActivity.
        FolderSongActivity songs = start(FolderSongActivity.class, intent);
        idle(600);
        // The new list's own buttons have the same wall-clock guard from its start.
        waitOutTapGuard();
        return songs;
    }

    static String header(Activity songs) {
        // Title and total joined by a space, e.g. "Gold Total 2".
        View view = songs.getWindow().getDecorView();
        return text(view, R.id.txt_title) + " " + text(view, R.id.total_song);
    }

    @Test
    public void artistsPageCountsEachArtistsExistingSongsAndOpensThem() throws Exception {
        open(SONGS);
        show(R.id.btn_artists);
        // a file the media store lists but that is gone counts nowhere
        assertEquals("Abba 3 Songs;Queen 1 Songs;", rows(page(1), R.id.txt_artist_name, R.id.txt_total_song));
        FolderSongActivity songs = openRow(1, 0);
        assertEquals("Abba Total 3", header(songs));
        // Abba's list comes in this order and not in title order as on the songs page.
        assertEquals("Tiger;Fernando;Waterloo;", rows(songs, R.id.txt_song_name, 0));
    }

    @Test
    public void albumsPageCountsEachAlbumsSongsAndItsListPlaysThemWithItsOwnBar() throws Exception {
        open(SONGS);
        show(R.id.btn_albums);
        // Albums appear in name order with counts; Old, the dangling link's album, is absent.
        assertEquals("Arrival 1 Songs;Flash 1 Songs;Gold 2 Songs;", rows(page(2), R.id.txt_artist_name, R.id.txt_no_song));
        // an album entry carries the store's id for it, the one its songs carry
        SongData flash = ReflectionHelpers.<List<SongData>>getField(page(2), "songs").get(1);
        assertEquals(AlbumFragment.albumSongs.get("Flash").get(0).getAlbumId(), flash.getAlbumId());
        FolderSongActivity songs = openRow(2, 2);
        assertEquals("Gold Total 2", header(songs));
        row(songs, 1).performClick();
        idle(1000);
        assertPlaying("Abba/Gold/Waterloo");
        // Only the album's two songs are the queue.
        assertEquals(2, AppState.folderSongs.size());
        assertEquals("Waterloo", bar(songs.getWindow().getDecorView()));
        // A progress above 0 shows the list's own bar tracks the playing song.
        assertTrue(((ProgressBar) songs.findViewById(R.id.song_progressbar)).getProgress() > 0);
        // next: after the list's last song comes its first
        songs.findViewById(R.id.image_next).performClick();
        idle(1000);
        assertPlaying("Abba/Gold/Fernando");
        assertEquals("Fernando", bar(songs.getWindow().getDecorView()));
        // the row tapped before plays again once next has moved on
        row(songs, 1).performClick();
        idle(1000);
        assertPlaying("Abba/Gold/Waterloo");
        songs.findViewById(R.id.image_play).performClick();
        idle(100);
        // Play on the list's own bar pauses the service and sets the shared paused flag.
        assertTrue(!service().isPlaying() && AppState.paused);
        songs.findViewById(R.id.image_back).performClick();
        assertTrue(songs.isFinishing());
    }

    @Test
    public void foldersPageRecordsEachFoldersSongsAndItsListShufflesThem() throws Exception {
        open(SONGS);
        show(R.id.btn_folders);
        // Each album here sits in its own folder, so this page shows the same names and counts as
        // the albums page.
        assertEquals("Arrival 1 Songs;Flash 1 Songs;Gold 2 Songs;", rows(page(3), R.id.txt_artist_name, R.id.txt_no_song));
        // Loading the page also records each folder's songs in PlaylistDatabase, where Gold has 2
        // rows.
        assertEquals(2, new PlaylistDatabase(main).open().getFolderSongs("Gold").getCount());
        FolderSongActivity songs = openRow(3, 2);
        assertEquals("Gold Total 2", header(songs));
        songs.findViewById(R.id.layout_shuffle).performClick();
        idle(100);
        assertTrue(AppState.shuffleOn && !AppState.repeatOn);
        assertPlaying("Abba/Gold/Fernando");
        assertEquals(2, AppState.folderSongs.size());
        assertEquals(PlaySongActivity.class.getName(), started(songs));
    }

    /** Deletes a song through its row's menu. */
    static void delete(View row) {
        // Each step opens a dialog, and idle(0) lets it show before the latest dialog is searched
        // for the next button. So the order has to be menu, then the delete entry, then confirm.
        row.findViewById(R.id.menu_image).performClick();
        idle(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_song_file).performClick();
        idle(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
        idle(0);
    }

    @Test
    public void deletingTheLastSongOfAListClosesIt() throws Exception {
        open(SONGS);
        show(R.id.btn_artists);
        // Queen is row 1, after Abba.
        FolderSongActivity songs = openRow(1, 1);
        assertEquals("Queen Total 1", header(songs));
        delete(row(songs, 0));
        assertTrue(!new File(music, "Queen/Flash/Mustapha.wav").exists());
        // With its only song deleted the list has nothing left to show and finishes.
        assertTrue(songs.isFinishing());
    }

    @Test
    public void afterASongIsDeletedTheArtistsAlbumsAndFoldersPagesReloadWhenShown() throws Exception {
        open(SONGS);
        // Row 2 in title order is Tiger, the only song of Arrival.
        delete(row(page(0), 2));
        assertTrue(!new File(music, "Abba/Arrival/Tiger.wav").exists());
        assertEquals("Total 3", text(page(0).getView(), R.id.total_song));
        show(R.id.btn_artists);
        // Abba drops to 2, and Arrival leaves both the albums and the folders page below.
        assertEquals("Abba 2 Songs;Queen 1 Songs;", rows(page(1), R.id.txt_artist_name, R.id.txt_total_song));
        show(R.id.btn_albums);
        assertEquals("Flash 1 Songs;Gold 2 Songs;", rows(page(2), R.id.txt_artist_name, R.id.txt_no_song));
        show(R.id.btn_folders);
        assertEquals("Flash 1 Songs;Gold 2 Songs;", rows(page(3), R.id.txt_artist_name, R.id.txt_no_song));
    }

    @Test
    public void loadsStartedByShowingAPageAndByResumingListEachEntryOnce() throws Exception {
        open(SONGS);
        List<Runnable> pending = new ArrayList<>();
        // Queuing each AsyncTask instead of running it collects every load first: the three
        // reloads from showing pages and any started by the pause and resume.
        ShadowPausedAsyncTask.overrideExecutor(pending::add);
        // as after a deletion, each page reloads when shown; the screen resumes before the loads run
        AppState.reloadArtists = AppState.reloadAlbums = AppState.reloadFolders = true;
        show(R.id.btn_artists);
        show(R.id.btn_albums);
        show(R.id.btn_folders);
        // screens.get(0) is the main screen, since open started it first.
        screens.get(0).pause().resume();
        // Tasks run in the order queued; any task queued while another runs is picked up because
        // the loop checks again.
        while (!pending.isEmpty()) {
            pending.remove(0).run();
        }
        idle(0);
        // Each name appears once with its real count, though several loads ran for the same page.
        assertEquals("Abba 3 Songs;Queen 1 Songs;", rows(page(1), R.id.txt_artist_name, R.id.txt_total_song));
        assertEquals("Arrival 1 Songs;Flash 1 Songs;Gold 2 Songs;", rows(page(2), R.id.txt_artist_name, R.id.txt_no_song));
        assertEquals("Arrival 1 Songs;Flash 1 Songs;Gold 2 Songs;", rows(page(3), R.id.txt_artist_name, R.id.txt_no_song));
    }
}
