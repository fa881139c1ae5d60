/*
 * Checks the player's time helpers against worked values. formatTime and formatDuration turn
 * milliseconds into m:ss, or h:mm:ss from one hour on. getProgressPercentage turns a position and
 * length into a whole percent, and calculateSeekPosition maps a percent back to a position.
 */
package com.music.player.freemusic.mp3musicdownload;

import static com.music.player.freemusic.mp3musicdownload.util.TimeFormatter.calculateSeekPosition;
import static com.music.player.freemusic.mp3musicdownload.util.TimeFormatter.formatDuration;
import static com.music.player.freemusic.mp3musicdownload.util.TimeFormatter.formatTime;
import static com.music.player.freemusic.mp3musicdownload.util.TimeFormatter.getProgressPercentage;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The player's time texts and seek-bar arithmetic. */
public class TimeFormatterTest {

    @Test
    public void timesShowMinutesAndPaddedSecondsAndHoursFromAnHourOn() {
        assertEquals("0:00", formatTime(0));
        // 65,999 ms is 65 whole seconds, so the spare 999 ms are dropped, not rounded up to 1:06.
        assertEquals("1:05", formatTime(65_999));
        assertEquals("59:59", formatTime(3_599_999));
        // 3,609,000 ms is 3,609 s, one hour and nine seconds, so the minutes are padded to two
        // digits too.
        assertEquals("1:00:09", formatTime(3_609_000));
        assertEquals("10:05:00", formatDuration(36_300_000));
    }

    @Test
    public void progressIsTheWholePercentClampedAndZeroWhileTheLengthIsUnknown() {
        // 999 / 4000 is 24.975 percent, cut down to 24.
        assertEquals(24, getProgressPercentage(999, 4000));
        assertEquals(100, getProgressPercentage(4100, 4000));
        assertEquals(0, getProgressPercentage(500, 0));
        assertEquals(0, getProgressPercentage(-1, 4000));
    }

    @Test
    public void seekingGoesToTheSameFractionOfTheTrackEvenForVeryLongOnes() {
        assertEquals(2000, calculateSeekPosition(50, 4000));
        assertEquals(0, calculateSeekPosition(0, 4000));
        // 100 times 30,000,000 is 3,000,000,000, above Integer.MAX_VALUE, so getting the full
        // length back shows the scaling does not wrap.
        assertEquals(30_000_000, calculateSeekPosition(100, 30_000_000));
        assertEquals(75, getProgressPercentage(calculateSeekPosition(75, 250_000), 250_000));
    }
}
