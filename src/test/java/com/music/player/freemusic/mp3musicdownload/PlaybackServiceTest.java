/*
 * Exercises MusicPlayerService on Robolectric against a Host folder of three 2-second songs. The
 * tests cover playTrack and what it reports; stepping through the queue with wrap-around;
 * completion with repeat and shuffle; play and pause fades; notification buttons; media session
 * requests; a headset button routed through MediaButtonReceiver; audio focus; headset unplug and
 * phone calls; stored effect settings; and teardown on task removal. The test subscribes itself to
 * LabelItem events to see what the service posts to the screens. The queue lives in AppState
 * statics that setUp rebuilds, and the service is reached through its static instance and player
 * fields, so each test calls startService first.
 */
package com.music.player.freemusic.mp3musicdownload;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.PresetReverb;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaButtonReceiver;
import android.support.v4.media.session.MediaSessionCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.music.player.freemusic.mp3musicdownload.object.SongData;
import com.music.player.freemusic.mp3musicdownload.service.MusicPlayerService;
import com.music.player.freemusic.mp3musicdownload.util.AppState;
import com.music.player.freemusic.mp3musicdownload.util.LabelItem;
import com.music.player.freemusic.mp3musicdownload.util.NotificationChannelHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mediastore.FolderMediaStore;

@RunWith(RobolectricTestRunner.class)
public class PlaybackServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This list holds every LabelItem posted on the default bus while the test is registered, in
     * order; each event's title tells what kind it is.
     */
    private final List<LabelItem> events = new ArrayList<>();
    /**
     * The controller is kept so tearDown can destroy a service the test left running. A test that
     * destroys the service itself sets it back to null.
     */
    private ServiceController<MusicPlayerService> controller;
    private MusicPlayerService service;

    @Subscribe
    public void onEvent(LabelItem event) {
        events.add(event);
    }

    @Before
    public void setUp() throws Exception {
        // the fades run their ramp at once; their end still comes through the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The songs are 2 seconds long, so the end-of-track tests reach completion within 2.1 s of
        // looper time.
        Host.musicFolder("Ann/First/One:2", "Ann/First/Two:2", "Bob/Second/Three:2");
        AppState.folderSongs = new ArrayList<>();
        // The queue is built from the same rows FolderMediaStore.scan serves, in the order it
        // returns them; the index assertions below depend on that order.
        for (Map<String, Object> row : FolderMediaStore.scan()) {
            SongData song = new SongData();
            song.setPath((String) row.get("_data"));
            song.setTitle((String) row.get("title"));
            song.setArtist((String) row.get("artist"));
            song.setAlbumId((Long) row.get("album_id"));
            AppState.folderSongs.add(song);
        }
        AppState.pageNumber = 0;
        // With searching true, the end of a track moves on to the next one (see
        // theEndOfATrackMovesOnOnlyOnceAListStartedPlayback), so every test starts in that state.
        AppState.searching = true;
        AppState.shuffleOn = false;
        AppState.repeatOn = false;
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // The default bus outlives the test; without unregistering, later posts would keep
        // reaching this finished instance.
        EventBus.getDefault().unregister(this);
        if (controller != null) {
            controller.destroy();
        }
    }

    /** As NewMainActivity.init: the notification channel, then startService. */
    private void startService() {
        // The helper is built only for its side effect of setting up the notification channel,
        // which has to exist before the service posts a notification.
        new NotificationChannelHelper(app);
        // This is create followed by onStartCommand with flags 0 and startId 1, the calls
        // startService would lead to.
        controller = Robolectric.buildService(MusicPlayerService.class, new Intent(app, MusicPlayerService.class)).create().startCommand(0, 1);
        service = MusicPlayerService.getInstance();
    }

    /** As the lists do: set the queue position, then playTrack. */
    private void play(int index) {
        // The position is set before playTrack because the next, previous and completion steps
        // work from AppState.pageNumber, not from the path just played.
        AppState.pageNumber = index;
        SongData song = AppState.folderSongs.get(index);
        MusicPlayerService.getInstance().playTrack(song.getPath(), song.getTitle(), song.getArtist(), song.getAlbumId());
        idle();
    }

    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    private static void assertPlays(int index) {
        assertEquals(index, AppState.pageNumber);
        // ShadowMediaPlayer records the DataSource it was given, and wrapping the same path
        // compares equal to it.
        assertEquals(DataSource.toDataSource(AppState.folderSongs.get(index).getPath()), shadowOf(MusicPlayerService.mediaPlayer).getDataSource());
        assertTrue(MusicPlayerService.mediaPlayer.isPlaying());
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (LabelItem event : events) {
            titles.add(event.getTitle());
        }
        return titles;
    }

    private MediaSessionCompat session() {
        // The service keeps its MediaSessionCompat in a private field, so the field is read by
        // reflection.
        return ReflectionHelpers.getField(service, "mediaSession");
    }

    /** A request as the system's session service hands it to the session (onPlay, onPause, onNext...). */
    private void sessionRequest(String request) {
        // mCbStub is the framework session's callback stub; calling a method on it directly takes
        // the place of the system service's call. The arguments are a caller package name and two
        // ints, as the stub's methods take them.
        Object stub = ReflectionHelpers.getField(session().getMediaSession(), "mCbStub");
        ReflectionHelpers.callInstanceMethod(stub, request, ClassParameter.from(String.class, "com.android.systemui"),
                ClassParameter.from(int.class, 1), ClassParameter.from(int.class, 1000));
        // Idling runs whatever the request posted to the main looper before the test checks the
        // result.
        idle();
    }

    /** The system's part, which Robolectric leaves out: a key that the session's controller sends reaches the session. */
    private void systemRoutesControllerButtonsToTheSession() {
        Object stub = ReflectionHelpers.getField(session().getMediaSession(), "mCbStub");
        // The interface is loaded through the stub's own class loader, so the proxy implements the
        // same ISessionController class the controller holds.
        Class<?> binder = ReflectionHelpers.loadClass(stub.getClass().getClassLoader(), "android.media.session.ISessionController");
        ReflectionHelpers.setField(session().getController().getMediaController(), "mSessionBinder",
                Proxy.newProxyInstance(binder.getClassLoader(), new Class<?>[]{binder}, (proxy, method, args) -> {
                    // Methods returning boolean get false, because a null returned for a primitive
                    // return type would fail when it is unboxed.
                    if (!method.getName().equals("sendMediaButton")) return method.getReturnType() == boolean.class ? false : null; // other calls do nothing
                    // args[0] is passed on as the caller package and args[1] is the KeyEvent; they
                    // are rewrapped as a MEDIA_BUTTON intent, the form onMediaButtonFromController
                    // takes.
                    Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, (KeyEvent) args[1]);
                    ReflectionHelpers.callInstanceMethod(stub, "onMediaButtonFromController", ClassParameter.from(String.class, args[0]),
                            ClassParameter.from(int.class, 1), ClassParameter.from(int.class, 1000), ClassParameter.from(Intent.class, intent));
                    return true;
                }));
    }

    private Notification shownNotification() {
        // This reads the notification posted under id 500, and null when none is shown.
        return shadowOf((NotificationManager) app.getSystemService("notification")).getNotification(500);
    }

    private String notificationText(int id) {
        // The small layout is built from contentView so a text field can be read from it.
        View view = shownNotification().contentView.apply(app, null);
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void playingATrackStartsItAndReportsItEverywhere() {
        startService();
        play(1);
        assertPlays(1);
        // The first event playTrack posts is the song information.
        assertEquals("volum_booster_update_song_info", events.get(0).getTitle());

        // After one second of looper time, the last event is a progress tick.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        LabelItem tick = events.get(events.size() - 1);
        assertEquals("volum_booster_update_currentime", tick.getTitle());
        // One second into a 2-second song the tick shows "0:01" and a count of 50, which is 1000 /
        // 2000 × 100.
        assertEquals("0:01", tick.getSubtitle());
        assertEquals(50, tick.getCount());
        // The metadata the service set is read from the session's implementation object.
        MediaMetadataCompat metadata = ReflectionHelpers.getField(ReflectionHelpers.getField(session(), "mImpl"), "mMetadata");
        assertEquals("Two", metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
        assertEquals("Ann", metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST));

        // a second after playTrack the service asks its session to play
        sessionRequest("onPlay");
        assertTrue(session().isActive());
        // 3 is PlaybackStateCompat.STATE_PLAYING.
        assertEquals(3, session().getController().getPlaybackState().getState());
        assertEquals("Two", notificationText(R.id.status_bar_track_name));
        assertEquals("Ann", notificationText(R.id.status_bar_artist_name));
    }

    @Test
    public void nextAndPreviousStepThroughTheQueueAndWrapAtBothEnds() {
        startService();
        play(1);
        // Starting from index 1: next goes to 2, next wraps to 0, previous wraps back to 2, and
        // previous goes to 1.
        service.playNext();
        idle();
        assertPlays(2);
        service.playNext();
        idle();
        assertPlays(0);
        service.playPrevious();
        idle();
        assertPlays(2);
        service.playPrevious();
        idle();
        assertPlays(1);

        // With an empty queue, previous must neither throw nor stop the track already playing.
        AppState.folderSongs.clear();
        service.playPrevious();
        idle();
        assertTrue(MusicPlayerService.mediaPlayer.isPlaying());
    }

    @Test
    public void theEndOfATrackMovesOnOnlyOnceAListStartedPlayback() {
        startService();
        play(0);
        // 2.1 s is just past the 2 s track, so completion fires and, with searching true, index 1
        // starts.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertPlays(1);

        // With searching false, the end of track 1 leaves the player stopped on that same source.
        AppState.searching = false;
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(DataSource.toDataSource(AppState.folderSongs.get(1).getPath()), shadowOf(MusicPlayerService.mediaPlayer).getDataSource());
        assertFalse(MusicPlayerService.mediaPlayer.isPlaying());
    }

    @Test
    public void repeatOneReplaysOnceAndShufflePicksWithinTheQueue() {
        startService();
        play(0);
        // repeatOn covers one replay: completion replays 0 and clears the flag, so the next
        // completion goes on to 1.
        AppState.repeatOn = true;
        // onCompletion is called directly instead of waiting for the track to end.
        service.onCompletion(MusicPlayerService.mediaPlayer);
        idle();
        assertPlays(0);
        assertFalse(AppState.repeatOn);
        service.onCompletion(MusicPlayerService.mediaPlayer);
        idle();
        assertPlays(1);

        AppState.shuffleOn = true;
        boolean leftTheOrder = false;
        // Stepping in order, every move from 0 or 1 would be +1. A move from 2 is skipped because
        // the wrap to 0 looks the same either way. After 30 shuffled completions, at least one
        // move must break that pattern, and every pick must be an index that plays.
        for (int i = 0; i < 30; i++) {
            int before = AppState.pageNumber;
            service.onCompletion(MusicPlayerService.mediaPlayer);
            idle();
            assertPlays(AppState.pageNumber);
            leftTheOrder |= before < 2 && AppState.pageNumber != before + 1;
        }
        assertTrue(leftTheOrder);
    }

    @Test
    public void playPauseFadesAndTellsTheScreens() {
        startService();
        MediaPlayer first = MusicPlayerService.mediaPlayer;
        // END is the state a released MediaPlayer reaches.
        service.togglePlayPause(); // nothing loaded and no notification yet: the player is replaced
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        play(0);
        assertPlays(0);
        events.clear();
        // The pause fades out first; the ramp runs at once under setUp's executor, and idling
        // delivers the end of the fade.
        service.togglePlayPause();
        idle();
        assertFalse(MusicPlayerService.mediaPlayer.isPlaying());
        assertEquals("volume_booster_pause", events.get(0).getTitle());

        service.togglePlayPause();
        idle();
        assertPlays(0);
        assertEquals("volume_booster_play", events.get(1).getTitle());
        // A left volume above 0.8 after resuming shows the fade-in raised the volume again.
        assertTrue(shadowOf(MusicPlayerService.mediaPlayer).getLeftVolume() > 0.8f);
    }

    @Test
    public void notificationButtonsControlPlaybackAndCloseTakesItDown() {
        startService();
        play(0);
        sessionRequest("onPlay");
        // Clicking a view in the applied big layout sends that view's pending intent, and idling
        // delivers it to the service.
        View big = shownNotification().bigContentView.apply(app, null);

        big.findViewById(R.id.status_bar_next).performClick();
        idle();
        assertPlays(1);
        big.findViewById(R.id.status_bar_prev).performClick();
        idle();
        assertPlays(0);
        big.findViewById(R.id.status_bar_play).performClick();
        idle();
        assertFalse(MusicPlayerService.mediaPlayer.isPlaying());
        big.findViewById(R.id.status_bar_play).performClick();
        idle();
        assertPlays(0);

        // Collapse must stop playback and take the notification down.
        big.findViewById(R.id.status_bar_collapse).performClick();
        idle();
        assertFalse(MusicPlayerService.mediaPlayer.isPlaying());
        assertNull(shownNotification());
        // the session's pause a second later must not bring it back
        sessionRequest("onPause");
        assertNull(shownNotification());
    }

    @Test
    public void sessionRequestsReachTheirHandlers() {
        startService();
        play(0);
        sessionRequest("onPause");
        assertFalse(MusicPlayerService.mediaPlayer.isPlaying());
        // 2 is PlaybackStateCompat.STATE_PAUSED.
        assertEquals(2, session().getController().getPlaybackState().getState());
        sessionRequest("onPlay");
        assertPlays(0);
        sessionRequest("onNext");
        assertPlays(1);
        sessionRequest("onPrevious");
        assertPlays(0);
        // onStop must make the service stop itself.
        sessionRequest("onStop");
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void aHeadsetPlayPauseButtonPausesThroughTheMediaButtonReceiver() {
        startService();
        play(0);
        sessionRequest("onPlay"); // the session reports playing
        Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        // The routing is installed before the receiver runs, so the key the controller sends
        // reaches the session's callbacks.
        systemRoutesControllerButtonsToTheSession();
        // The receiver starts the service with the button intent. Robolectric only records that
        // start, so the test passes the recorded intent to onStartCommand itself, with startId 2.
        new MediaButtonReceiver().onReceive(app, button);
        Intent delivered = shadowOf(app).getNextStartedService();
        assertEquals(MusicPlayerService.class.getName(), delivered.getComponent().getClassName());
        service.onStartCommand(delivered, 0, 2);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000)); // the session waits out a double tap
        assertFalse(MusicPlayerService.mediaPlayer.isPlaying());
        assertEquals(2, session().getController().getPlaybackState().getState());
    }

    @Test
    public void audioFocusLossPausesTransientLossResumesAndDuckingLowersTheVolume() {
        startService();
        play(0);
        sessionRequest("onPlay");
        // The focus listener is taken from the service's latest focus request.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf((AudioManager) app.getSystemService("audio")).getLastAudioFocusRequest().listener;

        // Ducking must drop the volume to 0.3, and regaining focus must restore 1.0 without
        // stopping playback.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertEquals(0.3f, shadowOf(MusicPlayerService.mediaPlayer).getLeftVolume(), 0.001f);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(1f, shadowOf(MusicPlayerService.mediaPlayer).getLeftVolume(), 0.001f);
        assertPlays(0);

        // A transient loss pauses, and a later gain resumes within one second.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        idle();
        assertFalse(MusicPlayerService.mediaPlayer.isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertPlays(0);

        // A permanent loss pauses, and a later gain must not resume.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        idle();
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertFalse(MusicPlayerService.mediaPlayer.isPlaying());
    }

    @Test
    public void unpluggingPausesAndACallResumesOnlyWhatItPaused() {
        startService();
        play(0);
        // Plugging in (state 1) changes nothing; unplugging (state 0) pauses and posts the pause
        // event.
        app.sendBroadcast(new Intent("android.intent.action.HEADSET_PLUG").putExtra("state", 1));
        idle();
        assertPlays(0);
        app.sendBroadcast(new Intent("android.intent.action.HEADSET_PLUG").putExtra("state", 0));
        idle();
        assertFalse(MusicPlayerService.mediaPlayer.isPlaying());
        assertEquals("volume_booster_pause", events.get(events.size() - 1).getTitle());

        service.togglePlayPause();
        idle();
        TelephonyManager phone = (TelephonyManager) app.getSystemService("phone");
        // A ringing call pauses the player, and the return to idle resumes it because the call was
        // what paused it.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        idle();
        assertFalse(MusicPlayerService.mediaPlayer.isPlaying());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        idle();
        assertPlays(0);

        // Here the user pauses first, so a call that comes and goes must leave the player paused.
        service.togglePlayPause();
        idle();
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        idle();
        assertFalse(MusicPlayerService.mediaPlayer.isPlaying());
    }

    private void storeEffects(String on, String preset, String bass, String virtualizer) {
        // The preference file name and keys, misspellings included, are the ones the service
        // reads; every value is stored as a string.
        app.getSharedPreferences("VolumeBoosterProSharesPrefrencesUtil", 0).edit().putString("turnON_OFEQUALIZER", on)
                .putString("numberPresetReverb", preset).putString("numnberProgressBassBooster", bass)
                .putString("numnberProgressVirtualize", virtualizer).commit();
    }

    @Test
    public void storedSettingsSwitchTheEffectsOnWithScaledStrengths() {
        // "1" turns the effects on; the other values are reverb preset 3, bass 800 and virtualizer
        // 1000.
        storeEffects("1", "3", "800", "1000");
        startService();
        assertTrue(MusicPlayerService.equalizer.getEnabled());
        assertTrue(MusicPlayerService.presetReverb.getEnabled());
        // A stored 3 gives PRESET_MEDIUMHALL, whose constant in PresetReverb is 4.
        assertEquals(PresetReverb.PRESET_MEDIUMHALL, MusicPlayerService.presetReverb.getPreset());
        // The service scales the stored values before handing them to the effects; these lines pin
        // the results for 800 and 1000.
        assertEquals(14, MusicPlayerService.bassBoost.getRoundedStrength());
        assertEquals(18, MusicPlayerService.virtualizer.getRoundedStrength());
        // The bass boost must be attached to the player as its auxiliary effect.
        assertEquals(MusicPlayerService.bassBoost.getId(), shadowOf(MusicPlayerService.mediaPlayer).getAuxEffect());
    }

    @Test
    public void aSettingThatIsNotANumberStillLeavesAWorkingPlayer() {
        // The preset value "hall" is not a number; the service must still turn the bass boost on
        // and play.
        storeEffects("1", "hall", "500", "1000");
        startService();
        assertTrue(MusicPlayerService.bassBoost.getEnabled());
        play(2);
        assertPlays(2);
    }

    @Test
    public void taskRemovalReleasesTheSessionEffectsAndReceivers() {
        startService();
        service.onStartCommand(new Intent(), 0, 2); // the main screen starts it on each launch
        // A second start must not add a second call listener.
        assertEquals(1, callListeners());
        play(0);
        sessionRequest("onPlay");
        // The controller is destroyed here and set to null, so tearDown does not destroy the
        // service twice.
        service.onTaskRemoved(new Intent());
        controller.destroy();
        controller = null;

        assertFalse(EventBus.getDefault().isRegistered(service));
        // The session's implementation must be marked destroyed.
        assertTrue((Boolean) ReflectionHelpers.getField(ReflectionHelpers.getField(session(), "mImpl"), "mDestroyed"));
        assertNull(MusicPlayerService.equalizer);
        assertNull(MusicPlayerService.presetReverb);
        assertNull(MusicPlayerService.bassBoost);
        assertNull(MusicPlayerService.virtualizer);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(MusicPlayerService.mediaPlayer).getState());
        // The listener whose focus was abandoned must be the service itself.
        assertEquals(service, shadowOf((AudioManager) app.getSystemService("audio")).getLastAbandonedAudioFocusListener());
        assertEquals(0, callListeners());
        assertNull(shownNotification());
        // The queue position is reset to -1.
        assertEquals(-1, AppState.pageNumber);
        events.clear();
        // Broadcasting the play action after teardown must neither post events nor start the
        // player, which shows the receivers are gone.
        app.sendBroadcast(new Intent("volume_booster_play"));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(List.of(), titles()); // no control and no progress tick
        assertFalse(MusicPlayerService.mediaPlayer.isPlaying());
    }

    private int callListeners() {
        Object phone = shadowOf((TelephonyManager) app.getSystemService("phone"));
        // getListenersForFlags is a method of Robolectric's TelephonyManager shadow, so it is
        // called reflectively; it yields the listeners registered for call state.
        Iterable<?> listeners = ReflectionHelpers.callInstanceMethod(phone, "getListenersForFlags", ClassParameter.from(int.class, PhoneStateListener.LISTEN_CALL_STATE));
        int n = 0;
        for (Object listener : listeners) n++;
        return n;
    }
}
