package com.music.player.freemusic.mp3musicdownload.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.admodule.AdModule;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.music.player.freemusic.mp3musicdownload.R;
import com.music.player.freemusic.mp3musicdownload.adapter.StatePagerAdapter;
import com.music.player.freemusic.mp3musicdownload.object.SongData;
import com.music.player.freemusic.mp3musicdownload.service.MusicPlayerService;
import com.music.player.freemusic.mp3musicdownload.service.RestartServiceReceiver;
import com.music.player.freemusic.mp3musicdownload.service.SupportService;
import com.music.player.freemusic.mp3musicdownload.util.AdManager;
import com.music.player.freemusic.mp3musicdownload.util.AppState;
import com.music.player.freemusic.mp3musicdownload.util.ItemData;
import com.music.player.freemusic.mp3musicdownload.util.LabelItem;
import com.music.player.freemusic.mp3musicdownload.util.NotificationChannelHelper;
import com.music.player.freemusic.mp3musicdownload.util.PreferenceHelper;
import com.music.player.freemusic.mp3musicdownload.util.ToastHelper;
import com.music.player.freemusic.mp3musicdownload.view.CircleImageView;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewMainActivity extends AppCompatActivity {
    private final static int MY_PERMISSIONS_REQUEST_CODE = 1;
    ViewPager viewPager;
    int selectPos;
    TabLayout tabLayout;
    /**
     * Both arrays are read by tab index, so each must have at least as many entries as the tab
     * layout has tabs.
     */
    int[] iconTab = {R.drawable.all_song, R.drawable.playlist, R.drawable.favorite_fill, R.drawable.recent};
    String[] txtTab = {"All Songs", "Playlists", "Favourites", "Recent"};
    private LinearLayout layout_play;
    private ProgressBar song_progressbar;
    private CircleImageView image_current_song;
    private TextView txt_currnt_song_name;
    private TextView txt_current_song_artist;
    private ImageView image_play;
    private ImageView image_next;
    String[] perms = {"android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.RECORD_AUDIO",
            "android.permission.READ_PHONE_STATE"};
    public MusicPlayerService musicPlayerService;
    private long delta;
    Type type = new TypeToken<ArrayList<SongData>>() {
    }.getType();
    public static String url = "https://api.flickr.com/services/rest/?method=flickr.photosets.getPhotos&api_key=YOUR_FLICKR_API_KEY&user_id=00000000@N00&format=json&photoset_id=72157686077928460&nojsoncallback=1";
    private long timeClickPause = System.currentTimeMillis();
    private Gson gson = new Gson();

    private boolean checkPermission() {
        int writeStorageResult = ContextCompat.checkSelfPermission(NewMainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int recordAudioResult = ContextCompat.checkSelfPermission(NewMainActivity.this, Manifest.permission.RECORD_AUDIO);
        int phoneStateResult = ContextCompat.checkSelfPermission(NewMainActivity.this, Manifest.permission.READ_PHONE_STATE);
        return writeStorageResult == PackageManager.PERMISSION_GRANTED && recordAudioResult == PackageManager.PERMISSION_GRANTED && phoneStateResult == PackageManager.PERMISSION_GRANTED;
    }

    private void click() {
        try {
            layout_play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppState.folderSongs.isEmpty())
                        ToastHelper.showToast(NewMainActivity.this, "No Media");
                    else {
                        Intent intent = new Intent(NewMainActivity.this, PlaySongActivity.class);
                        startActivity(intent);
                    }
                }
            });
            image_play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        delta = System.currentTimeMillis() - timeClickPause;
                        Log.e("test_click", "delta : " + delta + "   start time = " + timeClickPause);
                        // Taps less than 500 ms after the last handled tap are dropped, and each
                        // dropped tap also restarts the window. For example, taps at 1000, 1300
                        // and 1900 ms: the one at 1300 is dropped (delta 300) and the one at 1900
                        // gets through (delta 600). The start time is set when the activity is
                        // built, so a tap in its first 500 ms is dropped too.
                        if (delta < 500) {
                            timeClickPause = System.currentTimeMillis();
                            return;
                        }
                        if (AppState.folderSongs.isEmpty())
                            ToastHelper.showToast(NewMainActivity.this, "No Media");
                        else {
                            musicPlayerService = MusicPlayerService.getInstance();
                            // Before anything has been started, and while the stored position is
                            // 0, the first song is played from scratch. In every other case the
                            // existing player is toggled, but only if it already has a media
                            // player.
                            if (!AppState.searching && AppState.pageNumber == 0) {
                                AppState.searching = true;
                                AppState.pageNumber = 0;
                                // pageNumber must be a valid index into folderSongs here. It comes
                                // from the saved last position in init.
                                musicPlayerService.playTrack(AppState.folderSongs.get(AppState.pageNumber).getPath(),
                                        AppState.folderSongs.get(AppState.pageNumber).getTitle(),
                                        AppState.folderSongs.get(AppState.pageNumber).getArtist(),
                                        AppState.folderSongs.get(AppState.pageNumber).getAlbumId());
                            } else if (musicPlayerService.getMediaPlayer() != null) {
                                AppState.searching = true;
                                musicPlayerService.togglePlayPause();
                            }
                        }
                        timeClickPause = System.currentTimeMillis();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            image_next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The event is posted before the service is asked for the next track.
                    EventBus.getDefault().post(new LabelItem("volume_booster_next"));
                    musicPlayerService = MusicPlayerService.getInstance();
                    musicPlayerService.playNext();
                }
            });
            // The initial song info is filled in only after all listeners are attached.
            updateSongInfor();
        } catch (Exception ex) {

        }

    }

    private void init() {
        AdManager.getInstance().setup(this);
        // Restores the position saved in onDestroy, so the mini player resumes at the same song.
        AppState.pageNumber = PreferenceHelper.getLastPosition(this);
        try {
            // Notification channels exist only from API 26 on. The helper is built just for that
            // and is not kept.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannelHelper nch = new NotificationChannelHelper(NewMainActivity.this);
            }
            startService(new Intent(NewMainActivity.this, MusicPlayerService.class));
            startService(new Intent(NewMainActivity.this, SupportService.class));
            RestartServiceReceiver r = new RestartServiceReceiver();
            registerReceiver(r, new IntentFilter("YouWillNeverKillMe"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        loaddata();
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager.setAdapter(new StatePagerAdapter(getSupportFragmentManager(), NewMainActivity.this));
        // There are four tabs, so a limit of 4 keeps every page alive and switching tabs never
        // rebuilds a fragment.
        viewPager.setOffscreenPageLimit(4);
        tabLayout.setupWithViewPager(viewPager);

        layout_play = findViewById(R.id.layout_play);
        song_progressbar = findViewById(R.id.song_progressbar);
        // A maximum of 100 means the count in update events is read as a percentage. For example,
        // 37 fills 37% of the bar.
        song_progressbar.setMax(100);
        image_current_song = findViewById(R.id.image_current_song);
        txt_currnt_song_name = findViewById(R.id.txt_currnt_song_name);
        txt_current_song_artist = findViewById(R.id.txt_current_song_artist);
        image_play = findViewById(R.id.image_play);
        image_next = findViewById(R.id.image_next);

        musicPlayerService = new MusicPlayerService();
        if (musicPlayerService.isPlaying()) {
            image_play.setImageResource(R.drawable.pause);
            AppState.searching = true;
        } else {
            image_play.setImageResource(R.drawable.play);
            AppState.searching = false;
        }

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            View view1 = LayoutInflater.from(this).inflate(R.layout.item_tablayout, null);
            TextView txt_tab = view1.findViewById(R.id.tabTxt);
            ImageView img_tab = view1.findViewById(R.id.tabIcon);
            txt_tab.setText(txtTab[i]);
            img_tab.setImageDrawable(getResources().getDrawable(iconTab[i]));
            // Tab 0 starts out highlighted to match the pager's first page.
            if (i == 0) {
                txt_tab.setTextColor(getResources().getColor(R.color.white));
                img_tab.setColorFilter(getResources().getColor(R.color.white));
            }
            tabLayout.getTabAt(i).setCustomView(view1);
        }

        tabLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPos = tabLayout.getSelectedTabPosition();
                View view1 = tabLayout.getTabAt(selectPos).getCustomView();
                TextView txt_tab = view1.findViewById(R.id.tabTxt);
                ImageView img_tab = view1.findViewById(R.id.tabIcon);
                txt_tab.setText(txtTab[selectPos]);
                img_tab.setImageDrawable(getResources().getDrawable(iconTab[selectPos]));
                txt_tab.setTextColor(getResources().getColor(R.color.white));
                img_tab.setColorFilter(getResources().getColor(R.color.white));
            }
        });

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                try {
                    selectPos = tabLayout.getSelectedTabPosition();
                    View view1 = tabLayout.getTabAt(selectPos).getCustomView();
                    TextView txt_tab = view1.findViewById(R.id.tabTxt);
                    ImageView img_tab = view1.findViewById(R.id.tabIcon);
                    txt_tab.setText(txtTab[selectPos]);
                    img_tab.setImageDrawable(getResources().getDrawable(iconTab[selectPos]));
                    txt_tab.setTextColor(getResources().getColor(R.color.white));
                    img_tab.setColorFilter(getResources().getColor(R.color.white));
                } catch (Exception ex) {
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                try {
                    // selectPos still holds the value from the last onTabSelected call. The colour
                    // reset therefore lands on the tab chosen before, as long as this runs before
                    // onTabSelected updates selectPos.
                    View view1 = tabLayout.getTabAt(selectPos).getCustomView();
                    TextView txt_tab = view1.findViewById(R.id.tabTxt);
                    ImageView img_tab = view1.findViewById(R.id.tabIcon);
                    txt_tab.setText(txtTab[selectPos]);
                    img_tab.setImageDrawable(getResources().getDrawable(iconTab[selectPos]));
                    txt_tab.setTextColor(getResources().getColor(R.color.progress_color));
                    img_tab.setColorFilter(getResources().getColor(R.color.progress_color));
                } catch (Exception ex) {
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        click();
    }

    private boolean isAppInstalled(String packageName) {
        PackageManager pm = getPackageManager();
        return pm.getLaunchIntentForPackage(packageName) != null;
    }

    private void requestPermission() {
        ActivityCompat.requestPermissions(this, perms, MY_PERMISSIONS_REQUEST_CODE);
    }

    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(NewMainActivity.this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling the permission dialog closes the activity, because the screen
                        // cannot be set up without the permissions.
                        finish();
                    }
                })
                .create()
                .show();
    }

    public void downloadImage(String url, String name) {
        try {
            File direct = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/img_purchase/");
            if (!direct.exists()) {
                direct.mkdirs();
            }
            File f = new File(direct + "/" + name + ".jpg");
            // An image already on disk under the same name is never downloaded again. The name
            // comes from the title suffix, so two entries with the same suffix share one file.
            if (!f.exists()) {
                DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                Uri uri = Uri.parse(url);
                DownloadManager.Request request = new DownloadManager.Request(uri);
                // Downloads may use Wi-Fi or mobile data, but not roaming.
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                        .setAllowedOverRoaming(false)
                        .setTitle(name + ".jpg")
                        .setDescription("Downloading " + name + ".jpg")
                        .setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, "img_purchase/" + name + ".jpg");
                if (downloadManager != null) {
                    downloadManager.enqueue(request);
                }
                File listFile = new File(direct + name + ".jpg");
            }
        } catch (Exception ex) {
        }
    }

    @Subscribe
    public void getEventBus(LabelItem labelItem) {
        // Titles must match the senders' strings exactly, including the "volum_booster" spelling
        // of the last two. Any other title is ignored.
        switch (labelItem.getTitle()) {
            case "volume_booster_play":
                Log.d("getEventBus11", "ACTION_PLAY");
                image_play.setImageResource(R.drawable.pause);
                AppState.paused = false;
                break;
            case "volume_booster_pause":
                Log.d("getEventBus11", "ACTION_PAUSE");
                image_play.setImageResource(R.drawable.play);
                AppState.paused = true;
                break;
            case "volum_booster_update_song_info":
                image_play.setImageResource(R.drawable.pause);
                updateSongInfor();
                // The current song is saved as the last played before the recent list is touched.
                // Both lookups assume pageNumber is in range.
                PreferenceHelper.setLastPlayed(NewMainActivity.this, gson.toJson(AppState.folderSongs.get(AppState.pageNumber)));
                ArrayList<SongData> recent = new ArrayList<>();
                // Only a non-empty stored value is parsed. Otherwise the recent list starts out
                // empty.
                if (!PreferenceHelper.getRecent(NewMainActivity.this).equals("")) {
                    recent = gson.fromJson(PreferenceHelper.getRecent(NewMainActivity.this), type);
                }
                if (recent.size() != 0) {
                    // The probe carries only the path. A duplicate is caught only if SongData
                    // equality is decided by the path.
                    SongData songData = new SongData();
                    songData.setPath(AppState.folderSongs.get(AppState.pageNumber).getPath());
                    if (!recent.contains(songData)) {
                        // New songs go to the end of the list. Nothing here reorders or trims it.
                        recent.add(AppState.folderSongs.get(AppState.pageNumber));
                    }
                } else {
                    recent.add(AppState.folderSongs.get(AppState.pageNumber));
                }
                PreferenceHelper.setRecent(NewMainActivity.this, gson.toJson(recent));
                break;
            case "volum_booster_update_currentime":
                updateSeekBar(labelItem);
                break;
        }
    }

    public void loaddata() {
        StringRequest jsonobj_req = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!response.equals(null)) {

                    // The list is replaced on every response. If a later entry fails to parse, the
                    // list keeps the entries added before it.
                    AppState.playlists = new ArrayList<>();

                    try {
                        JSONObject root = new JSONObject(response);
                        JSONObject photoset = root.getJSONObject("photoset");

                        JSONArray jsonArray = photoset.getJSONArray("photo");
                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject jsonobject = jsonArray.getJSONObject(i);

                            ItemData itemData = new ItemData();
                            String title = jsonobject.getString("title");
                            // Each title must contain an underscore. The part before it is used as
                            // a package name, and the part after it as the image file name.
                            String[] titleParts = title.split("_");
                            String pkg = titleParts[0];
                            String size = titleParts[1];

                            // Entries whose package has a launch intent on this device are left
                            // out of the list.
                            if(!isAppInstalled(pkg)){
                                // The Flickr photo fields are stored in the song-shaped fields of
                                // ItemData. The image path below is built from those fields.
                                itemData.setTitle(jsonobject.getString("farm"));
                                itemData.setArtist(jsonobject.getString("id"));
                                itemData.setAlbum(jsonobject.getString("server"));
                                itemData.setComposer(jsonobject.getString("secret"));
                                itemData.setAlbumArt(pkg);
                                itemData.setSize(size);

                                itemData.setPath("https://farm" + itemData.getTitle() + ".staticflickr.com/" + itemData.getAlbum() + "/" + itemData.getArtist() + "_"
                                        + itemData.getComposer() + "_s.jpg");

                                downloadImage(itemData.getPath(), itemData.getSize());
                                AppState.playlists.add(itemData);
                            }

                        }

                        Log.d("TAG", "onResponse: " + AppState.playlists.size());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("error is ", "" + volleyError);
            }
        });

        Volley.newRequestQueue(NewMainActivity.this).add(jsonobj_req);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_main);
        viewPager = findViewById(R.id.viewPager);
        // init runs only once the three checked permissions are held. Otherwise it is deferred to
        // onRequestPermissionsResult.
        if (!checkPermission()) {
            requestPermission();
        } else {
            init();
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // The position is saved before teardown so that the next init can restore it.
            PreferenceHelper.setLastPosition(NewMainActivity.this, AppState.pageNumber);
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        } catch (EventBusException e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == MY_PERMISSIONS_REQUEST_CODE) {
            // An empty result means the request was interrupted, and nothing happens then. The
            // results come back in the same order as perms.
            if (grantResults.length > 0) {
                boolean phoneStateGranted = grantResults[3] == PackageManager.PERMISSION_GRANTED;
                boolean writeStorageGranted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                boolean recordAudioGranted = grantResults[2] == PackageManager.PERMISSION_GRANTED;
                if (phoneStateGranted && writeStorageGranted && recordAudioGranted) {
                    Snackbar.make(viewPager, "Permission Granted, Now you can access data and camera.", Snackbar.LENGTH_SHORT).show();
                    AdModule.getInstance().init(NewMainActivity.this);
                    init();
                } else {
                    Snackbar.make(viewPager, "Permission Denied, You cannot access data and camera.", Snackbar.LENGTH_SHORT).show();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // The explaining dialog appears only when a rationale is due for all three
                        // permissions. In every other case the request is repeated right away.
                        if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                                shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO) &&
                                shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)) {
                            showMessageOKCancel("You need to allow access to all the permissions",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            requestPermissions(perms, MY_PERMISSIONS_REQUEST_CODE);
                                        }
                                    });
                        } else {
                            requestPermissions(perms, MY_PERMISSIONS_REQUEST_CODE);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            if (!EventBus.getDefault().isRegistered(NewMainActivity.this)) {
                EventBus.getDefault().register(NewMainActivity.this);
            }
        } catch (EventBusException e) {
            e.printStackTrace();
        }

    }

    public void updateSeekBar(LabelItem labelItem) {
        song_progressbar.setProgress(labelItem.getCount());
    }

    public void updateSongInfor() {
        int interval = 0;
        try {
            if (AppState.folderSongs.size() >= 0) {
                // Song info is refreshed 2 s later, which gives the service time to update the
                // current position first.
                interval = 2000; // Delay of updating song info after 2s
            }
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    try {
                        // An empty song list leaves the mini player's labels and art unchanged.
                        if (AppState.folderSongs.size() != 0) {
                            txt_currnt_song_name.setText(AppState.folderSongs.get(AppState.pageNumber).getTitle());
                            txt_current_song_artist.setText(AppState.folderSongs.get(AppState.pageNumber).getArtist());
                            // Album art is looked up in the media store by the song's album id.
                            String urlArt = "content://media/external/audio/albumart/" + AppState.folderSongs.get(AppState.pageNumber).getAlbumId();
                            // No image load is started once the activity is finishing, because the
                            // delayed task can outlive it.
                            if (!isFinishing()) {
                                Glide.with(NewMainActivity.this).load(urlArt).apply(new RequestOptions().placeholder(R.drawable.disk_player)).into(image_current_song);
                            }
                        }
                    } catch (Exception ex) {

                    }
                }
            }, interval);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
