/*
 * Resolves the MediaStore album-art URI for an album id, but returns it only if the artwork there
 * can actually be opened and decoded into a bitmap. Otherwise it returns null.
 */
package com.music.player.freemusic.mp3musicdownload.util;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.music.player.freemusic.mp3musicdownload.object.SongData;

import java.util.ArrayList;

public class AlbumArtHelper {

    public static ArrayList<SongData> songs = new ArrayList<>();
    public static Uri getAlbumArtUri(final Context context, final Long albumId) {
        final BitmapFactory.Options options = new BitmapFactory.Options();

        Uri imageUri = null;
        Bitmap bitmap = null;
        try {
            final Uri artworkUri = Uri.parse("content://media/external/audio/albumart");
            imageUri = ContentUris.withAppendedId(artworkUri, albumId);
            final ParcelFileDescriptor fileDescriptor = context.getContentResolver().openFileDescriptor(imageUri, "r");
            if (fileDescriptor != null) {
                bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor.getFileDescriptor(), null, options);
                fileDescriptor.close();
            }
        } catch (final Error | Exception ignored) {
        }
        // Any Error or Exception, including a missing artwork file or a failed decode, leaves
        // bitmap null, so the URI is returned only after a successful decode.
        return bitmap == null ? null : imageUri;
    }

}
