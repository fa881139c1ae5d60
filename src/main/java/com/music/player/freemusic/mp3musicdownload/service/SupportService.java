/*
 * Runs as an unbound, sticky service whose only job is to keep a MyCallReceiver registered for
 * phone-state changes. onCreate registers one. onTaskRemoved unregisters it, nulls the field and
 * broadcasts the action YouWillNeverKillMe. onStartCommand registers a new one only when the field
 * is null.
 */
package com.music.player.freemusic.mp3musicdownload.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;

public class SupportService extends Service {
    private MyCallReceiver callReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("test_suggest", "onCreate and register");
        registerReceiver(this.callReceiver = new MyCallReceiver(), new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // a start after onTaskRemoved let the receiver go registers it again
        if (this.callReceiver == null) {
            registerReceiver(this.callReceiver = new MyCallReceiver(), new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        }
        // START_STICKY has the system recreate the service if it is killed; onCreate then
        // registers afresh, and the null check above keeps this call from adding a second
        // receiver.
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        try{
            unregisterReceiver(this.callReceiver);
            this.callReceiver = null;
        }catch (Exception e){
            e.printStackTrace(); }
        Intent restartServiceIntent = new Intent("YouWillNeverKillMe");
        sendBroadcast(restartServiceIntent);
        super.onTaskRemoved(rootIntent);
    }
}
