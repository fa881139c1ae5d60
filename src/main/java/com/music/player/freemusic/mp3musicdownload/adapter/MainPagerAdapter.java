/*
 * Supplies the four main tabs to a ViewPager: position 0 is all songs, 1 artists, 2 albums and 3
 * folders, and each fragment is built with the hosting Activity.
 */
package com.music.player.freemusic.mp3musicdownload.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.music.player.freemusic.mp3musicdownload.fragment.AlbumFragment;
import com.music.player.freemusic.mp3musicdownload.fragment.AllSongFragment2;
import com.music.player.freemusic.mp3musicdownload.fragment.ArtistFragment;
import com.music.player.freemusic.mp3musicdownload.fragment.FolderFragment;

public class MainPagerAdapter extends FragmentPagerAdapter {
    private Activity activity;

    public MainPagerAdapter(FragmentManager fm, Activity activity) {
        super(fm);
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 1:
                return new ArtistFragment(this.activity);
            case 2:
                return new AlbumFragment(this.activity);
            case 3:
                return new FolderFragment(this.activity);

            // Position 0, and any index outside 1–3, falls through to the all-songs fragment.
            default:
                return new AllSongFragment2(this.activity);
        }
    }

    @Override
    public int getCount() {
        // Matches the cases in getItem, so the pager only asks for positions 0 to 3.
        return 4;
    }
}
