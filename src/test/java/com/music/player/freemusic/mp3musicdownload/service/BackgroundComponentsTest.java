/*
 * Robolectric tests of what opening the main screen sets up: a low-importance notification
 * channel, and start requests for MusicPlayerService and SupportService. SupportService asks to be
 * started again when its task is removed. While it runs, phone-state broadcasts produce a
 * missed-call log line only for a call that rang with the ring volume at zero and went back to
 * idle unanswered. setUp grants the permissions and resets the shared statics. The helpers drain
 * the recorded service starts and count the missed-call log lines.
 */
package com.music.player.freemusic.mp3musicdownload.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.music.player.freemusic.mp3musicdownload.activity.NewMainActivity;
import com.music.player.freemusic.mp3musicdownload.util.AppState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BackgroundComponentsTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE);
        // These statics outlive each test, so they are reset to keep one test's songs or call
        // state out of the next.
        AppState.folderSongs.clear();
        MyCallReceiver.ringing = false;
        MyCallReceiver.offHook = false;
    }

    /**
     * Each call drains the shadow's queue of start requests, so it returns only services started
     * since the last drain. Intents without a component are skipped.
     */
    private List<String> startedServices() {
        List<String> names = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent() != null) names.add(intent.getComponent().getClassName());
        }
        return names;
    }

    private void openMainScreen() {
        NewMainActivity.url = "http://127.0.0.1:9/feed";
        Robolectric.buildActivity(NewMainActivity.class).setup();
        // Runs the work posted to the main looper, so start requests made from posted tasks are
        // recorded before the checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mainScreenCreatesTheSilentPlaybackChannel() {
        openMainScreen();
        NotificationChannel channel = ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotificationChannel("com.music.player.download.mp3.player.ANDROID");
        // getNotificationChannel gives null for an unknown id, so a channel created under any
        // other id fails here with a NullPointerException.
        assertEquals(NotificationManager.IMPORTANCE_LOW, channel.getImportance());
        assertNull(channel.getSound());
        assertFalse(channel.canShowBadge());
    }

    @Test
    public void mainScreenStartsSupportServiceWhichComesBackWhenItsTaskIsRemoved() {
        // Only the run-time registration counts: from API 26 a manifest receiver gets no implicit broadcast.
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (w.broadcastReceiver instanceof RestartServiceReceiver) app.unregisterReceiver(w.broadcastReceiver);
        }
        openMainScreen();
        // Draining here means the check at the end sees only what onTaskRemoved starts.
        List<String> started = startedServices();
        assertTrue(started.contains(MusicPlayerService.class.getName()));
        assertTrue(started.contains(SupportService.class.getName()));

        Robolectric.buildService(SupportService.class).create().get().onTaskRemoved(null);
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one start request, for SupportService alone.
        assertEquals(List.of(SupportService.class.getName()), startedServices());
    }

    /**
     * Each state goes out as its own broadcast, and the looper is idled after each so receivers
     * see the states in order. ShadowLog is not cleared within a test, so the count is cumulative.
     */
    private int missedCallLogs(String... states) {
        for (String state : states) {
            app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                    .putExtra(TelephonyManager.EXTRA_STATE, state).putExtra("incoming_number", "555"));
            shadowOf(Looper.getMainLooper()).idle();
        }
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("test_noti")) {
            if (item.msg.equals("show noti from missed call")) n++;
        }
        return n;
    }

    @Test
    public void runningSupportServiceLogsAMissedCallOnlyWhenTheRingerWasQuietAndNobodyAnswered() {
        ServiceController<SupportService> support = Robolectric.buildService(SupportService.class).create();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // At full ring volume a call that rang and went idle logs nothing.
        audio.setStreamVolume(AudioManager.STREAM_RING, audio.getStreamMaxVolume(AudioManager.STREAM_RING), 0);
        String ringing = TelephonyManager.EXTRA_STATE_RINGING, idle = TelephonyManager.EXTRA_STATE_IDLE;
        assertEquals(0, missedCallLogs(ringing, idle));

        audio.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
        assertEquals(1, missedCallLogs(ringing, idle));
        // RINGING, then OFFHOOK, then IDLE is an answered call, so the count stays at 1.
        assertEquals(1, missedCallLogs(ringing, TelephonyManager.EXTRA_STATE_OFFHOOK, idle));
        // A second unanswered call takes the running total from 1 to 2.
        assertEquals(2, missedCallLogs(ringing, idle));

        support.get().onTaskRemoved(null); // lets the receiver go until the restart starts it again
        assertEquals(2, missedCallLogs(ringing, idle));
        // A new start command (flags 0, start id 2) brings the receiver back, so the next
        // unanswered call takes the total to 3.
        support.startCommand(0, 2);
        assertEquals(3, missedCallLogs(ringing, idle));
    }
}
