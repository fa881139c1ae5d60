/*
 * Drives the small player bar: it shows the song at AppState.pageNumber in AppState.folderSongs,
 * offers play/pause and next buttons, opens PlaySongActivity when tapped, and hosts a
 * PlaylistFragment in a child frame. setupViews builds all of this on every resume, and again when
 * the page is shown with AppState.reloadPlaylists set. While registered on the default EventBus,
 * it reacts to LabelItem events by switching the play icon, refreshing song info and progress, and
 * storing the current song as last played and in a recent list kept as JSON in preferences.
 * Registration happens when the page becomes visible and is undone in onDestroy.
 */
package com.music.player.freemusic.mp3musicdownload.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.music.player.freemusic.mp3musicdownload.R;
import com.music.player.freemusic.mp3musicdownload.activity.PlaySongActivity;
import com.music.player.freemusic.mp3musicdownload.object.SongData;
import com.music.player.freemusic.mp3musicdownload.service.MusicPlayerService;
import com.music.player.freemusic.mp3musicdownload.util.AppState;
import com.music.player.freemusic.mp3musicdownload.util.LabelItem;
import com.music.player.freemusic.mp3musicdownload.util.PreferenceHelper;
import com.music.player.freemusic.mp3musicdownload.util.ToastHelper;
import com.music.player.freemusic.mp3musicdownload.view.CircleImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.Subscribe;

import java.lang.reflect.Type;
import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class MiniPlayerFragment extends Fragment {
    /**
     * Fetched again from MusicPlayerService.getInstance() on each button tap.
     */
    public MusicPlayerService musicService;
    View rootView;
    /**
     * Gson needs this captured generic type to turn the stored JSON back into a list of SongData.
     */
    Type songListType = new TypeToken<ArrayList<SongData>>() {
    }.getType();
    private Activity activity;
    private LinearLayout playLayout;
    private ProgressBar progressBar;
    private CircleImageView albumImage;
    private TextView songNameText;
    private TextView artistNameText;
    private ImageView playButton;
    private ImageView nextButton;
    /**
     * Set when the fragment is created, so a play tap within 500 ms of that is also ignored.
     */
    private long startTime = System.currentTimeMillis();
    private long clickDelta;
    private Gson gson = new Gson();

    public MiniPlayerFragment() {
    }

    public MiniPlayerFragment(Activity activity) {
        this.activity = activity;
    }

    private void setupViews() {

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // replace swaps out any PlaylistFragment added by an earlier setupViews call.
        transaction.replace(R.id.framelayout_playlist, new PlaylistFragment(activity));
        transaction.commit();

        this.playLayout = rootView.findViewById(R.id.layout_play);
        this.progressBar = rootView.findViewById(R.id.song_progressbar);
        // Progress events are read on a 0 to 100 scale.
        this.progressBar.setMax(100);
        this.albumImage = rootView.findViewById(R.id.image_current_song);
        this.songNameText = rootView.findViewById(R.id.txt_currnt_song_name);
        this.artistNameText = rootView.findViewById(R.id.txt_current_song_artist);
        this.playButton = rootView.findViewById(R.id.image_play);
        this.nextButton = rootView.findViewById(R.id.image_next);
        // The pause icon shows only while something has been started and is not paused.
        this.playButton.setImageResource(AppState.searching && !AppState.paused ? R.drawable.pause : R.drawable.play);

        updateCurrentSongInfo();

        this.playLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, PlaySongActivity.class);
                startActivity(intent);
            }
        });

        this.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Ignore taps that follow the previous one within 500 ms
                    clickDelta = System.currentTimeMillis() - startTime;
                    Log.e("test_click", "delta : " + clickDelta + "   start time = " + startTime);
                    // An ignored tap also resets startTime, so steady quick taps stay ignored:
                    // after an accepted tap at 0 ms, taps at 300 and 600 ms are both dropped.
                    if (clickDelta < 500) {
                        startTime = System.currentTimeMillis();
                        return;
                    }
                    if (AppState.folderSongs.isEmpty()) {
                        ToastHelper.showToast(activity, "No Media");
                    } else {
                        // If getInstance returns null, the calls below throw and the catch logs
                        // the exception.
                        MiniPlayerFragment.this.musicService = MusicPlayerService.getInstance();
                        // With nothing started yet, playback begins at index 0; otherwise the
                        // running track is toggled, but only if the service has a media player.
                        if (!AppState.searching) {
                            AppState.searching = true;
                            AppState.pageNumber = 0;
                            musicService.playTrack(AppState.folderSongs.get(AppState.pageNumber).getPath(),
                                    AppState.folderSongs.get(AppState.pageNumber).getTitle(),
                                    AppState.folderSongs.get(AppState.pageNumber).getArtist(),
                                    AppState.folderSongs.get(AppState.pageNumber).getAlbumId());
                        } else {
                            if (MiniPlayerFragment.this.musicService.getMediaPlayer() != null) {
                                AppState.searching = true;
                                musicService.togglePlayPause();
                            }
                        }
                    }

                    // Reached only by accepted taps, so the 500 ms window is measured from the
                    // last handled tap.
                    startTime = System.currentTimeMillis();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        this.nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This fragment's own handler has no case for this title, so it ignores the event.
                EventBus.getDefault().post(new LabelItem("volume_booster_next"));
                MiniPlayerFragment.this.musicService = MusicPlayerService.getInstance();
                // The service instance exists only once the service has been created.
                if (MiniPlayerFragment.this.musicService != null) {
                    musicService.playNext();
                }
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_play_list, container, false);
        return rootView;
    }

    public void updateCurrentSongInfo() {
        try {
            // With an empty list or an index out of range, get throws, the catch logs it and the
            // old texts stay.
            songNameText.setText(AppState.folderSongs.get(AppState.pageNumber).getTitle());
            artistNameText.setText(AppState.folderSongs.get(AppState.pageNumber).getArtist());
            // The album-art content URI is built from the song's album id, and the disk
            // placeholder is shown while Glide loads it.
            String albumArtUrl = "content://media/external/audio/albumart/" +
                    AppState.folderSongs.get(AppState.pageNumber).getAlbumId();
            if (!activity.isFinishing()) {
                Glide.with(activity).load(albumArtUrl).apply(new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.disk_player)).into(albumImage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (Activity) context;
    }

    public void updateProgress(LabelItem labelItem) {
        this.progressBar.setProgress(labelItem.getCount());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            try {
                // The flag is cleared before building so that only one reload runs per request.
                if (AppState.reloadPlaylists) {
                    AppState.reloadPlaylists = false;
                    setupViews();
                }

                // Registering the same subscriber twice throws EventBusException, so it is checked
                // first.
                if (!EventBus.getDefault().isRegistered(this)) {
                    EventBus.getDefault().register(this);
                }

            } catch (EventBusException e) {
                e.printStackTrace();
            }

        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Undoes the registration made when the page was shown.
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        } catch (EventBusException e) {
            e.printStackTrace();
        }
    }

    /**
     * In the default mode this runs on the thread that posted the event; titles with no case here
     * are ignored.
     */
    @Subscribe
    public void getEventBus(LabelItem event) {
        switch (event.getTitle()) {
            case "volume_booster_play":
                Log.d("getEventBus11", "ACTION_PLAY");
                this.playButton.setImageResource(R.drawable.pause);
                AppState.paused = false;
                break;
            case "volume_booster_pause":
                Log.d("getEventBus11", "ACTION_PAUSE");
                this.playButton.setImageResource(R.drawable.play);
                AppState.paused = true;
                break;
            case "volum_booster_update_song_info":
                this.playButton.setImageResource(R.drawable.pause);
                updateCurrentSongInfo();
                // Store the current song and add it to the recent list if it is not there yet
                PreferenceHelper.setLastPlayed(activity, gson.toJson(AppState.folderSongs.get(AppState.pageNumber)));
                ArrayList<SongData> recentSongs = new ArrayList<SongData>();
                // An empty stored string means no recent list exists yet, so an empty one is used.
                if (!PreferenceHelper.getRecent(activity).equals("")) {
                    recentSongs = gson.fromJson(PreferenceHelper.getRecent(activity), songListType);
                }
                if (recentSongs.size() != 0) {
                    SongData songData = new SongData();
                    songData.setPath(AppState.folderSongs.get(AppState.pageNumber).getPath());
                    // contains relies on SongData.equals, with a probe whose only field set is the
                    // path.
                    if (!recentSongs.contains(songData)) {
                        recentSongs.add(AppState.folderSongs.get(AppState.pageNumber));
                    }
                } else {
                    recentSongs.add(AppState.folderSongs.get(AppState.pageNumber));
                }
                // The whole list is written back on each song change, even when nothing was added.
                PreferenceHelper.setRecent(activity, gson.toJson(recentSongs));

                break;
            case "volum_booster_update_currentime":
                updateProgress(event);
                break;


        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the bar on every resume so it shows the current song and play state.
        setupViews();

    }

}
