/*
 * Drives NewMainActivity directly on Robolectric: the permission prompt and its granted, refused
 * and rationale outcomes, the four tabs and their highlight colours, the pages being taken off
 * EventBus on destroy, and the mini player bar working against a MusicPlayerService created beside
 * it over a Host music folder. The helpers open a screen and run its posted work, wait for
 * background work to post its results, and read the snackbar.
 */
package com.music.player.freemusic.mp3musicdownload;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.music.player.freemusic.mp3musicdownload.activity.NewMainActivity;
import com.music.player.freemusic.mp3musicdownload.activity.PlaySongActivity;
import com.music.player.freemusic.mp3musicdownload.object.SongData;
import com.music.player.freemusic.mp3musicdownload.service.MusicPlayerService;
import com.music.player.freemusic.mp3musicdownload.util.AppState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * These are the permissions in the order the screen asks for them. The result arrays below
     * index into this order, where 0 is granted and -1 refused, so {0,0,0,-1} refuses only
     * READ_PHONE_STATE.
     */
    static final String[] PERMS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE};
    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // This is a static field, so it is set before any screen in the test is built, which means
        // every screen sees it.
        NewMainActivity.url = "http://127.0.0.1:9/feed"; // a closed local port: the feed fails at once
        FavouritesTest.resetPlayback();
    }

    @After
    public void tearDown() {
        com.bumptech.glide.Glide.tearDown();
    }

    static ActivityController<NewMainActivity> open() {
        // setup() runs the activity through create, start, postCreate, resume and visible; idling
        // afterwards runs whatever those steps posted to the main looper.
        ActivityController<NewMainActivity> c = Robolectric.buildActivity(NewMainActivity.class).setup();
        shadowOf(getMainLooper()).idle();
        return c;
    }

    /** Lets the main looper run until done holds (background tasks post their results to it), 5 s at most. */
    static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        // The loop runs 200 rounds of 25 ms, which gives the 5 s cap. If done never holds, the
        // loop simply ends without failing, and the caller's next assertion reports the problem;
        // each sleep gives background threads time, and each idle delivers what they posted.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(getMainLooper()).idle();
        }
    }

    static String snackbar(NewMainActivity a) {
        // The lookup uses the design library's id for the snackbar's message view. If no snackbar
        // is showing, findViewById returns null and getText throws a NullPointerException.
        return ((TextView) a.findViewById(android.support.design.R.id.snackbar_text)).getText().toString();
    }

    @Test
    public void permissionsAreAskedAndTheAnswerSetsUpOrClosesTheScreen() {
        NewMainActivity a = open().get();
        // Nothing has been granted yet, so the screen must have asked for all four permissions and
        // must not have built any tabs.
        var asked = shadowOf(a).getLastRequestedPermission();
        assertEquals(Arrays.asList(PERMS), Arrays.asList(asked.requestedPermissions));
        TabLayout tabs = a.findViewById(R.id.tabLayout);
        assertEquals(0, tabs.getTabCount());

        int[] all = {0, 0, 0, 0};
        // An answer of all zeros, meaning all granted, should show the granted snackbar and build
        // the four tabs.
        a.onRequestPermissionsResult(1, PERMS, all);
        shadowOf(getMainLooper()).idle();
        assertTrue(snackbar(a).startsWith("Permission Granted"));
        assertEquals(4, tabs.getTabCount());

        // READ_PHONE_STATE refused (the screen checks it on every start): refused, and a new request
        NewMainActivity b = open().get();
        asked = shadowOf(b).getLastRequestedPermission();
        b.onRequestPermissionsResult(1, PERMS, new int[]{0, 0, 0, -1});
        shadowOf(getMainLooper()).idle();
        assertTrue(snackbar(b).startsWith("Permission Denied"));
        // A different request object means the refusal made the screen ask again.
        assertNotSame(asked, shadowOf(b).getLastRequestedPermission());
        assertEquals(0, ((TabLayout) b.findViewById(R.id.tabLayout)).getTabCount());

        // with a rationale due: the dialog; Cancel closes the screen
        for (String p : PERMS) shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(p, true);
        b.onRequestPermissionsResult(1, PERMS, new int[]{-1, -1, -1, -1});
        shadowOf(getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("You need to allow access to all the permissions", shadowOf(dialog).getMessage());
        // Cancel is the negative button, and pressing it must finish the screen.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(b.isFinishing());
    }

    @Test
    public void fourTabsWithTheSelectedOneHighlighted() {
        // The permissions are granted before the screen opens, so setup builds the tabs without
        // waiting for an answer to a prompt.
        shadowOf(app).grantPermissions(PERMS);
        NewMainActivity a = open().get();
        TabLayout tabs = a.findViewById(R.id.tabLayout);
        // The selected tab's text is white and the others use progress_color.
        int white = a.getResources().getColor(R.color.white), dim = a.getResources().getColor(R.color.progress_color);
        StringBuilder names = new StringBuilder();
        // The tabs carry custom views, so each label is read from its tabTxt TextView.
        for (int i = 0; i < 4; i++) names.append(((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.tabTxt)).getText()).append(',');
        assertEquals("All Songs,Playlists,Favourites,Recent,", names.toString());
        assertEquals(white, tabText(tabs, 0).getCurrentTextColor());
        assertEquals(dim, tabText(tabs, 1).getCurrentTextColor());

        // Selecting a tab must both move the highlight and switch the ViewPager to that page;
        // idling lets the pager change land before the check.
        tabs.getTabAt(2).select();
        shadowOf(getMainLooper()).idle();
        assertEquals(dim, tabText(tabs, 0).getCurrentTextColor());
        assertEquals(white, tabText(tabs, 2).getCurrentTextColor());
        assertEquals(2, ((android.support.v4.view.ViewPager) a.findViewById(R.id.viewPager)).getCurrentItem());
        // The colours are checked without idling, so the recolouring must happen inside select()
        // itself.
        tabs.getTabAt(3).select();
        assertEquals(dim, tabText(tabs, 2).getCurrentTextColor());
        assertEquals(white, tabText(tabs, 3).getCurrentTextColor());
    }

    @Test
    public void closingTheScreenTakesItsPagesOffTheBus() {
        shadowOf(app).grantPermissions(PERMS);
        ActivityController<NewMainActivity> c = open();
        TabLayout tabs = c.get().findViewById(R.id.tabLayout);
        // Visiting every tab, last to first, makes the pager create all four pages, so each of
        // them is registered on the bus.
        for (int i = 3; i >= 0; i--) {
            tabs.getTabAt(i).select();
            shadowOf(getMainLooper()).idle();
        }
        // The fragments are copied into a new list so the references survive the manager dropping
        // them on destroy.
        ArrayList<Object> pages = new ArrayList<>(c.get().getSupportFragmentManager().getFragments().subList(0, 4));
        for (Object page : pages) assertTrue(org.greenrobot.eventbus.EventBus.getDefault().isRegistered(page));
        // The page's toString in the failure message names the page that stayed registered.
        c.pause().stop().destroy();
        for (Object page : pages) assertFalse(page.toString(), org.greenrobot.eventbus.EventBus.getDefault().isRegistered(page));
    }

    static TextView tabText(TabLayout tabs, int i) {
        return tabs.getTabAt(i).getCustomView().findViewById(R.id.tabTxt);
    }

    @Test
    public void onTheFirstLaunchTheScreensOwnBarIsBound() throws Exception {
        Host.musicFolder("Ann/First/One:60");
        NewMainActivity a = open().get();
        // The service is created directly here, standing in for what startService would bring
        // about.
        Robolectric.buildService(MusicPlayerService.class).create();
        // The permissions are granted in the package manager before the answer arrives, so later
        // permission checks succeed as well.
        shadowOf(app).grantPermissions(PERMS); // granted at the prompt, as Launcher does
        a.onRequestPermissionsResult(1, PERMS, new int[]{0, 0, 0, 0});
        // The song list loads in the background; waiting until the queue holds the one song means
        // the bar has something to play.
        await(() -> AppState.folderSongs.size() == 1);
        // The first child of the content view is activity_new_main's root. Only its direct
        // children are searched, so the bar is the one with layout_play there; if none is found,
        // bar stays null and the click below throws.
        ViewGroup root = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        View bar = null; // the bar of activity_new_main itself, not a page's
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i).getId() == R.id.layout_play) bar = root.getChildAt(i);
        }
        // The bar drops taps within 500 ms of its start and of the last tap, so the test waits
        // past that window.
        Thread.sleep(510);
        bar.findViewById(R.id.image_play).performClick();
        // 2.5 s of looper time lets playback start and lets the bar update its title.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertTrue(MusicPlayerService.mediaPlayer.isPlaying());
        assertEquals("One", ((TextView) bar.findViewById(R.id.txt_currnt_song_name)).getText().toString());
    }

    @Test
    public void miniBarPlaysPausesSkipsOpensThePlayerAndKeepsThePosition() throws Exception {
        Host.musicFolder("Ann/First/One:60", "Bob/Second/Two:60");
        shadowOf(app).grantPermissions(PERMS);
        ActivityController<NewMainActivity> c = open();
        NewMainActivity a = c.get();
        Robolectric.buildService(MusicPlayerService.class).create(); // what startService brings about
        await(() -> AppState.folderSongs.size() == 2); // the Songs page loads the queue
        ArrayList<SongData> queue = AppState.folderSongs;
        // An empty queue is swapped in to check the "No Media" toast, and the real one is put back
        // afterwards.
        AppState.folderSongs = new ArrayList<>();
        View play = a.findViewById(R.id.image_play);
        Thread.sleep(510); // the bar drops taps within 500 ms of the last one (and of its start)
        play.performClick();
        assertEquals("No Media", ShadowToast.getTextOfLatestToast());

        AppState.folderSongs = queue;
        Thread.sleep(510);
        play.performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals("One", ((TextView) a.findViewById(R.id.txt_currnt_song_name)).getText().toString());
        assertEquals("Ann", ((TextView) a.findViewById(R.id.txt_current_song_artist)).getText().toString());
        assertTrue(MusicPlayerService.mediaPlayer.isPlaying());
        // A progress above 0 shows the bar's progress updates ran during those 2.5 s.
        assertTrue(((ProgressBar) a.findViewById(R.id.song_progressbar)).getProgress() > 0);

        Thread.sleep(510);
        play.performClick();
        // The paused flag is set at once, while the player keeps sounding through the fade, so the
        // test polls until it actually stops.
        assertTrue(AppState.paused);
        await(() -> !MusicPlayerService.mediaPlayer.isPlaying()); // it fades out first
        assertFalse(MusicPlayerService.mediaPlayer.isPlaying());
        Thread.sleep(510);
        play.performClick();
        // This second tap falls within 500 ms of the first one.
        play.performClick(); // at once: ignored, else it would pause again
        assertFalse(AppState.paused);
        assertTrue(MusicPlayerService.mediaPlayer.isPlaying());

        // Next moves the queue position to 1; await waits for that, and the 2.5 s idle then lets
        // the bar show the new title.
        a.findViewById(R.id.image_next).performClick();
        await(() -> AppState.pageNumber == 1);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals("Two", ((TextView) a.findViewById(R.id.txt_currnt_song_name)).getText().toString());

        // A tap on the bar itself, rather than its buttons, must open the full player.
        a.findViewById(R.id.layout_play).performClick();
        assertEquals(PlaySongActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // The queue position is reset to 0 and a fresh screen is opened; that screen must set the
        // position back to the song that was playing, index 1.
        c.pause().stop().destroy();
        AppState.pageNumber = 0;
        open();
        assertEquals(1, AppState.pageNumber);
    }
}
