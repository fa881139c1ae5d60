/*
 * Shows the user's favourite songs, kept as a JSON string in preferences, in a fast-scroll list
 * and drives playback from that list. initViews parses the JSON into the static songs list, binds
 * the views, builds a SongListAdapter over songs and attaches the bottom-bar listeners. Tapping a
 * row points the shared AppState.folderSongs queue at songs and AppState.pageNumber at the row,
 * starts the track through the MusicPlayerService singleton and records last-played and recent
 * lists. A row's menu opens a bottom dialog whose actions act on songs by the captured index.
 * LabelItem events arriving over EventBus, registered once the fragment is visible and
 * unregistered in onDestroy, keep the play icon, progress bar and now-playing text in step.
 */
package com.music.player.freemusic.mp3musicdownload.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.admodule.ads.AdHelper;
import com.bumptech.glide.Glide;
import com.music.player.freemusic.mp3musicdownload.R;
import com.music.player.freemusic.mp3musicdownload.activity.PlaySongActivity;
import com.music.player.freemusic.mp3musicdownload.adapter.SongListAdapter;
import com.music.player.freemusic.mp3musicdownload.dialog.BaseBottomDialog;
import com.music.player.freemusic.mp3musicdownload.dialog.BottomDialogBuilder;
import com.music.player.freemusic.mp3musicdownload.object.SongData;
import com.music.player.freemusic.mp3musicdownload.service.MusicPlayerService;
import com.music.player.freemusic.mp3musicdownload.util.AppState;
import com.music.player.freemusic.mp3musicdownload.util.LabelItem;
import com.music.player.freemusic.mp3musicdownload.util.PlaylistDatabase;
import com.music.player.freemusic.mp3musicdownload.util.PreferenceHelper;
import com.music.player.freemusic.mp3musicdownload.util.SongActions;
import com.music.player.freemusic.mp3musicdownload.util.ToastHelper;
import com.music.player.freemusic.mp3musicdownload.view.CircleImageView;
import com.music.player.freemusic.mp3musicdownload.view.fastscrollrecyclerview.AlphabetIndexFastScrollRecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * The lint check is suppressed because of the constructor taking an Activity. A fragment rebuilt
 * through the empty constructor has no activity until onAttach(Context) assigns it.
 */
@SuppressLint("ValidFragment")
public class FavouriteFragment extends android.support.v4.app.Fragment {
    /**
     * Each playback handler reassigns this from MusicPlayerService.getInstance() before using it.
     */
    public MusicPlayerService musicPlayerService;
    View rootView;
    private TextView currentSongName;
    private TextView currentSongArtist;
    private TextView totalSongText;
    private TextView songDetailText;
    private TextView shareText;
    private TextView titleText;
    private ProgressBar progressBar;
    private ImageView nextButton, playButton;
    private AlphabetIndexFastScrollRecyclerView recyclerView;
    BaseBottomDialog deleteDialog;
    /**
     * Serializes and parses the favourites and recent lists, which are stored as JSON strings.
     */
    com.google.gson.Gson gson = new com.google.gson.Gson();
    /**
     * Both type tokens describe ArrayList<SongData>; one is used for the recent list and one for
     * the favourites list.
     */
    Type songListType = new com.google.gson.reflect.TypeToken<ArrayList<SongData>>() {
    }.getType();
    Type favouriteListType = new com.google.gson.reflect.TypeToken<ArrayList<SongData>>() {
    }.getType();
    /**
     * Scratch list for the delete handler, which loads it first from the recent preference and
     * then from the favourites preference.
     */
    ArrayList<SongData> favourites = new ArrayList<>();
    private SongListAdapter adapter;
    private CircleImageView currentSongImage;
    private BaseBottomDialog favouriteDialog;
    private TextView addToPlaylistText;
    private TextView setAsRingtoneText;
    private TextView deleteText;
    private TextView favoriteText;
    private LinearLayout shuffleLayout, playLayout;
    /**
     * Row last started from this fragment; -1 matches no row, so the first tap on any row always
     * starts playback.
     */
    private int currentIndex = -1;
    /**
     * Debounce timestamp shared by the shuffle and play buttons; it starts at construction, so a
     * tap within 500 ms of creation is ignored.
     */
    private long lastClickTime = System.currentTimeMillis();
    private long elapsedTime;
    private String emptyText = "";
    /**
     * Static, so the list outlives any one fragment instance; after a play or delete
     * AppState.folderSongs refers to this same object, and removing from it also changes the
     * playback queue.
     */
    private static ArrayList<SongData> songs = new ArrayList<>();
    Activity activity;

    public FavouriteFragment() {
    }

    /**
     * Only sets activity; onAttach(Context) overwrites it when the fragment is attached.
     */
    public FavouriteFragment(Activity activity) {
        // A fragment rebuilt through the empty constructor has a null activity until onAttach
        // runs.
        this.activity = activity;
    }

    /**
     * Binds the delete confirmation dialog; position is the index into songs captured when the row
     * menu was opened. The file is removed first through the content resolver, then the song is
     * dropped from the recent and favourites preferences and from the playlist database, and last
     * from songs.
     */
    private void setupDeleteDialog(View view, final int position) {
        Button btnCancel = view.findViewById(R.id.btn_cancel);
        Button btnDelete = view.findViewById(R.id.btn_delete);

        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File file = new File(songs.get(position).getPath());
                // The authority is the package name plus ".provider", which must match a provider
                // the app declares.
                Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
                activity.getContentResolver().delete(uri, null, null);

                // An empty string means nothing is stored, so the JSON is parsed only when
                // present; otherwise favourites keeps whatever it held before.
                if (!PreferenceHelper.getRecent(activity).equals(""))
                    favourites = gson.fromJson(PreferenceHelper.getRecent(activity), favouriteListType);

                // Matching relies on SongData's equals, so whether the song is found depends on
                // how SongData compares.
                if (favourites.contains(songs.get(position)))
                    favourites.remove(songs.get(position));

                PreferenceHelper.setRecent(activity, gson.toJson(favourites));

                // Reset so that an empty favourites preference does not resave the recent list as
                // favourites.
                favourites = new ArrayList<>();

                if (!PreferenceHelper.getFavoriteSongs(activity).equals(""))
                    favourites = gson.fromJson(PreferenceHelper.getFavoriteSongs(activity), favouriteListType);

                if (favourites.contains(songs.get(position)))
                    favourites.remove(songs.get(position));

                PreferenceHelper.setFavoriteSongs(activity, gson.toJson(favourites));

                // The database is opened only for this one delete and closed right after.
                PlaylistDatabase playlistDatabase = new PlaylistDatabase(activity);
                playlistDatabase.open();
                playlistDatabase.deleteSongByPath(songs.get(position).getPath());
                playlistDatabase.close();

                // Removes the song at position from songs. The shared playback
                // list is then pointed at songs, and a new adapter is built over it.
                songs.remove(position);
                // A song removed above the playing one moves the playing one up a row.
                if (position < AppState.pageNumber)
                    AppState.pageNumber--;
                // The shared queue now refers to this list, so later removals from songs change it
                // as well.
                AppState.folderSongs = songs;
                // A fresh adapter is built over the same list instead of notifying the existing
                // one.
                adapter = new SongListAdapter(activity, FavouriteFragment.songs, new SongListener());
                recyclerView.setAdapter(adapter);
                deleteDialog.dismiss();
                ToastHelper.showToast(activity, "Deleted");
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
            }
        });
    }

    /**
     * Called on each initViews; setOnClickListener replaces any listener attached before, so
     * handlers do not pile up.
     */
    private void setupClickListeners() {
        shuffleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The shuffle flags and the queue are set before the debounce check, so they
                // change even when the tap is ignored.
                AppState.shuffleOn = true;
                AppState.repeatOn = false;
                AppState.repeatAllOn = false;
                AppState.folderSongs = songs;

                try {
                    elapsedTime = System.currentTimeMillis() - lastClickTime;
                    Log.e("test_click", "delta : " + elapsedTime + "   start time = " + lastClickTime);
                    // Taps within 500 ms of the previous one are ignored
                    if (elapsedTime < 500) {
                        // An ignored tap still moves the timer, so a steady run of fast taps stays
                        // ignored: taps at 0, 300 and 700 ms give gaps of 300 and 400, and both
                        // are dropped.
                        lastClickTime = System.currentTimeMillis();
                    } else {
                        if (songs.isEmpty()) {
                            ToastHelper.showToast(activity, "No Media");
                        } else {
                            musicPlayerService = MusicPlayerService.getInstance();
                            // searching false means nothing has been started yet, so row 0 is
                            // played; otherwise the current track is paused or resumed.
                            if (!AppState.searching) {
                                AppState.searching = true;
                                AppState.pageNumber = 0;
                                musicPlayerService.playTrack(songs.get(AppState.pageNumber).getPath(), songs.get(AppState.pageNumber).getTitle(), songs.get(AppState.pageNumber).getArtist(), songs.get(AppState.pageNumber).getAlbumId());
                            } else {
                                if (musicPlayerService.getMediaPlayer() != null) {
                                    AppState.searching = true;
                                    musicPlayerService.togglePlayPause();
                                }

                            }
                            // Set only on an accepted tap with a non-empty list; an empty list
                            // leaves the timer where it was.
                            lastClickTime = System.currentTimeMillis();

                            Intent intent = new Intent(activity, PlaySongActivity.class);
                            startActivity(intent);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Opens the player screen without changing playback.
        playLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (songs.isEmpty()) {
                    ToastHelper.showToast(activity, "No Media");
                } else {
                    Intent intent = new Intent(activity, PlaySongActivity.class);
                    startActivity(intent);
                }
            }
        });

        // Same debounce and start-or-toggle logic as the shuffle button, but the shuffle and
        // repeat flags are left unchanged and the queue is pointed at songs only when starting
        // from row 0.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    elapsedTime = System.currentTimeMillis() - lastClickTime;
                    Log.e("test_click", "delta : " + elapsedTime + "   start time = " + lastClickTime);
                    if (elapsedTime < 500) {
                        lastClickTime = System.currentTimeMillis();
                        // Returning here also skips the adapter refresh at the end of the handler.
                        return;
                    } else {
                        if (songs.isEmpty()) {
                            ToastHelper.showToast(activity, "No Media");
                        } else {
                            musicPlayerService = MusicPlayerService.getInstance();
                            if (!AppState.searching) {
                                AppState.searching = true;
                                AppState.pageNumber = 0;
                                AppState.folderSongs = songs;
                                musicPlayerService.playTrack(songs.get(AppState.pageNumber).getPath(), songs.get(AppState.pageNumber).getTitle(), songs.get(AppState.pageNumber).getArtist(), songs.get(AppState.pageNumber).getAlbumId());
                            } else {
                                if (musicPlayerService.getMediaPlayer() != null) {
                                    AppState.searching = true;
                                    musicPlayerService.togglePlayPause();
                                }
                            }
                        }
                        // Unlike the shuffle handler, this also runs when songs is empty.
                        lastClickTime = System.currentTimeMillis();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Rebinds every row after a play or pause change.
                adapter.notifyDataSetChanged();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This fragment's own subscriber has no case for this title, so it is ignored
                // here.
                EventBus.getDefault().post(new LabelItem("volume_booster_next"));
                musicPlayerService = MusicPlayerService.getInstance();
                // The service instance exists only once the service has been created.
                if (musicPlayerService != null)
                    musicPlayerService.playNext();
            }
        });
    }

    /**
     * Runs every time the fragment becomes visible and again in onResume(). It reloads favourites,
     * rebuilds the adapter and re-attaches all click listeners each time.
     */
    private void initViews() {
        // An empty preference leaves the static songs list as it was, which may still hold an
        // earlier load.
        if (!PreferenceHelper.getFavoriteSongs(activity).equals(""))
            songs = gson.fromJson(PreferenceHelper.getFavoriteSongs(activity), favouriteListType);
        titleText = (TextView) rootView.findViewById(R.id.txt_title);
        titleText.setText("Favourites");
        totalSongText = (TextView) rootView.findViewById(R.id.total_song);

        recyclerView = (AlphabetIndexFastScrollRecyclerView) rootView.findViewById(R.id.all_song_recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter holds the same list object as songs, so removals from songs appear after
        // notifyDataSetChanged.
        adapter = new SongListAdapter(activity, songs, new SongListener());
        recyclerView.setAdapter(adapter);

        // Every handler replaces this with the singleton before using it.
        musicPlayerService = new MusicPlayerService();

        playLayout = (LinearLayout) rootView.findViewById(R.id.layout_play);
        progressBar = (ProgressBar) rootView.findViewById(R.id.song_progressbar);
        // Progress events are applied as values out of 100.
        progressBar.setMax(100);

        currentSongImage = (CircleImageView) rootView.findViewById(R.id.image_current_song);
        currentSongName = (TextView) rootView.findViewById(R.id.txt_currnt_song_name);
        currentSongArtist = (TextView) rootView.findViewById(R.id.txt_current_song_artist);

        playButton = (ImageView) rootView.findViewById(R.id.image_play);

        nextButton = (ImageView) rootView.findViewById(R.id.image_next);
        shuffleLayout = (LinearLayout) rootView.findViewById(R.id.layout_shuffle);


        totalSongText.setText("Total " + songs.size());
        // The pause icon is shown only when playback has started and is not paused.
        playButton.setImageResource(AppState.searching && !AppState.paused ? R.drawable.pause : R.drawable.play);
        // Must run after every view above is found, because the listeners and updateNowPlaying use
        // those fields.
        setupClickListeners();
        updateNowPlaying();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_favourite, container, false);
        return rootView;
    }

    /**
     * Reads the song at AppState.pageNumber in the shared queue; before anything has played the
     * list may be null or the index out of range, and the catch leaves the previous text in place.
     */
    public void updateNowPlaying() {
        // Shows title, artist and album art of the current song
        try {
            currentSongName.setText(AppState.folderSongs.get(AppState.pageNumber).getTitle());
            currentSongArtist.setText(AppState.folderSongs.get(AppState.pageNumber).getArtist());
            // Media-store album art content URI for the song's album id; Glide shows the disk
            // placeholder until it loads or when there is no art.
            String imgUri = "content://media/external/audio/albumart/" + AppState.folderSongs.get(AppState.pageNumber).getAlbumId();
            // Glide is not started for an activity that is already finishing.
            if (!activity.isFinishing()) {
                Glide.with(activity).load(imgUri).apply(new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.disk_player)).into(currentSongImage);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Binds the actions of the row menu dialog; position indexes songs as it was when the menu
     * opened. Each action dismisses the menu first.
     */
    public void setupSongMenu(final int position, View view) {
        addToPlaylistText = (TextView) view.findViewById(R.id.add_to_playlist);
        setAsRingtoneText = (TextView) view.findViewById(R.id.set_as_ringtone);
        deleteText = (TextView) view.findViewById(R.id.delete_song_file);
        favoriteText = view.findViewById(R.id.favorite_song_file);

        songDetailText = (TextView) view.findViewById(R.id.song_detail);
        shareText = (TextView) view.findViewById(R.id.share);

        addToPlaylistText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                favouriteDialog.dismiss();
                // A failure to show the ad is swallowed so the action still goes ahead.
                try {
                    AdHelper.showAd(3);
                } catch (Exception ex) {

                }
                Log.d("TAG", "onClick45555: " + songs.get(position).getPath());
                SongActions.showPlaylistPicker(activity, getChildFragmentManager(), songs.get(position), 0);

            }
        });

        setAsRingtoneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                favouriteDialog.dismiss();
                SongActions.setAsRingtone(activity, songs.get(position));
            }
        });

        // songs is itself the favourites list, so serializing it after the removal gives the new
        // stored value; the existing adapter is notified because it holds the same list.
        favoriteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                favouriteDialog.dismiss();
                songs.remove(position);
                PreferenceHelper.setFavoriteSongs(activity, gson.toJson(songs));
                adapter.notifyDataSetChanged();
                totalSongText.setText("Total " + songs.size());
                ToastHelper.showToast(activity, "Removed");
            }
        });

        // Opens a second bottom dialog to confirm; its views are bound by setupDeleteDialog with
        // the same position, and the dialog is kept in deleteDialog so its buttons can dismiss it.
        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                favouriteDialog.dismiss();

                try {
                    AdHelper.showAd(3);
                } catch (Exception ex) {

                }

                deleteDialog = BottomDialogBuilder.create(getChildFragmentManager()).setViewListener(new BottomDialogBuilder.BindViewCallback() {
                    @Override
                    public void bindView(View view) {
                        setupDeleteDialog(view, position);
                    }
                }).setLayoutRes(R.layout.dialog_delete).setDimAmount(0.5f).setTag("BottomDialog").show();
            }
        });

        songDetailText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                favouriteDialog.dismiss();
                try {
                    AdHelper.showAd(3);
                } catch (Exception ex) {

                }
                SongActions.showSongDetails(activity, songs.get(position));
            }
        });


        shareText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                favouriteDialog.dismiss();
                SongActions.shareAudio(activity, songs.get(position).getPath());
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast assumes the host is an Activity; a fragment rebuilt by the system gets its
        // activity only here.
        activity = (Activity) context;
    }

    /**
     * The event count is applied as is against a max of 100, so a count of 37 fills 37% of the
     * bar.
     */
    public void updateProgress(LabelItem labelItem) {
        progressBar.setProgress(labelItem.getCount());
    }

    /**
     * Reloads the views and registers for events each time the page becomes visible; nothing
     * unregisters when it is hidden, only onDestroy does. The isRegistered check avoids a second
     * register, which EventBus rejects with an exception.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            initViews();
            try {
                if (!EventBus.getDefault().isRegistered(this)) {
                    EventBus.getDefault().register(this);
                }
            } catch (EventBusException ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Undoes the registration made when the fragment was shown.
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        } catch (EventBusException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Uses EventBus's default thread mode, which delivers on the posting thread, while the cases
     * here touch views.
     */
    @Subscribe
    public void getEventBus(LabelItem labelItem) {
        switch (labelItem.getTitle()) {
            case "volume_booster_play":
                Log.d("getEventBus11", "ACTION_PLAY");
                playButton.setImageResource(R.drawable.pause);
                AppState.paused = false;
                adapter.notifyDataSetChanged();
                break;
            case "volume_booster_pause":
                Log.d("getEventBus11", "ACTION_PAUSE");
                playButton.setImageResource(R.drawable.play);
                AppState.paused = true;
                adapter.notifyDataSetChanged();
                break;
            // A new song has started: refresh the rows and now-playing text, save it as last
            // played and append it to the recent list if no entry with its path is found.
            case "volum_booster_update_song_info":
                adapter.notifyDataSetChanged();
                playButton.setImageResource(R.drawable.pause);
                updateNowPlaying();

                PreferenceHelper.setLastPlayed(activity, gson.toJson(AppState.folderSongs.get(AppState.pageNumber)));

                ArrayList<SongData> recentSongs = new ArrayList<>();
                if (!PreferenceHelper.getRecent(activity).equals(""))
                    recentSongs = gson.fromJson(PreferenceHelper.getRecent(activity), songListType);

                // An empty recent list skips the contains check; for a list [A, B] and current
                // song C the result is [A, B, C], while if A is current the list stays as it is,
                // as long as SongData equality matches on path.
                if (recentSongs.size() != 0) {
                    SongData songData = new SongData();
                    songData.setPath(AppState.folderSongs.get(AppState.pageNumber).getPath());
                    if (!recentSongs.contains(songData)) {
                        recentSongs.add(AppState.folderSongs.get(AppState.pageNumber));
                    }
                } else
                    recentSongs.add(AppState.folderSongs.get(AppState.pageNumber));

                PreferenceHelper.setRecent(activity, gson.toJson(recentSongs));

                break;
            // Last case, so the missing break falls through to nothing.
            case "volum_booster_update_currentime":
                updateProgress(labelItem);
        }
    }

    /**
     * Rebuilds the views on resume; here, unlike in setUserVisibleHint, any exception from
     * initViews is caught.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            initViews();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Row callbacks for SongListAdapter; a new listener is made each time an adapter is built.
     */
    class SongListener implements SongListAdapter.SongListListener {

        @Override
        public void clickSong(int position) {
            // The song at currentIndex is still the one playing only while songs is still the
            // queue and playback is still on that index.
            boolean playing = position == currentIndex && AppState.folderSongs == songs && AppState.pageNumber == position;
            // The queue is always pointed at songs, even when playback is not restarted.
            AppState.folderSongs = songs;

            // Tapping the song that is still playing does not restart it, but it still updates
            // last played and recent.
            if (!playing) {
                currentIndex = position;
                AppState.pageNumber = position;
                AppState.searching = true;
                try {
                    musicPlayerService = MusicPlayerService.getInstance();
                    // Nothing is played if the service singleton has not been created yet or the
                    // list is empty.
                    if (musicPlayerService != null && AppState.folderSongs != null && AppState.folderSongs.size() > 0) {
                        musicPlayerService.playTrack(AppState.folderSongs.get(AppState.pageNumber).getPath(), AppState.folderSongs.get(AppState.pageNumber).getTitle(), AppState.folderSongs.get(AppState.pageNumber).getArtist(), AppState.folderSongs.get(AppState.pageNumber).getAlbumId());
                    }
                } catch (Exception ex) {

                }
            }
            // Runs whether or not playback was restarted, so a tap on the playing row still
            // updates last played and recent.
            PreferenceHelper.setLastPlayed(activity, gson.toJson(AppState.folderSongs.get(AppState.pageNumber)));

            ArrayList<SongData> recentSongs = new ArrayList<>();
            if (!PreferenceHelper.getRecent(activity).equals(""))
                recentSongs = gson.fromJson(PreferenceHelper.getRecent(activity), songListType);

            // Same recent-list rule as the song-info event: append only if no entry with this path
            // is found, and skip the check when the list is empty.
            if (recentSongs.size() != 0) {
                SongData songData = new SongData();
                songData.setPath(AppState.folderSongs.get(AppState.pageNumber).getPath());
                if (!recentSongs.contains(songData)) {
                    recentSongs.add(AppState.folderSongs.get(AppState.pageNumber));
                }
            } else
                recentSongs.add(AppState.folderSongs.get(AppState.pageNumber));

            PreferenceHelper.setRecent(activity, gson.toJson(recentSongs));

        }

        @Override
        public void clickMenu(int position) {
            // Opens the favourites row menu; bindView hands the inflated view to setupSongMenu
            // with this position, and the dialog is kept in favouriteDialog so each menu action
            // can dismiss it.
            favouriteDialog = BottomDialogBuilder.create(getChildFragmentManager()).setViewListener(new BottomDialogBuilder.BindViewCallback() {
                @Override
                public void bindView(View view) {
                    setupSongMenu(position, view);
                }
            }).setLayoutRes(R.layout.dialog_favorite_fragment).setDimAmount(0.5f).setTag("BottomDialog").show();
        }
    }
}
