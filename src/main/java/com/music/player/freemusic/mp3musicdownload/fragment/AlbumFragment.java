/*
 * Lists the device's albums from the MediaStore in a fast-scroll RecyclerView, keeping only albums
 * that still have song files on disk. Each onResume, or a visible hint while AppState.reloadAlbums
 * is set, rebuilds the views and banner and then starts LoadAlbumsTask. In that task, loadAlbums
 * runs in the background and calls loadSongsForAlbum once per album name, which caches each
 * album's songs in the static albumSongs map. The task then hands the album list to an
 * AlbumAdapter, whose clicks open FolderSongActivity with the cached songs or show a playlist
 * picker. The static activity field must be set, by the constructor or onAttach, before any load
 * runs.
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
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.music.player.freemusic.mp3musicdownload.R;
import com.music.player.freemusic.mp3musicdownload.activity.FolderSongActivity;
import com.music.player.freemusic.mp3musicdownload.adapter.AlbumAdapter;
import com.music.player.freemusic.mp3musicdownload.adapter.AlbumAdapter.AlbumClickListener;
import com.music.player.freemusic.mp3musicdownload.object.SongData;
import com.music.player.freemusic.mp3musicdownload.util.AppState;
import com.music.player.freemusic.mp3musicdownload.util.SongActions;
import com.music.player.freemusic.mp3musicdownload.util.TimeFormatter;
import com.music.player.freemusic.mp3musicdownload.view.SquareImageView;
import com.music.player.freemusic.mp3musicdownload.view.fastscrollrecyclerview.AlphabetIndexFastScrollRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint({"ValidFragment"})
public class AlbumFragment extends Fragment {
    // Shared by all instances and by the static loader; each attach overwrites it with the latest
    // host.
    public static Activity activity;
    // Maps an album name to that album's existing songs. loadSongsForAlbum fills it on the load
    // thread and AlbumItemListener reads it on click; entries are replaced per album, never
    // removed.
    public static HashMap<String, ArrayList<SongData>> albumSongs = new HashMap();
    public AlphabetIndexFastScrollRecyclerView recyclerView;
    private View rootView;
    // Backs the adapter, so an adapter position indexes straight into it in both click handlers.
    private ArrayList<SongData> songs;
    private ProgressBar progressBar;
    private LinearLayout noPlaylistLayout;

    // Stores the parent in the shared static field. The onAttach(Context) override replaces it again
    // on attach.
    public AlbumFragment(Activity parent) {
        activity = parent;
    }

    public AlbumFragment() {

    }

    // Makes a new, empty songs list each time, which a load's own list replaces when it ends. The
    // progress and empty-state views start hidden.
    private void initViews() {
        this.songs = new ArrayList();
        this.recyclerView = (AlphabetIndexFastScrollRecyclerView) this.rootView.findViewById(R.id.all_song_recyclerview);
        // Uses the static activity as context, so the fragment must already be attached.
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        this.recyclerView.setLayoutManager(layoutManager);
        this.progressBar = (ProgressBar) this.rootView.findViewById(R.id.progressView);
        this.progressBar.setVisibility(View.GONE);
        this.noPlaylistLayout = (LinearLayout) this.rootView.findViewById(R.id.noplaylistlayout);
        this.noPlaylistLayout.setVisibility(View.GONE);
    }

    // Caches the album's songs whose files still exist and returns how many there are
    public static int loadSongsForAlbum(String album) {
        int count = 0;
        Cursor cursor = null;
        try {
            // Queries every audio row whose album column equals the name. If no row matches,
            // moveToFirst returns false and the first getString throws, so the catch returns 0 and
            // no map entry is written for that name.
            cursor = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, "album = ?", new String[]{album}, null);
            ArrayList songlist = new ArrayList();
            cursor.moveToFirst();
            while (true) {
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String artist = cursor.getString(cursor.getColumnIndex("artist"));
                String songAlbum = cursor.getString(cursor.getColumnIndex("album"));
                long duration = cursor.getLong(cursor.getColumnIndex("duration"));
                String path = cursor.getString(cursor.getColumnIndex("_data"));
                long albumId = cursor.getLong(cursor.getColumnIndex("album_id"));
                String songId = cursor.getString(cursor.getColumnIndex("_id"));
                String songSize = cursor.getString(cursor.getColumnIndexOrThrow("_size"));
                SongData songdata = new SongData();
                songdata.setTitle(title);
                songdata.setSize(songSize);
                songdata.setAlbum(songAlbum);
                songdata.setArtist(artist);
                songdata.setDuration(duration);
                songdata.setPath(path);
                songdata.setAlbumId(albumId);
                songdata.setComposer(songId);
                songdata.setSelected(0);
                // A row is counted and cached only if its path is not empty and names an
                // existing regular file.
                if (!TextUtils.isEmpty(path)) {
                    File file = new File(path);
                    if (file.exists() && file.isFile()) {
                        count++;
                        songlist.add(songdata);
                        Log.e("audioId", "    " + count);
                    }
                }
                if (!cursor.moveToNext()) {
                    break;
                }
            }
            cursor.close();
            // The map entry is replaced only after the whole cursor is read. For example, an album
            // with 5 rows whose files include 2 deleted ones maps to 3 songs, and the method
            // returns 3.
            albumSongs.put(album, songlist);
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            // A failure partway through reports 0, which makes loadAlbums drop the album even if
            // some rows were valid.
            count = 0;
        }
        return count;
    }

    private void setupAdsAndRelated() {
        SquareImageView imgView = (SquareImageView) this.rootView.findViewById(R.id.albumimage);
        TextView name = (TextView) this.rootView.findViewById(R.id.txt_artist_name);
        TextView count = (TextView) this.rootView.findViewById(R.id.txt_total_song);
        LinearLayout layout_ads = (LinearLayout) this.rootView.findViewById(R.id.ads_layout);
        // The network check sets visibility first, but the playlist-size check below can still
        // hide the layout; with 2 entries it stays hidden even when connected.
        if (isNetworkConnected()) {
            layout_ads.setVisibility(View.VISIBLE);
        } else {
            layout_ads.setVisibility(View.GONE);
        }
        // The third related app is shown in this fragment
        if (AppState.playlists.size() == 0 || AppState.playlists.size() < 3) {
            layout_ads.setVisibility(View.GONE);
        } else {
            if (!activity.isFinishing()) {
                // Glide is skipped for a finishing activity; the texts below are still set.
                Glide.with(activity).load(AppState.playlists.get(2).getPath()).into(imgView);
            }
            name.setText("" + AppState.playlists.get(2).getSize());
            count.setText("Hey please check '" + AppState.playlists.get(2).getSize() + "' awesome application");
            TimeFormatter.setupImage(activity, imgView);
        }
        // The listener is attached even when the layout is hidden, and it reads playlists.get(2)
        // at click time, not at setup.
        layout_ads.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Answers.getInstance().logCustom(new CustomEvent("Related"));
                String appPackageName = AppState.playlists.get(2).getAlbumArt();
                try {
                    // Opens the store app through the market scheme; if no activity handles that
                    // intent, the web URL is started instead.
                    AlbumFragment.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException e) {
                    AlbumFragment.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });
    }

    private boolean isNetworkConnected() {
        NetworkInfo networkInfo = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No active network gives null, which counts as disconnected.
        return networkInfo != null && networkInfo.isConnected();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Only inflates here; view lookups happen in initViews, which needs this rootView to be
        // set first.
        this.rootView = inflater.inflate(R.layout.fragment_album, parent, false);
        return this.rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Assumes the host context is an Activity; the cast throws otherwise.
        activity = (Activity) context;
    }

    // Runs on the background thread. It fills a list of its own and returns it; the task swaps it
    // in on the UI thread, so a load that overlaps another one shares no list with it.
    public ArrayList<SongData> loadAlbums(Context context) {
        ArrayList<SongData> songs = new ArrayList();
        Cursor c = null;


        try {
            ArrayList<String> albums;
            albums = new ArrayList();
            // Album rows come sorted by name, so the adapter list is in ascending album order.
            c = AlbumFragment.activity.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, null, null, null, "album ASC");
            c.moveToFirst();

            if (c != null && c.getCount() > 0) {
                do {
                    int albumId, album, artist, albumArt;
                    albumId = c.getColumnIndexOrThrow("_id");
                    album = c.getColumnIndexOrThrow("album");
                    artist = c.getColumnIndexOrThrow("artist");
                    albumArt = c.getColumnIndexOrThrow("album_art");
                    c.getColumnIndexOrThrow("numsongs");
                    SongData s = new SongData();
                    s.setAlbumId(c.getLong(albumId));
                    s.setAlbum(c.getString(album));
                    s.setArtist(c.getString(artist));
                    s.setAlbumArt(c.getString(albumArt));
                    s.setSelected(0);
                    // Each album name is listed once, and only if it still has songs on disk
                    if (!albums.contains(c.getString(album))) {
                        // Runs a second query per album on this thread and fills albumSongs as a
                        // side effect. The name is recorded even when the count is 0, so later
                        // rows with the same name are skipped too: rows A, A, B with every A file
                        // deleted yield only B.
                        int sCount = loadSongsForAlbum(c.getString(album));
                        s.setNumofSong(String.valueOf(sCount));
                        albums.add(c.getString(album));
                        if (sCount != 0) {
                            songs.add(s);
                        }
                    }
                } while (c.moveToNext());

            }
            c.close();
        } catch (Exception e) {
            // On a failure the albums collected so far are still returned, not an empty list.
            if (c != null) {
                c.close();
            }
        }
        return songs;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs only after onCreateView has set rootView. It clears the flag first, so one request
        // triggers one reload; onResume still reloads on its own.
        if (isVisibleToUser && AppState.reloadAlbums && this.rootView != null) {
            AppState.reloadAlbums = false;
            initViews();
            setupAdsAndRelated();
            new LoadAlbumsTask().execute(new String[0]);
        }
    }

    @Override
    public void onResume() {
        // Views, banner and album list are rebuilt on every call. initViews empties the songs list
        // until the task's list replaces it.
        super.onResume();
        initViews();
        setupAdsAndRelated();
        new LoadAlbumsTask().execute(new String[0]);
    }

    // Raw AsyncTask whose doInBackground and onPostExecute forward to the typed helpers. The
    // result passed along is always null; the loaded list goes through the loaded field.
    private class LoadAlbumsTask extends AsyncTask {
        /**
         * Written on the background thread and read in onPostExecute on the UI thread; AsyncTask
         * orders these two steps.
         */
        private ArrayList<SongData> loaded;

        protected String loadAlbumsInBackground(String... args) {
            loaded = loadAlbums(AlbumFragment.activity);
            return null;
        }

        protected void showAlbums(String feed) {
            // Swaps in this task's list and builds a new adapter over it, so item clicks index the
            // list being shown.
            songs = loaded;
            AlbumAdapter adapter = new AlbumAdapter(activity, songs, new AlbumItemListener());
            AlbumFragment.this.recyclerView.setAdapter(adapter);
            progressBar.setVisibility(View.GONE);
            // The empty-state view is shown only here; a non-empty load leaves it hidden as
            // initViews set it.
            if (songs.size() == 0) {
                noPlaylistLayout.setVisibility(View.VISIBLE);
            }
        }

        protected Object doInBackground(Object[] params) {
            // The cast holds because execute is given a String array; the helper never reads it.
            return loadAlbumsInBackground((String[]) params);
        }

        protected void onPostExecute(Object result) {
            showAlbums((String) result);
        }

        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the background load starts.
            AlbumFragment.this.progressBar.setVisibility(View.VISIBLE);
        }
    }

    class AlbumItemListener implements AlbumClickListener {

        @Override
        public void clickAlbum(int pos) {
            try {
                // Turns on shuffle in the shared state before the album's songs are handed over.
                AppState.shuffleOn = true;
                // Looks up the cached songs by the clicked album's name, from the map filled
                // during the last load. Any exception here or below, such as a stale position, is
                // swallowed and the click does nothing.
                ArrayList<SongData> songsFiltered = (ArrayList) AlbumFragment.albumSongs.get(((SongData) AlbumFragment.this.songs.get(pos)).getAlbum());
                // Hands the list over through getArrayList on a new instance; only the album name
                // travels in the intent.
                new FolderSongActivity().getArrayList(songsFiltered);
                Intent intent = new Intent(AlbumFragment.activity, FolderSongActivity.class);
                intent.putExtra("name", ((SongData) AlbumFragment.this.songs.get(pos)).getAlbum());
                AlbumFragment.this.startActivity(intent);
            } catch (Exception e) {
            }
        }


        @Override
        public void clickMenu(int pos) {
            try {
                // Passes the album entry itself, not its songs, with 2 as the last argument;
                // errors are swallowed.
                SongActions.showPlaylistPicker(AlbumFragment.activity, AlbumFragment.this.getChildFragmentManager(), AlbumFragment.this.songs.get(pos), 2);
            } catch (Exception e) {
            }
        }
    }
}
