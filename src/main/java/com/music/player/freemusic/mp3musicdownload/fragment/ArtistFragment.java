/*
 * Lists the device's artists in a fast-scroll list, with a header that can show a banner linking
 * to another app. A load runs initViews, setupHeader and then LoadArtistsTask, on every onResume
 * and also on the first visibility while AppState.reloadArtists is set. In the background,
 * loadArtists queries the artists and calls countSongsByArtist for each one, which stores that
 * artist's existing files in the static songsByArtist map under the artist name. onPostExecute
 * binds the result; tapping an artist hands its songs from the map to FolderSongActivity, and its
 * menu passes the artist to SongActions.showPlaylistPicker.
 */
package com.music.player.freemusic.mp3musicdownload.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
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
import com.crashlytics.android.answers.CustomEvent;
import com.music.player.freemusic.mp3musicdownload.R;
import com.music.player.freemusic.mp3musicdownload.activity.FolderSongActivity;
import com.music.player.freemusic.mp3musicdownload.adapter.ArtistAdapter;
import com.music.player.freemusic.mp3musicdownload.object.SongData;
import com.music.player.freemusic.mp3musicdownload.util.AppState;
import com.music.player.freemusic.mp3musicdownload.util.SongActions;
import com.music.player.freemusic.mp3musicdownload.util.TimeFormatter;
import com.music.player.freemusic.mp3musicdownload.view.CircleImageView;
import com.music.player.freemusic.mp3musicdownload.view.fastscrollrecyclerview.AlphabetIndexFastScrollRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Suppressed for the Activity constructor; a fragment recreated through the no-argument one gets
 * activity from onAttach.
 */
@SuppressLint("ValidFragment")
public class ArtistFragment extends android.support.v4.app.Fragment {
    /**
     * Static, so it is shared by every instance and every load. This class only puts into it, so
     * an artist's list is replaced on each count and never removed here.
     */
    public static HashMap<String, ArrayList<SongData>> songsByArtist = new HashMap<>();
    Activity activity;
    /**
     * Positions in ArtistItemClickHandler index this list, which is the same list the adapter
     * shows.
     */
    private ArrayList<SongData> artists;
    private AlphabetIndexFastScrollRecyclerView artistList;
    private ProgressBar progressBar;
    private LinearLayout noArtistLayout;
    private View rootView;

    public ArtistFragment() {
    }

    public ArtistFragment(Activity activity) {
        this.activity = activity;
    }

    private boolean isNetworkAvailable() {
        // Uses activity, so this must run only after the fragment is attached.
        ConnectivityManager connectivityManager
                = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private void initViews() {
        // Each call makes a fresh, empty list, which a load's own list replaces when it ends.
        artists = new ArrayList<>();

        artistList = (AlphabetIndexFastScrollRecyclerView) rootView.findViewById(R.id.all_song_recyclerview);
        LinearLayoutManager llm = new LinearLayoutManager(activity);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        artistList.setLayoutManager(llm);

        progressBar = (ProgressBar) rootView.findViewById(R.id.progressView);
        // Both the spinner and the empty-state layout are hidden again so a previous load's state
        // doesn't carry over.
        progressBar.setVisibility(View.GONE);
        noArtistLayout = (LinearLayout) rootView.findViewById(R.id.noplaylistlayout);
        noArtistLayout.setVisibility(View.GONE);

    }

    /**
     * The banner is shown only when the network is up and AppState.playlists has at least two
     * entries. Entry 1 supplies everything: its path is the image, its size is the title and part
     * of the message, and its album-art field is the store package id used on tap.
     */
    private void setupHeader() {
        CircleImageView albumImage = (CircleImageView) rootView.findViewById(R.id.albumimage);
        TextView artistNameText = (TextView) rootView.findViewById(R.id.txt_artist_name);
        TextView totalSongText = (TextView) rootView.findViewById(R.id.txt_total_song);
        LinearLayout adsLayout = (LinearLayout) rootView.findViewById(R.id.ads_layout);

        if (isNetworkAvailable()) {
            adsLayout.setVisibility(View.VISIBLE);
        } else {
            adsLayout.setVisibility(View.GONE);
        }

        // Zero or one entry hides the banner even if the network is up.
        if (AppState.playlists.size() != 0) {

            if (AppState.playlists.size() >= 2) {
                if (!activity.isFinishing()) {
                    Glide.with(activity).load(AppState.playlists.get(1).getPath()).into(albumImage);
                }

                artistNameText.setText(AppState.playlists.get(1).getSize() + "");

                totalSongText.setText("Hey please check '" + AppState.playlists.get(1).getSize()
                        + "' awesome application");

                TimeFormatter.setupImage(activity, albumImage);
            } else {
                adsLayout.setVisibility(View.GONE);
            }
        } else {
            adsLayout.setVisibility(View.GONE);
        }

        // The listener is always attached, but a GONE layout receives no taps, so it only fires
        // when entry 1 exists.
        adsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.crashlytics.android.answers.Answers.getInstance().logCustom(new CustomEvent("Related"));

                String relatedAppPackageName = AppState.playlists.get(1).getAlbumArt();

                // The market scheme is tried first; if no app handles it,
                // ActivityNotFoundException triggers the web store page with the same id.
                try {
                    Intent marketintent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + relatedAppPackageName));
                    startActivity(marketintent);
                } catch (android.content.ActivityNotFoundException anfe) {
                    Intent marketintent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + relatedAppPackageName));
                    startActivity(marketintent);
                }
            }
        });


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                Bundle savedInstanceState) {
        // Views are bound later by initViews, from onResume or setUserVisibleHint, which is why
        // setUserVisibleHint checks rootView.
        rootView = inflater.inflate(R.layout.fragment_artist, container, false);
        return rootView;
    }

    /**
     * Runs on the background thread of LoadArtistsTask and fills a list of its own, which the task
     * swaps in on the main thread. Each row triggers a per-artist query, and artists with no
     * existing files are dropped. Any exception ends the loop silently and returns what was
     * collected so far.
     */
    public ArrayList<SongData> loadArtists() {
        // A local list, separate from the artists field, so the bound list isn't changed off the
        // main thread.
        ArrayList<SongData> artists = new ArrayList<>();
        Cursor cursor = null;
        try {
            Uri uri = MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;
            cursor = activity.getContentResolver().query(uri,
                    null, null, null, "artist ASC");
            cursor.moveToFirst();
            if (cursor != null && cursor.getCount() > 0) {
                do {
                    int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Artists._ID);
                    int numOfSongs = cursor.getColumnIndexOrThrow(MediaStore.Audio.Artists.NUMBER_OF_TRACKS);
                    int artistName = cursor.getColumnIndexOrThrow(MediaStore.Audio.Artists.ARTIST);
                    SongData artist = new SongData();
                    artist.setAlbumId(cursor.getLong(idColumn));
                    artist.setAlbum(cursor.getString(artistName));
                    // The name is only a placeholder here; every kept artist has it replaced by
                    // the file count.
                    artist.setNumofSong(cursor.getString(artistName));
                    // The album field holds the artist name, which the click handler uses as the
                    // songsByArtist key; the artist field holds the id as text.
                    artist.setArtist(cursor.getString(idColumn));
                    artist.setSelected(0);
                    // One extra media query per artist, so N artists cost N+1 queries, all on the
                    // background thread.
                    int numofSongs = countSongsByArtist(activity, cursor.getString(artistName));
                    // Artists with no existing files are left out of the list, although their
                    // empty song list is still stored in songsByArtist.
                    if (numofSongs != 0) {
                        artist.setNumofSong(String.valueOf(numofSongs));
                        artists.add(artist);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            // The cursor is closed on failure too, and the artists gathered so far are still
            // returned.
            if (cursor != null) {
                cursor.close();
            }
        }
        return artists;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
    }

    /**
     * Queries every media row whose artist exactly equals the given name and keeps only rows whose
     * file exists. With three rows where one file was deleted, it returns 2 and stores those two
     * songs under that name. It runs on the caller's thread.
     */
    public int countSongsByArtist(Context context, String Artist) {
        int artistCount = 0;
        Uri mediaStoreUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = context.getContentResolver().query(mediaStoreUri,
                null,
                MediaStore.Audio.Media.ARTIST + " = ?",
                new String[]{Artist},
                null);
        ArrayList<SongData> songs = new ArrayList<SongData>();
        // With no matching row the loop is skipped, and the artist counts 0.
        if (cursor.moveToFirst()) do {
            String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
            String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
            String album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
            long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
            String data = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
            long albumId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
            String songId = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
            String size = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));

            SongData song = new SongData();
            song.setTitle(title);
            song.setSize(size);
            song.setAlbum(album);
            song.setArtist(artist);
            song.setDuration(duration);
            song.setPath(data);
            song.setAlbumId(albumId);
            // The media row id is kept in the composer field.
            song.setComposer(songId);
            song.setSelected(0);

            // only files that still exist on disk are counted
            if (!TextUtils.isEmpty(data)) {
                File filedata = new File(data);
                if (filedata.exists() && filedata.isFile()) {
                    artistCount++;
                    songs.add(song);
                }
            }

        } while (cursor.moveToNext());
        Log.e("audioId", Artist + "    " + songs.size());
        // The name is the key ArtistItemClickHandler looks up later through the album field.
        songsByArtist.put(Artist, songs);
        cursor.close();
        Log.d("SIZE", "SIZE: " + Artist + "   " + songsByArtist.size());
        return artistCount;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // reloadArtists acts as a one-shot flag: the first visible load clears it, so later
        // visibility changes don't reload. onResume() below loads again regardless.
        if (isVisibleToUser && AppState.reloadArtists && rootView != null) {
            // Cleared before the load starts, so a second visibility event while this load runs
            // doesn't start another.
            AppState.reloadArtists = false;

            initViews();
            setupHeader();
            new LoadArtistsTask().execute();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so returning to the screen queries the store again.
        initViews();
        setupHeader();
        new LoadArtistsTask().execute();

    }

    /**
     * doInBackground loads a list off the main thread. onPostExecute makes it artists and binds it
     * on the main thread. The String result is always null.
     */
    private class LoadArtistsTask extends AsyncTask<String, Void, String> {
        /**
         * Filled on the background thread and read only in onPostExecute on the main thread.
         */
        private ArrayList<SongData> loaded;

        @Override
        protected String doInBackground(String... params) {

            loaded = loadArtists();

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            showArtists(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground, so the spinner shows for the whole
            // query.
            progressBar.setVisibility(View.VISIBLE);

        }

        protected void showArtists(String result) {
            // The field is replaced in one step on the main thread, so click positions and the
            // adapter refer to the same list.
            artists = loaded;
            ArtistAdapter artistsAdapter = new ArtistAdapter(activity, artists, new ArtistItemClickHandler());

            artistList.setAdapter(artistsAdapter);
            progressBar.setVisibility(View.GONE);
            // Only initViews hides the empty layout again, at the start of the next load.
            if (artists.size() == 0) {
                noArtistLayout.setVisibility(View.VISIBLE);
            }

        }
    }


    class ArtistItemClickHandler implements ArtistAdapter.ArtistClickListener {

        @Override
        public void clickArtist(int position) {
            try {
                // Sets the shuffle flag before the folder screen opens.
                AppState.shuffleOn = true;
                FolderSongActivity folderSongActivity = new FolderSongActivity();
                // Looks up songsByArtist by the artist name held in the album field; an artist the
                // map doesn't have yields null.
                folderSongActivity.getArrayList(songsByArtist.get(artists.get(position).getAlbum()));

                Intent intent = new Intent(activity, FolderSongActivity.class);
                // The name extra carries the artist name for the opened screen.
                intent.putExtra("name", artists.get(position).getAlbum());
                startActivity(intent);
            } catch (Exception e) {

            }
        }

        @Override
        public void clickMenu(int position) {
            try {
                SongActions.showPlaylistPicker(activity, getChildFragmentManager(), artists.get(position), 1);
            } catch (Exception e) {

            }
        }
    }

}
