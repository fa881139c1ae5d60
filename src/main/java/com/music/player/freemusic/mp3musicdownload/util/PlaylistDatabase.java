/*
 * Wraps an SQLite database with three tables: named playlists, songs filed under a playlist name,
 * and songs filed under a folder name. A caller constructs it, calls open to get the database,
 * uses the insert, query and delete methods, then calls close; any method run before open fails
 * because db is still null. Playlist songs link to playlists by name, not by id, so deletePlaylist
 * removes rows from both tables by that name. Each query returns a cursor already moved to its
 * first row, and the caller must close it.
 */
package com.music.player.freemusic.mp3musicdownload.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PlaylistDatabase {
    private final Context context;
    private SQLiteDatabase db;
    private PlaylistDbHelper helper;

    public PlaylistDatabase (Context context) {
        this.context = context;
        helper = new PlaylistDbHelper(context);
    }

    /**
     * Returns the new id from the autoincrement column, or -1 when the insert fails, for example
     * on a null name, since playlist_name is not null. Duplicate names are not rejected.
     */
    public long insertPlaylist(String name) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("playlist_name", name);
        return db.insert("playlist", null, initialValues);
    }

    /**
     * All nine values are stored as text. Every column is declared not null, so a null argument
     * makes insert return -1 and skip the row. No uniqueness is declared, so the same path can be
     * added to a playlist more than once.
     */
    public long insertPlaylistSong(String id, String name, String duration, String singer, String album, String playlist, String path, String albumId, String size) {
        ContentValues initialValues = new ContentValues();

        initialValues.put("audio_id", id);
        initialValues.put("audio_name", name);
        initialValues.put("audio_duration", duration);
        initialValues.put("artist", singer);
        initialValues.put("album_name", album);
        initialValues.put("playlist_name", playlist);
        initialValues.put("data", path);
        initialValues.put("album_id", albumId);
        initialValues.put("size", size);

        return db.insert("playlist_song", null, initialValues);
    }

    /**
     * Looks for one path in one playlist; distinct rows make duplicates collapse. An empty cursor,
     * on which moveToFirst returned false, means the song is not in that playlist.
     */
    public Cursor findPlaylistSong(String path,String name) {
        Cursor c = null;
        // Path and name are bound as arguments, so a stored "it's.mp3" is found as it is.
        c = db.query(true, "playlist_song", new String[] { "audio_id", "audio_name", "audio_duration", "artist", "album_name", "playlist_name", "data", "album_id","size" }, "data=? AND playlist_name=?", new String[] { path, name }, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public PlaylistDatabase open() {
        db = helper.getWritableDatabase();
        db = helper.getReadableDatabase();
        return this;
    }

    /**
     * Mirrors insertPlaylistSong, but files the row under a folder name in folder_song.
     */
    public long insertFolderSong(String id, String name, String duration, String singer, String album, String folder, String path, String albumId, String size) {
        ContentValues initialValues = new ContentValues();

        initialValues.put("audio_id", id);
        initialValues.put("audio_name", name);
        initialValues.put("audio_duration", duration);
        initialValues.put("artist", singer);
        initialValues.put("album_name", album);
        initialValues.put("folder_name", folder);
        initialValues.put("data", path);
        initialValues.put("album_id", albumId);
        initialValues.put("size", size);

        return db.insert("folder_song", null, initialValues);
    }

    public Cursor findPlaylistByName(String name) {
        Cursor c = null;
        // The name is bound the same way, so "Bob's" is looked up as it is.
        c = db.query(true, "playlist", new String[] { "id", "playlist_name"}, "playlist_name=?", new String[] { name }, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public void close() {
        helper.close();
    }

    /**
     * Returns every playlist's id and name, in no declared order.
     */
    public Cursor getAllPlaylists() {
        Cursor c = null;
        c = db.query(true, "playlist", new String[] { "id", "playlist_name"}, null, null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public Cursor getPlaylistSongs(String name) {
        Cursor c = null;
        // As in the lookups above, the name is bound as an argument and matched exactly, quotes
        // included.
        c = db.query(true, "playlist_song", new String[] { "audio_id", "audio_name", "audio_duration", "artist", "album_name", "playlist_name", "data", "album_id","size" }, "playlist_name=?", new String[] { name }, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    /**
     * Can match rows from several folders when the same path was filed more than once.
     */
    public Cursor findFolderSongByPath(String path) {
        Cursor c = null;
        c = db.query(true, "folder_song", new String[] { "audio_id", "audio_name", "audio_duration", "artist", "album_name", "folder_name", "data", "album_id","size" }, "data=?", new String[] { path }, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public Cursor getFolderSongs(String name) {
        Cursor c = null;
        c = db.query(true, "folder_song", new String[] { "audio_id", "audio_name", "audio_duration", "artist", "album_name", "folder_name", "data", "album_id","size" }, "folder_name=?", new String[] { name }, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public void deleteSongByPath(String path) {
        // Doubling each single quote keeps the path inside the quoted literal: it's.mp3 becomes
        // data='it''s.mp3'.
        path = path.replaceAll("'","''");
        // Removes the path from every folder and every playlist, not just one.
        db.delete("folder_song", "data='"+path+"'", null);
        db.delete("playlist_song", "data='"+path+"'", null);
    }

    /**
     * Removes the playlist row first and then its songs, both matched by the bound name.
     */
    public void deletePlaylist(String name) {
        db.delete("playlist", "playlist_name=?", new String[] { name });
        db.delete("playlist_song", "playlist_name=?", new String[] { name });
    }

    /**
     * Creates the three tables on the first open of the Music_Player database file, at schema
     * version 1.
     */
    private static class PlaylistDbHelper extends SQLiteOpenHelper {

        private static final int DATABASE_VERSION = 1;
        private static final String DATABASE_NAME = "Music_Player";

        PlaylistDbHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // no_of_song has no declared type, so SQLite accepts any value there; insertPlaylist
            // never sets it, so it stays null.
            db.execSQL("create table playlist (id integer primary key autoincrement,"
                    + "playlist_name text not null,"+"no_of_song);");

            db.execSQL("create table playlist_song (audio_id text not null,"
                    + "audio_name text not null,"
                    + "audio_duration text not null,"
                    + "artist text not null,"
                    + "album_name text not null,"
                    + "playlist_name text not null,"
                    + "data text not null,"
                    + "album_id text not null,"
                    + "size text not null);");

            db.execSQL("create table folder_song (audio_id text not null,"
                    + "audio_name text not null,"
                    + "audio_duration text not null,"
                    + "artist text not null,"
                    + "album_name text not null,"
                    + "folder_name text not null,"
                    + "data text not null,"
                    + "album_id text not null,"
                    + "size text not null);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS titles");
            onCreate(db);
        }
    }
}
