package com.music.player.freemusic.mp3musicdownload.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaButtonReceiver;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.music.player.freemusic.mp3musicdownload.R;
import com.music.player.freemusic.mp3musicdownload.activity.NewMainActivity;
import com.music.player.freemusic.mp3musicdownload.util.AlbumArtHelper;
import com.music.player.freemusic.mp3musicdownload.util.AppState;
import com.music.player.freemusic.mp3musicdownload.util.BitmapLoader;
import com.music.player.freemusic.mp3musicdownload.util.LabelItem;
import com.music.player.freemusic.mp3musicdownload.util.PreferenceHelper;
import com.music.player.freemusic.mp3musicdownload.util.SwipePrefs;
import com.music.player.freemusic.mp3musicdownload.util.TimeFormatter;
import com.music.player.freemusic.mp3musicdownload.util.ToastHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.Subscribe;

import java.io.IOException;
import java.util.List;
import java.util.Random;

/**
 * Implements audio focus and every MediaPlayer listener so the single player reports back to this
 * instance; of the player callbacks, only completion and prepared do any work.
 */
public class MusicPlayerService extends MediaBrowserServiceCompat implements AudioManager.OnAudioFocusChangeListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener {
    /**
     * The four effects are attached to the current player's audio session in initPlayer, and
     * onDestroy releases them and sets them to null.
     */
    public static BassBoost bassBoost;
    public static Equalizer equalizer;
    /**
     * Set in onCreate so other code can reach the running service through getInstance; it is null
     * until the service has been created.
     */
    public static MusicPlayerService instance;
    /**
     * One player for the whole app. initPlayer creates it, and the failure path in togglePlayPause
     * replaces it.
     */
    public static MediaPlayer mediaPlayer;
    public static NotificationManager notificationManager;
    public static PresetReverb presetReverb;
    /**
     * Carries the progressUpdater ticks and the delayed resume after a focus gain; onDestroy
     * clears every message on it.
     */
    private static Handler handler = new Handler();
    public static String logTag = "MusicPlayerService";
    public static Virtualizer virtualizer;
    /**
     * closedByNotification is set by the close action in controlReceiver. SessionCallback.onPause
     * reads it and clears it, so the pause that follows a close does not show the notification it
     * just removed.
     */
    public PreferenceHelper settings;    public boolean closedByNotification = false;
    /**
     * Posts itself again every 100 ms once started. Only playTrack and onDestroy take it off the
     * handler.
     */
    public Runnable progressUpdater = new ProgressUpdater();
    SwipePrefs playerHelper;
    /**
     * Both views are rebuilt for each track in showNotification. togglePlayPause and
     * SessionCallback swap the play and pause icon on them and then post the notification again to
     * show the change.
     */
    static RemoteViews bigNotificationView;
    private BroadcastReceiver headsetReceiver = new HeadsetReceiver();
    /**
     * Holds 1 for plugged and 0 for unplugged, and starts at 1, so nothing pauses until the
     * receiver has seen an unplug.
     */
    private int headsetState = 1;
    /**
     * Built and used only when SDK_INT is 15 or lower; newer builds use the notification field
     * instead.
     */
    NotificationCompat.Builder notificationBuilder;
    /**
     * Set while another app holds transient focus that allows ducking. On a focus gain it marks
     * the gain as the end of a duck, so the playing track is left alone.
     */
    private boolean ducked = false;
    /**
     * Set when a transient focus loss pauses the track, so the next focus gain resumes it once and
     * clears the flag.
     */
    private boolean resumeOnFocusGain;
    private MediaSessionCompat.Callback sessionCallback = new SessionCallback();
    static RemoteViews notificationView;
    private TelephonyManager telephonyManager;
    /**
     * True only when CallStateListener itself paused a playing track, so the end of a call resumes
     * only that playback.
     */
    private boolean pausedByCall = false;
    private MediaSessionCompat mediaSession;
    private PhoneStateListener phoneStateListener;
    /**
     * Built in showNotification on SDK 16 and later, and handed to startForeground with id 500
     * whenever playback state changes.
     */
    Notification notification;

    @Override
    public void onCreate() {
        Log.d(logTag, "onCreate");
        super.onCreate();
        this.playerHelper = new SwipePrefs();
        instance = this;
        // The player and its effects must exist before any receiver or bus event can reach
        // togglePlayPause or playTrack.
        initPlayer();
        initMediaSession();
        try {
            // register this service as an event bus subscriber if it is not yet registered
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
            // Headset plug is a sticky broadcast, so HeadsetReceiver gets the current state as
            // soon as it is registered.
            registerReceiver(this.headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
            // The notification's PendingIntents in showNotification use these same action strings,
            // so a button tap comes back here through controlReceiver.
            IntentFilter filter = new IntentFilter();
            filter.addAction("volum_booster_close_noti");
            filter.addAction("volume_booster_pre");
            filter.addAction("volume_booster_play");
            filter.addAction("volume_booster_pause");
            filter.addAction("volume_booster_next");
            filter.addAction("volum_booster_click_notification");
            registerReceiver(this.controlReceiver, filter);
        } catch (EventBusException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when focus is granted. Later focus changes arrive in onAudioFocusChange
     * because this service is the listener.
     */
    private boolean requestAudioFocus() {
        return ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    @SuppressLint("WrongConstant")
    private void initMediaSession() {
        // The MediaButtonReceiver component lets media button broadcasts be routed to this
        // session.
        this.mediaSession = new MediaSessionCompat(getApplicationContext(), "VolumeBoosterMusicService", new ComponentName(getApplicationContext(), MediaButtonReceiver.class), null);
        this.mediaSession.setCallback(this.sessionCallback);
        // These flags let headset buttons and transport controls reach sessionCallback.
        this.mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        intent.setClass(this, MediaButtonReceiver.class);
        this.mediaSession.setMediaButtonReceiver(PendingIntent.getBroadcast(this, 0, intent, 0));
        // Publishing the token through MediaBrowserServiceCompat makes the session visible to
        // controllers of this service.
        setSessionToken(this.mediaSession.getSessionToken());
    }

    public void playTrack(String songPath, String title, String artist, long albumId) {
        // Stops the old tick before reset, so no tick reads the position of a player that is being
        // reloaded.
        handler.removeCallbacks(this.progressUpdater);
        // reset returns the player to idle from any state, and setDataSource needs that state to
        // be legal.
        mediaPlayer.reset();
        try {
            // a new track plays: every screen's play/pause icon and playing row follow
            AppState.paused = false;
            EventBus.getDefault().post(new LabelItem("volum_booster_update_song_info"));
            showNotification(this, title, artist, albumId);
            try {
                mediaPlayer.setDataSource(songPath);
                mediaPlayer.prepareAsync();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // MetadataTask reads the track at AppState.pageNumber, not these arguments, so the
                // index must already point at this track.
                updateMetadata();
                // After one second the session controller calls SessionCallback.onPlay, which
                // requests audio focus, marks the session active and puts the notification in the
                // foreground.
                new Handler().postDelayed(new SessionPlayRunnable(), 1000);
            } catch (IOException e) {
                ToastHelper.showToast(getApplicationContext(), "mp3 not found");
                e.printStackTrace();
                playNext();
            } catch (IllegalArgumentException e2) {
                e2.printStackTrace();
                return;
            } catch (SecurityException e3) {
                e3.printStackTrace();
                return;
            } catch (IllegalStateException e4) {
                e4.printStackTrace();
                ToastHelper.showToast(this, "Can not play this Song");
                playNext();
            }
        } catch (IllegalArgumentException e5) {
            e5.printStackTrace();
        } catch (IllegalStateException e6) {
            e6.printStackTrace();
        }
    }

    /**
     * Returns null until onCreate has run for the first time.
     */
    public static MusicPlayerService getInstance() {
        return instance;
    }

    private void updateMetadata() {
        // The album-art bitmaps are loaded on the thread pool, so building the metadata does not
        // block the main thread.
        new MetadataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    @SuppressLint("WrongConstant")
    private void setPlaybackState(int state) {
        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder();
        stateBuilder.setActions(getPlaybackActions());
        stateBuilder.setState(state, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 0.0f);
        this.mediaSession.setPlaybackState(stateBuilder.build());
    }

    private long getPlaybackActions() {
        // A fixed mask is returned for every state, so the advertised actions do not change
        // between playing and paused.
        return 566;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Removing the app's task stops the service; onDestroy then releases the player, session
        // and effects.
        stopSelf();
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public MediaBrowserServiceCompat.BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        // Returning null refuses browser connections, so onLoadChildren has no root to be asked
        // about.
        return null;
    }

    @Override
    public void onLoadChildren(String parentId, final MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result) {
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // On the last track the index wraps to 0. Otherwise, with shuffleOn a random index is
        // picked; with repeatOn set the flag is cleared and the same index plays again; else the
        // index advances by one. With an empty list size()-1 is -1, so the index becomes 0 and the
        // get below throws and is caught.
        if (AppState.pageNumber < AppState.folderSongs.size() - 1) {
            if (AppState.shuffleOn) {
                AppState.pageNumber = new Random().nextInt(AppState.folderSongs.size());
            } else if (AppState.repeatOn) {
                AppState.repeatOn = false;
            } else {
                AppState.pageNumber++;
            }
        } else {
            AppState.pageNumber = 0;
        }
        try {
            // The next track is started here only when AppState.searching is set; otherwise only
            // the index moves. With shuffleOn and ten songs at index 3, nextInt(10) can give any
            // index from 0 to 9, including 3 again.
            if (AppState.searching) {
                playTrack(AppState.folderSongs.get(AppState.pageNumber).getPath(), AppState.folderSongs.get(AppState.pageNumber).getTitle(), AppState.folderSongs.get(AppState.pageNumber).getArtist(), AppState.folderSongs.get(AppState.pageNumber).getAlbumId());
            }
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Starts at whatever volume was set last. playNext and playPrevious set full volume right
        // after preparing is queued.
        mediaPlayer.start();
        // Restarts the progress loop that playTrack removed.
        scheduleProgressUpdate();
    }

    public void scheduleProgressUpdate() {
        // The first tick comes after 100 ms; from then on the runnable posts itself again.
        handler.postDelayed(this.progressUpdater, 100);
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false makes MediaPlayer call onCompletion after an error, so a failing track
        // moves the index on just as a finished one does.
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
    }

    /**
     * Each tick posts one LabelItem with the formatted position and the percentage of the duration
     * for the seek bar. It keeps running while playback is paused.
     */
    class ProgressUpdater implements Runnable {
        ProgressUpdater() {
        }

        @Override
        public void run() {
            long currentDuration = 0;
            try {
                // If the position cannot be read, the tick reports 0.
                currentDuration = (long) MusicPlayerService.mediaPlayer.getCurrentPosition();
            } catch (Exception error) {
                error.printStackTrace();
            }
            try {
                EventBus.getDefault().post(new LabelItem("volum_booster_update_currentime", TimeFormatter.formatTime(currentDuration), TimeFormatter.getProgressPercentage(currentDuration, (long) MusicPlayerService.mediaPlayer.getDuration())));
            } catch (Exception error2) {
                error2.printStackTrace();
            }
            // The tick is posted again even when both steps above failed, so the loop survives a
            // player that cannot report its position.
            MusicPlayerService.handler.postDelayed(this, 100);
        }
    }

    /**
     * Creates the player, points every listener at this service and builds the effects on its
     * audio session with priority 0. Stored settings are then applied only when the equalizer
     * preference is the string "1"; any other value turns all four effects off.
     */
    public void initPlayer() {
        try {
            Log.d(logTag, "createMedia");
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnSeekCompleteListener(this);
            mediaPlayer.setOnInfoListener(this);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            equalizer = new Equalizer(0, mediaPlayer.getAudioSessionId());
            bassBoost = new BassBoost(0, mediaPlayer.getAudioSessionId());
            virtualizer = new Virtualizer(0, mediaPlayer.getAudioSessionId());
            // settings is created after the first three effects, so if one of those constructors
            // throws, settings stays null and the outer catch drops the error.
            this.settings = new PreferenceHelper(getApplicationContext());
            presetReverb = new PresetReverb(0, mediaPlayer.getAudioSessionId());
            try {
                if (this.settings.getEqualizerEnabled().equals("1")) {
                    equalizer.setEnabled(true);
                    presetReverb.setEnabled(true);
                    bassBoost.setEnabled(true);
                    virtualizer.setEnabled(true);
                    // A non-numeric stored value makes parseInt throw NumberFormatException, which
                    // is an IllegalArgumentException and is caught below.
                    presetReverb.setPreset((short) Integer.parseInt(this.settings.getPresetReverbValue()));
                    // The stored progress is scaled with integer division; a stored "500" gives
                    // 500 * 18 / 1000 = 9.
                    bassBoost.setStrength((short) ((Integer.parseInt(this.settings.getBassBoostProgress()) * 18) / 1000));
                    virtualizer.setStrength((short) ((Integer.parseInt(this.settings.getVirtualizeProgress()) * 18) / 1000));
                    // Bass boost is attached as the auxiliary effect, and a send level of 1.0
                    // sends the full signal to it.
                    mediaPlayer.attachAuxEffect(bassBoost.getId());
                    mediaPlayer.setAuxEffectSendLevel(1.0f);
                    // Applies the preset again by index and writes the same value back to
                    // preferences. Indexes 0 and 6 are passed as raw numbers, and any other value
                    // keeps the preset set just above.
                    if (Integer.parseInt(this.settings.getPresetReverbValue()) == 0) {
                        presetReverb.setPreset((short) 0);
                    } else if (Integer.parseInt(this.settings.getPresetReverbValue()) == 1) {
                        this.settings.setPresetReverb("1");
                        presetReverb.setPreset(PresetReverb.PRESET_LARGEHALL);
                    } else if (Integer.parseInt(this.settings.getPresetReverbValue()) == 2) {
                        this.settings.setPresetReverb("2");
                        presetReverb.setPreset(PresetReverb.PRESET_LARGEROOM);
                    } else if (Integer.parseInt(this.settings.getPresetReverbValue()) == 3) {
                        this.settings.setPresetReverb("3");
                        presetReverb.setPreset(PresetReverb.PRESET_MEDIUMHALL);
                    } else if (Integer.parseInt(this.settings.getPresetReverbValue()) == 4) {
                        this.settings.setPresetReverb("4");
                        presetReverb.setPreset(PresetReverb.PRESET_MEDIUMROOM);
                    } else if (Integer.parseInt(this.settings.getPresetReverbValue()) == 5) {
                        this.settings.setPresetReverb("5");
                        presetReverb.setPreset(PresetReverb.PRESET_SMALLROOM);
                    } else if (Integer.parseInt(this.settings.getPresetReverbValue()) == 6) {
                        this.settings.setPresetReverb("6");
                        presetReverb.setPreset((short) 6);
                    }
                } else {
                    equalizer.setEnabled(false);
                    presetReverb.setEnabled(false);
                    bassBoost.setEnabled(false);
                    virtualizer.setEnabled(false);
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e2) {
                e2.printStackTrace();
            } catch (UnsupportedOperationException e3) {
                e3.printStackTrace();
            }
        } catch (Exception e4) {
        }
    }

    public void fadeOutAndPause() {
        // The fade starts only while the player is playing; FadeOutTask pauses the player about
        // 300 ms later on the main thread.
        if (mediaPlayer.isPlaying()) {
            new FadeOutTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    public boolean isPlaying() {
        try {
            // A player in a state where isPlaying throws is reported as not playing instead of
            // passing the exception on.
            return mediaPlayer.isPlaying();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Pausing fades out, tells the screens, asks the session to pause one second later, shows the
     * play icon and posts the notification again. Resuming fades in, tells the screens and asks
     * the session to play one second later. Both paths end in startForeground on SDK 16 and later,
     * and in notify with id 10000 before that.
     */
    public void togglePlayPause() {
        try {
            if (mediaPlayer.isPlaying()) {
                if (mediaPlayer == null) {
                    return;
                }
                fadeOutAndPause();
                EventBus.getDefault().post(new LabelItem("volume_booster_pause"));
                // pause the session through its transport controls
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MusicPlayerService.this.mediaSession.getController().getTransportControls().pause();
                    }
                }, 1000);
                notificationView.setImageViewResource(R.id.status_bar_play, R.drawable.ic_notifi_play);
                bigNotificationView.setImageViewResource(R.id.status_bar_play, R.drawable.ic_notifi_play);
                Log.d("Player Service", "Pause");
                if (Build.VERSION.SDK_INT > 15) {
                    startForeground(500, this.notification);
                } else {
                    notificationManager.notify(10000, this.notificationBuilder.build());
                }
                Log.d("Player Service", "Pause");
            } else if (mediaPlayer == null) {
            } else {
                // false is passed because the progress loop started in onPrepared is still
                // running.
                startPlayback(false);
                EventBus.getDefault().post(new LabelItem("volume_booster_play"));
                // resume the session through its transport controls
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MusicPlayerService.this.mediaSession.getController().getTransportControls().play();
                    }
                }, 1000);
                try {
                    if (notificationView != null) {
                        notificationView.setImageViewResource(R.id.status_bar_play, R.drawable.ic_notifi_pause);
                    }
                    if (bigNotificationView != null) {
                        bigNotificationView.setImageViewResource(R.id.status_bar_play, R.drawable.ic_notifi_pause);
                    }
                } catch (Exception e) {
                }
                if (Build.VERSION.SDK_INT > 15) {
                    startForeground(500, this.notification);
                } else {
                    notificationManager.notify(10000, this.notificationBuilder.build());
                }
                Log.d("Player Service", "Play");
            }
        } catch (Exception e2) {
            // After a failure the old player is released and replaced with a bare one that has
            // only the completion and prepared listeners and the music stream. Effects and the
            // other listeners set up in initPlayer stay tied to the old player's audio session.
            mediaPlayer.release();
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            e2.printStackTrace();
        }
    }

    // Seek bar events are received here but not acted on
    @Subscribe
    public void getEventBus(LabelItem event) {
        String title = event.getTitle();
        Integer seekbarState = -1;
        switch (title.hashCode()) {
            case -1017708308:
                title.equals("volum_booster_start_change_seekbar");
                break;
            case 253881382:
                if (title.equals("volum_booster_stop_change_seekbar")) {
                    seekbarState = 1;
                }
                break;
        }
    }

    public void playNext() {
        Log.v("btnNext", "btnNext");
        // A raw AsyncTask: the empty Void array given to executeOnExecutor is what lets
        // doInBackground cast its parameters to Void[].
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                return fadeOutVolume((Void[]) params);
            }

            @Override
            protected void onPostExecute(Object result) {
                onFadeOutFinished((Void) result);
            }

            protected Void fadeOutVolume(Void... params) {
                // Lowers the volume from 1.0 in steps of 0.1 every 30 ms; float rounding gives
                // about ten steps, roughly 300 ms.
                for (float volume = 1.0f; volume > 0.0f; volume -= 0.1f) {
                    MusicPlayerService.mediaPlayer.setVolume(volume, volume);
                    try {
                        Thread.sleep(30);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }

            protected void onFadeOutFinished(Void aVoid) {
                // Uses the same index rules as onCompletion: with five songs at index 4 it wraps
                // to 0, and at index 1 with neither flag it moves to 2.
                if (AppState.pageNumber < AppState.folderSongs.size() - 1) {
                    if (AppState.shuffleOn) {
                        AppState.pageNumber = new Random().nextInt(AppState.folderSongs.size());
                    } else if (AppState.repeatOn) {
                        AppState.repeatOn = false;
                    } else {
                        AppState.pageNumber++;
                    }
                } else {
                    AppState.pageNumber = 0;
                }
                try {
                    // An empty list leaves index 0 with size 0, so this check skips playback
                    // instead of throwing.
                    if (AppState.folderSongs != null && AppState.folderSongs.size() > AppState.pageNumber) {
                        MusicPlayerService.this.playTrack(AppState.folderSongs.get(AppState.pageNumber).getPath(),
                                AppState.folderSongs.get(AppState.pageNumber).getTitle(),
                                AppState.folderSongs.get(AppState.pageNumber).getArtist(),
                                AppState.folderSongs.get(AppState.pageNumber).getAlbumId());
                        // Full volume is set again here, because onPrepared starts the new track
                        // at whatever volume the fade left.
                        MusicPlayerService.mediaPlayer.setVolume(1.0f, 1.0f);
                    }
                } catch (Exception e) {
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    public void playPrevious() {
        Log.d("btnPrevious", "btnPrevious");
        // with an empty list there is no track to step back to
        if (AppState.folderSongs.isEmpty()) {
            return;
        }
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                return fadeOutVolume((Void[]) params);
            }

            @Override
            protected void onPostExecute(Object result) {
                onFadeOutFinished((Void) result);
            }

            protected Void fadeOutVolume(Void... params) {
                for (float volume = 1.0f; volume > 0.0f; volume -= 0.1f) {
                    MusicPlayerService.mediaPlayer.setVolume(volume, volume);
                    try {
                        Thread.sleep(30);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }

            protected void onFadeOutFinished(Void aVoid) {
                Log.d(MusicPlayerService.logTag, "onPostExecute: " + AppState.pageNumber + "      " + AppState.folderSongs.size());
                // Moves back one place and wraps at the start: with five songs, index 0 becomes 4
                // and index 3 becomes 2. Shuffle and repeat are handled as in playNext.
                if (AppState.pageNumber > 0) {
                    if (AppState.shuffleOn) {
                        AppState.pageNumber = new Random().nextInt(AppState.folderSongs.size());
                    } else if (AppState.repeatOn) {
                        AppState.repeatOn = false;
                    } else {
                        AppState.pageNumber--;
                    }
                } else {
                    AppState.pageNumber = AppState.folderSongs.size() - 1;
                }
                MusicPlayerService.this.playTrack(AppState.folderSongs.get(AppState.pageNumber).getPath(),
                        AppState.folderSongs.get(AppState.pageNumber).getTitle(),
                        AppState.folderSongs.get(AppState.pageNumber).getArtist(),
                        AppState.folderSongs.get(AppState.pageNumber).getAlbumId());
                // Full volume is restored after the fade-out, as in playNext.
                MusicPlayerService.mediaPlayer.setVolume(1.0f, 1.0f);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding clients get no interface; the service is driven through start commands,
        // broadcasts and its media session.
        return null;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            // Ducking only lowers the volume to 0.3 and keeps playing; the focus gain below
            // restores full volume.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                if (mediaPlayer != null) {
                    mediaPlayer.setVolume(0.3f, 0.3f);
                }
                this.ducked = true;
                return;
            // A short loss pauses the track through togglePlayPause and remembers to resume it on
            // the next gain.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                if (mediaPlayer.isPlaying()) {
                    togglePlayPause();
                    this.resumeOnFocusGain = true;
                    return;
                }
                return;
            // A permanent loss pauses the track without setting the resume flag, so regaining
            // focus does not restart it.
            case AudioManager.AUDIOFOCUS_LOSS:
                if (mediaPlayer.isPlaying()) {
                    togglePlayPause();
                    return;
                }
                return;
            case AudioManager.AUDIOFOCUS_GAIN:
                if (this.resumeOnFocusGain) {
                    if (!mediaPlayer.isPlaying()) {
                        // The resume waits one second before calling togglePlayPause.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                MusicPlayerService.this.togglePlayPause();
                            }
                        }, 1000);
                        this.resumeOnFocusGain = false;
                    }
                } else if (!this.ducked && mediaPlayer.isPlaying()) {
                    togglePlayPause();
                }
                this.ducked = false;
                // Every gain clears the duck flag and sets full volume, whichever branch ran
                // above.
                mediaPlayer.setVolume(1.0f, 1.0f);
                return;
            default:
                return;
        }
    }

    /**
     * Pauses at once without a fade; HeadsetReceiver uses it on unplug. The delayed session pause
     * then reaches SessionCallback.onPause, which updates the state and the notification icons.
     */
    private void pausePlayback() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        EventBus.getDefault().post(new LabelItem("volume_booster_pause"));
        new Handler().postDelayed(new SessionPauseRunnable(), 1000);
    }

    /**
     * scheduleProgress only decides whether a new progress tick is posted. Callers passing false rely on the
     * loop already running from onPrepared.
     */
    private void startPlayback(boolean scheduleProgress) {
        if (!mediaPlayer.isPlaying()) {
            // FadeInTask starts the player in onPreExecute, on the calling thread, before the
            // volume ramp runs on the pool.
            new FadeInTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            if (scheduleProgress) {
                scheduleProgressUpdate();
            }
        }
    }

    @SuppressLint({"WrongConstant"})
    private void showNotification(final Context context, String title, String artist, long albumid) {
        notificationView = new RemoteViews(getPackageName(), R.layout.notification_music_bar);
        bigNotificationView = new RemoteViews(getPackageName(), R.layout.notification_music_bar_big);
        Intent music = new Intent(context, NewMainActivity.class);
        music.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 100, music, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent previousIntent = PendingIntent.getBroadcast(context, 100, new Intent("volume_booster_pre"), 0);
        PendingIntent playIntent = PendingIntent.getBroadcast(context, 100, new Intent("volume_booster_play"), 0);
        PendingIntent nextIntent = PendingIntent.getBroadcast(context, 100, new Intent("volume_booster_next"), 0);
        PendingIntent closeIntent = PendingIntent.getBroadcast(context, 100, new Intent("volum_booster_close_noti"), 0);
        notificationView.setOnClickPendingIntent(R.id.layout_notification, contentIntent);
        bigNotificationView.setOnClickPendingIntent(R.id.layout_notification, contentIntent);
        notificationView.setOnClickPendingIntent(R.id.status_bar_play, playIntent);
        bigNotificationView.setOnClickPendingIntent(R.id.status_bar_play, playIntent);
        notificationView.setOnClickPendingIntent(R.id.status_bar_next, nextIntent);
        bigNotificationView.setOnClickPendingIntent(R.id.status_bar_next, nextIntent);
        bigNotificationView.setOnClickPendingIntent(R.id.status_bar_prev, previousIntent);
        notificationView.setOnClickPendingIntent(R.id.status_bar_collapse, closeIntent);
        bigNotificationView.setOnClickPendingIntent(R.id.status_bar_collapse, closeIntent);
        notificationView.setImageViewResource(R.id.status_bar_play, R.drawable.ic_notifi_pause);
        bigNotificationView.setImageViewResource(R.id.status_bar_play, R.drawable.ic_notifi_pause);
        // A track whose artist is the string <unknown> gets the bundled image instead of the
        // album-art URI built from albumid.
        if (!artist.equals("<unknown>")) {
            notificationView.setImageViewUri(R.id.status_bar_icon, Uri.parse("content://media/external/audio/albumart/" + albumid));
            bigNotificationView.setImageViewUri(R.id.status_bar_album_art, Uri.parse("content://media/external/audio/albumart/" + albumid));
        } else {
            notificationView.setImageViewResource(R.id.status_bar_icon, R.drawable.all_song);
            bigNotificationView.setImageViewResource(R.id.status_bar_album_art, R.drawable.all_song);
        }
        notificationView.setTextViewText(R.id.status_bar_track_name, title);
        bigNotificationView.setTextViewText(R.id.status_bar_track_name, title);
        notificationView.setTextViewText(R.id.status_bar_artist_name, artist);
        bigNotificationView.setTextViewText(R.id.status_bar_artist_name, artist);
        // notificationManager is assigned here, so it stays null until the first track has been
        // shown.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT > 15) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                this.notification = new Notification.Builder(context, "com.music.player.download.mp3.player.ANDROID").build();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                this.notification = new Notification.Builder(context).build();
            }
            // The custom layouts are set directly on the platform Notification, with the small
            // view for the collapsed state and the big view for the expanded one.
            this.notification.contentView = notificationView;
            this.notification.bigContentView = bigNotificationView;
            this.notification.flags = Notification.FLAG_AUTO_CANCEL;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                this.notification.icon = R.drawable.icon_noti;
            } else {
                this.notification.icon = R.drawable.app_icon;
            }
            this.notification.defaults = 0;
            this.notification.defaults |= Notification.DEFAULT_LIGHTS;
            // Returning here skips the builder path below, which is used only on SDK 15 and lower.
            return;
        }
        this.notificationBuilder = new NotificationCompat.Builder(context).setTicker("iMusic").setAutoCancel(true).setContent(notificationView);
        // On old builds the notification is posted at once with id 10000; cancelNotification
        // removes that same id.
        notificationManager.notify(10000, this.notificationBuilder.build());
    }

    @Override
    public void onDestroy() {
        try {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        } catch (EventBusException e) {
            e.printStackTrace();
        }
        if (this.mediaSession != null) {
            this.mediaSession.release();
        }
        if (equalizer != null) {
            equalizer.release();
            equalizer = null;
        }
        if (presetReverb != null) {
            presetReverb.release();
            presetReverb = null;
        }
        if (bassBoost != null) {
            bassBoost.release();
            bassBoost = null;
        }
        if (virtualizer != null) {
            virtualizer.release();
            virtualizer = null;
        }
        if (Build.VERSION.SDK_INT > 15) {
            // On newer builds the player is paused and the foreground notification removed; older
            // builds cancel the notification with id 10000 instead.
            mediaPlayer.pause();
            stopForeground(true);
        } else {
            cancelNotification();
        }
        mediaPlayer.release();
        // Nothing may reach the released player: no progress tick or delayed focus resume, and no
        // later focus or call callback.
        handler.removeCallbacksAndMessages(null);
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(this);
        if (this.phoneStateListener != null) {
            this.telephonyManager.listen(this.phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        notificationManager = null;
        // Without shuffle or repeat, a later playNext moves an index of -1 to 0 and starts from
        // the first song.
        AppState.pageNumber = -1;
        try {
            // Unregistering errors are swallowed, so a receiver that is no longer registered does
            // not stop super.onDestroy.
            if (this.headsetReceiver != null) {
                unregisterReceiver(this.headsetReceiver);
            }
            if (this.controlReceiver != null) {
                unregisterReceiver(this.controlReceiver);
            }
        } catch (Exception e2) {
        }
        super.onDestroy();
    }

    /**
     * Used where stopForeground is not: it removes the notification with id 10000 and pauses the
     * player, swallowing any error.
     */
    public void cancelNotification() {
        try {
            notificationManager.cancel(10000);
            Log.e("Close", "Pause");
            if (mediaPlayer != null) {
                mediaPlayer.pause();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            this.telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // one listener per service: a later start subscribes the same one again
            if (this.phoneStateListener == null) {
                this.phoneStateListener = new CallStateListener();
            }
            this.telephonyManager.listen(this.phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // onStart is called with the same intent and start id that onStartCommand received.
        super.onStart(intent, startId);
        // a headset or Bluetooth button that MediaButtonReceiver started the service with goes to the session's callback
        MediaButtonReceiver.handleIntent(this.mediaSession, intent);
        return 0;
    }

    /**
     * Maps the notification button actions to player methods. Close fades out, tells the screens,
     * sets closedByNotification, asks the session to pause one second later and removes the
     * notification.
     */
    public BroadcastReceiver controlReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equals("volume_booster_play")) {
                    MusicPlayerService.this.togglePlayPause();
                    Log.e("Playcontrol", "play/pause");
                } else if (intent.getAction().equals("volume_booster_next")) {
                    MusicPlayerService.this.playNext();
                } else if (intent.getAction().equals("volume_booster_pre")) {
                    MusicPlayerService.this.playPrevious();
                    Log.e("Playcontrol", "pre");
                } else if (intent.getAction().equals("volum_booster_close_noti")) {
                    Log.e("Close", "Pause");
                    MusicPlayerService.this.fadeOutAndPause();
                    EventBus.getDefault().post(new LabelItem("volume_booster_pause"));
                    // The flag is set before the delayed pause runs, so SessionCallback.onPause
                    // sees it and does not post the notification again.
                    MusicPlayerService.this.closedByNotification = true;
                    new Handler().postDelayed(new DelayedPauseRunnable(), 1000);
                    if (Build.VERSION.SDK_INT > 15) {
                        MusicPlayerService.this.stopForeground(true);
                    } else {
                        MusicPlayerService.this.cancelNotification();
                    }
                    // Cleared here and assigned again the next time showNotification runs for a
                    // track.
                    MusicPlayerService.notificationManager = null;
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

        // Sends the session pause for the close action; it does the same as SessionPauseRunnable.
        class DelayedPauseRunnable implements Runnable {
            DelayedPauseRunnable() {
            }

            @Override
            public void run() {
                MusicPlayerService.this.mediaSession.getController().getTransportControls().pause();
            }
        }
    };

    /**
     * Posted one second after pausePlayback so the session controller reaches
     * SessionCallback.onPause.
     */
    class SessionPauseRunnable implements Runnable {
        SessionPauseRunnable() {
        }

        @Override
        public void run() {
            MusicPlayerService.this.mediaSession.getController().getTransportControls().pause();
        }
    }

    /**
     * Posted one second after playTrack so SessionCallback.onPlay takes focus and shows the
     * notification.
     */
    class SessionPlayRunnable implements Runnable {
        SessionPlayRunnable() {
        }

        @Override
        public void run() {
            MusicPlayerService.this.mediaSession.getController().getTransportControls().play();
        }
    }

    /**
     * Handles requests from the media session, its transport controls and media buttons. Play and
     * pause update the session state, the player and the notification icons; stop ends the service
     * through stopSelf.
     */
    class SessionCallback extends MediaSessionCompat.Callback {
        SessionCallback() {
        }

        // play request from the media session
        @Override
        public void onPlay() {
            super.onPlay();
            try {
                // Nothing happens unless focus is granted: the session stays inactive and the
                // player is not touched.
                if (MusicPlayerService.this.requestAudioFocus()) {
                    MusicPlayerService.this.mediaSession.setActive(true);
                    MusicPlayerService.this.setPlaybackState(3);
                    if (!MusicPlayerService.mediaPlayer.isPlaying()) {
                        // false is passed because the progress loop started by onPrepared is still
                        // running.
                        MusicPlayerService.this.startPlayback(false);
                        EventBus.getDefault().post(new LabelItem("volume_booster_play"));
                        Log.e("MediaSession", "ACTION_PAUSE: ");
                    }
                    Log.e("MediaSession", "onPlay: ");
                    if (MusicPlayerService.notificationView != null) {
                        MusicPlayerService.notificationView.setImageViewResource(R.id.status_bar_play, R.drawable.ic_notifi_pause);
                    }
                    if (MusicPlayerService.bigNotificationView != null) {
                        MusicPlayerService.bigNotificationView.setImageViewResource(R.id.status_bar_play, R.drawable.ic_notifi_pause);
                    }
                    if (Build.VERSION.SDK_INT > 15) {
                        // Posting the notification through startForeground keeps the service in
                        // the foreground while music plays.
                        MusicPlayerService.this.startForeground(500, MusicPlayerService.this.notification);
                    } else {
                        MusicPlayerService.notificationManager.notify(10000, MusicPlayerService.this.notificationBuilder.build());
                    }
                }
            } catch (Exception error) {
            }
        }

        // pause request from the media session
        @Override
        public void onPause() {
            super.onPause();
            try {
                MusicPlayerService.this.setPlaybackState(2);
                // The fade runs only if the player is still playing; togglePlayPause may already
                // have started one.
                if (MusicPlayerService.mediaPlayer.isPlaying()) {
                    MusicPlayerService.this.fadeOutAndPause();
                    EventBus.getDefault().post(new LabelItem("volume_booster_pause"));
                    Log.e("MediaSession", "ACTION_PLAY: ");
                }
                Log.e("MediaSession", "onPause: ");
                MusicPlayerService.notificationView.setImageViewResource(R.id.status_bar_play, R.drawable.ic_notifi_play);
                MusicPlayerService.bigNotificationView.setImageViewResource(R.id.status_bar_play, R.drawable.ic_notifi_play);
                Log.d("Player Service", "Pause");
                // After a close from the notification, the notification is not posted again, and
                // the flag is cleared for the next pause.
                if (!MusicPlayerService.this.closedByNotification) {
                    if (Build.VERSION.SDK_INT > 15) {
                        MusicPlayerService.this.startForeground(500, MusicPlayerService.this.notification);
                    } else {
                        MusicPlayerService.notificationManager.notify(10000, MusicPlayerService.this.notificationBuilder.build());
                    }
                }
                MusicPlayerService.this.closedByNotification = false;
            } catch (Exception error) {
                error.printStackTrace();
            }
            Log.d("Player Service", "Play");
        }

        // stop request from the media session
        @Override
        public void onStop() {
            super.onStop();
            MusicPlayerService.this.stopSelf();
        }

        // skip to the next track
        @Override
        public void onSkipToNext() {
            MusicPlayerService.this.playNext();
        }

        // skip to the previous track
        @Override
        public void onSkipToPrevious() {
            MusicPlayerService.this.playPrevious();
        }
    }

    /**
     * Builds the session metadata on a pool thread from the song at AppState.pageNumber, so lock
     * screens and controllers show its art, title, artist, album and position in the list.
     */
    class MetadataTask extends AsyncTask<Void, Void, Void> {
        MetadataTask() {
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return buildMetadata(voids);
        }

        protected Void buildMetadata(Void... params) {
            try {
                // A negative index passes this check and makes get throw; the catch swallows it
                // and the previous metadata stays.
                if (AppState.folderSongs != null && AppState.folderSongs.size() > AppState.pageNumber) {
                    MediaMetadataCompat.Builder metaData = new MediaMetadataCompat.Builder();
                    // The same album-art URI is loaded once for each of the three bitmap keys.
                    metaData.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, BitmapLoader.loadBitmap(MusicPlayerService.this, AlbumArtHelper.getAlbumArtUri(MusicPlayerService.this, Long.valueOf(AppState.folderSongs.get(AppState.pageNumber).getAlbumId())), null));
                    metaData.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, BitmapLoader.loadBitmap(MusicPlayerService.this, AlbumArtHelper.getAlbumArtUri(MusicPlayerService.this, Long.valueOf(AppState.folderSongs.get(AppState.pageNumber).getAlbumId())), null));
                    metaData.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, BitmapLoader.loadBitmap(MusicPlayerService.this, AlbumArtHelper.getAlbumArtUri(MusicPlayerService.this, Long.valueOf(AppState.folderSongs.get(AppState.pageNumber).getAlbumId())), null));
                    metaData.putString(MediaMetadataCompat.METADATA_KEY_TITLE, AppState.folderSongs.get(AppState.pageNumber).getTitle());
                    metaData.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, AppState.folderSongs.get(AppState.pageNumber).getArtist());
                    metaData.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, AppState.folderSongs.get(AppState.pageNumber).getAlbum());
                    // The track number is counted from 1: index 2 in a list of 10 is reported as
                    // track 3 of 10.
                    metaData.putLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER, (long) (AppState.pageNumber + 1));
                    metaData.putLong(MediaMetadataCompat.METADATA_KEY_NUM_TRACKS, (long) AppState.folderSongs.size());
                    MusicPlayerService.this.mediaSession.setMetadata(metaData.build());
                }
            } catch (Exception e) {
            }
            return null;
        }
    }

    /**
     * wasPlugged remembers the last state seen, so a broadcast that repeats the current state
     * changes nothing. When the sticky broadcast delivered at registration says unplugged while
     * wasPlugged is false, neither branch runs and headsetState stays 1, so playback is not
     * paused.
     */
    class HeadsetReceiver extends BroadcastReceiver {
        private boolean wasPlugged = false;

        HeadsetReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("state")) {
                if (this.wasPlugged && intent.getIntExtra("state", 0) == 0) {
                    this.wasPlugged = false;
                    MusicPlayerService.this.headsetState = 0;
                } else if (!this.wasPlugged && intent.getIntExtra("state", 0) == 1) {
                    this.wasPlugged = true;
                    MusicPlayerService.this.headsetState = 1;
                }
            }
            // Every broadcast received while headsetState is 0 pauses playback, including repeated
            // unplug broadcasts.
            if (MusicPlayerService.this.headsetState != 0) {
                return;
            }
            MusicPlayerService.this.pausePlayback();
        }
    }

    class FadeInTask extends AsyncTask<Void, Void, Void> {
        FadeInTask() {
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return fadeInVolume(voids);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The player starts before the volume ramp begins, so a track that the fade-out left
            // near zero comes back in gradually.
            MusicPlayerService.mediaPlayer.start();
        }

        protected Void fadeInVolume(Void... params) {
            // Rises from 0.0 in 0.1 steps every 30 ms up to about 0.9, then sets full volume after
            // roughly 300 ms.
            for (float volume = 0.0f; volume < 1.0f; volume += 0.1f) {
                MusicPlayerService.mediaPlayer.setVolume(volume, volume);
                try {
                    Thread.sleep(30);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            MusicPlayerService.mediaPlayer.setVolume(1.0f, 1.0f);
            return null;
        }
    }

    /**
     * Ramps the volume down on the pool and pauses on the main thread. The volume stays at the
     * last step, close to zero, until FadeInTask or playNext and playPrevious raise it again.
     */
    class FadeOutTask extends AsyncTask<Void, Void, Void> {
        FadeOutTask() {
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return fadeOutVolume(voids);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onFadeOutFinished(aVoid);
        }

        protected Void fadeOutVolume(Void... params) {
            for (float volume = 1.0f; volume > 0.0f; volume -= 0.1f) {
                MusicPlayerService.mediaPlayer.setVolume(volume, volume);
                try {
                    Thread.sleep(30);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        protected void onFadeOutFinished(Void aVoid) {
            super.onPostExecute(aVoid);
            // The pause runs in onPostExecute, on the main thread, after the ramp has finished.
            MusicPlayerService.mediaPlayer.pause();
        }
    }

    /**
     * A ringing or answered call fades out a playing track and marks it paused by the call. The
     * idle state resumes it only when that mark is set, so music that was already paused stays
     * paused after the call.
     */
    class CallStateListener extends PhoneStateListener {
        CallStateListener() {
        }

        @Override
        public void onCallStateChanged(int state, String number) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    if (MusicPlayerService.mediaPlayer != null && MusicPlayerService.this.pausedByCall) {
                        MusicPlayerService.this.pausedByCall = false;
                        // false is passed because the progress loop was never stopped while
                        // paused.
                        MusicPlayerService.this.startPlayback(false);
                        return;
                    }
                    return;
                case TelephonyManager.CALL_STATE_RINGING:
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    if (MusicPlayerService.mediaPlayer.isPlaying()) {
                        MusicPlayerService.this.fadeOutAndPause();
                        MusicPlayerService.this.pausedByCall = true;
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }
}
