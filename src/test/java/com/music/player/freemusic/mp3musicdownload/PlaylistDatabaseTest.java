/*
 * Checks PlaylistDatabase against the Robolectric application's storage. Each test opens the
 * database fresh, writes playlists, playlist songs and folder songs through it, and reads them
 * back as cursor row counts from the find and get queries. The tests show that deleting a playlist
 * takes its songs along, that deleting by path clears a song from both the folder and playlist
 * tables, and that callers can pass names and paths containing apostrophes as they are.
 */
package com.music.player.freemusic.mp3musicdownload;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.music.player.freemusic.mp3musicdownload.util.PlaylistDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlaylistDatabaseTest {

    private PlaylistDatabase db;

    @Before
    public void open() {
        // open() returns the database itself, so the handle the tests call is the opened one.
        db = new PlaylistDatabase(RuntimeEnvironment.getApplication()).open();
    }

    private void addSong(String playlist, String path) {
        // Only the playlist name and file path vary; the other seven fields are fixed text, so two
        // added songs differ only by those two.
        db.insertPlaylistSong("1", "Song", "1000", "Artist", "Album", playlist, path, "1", "10");
    }

    @Test
    public void playlistIsCreatedFilledFoundAndDeleted() {
        db.insertPlaylist("Road");
        addSong("Road", "/music/a.wav");

        assertEquals(1, db.findPlaylistByName("Road").getCount());
        Cursor songs = db.getPlaylistSongs("Road");
        assertEquals(1, songs.getCount());
        // getString is read without moveToFirst, so the cursor from getPlaylistSongs must already
        // stand on its first row.
        assertEquals("/music/a.wav", songs.getString(songs.getColumnIndex("data")));
        assertEquals(1, db.findPlaylistSong("/music/a.wav", "Road").getCount());

        db.deletePlaylist("Road");
        assertEquals(0, db.findPlaylistByName("Road").getCount());
        // Zero here means the playlist's songs went with it, not only its name row.
        assertEquals(0, db.getPlaylistSongs("Road").getCount());
    }

    @Test
    public void folderSongIsAddedFoundAndRemovedByPathFromEveryTable() {
        db.insertPlaylist("Bob's");
        addSong("Bob's", "/music/it's.wav");
        db.insertFolderSong("1", "Song", "1000", "Artist", "Album", "music", "/music/it's.wav", "1", "10");
        assertEquals(1, db.getFolderSongs("music").getCount());
        // names and paths with an apostrophe are found as they are
        assertEquals(1, db.findPlaylistByName("Bob's").getCount());
        assertEquals(1, db.findPlaylistSong("/music/it's.wav", "Bob's").getCount());
        assertEquals(1, db.findFolderSongByPath("/music/it's.wav").getCount());

        // One call by path empties both the folder list and the playlist that held the same file.
        db.deleteSongByPath("/music/it's.wav");
        assertEquals(0, db.getFolderSongs("music").getCount());
        assertEquals(0, db.getPlaylistSongs("Bob's").getCount());
    }

    @Test
    public void aSongMissingAFieldIsRefused() {
        // -1 is the failure result of an insert, so a null first field must not produce a row.
        assertEquals(-1, db.insertPlaylistSong(null, "Song", "1", "A", "B", "Road", "/p", "1", "1"));
    }
}
