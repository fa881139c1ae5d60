/*
 * Shows a full-screen splash while an interstitial ad starts loading. After a fixed 2000 ms delay
 * it opens NewMainActivity and finishes itself. The ad is shown at that moment only if it has
 * loaded within the delay; otherwise it is not shown.
 */
package com.music.player.freemusic.mp3musicdownload.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.music.player.freemusic.mp3musicdownload.R;

public class SplashActivity extends AppCompatActivity {

    private InterstitialAd interstitialAd;

    public void loadInterstitial() {
        try {
            // Built on the application context, so the ad object does not hold this activity,
            // which finishes after the delay.
            this.interstitialAd = new InterstitialAd(this.getApplicationContext());
            this.interstitialAd.setAdUnitId(this.getResources().getString(R.string.intersial_id));
            AdRequest adRequest = (new AdRequest.Builder()).build();
            this.interstitialAd.loadAd(adRequest);
            this.interstitialAd.setAdListener(new AdListener() {});
        } catch (Exception ex) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(R.layout.activity_splash);
        this.loadInterstitial();
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // The start and finish come before the ad check, so an unloaded ad or a failed
                // show never holds up navigation.
                Intent intent = new Intent(SplashActivity.this, NewMainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                SplashActivity.this.startActivity(intent);
                SplashActivity.this.finish();

                try {
                    if (SplashActivity.this.interstitialAd != null) {
                        if (SplashActivity.this.interstitialAd.isLoaded()) {
                            SplashActivity.this.interstitialAd.show();
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        }, 2000L);
    }
}
