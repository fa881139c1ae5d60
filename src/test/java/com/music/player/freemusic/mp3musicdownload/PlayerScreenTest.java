/*
 * Robolectric tests that drive PlaySongActivity against a live MusicPlayerService over a
 * three-song music folder, checking both the player's controls and its queue and visualizer pages.
 * The screen, the service and these tests share state through static AppState fields (folderSongs
 * as the queue, pageNumber as the playing index, the repeat and shuffle flags) and the
 * MusicPlayerService singleton, so openPlayer resets the flags before every test. Time is driven
 * by hand: the choreographer is paused, idle and wait advance the main looper, and settle also
 * sleeps real time so the service's background tasks can finish. closePlayer must run before
 * openPlayer can be called again, as one test does.
 */
package com.music.player.freemusic.mp3musicdownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.audiofx.Visualizer;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.music.player.freemusic.mp3musicdownload.activity.PlaySongActivity;
import com.music.player.freemusic.mp3musicdownload.fragment.VisualizerFragment;
import com.music.player.freemusic.mp3musicdownload.object.SongData;
import com.music.player.freemusic.mp3musicdownload.service.MusicPlayerService;
import com.music.player.freemusic.mp3musicdownload.util.AdManager;
import com.music.player.freemusic.mp3musicdownload.util.AppState;
import com.music.player.freemusic.mp3musicdownload.util.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ThreadPoolExecutor;

/** The full player and its two pages (queue, visualizer), opened from a mini bar while a song from the All Songs list plays. */
@RunWith(RobolectricTestRunner.class)
public class PlayerScreenTest {

    /**
     * Controller for the player screen; teardown uses it to walk the activity through pause, stop
     * and destroy.
     */
    private ActivityController<PlaySongActivity> screen;
    /**
     * Controller for the service, kept only so teardown can destroy it.
     */
    private ServiceController<MusicPlayerService> service;
    /**
     * The activity that every view lookup and preference read goes through.
     */
    private PlaySongActivity player;

    /** Songs on the device as the lists read them, the service started as NewMainActivity.init does, the second
     *  song played from a list as AllSongFragment2.playSong does, then the player opened from the mini bar. */
    @Before
    public void openPlayer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before anything reads the music folder or the screen builds its visualizer,
        // which on Android needs RECORD_AUDIO.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        // The assertions later read artist Bob, title Bravo and length 0:04 from the second entry,
        // and 0:05 for Charlie.
        Host.musicFolder("Ann/First/Alpha:3", "Bob/Second/Bravo:4", "Cid/Third/Charlie:5");
        // With frames paused, animations and frame callbacks move only when the looper is idled
        // for a duration, which keeps timing checks repeatable.
        ShadowChoreographer.setPaused(true);
        // The flags are static and tests change them, so they are reset here; repeat-one is the
        // mode the player must show as R.drawable.repeat on opening.
        AppState.shuffleOn = false;
        AppState.repeatOn = true;
        AppState.repeatAllOn = false;
        AppState.paused = false;
        AdManager.getInstance().setup(app);
        // create() runs onCreate, after which the calls below reach the service through
        // MusicPlayerService.getInstance().
        service = Robolectric.buildService(MusicPlayerService.class).create();
        AppState.folderSongs = new ArrayList<>();
        // Sorting by title makes folderSongs Alpha, Bravo, Charlie, so index 1 is Bravo and the
        // queue rows appear in that order.
        Cursor row = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, "title ASC");
        while (row.moveToNext()) {
            SongData song = new SongData();
            song.setPath(row.getString(row.getColumnIndex("_data")));
            song.setTitle(row.getString(row.getColumnIndex("title")));
            song.setArtist(row.getString(row.getColumnIndex("artist")));
            song.setAlbumId(row.getLong(row.getColumnIndex("album_id")));
            song.setDuration(row.getLong(row.getColumnIndex("duration")));
            AppState.folderSongs.add(song);
        }
        row.close();
        // pageNumber is the index of the playing song in folderSongs; later tests read it back to
        // find the current song.
        AppState.pageNumber = 1;
        AppState.searching = true;
        SongData song = AppState.folderSongs.get(1);
        MusicPlayerService.getInstance().playTrack(song.getPath(), song.getTitle(), song.getArtist(), song.getAlbumId());
        // Lets work posted by playTrack run before the screen reads the service's state.
        idle();
        // setup() takes the activity through create, start, resume and visible, so its pager and
        // fragments exist when the tests begin.
        screen = Robolectric.buildActivity(PlaySongActivity.class).setup();
        idle();
        player = screen.get();
    }

    @After
    public void closePlayer() {
        // Guard for tests that have already torn the screen down themselves, so it is not
        // destroyed a second time.
        if (!player.isDestroyed()) {
            screen.pause().stop().destroy();
        }
        service.destroy();
        // Releases Glide's shared instance so the next test starts with a fresh one.
        Glide.tearDown();
    }

    /** Runs what is due, and one frame (the choreographer is paused, so time moves only here and in wait). */
    private void idle() {
        wait(20);
    }

    /** Lets the service's fade-out tasks (on AsyncTask's pool) finish and their results run. */
    private void settle() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // At least 5 rounds run even if the pool looks idle, since a task may not be queued yet;
        // at most 100 rounds, about 2 s of real sleep, bound the wait.
        for (int i = 0; i < 100 && (i < 5 || pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()); i++) {
            // Real sleep gives the pool threads time to work; the idle after it advances the
            // looper so their posted results run.
            Thread.sleep(20);
            idle();
        }
    }

    private void wait(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The play button drops taps within 500 ms (wall clock) of the last one or of the screen's start. */
    private void tapPlay() throws InterruptedException {
        // The gate uses the wall clock, so looper time cannot satisfy it; 550 ms clears the 500 ms
        // window with margin.
        Thread.sleep(550);
        control(R.id.image_play).performClick();
    }

    /** A view of the player's own control rows (the visualizer page reuses some of their ids). */
    private <T extends View> T control(int id) {
        // The play button's grandparent holds the player's control rows, so searching from there
        // skips the same ids on the visualizer page.
        return ((ViewGroup) player.findViewById(R.id.image_play).getParent().getParent()).findViewById(id);
    }

    private int icon(View image) {
        // Compares drawables by the resource id they were built from, which is how the tests tell
        // icons such as play and pause apart.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    private String text(int id) {
        return ((TextView) control(id)).getText().toString();
    }

    @Test
    public void opensOnTheCurrentSongAndTheDotsFollowThePager() {
        assertEquals("Bravo", text(R.id.txt_song_name));
        assertEquals("Bob", text(R.id.txt_artist_name));
        // Total length is shown as minutes and two-digit seconds, so a 4 s song reads 0:04.
        assertEquals("0:04", text(R.id.txt_total_duration));
        assertEquals(R.drawable.favorite, icon(control(R.id.image_fav)));
        assertEquals(R.drawable.repeat, icon(control(R.id.image_repeat)));
        assertEquals(R.drawable.pause, icon(control(R.id.image_play)));

        ViewPager pager = player.findViewById(R.id.play_song_viepager);
        View dots = player.findViewById(R.id.indicator_default);
        // The pager opens on page 1, the visualizer; page 0 is the queue.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, selectedDot(dots));
        pager.setCurrentItem(0);
        assertEquals(0, selectedDot(dots));
    }

    private static int selectedDot(View dots) {
        // The shadow canvas records each circle in draw order, so the index of the white one is
        // the selected dot's position; -1 means none was white.
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 20, Bitmap.Config.ARGB_8888));
        dots.draw(canvas);
        for (int i = 0; i < shadowOf(canvas).getCirclePaintHistoryCount(); i++) {
            if (shadowOf(canvas).getDrawnCircle(i).paint.getColor() == Color.WHITE) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void playPauseSeekAndProgress() throws Exception {
        tapPlay();
        settle();
        // After a pause the button shows the play icon, the shared paused flag is set and the
        // media player has stopped.
        assertEquals(R.drawable.play, icon(control(R.id.image_play)));
        assertTrue(AppState.paused);
        assertFalse(MusicPlayerService.getInstance().isPlaying());

        SeekBar bar = player.findViewById(R.id.seekbar_song_duration);
        // Progress is a percentage of the song: 50 of a 4000 ms song seeks to 2000 ms, shown as
        // 0:02.
        bar.setProgress(50);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        // The seek happens on stop-tracking, and the 300 ms wait lets the position update reach
        // the label.
        wait(300);
        assertEquals(2000, MusicPlayerService.getInstance().getMediaPlayer().getCurrentPosition());
        assertEquals("0:02", text(R.id.txt_current_duration));

        tapPlay();
        // One second of playback from 2000 ms gives 3000 ms, which is 75 percent of 4000 and reads
        // 0:03.
        wait(1000);
        assertEquals(R.drawable.pause, icon(control(R.id.image_play)));
        assertEquals(75, bar.getProgress());
        assertEquals("0:03", text(R.id.txt_current_duration));

        // the screen restored by the system before the service runs again: a drag seeks nothing
        MusicPlayerService running = MusicPlayerService.instance;
        // With no service instance the stop-tracking handler must return without throwing; the
        // finally puts the instance back for teardown.
        MusicPlayerService.instance = null;
        try {
            shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        } finally {
            MusicPlayerService.instance = running;
        }
    }

    @Test
    public void volumeSliderAndKeysSetTheMusicVolume() {
        AudioManager audio = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
        SeekBar slider = player.findViewById(R.id.seekbar_volume);
        // The slider spans the whole music stream range, so its progress maps one to one onto
        // volume steps.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), slider.getMax());

        slider.setProgress(2);
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(R.drawable.volume, icon(player.findViewById(R.id.image_volume)));

        // Three steps down from 2 go 2, 1, 0 and then stay at 0; reaching 0 switches the icon to
        // mute and one step up restores it.
        key(KeyEvent.KEYCODE_VOLUME_DOWN);
        key(KeyEvent.KEYCODE_VOLUME_DOWN);
        key(KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(R.drawable.mute, icon(player.findViewById(R.id.image_volume)));
        key(KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(R.drawable.volume, icon(player.findViewById(R.id.image_volume)));
    }

    private void key(int code) {
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    @Test
    public void modeButtonCyclesOnFromTheModeShownAndNextAndPreviousFollowIt() throws Exception {
        View mode = control(R.id.image_repeat);
        // The button cycles repeat-one, repeat-all, shuffle, then back to repeat-one, starting
        // from the mode currently shown.
        mode.performClick();
        assertEquals(R.drawable.all, icon(mode));
        assertTrue(AppState.repeatAllOn && !AppState.repeatOn && !AppState.shuffleOn);
        // In repeat-all, next moves from Bravo (index 1) to Charlie (index 2) and previous returns
        // to Bravo.
        control(R.id.image_next).performClick();
        settle();
        assertEquals("Charlie", text(R.id.txt_song_name));
        assertEquals("0:05", text(R.id.txt_total_duration));
        control(R.id.image_pre).performClick();
        settle();
        assertEquals("Bravo", text(R.id.txt_song_name));

        mode.performClick();
        assertEquals(R.drawable.shuffle, icon(mode));
        assertTrue(AppState.shuffleOn && !AppState.repeatAllOn);
        mode.performClick();
        assertEquals(R.drawable.repeat, icon(mode));
        // With repeat-one on, next after 1.5 s of playback restarts Bravo: pageNumber stays 1 and
        // the position is back under one second.
        wait(1500);
        control(R.id.image_next).performClick();
        settle();
        assertEquals(1, AppState.pageNumber);
        assertEquals("Bravo", text(R.id.txt_song_name));
        assertEquals(0, MusicPlayerService.getInstance().getMediaPlayer().getCurrentPosition() / 1000);
    }

    @Test
    public void heartAddsAndRemovesTheSongFromFavourites() {
        View heart = control(R.id.image_fav);
        heart.performClick();
        assertEquals(R.drawable.favorite_fill, icon(heart));
        // Favourites are stored by file name, so the entry for Bravo is Bravo.wav; removing the
        // last one leaves the stored list as [].
        assertTrue(PreferenceHelper.getFavoriteSongs(player).contains("Bravo.wav"));

        heart.performClick();
        assertEquals(R.drawable.favorite, icon(heart));
        assertEquals("[]", PreferenceHelper.getFavoriteSongs(player));

        // once the queue page has deleted every song, the player's own heart has nothing to mark
        AppState.folderSongs.clear();
        // Only one level up from the play button, unlike control, to reach the heart in the
        // player's own row.
        View own = ((View) control(R.id.image_play).getParent()).findViewById(R.id.image_fav);
        own.performClick();
        assertEquals(R.drawable.favorite, icon(own));
    }

    private String row(RecyclerView list, int i) {
        // Child i is row i only while every row is laid out, which holds for these lists of at
        // most three songs.
        return ((TextView) list.getChildAt(i).findViewById(R.id.txt_song_name)).getText().toString();
    }

    private RecyclerView queuePage() {
        ((ViewPager) player.findViewById(R.id.play_song_viepager)).setCurrentItem(0);
        // The idle lets the queue fragment lay out its rows after the page change.
        idle();
        return player.findViewById(R.id.all_song_recyclerview);
    }

    @Test
    public void queuePageListsTheQueueAndPlaysATappedSong() {
        RecyclerView list = queuePage();
        assertEquals(3, list.getChildCount());
        assertEquals("Alpha", row(list, 0));
        // The equalizer marks the playing row, Bravo at index 1, and moves to Charlie once that
        // row is tapped.
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.equalizer_view).getVisibility());

        list.getChildAt(2).performClick();
        idle();
        assertEquals(2, AppState.pageNumber);
        assertEquals("Charlie", text(R.id.txt_song_name));
        assertTrue(MusicPlayerService.getInstance().isPlaying());
        assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.equalizer_view).getVisibility());
    }

    private void menu(RecyclerView list, int row, int item) {
        // Each row's menu opens a dialog; the item is then clicked in the latest dialog, which is
        // why the idles sit between the steps.
        list.getChildAt(row).findViewById(R.id.menu_image).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(item).performClick();
        idle();
    }

    @Test
    public void queueMenuDoesTheSongActionsAndDeleteTakesTheSongOffTheQueue() {
        RecyclerView list = queuePage();
        menu(list, 0, R.id.add_favorite_list);
        assertTrue(PreferenceHelper.getFavoriteSongs(player).contains("Alpha.wav"));
        menu(list, 0, R.id.set_as_ringtone);
        assertEquals("Set Ringtone", ShadowToast.getTextOfLatestToast());
        menu(list, 0, R.id.song_detail);
        assertEquals("Alpha", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text)).getText().toString());

        File alpha = new File(AppState.folderSongs.get(0).getPath());
        menu(list, 0, R.id.delete_song_file);
        // Deleting asks for confirmation in a second dialog; confirming removes the file, the
        // queue entry, the row and the favourite.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
        idle();
        assertFalse(alpha.exists());
        assertEquals(2, AppState.folderSongs.size());
        assertEquals(2, list.getChildCount());
        assertEquals("Bravo", row(list, 0));
        assertFalse(PreferenceHelper.getFavoriteSongs(player).contains("Alpha.wav"));
    }

    @Test
    public void queueMenuActsOnItsOwnRowAfterAnotherListBecameTheQueue() {
        RecyclerView list = queuePage();
        File alpha = new File(AppState.folderSongs.get(0).getPath());
        // Another list becoming the queue replaces folderSongs with Bravo and Charlie, while the
        // page still shows all three rows.
        AppState.folderSongs = new ArrayList<>(AppState.folderSongs.subList(1, 3));
        // The menu on row 0 must act on that row's own song, Alpha, and not on index 0 of the new
        // queue.
        menu(list, 0, R.id.song_detail);
        assertEquals("Alpha", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text)).getText().toString());
        menu(list, 0, R.id.delete_song_file);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
        idle();
        assertFalse(alpha.exists());
        assertEquals("Bravo", row(list, 0));
    }

    @Test
    public void queuePagePlaysATappedSongAgainOncePlaybackMovedOff() throws Exception {
        // Repeat-one is turned off so previous moves playback from Charlie to Bravo instead of
        // replaying Charlie.
        AppState.repeatOn = false;
        RecyclerView list = queuePage();
        list.getChildAt(2).performClick();
        idle();
        control(R.id.image_pre).performClick();
        settle();
        list.getChildAt(2).performClick();
        idle();
        assertEquals("Charlie", text(R.id.txt_song_name));
    }

    private View visualizerPage() {
        // Returns the view of the first attached VisualizerFragment, or null if none is attached.
        for (Fragment f : player.getSupportFragmentManager().getFragments()) {
            if (f instanceof VisualizerFragment) {
                return f.getView();
            }
        }
        return null;
    }

    @Test
    public void visualizerPageSpinsTheArtAndDrawsThePlayerSoundUntilItStops() throws Exception {
        View page = visualizerPage();
        // No activity was started, so with the write-settings grant present the page asks for
        // nothing; the test at the end of the file covers the missing grant.
        assertNull(shadowOf(player).getNextStartedActivity());
        ImageView art = page.findViewById(R.id.circle_imageview);
        assertNotNull(art.getDrawable());
        // The art's spin starts only after some delay, so 600 ms pass before the animation is
        // checked.
        wait(600);
        assertNotNull(art.getAnimation());

        View bars = page.findViewById(R.id.circle_visualizer);
        // The view gets a size by hand so drawing it has an area to paint on.
        bars.layout(0, 0, 200, 200);
        // The view keeps its audio Visualizer in a private field named visualizer, read here by
        // reflection.
        Visualizer visualizer = ReflectionHelpers.getField(bars, "visualizer");
        assertTrue(visualizer.getEnabled());
        ShadowVisualizer capture = shadowOf(visualizer);
        capture.setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getWaveForm(byte[] waveform) {
                // Every sample is filled with the same byte so the capture is not silent and the
                // view has bars to draw.
                Arrays.fill(waveform, (byte) 255);
                return Visualizer.SUCCESS;
            }
        });
        capture.triggerDataCapture();
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        bars.draw(canvas);
        assertTrue(shadowOf(canvas).getLinePaintHistoryCount() > 0);

        // After pause and stop the page releases its Visualizer, so the platform class throws
        // IllegalStateException on getEnabled.
        screen.pause().stop();
        assertThrows(IllegalStateException.class, visualizer::getEnabled);
    }

    @Test
    public void visualizerHeartFollowsTheSongPlaying() throws Exception {
        // Repeat-one is turned off so next moves to Charlie; the heart set on Bravo must then show
        // Charlie's unmarked state.
        AppState.repeatOn = false;
        View heart = visualizerPage().findViewById(R.id.image_fav);
        heart.performClick();
        control(R.id.image_next).performClick();
        settle();
        assertEquals(R.drawable.favorite, icon(heart));
        heart.performClick();
        assertTrue(PreferenceHelper.getFavoriteSongs(player).contains("Charlie.wav"));
    }

    @Test
    public void visualizerPageAsksForTheWriteSettingsGrantWhenItIsMissing() throws Exception {
        // The screen is closed so the write-settings app op can be denied before the page is
        // created again.
        closePlayer();
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        openPlayer();
        // With the grant denied, opening the page starts the system screen for granting
        // write-settings access.
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(player).getNextStartedActivity().getAction());
    }

    @Test
    public void visualizerPageButtonsAndMenuActOnTheCurrentSong() throws Exception {
        View page = visualizerPage();
        page.findViewById(R.id.image_fav).performClick();
        assertEquals(R.drawable.favorite_fill, icon(page.findViewById(R.id.image_fav)));
        assertTrue(PreferenceHelper.getFavoriteSongs(player).contains("Bravo.wav"));

        page.findViewById(R.id.create_playlist).performClick();
        idle();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.lyt_playlist));

        page.findViewById(R.id.menu_image).performClick();
        idle();
        // The page's menu hides add-to-playlist, and share starts a chooser intent.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.add_to_playlist).getVisibility());
        ShadowDialog.getLatestDialog().findViewById(R.id.share).performClick();
        idle();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(player).getNextStartedActivity().getAction());

        File bravo = new File(AppState.folderSongs.get(1).getPath());
        // Glide keeps its request in the image's tag; its model field holds what the art was
        // loaded from.
        Object bravoArt = ReflectionHelpers.getField(page.findViewById(R.id.circle_imageview).getTag(), "model");
        page.findViewById(R.id.menu_image).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_song_file).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
        // Deleting the playing song moves playback on, so settle lets the service's tasks and the
        // screen's update finish.
        settle();
        assertFalse(bravo.exists());
        assertEquals(2, AppState.folderSongs.size());
        // The song now playing is the one at pageNumber, and the art must reload from its album
        // art URI rather than keep Bravo's.
        SongData now = AppState.folderSongs.get(AppState.pageNumber);
        assertEquals(now.getTitle(), text(R.id.txt_song_name));
        Object art = ReflectionHelpers.getField(page.findViewById(R.id.circle_imageview).getTag(), "model");
        assertEquals("content://media/external/audio/albumart/" + now.getAlbumId(), art);
        assertFalse(art.equals(bravoArt));
        assertFalse(PreferenceHelper.getFavoriteSongs(player).contains("Bravo.wav"));

        View mode = page.findViewById(R.id.image_repeat);
        // The page's mode button runs the same repeat-one, repeat-all, shuffle cycle as the
        // player's own button.
        mode.performClick();
        assertEquals(R.drawable.all, icon(mode));
        assertTrue(AppState.repeatAllOn && !AppState.repeatOn && !AppState.shuffleOn);
        mode.performClick();
        assertTrue(AppState.shuffleOn && !AppState.repeatAllOn);
        mode.performClick();
        assertEquals(R.drawable.repeat, icon(mode));
        assertTrue(AppState.repeatOn && !AppState.shuffleOn);
    }
}
