/*
 * Watches phone-state broadcasts to spot a missed call. A ringing state sets a flag and stores the
 * incoming number, an off-hook state marks the call as answered, and the idle state checks whether
 * the phone rang unanswered before clearing both flags. The flags are static, so they carry over
 * between broadcasts and between receiver instances. Nothing runs unless the ENABLE_NOTI
 * preference, true by default, is on.
 */
package com.music.player.freemusic.mp3musicdownload.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.music.player.freemusic.mp3musicdownload.util.SwipePrefs;

public class MyCallReceiver extends BroadcastReceiver {
    static String incomingNumber;
    static boolean offHook;
    static boolean ringing;
    boolean flag = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (SwipePrefs.getSwipePreference(context, "ENABLE_NOTI", true)) {
                String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
                if (state != null) {
                    if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                        ringing = true;
                        incomingNumber = intent.getExtras().getString("incoming_number");
                    }

                    if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                        offHook = true;
                    }

                    // rang but was never picked up: a missed call
                    if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                        if (ringing && !offHook && !SwipePrefs.getSwipePreference(context, "FIRSTMISS", false)) {
                            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                            // The threshold uses integer division: with a maximum of 7 it is 2, so
                            // only ring volumes 0 and 1 lead to the log.
                            if (audioManager.getStreamVolume(AudioManager.STREAM_RING) < (audioManager.getStreamMaxVolume(AudioManager.STREAM_RING) / 3)) {
                                Log.e("test_noti","show noti from missed call");
                            }
                        }
                        // the call is over: the next one is tracked afresh
                        ringing = offHook = false;
                    }
                }
                return;
            }
        } catch (Exception e) {
        }
        // Reached when the preference is off, and also when any step above throws, because only
        // the normal path returns early.
        Log.e("test_suggest", " return because not enable noti");
    }
}
