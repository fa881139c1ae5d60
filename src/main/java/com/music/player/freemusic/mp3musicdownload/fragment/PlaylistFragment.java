/*
 * Shows the saved playlists in a list, or an empty-state layout when there are none. setupViews
 * loads the playlists through PlaylistManager into the shared AppState.songList and binds a
 * PlaylistAdapter to them. Both onCreateView and onResume call setupViews, so the list is rebuilt
 * whenever the fragment is shown again. Clicking a row stores that playlist's name under the
 * "playlist" preference and opens FolderSongActivity only if the playlist database has songs for
 * it. onActivityResult handles request code 10 by reading the picked audio's title and artist from
 * MediaStore into static fields.
 */
package com.music.player.freemusic.mp3musicdownload.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.music.player.freemusic.mp3musicdownload.R;
import com.music.player.freemusic.mp3musicdownload.activity.FolderSongActivity;
import com.music.player.freemusic.mp3musicdownload.adapter.PlaylistAdapter;
import com.music.player.freemusic.mp3musicdownload.object.SongData;
import com.music.player.freemusic.mp3musicdownload.util.AppState;
import com.music.player.freemusic.mp3musicdownload.util.PlaylistDatabase;
import com.music.player.freemusic.mp3musicdownload.util.PlaylistManager;
import com.music.player.freemusic.mp3musicdownload.util.PrefHelper;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class PlaylistFragment extends Fragment {
    /**
     * Public static, so these are reachable without this instance; each setupViews call replaces
     * all three.
     */
    public static ListView playlistView;
    public static LinearLayout emptyLayout;
    public static PlaylistAdapter adapter;
    /**
     * Hold the last audio pick from onActivityResult; when the cursor has several rows, the last
     * row's title and artist are the ones kept.
     */
    public static String selectedUri, songTitle, songArtist;
    View rootView;
    ArrayList<SongData> songs = new ArrayList<>();
    String prefName = "MyPref";
    Uri audioUri;
    /**
     * Set by the second constructor or by onAttach, which runs before onCreateView, so it is
     * non-null by the time setupViews uses it.
     */
    public Activity activity;
    public PlaylistFragment() {
    }

    PlaylistFragment(Activity activity)
    {

    this.activity=activity;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        rootView = layoutInflater.inflate(R.layout.plylist_fragment, viewGroup, false);
        setupViews();
        // Must run after setupViews, which assigns playlistView.
        setupItemClick();

        return rootView;
    }

    //setup UI components
    public void setupViews() {
        playlistView = (ListView) rootView.findViewById(R.id.list_playlist);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.noplaylistlayout);
        // songList is replaced by an empty list first, so the size check below always passes and
        // playlists are reloaded from PlaylistManager on every call.
        AppState.songList = new ArrayList<SongData>();
        if (AppState.songList.size() <= 0) {
            AppState.songList = PlaylistManager.getPlaylists(activity);
        }
        // Exactly one of the empty layout and the list is visible at a time.
        if (AppState.songList.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            playlistView.setVisibility(View.GONE);
        } else {
            Log.e("adpter","adpater");
            emptyLayout.setVisibility(View.GONE);
            playlistView.setVisibility(View.VISIBLE);
            // The adapter is given AppState.songList itself, so a clicked position indexes the
            // same list the click handler reads.
            adapter = new PlaylistAdapter(activity,R.layout.plylist_fragment,AppState.songList,getChildFragmentManager() );
            playlistView.setAdapter(adapter);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
            // Only request code 10 is handled; any other code returns right after the super call.
            if (requestCode == 10) {
                                // a cancelled pick delivers no data
                                if (data == null) {
                                    return;
                                }

                                selectedUri = data.getDataString();
                                audioUri = Uri.parse(selectedUri);

                                String[] cols = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST};
                                // Queries the picked URI for ID, path, title and artist; a null or
                                // empty cursor is closed if present and ends handling.
                                Cursor cursor_ = activity.getContentResolver().query(audioUri, cols, null, null, null);
                                if (cursor_ == null || !cursor_.moveToFirst()) {
                                    if (cursor_ != null) {
                                        cursor_.close();
                                    }
                                    return;
                                }

                                cursor_.getCount();

                                // A do-while is used because moveToFirst has already placed the
                                // cursor on the first row.
                                do {


                                    songTitle = cursor_.getString(cursor_.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                                    songArtist = cursor_.getString(cursor_.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                                    Log.e("audioId", songArtist + "    " + songTitle + "    " + selectedUri);
                                }
                                while (cursor_.moveToNext());
                                cursor_.close();

                            }
                        }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (Activity) context;
    }

    //Item click of the list
    public void setupItemClick() {
        playlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {
                // The playlist name comes from getAlbum of the clicked entry; it is stored under
                // "playlist" and read back for both lookups below.
                PrefHelper.putString(activity, "playlist", AppState.songList.get(position).getAlbum());
                PlaylistDatabase playlistDatabase = new PlaylistDatabase(activity);
                playlistDatabase.open();
                Cursor cursor = playlistDatabase.getPlaylistSongs(PrefHelper.getString(activity, "playlist"));
                // Only a playlist with at least one song opens FolderSongActivity; clicking an
                // empty one does nothing visible.
                if (cursor.getCount() > 0) {
                    FolderSongActivity fa = new FolderSongActivity();
                    fa.getArrayList(PlaylistManager.getPlaylistSongs(activity, PrefHelper.getString(activity, "playlist")));
                    Intent intent = new Intent(activity, FolderSongActivity.class);
                    intent.putExtra("name",AppState.songList.get(position).getAlbum());
                    startActivity(intent);
                }
                // The cursor and database are closed whether or not the activity was started.
                cursor.close();
                playlistDatabase.close();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("rhfkvjkdzhfv","zczxczxcz");
        // Reloading here means playlists added or removed elsewhere appear when the fragment
        // returns to the foreground.
        setupViews();

        if (AppState.songList.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            playlistView.setVisibility(View.GONE);
        } else {
            Log.e("adpter","adpater");
            emptyLayout.setVisibility(View.GONE);
            playlistView.setVisibility(View.VISIBLE);
            adapter = new PlaylistAdapter(activity,R.layout.plylist_fragment,AppState.songList,getChildFragmentManager() );
            playlistView.setAdapter(adapter);
        }
    }
}
