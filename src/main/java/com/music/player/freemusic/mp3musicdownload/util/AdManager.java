/*
 * Lazily creates one shared holder for an interstitial ad. setup builds the ad with the unit id
 * from resources, starts loading it, and loads a fresh ad each time one is closed, so the next
 * show has one ready. setup must run before getInterstitial, which returns null until then.
 */
package com.music.player.freemusic.mp3musicdownload.util;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.music.player.freemusic.mp3musicdownload.R;

public class AdManager {

    private static AdManager instance;
    public InterstitialAd interstitial;

    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public void setup(Context context) {
        interstitial = new InterstitialAd(context);
        interstitial.setAdUnitId(context.getString(R.string.intersial_id));
        interstitial.loadAd(new AdRequest.Builder().build());
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                interstitial.loadAd(new AdRequest.Builder().build());
            }
        });
    }

    public InterstitialAd getInterstitial(){
        return interstitial;
    }
}
