package com.music.player.freemusic.mp3musicdownload;

import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.music.player.freemusic.mp3musicdownload.activity.NewMainActivity;

import org.greenrobot.eventbus.EventBus;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import mediastore.FolderMediaStore;

/**
 * The host side of a run: a folder of audio files served by the media store stand-in, each
 * registered with Robolectric's MediaPlayer under the duration the store reads from it.
 */
public final class Host {

    private Host() {
    }

    /** Serves the audio files under the folder as the device's media store and lets the player play them. */
    public static void install(File folder) {
        forgetEarlierTests();
        // the related-apps feed goes to a closed local port: it fails at once, off the internet
        NewMainActivity.url = "http://127.0.0.1:9/feed";
        FolderMediaStore.setRoot(folder);
        Robolectric.setupContentProvider(FolderMediaStore.class, "media");
        for (Map<String, Object> row : FolderMediaStore.scan()) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource((String) row.get("_data")),
                    new ShadowMediaPlayer.MediaInfo(((Long) row.get("duration")).intValue(), 0));
        }
    }

    /**
     * Screens of earlier tests in this JVM stay subscribed to the default EventBus, and FileProvider
     * keeps the storage roots of the first test that used it: both start afresh.
     */
    private static void forgetEarlierTests() {
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /** A music folder on external storage holding one WAV file per "Artist/Album/Title:seconds" entry. */
    public static File musicFolder(String... songs) throws IOException {
        File folder = new File(Environment.getExternalStorageDirectory(), "Music");
        for (String song : songs) {
            String[] parts = song.split(":");
            writeWav(new File(folder, parts[0] + ".wav"), Integer.parseInt(parts[1]));
        }
        install(folder);
        return folder;
    }

    /** Writes a silent 8 kHz, 8-bit mono WAV file of the given length. */
    public static void writeWav(File file, int seconds) throws IOException {
        file.getParentFile().mkdirs();
        int data = 8000 * seconds;
        try (OutputStream out = new FileOutputStream(file)) {
            out.write("RIFF".getBytes("US-ASCII"));
            writeInt(out, 36 + data, 4);
            out.write("WAVEfmt ".getBytes("US-ASCII"));
            writeInt(out, 16, 4);
            writeInt(out, 1, 2);
            writeInt(out, 1, 2);
            writeInt(out, 8000, 4);
            writeInt(out, 8000, 4);
            writeInt(out, 1, 2);
            writeInt(out, 8, 2);
            out.write("data".getBytes("US-ASCII"));
            writeInt(out, data, 4);
            out.write(new byte[data]);
        }
    }

    private static void writeInt(OutputStream out, int value, int bytes) throws IOException {
        for (int i = 0; i < bytes; i++) {
            out.write(value >> (8 * i) & 0xff);
        }
    }
}
