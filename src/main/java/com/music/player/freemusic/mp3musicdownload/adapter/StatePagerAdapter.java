/*
 * Supplies a four-page pager of player screens: 0 is all songs, 1 the mini player, and 2 and 3 the
 * two favourite fragments, each built with the hosting Activity. As a FragmentStatePagerAdapter it
 * lets pages that move off screen be destroyed with their state saved. getItem may therefore be
 * called again for the same position, and it returns a new fragment each time.
 */
package com.music.player.freemusic.mp3musicdownload.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.music.player.freemusic.mp3musicdownload.fragment.AllSongsFragment;
import com.music.player.freemusic.mp3musicdownload.fragment.FavouriteFragment;
import com.music.player.freemusic.mp3musicdownload.fragment.FavouriteFragment2;
import com.music.player.freemusic.mp3musicdownload.fragment.MiniPlayerFragment;

public class StatePagerAdapter extends FragmentStatePagerAdapter {
    private Activity activity;

    public StatePagerAdapter(FragmentManager fm, Activity activity) {
        super(fm);
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int i) {
        if (i == 1) {
            return new MiniPlayerFragment(activity);
        }
       else if (i == 2) {
            return new FavouriteFragment(activity);
        }
        else if (i == 3) {
           return new FavouriteFragment2(activity);
        }

        // Index 0, and any index not matched above, ends here with the all-songs fragment.
        return new AllSongsFragment(activity);
    }

    @Override
    public int getCount() {
        return 4;
    }
}
