package com.music.player.freemusic.mp3musicdownload.util;

import android.app.Activity;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

/**
 * Time texts and seek-bar arithmetic for the player, plus the pulse of the promo header icon.
 */
public class TimeFormatter {

    /**
     * Elapsed time as "m:ss", or "h:mm:ss" from one hour on. Example: 75000 ms gives "1:15".
     */
    public static String formatTime(long millis) {
        long hours = millis / 3600000;
        long minutes = (millis % 3600000) / 60000;
        long seconds = (millis % 60000) / 1000;
        String secondText = (seconds < 10 ? "0" : "") + seconds;
        if (hours > 0) {
            return hours + ":" + (minutes < 10 ? "0" : "") + minutes + ":" + secondText;
        }
        return minutes + ":" + secondText;
    }

    /**
     * Total length of a track, in the same layout as formatTime so the elapsed and total texts
     * line up.
     */
    public static String formatDuration(long millis) {
        return formatTime(millis);
    }

    /**
     * Position as a percentage of the total, 0 to 100. Returns 0 when the total is unknown (0 or
     * less).
     */
    public static int getProgressPercentage(long current, long total) {
        if (total <= 0) {
            return 0;
        }
        long percentage = current * 100 / total;
        return (int) Math.max(0, Math.min(100, percentage));
    }

    /**
     * The inverse of getProgressPercentage: a 0 to 100 progress of a track totalMs long, in ms.
     */
    public static int calculateSeekPosition(int progress, int totalMs) {
        // long arithmetic, since progress * totalMs passes the int range for tracks over ~6 hours
        return (int) ((long) progress * totalMs / 100);
    }

    /**
     * Starts a gentle endless pulse on the related-app icon of a promo header. startAnimation
     * replaces any pulse started before, so repeated header setups do not stack.
     */
    public static void setupImage(Activity activity, ImageView image) {
        if (activity.isFinishing()) {
            return;
        }
        ScaleAnimation pulse = new ScaleAnimation(1f, 1.1f, 1f, 1.1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        pulse.setDuration(700);
        pulse.setRepeatCount(Animation.INFINITE);
        pulse.setRepeatMode(Animation.REVERSE);
        image.startAnimation(pulse);
    }
}
