/*
 * Builds the now-playing screen for the song at AppState.pageNumber in AppState.folderSongs. The
 * screen shows a circular visualizer tied to the shared player's audio session, spinning album
 * art, a shuffle/repeat toggle, a favorite heart and a bottom menu of song actions. onCreateView
 * inflates the layout and calls initViews, which reads AppState and the stored favorites once and
 * wires every listener. The menu opens a bottom dialog bound by setupDialogActions, and its delete
 * entry opens a second dialog bound by setupDeleteConfirm. Favorites and recents are Gson JSON
 * lists kept through PreferenceHelper, and EventBus song-change events registered in onStart
 * refresh the art and heart.
 */
package com.music.player.freemusic.mp3musicdownload.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.admodule.ads.AdHelper;
import com.bumptech.glide.Glide;
import com.music.player.freemusic.mp3musicdownload.R;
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
import com.music.player.freemusic.mp3musicdownload.visualizer.CircleBarVisualizer;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class VisualizerFragment extends Fragment {

    /**
     * Shared by every read and write of the favorites and recents JSON lists in this fragment.
     */
    com.google.gson.Gson gson = new com.google.gson.Gson();
    /**
     * The anonymous TypeToken subclass keeps the generic type, so Gson builds an ArrayList of
     * SongData instead of a list of generic maps.
     */
    Type songListType = new com.google.gson.reflect.TypeToken<ArrayList<SongData>>() {
    }.getType();
    /**
     * Scratch list reused by the delete confirmation, first for recents and then for favorites.
     */
    ArrayList<SongData> songs = new ArrayList<>();
    /**
     * Assigned when delete is chosen in the menu; setupDeleteConfirm dismisses it from both of its
     * buttons.
     */
    public BaseBottomDialog deleteDialog;
    private View rootView;
    private ImageView menuImage, repeatImage, favImage, createPlaylistImage;
    /**
     * The song action menu; each menu action dismisses it before doing its work.
     */
    private BaseBottomDialog bottomDialog;
    private CircleBarVisualizer visualizer;
    private CircleImageView circleImage;
    /**
     * Mirrors whether the current song's path was found in favorites; each heart tap flips it
     * together with the icon.
     */
    private boolean isFavorite = false;
    private MusicPlayerService musicService;
    private Activity activity;
    private RelativeLayout circleLayout;
    private TextView addToPlaylistView;
    private TextView setAsRingtoneView;
    private TextView deleteSongView;
    private TextView songDetailView;
    private TextView shareView;
    /**
     * Cycles 0 -> 1 -> 2 -> 0 on each tap, going on from the mode whose icon the AppState flags
     * select below.
     */
    private int repeatMode = 0;
    /**
     * Starts empty so contains checks work when nothing is stored; it is reloaded from preferences
     * before each toggle and on song change.
     */
    private ArrayList<SongData> favorites = new ArrayList<>();


    @SuppressLint("ValidFragment")
    public VisualizerFragment(Activity activity) {
        this.activity = activity;
    }

    /**
     * Used when the framework recreates the fragment; activity is then set only by onAttach, which
     * runs before onCreateView.
     */
    public VisualizerFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_visualizer, container, false);
        // Must follow the rootView assignment, since every findViewById below goes through
        // rootView.
        initViews();
        return rootView;
    }

    /**
     * Everything here reads AppState at the moment the view is built; a later song change only
     * refreshes the album art and the heart, through the event handler.
     */
    private void initViews() {

        // From API 23 on, if the app may not write system settings, the settings screen opens each
        // time this view is built; the code does not wait for the result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(activity)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                startActivity(intent);
            }
        }

        circleLayout = rootView.findViewById(R.id.circle_layout);
        createPlaylistImage = rootView.findViewById(R.id.create_playlist);
        menuImage = rootView.findViewById(R.id.menu_image);

        // Size the album art relative to the surrounding layout once it has been measured
        circleLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The art takes the layout's size divided by 1.58, so a 790 by 632 px layout gives
                // a 500 by 400 px image. circleImage is assigned further down, but this callback
                // runs only after a layout pass, when it is already set.
                circleImage.getLayoutParams().width = (int) (circleLayout.getWidth() / 1.58);
                circleImage.getLayoutParams().height = (int) (circleLayout.getHeight() / 1.58);
                // Removing the listener makes the sizing run once, not on every later layout pass.
                circleLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        visualizer = rootView.findViewById(R.id.circle_visualizer);
        circleImage = rootView.findViewById(R.id.circle_imageview);

        visualizer.setColor(android.support.v4.content.ContextCompat.getColor(activity, R.color.below_text_color));

        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;

        // Views are not measured yet at this point, so the logged sizes come from before layout.
        Log.d("TAG", "init: "+visualizer.getWidth()+"   "+visualizer.getHeight()+"   \n"+
                circleImage.getWidth()+"   "+circleImage.getHeight());


        musicService = MusicPlayerService.getInstance();

        // Any failure here, such as a missing service instance, is only logged, and the visualizer
        // is then left unbound.
        try {
            if (musicService.getMediaPlayer() != null) {
                Log.d("TAG", "init: "+MusicPlayerService.mediaPlayer.getAudioSessionId());

                // The visualizer reads the player's audio session id, so its bars follow whatever
                // that player outputs.
                visualizer.setPlayer(musicService.getMediaPlayer().getAudioSessionId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The album art URI is the MediaStore album-art path plus the current song's album id.
            // An empty list or an out-of-range pageNumber throws here, and the art is left as it
            // was.
            String imgstr = "content://media/external/audio/albumart/" + AppState.folderSongs.get(AppState.pageNumber).getAlbumId();
            // Glide is not started for a finishing activity; while the image loads, the
            // disk_player placeholder is shown.
            if (!activity.isFinishing()) {
                Glide.with(activity).load(imgstr).apply(new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.disk_player)).into(circleImage);
            }
        } catch (Exception e) {
        }

        // Opens the playlist picker for the current song, and does nothing when the song list is
        // empty.
        createPlaylistImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (AppState.folderSongs.size() != 0) {
                        SongActions.showPlaylistPicker(activity, getChildFragmentManager(), AppState.folderSongs.get(AppState.pageNumber), 0);
                    }
                } catch (Exception e) {
                }
            }
        });

        menuImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // bindView reads AppState.pageNumber when the dialog binds, so every menu action
                // targets the song that was current when the menu opened.
                bottomDialog = BottomDialogBuilder.create(getChildFragmentManager())
                        .setViewListener(new BottomDialogBuilder.BindViewCallback() {
                            @Override
                            public void bindView(View v) {
                                setupDialogActions(AppState.pageNumber, v);
                            }
                        })
                        .setLayoutRes(R.layout.dialog_all_song_fragment)
                        .setDimAmount(0.5f)
                        .setTag("BottomDialog")
                        .show();
            }
        });

        // Spin the album art continuously
        final RotateAnimation rotateAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        // One full turn takes 15 s, which is 24 degrees per second; the linear interpolator keeps
        // the speed even and the animation repeats without end.
        rotateAnimation.setDuration(15000);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatCount(Animation.INFINITE);

        // The Handler uses the looper of the thread running initViews, which is the UI thread, and
        // starts the spin half a second after the view is built.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                circleImage.startAnimation(rotateAnimation);
            }
        }, 500);

        repeatImage = rootView.findViewById(R.id.image_repeat);

        // shuffleOn wins over repeatOn; with neither set, the "all" icon shows.
        if (AppState.shuffleOn) {
            repeatImage.setImageResource(R.drawable.shuffle);
            // repeatMode records the icon shown, so the first tap moves on from here: 1 to 2, 2 to
            // 0, 0 to 1.
            repeatMode = 1;
        } else if (AppState.repeatOn) {
            repeatImage.setImageResource(R.drawable.repeat);
            repeatMode = 2;
        } else {
            // This branch only reads the flags; repeatAllOn is written only when a tap reaches
            // mode 0.
            repeatImage.setImageResource(R.drawable.all);
            repeatMode = 0;
        }

        repeatImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each step sets exactly one of shuffleOn, repeatOn and repeatAllOn and clears the
                // other two.
                if (repeatMode == 0) {
                    // Example: starting in shuffle (1), one tap shows repeat (2), and a second tap
                    // shows all (0) with repeatAllOn set.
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

        favImage = rootView.findViewById(R.id.image_fav);
        favImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // Favorites are reloaded before toggling, so changes stored elsewhere are
                    // included; an empty stored string leaves the in-memory list as it is.
                    if (!PreferenceHelper.getFavoriteSongs(activity).equals("")) {
                        favorites = new ArrayList<>();
                        favorites = gson.fromJson(PreferenceHelper.getFavoriteSongs(activity), songListType);
                    }

                    if (isFavorite) {
                        isFavorite = false;
                        favImage.setImageResource(R.drawable.favorite);
                        // A SongData holding only the current path is the probe used for contains
                        // and remove.
                        SongData songData = new SongData();
                        songData.setPath(AppState.folderSongs.get(AppState.pageNumber).getPath());
                        if (favorites.contains(songData)) {
                            favorites.remove(songData);
                            ToastHelper.showToast(activity, "Remove");
                        }
                    } else {
                        isFavorite = true;
                        favImage.setImageResource(R.drawable.favorite_fill);
                        // With an empty list the song is added with no toast; otherwise it is
                        // added, with a toast, only when its path is not already present.
                        if (favorites.size() == 0) {
                            favorites.add(AppState.folderSongs.get(AppState.pageNumber));
                        } else {
                            SongData songData = new SongData();
                            songData.setPath(AppState.folderSongs.get(AppState.pageNumber).getPath());
                            if (!favorites.contains(songData)) {
                                favorites.add(AppState.folderSongs.get(AppState.pageNumber));
                                ToastHelper.showToast(activity, "Added");
                            }
                        }

                    }
                } catch (Exception e) {
                }
                // The write sits outside the try, so the list is saved even if the toggle threw
                // part way through, after the flag and icon may already have flipped.
                PreferenceHelper.setFavoriteSongs(activity, gson.toJson(favorites));
                Log.d("TAG", "onClick: " + favorites.size());
            }
        });

        // The initial load gives the heart below its starting state.
        if (!PreferenceHelper.getFavoriteSongs(activity).equals("")) {
            favorites = new ArrayList<>();
            favorites = gson.fromJson(PreferenceHelper.getFavoriteSongs(activity), songListType);
        }
        try {
            // With no songs the heart keeps its layout drawable and isFavorite stays false.
            if (AppState.folderSongs.size() != 0) {
                SongData songData = new SongData();
                songData.setPath(AppState.folderSongs.get(AppState.pageNumber).getPath());
                if (favorites.contains(songData)) {
                    favImage.setImageResource(R.drawable.favorite_fill);
                    isFavorite = true;
                } else {
                    favImage.setImageResource(R.drawable.favorite);
                    isFavorite = false;
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * position is captured once for the whole dialog, so every action applies to the same index
     * even if playback moves on. Each action checks that folderSongs is non-empty and swallows its
     * own exceptions.
     */
    private void setupDialogActions(final int position, View view) {

        addToPlaylistView = view.findViewById(R.id.add_to_playlist);
        setAsRingtoneView = view.findViewById(R.id.set_as_ringtone);
        deleteSongView = view.findViewById(R.id.delete_song_file);
        songDetailView = view.findViewById(R.id.song_detail);
        shareView = view.findViewById(R.id.share);

        // The entry is hidden, but its listener is still wired.
        addToPlaylistView.setVisibility(View.GONE);
        addToPlaylistView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog.dismiss();
                try {
                    // A failing ad call is ignored so the playlist picker still opens.
                    AdHelper.showAd(3);
                } catch (Exception e) {
                }
                try {
                    if (AppState.folderSongs.size() != 0) {
                        SongActions.showPlaylistPicker(activity, getChildFragmentManager(), AppState.folderSongs.get(position), 0);
                    }
                } catch (Exception e) {
                }
            }
        });

        setAsRingtoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog.dismiss();
                try {
                    if (AppState.folderSongs.size() != 0) {
                        SongActions.setAsRingtone(activity, AppState.folderSongs.get(position));
                    }
                } catch (Exception e) {
                }
            }
        });

        deleteSongView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog.dismiss();
                try {
                    AdHelper.showAd(3);
                } catch (Exception e) {
                }
                // The confirmation dialog is bound to the same position as the menu that opened
                // it.
                deleteDialog = BottomDialogBuilder.create(getChildFragmentManager())
                        .setViewListener(new BottomDialogBuilder.BindViewCallback() {
                            @Override
                            public void bindView(View v) {
                                setupDeleteConfirm(v, position);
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
            public void onClick(View v) {
                bottomDialog.dismiss();
                try {
                    // The ad call sits in the same try as the details, so if it throws the details
                    // are not shown.
                    AdHelper.showAd(1);
                    if (AppState.folderSongs.size() != 0) {
                        SongActions.showSongDetails(activity, AppState.folderSongs.get(position));
                    }
                } catch (Exception e) {

                }
            }
        });

        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog.dismiss();
                try {
                    if (AppState.folderSongs.size() != 0) {
                        SongActions.shareAudio(activity, AppState.folderSongs.get(position).getPath());
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * All cleanup of a deleted song happens in the delete handler, keyed on
     * folderSongs.get(position) until the removal step.
     */
    private void setupDeleteConfirm(View v, int position) {
        Button cancelBtn = v.findViewById(R.id.btn_cancel);
        Button deleteBtn = v.findViewById(R.id.btn_delete);

        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (AppState.folderSongs.size() != 0) {
                        // The path is mapped through the app's FileProvider authority (package
                        // name plus ".provider"), and that URI is passed to the content resolver
                        // for deletion.
                        File file = new File(AppState.folderSongs.get(position).getPath());
                        Uri uri = FileProvider.getUriForFile(activity,
                                activity.getPackageName() + ".provider",
                                file);
                        activity.getContentResolver().delete(uri, null, null);

                        // Recents are loaded only when stored; the matching song object is removed
                        // and the list is written back.
                        if (!PreferenceHelper.getRecent(activity).equals("")) {
                            songs = gson.fromJson(PreferenceHelper.getRecent(activity), songListType);
                        }
                        if (songs.contains(AppState.folderSongs.get(position))) {
                            songs.remove(AppState.folderSongs.get(position));
                        }
                        PreferenceHelper.setRecent(activity, gson.toJson(songs));

                        // Resetting the list keeps recents from being written as favorites when no
                        // favorites are stored.
                        songs = new ArrayList<>();
                        if (!PreferenceHelper.getFavoriteSongs(activity).equals("")) {
                            songs = gson.fromJson(PreferenceHelper.getFavoriteSongs(activity), songListType);
                        }
                        if (songs.contains(AppState.folderSongs.get(position))) {
                            songs.remove(AppState.folderSongs.get(position));
                        }
                        PreferenceHelper.setFavoriteSongs(activity, gson.toJson(songs));


                        // Playlist entries are removed by path, so the song leaves every playlist
                        // that holds that path.
                        PlaylistDatabase db = new PlaylistDatabase(activity);
                        db.open();
                        db.deleteSongByPath(AppState.folderSongs.get(position).getPath());
                        db.close();

                        // Must come after the cleanup above, which all reads folderSongs.get(position);
                        // once removed, index position points at the following song.
                        AppState.folderSongs.remove(AppState.folderSongs.get(position));
                        // This fragment's own handler has no case for this title, so here it only
                        // reaches other subscribers.
                        org.greenrobot.eventbus.EventBus.getDefault().post(new LabelItem("volume_booster_next"));
                        musicService = MusicPlayerService.getInstance();

                        // The service moves to the next song after the list has already lost the
                        // deleted entry.
                        musicService.playNext();

                        ToastHelper.showToast(activity, "Deleted");

                        // Reached only when deletion succeeds; after an exception the confirmation
                        // dialog stays open.
                        deleteDialog.dismiss();
                    }
                } catch (Exception e) {
                }
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the confirmation; the menu was already dismissed when delete
                // was chosen.
                deleteDialog.dismiss();
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast assumes the host is an Activity; this value replaces any activity passed to the
        // constructor.
        activity = (Activity) context;
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // The isRegistered check stops a second register call from throwing when onStart runs
            // again.
            if (!org.greenrobot.eventbus.EventBus.getDefault().isRegistered(this)) {
                org.greenrobot.eventbus.EventBus.getDefault().register(this);
            }
        } catch (org.greenrobot.eventbus.EventBusException e) {
            e.printStackTrace();
        }
    }

    @org.greenrobot.eventbus.Subscribe
    public void getEventBus(LabelItem item) {
        switch (item.getTitle()) {
            case "volume_booster_play":
                Log.d("getEventBus11", "ACTION_PLAY");
                break;

            case "volume_booster_pause":
                Log.d("getEventBus11", "ACTION_PAUSE");
                break;

            case "volum_booster_update_song_info":
                try {
                    String imgstr = "content://media/external/audio/albumart/" + AppState.folderSongs.get(AppState.pageNumber).getAlbumId();
                    if (!activity.isFinishing()) {
                        Glide.with(activity).load(imgstr).apply(new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.disk_player)).into(circleImage);
                    }
                    // The heart and its flag follow the new song, as initViews sets them.
                    if (!PreferenceHelper.getFavoriteSongs(activity).equals("")) {
                        // With nothing stored, favorites keeps its in-memory contents, and the
                        // check below runs against that list.
                        favorites = gson.fromJson(PreferenceHelper.getFavoriteSongs(activity), songListType);
                    }
                    SongData songData = new SongData();
                    songData.setPath(AppState.folderSongs.get(AppState.pageNumber).getPath());
                    // The probe again carries only the path, so the heart follows the new song the
                    // same way initViews sets it.
                    isFavorite = favorites.contains(songData);
                    favImage.setImageResource(isFavorite ? R.drawable.favorite_fill : R.drawable.favorite);
                } catch (Exception e) {
                }
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            if (org.greenrobot.eventbus.EventBus.getDefault().isRegistered(this)) {
                // Unregistering here pairs with onStart, so no song-info updates arrive while the
                // fragment is stopped.
                org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
            }
        } catch (org.greenrobot.eventbus.EventBusException e) {
            e.printStackTrace();
        }

        try {
            // The visualizer is bound only in initViews, so after release it stays unbound until
            // the view is built again.
            visualizer.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
