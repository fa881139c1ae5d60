/*
 * Runs the now-playing screen: it shows the title, artist and total length, a volume bar and a
 * position bar, and buttons for play/pause, previous, next, play order and favorite. State is
 * shared through static fields of AppState (the song list folderSongs, the index pageNumber, and
 * the shuffle, repeat, paused and searching flags), and playback goes through the
 * MusicPlayerService singleton. The screen is subscribed to EventBus from onStart until onDestroy.
 * LabelItem events for play, pause, new song and elapsed time repaint the controls, and the screen
 * itself posts LabelItem events on seeks and skips. Favorites are stored as a Gson JSON list
 * through PreferenceHelper and matched against a SongData that carries only the current song's
 * path.
 */
package com.music.player.freemusic.mp3musicdownload.activity;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.admodule.ads.AdHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.music.player.freemusic.mp3musicdownload.R;
import com.music.player.freemusic.mp3musicdownload.adapter.SecondaryPagerAdapter;
import com.music.player.freemusic.mp3musicdownload.object.SongData;
import com.music.player.freemusic.mp3musicdownload.service.MusicPlayerService;
import com.music.player.freemusic.mp3musicdownload.util.AdManager;
import com.music.player.freemusic.mp3musicdownload.util.AppState;
import com.music.player.freemusic.mp3musicdownload.util.LabelItem;
import com.music.player.freemusic.mp3musicdownload.util.PreferenceHelper;
import com.music.player.freemusic.mp3musicdownload.util.TimeFormatter;
import com.music.player.freemusic.mp3musicdownload.util.ToastHelper;
import com.music.player.freemusic.mp3musicdownload.view.ViewPagerIndicator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.Subscribe;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Random;

public class PlaySongActivity extends AppCompatActivity {

    // UI Components
    private TextView songNameView, artistNameView, currentDurationText, totalDurationText;
    private ImageView volumeImage, repeatImage, preImage, playImage, nextImage, favImage;
    private SeekBar volumeSeekBar, durationSeekBar;
    private ViewPager viewPager;
    private ViewPagerIndicator pageIndicator;

    // Adapter
    private SecondaryPagerAdapter pagerAdapter;

    // Playback and Volume Controls
    private MusicPlayerService musicService;
    /**
     * Set in initControls, then used by the volume listener to write the music stream level, which
     * also serves the hardware volume keys through the bar.
     */
    private AudioManager audioManager;
    private int repeatMode = 0; // each tap cycles shuffle -> repeat -> all songs

    // Favorite Songs
    private ArrayList<SongData> favoriteSongs = new ArrayList<>();
    /**
     * Tells whether the current song is in the favorites list. updateSongInfo sets it from the
     * stored list, and the favorite tap uses it to choose between removing and adding.
     */
    private boolean isFavorite = false;
    /**
     * The anonymous TypeToken subclass keeps the generic argument, so Gson can rebuild the stored
     * JSON as an ArrayList<SongData> and not as a list of maps.
     */
    Type listType = new TypeToken<ArrayList<SongData>>() {
    }.getType();
    Gson gson = new Gson();

    // Click Handling
    private long lastClickTime = System.currentTimeMillis();
    /**
     * The gap since lastClickTime, worked out on each play tap. Because lastClickTime starts when
     * the activity object is built, a tap within 500 ms of the screen opening is also dropped.
     */
    private long elapsedClickTime;

    // Ads
    public int swipeCount = 0;
    /**
     * Previous taps and next taps both raise this counter. The ad is tried only when it equals
     * exactly 8, so at most once per screen instance. swipeCount works the same way for the first
     * drag.
     */
    public int nextCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_song);
        try {
            // Any failure of the ad helper is caught, so opening the screen goes on to the banner
            // and the view setup.
            AdHelper.showAd(5);
        } catch (Exception e) {
        }
        loadAd();
        initViews();
    }

    /**
     * Keeps the banner GONE until the listener reports a loaded ad, so a failed load leaves no
     * empty slot on screen.
     */
    private void loadAd() {
        final AdView adView = findViewById(R.id.adView);
        adView.setVisibility(View.GONE);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }
        });
        adView.loadAd(adRequest);
    }

    private void initViews() {
        // A new service object, used here only for the isPlaying check that picks the play icon.
        // The control handlers later replace it with MusicPlayerService.getInstance().
        musicService = new MusicPlayerService();
        songNameView = findViewById(R.id.txt_song_name);
        artistNameView = findViewById(R.id.txt_artist_name);
        volumeImage = findViewById(R.id.image_volume);
        volumeSeekBar = findViewById(R.id.seekbar_volume);
        currentDurationText = findViewById(R.id.txt_current_duration);
        durationSeekBar = findViewById(R.id.seekbar_song_duration);
        totalDurationText = findViewById(R.id.txt_total_duration);
        viewPager = findViewById(R.id.play_song_viepager);
        pagerAdapter = new SecondaryPagerAdapter(getSupportFragmentManager(), PlaySongActivity.this);
        viewPager.setAdapter(pagerAdapter);
        repeatImage = findViewById(R.id.image_repeat);
        preImage = findViewById(R.id.image_pre);
        playImage = findViewById(R.id.image_play);
        nextImage = findViewById(R.id.image_next);
        favImage = findViewById(R.id.image_fav);

        try {
            // Fills in the title and artist only when pageNumber is a valid index. A null or short
            // list leaves the views as laid out.
            if (null != AppState.folderSongs && AppState.folderSongs.size() > AppState.pageNumber) {
                songNameView.setText("" + AppState.folderSongs.get(AppState.pageNumber).getTitle());
                artistNameView.setText("" + AppState.folderSongs.get(AppState.pageNumber).getArtist());
            }
        } catch (Exception e) {

        }

        // Shuffle takes precedence over repeat, and the all-songs icon shows when neither flag is
        // set.
        if (AppState.shuffleOn) {
            repeatImage.setImageResource(R.drawable.shuffle);
        } else if (AppState.repeatOn) {
            repeatImage.setImageResource(R.drawable.repeat);
        } else {
            repeatImage.setImageResource(R.drawable.all);
        }

        pageIndicator = findViewById(R.id.indicator_default);
        // The indicator and the pager both start on page index 2 of the secondary adapter.
        pageIndicator.setViewPager(viewPager, 2);
        viewPager.setCurrentItem(2);

        playImage.setImageResource(musicService.isPlaying() ? R.drawable.pause : R.drawable.play);

        initControls();
        // nextInt(3) returns 0, 1 or 2, so the shared interstitial is tried on about one opening
        // in three, and it is shown only if it has already loaded.
        if (new Random().nextInt(3) == 1) {
            InterstitialAd inter = AdManager.getInstance().getInterstitial();
            if (inter.isLoaded()) {
                inter.show();
            }
        }
        // Runs after initControls, so the favorite icon, the mode icon and repeatMode match the
        // current song and flags.
        updateSongInfo();
    }

    /**
     * Wires every control inside one try. An exception in an early step, such as reading the audio
     * service, skips all the listeners set up after it.
     */
    private void initControls() {
        try {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // The bar's range equals the stream's volume steps, so progress is used directly as
            // the volume index. For example, a maximum of 15 gives positions 0 to 15.
            volumeSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Flag 0 changes the volume without showing the system volume panel. This runs
                    // both for user drags and for setProgress calls from onKeyDown.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                    volumeImage.setImageResource(progress == 0 ? R.drawable.mute : R.drawable.volume);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });

            repeatImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // repeatMode holds the mode the next tap selects: 0 means shuffle, 1 means
                    // repeat, 2 means all. Each branch leaves exactly one of the three AppState
                    // flags true.
                    if (repeatMode == 0) {
                        repeatMode++;
                        AppState.shuffleOn = true;
                        AppState.repeatOn = false;
                        AppState.repeatAllOn = false;
                        repeatImage.setImageResource(R.drawable.shuffle);
                    } else if (repeatMode == 1) {
                        repeatMode++;
                        AppState.shuffleOn = false;
                        AppState.repeatOn = true;
                        AppState.repeatAllOn = false;
                        repeatImage.setImageResource(R.drawable.repeat);
                    } else if (repeatMode == 2) {
                        repeatMode = 0;
                        AppState.shuffleOn = false;
                        AppState.repeatOn = false;
                        AppState.repeatAllOn = true;
                        repeatImage.setImageResource(R.drawable.all);
                    }
                }
            });

            favImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With the queue emptied there is no current song to mark.
                    if (AppState.folderSongs.size() <= AppState.pageNumber) return;
                    // Reloads the saved list before editing it, so each tap starts from what is
                    // stored. When nothing is stored yet, the in-memory list is used.
                    if (!PreferenceHelper.getFavoriteSongs(PlaySongActivity.this).equals("")) {
                        favoriteSongs = new ArrayList<>();
                        favoriteSongs = gson.fromJson(PreferenceHelper.getFavoriteSongs(PlaySongActivity.this), listType);
                    }
                    if (isFavorite) {
                        isFavorite = false;
                        favImage.setImageResource(R.drawable.favorite);
                        SongData songData = new SongData();
                        songData.setPath(AppState.folderSongs.get(AppState.pageNumber).getPath());
                        // The probe carries only the path, so whether it matches a stored entry
                        // depends on how SongData.equals compares entries.
                        if (favoriteSongs.contains(songData)) {
                            favoriteSongs.remove(songData);
                        }
                    } else {
                        isFavorite = true;
                        favImage.setImageResource(R.drawable.favorite_fill);
                        // With an empty list there is nothing to match, so the song is added
                        // without the duplicate check.
                        if (favoriteSongs.size() == 0) {
                            favoriteSongs.add(AppState.folderSongs.get(AppState.pageNumber));
                        } else {
                            SongData songData = new SongData();
                            songData.setPath(AppState.folderSongs.get(AppState.pageNumber).getPath());
                            if (!favoriteSongs.contains(songData)) {
                                favoriteSongs.add(AppState.folderSongs.get(AppState.pageNumber));
                            }
                        }
                    }
                    // Writes the whole list back as JSON on every tap, for both adding and
                    // removing.
                    PreferenceHelper.setFavoriteSongs(PlaySongActivity.this, gson.toJson(favoriteSongs));
                    Log.d("TAG", "onClick: " + favoriteSongs.size());
                }
            });

            durationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // Start and stop titles are posted around the drag. This activity's own
                    // subscriber has no case for them.
                    LabelItem labelItem = new LabelItem("volum_booster_start_change_seekbar");
                    EventBus.getDefault().post(labelItem);
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    LabelItem labelItem = new LabelItem("volum_booster_stop_change_seekbar");
                    EventBus.getDefault().post(labelItem);
                    // The seek target comes from the bar position and the current track's
                    // duration, read at the moment the touch ends.
                    // Without a running service there is no player, and the touch seeks nothing.
                    if (MusicPlayerService.getInstance() != null) {
                        int seekPosition = TimeFormatter.calculateSeekPosition(seekBar.getProgress(),
                                MusicPlayerService.getInstance().getMediaPlayer().getDuration());
                        musicService = MusicPlayerService.getInstance();
                        musicService.getMediaPlayer().seekTo(seekPosition);
                    }
                }
            });

            nextImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LabelItem labelItem = new LabelItem("volume_booster_next");
                    EventBus.getDefault().post(labelItem);
                    musicService = MusicPlayerService.getInstance();
                    // The service instance exists only once the service has been created.
                    if (musicService != null)
                        musicService.playNext();
                    // When the service is absent, the tap still counts toward the ad threshold.
                    nextCount++;
                    if (nextCount == 8) {
                        try {
                            AdHelper.showAd(1);
                        } catch (Exception e) {

                        }
                    }
                }
            });

            preImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LabelItem labelItem = new LabelItem("volume_booster_pre");
                    EventBus.getDefault().post(labelItem);
                    musicService = MusicPlayerService.getInstance();
                    if (musicService != null)
                        musicService.playPrevious();
                    nextCount++;
                    if (nextCount == 8) {
                        try {
                            AdHelper.showAd(1);
                        } catch (Exception e) {

                        }
                    }
                }
            });

            playImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // For example, a tap 300 ms after the last one is ignored but still resets
                        // lastClickTime, so a steady run of quick taps keeps being ignored.
                        elapsedClickTime = System.currentTimeMillis() - lastClickTime;
                        Log.e("test_click", "delta : " + elapsedClickTime + "   start time = " + lastClickTime);
                        // ignore taps that follow the previous one within 500 ms
                        if (elapsedClickTime < 500) {
                            lastClickTime = System.currentTimeMillis();
                            return;
                        }

                        // With an empty list, the tap only shows a toast and no playback call is
                        // made.
                        if (AppState.folderSongs.isEmpty()) {
                            ToastHelper.showToast(PlaySongActivity.this, "No Media");
                        } else {
                            musicService = MusicPlayerService.getInstance();
                            // While searching is false, a tap resets pageNumber to 0 and starts
                            // the first song, then sets the flag. After that, taps only toggle
                            // between play and pause. Any exception thrown here is printed by the
                            // catch below.
                            if (!AppState.searching) {
                                AppState.searching = true;
                                AppState.pageNumber = 0;

                                musicService.playTrack(AppState.folderSongs.get(AppState.pageNumber)
                                                .getPath(), AppState.folderSongs.get(AppState.pageNumber).getTitle(),
                                        AppState.folderSongs.get(AppState.pageNumber).getArtist(), AppState.folderSongs.get(AppState.pageNumber).getAlbumId());
                            } else {
                                if (PlaySongActivity.this.musicService.getMediaPlayer() != null) {
                                    AppState.searching = true;
                                    musicService.togglePlayPause();
                                }
                            }
                        }

                        // Recorded only for a tap that was handled. The early return above records
                        // its own time.
                        lastClickTime = System.currentTimeMillis();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {

                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // The counter grows only for state 1, and the ad is tried on the call that
                    // raised it to 1, so once for the first swipe.
                    if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                        swipeCount = swipeCount + 1;
                    }
                    // Still inside the DRAGGING check, so later state changes with swipeCount at 1
                    // try no ad.
                    if (state == ViewPager.SCROLL_STATE_DRAGGING && swipeCount == 1) {
                        try {
                            AdHelper.showAd(1);
                        } catch (Exception e) {

                        }
                    }
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Repaints the title, artist, total length, favorite icon and mode icon for
     * folderSongs[pageNumber], and resyncs repeatMode with the flags. An exception, such as an
     * index out of range, is printed, and the views not yet updated keep their old content.
     */
    public void updateSongInfo() {
        try {
            songNameView.setText(AppState.folderSongs.get(AppState.pageNumber).getTitle());
            artistNameView.setText(AppState.folderSongs.get(AppState.pageNumber).getArtist());
            String artworkUri = "content://media/external/audio/albumart/" +
                    AppState.folderSongs.get(AppState.pageNumber).getAlbumId();
            totalDurationText.setText("" + TimeFormatter.formatDuration(AppState.folderSongs.get(AppState.pageNumber).getDuration()));

            // Refreshes favoriteSongs from storage. With nothing stored, the list from the last
            // load or tap stays.
            if (!PreferenceHelper.getFavoriteSongs(PlaySongActivity.this).equals("")) {
                favoriteSongs = new ArrayList<>();
                favoriteSongs = gson.fromJson(PreferenceHelper.getFavoriteSongs(PlaySongActivity.this), listType);
            }

            SongData songData = new SongData();
            songData.setPath(AppState.folderSongs.get(AppState.pageNumber).getPath());
            if (favoriteSongs.contains(songData)) {
                isFavorite = true;
                favImage.setImageResource(R.drawable.favorite_fill);
            } else {
                isFavorite = false;
                favImage.setImageResource(R.drawable.favorite);
            }

            if (AppState.shuffleOn) {
                repeatImage.setImageResource(R.drawable.shuffle);
                // Set to the mode the next tap selects: shuffle shown means repeat next (1),
                // repeat shown means all next (2), and all shown means shuffle next (0).
                repeatMode = 1;
            } else if (AppState.repeatOn) {
                repeatImage.setImageResource(R.drawable.repeat);
                repeatMode = 2;
            } else {
                repeatImage.setImageResource(R.drawable.all);
                repeatMode = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The event's count is used as the bar position and its subtitle as the elapsed-time text.
     */
    public void updateProgress(LabelItem labelItem) {
        durationSeekBar.setProgress(labelItem.getCount());
        currentDurationText.setText(labelItem.getSubtitle());
    }

    @Subscribe
    public void getEventBus(LabelItem item) {
        switch (item.getTitle()) {
            case "volume_booster_play":
                Log.d("getEventBus11", "ACTION_PLAY");
                playImage.setImageResource(R.drawable.pause);
                AppState.paused = false;
                // Makes the pager re-query its adapter after the playing state changes.
                pagerAdapter.notifyDataSetChanged();
                break;
            case "volume_booster_pause":
                Log.d("getEventBus11", "ACTION_PAUSE");
                playImage.setImageResource(R.drawable.play);
                AppState.paused = true;
                pagerAdapter.notifyDataSetChanged();
                break;
            case "volum_booster_update_song_info":
                playImage.setImageResource(R.drawable.pause);
                updateSongInfo();
                break;
            case "volum_booster_update_currentime":
                updateProgress(item);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Because registration happens in onStart, the subscriber stays registered while the
            // screen is stopped, and events keep arriving until it is destroyed.
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        } catch (EventBusException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            // A key press moves the bar by one step, and the bar's listener then applies the
            // volume. setProgress clamps to the range 0 to max, so presses at either end change
            // nothing. Returning true consumes the key.
            volumeSeekBar.setProgress(volumeSeekBar.getProgress() + 1);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            volumeSeekBar.setProgress(volumeSeekBar.getProgress() - 1);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            // The check prevents a second register, which EventBus rejects, when onStart runs
            // again after the screen was stopped.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        } catch (EventBusException ex) {
            ex.printStackTrace();
        }
    }
}
