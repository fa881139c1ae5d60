/*
 * Holds process-wide mutable state in static fields: reload flags for playlists, folders, artists
 * and albums, playback flags such as shuffle and repeat, the song list with its selected and
 * current indices, paging values and a pending playlist name. Any class can read or change them
 * directly, with no locking. They return to these defaults only when the process restarts.
 */
package com.music.player.freemusic.mp3musicdownload.util;

import com.music.player.freemusic.mp3musicdownload.object.SongData;

import java.util.ArrayList;

public class AppState {

    public static boolean reloadPlaylists;
    public static boolean reloadFolders;
    public static boolean reloadArtists;
    public static boolean reloadAlbums;

    public static ArrayList<ItemData> playlists = new ArrayList<>();

    public static boolean shuffleOn = false;
    public static boolean repeatOn = true;
    public static boolean repeatAllOn = false;
    public static boolean adsShown = false;
    public static boolean loading = false;
    public static ArrayList<SongData> songList = new ArrayList<>();
    public static boolean paused = false;
    public static int selectedIndex = 0;
    public static int currentIndex = 0;
    public static boolean searching = false;
    public static ArrayList<SongData> folderSongs = new ArrayList<>();
    public static int pageNumber = 0;
    public static int pageSize = 20;
    public static String newPlaylistName = "";
    private static int counter = 0;

}
