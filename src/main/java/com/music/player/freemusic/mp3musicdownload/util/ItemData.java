/*
 * A plain holder for a media item's title, artist, album, album art reference, path, size and
 * composer, read and set through paired accessors. The fields are package-private, so code in the
 * util package can also reach them directly. Unlike SongData it does not override equals or
 * hashCode, so two instances match only when they are the same object.
 */
package com.music.player.freemusic.mp3musicdownload.util;

public class ItemData {

    String title;
    String artist;
    String album;
    String albumArt;
    String path;
    String size;
    String composer;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getArtist() {
        return artist;
    }

    public void setComposer(String composer) {
        this.composer = composer;
    }
    public String getComposer() {
        return composer;
    }
    public void setPath(String path) {
        this.path = path;
    }
    public String getPath() {
        return path;
    }
    public void setArtist(String artist) {
        this.artist = artist;
    }
    public String getSize() {
        return size;
    }
    public void setAlbumArt(String albumArt) {this.albumArt = albumArt; }
    public String getAlbumArt() {return albumArt;}
    public void setSize(String size) { this.size = size;}

}
