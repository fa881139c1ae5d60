/*
 * Shows the main library screen. Four radio buttons and a ViewPager of four pages are kept in
 * step, and a mini player bar shows the track at AppState.pageNumber in AppState.folderSongs.
 * onCreateView inflates the layout, initViews binds the views and fills the bar, and setListeners
 * wires the taps; the listeners need the views that initViews assigns, so this order matters. Once
 * the fragment has been shown, LabelItem events arrive on EventBus, and getEventBus updates the
 * play icon, the progress bar and the stored last-played and recent lists. The play button starts
 * the first folder song or toggles playback through the MusicPlayerService instance.
 */
package com.music.player.freemusic.mp3musicdownload.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.music.player.freemusic.mp3musicdownload.R;
import com.music.player.freemusic.mp3musicdownload.activity.PlaySongActivity;
import com.music.player.freemusic.mp3musicdownload.adapter.MainPagerAdapter;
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

/**
 * ValidFragment lint is suppressed because of the constructor that takes an Activity; a fragment
 * the framework recreates goes through the no-argument one, and onAttach supplies activity.
 */
@SuppressLint("ValidFragment")
public class AllSongsFragment extends android.support.v4.app.Fragment {
    /**
     * Assigned only in onCreateView; initViews and setListeners read it, so calling them before
     * inflation would throw NullPointerException.
     */
    View rootView;
    /**
     * A TypeToken is needed because generic erasure would otherwise hide the SongData element type
     * from Gson when the recent list is parsed in getEventBus.
     */
    Type songListType = new com.google.gson.reflect.TypeToken<ArrayList<SongData>>() {
    }.getType();
    private ImageView playButton, nextButton;
    private ProgressBar progressBar;
    private CircleImageView albumArt;
    private TextView songTitle, artistName;
    private LinearLayout playLayout;
    private RadioButton songsButton, artistsButton, albumsButton, foldersButton;
    private ViewPager viewPager;
    private Activity activity;
    /**
     * The timer starts when the fragment is constructed, so a play tap within 500 ms of
     * construction is also ignored.
     */
    private long lastClickTime = System.currentTimeMillis();
    private long clickDelta;
    /**
     * Refetched from MusicPlayerService.getInstance() on each play or next tap, so it can be null
     * if the service does not exist yet.
     */
    public MusicPlayerService musicService;
    private com.google.gson.Gson gson = new com.google.gson.Gson();
    /**
     * With this constructor, activity stays null until onAttach(Context) assigns it from the
     * context.
     */
    public AllSongsFragment() {
    }

    /**
     * Whatever is passed here is overwritten by onAttach with the attaching context.
     */
    public AllSongsFragment(Activity activity) {
        this.activity = activity;
    }

    private void initViews() {
        songsButton = (RadioButton) rootView.findViewById(R.id.btn_songs);
        artistsButton = (RadioButton) rootView.findViewById(R.id.btn_artists);
        albumsButton = (RadioButton) rootView.findViewById(R.id.btn_albums);
        foldersButton = (RadioButton) rootView.findViewById(R.id.btn_folders);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);

        // Checks the songs button first, to match page 0 that the pager opens on.
        songsButton.toggle();

        MainPagerAdapter adapter = new MainPagerAdapter(this.getChildFragmentManager(), activity);
        viewPager.setAdapter(adapter);
        // A limit of 3 on both sides of the current page keeps all four pages alive, so switching
        // tabs never destroys a page's view.
        viewPager.setOffscreenPageLimit(3);
        playLayout = (LinearLayout) rootView.findViewById(R.id.layout_play);
        progressBar = (ProgressBar) rootView.findViewById(R.id.song_progressbar);
        // Progress values from update_currentime events are read on a 0..100 scale; ProgressBar
        // clamps anything above the max.
        progressBar.setMax(100);
        albumArt = (CircleImageView) rootView.findViewById(R.id.image_current_song);
        songTitle = (TextView) rootView.findViewById(R.id.txt_currnt_song_name);
        artistName = (TextView) rootView.findViewById(R.id.txt_current_song_artist);
        playButton = (ImageView) rootView.findViewById(R.id.image_play);
        nextButton = (ImageView) rootView.findViewById(R.id.image_next);

        // The pause icon shows only when playback has been started and is not paused; before the
        // first play, searching is false and the play icon shows.
        if (AppState.searching && !AppState.paused) {
            playButton.setImageResource(R.drawable.pause);
        } else {
            playButton.setImageResource(R.drawable.play);
        }
        // With an empty song list this throws inside updateSongInfo and is caught there, leaving
        // the bar's text untouched.
        updateSongInfo();


    }

    private void setListeners() {
        songsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Radio buttons map to pager indices 0 to 3 in the order songs, artists, albums,
                // folders.
                viewPager.setCurrentItem(0);

            }
        });

        artistsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                viewPager.setCurrentItem(1);
            }
        });

        albumsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                viewPager.setCurrentItem(2);
            }
        });

        foldersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                viewPager.setCurrentItem(3);

            }
        });


        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

                // onPageScrolled fires many times during a swipe and for setCurrentItem calls.
                // position is the page at the left edge, so while dragging from page 1 toward page
                // 2 the artists button stays checked until page 2 fully arrives.
                if (position == 0) {
                    songsButton.toggle();
                } else if (position == 1) {
                    artistsButton.toggle();
                } else if (position == 2) {
                    albumsButton.toggle();
                } else if (position == 3) {
                    foldersButton.toggle();
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        playLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere on the bar outside the buttons opens the full player screen.
                Intent intent = new Intent(activity, PlaySongActivity.class);
                startActivity(intent);
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // taps closer than 500 ms to the previous one are ignored
                    clickDelta = System.currentTimeMillis() - lastClickTime;
                    Log.e("test_click", "delta : " + clickDelta + "   start time = " + lastClickTime);
                    // A rejected tap still moves lastClickTime. Taps at 1000, 1300 and 1700 ms are
                    // all ignored (deltas 300 and 400), because each one restarts the 500 ms
                    // window.
                    if (clickDelta < 500) {
                        lastClickTime = System.currentTimeMillis();
                        return;
                    }
                    // With no folder songs, a toast is shown and nothing is started, but the tap
                    // still counts for debouncing at the end.
                    if (AppState.folderSongs.isEmpty()) {
                        ToastHelper.showToast(activity, "No Media");
                    } else {
                        musicService = MusicPlayerService.getInstance();
                        // The first press starts index 0 and sets searching, so later presses take
                        // the toggle branch instead.
                        if (!AppState.searching) {
                            AppState.searching = true;
                            AppState.pageNumber = 0;
                            musicService.playTrack(AppState.folderSongs.get(AppState.pageNumber).getPath(),
                                    AppState.folderSongs.get(AppState.pageNumber).getTitle(),
                                    AppState.folderSongs.get(AppState.pageNumber).getArtist(),
                                    AppState.folderSongs.get(AppState.pageNumber).getAlbumId());
                        } else {
                            // Before the service has a MediaPlayer, a press after the first does
                            // nothing.
                            if (musicService.getMediaPlayer() != null) {
                                AppState.searching = true;
                                musicService.togglePlayPause();

                            }
                        }
                    }
                    lastClickTime = System.currentTimeMillis();

                } catch (Exception e) {
                    // If getInstance() returned null, the playTrack or getMediaPlayer call throws
                    // here, and the tap is dropped without updating lastClickTime.
                    e.printStackTrace();
                }

            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getEventBus here has no case for this title, so the event is meant for other
                // subscribers; it is posted even when the service is absent.
                EventBus.getDefault().post(new LabelItem("volume_booster_next"));
                musicService = MusicPlayerService.getInstance();
                // The service instance exists only once the service has been created.
                if (musicService != null) {
                    musicService.playNext();
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                Bundle savedInstanceState) {
        // attachToRoot is false because the FragmentManager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_all_song_list, container, false);
        initViews();
        setListeners();

        return rootView;
    }

    /**
     * Fills the bar from AppState.folderSongs at AppState.pageNumber. The album art URI is the
     * media store album-art path followed by the track's album id; if that art is missing, Glide
     * shows the disk placeholder. An out-of-range index or a null activity is caught, and the
     * previous text stays.
     */
    public void updateSongInfo() {
        try {
            songTitle.setText(AppState.folderSongs.get(AppState.pageNumber).getTitle());
            artistName.setText(AppState.folderSongs.get(AppState.pageNumber).getArtist());
            String ImageLocation = "content://media/external/audio/albumart/"
                    + AppState.folderSongs.get(AppState.pageNumber).getAlbumId();
            // Glide.with throws on a destroyed activity, so the load is skipped once the activity
            // is finishing.
            if (!activity.isFinishing()) {
                Glide.with(activity).load(ImageLocation)
                        .apply(new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.disk_player)).into(albumArt);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast assumes the host is an Activity and replaces any activity given to the
        // constructor.
        activity = (Activity) context;
    }

    public void updateProgress(LabelItem labelItem) {
        // The event's count is used directly as the bar position.
        progressBar.setProgress(labelItem.getCount());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // player events are only received once the page has been shown
        if (isVisibleToUser) {
            try {
                // Visibility can become true many times; registering twice throws
                // EventBusException, so the check keeps registration to once per instance.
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
     * EventBus's default thread mode delivers on the posting thread, so these view updates run on
     * whichever thread posted the event.
     */
    @Subscribe
    public void getEventBus(LabelItem item) {

        // Titles without a case, such as "volume_booster_next", fall through and are ignored.
        switch (item.getTitle()) {
            case "volume_booster_play":
                Log.d("getEventBus11", "ACTION_PLAY");
                playButton.setImageResource(R.drawable.pause);
                // paused is also read by initViews to pick the icon when the view is rebuilt.
                AppState.paused = false;
                break;
            case "volume_booster_pause":
                Log.d("getEventBus11", "ACTION_PAUSE");
                playButton.setImageResource(R.drawable.play);
                AppState.paused = true;
                break;
            // Refreshes the bar, saves the current song as JSON for last-played, then appends it
            // to the stored recent list unless a song with the same path is already in it.
            case "volum_booster_update_song_info":
                playButton.setImageResource(R.drawable.pause);
                updateSongInfo();
                PreferenceHelper.setLastPlayed(activity, gson.toJson(
                        AppState.folderSongs.get(AppState.pageNumber)));
                ArrayList<SongData> songdata = new ArrayList<>();
                // When nothing is stored yet, the list starts empty.
                if (!PreferenceHelper.getRecent(activity).equals("")) {
                    songdata = gson.fromJson(PreferenceHelper.getRecent(activity), songListType);
                }
                if (songdata.size() != 0) {
                    // contains is checked with a probe that carries only the current song's path.
                    SongData data = new SongData();
                    data.setPath(AppState.folderSongs.get(AppState.pageNumber).getPath());
                    boolean isPresent = songdata.contains(data);
                    if (!isPresent) {
                        songdata.add(AppState.folderSongs.get(AppState.pageNumber));
                    }
                } else {
                    // An empty list takes the song directly, with no lookup.
                    songdata.add(AppState.folderSongs.get(AppState.pageNumber));
                }
                // The whole list is written back as JSON each time the song changes.
                PreferenceHelper.setRecent(activity, gson.toJson(songdata));
                break;

            case "volum_booster_update_currentime":
                updateProgress(item);
                break;
        }

    }
}
