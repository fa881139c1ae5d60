/*
 * Holds one audio track's metadata: path, tags, album art reference, size, song count, album id
 * and duration, plus an int selection value and a private toggle flag. Identity is the path alone:
 * equals compares paths and hashCode hashes the path, so two entries with the same path but
 * different tags count as one in lists and hash sets. Fields are public as well as reachable
 * through accessors, so both routes read and write the same state.
 */
package com.music.player.freemusic.mp3musicdownload.object;

public class SongData {
    public String path;
    public String title;
    public String artist;
    public String album;
    public String Albumart;
    public String size;
    public String no_of_song;
    public long albumId;
    public long duration;
    public String composer;
    private boolean itemToggled = false;
    public int selected;

    /**
     * Returns the raw int, not a boolean; setSelected stores any value as given, so what counts as
     * selected is up to callers.
     */
    public int isSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    @Override
    public boolean equals(Object obj) {
        // Null or an object of another type yields false; otherwise only the two paths are
        // compared, so title, artist and the other fields play no part.
        if (obj != null && obj instanceof SongData) {
            return path.equals(((SongData) obj).path);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Matches equals: entries with the same path hash alike.
        return path == null ? 0 : path.hashCode();
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getComposer() {
        return composer;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setComposer(String composer) {
        this.composer = composer;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getArtist() {
        return artist;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getPath() {
        return path;
    }

    public String getTitle() {
        return title;
    }

    public String getAlbum() {
        return album;
    }

    public String getAlbumart() {
        return Albumart;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public void setNumofSong(String no_of_song) {
        this.no_of_song = no_of_song;
    }

    public String getNumofSong() {
        return no_of_song;
    }

    public void setItemToggled(boolean b) {
        this.itemToggled = b;
    }

    public boolean getItemToggled() {
        return itemToggled;
    }

    public void setAlbumArt(String albumArt) {
        Albumart = albumArt;
    }

    @Override
    public String toString() {
        // Returns the title alone, which is null until setTitle or the public field sets it.
        return title;
    }

}
