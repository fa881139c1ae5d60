/*
 * Lists every audio file in the device media store and lets the user play, shuffle, favorite,
 * share, delete or otherwise act on each one. LoadSongsTask runs loadSongs off the UI thread to
 * fill allSongs, then binds a SongAdapter whose taps come back through SongItemListener. clickSong
 * leads to playSong, which sets AppState.pageNumber and starts the track through the
 * MusicPlayerService singleton. clickMenu opens a bottom dialog whose buttons, wired in
 * setupSongMenu, act on allSongs.get(position). AppState.folderSongs is pointed at the same list
 * object as allSongs. EventBus delivers play and pause events between onStart and onStop, and
 * these refresh the adapter.
 */
package com.music.player.freemusic.mp3musicdownload.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.admodule.ads.AdHelper;
import com.bumptech.glide.Glide;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.music.player.freemusic.mp3musicdownload.R;
import com.music.player.freemusic.mp3musicdownload.activity.PlaySongActivity;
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

/**
 * The lint check is suppressed because the class has a constructor that takes an Activity. When
 * the no-arg constructor is used instead, activity is filled in by onAttach.
 */
@SuppressLint("ValidFragment")
public class AllSongFragment2 extends Fragment {
    /**
     * Host used as the Context for views, dialogs, preferences and the content resolver. It is set
     * by the one-argument constructor and set again in onAttach.
     */
    Activity activity;
    private SongAdapter songAdapter;
    /**
     * Per-song menu dialog opened by clickMenu. Each of its buttons dismisses it before acting.
     */
    private BaseBottomDialog bottomDialog;
    /**
     * Delete confirmation dialog, which either of its two buttons dismisses.
     */
    BaseBottomDialog deleteDialog;
    /**
     * Converts the recent and favorite song lists between SongData objects and the JSON strings
     * kept in preferences.
     */
    Gson gson;
    /**
     * Scratch list reused in showDeleteDialog, first for the recent list and then for favorites.
     */
    ArrayList<SongData> savedSongs;
    /**
     * Built once from an anonymous TypeToken subclass so that Gson decodes the elements as
     * SongData and not as generic maps.
     */
    Type songListType;
    /**
     * Milliseconds since the last shuffle tap that reset the timer.
     */
    private long clickDelta;
    /**
     * Songs shown on screen, filled by loadSongs and shared by reference with
     * AppState.folderSongs.
     */
    private ArrayList<SongData> allSongs;
    /**
     * Index of the last song started by playSong, or -1 before the first one.
     */
    private int currentPosition;
    private View rootView;
    private AlphabetIndexFastScrollRecyclerView songRecyclerView;
    private MusicPlayerService playerService;
    private TextView totalSongText;
    private LinearLayout shuffleLayout;
    private ProgressBar progressBar;
    private LinearLayout noPlaylistLayout;
    private TextView addToPlaylistView;
    private TextView setRingtoneView;
    private TextView deleteView;
    private TextView favoriteView;
    private TextView detailView;
    private TextView shareView;
    /**
     * Starts at construction time, so a shuffle tap within 500 ms of creating the fragment is
     * ignored.
     */
    private long lastClickTime;

    public AllSongFragment2(Activity activity) {
        this.gson = new Gson();
        this.songListType = new TypeToken<ArrayList<SongData>>() {
        }.getType();
        // -1 matches no adapter position, so the first tap in playSong always starts playback.
        this.currentPosition = -1;
        this.lastClickTime = System.currentTimeMillis();
        this.activity = activity;
    }

    /**
     * Leaves activity null until onAttach runs.
     */
    public AllSongFragment2() {
        this.gson = new Gson();
        this.songListType = new TypeToken<ArrayList<SongData>>() {
        }.getType();
        this.currentPosition = -1;
        this.lastClickTime = System.currentTimeMillis();
    }

    /**
     * Needs rootView to be inflated first. It creates the empty lists that LoadSongsTask later
     * fills. Any exception is swallowed, so a missing view leaves the fields after it unset.
     */
    private void initViews() {
        try {
            this.allSongs = new ArrayList<>();
            this.savedSongs = new ArrayList<>();
            this.songRecyclerView = rootView.findViewById(R.id.all_song_recyclerview);
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
            this.songRecyclerView.setLayoutManager(layoutManager);
            this.totalSongText = rootView.findViewById(R.id.total_song);
            this.shuffleLayout = rootView.findViewById(R.id.shuffle_layout);
            this.shuffleLayout.setVisibility(View.VISIBLE);
            // Placeholder only; both the shuffle handler and playSong replace it with
            // MusicPlayerService.getInstance() before any playback call.
            this.playerService = new MusicPlayerService();
            this.progressBar = rootView.findViewById(R.id.progressView);
            // Hidden here; LoadSongsTask.onPreExecute shows it and onPostExecute hides it again.
            this.progressBar.setVisibility(View.GONE);
            this.noPlaylistLayout = rootView.findViewById(R.id.noplaylistlayout);
            this.noPlaylistLayout.setVisibility(View.GONE);
            this.shuffleLayout.setOnClickListener(new View.OnClickListener() {
                // Turns shuffle on and both repeat modes off, then points folderSongs at allSongs,
                // even when this tap is about to be ignored.
                public void onClick(View view) {
                    com.music.player.freemusic.mp3musicdownload.util.AppState.shuffleOn = true;
                    com.music.player.freemusic.mp3musicdownload.util.AppState.repeatOn = false;
                    com.music.player.freemusic.mp3musicdownload.util.AppState.repeatAllOn = false;
                    com.music.player.freemusic.mp3musicdownload.util.AppState.folderSongs = allSongs;
                    try {
                        clickDelta = System.currentTimeMillis() - lastClickTime;
                        Log.e("test_click", "delta : " + clickDelta + "   start time = " + lastClickTime);
                        // taps closer than 500 ms to the previous one are ignored
                        if (clickDelta < 500) {

                            // An ignored tap still moves the timer, so steady rapid taps stay
                            // ignored. For example, a tap at +300 ms is dropped and resets the
                            // timer, and a tap at +700 ms is only 400 ms later, so it is dropped
                            // too.
                            lastClickTime = System.currentTimeMillis();
                        } else if (allSongs.isEmpty()) {
                            // This branch does not reset lastClickTime, so the next tap is
                            // measured from the last accepted one.
                            ToastHelper.showToast(activity, "No Media");
                        } else {
                            playerService = MusicPlayerService.getInstance();
                            // searching false means nothing has been started yet, so playback
                            // begins at index 0. Once it is true and a media player exists, a tap
                            // only toggles play and pause. Both paths then open PlaySongActivity.
                            if (!AppState.searching) {
                                AppState.searching = true;
                                AppState.pageNumber = 0;
                                playerService.playTrack(allSongs.get(AppState.pageNumber).getPath(), allSongs.get(AppState.pageNumber).getTitle(), allSongs.get(AppState.pageNumber).getArtist(), allSongs.get(AppState.pageNumber).getAlbumId());
                            } else if (playerService.getMediaPlayer() != null) {
                                AppState.searching = true;
                                playerService.togglePlayPause();
                            }
                            lastClickTime = System.currentTimeMillis();
                            Intent intent = new Intent(activity, PlaySongActivity.class);
                            startActivity(intent);
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }

                }
            });

        } catch (Exception e2) {
        }
    }

    /**
     * Called from the dialog's bind callback with the dialog's root view. The view fields are
     * overwritten each time the menu opens, and every listener keeps its own copy of position.
     */
    private void setupSongMenu(final int position, View view) {
        this.addToPlaylistView = view.findViewById(R.id.add_to_playlist);
        this.setRingtoneView = view.findViewById(R.id.set_as_ringtone);
        this.deleteView = view.findViewById(R.id.delete_song_file);
        this.favoriteView = view.findViewById(R.id.add_favorite_list);
        this.detailView = view.findViewById(R.id.song_detail);
        this.shareView = view.findViewById(R.id.share);
        this.addToPlaylistView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                bottomDialog.dismiss();
                try {
                    // A failure while showing the ad is ignored so the chosen action still runs.
                    AdHelper.showAd(3);
                } catch (Exception e2) {
                }
                // Menu actions index allSongs, the list on screen, with the adapter position.
                SongActions.showPlaylistPicker(activity, getChildFragmentManager(), allSongs.get(position), 0);
                // Tells other screens to reload their playlists on their next refresh.
                AppState.reloadPlaylists = true;
            }
        });
        this.setRingtoneView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                bottomDialog.dismiss();
                SongActions.setAsRingtone(activity, allSongs.get(position));
            }
        });
        this.favoriteView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                bottomDialog.dismiss();
                ArrayList<Object> favoriteSongs = new ArrayList<Object>();
                // An empty preference string means no favorites have been saved, so the list
                // starts empty.
                if (!PreferenceHelper.getFavoriteSongs(activity).equals("")) {
                    favoriteSongs = gson.fromJson(PreferenceHelper.getFavoriteSongs(activity), songListType);
                }
                SongData savedSong = new SongData();
                savedSong.setPath(allSongs.get(position).getPath());
                // The probe carries only the path, so whether a duplicate is caught depends on how
                // SongData.equals compares. The list is written back and "Added" is shown either
                // way.
                if (!favoriteSongs.contains(savedSong)) {
                    favoriteSongs.add(allSongs.get(position));
                }
                PreferenceHelper.setFavoriteSongs(activity, gson.toJson(favoriteSongs));
                ToastHelper.showToast(activity, "Added");
            }
        });
        this.deleteView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                bottomDialog.dismiss();
                try {
                    AdHelper.showAd(3);
                } catch (Exception e) {
                }
                // Opens a second bottom dialog with the delete layout; its bind callback wires the
                // confirm and cancel buttons.
                deleteDialog = BottomDialogBuilder.create(getChildFragmentManager()).setViewListener(new BottomDialogBuilder.BindViewCallback() {
                    public void bindView(View view) {
                        showDeleteDialog(view, position);
                    }
                }).setLayoutRes(R.layout.dialog_delete).setDimAmount(0.5f).setTag("BottomDialog").show();
            }
        });
        this.detailView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                bottomDialog.dismiss();
                try {
                    AdHelper.showAd(3);
                } catch (Exception e) {
                }
                SongActions.showSongDetails(activity, allSongs.get(position));
            }
        });
        this.shareView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                bottomDialog.dismiss();
                SongActions.shareAudio(activity, allSongs.get(position).getPath());
            }
        });
    }

    private void showDeleteDialog(View view, final int position) {
        Button cancelButton = view.findViewById(R.id.btn_cancel);
        view.findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                File file = new File(allSongs.get(position).getPath());
                // Deletes through a FileProvider URI under the "<package>.provider" authority.
                Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
                activity.getContentResolver().delete(uri, null, null);
                if (!PreferenceHelper.getRecent(activity).equals("")) {
                    // When the recent preference is empty, savedSongs keeps its current contents,
                    // which start as the empty list from initViews.
                    savedSongs = gson.fromJson(PreferenceHelper.getRecent(activity), songListType);
                }
                if (savedSongs.contains(allSongs.get(position))) {
                    savedSongs.remove(allSongs.get(position));
                }
                PreferenceHelper.setRecent(activity, gson.toJson(savedSongs));
                // Reset so that an empty favorites preference does not leave the recent list to be
                // written as favorites.
                savedSongs = new ArrayList<>();
                if (!PreferenceHelper.getFavoriteSongs(activity).equals("")) {
                    savedSongs = gson.fromJson(PreferenceHelper.getFavoriteSongs(activity), songListType);
                }
                if (savedSongs.contains(allSongs.get(position))) {
                    savedSongs.remove(allSongs.get(position));
                }
                PreferenceHelper.setFavoriteSongs(activity, gson.toJson(savedSongs));
                // The database is opened and closed around this single delete by path.
                PlaylistDatabase playlistDatabase = new PlaylistDatabase(activity);
                playlistDatabase.open();
                playlistDatabase.deleteSongByPath(allSongs.get(position).getPath());
                playlistDatabase.close();
                // Every earlier step reads allSongs.get(position), so the removal has to come
                // last or the index
                // would already point at the next song.
                allSongs.remove(allSongs.get(position));
                // Removing a song above the playing one moves the playing one up a row.
                if (position < AppState.pageNumber) {
                    // Example: deleting row 2 while row 5 plays turns pageNumber into 4. Deleting
                    // row 5 itself leaves 5, which now names the song that followed it.
                    AppState.pageNumber--;
                }
                AppState.folderSongs = allSongs;
                // Rebuilt with a fresh adapter rather than notified, so positions passed to the
                // listeners match the shortened list.
                songAdapter = new SongAdapter(activity, allSongs, new SongItemListener());
                songRecyclerView.setAdapter(songAdapter);
                deleteDialog.dismiss();
                totalSongText.setText("Total " + allSongs.size());
                ToastHelper.showToast(activity, "Deleted");
                if (allSongs.size() == 0) {
                    noPlaylistLayout.setVisibility(View.VISIBLE);
                }
                // Flags the album, artist and folder screens to reload, since their contents may
                // include the deleted file.
                AppState.reloadAlbums = true;
                AppState.reloadArtists = true;
                AppState.reloadFolders = true;
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                deleteDialog.dismiss();
            }
        });
    }

    /**
     * Fills the header from the first entry of AppState.playlists. Its path gives the image, its
     * size the text, and its getAlbumArt() value the store listing id. The panel shows only when
     * the device is online and that list is not empty.
     */
    private void initHeader() {
        CircleImageView thumbView = rootView.findViewById(R.id.albumimage);
        TextView titleName = rootView.findViewById(R.id.txt_artist_name);
        TextView txtTotalSong = rootView.findViewById(R.id.txt_total_song);
        LinearLayout adsLayout = rootView.findViewById(R.id.ads_layout);
        if (isNetworkAvailable()) {
            adsLayout.setVisibility(View.VISIBLE);
        } else {
            adsLayout.setVisibility(View.GONE);
        }
        // Equivalent to size() >= 1.
        if (!(AppState.playlists.size() == 0 || AppState.playlists.size() < 1)) {
            // Glide is skipped when the activity is finishing.
            if (!activity.isFinishing()) {
                Glide.with(activity).load(AppState.playlists.get(0).getPath()).into(thumbView);
            }
            titleName.setText(AppState.playlists.get(0).getSize() + "");
            txtTotalSong.setText("Hey please check '" + AppState.playlists.get(0).getSize() + "' awesome application");
            TimeFormatter.setupImage(activity, thumbView);
        } else {
            adsLayout.setVisibility(View.GONE);
        }
        // Logs a custom analytics event and then opens the store listing. If no app handles the
        // market scheme, ActivityNotFoundException leads to the web store page instead.
        adsLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Answers.getInstance().logCustom(new CustomEvent("Related"));
                String pkgName = AppState.playlists.get(0).getAlbumArt();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkgName)));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkgName)));
                }
            }
        });
    }

    /**
     * True only when there is an active network and it reports itself connected; with no active
     * network the info is null and the result is false.
     */
    private boolean isNetworkAvailable() {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: initViews needs rootView, and the background load needs the lists and
        // views that initViews sets up.
        this.rootView = inflater.inflate(R.layout.fragment_all_song, container, false);
        initViews();
        initHeader();
        new LoadSongsTask().execute(new String[0]);
        return this.rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast assumes the host is an Activity.
        this.activity = (Activity) context;
    }

    /**
     * Queries every column of the external audio table sorted by title. It adds a SongData for
     * each row whose _data path exists as a regular file. _size is read with
     * getColumnIndexOrThrow, so a missing column throws into the empty catch, and rows added
     * before that point are kept. A null cursor also ends in that catch, leaving allSongs as it
     * was.
     */
    public void loadSongs(Context context) {
        Cursor cursor = null;
        try {
            Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            cursor = context.getContentResolver().query(uri, null, null, null, "title ASC");
            String[] proj = new String[]{"_data", "_id", "title", "_display_name", "mime_type"};
            // This first call only checks that there is at least one row. moveToFirst then
            // rewinds, and an empty result leaves folderSongs untouched.
            if (cursor.moveToNext()) {
                cursor.moveToFirst();
                do {
                    String title = cursor.getString(cursor.getColumnIndex("title"));
                    String artist = cursor.getString(cursor.getColumnIndex("artist"));
                    String album = cursor.getString(cursor.getColumnIndex("album"));
                    long duration = cursor.getLong(cursor.getColumnIndex("duration"));
                    String path = cursor.getString(cursor.getColumnIndex("_data"));
                    long albumId = cursor.getLong(cursor.getColumnIndex("album_id"));
                    String songId = cursor.getString(cursor.getColumnIndex("_id"));
                    String size = cursor.getString(cursor.getColumnIndexOrThrow("_size"));
                    SongData songData = new SongData();
                    songData.setTitle(title);
                    songData.setSize(size);
                    songData.setAlbum(album);
                    songData.setArtist(artist);
                    songData.setDuration(duration);
                    songData.setPath(path);
                    songData.setAlbumId(albumId);
                    // The media _id of the row is stored in the composer field.
                    songData.setComposer(songId);
                    songData.setSelected(0);
                    if (!TextUtils.isEmpty(path)) {
                        File file = new File(path);
                        if (file.exists() && file.isFile()) {
                            this.allSongs.add(songData);
                        }
                    }
                } while (cursor.moveToNext());
                // This shares the list object rather than copying it, so later changes to allSongs
                // also show in folderSongs.
                AppState.folderSongs = this.allSongs;
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Log.d("TAG", "getSong: " + this.allSongs.size());
    }

    /**
     * Example: the first tap on row 3 plays it and sets both currentPosition and pageNumber to 3.
     * A second tap on row 3 is skipped while pageNumber is still 3. If playback has since moved
     * pageNumber to 4, tapping row 3 plays it again. Exceptions are swallowed, and the adapter is
     * refreshed in every case.
     */
    public void playSong(int songIndex) {
        try {
            AppState.folderSongs = allSongs;
            AnimatorHolder animatorHolder = new AnimatorHolder();
            // currentPosition starts at -1, so the first tap always plays. Tapping the index
            // already chosen does not restart it, while playback is still on it, and only
            // refreshes the list.
            if (songIndex != currentPosition || songIndex != AppState.pageNumber) {
                currentPosition = songIndex;
                AppState.pageNumber = currentPosition;
                AppState.searching = true;
                playerService = MusicPlayerService.getInstance();
                playerService.playTrack(AppState.folderSongs.get(AppState.pageNumber).getPath(), AppState.folderSongs.get(AppState.pageNumber).getTitle(), AppState.folderSongs.get(AppState.pageNumber).getArtist(), AppState.folderSongs.get(AppState.pageNumber).getAlbumId());
            }
        } catch (Exception e) {
        }
        // Runs even when nothing was played, so the list redraws against the current pageNumber.
        this.songAdapter.notifyDataSetChanged();
    }

    /**
     * The isRegistered check avoids the exception EventBus throws on a second registration when
     * onStart runs again.
     */
    @Override
    public void onStart() {
        super.onStart();
        try {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        } catch (EventBusException e) {
            e.printStackTrace();
        }
    }

    /**
     * Play and pause events set AppState.paused, and the update-info event only refreshes the
     * list. Any other title returns before the refresh.
     */
    @Subscribe
    public void getEventBus(LabelItem event) {
        switch (event.getTitle()) {
            case "volume_booster_play":
                Log.d("getEventBus11", "ACTION_PLAY");
                AppState.paused = false;
                break;
            case "volume_booster_pause":
                Log.d("getEventBus11", "ACTION_PAUSE");
                AppState.paused = true;
                break;
            case "volum_booster_update_song_info":
                break;
            default:
                return;
        }
        this.songAdapter.notifyDataSetChanged();
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // This undoes the registration made in onStart(). Without it the bus keeps a
            // reference to this fragment.
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        } catch (EventBusException e) {
            e.printStackTrace();
        }
    }


    /**
     * Receives adapter callbacks with positions in allSongs.
     */
    class SongItemListener implements SongAdapter.SongClickListener {
        @Override
        public void clickSong(int position) {
            // playSong assigns folderSongs again, so both calls leave it pointing at allSongs.
            AppState.folderSongs = allSongs;
            playSong(position);
        }

        @Override
        public void clickMenu(final int position) {
            // Kept in bottomDialog so that the menu buttons wired in setupSongMenu can dismiss it.
            bottomDialog = BottomDialogBuilder.create(getChildFragmentManager()).setViewListener(new BottomDialogBuilder.BindViewCallback() {
                public void bindView(View v) {
                    setupSongMenu(position, v);
                }
            }).setLayoutRes(R.layout.dialog_all_song_fragment).setDimAmount(0.5f).setTag("BottomDialog").show();
        }
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground runs off it. The
     * parameters go unused and the result is always null.
     */
    private class LoadSongsTask extends AsyncTask<String, String, String> {
        private LoadSongsTask() {
        }

        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        protected String doInBackground(String... params) {
            loadSongs(activity);
            return null;
        }

        protected void onProgressUpdate(String... values) {
        }

        protected void onPostExecute(String result) {
            // The adapter is created only here, after loading, so song taps and menus exist only
            // from this point on.
            totalSongText.setText("Total " + allSongs.size());
            songAdapter = new SongAdapter(activity, allSongs, new SongItemListener());
            songRecyclerView.setAdapter(songAdapter);
            progressBar.setVisibility(View.GONE);
            if (allSongs.size() == 0) {
                noPlaylistLayout.setVisibility(View.VISIBLE);
            }
        }
    }
}
