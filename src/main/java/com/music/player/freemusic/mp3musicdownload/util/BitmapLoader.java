package com.music.player.freemusic.mp3musicdownload.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

public class BitmapLoader {

    /**
     * Returns null if the uri cannot be opened or decoded. With no options given, the image is
     * decoded at full size.
     */
    public static Bitmap loadBitmap(Context context, Uri uri, BitmapFactory.Options opts) {
        if (opts == null) {
            opts = new BitmapFactory.Options();
            opts.inSampleSize = 1;
        }

        // The descriptor is closed before either catch runs, so a retry opens a fresh one.
        try (AssetFileDescriptor fileDescriptor = context.getContentResolver().openAssetFileDescriptor(uri, "r")) {
            return BitmapFactory.decodeFileDescriptor(fileDescriptor.getFileDescriptor(), null, opts);

        } catch (OutOfMemoryError ex) {
            // retry with a coarser sample size
            opts.inSampleSize++;
            return loadBitmap(context, uri, opts);
        } catch (Exception ex) {
            return null;
        }
    }
}
