package com.music.player.freemusic.mp3musicdownload.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts SupportService again when it reports, through the "YouWillNeverKillMe" broadcast, that its
 * task has been removed.
 */
public class RestartServiceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("YouWillNeverKillMe".equals(intent.getAction())) {
            context.startService(new Intent(context, SupportService.class));
        }
    }
}
