/*
 * Shows the shared folder song list in a fast-scroll list, plays a tapped row through the
 * MusicPlayerService singleton, and opens a bottom sheet of per-song actions from each row's menu
 * button. The fragment's list is the same object as AppState.folderSongs, so deleting a row here
 * also shortens the list the player indexes with AppState.pageNumber. A header promotes the first
 * AppState.playlists entry as a store link when a network is up. EventBus play/pause events,
 * received only between onStart and onStop, update AppState.paused and redraw the rows.
 */
package com.music.player.freemusic.mp3musicdownload.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.admodule.ads.AdHelper;
import com.bumptech.glide.Glide;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.music.player.freemusic.mp3musicdownload.R;
import com.music.player.freemusic.mp3musicdownload.adapter.SongAdapter;
import com.music.player.freemusic.mp3musicdownload.animation.AnimatorHolder;
import com.music.player.freemusic.mp3musicdownload.dialog.BaseBottomDialog;
import com.music.player.freemusic.mp3musicdownload.dialog.BottomDialogBuilder;
import com.music.player.freemusic.mp3musicdownload.object.SongData;
import com.music.player.freemusic.mp3musicdownload.service.MusicPlayerService;
import com.music.player.freemusic.mp3musicdownload.util.AppState;
import com.music.player.freemusic.mp3musicdownload.util.LabelItem;
import com.music.player.freemusic.mp3musicdownload.util.PlaylistDatabase;
import com.music.player.freemusic.mp3musicdownload.util.PreferenceHelper;
import com.music.player.freemusic.mp3musicdownload.util.SongActions;
import com.music.player.freemusic.mp3musicdownload.util.TimeFormatter;
import com.music.player.freemusic.mp3musicdownload.util.ToastHelper;
import com.music.player.freemusic.mp3musicdownload.view.CircleImageView;
import com.music.player.freemusic.mp3musicdownload.view.fastscrollrecyclerview.AlphabetIndexFastScrollRecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Random;

/**
 * The public no-arg constructor lets Android recreate the fragment. The lint check is suppressed
 * because of the extra Activity constructor, and onAttach sets the activity field either way.
 */
@SuppressLint("ValidFragment")
public class AllSongFragment extends Fragment {
    private View rootView;
    private AlphabetIndexFastScrollRecyclerView recyclerView;
    private SongAdapter songAdapter;
    private MusicPlayerService playerService;
    /**
     * Used as the Context for dialogs, preferences, Glide and the content resolver. onAttach
     * overwrites whatever the constructor stored.
     */
    Activity activity;
    /**
     * Favorites and recent songs are kept in preferences as JSON strings; the TypeToken keeps the
     * ArrayList<SongData> element type that erasure would otherwise lose.
     */
    com.google.gson.Gson gson = new com.google.gson.Gson();
    Type songListType = new com.google.gson.reflect.TypeToken<ArrayList<SongData>>(){}.getType();
    /**
     * Scratch list that the delete action reuses, first for the recent list and then for
     * favorites.
     */
    ArrayList<SongData> playlistSongs = new ArrayList<>();
    /**
     * After onCreateView this is the AppState.folderSongs object itself, not a copy.
     */
    private ArrayList<SongData> songs = new ArrayList<>();
    /**
     * Starts at -1 so the first tap never counts as the row already playing.
     */
    private int playingPosition = -1;
    /**
     * Holds the open action sheet so each action's click handler can dismiss it.
     */
    BaseBottomDialog optionsDialog;
    private TextView addToPlaylistText;
    private TextView setRingtoneText;
    private TextView deleteText;
    private TextView addFavoriteText;
    private TextView songDetailText;
    private TextView shareText;
    private BaseBottomDialog deleteDialog;

    public AllSongFragment() {}

    @SuppressLint("ValidFragment")
    public AllSongFragment(Activity activity) {
        this.activity = activity;
    }

    /**
     * setup header view
     */
    private void setupHeader(){
        CircleImageView albumImage = (CircleImageView) rootView.findViewById(R.id.albumimage);
        TextView artistName = (TextView) rootView.findViewById(R.id.txt_artist_name);
        TextView totalSong =  (TextView) rootView.findViewById(R.id.txt_total_song);
        LinearLayout adsLayout = (LinearLayout) rootView.findViewById(R.id.ads_layout);
        // The promo row shows only while online, and it is hidden again below when there are no
        // playlists.
        if(isNetworkAvailable()){
            adsLayout.setVisibility(View.VISIBLE);
        }else {
            adsLayout.setVisibility(View.GONE);
        }
        if(AppState.playlists.size() != 0) {
            if (AppState.playlists.size() >= 1) {

                // Glide ties the load to the activity's lifecycle, so the load is skipped once the
                // activity is finishing.
                if (!activity.isFinishing()) {
                    Glide.with(activity)
                            .load(AppState.playlists.get(0).getPath())
                            .into(albumImage);
                }
                // Both texts are filled from the first playlist entry's size value.
                artistName.setText("" + AppState.playlists.get(0).getSize());
                totalSong.setText("Hey please check '" + AppState.playlists.get(0).getSize() + "' awesome application.");
            }
            TimeFormatter.setupImage(activity,albumImage);
        }
        else {
            adsLayout.setVisibility(View.GONE);
        }

        adsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Logs an Answers custom event before leaving the app.
                Answers.getInstance().logCustom(new CustomEvent("Related"));

                // The first playlist entry's album-art value is used as the store package id.
                String packageName = AppState.playlists.get(0).getAlbumArt();
                // The market: scheme needs a store app to handle it. When none can,
                // ActivityNotFoundException sends the same id to the web store URL.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                }
            }
        });
    }

    /**
     * bind action button
     */
    private void bindActionButtons(int position,View view) {
        // Called from the action sheet's bind callback with the tapped row. Each listener captures
        // that position and reads songs.get(position) only when clicked.
        addToPlaylistText = (TextView) view.findViewById(R.id.add_to_playlist);
        setRingtoneText =  (TextView) view.findViewById(R.id.set_as_ringtone);
        deleteText =  (TextView) view.findViewById(R.id.delete_song_file);
        addFavoriteText =  (TextView) view.findViewById(R.id.add_favorite_list);
        songDetailText =  (TextView) view.findViewById(R.id.song_detail);
        shareText =  (TextView) view.findViewById(R.id.share);


        addToPlaylistText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Every action closes the sheet first, before it opens any dialog or ad of its
                // own.
                optionsDialog.dismiss();

                try {
                    // The ad call is wrapped so that an ad failure cannot stop the playlist picker
                    // from opening.
                    AdHelper.showAd(3);
                } catch (Exception e) {
                }

                SongActions.showPlaylistPicker(activity,getChildFragmentManager(), songs.get(position), 0);
            }
        });
        setRingtoneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                optionsDialog.dismiss();

                SongActions.setAsRingtone(activity, songs.get(position));
            }
        });

        addFavoriteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                optionsDialog.dismiss();

                // An empty preference string means no favorites are stored yet, so the list starts
                // empty instead of being parsed.
                ArrayList<SongData> songList = new ArrayList<>();
                // Get songs from share preferences
                if (!PreferenceHelper.getFavoriteSongs(activity).equals("")) {
                    songList = gson.fromJson(PreferenceHelper.getFavoriteSongs(activity), songListType);
                }
                // contains compares through SongData.equals, and this probe carries only the
                // song's path.
                SongData song =new SongData();
                song.setPath(songs.get(position).getPath());
                // Add new songs to List
                if(!songList.contains(song)) {
                    // The full song object from the list is stored, not the path-only probe.
                    songList.add(songs.get(position));
                }
                // Add list to share preferences
                PreferenceHelper.setFavoriteSongs(activity, gson.toJson(songList));

                ToastHelper.showToast(activity,"Added");
            }
        });

        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                optionsDialog.dismiss();
                try {
                    AdHelper.showAd(3);
                } catch (Exception e) {
                }

                // Deletion asks for confirmation in a second sheet, which bindDeleteDialog wires
                // with the same row position.
                deleteDialog = BottomDialogBuilder.create(getChildFragmentManager())
                        .setViewListener(new BottomDialogBuilder.BindViewCallback() {
                            @Override
                            public void bindView(View view) {
                                bindDeleteDialog(view,position);
                            }
                        })
                        .setLayoutRes(R.layout.dialog_delete)
                        .setDimAmount(0.5f)
                        .setTag("BottomDialog")
                        .show();

            }
        });

        songDetailText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                optionsDialog.dismiss();

                Random random = new Random();

                try {
                    AdHelper.showAd(3);
                } catch (Exception e) {}

                SongActions.showSongDetails(activity, songs.get(position));

            }
        });

        shareText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                optionsDialog.dismiss();

                SongActions.shareAudio(activity, songs.get(position).getPath());
            }
        });
    }

    /**
     * bind delete dialog data
     */
    private void bindDeleteDialog(View dialog,int position){
        // Wires the confirm sheet. Delete removes the file and then every stored reference to the
        // song before it removes the row.
        Button cancel;
        Button delete;
        cancel = (Button)dialog.findViewById(R.id.btn_cancel);
        delete = (Button)dialog.findViewById(R.id.btn_delete);
        delete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                File file = new File(songs.get(position).getPath());
                Uri uri = null;
                // The file must lie under a path declared by the app's FileProvider (authority is
                // package name + ".provider"), or getUriForFile throws IllegalArgumentException.
                uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
                activity.getContentResolver().delete(uri, null, null);

                // Get songs from share preferences
                if (!PreferenceHelper.getRecent(activity).equals("")) {
                    playlistSongs = gson.fromJson(PreferenceHelper.getRecent(activity), songListType);
                }
                // Remove the song from the list
                if (playlistSongs.contains(songs.get(position))) {
                    playlistSongs.remove(songs.get(position));
                }
                // Add list to share preferences
                PreferenceHelper.setRecent(activity, gson.toJson(playlistSongs));


                // The list is reset here so that an empty favorites preference cannot save the
                // recent list under favorites.
                playlistSongs = new ArrayList<>();
                // Get songs from share preferences
                if (!PreferenceHelper.getFavoriteSongs(activity).equals("")) {
                    playlistSongs = gson.fromJson(PreferenceHelper.getFavoriteSongs(activity), songListType);
                }
                // Remove the song from the list
                if (playlistSongs.contains(songs.get(position))) {
                    playlistSongs.remove(songs.get(position));
                }
                // Add list to share preferences
                PreferenceHelper.setFavoriteSongs(activity, gson.toJson(playlistSongs));

                // Removes every playlist row stored under this path. The database is opened just
                // for this call and closed right after.
                PlaylistDatabase playlistDatabase = new PlaylistDatabase(activity);
                playlistDatabase.open();
                playlistDatabase.deleteSongByPath(songs.get(position).getPath());
                playlistDatabase.close();

                // All get(position) reads must come before this removal, because after it the same
                // index points at the following song. Removing a song above the playing one moves
                // the playing one up a row, and AppState.pageNumber follows it.
                songs.remove(position);
                // Example: deleting row 2 while row 5 plays leaves that song at index 4, so
                // pageNumber goes from 5 to 4. Deleting row 7 leaves it at 5.
                if (position < AppState.pageNumber) {
                    AppState.pageNumber--;
                }
                // Keeps the player queue pointed at this list after the removal.
                AppState.folderSongs = songs;
                // A fresh adapter is built over the shortened list and replaces the old one.
                songAdapter = new SongAdapter(activity,songs,new ItemListener());
                recyclerView.setAdapter(songAdapter);

                deleteDialog.dismiss();
                ToastHelper.showToast(activity,"Deleted");
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the sheet and leaves the file and all lists untouched.
                deleteDialog.dismiss();
            }
        });
    }

    /**
     * if network available then return true
     * else return false
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager)activity.
                getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, which counts as
        // offline.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_all_song, container, false);
        recyclerView = (AlphabetIndexFastScrollRecyclerView) rootView.findViewById(R.id.all_song_recyclerview);
        LinearLayoutManager layoutManager=new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // playSong swaps this for MusicPlayerService.getInstance() before any playback call.
        playerService = new MusicPlayerService();
        // Shares the list object instead of copying it, so deletions and playSong affect
        // AppState's queue.
        songs = AppState.folderSongs;
        songAdapter = new SongAdapter(activity, songs,new ItemListener());
        recyclerView.setAdapter(songAdapter);
        // Needs rootView and activity. onAttach runs before onCreateView, so activity is already
        // set.
        setupHeader();
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
    }

    public void playSong(int pos) {
        // The row last played from here is still the one playing only while this list is still the
        // queue and playback is still on that row.
        boolean playing = pos == playingPosition && AppState.folderSongs == songs && AppState.pageNumber == pos;
        // The queue is repointed even when no restart happens.
        AppState.folderSongs = songs;
        AnimatorHolder mAnimatorHolder = new AnimatorHolder();
        // Example: tap row 3, then tap it again while row 3 plays and the queue is still this
        // list: nothing restarts. If playback has moved on to row 4, pageNumber is 4, so the
        // second tap plays row 3 again.
        if (!playing) {
            playingPosition = pos;
            AppState.pageNumber = pos;
            AppState.searching = true;
            playerService = MusicPlayerService.getInstance();
            // Title, artist and album id come from the same index just set from pos.
            playerService.playTrack(AppState.folderSongs.get(AppState.pageNumber).getPath(),AppState.folderSongs.get(AppState.pageNumber).getTitle(),AppState.folderSongs.get(AppState.pageNumber).getArtist(),AppState.folderSongs.get(AppState.pageNumber).getAlbumId());
        }
    }

    /**
     * Connects adapter clicks to this fragment: a row tap plays, and the row's menu opens the
     * action sheet for that row.
     */
    class ItemListener implements SongAdapter.SongClickListener{

        @Override
        public void clickSong(int position) {
            playSong(position);
        }

        @Override
        public void clickMenu(int position) {
            // The sheet's views exist only once its layout is inflated, so the buttons are wired
            // in the bind callback rather than here.
            optionsDialog = BottomDialogBuilder.create(getChildFragmentManager())
                    .setViewListener(new BottomDialogBuilder.BindViewCallback() {
                        @Override
                        public void bindView(View view) {
                            bindActionButtons(position,view);
                        }
                    })
                    .setLayoutRes(R.layout.dialog_all_song_fragment)
                    .setDimAmount(0.5f)
                    .setTag("BottomDialog")
                    .show();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The isRegistered check stops a repeated onStart from registering twice. Any
        // EventBusException is printed instead of crashing the fragment.
        try {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        } catch (EventBusException e) {
            e.printStackTrace();
        }
    }

    /**
     * Under EventBus's default mode this runs on whichever thread posted the event.
     */
    @Subscribe
    public void getEventBus(final LabelItem labelItem) {
        // Play and pause set AppState.paused. The song-info title changes nothing but still
        // redraws. Any other title returns before notifyDataSetChanged.
        switch (labelItem.getTitle()) {
            case "volume_booster_play":
                Log.d("getEventBus11", "ACTION_PLAY");
                AppState.paused = false;
                break;
            case "volume_booster_pause":
                Log.d("getEventBus11", "ACTION_PAUSE");
                AppState.paused = true;
                break;case "volum_booster_update_song_info":
                break;
            default:
                return;
        }
        songAdapter.notifyDataSetChanged();
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // Unregistering in onStop pairs with onStart, so events stop once the fragment is no
            // longer visible.
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        } catch (EventBusException e) {
            e.printStackTrace();
        }
    }
}
