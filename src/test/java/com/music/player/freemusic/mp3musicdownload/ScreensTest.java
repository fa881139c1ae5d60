/*
 * Smoke-tests that the main screen, both of its view pagers, the album songs screen and the player
 * screen all build their views on a two-song music folder. The static helpers open an activity and
 * drain the main looper, advance the looper clock, and swipe a pager page by page, asserting that
 * each page's fragment has a view. A second test checks that the song row menu opens as a dialog
 * whose six actions each have a click listener.
 */
package com.music.player.freemusic.mp3musicdownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static android.Manifest.permission.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.music.player.freemusic.mp3musicdownload.activity.FolderSongActivity;
import com.music.player.freemusic.mp3musicdownload.activity.NewMainActivity;
import com.music.player.freemusic.mp3musicdownload.activity.PlaySongActivity;
import com.music.player.freemusic.mp3musicdownload.util.AppState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Before
    public void setUp() throws Exception {
        // AppState's fields are static, so the queue, page index and search flag are reset before
        // each test.
        AppState.folderSongs = new ArrayList<>();
        AppState.pageNumber = 0;
        AppState.searching = false;
        // AsyncTasks run inline on the calling thread, so their results are ready when the test
        // continues.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Grants the four permissions before any activity is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, RECORD_AUDIO, READ_PHONE_STATE);
        // Two songs in "Artist/Album/Title:seconds" form: Beta by Ann on album First, and Alpha by
        // Bob on album Second.
        Host.musicFolder("Ann/First/Beta:1", "Bob/Second/Alpha:2");
    }

    @After
    public void tearDown() {
        Glide.tearDown();
    }

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Runs whatever the activity posted during setup before the test reads its views.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static void idle() {
        // Advances the looper clock by three seconds, so delayed posts run too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** Swipes to each page in turn; each page's fragment has built its view. */
    static void visitPages(ViewPager pager, int pages) {
        // Fails early if the pager's page count differs from what the test expects.
        assertEquals(pages, pager.getAdapter().getCount());
        for (int i = 0; i < pages; i++) {
            pager.setCurrentItem(i);
            idle();
            // The page index is the assertion message, so a failure names the page that has no
            // view.
            assertNotNull("page " + i, page(pager, i).getView());
        }
    }

    static Fragment page(ViewPager pager, int i) {
        // instantiateItem is used to reach the fragment the adapter holds for page i.
        return (Fragment) pager.getAdapter().instantiateItem(pager, i);
    }

    @Test
    public void everyScreenAndPagerPageOpens() {
        NewMainActivity main = open(NewMainActivity.class, new Intent(RuntimeEnvironment.getApplication(), NewMainActivity.class));
        // The main screen has two pagers: viewPager for the top tabs and viewpager for the list
        // pages.
        ViewPager tabs = main.findViewById(R.id.viewPager);
        visitPages(tabs, 4);
        // Returns to tab 0 so the list pager is the one shown before it is visited.
        tabs.setCurrentItem(0);
        idle();
        ViewPager lists = main.findViewById(R.id.viewpager);
        visitPages(lists, 4);

        // Albums page: tapping an album opens its songs
        lists.setCurrentItem(2);
        idle();
        // Page 2 is the albums list; its row 0 is album First, which holds one song.
        RecyclerView albums = page(lists, 2).getView().findViewById(R.id.all_song_recyclerview);
        albums.getChildAt(0).performClick();
        // The intent started by the album tap is replayed into a real FolderSongActivity.
        FolderSongActivity folder = open(FolderSongActivity.class, shadowOf(main).getNextStartedActivity());
        assertEquals("First", ((TextView) folder.findViewById(R.id.txt_title)).getText().toString());
        assertEquals("Total 1", ((TextView) folder.findViewById(R.id.total_song)).getText().toString());

        // The play layout opens the player screen, whose pager is expected to have two pages.
        main.findViewById(R.id.layout_play).performClick();
        PlaySongActivity player = open(PlaySongActivity.class, shadowOf(main).getNextStartedActivity());
        visitPages((ViewPager) player.findViewById(R.id.play_song_viepager), 2);
        assertEquals("Alpha", ((TextView) player.findViewById(R.id.txt_song_name)).getText().toString());
    }

    @Test
    public void songMenuOpensWithItsActions() {
        NewMainActivity main = open(NewMainActivity.class, new Intent(RuntimeEnvironment.getApplication(), NewMainActivity.class));
        idle();
        RecyclerView songs = main.findViewById(R.id.all_song_recyclerview);
        // The menu icon of the first song row opens the sheet, which is then the latest dialog.
        songs.getChildAt(0).findViewById(R.id.menu_image).performClick();
        idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        // Each of these six actions must have a listener attached.
        for (int id : new int[]{R.id.add_to_playlist, R.id.set_as_ringtone, R.id.delete_song_file,
                R.id.add_favorite_list, R.id.song_detail, R.id.share}) {
            assertTrue(sheet.findViewById(id).hasOnClickListeners());
        }
    }
}
