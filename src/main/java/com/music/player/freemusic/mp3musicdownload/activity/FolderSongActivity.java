/*
 * Shows the songs of one folder in a list and drives their playback through MusicPlayerService,
 * with a mini-player bar, a per-song menu and a delete flow. The song list lives in a static field
 * that getArrayList sets; init hands that list to the adapter and prints its size. Row taps,
 * shuffle and play point AppState.folderSongs at the same list and set AppState.pageNumber before
 * asking the service to play. The service answers with EventBus LabelItem events, received between
 * onStart and onDestroy, which update the play icon, progress bar and song header and record
 * last-played and recent songs in PreferenceHelper. Deleting a song removes the file and its
 * recent, favorite and playlist entries, then rebuilds the adapter.
 */
package com.music.player.freemusic.mp3musicdownload.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.admodule.ads.AdHelper;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.music.player.freemusic.mp3musicdownload.R;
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

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.Subscribe;

/**
 * Because the song list is static, every instance of this screen sees the list last passed to
 * getArrayList.
 */
public class FolderSongActivity extends AppCompatActivity {

    private TextView txt_title;
    private TextView total_song;
    private ImageView image_back;
    private AlphabetIndexFastScrollRecyclerView all_song_recyclerview;
    private SongListAdapter differentAllSongAdapter;
    private LinearLayout layout_play;
    public MusicPlayerService musicPlayerService;
    private ProgressBar song_progressbar;
    private CircleImageView image_current_song;
    private TextView txt_currnt_song_name;
    private TextView txt_current_song_artist;
    private ImageView image_play;
    private ImageView image_next;
    private LinearLayout layout_shuffle;
    /**
     * Shared Gson used to store single songs and SongData lists as JSON strings through
     * PreferenceHelper.
     */
    Gson gson=new Gson();
    /**
     * type1 and type both describe ArrayList<SongData> so Gson can rebuild the generic list; type1
     * is used for the recent list in row taps and events, type for favorites and in the delete
     * flow.
     */
    Type type1 = new com.google.gson.reflect.TypeToken<ArrayList<SongData>>() {
    }.getType();
    Type type = new com.google.gson.reflect.TypeToken<ArrayList<SongData>>() {
    }.getType();
    /**
     * Scratch list reused by the delete button, first for the recent songs and then for favorites.
     */
    ArrayList<SongData> allFileDatas1 = new ArrayList<>();
    /**
     * Per-song menu sheet opened by clickMenu; each of its options dismisses it before acting.
     */
    private BaseBottomDialog getBaseBottomDialog;
    private TextView add_to_playlist;
    private TextView set_as_ringtone;
    private TextView delete_song_file;
    private TextView add_favorite_list;
    private TextView song_detail;
    private TextView share;
    /**
     * Static, so it is shared by all instances of this activity and kept between them;
     * AppState.folderSongs is pointed at this same list object, so a removal here is seen through
     * both.
     */
    private static ArrayList<SongData> songData = new ArrayList<>();
    /**
     * Row last tapped on this screen, or -1 before any tap.
     */
    private int currentPlaying = -1;
    /**
     * Time of the last play or shuffle tap, whether accepted or rejected, used for the 500 ms
     * debounce; since it starts at construction, a tap within half a second of opening is ignored.
     */
    private long timeClickPause = System.currentTimeMillis();
    private long delta;
    private String title = "";
    private boolean adLoaded = false;
    /**
     * Delete-confirmation sheet, held apart from the menu sheet so that its own buttons can
     * dismiss it.
     */
    BaseBottomDialog baseBottomDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_folder_song);
        // A failing ad call is swallowed so the screen still opens.
        try {
            AdHelper.showAd(2);
        } catch (Exception e) {

        }

        // init must run before click, because click attaches listeners to the views that init
        // looks up.
        init();

        click();
    }

    /**
     * Wires the header and mini-player controls; with a single outer catch, a failure while
     * attaching one listener leaves every later one unattached.
     */
    private void click() {
        try {


            image_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            // Turns shuffle on and both repeat modes off, hands this folder's list to AppState,
            // then starts or toggles playback with the same debounced logic as image_play and
            // opens PlaySongActivity.
            layout_shuffle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // shuffle
                    try {
                        AppState.shuffleOn = true;
                        AppState.repeatOn = false;
                        AppState.repeatAllOn = false;
                        AppState.folderSongs = songData;
                        try {
                            delta = (System.currentTimeMillis() - timeClickPause);
                            Log.e("test_click", "delta : " + delta + "   start time = " + timeClickPause);
                            // ignore clicks that follow the previous one too quickly
                            if (delta < 500L) {
                                // The timestamp moves even on a rejected tap, so steady tapping
                                // stays blocked: after a tap accepted at 1000 ms, taps at 1300 and
                                // 1700 ms give deltas of 300 and 400 and are both ignored.
                                timeClickPause = System.currentTimeMillis();
                                // This return leaves onClick entirely, so a rejected tap does not
                                // open PlaySongActivity either.
                                return;
                            }
                            if (songData.isEmpty()) {
                                ToastHelper.showToast(FolderSongActivity.this, "No Media");

                            } else {
                                musicPlayerService = MusicPlayerService.getInstance();
                                // While AppState.searching is false, the tap sets it and plays
                                // index 0 of the list; after that the tap toggles pause, and only
                                // if the service already holds a media player.
                                if (!AppState.searching) {
                                    AppState.searching = true;
                                    AppState.pageNumber = 0;
                                    musicPlayerService.playTrack(songData.get(AppState.pageNumber).getPath(), songData.get(AppState.pageNumber).getTitle(), songData.get(AppState.pageNumber).getArtist(), songData.get(AppState.pageNumber).getAlbumId());
                                } else if (musicPlayerService.getMediaPlayer() != null) {
                                    AppState.searching = true;
                                    musicPlayerService.togglePlayPause();
                                }
                            }
                            timeClickPause = System.currentTimeMillis();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Reached after every accepted tap, including the empty-list toast, so the
                        // player screen opens even when there is no media.
                        Intent intent = new Intent(FolderSongActivity.this, PlaySongActivity.class);
                        startActivity(intent);
                    } catch (Exception e) {

                    }
                }
            });
            // Tapping the mini-player bar only opens the full player and leaves playback
            // unchanged.
            layout_play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(FolderSongActivity.this, PlaySongActivity.class);
                    startActivity(intent);
                }
            });

            image_play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        delta = (System.currentTimeMillis() - timeClickPause);
                        if (delta < 500L) {
                            timeClickPause = System.currentTimeMillis();
                            return;
                        }
                        if (songData.isEmpty()) {
                            ToastHelper.showToast(FolderSongActivity.this, "No Media");

                        } else {
                            musicPlayerService = MusicPlayerService.getInstance();
                            if (!AppState.searching) {
                                AppState.searching = true;
                                AppState.pageNumber = 0;
                                musicPlayerService.playTrack(songData.get(AppState.pageNumber).getPath(), songData.get(AppState.pageNumber).getTitle(), songData.get(AppState.pageNumber).getArtist(), songData.get(AppState.pageNumber).getAlbumId());
                            } else if (musicPlayerService.getMediaPlayer() != null) {
                                AppState.searching = true;
                                musicPlayerService.togglePlayPause();
                            }
                        }
                        timeClickPause = System.currentTimeMillis();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Runs after every tap, including debounced ones, and rebinds all rows.
                    differentAllSongAdapter.notifyDataSetChanged();
                }
            });

            image_next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getEventBus in this class has no case for this label, so this screen ignores
                    // its own post.
                    EventBus.getDefault().post(new LabelItem("volume_booster_next"));


                    musicPlayerService = MusicPlayerService.getInstance();
                    // The service instance exists only once the service has been created.
                    if (musicPlayerService != null)
                        musicPlayerService.playNext();
                }
            });

        } catch (Exception e) {
        }
    }

    /**
     * Looks up the views, binds the adapter over the static list, sets the title and song count,
     * picks the play or pause icon from a new MusicPlayerService's isPlaying, then fills the song
     * header and starts the banner load.
     */
    private void init() {


        // A missing "name" extra gives null, which setText shows as empty text.
        title = getIntent().getStringExtra("name");
        txt_title = (TextView) findViewById(R.id.txt_title);
        txt_title.setText(title);
        total_song = (TextView) findViewById(R.id.total_song);
        image_back = (ImageView) findViewById(R.id.image_back);
        all_song_recyclerview = (AlphabetIndexFastScrollRecyclerView) findViewById(R.id.all_song_recyclerview);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        all_song_recyclerview.setLayoutManager(layoutManager);
        // The adapter receives the list object itself plus a CommucationListSong callback for row
        // taps and menu taps.
        differentAllSongAdapter = new SongListAdapter(this, songData, new CommucationListSong());
        all_song_recyclerview.setAdapter(differentAllSongAdapter);


        musicPlayerService = new MusicPlayerService();
        layout_play = (LinearLayout) findViewById(R.id.layout_play);
        song_progressbar = (ProgressBar) findViewById(R.id.song_progressbar);
        // A 0 to 100 scale; updateSeekBar writes event counts into it directly.
        song_progressbar.setMax(100);

        image_current_song = (CircleImageView) findViewById(R.id.image_current_song);
        txt_currnt_song_name = (TextView) findViewById(R.id.txt_currnt_song_name);
        txt_current_song_artist = (TextView) findViewById(R.id.txt_current_song_artist);

        image_play = (ImageView) findViewById(R.id.image_play);
        image_next = (ImageView) findViewById(R.id.image_next);
        layout_shuffle = (LinearLayout) findViewById(R.id.layout_shuffle);
        // The size is read once here, and only the delete flow updates it afterwards.
        total_song.setText("Total " + songData.size());
        musicPlayerService = new MusicPlayerService();
        if (musicPlayerService.isPlaying()) {
            image_play.setImageResource(R.drawable.pause);
        } else {
            image_play.setImageResource(R.drawable.play);

        }

        updateSongInfor();
        loadBannerAds();

    }


    @Override
    protected void onDestroy() {
        // Pairs with onStart, so events keep arriving while the screen is stopped, until it is
        // destroyed.
        super.onDestroy();
        try {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        } catch (EventBusException exception) {
            exception.printStackTrace();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            // The isRegistered check keeps a repeated onStart from registering twice, which
            // EventBus rejects with an EventBusException.
            if (!EventBus.getDefault().isRegistered(FolderSongActivity.this)) {
                EventBus.getDefault().register(FolderSongActivity.this);
            }
        } catch (EventBusException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Callbacks from SongListAdapter for a tap on a row and for the row's menu button.
     */
    class CommucationListSong implements SongListAdapter.SongListListener {

        @Override
        public void clickSong(int p) {

            AppState.folderSongs = songData;
            // Tapping row 3 twice plays it once: the first tap sets both values to 3, and the
            // second finds both equal, so it skips playTrack but still updates last played and
            // recent.
            if (p != currentPlaying || p != AppState.pageNumber) {


                currentPlaying = p;
                AppState.pageNumber = p;
                AppState.searching = true;
                try {
                    musicPlayerService = MusicPlayerService.getInstance();
                    // Without a service instance nothing is played here, yet pageNumber and the
                    // preference updates below still change.
                    if (musicPlayerService != null && AppState.folderSongs != null && AppState.folderSongs.size() > 0) {

                        musicPlayerService.playTrack(AppState.folderSongs.get(AppState.pageNumber).getPath(),
                                AppState.folderSongs.get(AppState.pageNumber).getTitle(),
                                AppState.folderSongs.get(AppState.pageNumber).getArtist(),
                                AppState.folderSongs.get(AppState.pageNumber).getAlbumId());
                    }
                } catch (Exception e) {
                }
            }
            PreferenceHelper.setLastPlayed(FolderSongActivity.this, gson.toJson(AppState.folderSongs.get(AppState.pageNumber)));
            ArrayList<SongData> allFileDatas = new ArrayList<>();
            // An empty stored string means there is no recent list yet, so the list stays empty
            // and the song is added in the else branch.
            if (!PreferenceHelper.getRecent(FolderSongActivity.this).equals("")) {
                allFileDatas = gson.fromJson(PreferenceHelper.getRecent(FolderSongActivity.this), type1);
            }
            // The probe below carries only the path, so whether it matches a stored entry is
            // decided by SongData.equals.
            if (allFileDatas.size() != 0) {

                SongData s = new SongData();

                s.setPath(AppState.folderSongs.get(AppState.pageNumber).getPath());

                if (!allFileDatas.contains(s)) {
                    allFileDatas.add(AppState.folderSongs.get(AppState.pageNumber));
                }
            } else {
                allFileDatas.add(AppState.folderSongs.get(AppState.pageNumber));
            }
            // The whole list is rewritten each time, and new songs are appended at the end.
            PreferenceHelper.setRecent(FolderSongActivity.this, gson.toJson(allFileDatas));
        }

        @Override
        public void clickMenu(final int pos) {
            getBaseBottomDialog = BottomDialogBuilder.create(getSupportFragmentManager()).setViewListener(new BottomDialogBuilder.BindViewCallback() {
                @Override
                public void bindView(View v) {
                    initView(pos, v);
                }
            })
                    .setLayoutRes(R.layout.dialog_all_song_fragment)
                    .setDimAmount(0.5F)
                    .setTag("BottomDialog")
                    .show();
        }
    }

    /**
     * Fetches the menu options from the inflated sheet and attaches handlers that each close the
     * sheet and act on songData.get(pos); the option fields are overwritten each time a menu
     * opens.
     */
    private void initView(final int pos, View view) {
        add_to_playlist = (TextView) view.findViewById(R.id.add_to_playlist);
        set_as_ringtone = (TextView) view.findViewById(R.id.set_as_ringtone);
        delete_song_file = (TextView) view.findViewById(R.id.delete_song_file);
        add_favorite_list = (TextView) view.findViewById(R.id.add_favorite_list);
        song_detail = (TextView) view.findViewById(R.id.song_detail);
        share = (TextView) view.findViewById(R.id.share);

        add_to_playlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getBaseBottomDialog.dismiss();
                try {
                    AdHelper.showAd(3);
                } catch (Exception e) {
                }

                Log.d("TAG", "onClick45555: " + songData.get(pos).getPath());
                SongActions.showPlaylistPicker(FolderSongActivity.this, getSupportFragmentManager(), songData.get(pos), 0);
            }
        });

        set_as_ringtone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getBaseBottomDialog.dismiss();
                SongActions.setAsRingtone(FolderSongActivity.this, songData.get(pos));
            }
        });
        // Reads the favorites JSON, appends this song unless a path-only probe equals a stored
        // entry, and writes the list back; "Added" is shown even when the song was already there.
        add_favorite_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getBaseBottomDialog.dismiss();

                ArrayList<SongData> allFileDatas = new ArrayList<>();
                if (!PreferenceHelper.getFavoriteSongs(FolderSongActivity.this).equals("")) {
                    allFileDatas = gson.fromJson(PreferenceHelper.getFavoriteSongs(FolderSongActivity.this), type);
                }
                SongData probe = new SongData();
                probe.setPath(songData.get(pos).getPath());

                if (!allFileDatas.contains(probe)) {
                    allFileDatas.add(songData.get(pos));
                }

                PreferenceHelper.setFavoriteSongs(FolderSongActivity.this, gson.toJson(allFileDatas));
                ToastHelper.showToast(FolderSongActivity.this, "Added");
            }
        });
        // Swaps the menu sheet for a confirmation sheet; the deletion itself happens only in
        // initDelete's delete button.
        delete_song_file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                getBaseBottomDialog.dismiss();
                try {
                    AdHelper.showAd(3);
                } catch (Exception e) {

                }
                baseBottomDialog = BottomDialogBuilder.create(getSupportFragmentManager()).setViewListener(new BottomDialogBuilder.BindViewCallback() {
                    @Override
                    public void bindView(View v) {
                        initDelete(v, pos);
                    }
                })
                        .setLayoutRes(R.layout.dialog_delete)
                        .setDimAmount(0.5F)
                        .setTag("BottomDialog")
                        .show();
            }
        });

        song_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getBaseBottomDialog.dismiss();
                try {
                    AdHelper.showAd(3);
                } catch (Exception e) {
                }
                SongActions.showSongDetails(FolderSongActivity.this, songData.get(pos));
            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                getBaseBottomDialog.dismiss();
                SongActions.shareAudio(FolderSongActivity.this, songData.get(pos).getPath());
            }
        });

    }

    /**
     * Binds the confirmation buttons; delete removes the file through a content URI, strips the
     * song from the recent list, favorites and the playlist database, then updates the folder
     * list, AppState and the screen.
     */
    private void initDelete(View view, final int pos) {

        Button btn_cancel = view.findViewById(R.id.btn_cancel);
        Button btn_delete = view.findViewById(R.id.btn_delete);

        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {



                File fDelete = new File(songData.get(pos).getPath());
                // The authority is the package name plus ".provider", which must match a
                // FileProvider declared for the app, or getUriForFile throws.
                Uri fileUri = FileProvider.getUriForFile(FolderSongActivity.this,
                        FolderSongActivity.this.getPackageName() + ".provider", fDelete);
                getContentResolver().delete(fileUri, null, null);


                if (!PreferenceHelper.getRecent(FolderSongActivity.this).equals("")) {
                    allFileDatas1 = gson.fromJson(PreferenceHelper.getRecent(FolderSongActivity.this), type);
                }
                // Removal here uses the full SongData from the folder list, so the match again
                // rests on SongData.equals.
                if (allFileDatas1.contains(songData.get(pos))) {
                    allFileDatas1.remove(songData.get(pos));

                }
                PreferenceHelper.setRecent(FolderSongActivity.this, gson.toJson(allFileDatas1));

                // The reset keeps an empty favorites string from leaving the recent list in the
                // scratch field, where it would then be saved as favorites.
                allFileDatas1 = new ArrayList<>();
                if (!PreferenceHelper.getFavoriteSongs(FolderSongActivity.this).equals("")) {
                    allFileDatas1 = gson.fromJson(PreferenceHelper.getFavoriteSongs(FolderSongActivity.this), type);
                }
                if (allFileDatas1.contains(songData.get(pos))) {
                    allFileDatas1.remove(songData.get(pos));

                }

                PreferenceHelper.setFavoriteSongs(FolderSongActivity.this, gson.toJson(allFileDatas1));

                // open and close bracket the single deleteSongByPath call, which matches on the
                // file path.
                PlaylistDatabase db = new PlaylistDatabase(FolderSongActivity.this);
                db.open();
                db.deleteSongByPath(songData.get(pos).getPath());
                db.close();

                // Removing from the static list also changes AppState.folderSongs when it points
                // at this list; for example, deleting row 2 while row 5 plays leaves pageNumber at
                // 4, the same song.
                songData.remove(pos);
                // A song removed above the playing one moves the playing one up a row.
                if (pos < AppState.pageNumber)
                    AppState.pageNumber--;
                AppState.folderSongs = songData;
                differentAllSongAdapter = new SongListAdapter(FolderSongActivity.this, songData, new CommucationListSong());
                all_song_recyclerview.setAdapter(differentAllSongAdapter);
                differentAllSongAdapter.notifyDataSetChanged();

                baseBottomDialog.dismiss();

                total_song.setText("Total " + songData.size());
                ToastHelper.showToast(FolderSongActivity.this, "Deleted");
                // An emptied folder closes the screen.
                if (songData.size() == 0) {
                    finish();
                }
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                baseBottomDialog.dismiss();
            }
        });


    }

    /**
     * Replaces the static list that init and every handler read; init reads it once for the
     * adapter and the count, so the call takes effect for screens created after it.
     */
    public void getArrayList(ArrayList<SongData> songData) {
        FolderSongActivity.songData = songData;
    }

    @Subscribe
    public void getEventBus(LabelItem labelItem) {
        switch (labelItem.getTitle()) {
            case "volume_booster_play": {
                Log.d("getEventBus11", "ACTION_PLAY");
                image_play.setImageResource(R.drawable.pause);
                // Keeps AppState.paused in step with the icon shown.
                AppState.paused = false;
                break;
            }
            case "volume_booster_pause": {
                Log.d("getEventBus11", "ACTION_PAUSE");
                image_play.setImageResource(R.drawable.play);
                AppState.paused = true;


                break;
            }
            case "volum_booster_update_song_info": {
                // A track change: shows the pause icon, refreshes the header, then repeats
                // clickSong's last-played and recent bookkeeping for the song at
                // AppState.pageNumber.
                image_play.setImageResource(R.drawable.pause);
                updateSongInfor();
                PreferenceHelper.setLastPlayed(FolderSongActivity.this, gson.toJson((AppState.folderSongs.get(AppState.pageNumber))));
                ArrayList<SongData> allFileDatas = new ArrayList<>();
                if (!PreferenceHelper.getRecent(FolderSongActivity.this).equals("")) {
                    allFileDatas = gson.fromJson(PreferenceHelper.getRecent(FolderSongActivity.this), type1);
                }
                if (allFileDatas.size() != 0) {

                    SongData s = new SongData();

                    s.setPath(AppState.folderSongs.get(AppState.pageNumber).getPath());

                    if (!allFileDatas.contains(s)) {
                        allFileDatas.add(AppState.folderSongs.get(AppState.pageNumber));
                    }
                } else {
                    allFileDatas.add(AppState.folderSongs.get(AppState.pageNumber));
                }
                PreferenceHelper.setRecent(FolderSongActivity.this, gson.toJson(allFileDatas));

                break;
            }
            case "volum_booster_update_currentime": {
                // The event's count becomes the progress of the 0 to 100 bar.
                updateSeekBar(labelItem);
                break;
            }


        }
    }


    public void updateSeekBar(LabelItem labelItem) {

        // ProgressBar clamps values outside 0 to max, so a count above 100 shows as full.
        song_progressbar.setProgress(labelItem.getCount());
    }

    /**
     * Fills the mini-player header from AppState.folderSongs at AppState.pageNumber; a null list
     * or an out-of-range index is caught and printed, and the previous text stays.
     */
    public void updateSongInfor() {
        try {
            txt_currnt_song_name.setText(AppState.folderSongs.get(AppState.pageNumber).getTitle());
            txt_current_song_artist.setText(AppState.folderSongs.get(AppState.pageNumber).getArtist());

            // Album art comes from the MediaStore album-art content URI for the song's album id,
            // and disk_player shows while it loads.
            String uri = "content://media/external/audio/albumart/" + AppState.folderSongs.get(AppState.pageNumber).getAlbumId();
            // Skipped once the activity is finishing, so no image load starts for a screen that is
            // closing.
            if (!isFinishing()) {
                Glide.with(FolderSongActivity.this).load(uri).apply(new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.disk_player)).into(image_current_song);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the banner hidden until an ad loads, then shows it only if the folder has fewer than
     * 10 songs; with 12 songs it stays gone, and a failed load just clears adLoaded.
     */
    private void loadBannerAds() {
        AdView mAdView = findViewById(R.id.adView);
        mAdView.setVisibility(View.GONE);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);

                adLoaded = false;
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adLoaded = true;
                // The size is checked when the ad arrives, so songs deleted before then count
                // toward the limit.
                if (songData.size() < 10) {
                    mAdView.setVisibility(View.VISIBLE);
                }

            }
        });
        mAdView.loadAd(adRequest);


    }
}
