package com.music.player.freemusic.mp3musicdownload.adapter;

import android.app.Activity;
import android.support.v4.app.g;
import android.support.v4.app.l;
import android.support.v4.app.p;

import com.music.player.freemusic.mp3musicdownload.fragment.AlbumFragment;
import com.music.player.freemusic.mp3musicdownload.fragment.AllSongFragment2;
import com.music.player.freemusic.mp3musicdownload.fragment.ArtistFragment;
import com.music.player.freemusic.mp3musicdownload.fragment.FolderFragment;

public class MainPagerAdapter extends p {
    private Activity activity;

    public MainPagerAdapter(l fm, Activity activity2) {
        super(fm);
        this.activity = activity2;
    }

    /**
     * Position 0, and any position outside 1 to 3, falls to AllSongFragment2. A new fragment is
     * built on each call.
     */
    @Override
    public g a(int position) {
        switch (position) {
            case 1:
                return new ArtistFragment(this.activity);
            case 2:
                return new AlbumFragment(this.activity);
            case 3:
                return new FolderFragment(this.activity);

            default:
                return new AllSongFragment2(this.activity);
        }
    }

    @Override
    public int b() {
        // Must agree with the branches above, which cover pages 0 through 3.
        return 4;
    }
}
