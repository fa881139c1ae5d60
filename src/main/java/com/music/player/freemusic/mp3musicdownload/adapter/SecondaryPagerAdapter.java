/*
 * Supplies a two-page pager in which page 0 shows the all-songs list and page 1 the visualizer,
 * both built with the hosting Activity.
 */
package com.music.player.freemusic.mp3musicdownload.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.music.player.freemusic.mp3musicdownload.fragment.AllSongFragment;
import com.music.player.freemusic.mp3musicdownload.fragment.VisualizerFragment;

public class SecondaryPagerAdapter extends FragmentPagerAdapter {
    private Activity activity;

    public SecondaryPagerAdapter(FragmentManager fm, Activity activity) {
        super(fm);
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int i) {
        // Any index other than 1 yields the song list, so only position 1 gets VisualizerFragment.
        if (i != 1) {
            return new AllSongFragment(this.activity);
        }
        return new VisualizerFragment(this.activity);
    }

    @Override
    public int getCount() {
        return 2;
    }
}
