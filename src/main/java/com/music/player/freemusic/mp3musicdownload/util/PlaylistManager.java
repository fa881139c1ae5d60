/*
 * Stores and reads playlists through PlaylistDatabase and reports results with toasts. Every
 * method opens its own database handle, walks one or more cursors and closes each cursor and the
 * handle before it returns. Playlists come back as SongData entries that carry only a name and a
 * count. Playlist songs come back with the media-store id in composer. All three add paths first
 * look the song up by file path within the playlist, so a file is stored at most once per
 * playlist.
 */
package com.music.player.freemusic.mp3musicdownload.util;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.widget.Toast;

import com.music.player.freemusic.mp3musicdownload.object.SongData;

import java.util.ArrayList;

/**
 * Playlists over PlaylistDatabase. A playlist is handed out as a SongData whose album is the
 * playlist name and whose numOfSong is its song count.
 */
public class PlaylistManager {

    /**
     * One entry per playlist, in table order. The count comes from the playlist's rows in
     * playlist_song, since the no_of_song column is never written.
     */
    public static ArrayList<SongData> getPlaylists(Context context) {
        // A fresh handle per call, opened here and closed at the end, so no connection outlives
        // the method.
        PlaylistDatabase db = new PlaylistDatabase(context);
        db.open();
        ArrayList<SongData> playlists = new ArrayList<>();
        Cursor cursor = db.getAllPlaylists();
        // An empty table makes moveToFirst false and gives an empty list.
        if (cursor.moveToFirst()) {
            do {
                String name = cursor.getString(1);
                // One extra query per playlist, only to count its songs; the cursor is closed
                // inside the loop so none stay open.
                Cursor songs = db.getPlaylistSongs(name);
                SongData playlist = new SongData();
                playlist.setAlbum(name);
                // A playlist with three stored rows gets numOfSong "3".
                playlist.setNumofSong(String.valueOf(songs.getCount()));
                songs.close();
                playlists.add(playlist);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return playlists;
    }

    /**
     * The songs of the playlist called name, in insertion order. The media-store id goes to
     * composer, as the song loaders do.
     */
    public static ArrayList<SongData> getPlaylistSongs(Activity activity, String name) {
        PlaylistDatabase db = new PlaylistDatabase(activity);
        db.open();
        ArrayList<SongData> songs = new ArrayList<>();
        Cursor cursor = db.getPlaylistSongs(name);
        if (cursor.moveToFirst()) {
            do {
                SongData song = new SongData();
                // The indices follow the argument order that insertPlaylistSong takes in this
                // class, where position 5 is the playlist name; that column is not read.
                song.setComposer(cursor.getString(0));
                song.setTitle(cursor.getString(1));
                // Duration is stored as text by String.valueOf in the add methods; SQLite turns
                // numeric text such as "215000" back into 215000 here.
                song.setDuration(cursor.getLong(2));
                song.setArtist(cursor.getString(3));
                song.setAlbum(cursor.getString(4));
                song.setPath(cursor.getString(6));
                song.setAlbumId(cursor.getLong(7));
                song.setSize(cursor.getString(8));
                songs.add(song);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return songs;
    }

    /**
     * Adds one song under audioId, unless its path is already in the playlist.
     */
    public static void addSongToPlaylist(Activity activity, String audioId, String playlistName, SongData song) {
        PlaylistDatabase db = new PlaylistDatabase(activity);
        db.open();
        // The check is by path and playlist name, not by audioId, so the same file under another
        // id still counts as already inserted.
        Cursor cursor = db.findPlaylistSong(song.getPath(), playlistName);
        if (cursor.getCount() > 0) {
            Toast.makeText(activity, "already Inserted", Toast.LENGTH_SHORT).show();
        } else if (db.insertPlaylistSong(audioId, song.getTitle(), String.valueOf(song.getDuration()), song.getArtist(), song.getAlbum(), playlistName, song.getPath(), String.valueOf(song.getAlbumId()), song.getSize()) != -1) {
            // An insert that returns -1 shows no toast at all.
            Toast.makeText(activity, song.getTitle() + " added into " + playlistName, Toast.LENGTH_LONG).show();
        }
        // Reached on both branches, so the lookup cursor is closed whether or not a row was
        // inserted.
        cursor.close();
        db.close();
    }

    public static void addAlbumToPlaylist(Activity activity, String albumName, String playlistName) {
        // Exact text match on the album name, so every song with that album title is added,
        // whatever its artist.
        addMediaSongs(activity, MediaStore.Audio.Media.ALBUM + " = ?", albumName, playlistName);
    }

    public static void addArtistToPlaylist(Activity activity, String artistName, String playlistName) {
        addMediaSongs(activity, MediaStore.Audio.Media.ARTIST + " = ?", artistName, playlistName);
    }

    /**
     * Adds every media-store song matching selection with value, skipping paths already in the
     * playlist. No match gives no toast.
     */
    private static void addMediaSongs(Activity activity, String selection, String value, String playlistName) {
        // The reads below depend on this order: 0 id, 1 title, 2 duration, 3 artist, 4 album, 5
        // file path, 6 album id, 7 size.
        String[] columns = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.SIZE};
        // The value is bound as a selection argument, so quotes in an album or artist name need no
        // escaping.
        Cursor media = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns, selection, new String[]{value}, null);
        // ContentResolver.query can return null; then no database is opened and no toast is shown.
        if (media == null) {
            return;
        }
        PlaylistDatabase db = new PlaylistDatabase(activity);
        db.open();
        int found = 0;
        int added = 0;
        while (media.moveToNext()) {
            found++;
            String path = media.getString(5);
            // One lookup per media row, so songs already in the playlist are skipped one by one.
            Cursor existing = db.findPlaylistSong(path, playlistName);
            if (existing.getCount() == 0) {
                // Values go in as the media store's text, in the same argument order that
                // addSongToPlaylist uses.
                if (db.insertPlaylistSong(media.getString(0), media.getString(1), media.getString(2), media.getString(3), media.getString(4), playlistName, path, media.getString(6), media.getString(7)) != -1) {
                    added++;
                }
            }
            existing.close();
        }
        media.close();
        db.close();
        // With 5 matching songs all stored before, found is 5 and added 0, so "already Inserted"
        // shows; if 2 of them were new, added is 2 and the success toast shows.
        if (found > 0) {
            if (added == 0) {
                Toast.makeText(activity, "already Inserted", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activity, value + " added into " + playlistName, Toast.LENGTH_LONG).show();
            }
        }
    }
}
