/*
 * Shows the stored recent-songs list in a fast-scroll list with a mini player bar, and lets the
 * user play, share, delete or otherwise act on each entry. loadSongs reads the recent list from
 * preferences, drops entries whose files are gone, stores it back and points the static songs list
 * and a new SongListAdapter at it. loadSongs runs from onResume and whenever the fragment becomes
 * visible; becoming visible also registers the fragment on the default EventBus until onDestroy.
 * Row clicks arrive in FavouriteSongListener, which sets the shared AppState queue and position
 * and asks MusicPlayerService to play. Playback events posted on the bus update the play icon,
 * progress bar, current-song labels and the stored last-played and recent lists.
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

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * The lint check is suppressed because of the constructor taking an Activity; when the system
 * recreates a fragment it uses the empty constructor, and onAttach then supplies the activity.
 */
@SuppressLint("ValidFragment")
public class FavouriteFragment2 extends android.support.v4.app.Fragment {
    /**
     * Reassigned from MusicPlayerService.getInstance() in each click handler just before use, so
     * those handlers act on the running service instance.
     */
    public MusicPlayerService musicService;
    View rootView;
    BaseBottomDialog deleteDialog;
    com.google.gson.Gson gson = new com.google.gson.Gson();
    /**
     * playlistType and songListType describe the same ArrayList<SongData> type; either one decodes
     * the JSON lists kept in preferences.
     */
    Type playlistType = new com.google.gson.reflect.TypeToken<ArrayList<SongData>>() {}.getType();
    Type songListType = new com.google.gson.reflect.TypeToken<ArrayList<SongData>>() {}.getType();
    /**
     * Scratch list reused by the delete button: it first holds the decoded recent list, then the
     * decoded favourites list, and each is written back after the deleted song is removed.
     */
    ArrayList<SongData> selectedSongs = new ArrayList<>();
    private ArrayList<SongData> recentSongs = new ArrayList<>();
    private TextView deleteSongView;
    private TextView songDetailView;
    private TextView shareView;
    private TextView titleView;
    private TextView totalSongView;
    private AlphabetIndexFastScrollRecyclerView songRecyclerView;
    private ProgressBar progressBar;
    private ImageView playButton;
    private ImageView nextButton;
    private LinearLayout shuffleLayout;
    private LinearLayout playLayout;
    private TextView currentSongName;
    private TextView currentSongArtist;
    private CircleImageView currentSongImage;
    /**
     * Stays -1 until a song is clicked, so the first click can never count as the song already
     * playing.
     */
    private int lastClickedPosition = -1;
    private Activity activity;
    private BaseBottomDialog songMenuDialog;
    /**
     * Shared by the shuffle and play buttons for their 500 ms debounce. It starts at construction
     * time, so a click within 500 ms of the fragment being built is also dropped.
     */
    private long lastClickTime = System.currentTimeMillis();
    private long clickDelta;
    private TextView addToPlaylistView;
    private TextView setRingtoneView;
    private String pendingText = "";
    /**
     * Static, so the list outlives this instance; when no recent list is stored, loadSongs leaves
     * it as the last instance left it. Clicks and deletes point AppState.folderSongs at this same
     * list object.
     */
    private static ArrayList<SongData> songs = new ArrayList<>();
    private com.music.player.freemusic.mp3musicdownload.adapter.SongListAdapter songAdapter;

    public FavouriteFragment2() {
    }

    /**
     * The passed activity is used until onAttach(Context) sets it again. An instance made with the
     * no-argument constructor has none until then.
     */
    public FavouriteFragment2(Activity activity) {
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout; every view is looked up later in loadSongs, again on each run.
        rootView = inflater.inflate(R.layout.fragment_favourite, container, false);
        return rootView;
    }

    public void updateCurrentSongInfo() {
        // An out-of-range pageNumber, a null list or unbound views end in the catch, and the
        // fields keep their old text.
        try {

            currentSongName.setText(AppState.folderSongs.get(AppState.pageNumber).getTitle());
            currentSongArtist.setText(AppState.folderSongs.get(AppState.pageNumber).getArtist());

            String uri = "content://media/external/audio/albumart/" + AppState.folderSongs.get(AppState.pageNumber).getAlbumId();


            // Glide is not started for a finishing activity; otherwise the disk placeholder shows
            // while the art loads.
            if (!activity.isFinishing()) {
                Glide.with(activity).load(uri).apply(new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.disk_player)).into(currentSongImage);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Replaces any activity given to the constructor; the cast throws ClassCastException if
        // the host context is not an Activity.
        this.activity = (Activity) context;
    }

    public void updateProgress(LabelItem event) {
        // loadSongs sets the bar's maximum to 100, so a count of 42 fills 42 percent of it.
        progressBar.setProgress(event.getCount());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);


        // Songs are reloaded each time the fragment becomes visible, and also from onResume(). Both
        // paths rebind every view and listener.
        if (isVisibleToUser) {

            // If this runs before onCreateView, rootView is still null and loadSongs swallows the
            // failure, but registration below still happens.
            try {
                loadSongs();


                // The check keeps repeated visibility changes from registering twice, which
                // EventBus would reject with an EventBusException.
                if (!org.greenrobot.eventbus.EventBus.getDefault().isRegistered(this)) {
                    org.greenrobot.eventbus.EventBus.getDefault().register(this);
                }

            } catch (org.greenrobot.eventbus.EventBusException exception) {
                exception.printStackTrace();
            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Undoes the registration made when the fragment was shown.
            if (org.greenrobot.eventbus.EventBus.getDefault().isRegistered(this)) {
                org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
            }
        } catch (org.greenrobot.eventbus.EventBusException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * With no thread mode set, EventBus calls this on whichever thread posted the event, and every
     * case below touches views or the adapter. Titles not listed here fall through the switch with
     * no effect.
     */
    @org.greenrobot.eventbus.Subscribe
    public void getEventBus(LabelItem event) {

        switch (event.getTitle()) {

            case "volume_booster_play":
                Log.d("getEventBus11", "ACTION_PLAY");

                playButton.setImageResource(R.drawable.pause);
                AppState.paused = false;

                // Redraws all rows after the paused flag changes.
                songAdapter.notifyDataSetChanged();



                break;

            case "volume_booster_pause":

                Log.d("getEventBus11", "ACTION_PAUSE");
                playButton.setImageResource(R.drawable.play);
                AppState.paused = true;

                songAdapter.notifyDataSetChanged();

                break;

            case "volum_booster_update_song_info":

                songAdapter.notifyDataSetChanged();


                playButton.setImageResource(R.drawable.pause);

                updateCurrentSongInfo();


                // Saves the now-playing song as JSON, then adds it to the stored recent list.
                // These are the same steps clickSong runs after a row click.
                PreferenceHelper.setLastPlayed(activity, gson.toJson(AppState.folderSongs.get(AppState.pageNumber)));

                ArrayList<SongData> tempRecentSongs = new ArrayList<>();

                // An empty preference string means nothing is stored yet, so the empty list is
                // kept rather than decoding it.
                if (!PreferenceHelper.getRecent(activity).equals(""))
                    tempRecentSongs = gson.fromJson(PreferenceHelper.getRecent(activity), playlistType);

                // An empty stored list takes the song directly; otherwise a SongData carrying only
                // the current path is checked with contains, and the full song is appended only
                // when no match is found.
                if (tempRecentSongs.size() != 0) {

                    SongData tempSongData = new SongData();
                    tempSongData.setPath(AppState.folderSongs.get(AppState.pageNumber).getPath());
                    if (!tempRecentSongs.contains(tempSongData))
                        tempRecentSongs.add(AppState.folderSongs.get(AppState.pageNumber));
                } else {
                    tempRecentSongs.add(AppState.folderSongs.get(AppState.pageNumber));
                }

                PreferenceHelper.setRecent(activity, gson.toJson(tempRecentSongs));

                break;
            case "volum_booster_update_currentime":

                updateProgress(event);
                break;

        }
    }

    @Override
    public void onResume() {
        super.onResume();

        loadSongs();
    }

    /**
     * Wires the five actions of the song menu dialog, and each action dismisses the menu first.
     * position is fixed when the menu opens, but each action reads songs.get(position) only when
     * clicked, so it acts on whatever song holds that index at that moment.
     */
    private void setupMenuActions(int position, View view) {

        addToPlaylistView = (TextView) view.findViewById(R.id.add_to_playlist);
        setRingtoneView = (TextView) view.findViewById(R.id.set_as_ringtone);
        deleteSongView = (TextView) view.findViewById(R.id.delete_song_file);
        songDetailView = (TextView) view.findViewById(R.id.song_detail);
        shareView = (TextView) view.findViewById(R.id.share);
        addToPlaylistView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                songMenuDialog.dismiss();
                // Any exception from the ad call is swallowed so the chosen action still runs; the
                // ringtone and share actions show no ad.
                try {
                    AdHelper.showAd(3);
                } catch (Exception ignored) {

                }
                Log.d("TAG", "onClick45555: "+songs.get(position).getPath());
                SongActions.showPlaylistPicker(activity, getChildFragmentManager(), songs.get(position),0);
            }
        });

        setRingtoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                songMenuDialog.dismiss();
                SongActions.setAsRingtone(activity, songs.get(position));
            }
        });

        deleteSongView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                songMenuDialog.dismiss();

                try {
                    AdHelper.showAd(3);
                } catch (Exception ignored) {

                }
                // Opens a second bottom sheet asking for confirmation; bindDeleteDialog wires its
                // buttons with the same position.
                deleteDialog = BottomDialogBuilder.create(getChildFragmentManager())
                        .setViewListener(new BottomDialogBuilder.BindViewCallback() {
                            @Override
                            public void bindView(View v) {
                                bindDeleteDialog(v, position);
                            }
                        })
                        .setLayoutRes(R.layout.dialog_delete)
                        .setDimAmount(0.5f)
                        .setTag("BottomDialog")
                        .show();
            }
        });
        songDetailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                songMenuDialog.dismiss();
                try {
                    AdHelper.showAd(3);
                } catch (Exception ignored) {

                }
                SongActions.showSongDetails( activity, songs.get(position));
            }
        });

        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                songMenuDialog.dismiss();
                SongActions.shareAudio( activity, songs.get(position).getPath());
            }
        });
    }

    /**
     * Confirm deletes the file through the content resolver, then removes the song from the stored
     * recent and favourite lists, then from the playlist database, and last from the list on
     * screen. Cancel only closes the dialog.
     */
    private void bindDeleteDialog(View v, int position) {
        Button btnCancelDelete = (Button) v.findViewById(R.id.btn_cancel);
        Button btnDelete = (Button) v.findViewById(R.id.btn_delete);

        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                File file = new File(songs.get(position).getPath());
                // The URI comes from the app's FileProvider, whose authority is the package name
                // plus ".provider".
                Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName()+".provider", file);
                activity.getContentResolver().delete(uri, null, null);

                if(!PreferenceHelper.getRecent(activity).equals(""))
                    selectedSongs = gson.fromJson(PreferenceHelper.getRecent(activity), songListType);

                if(selectedSongs.contains(songs.get(position)))
                    selectedSongs.remove(songs.get(position));

                PreferenceHelper.setRecent(activity, gson.toJson(selectedSongs));
                // Cleared before favourites are read, so that when no favourites are stored an
                // empty list is written below instead of the recent list.
                selectedSongs = new ArrayList<>();

                if(!PreferenceHelper.getFavoriteSongs(activity).equals(""))
                    selectedSongs = gson.fromJson(PreferenceHelper.getFavoriteSongs(activity), songListType);
                if(selectedSongs.contains(songs.get(position)))
                    selectedSongs.remove(songs.get(position));

                PreferenceHelper.setFavoriteSongs(activity, gson.toJson(selectedSongs));


                // The database is opened and closed around this one delete by path, so the
                // fragment keeps no connection open.
                PlaylistDatabase playlistDatabase = new PlaylistDatabase(activity);
                playlistDatabase.open();
                playlistDatabase.deleteSongByPath(songs.get(position).getPath());
                playlistDatabase.close();

                // AppState.folderSongs is pointed at this same list, so the shared play list
                // shrinks with it. The adapter is then rebuilt over the shortened list.
                songs.remove(position);
                // A song removed above the playing one moves the playing one up a row.
                if (position < AppState.pageNumber)
                    AppState.pageNumber--;
                // Example: deleting row 2 while row 5 plays leaves pageNumber at 4, which still
                // names the same song in the shortened queue.
                AppState.folderSongs = songs;
                songAdapter = new com.music.player.freemusic.mp3musicdownload.adapter.SongListAdapter(activity, songs, new FavouriteSongListener());
                songRecyclerView.setAdapter(songAdapter);

                deleteDialog.dismiss();
                ToastHelper.showToast(activity, "Deleted");


            }
        });

        btnCancelDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteDialog.dismiss();
            }
        });
    }

    /**
     * Receives row and menu clicks from SongListAdapter; it reads and writes the outer fragment's
     * songs, dialogs and AppState.
     */
    class FavouriteSongListener implements com.music.player.freemusic.mp3musicdownload.adapter.SongListAdapter.SongListListener
    {


        @Override
        public void clickMenu(final int position) {

            // The dialog is kept in songMenuDialog so that each menu action can dismiss it.
            songMenuDialog = BottomDialogBuilder.create(getChildFragmentManager())
                    .setViewListener(new BottomDialogBuilder.BindViewCallback() {
                        @Override
                        public void bindView(View v) {
                            setupMenuActions(position, v);
                        }
                    })
                    .setLayoutRes(R.layout.dialog_all_song_fragment)
                    .setDimAmount(0.5f)
                    .setTag("BottomDialog")
                    .show();
        }

        @Override
        public void clickSong(int position) {
            // The position clicked last is still the one playing only while songs is still the
            // queue and playback is still on that position.
            boolean playing = position == lastClickedPosition && AppState.folderSongs == songs && AppState.pageNumber == position;
            // The queue is set in both branches, so the last-played and recent writes below always
            // read from this list.
            AppState.folderSongs = songs;
            // Clicking the song that is still playing does not restart the track. The current
            // song and the recent list are still written below.
            if (!playing) {
                // Example: clicking row 3 twice, with nothing else changing the queue, skips
                // playTrack the second time; clicking row 4 after row 3 restarts playback at row
                // 4.
                lastClickedPosition = position;
                AppState.pageNumber = position;
                // Once searching is true, the play and shuffle buttons toggle the current track
                // instead of starting again from row 0.
                AppState.searching = true;
                try {
                    musicService = MusicPlayerService.getInstance();
                    // A missing service instance or an empty queue skips playback, but the
                    // last-played and recent writes below still run.
                    if (musicService != null && AppState.folderSongs != null && AppState.folderSongs.size() > 0) {
                        musicService.playTrack(AppState.folderSongs.get(AppState.pageNumber).getPath(),
                                AppState.folderSongs.get(AppState.pageNumber).getTitle(),
                                AppState.folderSongs.get(AppState.pageNumber).getArtist(),
                                AppState.folderSongs.get(AppState.pageNumber).getAlbumId());
                    }

                } catch (Exception ignored) {
                }
            }
            // This reads AppState.pageNumber, which is the clicked position either way.
            PreferenceHelper.setLastPlayed(activity, gson.toJson(AppState.folderSongs.get(AppState.pageNumber)));

            ArrayList<SongData> tempRecentSongs = new ArrayList<>();
            if (!PreferenceHelper.getRecent(activity).equals(""))
                tempRecentSongs = gson.fromJson(PreferenceHelper.getRecent(activity), playlistType);

            // Example: with stored recent songs A and B, a click on C appends it to give A, B, C;
            // a click on A leaves the list unchanged when contains matches the path-only probe.
            if (tempRecentSongs.size() != 0) {
                SongData songData = new SongData();
                songData.setPath(AppState.folderSongs.get(AppState.pageNumber).getPath());
                if (!tempRecentSongs.contains(songData))
                    tempRecentSongs.add(AppState.folderSongs.get(AppState.pageNumber));
            } else {
                tempRecentSongs.add(AppState.folderSongs.get(AppState.pageNumber));
            }

            PreferenceHelper.setRecent(activity, gson.toJson(tempRecentSongs));

        }
    }

    /**
     * Rebuilds all screen state on each call: it reloads the recent list, looks up every view
     * again, makes a new adapter, rebinds every click listener and refreshes the mini player. Any
     * exception, such as a null rootView before onCreateView, silently ends the load at that
     * point.
     */
    private void loadSongs() {
        try {

            if(!PreferenceHelper.getRecent(activity).equals("")) {
                recentSongs = gson.fromJson(PreferenceHelper.getRecent(activity), songListType);
                for(int i=0; i<recentSongs.size(); i++)
                {
                    // i is stepped back after a removal so the element that slides into slot i is
                    // checked next; for the list [A missing, B], A is removed at i 0 and B is then
                    // checked at i 0.
                    File file = new File(recentSongs.get(i).getPath());
                    if(!file.exists()) {
                       recentSongs.remove(i);
                       i--;
                    }
                }
                // The pruned list is written back and decoded again, so songs becomes a new list
                // object separate from recentSongs. After such a reload, AppState.folderSongs no
                // longer matches songs by identity until a click or delete points it there again.
                PreferenceHelper.setRecent(activity, gson.toJson(recentSongs));
                songs = gson.fromJson(PreferenceHelper.getRecent(activity), songListType);
            }

            titleView = (TextView) rootView.findViewById(R.id.txt_title);

            titleView.setText("Recent");


            totalSongView = (TextView) rootView.findViewById(R.id.total_song);

            songRecyclerView = (AlphabetIndexFastScrollRecyclerView) rootView.findViewById(R.id.all_song_recyclerview);

            LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
            songRecyclerView.setLayoutManager(layoutManager);
            songAdapter = new com.music.player.freemusic.mp3musicdownload.adapter.SongListAdapter(activity, songs, new FavouriteSongListener());
            songRecyclerView.setAdapter(songAdapter);


            musicService = new MusicPlayerService();

            playLayout = (LinearLayout) rootView.findViewById(R.id.layout_play);

            progressBar = (ProgressBar) rootView.findViewById(R.id.song_progressbar);

            progressBar.setMax(100);

            currentSongImage = (CircleImageView) rootView.findViewById(R.id.image_current_song);
            currentSongName = (TextView) rootView.findViewById(R.id.txt_currnt_song_name);
            currentSongArtist = (TextView) rootView.findViewById(R.id.txt_current_song_artist);
            playButton = (ImageView) rootView.findViewById(R.id.image_play);
            nextButton = (ImageView) rootView.findViewById(R.id.image_next);
            shuffleLayout = (LinearLayout) rootView.findViewById(R.id.layout_shuffle);


            // Shows the size of the pruned list, or of the previous static list when nothing is
            // stored.
            totalSongView.setText("Total " + songs.size());


            // The pause icon means a track has been started and is not paused; otherwise the play
            // icon shows.
            if (AppState.searching && !AppState.paused)
                playButton.setImageResource(R.drawable.pause);

            else
                playButton.setImageResource(R.drawable.play);

            setupClickListeners();

            updateCurrentSongInfo();

        } catch (Exception ignored)
        {

        }
    }

    /**
     * Binds the mini player: shuffle and the play button share one 500 ms debounce through
     * lastClickTime, the bar opens the player screen, and next skips ahead. A dropped click also
     * restamps lastClickTime, so of taps at 0, 300 and 700 ms only the first runs, and a tap at
     * 1300 ms runs again.
     */
    private void setupClickListeners() {
        try {
            shuffleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The shuffle and repeat flags and AppState.folderSongs change before the
                    // debounce check, so even a dropped click switches the mode.
                    AppState.shuffleOn = true;
                    AppState.repeatOn = false;
                    AppState.repeatAllOn = false;
                    AppState.folderSongs = songs;
                    try {
                        clickDelta = System.currentTimeMillis() - lastClickTime;
                        Log.e("test_click","delta : "+clickDelta+"   start time = "+lastClickTime);
                        if (clickDelta < 500L) {
                            lastClickTime = System.currentTimeMillis();

                            return;
                        }
                        if (songs.isEmpty()) {

                            ToastHelper.showToast(activity, "No Media");

                        } else {
                            musicService = MusicPlayerService.getInstance();
                            // With no track started, shuffle plays row 0 of this list; otherwise
                            // it toggles play and pause of the current track. Either way the
                            // player screen opens, and the timestamp is stamped only when the list
                            // is not empty.
                            if (!AppState.searching) {

                                AppState.searching = true;
                                AppState.pageNumber = 0;
                                musicService.playTrack(AppState.folderSongs.get(AppState.pageNumber).getPath(),
                                        AppState.folderSongs.get(AppState.pageNumber).getTitle(),
                                        AppState.folderSongs.get(AppState.pageNumber).getArtist(),
                                        AppState.folderSongs.get(AppState.pageNumber).getAlbumId());
                            } else {
                                // togglePlayPause is called only when the service holds a media
                                // player.
                                if (musicService.getMediaPlayer() != null) {
                                    AppState.searching = true;
                                    musicService.togglePlayPause();
                                }

                            }
                            lastClickTime = System.currentTimeMillis();
                            Intent intent = new Intent(activity, PlaySongActivity.class);
                            startActivity(intent);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // The bar only opens the player screen; it never starts or toggles playback.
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


            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {
                        //checking time difference between two clicks
                        clickDelta = System.currentTimeMillis() - lastClickTime;
                        Log.e("test_click","delta : "+clickDelta+"   start time = "+lastClickTime);
                        if (clickDelta < 500L) {
                            lastClickTime = System.currentTimeMillis();

                            return;
                        }
                        if (songs.isEmpty()) {

                            ToastHelper.showToast(activity, "No Media");

                        } else {
                            musicService = MusicPlayerService.getInstance();

                            // As with shuffle, the first press starts row 0 of songs and later
                            // presses toggle. Unlike shuffle, the queue is pointed at songs only
                            // on the first press, and the timestamp is stamped even when the list
                            // is empty.
                            if (!AppState.searching) {
                                AppState.searching = true;
                                AppState.pageNumber = 0;
                                AppState.folderSongs = songs;
                                musicService.playTrack(songs.get(AppState.pageNumber).getPath(),
                                        songs.get(AppState.pageNumber).getTitle(),
                                        songs.get(AppState.pageNumber).getArtist(),
                                        songs.get(AppState.pageNumber).getAlbumId());
                            }
                            else {
                                if (musicService.getMediaPlayer() != null) {
                                    AppState.searching = true;
                                    musicService.togglePlayPause();
                                }

                            }
                        }
                        lastClickTime = System.currentTimeMillis();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Rows are redrawn even when the click was dropped or failed.
                    songAdapter.notifyDataSetChanged();

                }
            });

            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The bus event goes out before the service call; this fragment's own
                    // subscriber has no case for this title.
                    org.greenrobot.eventbus.EventBus.getDefault().post(new LabelItem("volume_booster_next"));
                    musicService = MusicPlayerService.getInstance();
                    // The service instance exists only once the service has been created.
                    if (musicService != null)
                        musicService.playNext();
                }
            });
        }
        catch (Exception ignored)
        {

        }

    }
}
