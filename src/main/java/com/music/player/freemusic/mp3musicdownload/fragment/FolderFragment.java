/*
 * Loads the device's audio files from the media store, groups them by parent folder and shows one
 * row per folder in a fast-scroll list, each row carrying its song count. onResume, and a page
 * switch while AppState.reloadFolders is set, both run initViews, then setupHeader, then
 * LoadFoldersTask; the task runs loadFolders in the background and swaps its result into the songs
 * field on the UI thread. During the scan, songs missing from PlaylistDatabase are stored there,
 * and getSongsInFolder later reads them back to count a folder or to pass its songs to
 * FolderSongActivity when a row is tapped. setupHeader shows a promotional block built from entry
 * 3 of AppState.playlists.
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
import com.music.player.freemusic.mp3musicdownload.adapter.AlbumAdapter2;
import com.music.player.freemusic.mp3musicdownload.object.SongData;
import com.music.player.freemusic.mp3musicdownload.util.AppState;
import com.music.player.freemusic.mp3musicdownload.util.PlaylistDatabase;
import com.music.player.freemusic.mp3musicdownload.util.SongActions;
import com.music.player.freemusic.mp3musicdownload.util.TimeFormatter;
import com.music.player.freemusic.mp3musicdownload.view.CircleImageView;
import com.music.player.freemusic.mp3musicdownload.view.fastscrollrecyclerview.AlphabetIndexFastScrollRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The framework re-creates fragments through the no-argument constructor, so activity is also
 * assigned in onAttach and the one-argument constructor is not needed for it to be set.
 */
@SuppressLint("ValidFragment")
public class FolderFragment extends Fragment {
    /**
     * Used as the Context for views, Glide, the database and the background scan.
     */
    Activity activity;
    private AlphabetIndexFastScrollRecyclerView songRecyclerView;
    private View rootView;
    /**
     * One SongData per folder, in adapter order; the click listener looks rows up here by adapter
     * position.
     */
    private ArrayList<SongData> songs;
    private ProgressBar progressBar;
    private LinearLayout noPlaylistLayout;

    public FolderFragment() {

    }

    public FolderFragment(Activity activity) {
        this.activity = activity;
    }

    private void initViews() {
        // A new empty list on every reload, which the list loadFolders fills replaces when it ends.
        this.songs = new ArrayList<>();
        this.songRecyclerView = rootView.findViewById(R.id.all_song_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.activity, LinearLayoutManager.VERTICAL, false);
        this.songRecyclerView.setLayoutManager(layoutManager);
        this.progressBar = rootView.findViewById(R.id.progressView);
        this.progressBar.setVisibility(View.GONE);
        this.noPlaylistLayout = rootView.findViewById(R.id.noplaylistlayout);
        this.noPlaylistLayout.setVisibility(View.GONE);
    }


    /**
     * Reads rows from the playlist database by fixed column positions (7, 0, 1, 3, 4, 6). Callers
     * in this class pass a folder's full path; rows are looked up by its last segment and kept
     * only if their file lies in that folder. A null or empty cursor gives an empty list.
     */
    public static ArrayList<SongData> getSongsInFolder(Context context, String path) {
        PlaylistDatabase db = new PlaylistDatabase(context);
        db.open();
        ArrayList<SongData> songs = new ArrayList<>();
        Cursor cursor = db.getFolderSongs(new File(path).getName());
        // moveToFirst fails on an empty cursor, so the loop body runs only when there is at least
        // one row.
        if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
            do {
                // The lookup by last segment can return songs from several folders with the same
                // name; for example, with path "/sdcard/a/Music", a row for
                // "/sdcard/b/Music/x.mp3" has parent "/sdcard/b/Music" and is skipped.
                if (!path.equals(new File(cursor.getString(6)).getParent())) {
                    continue;
                }
                SongData targetSong = new SongData();
                // A value that is not a decimal number throws NumberFormatException, which leaves
                // this method.
                targetSong.setAlbumId(Long.parseLong(cursor.getString(7)));
                targetSong.setComposer(cursor.getString(0));
                targetSong.setTitle(cursor.getString(1));
                targetSong.setArtist(cursor.getString(3));
                targetSong.setAlbum(cursor.getString(4));
                targetSong.setPath(cursor.getString(6));
                songs.add(targetSong);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        db.close();
        return songs;
    }

    private void setupHeader() {

        CircleImageView image = (CircleImageView) rootView.findViewById(R.id.albumimage);
        TextView name = (TextView) rootView.findViewById(R.id.txt_artist_name);
        TextView songnumber = (TextView) rootView.findViewById(R.id.txt_total_song);
        LinearLayout ads_layout = (LinearLayout) rootView.findViewById(R.id.ads_layout);

        // The block is visible only while a network is connected, and the check below can still
        // hide it.
        if (isNetworkAvailable()) {
            ads_layout.setVisibility(View.VISIBLE);
        } else {
            ads_layout.setVisibility(View.GONE);
        }

        // The block needs an entry at index 3: with three playlists it is hidden, with four or
        // more it is filled from the fourth.
        if (AppState.playlists.size() != 0 && AppState.playlists.size() >= 4) {
            if (!activity.isFinishing()) {
                Glide.with(activity).load(AppState.playlists.get(3).getPath()).into(image);
            }
            // Both texts come from the same entry's size value.
            name.setText("" + AppState.playlists.get(3).getSize());
            songnumber.setText("Hey please check '" + AppState.playlists.get(3).getSize() + "' awesome application.");
            TimeFormatter.setupImage(activity, image);
        } else {
            ads_layout.setVisibility(View.GONE);
        }

        // The listener is set in both cases, but a GONE view takes no taps, so get(3) runs only
        // after the block was shown with entry 3 present.
        ads_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Answers.getInstance().logCustom(new CustomEvent("Related"));
                // The entry's album-art field is used as the store package id.
                final String appPackageName = AppState.playlists.get(3).getAlbumArt();
                try {
                    // The market URI opens a store app; if no app handles it,
                    // ActivityNotFoundException leads to the web address of the same page.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager cm =
                (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo returns null when there is no default network, which counts as not
        // connected.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();
        return isConnected;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout; the views are set up in onResume, which needs rootView to
        // exist.
        this.rootView = inflater.inflate(R.layout.fragment_folder, container, false);
        return this.rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (Activity) context;
    }

    /**
     * Connects adapter taps to the songs list; an empty list makes both handlers do nothing.
     */
    class FolderItemClickListener implements AlbumAdapter2.AlbumClickListener {

        @Override
        public void onItemClick(int position) {
            try {
                if (songs.size() != 0) {
                    // Shuffle is turned on before the folder's songs are opened.
                    AppState.shuffleOn = true;
                    // The folder's songs are handed over before FolderSongActivity is started. The
                    // lookup key is the folder's full path, so folders with the same last segment
                    // stay apart.
                    new FolderSongActivity().getArrayList(getSongsInFolder(activity, songs.get(position).getPath()));
                    Intent i = new Intent(activity, FolderSongActivity.class);
                    // The title of a folder row is the folder's last path segment, so the activity
                    // receives the folder name.
                    i.putExtra("name", songs.get(position).getTitle());
                    startActivity(i);
                }
            } catch (Exception e) {

            }
        }

        @Override
        public void onMenuClick(int position) {
            try {
                if (songs.size() != 0) {
                    // Passes the folder row itself, not one of its songs, to the playlist picker.
                    SongActions.showPlaylistPicker(activity, getChildFragmentManager(), songs.get(position), 3);
                }
            } catch (Exception e) {

            }
        }
    }


    /**
     * Runs on the AsyncTask's background thread. It scans every external audio row, keeps the
     * first row of each parent folder in a list of its own, which the task swaps in on the UI
     * thread, and stores rows the database lacks if their file exists. Any exception ends the scan
     * early, and the list keeps whatever was added so far. A null or empty cursor throws on first
     * access, so the list comes back empty.
     */
    public ArrayList<SongData> loadFolders(Context context) {
        // Each folder is represented by the first row met in the scan, so its album id comes from
        // its first song by title.
        ArrayList<SongData> songs = new ArrayList<>();
        PlaylistDatabase db = null;
        Cursor audioCursor = null;

        try {
            db = new PlaylistDatabase(context);
            db.open();

            Uri MEDIA_EXTERNAL_CONTENT_URI = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            String selection = null;

            // All columns, no selection, ordered by title; for a folder holding "B.mp3" and
            // "A.mp3", the row for "A" becomes the folder row.
            audioCursor = context.getContentResolver().query(MEDIA_EXTERNAL_CONTENT_URI,
                    null, selection, null, MediaStore.Audio.AudioColumns.TITLE + " ASC");
            ArrayList<String> folder_list = new ArrayList<>();
            ArrayList<String> songList = new ArrayList<>();

            audioCursor.moveToFirst();

            do {
                SongData targetSong = new SongData();

                String title = audioCursor.getString(audioCursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                String artist = audioCursor.getString(audioCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                String album = audioCursor.getString(audioCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                long duration = audioCursor.getLong(audioCursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                String path = audioCursor.getString(audioCursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                long albumId = audioCursor.getLong(audioCursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM_ID));
                String songId = audioCursor.getString(audioCursor.getColumnIndex(MediaStore.Audio.AudioColumns._ID));
                String size = audioCursor.getString(audioCursor.getColumnIndexOrThrow(android.provider.MediaStore.Audio.AudioColumns.SIZE));

                File file = new File(path);

                File file2 = new File(file.getAbsolutePath());
                // For "/storage/emulated/0/Music/a.mp3" the folder row gets path
                // "/storage/emulated/0/Music" and title and album "Music". A path with no parent
                // gives null, and the substring call then throws, which ends the scan.
                String name = file2.getParent();
                targetSong.setPath(name);
                name = name.substring(name.lastIndexOf("/") + 1);
                targetSong.setTitle(name);
                targetSong.setAlbum(name);
                targetSong.setAlbumId(albumId);
                targetSong.setSelected(0);


                // Asks whether this file is already stored; the cursor is closed in both branches
                // below.
                Cursor cursor = db.findFolderSongByPath(path);

                // A stored song counts for its folder even if the file is gone, while an unstored
                // song needs an existing regular file.
                if (cursor.getCount() > 0) {

                    // folder_list holds full parent paths, so a folder is added only on its first
                    // song.
                    if (!folder_list.contains(file2.getParent())) {
                        folder_list.add(file2.getParent());

                        songs.add(targetSong);

                    }

                    cursor.close();

                } else {
                    File file1 = new File(path);

                    if (file1.exists() && file1.isFile()) {
                        if (!folder_list.contains(file2.getParent())) {
                            folder_list.add(file2.getParent());
                            songs.add(targetSong);

                        }

                        // The folder's last segment is stored with the song, which is the key
                        // getSongsInFolder looks rows up by.
                        db.insertFolderSong(songId, title, duration + "", artist, album, name, path, albumId + "", size);
                    }
                    cursor.close();
                }
            } while (audioCursor.moveToNext());
            // Counted once the whole scan has stored every song of each folder.
            for (SongData targetSong : songs) {
                // Each count opens the database again and filters by full path; it runs after the
                // loop because inserts happen during the loop.
                targetSong.setNumofSong(String.valueOf(getSongsInFolder(activity, targetSong.getPath()).size()));
                Log.d("TAG", "Folder_list3256: " + targetSong.getNumofSong());
            }

            audioCursor.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (audioCursor != null) {
                audioCursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return songs;
    }


    // Reloads the folder list when the page becomes visible and a reload was requested
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            // With no view yet the flag stays set, so the next time the page is shown it tries
            // again.
            if (AppState.reloadFolders && rootView != null) {
                AppState.reloadFolders = false;
                initViews();
                setupHeader();
                new LoadFoldersTask().execute();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume rebuilds the views and starts a fresh scan, whatever the reload flag says.
        initViews();
        setupHeader();
        new LoadFoldersTask().execute();
    }

    /**
     * Shows the progress bar, scans off the UI thread, then sorts and binds the result on the UI
     * thread.
     */
    private class LoadFoldersTask extends AsyncTask<String, Void, String> {
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask orders these two steps.
         */
        private ArrayList<SongData> loaded;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {

            loaded = loadFolders(activity);

            return null;
        }

        @Override
        protected void onPostExecute(String albumCover) {
            // Replaces the list the click listener reads only now, so taps during the scan see the
            // empty list from initViews.
            songs = loaded;
            if (songs.size() != 0) {
                Collections.sort(songs, new Comparator<SongData>() {
                    public int compare(SongData first, SongData second) {
                        // String.compareTo compares characters by their code, so "Zed" sorts
                        // before "abc".
                        return first.getTitle().compareTo(second.getTitle());
                    }
                });
            }
            for (int i = 0; i < songs.size(); i++) {
                Log.d("TAG", "45onPostExecute: " + songs.get(i).getNumofSong());
            }

            // A new adapter on each load, bound to the sorted list.
            AlbumAdapter2 albumAdapter = new AlbumAdapter2(activity, songs,
                    new FolderItemClickListener());
            songRecyclerView.setAdapter(albumAdapter);
            progressBar.setVisibility(View.GONE);
            // Only shown when nothing was found; initViews hid it before the scan.
            if (songs.size() == 0) {
                noPlaylistLayout.setVisibility(View.VISIBLE);
            }

        }
    }


}
