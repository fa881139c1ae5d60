/*
 * Shows short toasts, cancelling the previously shown one first so rapid messages replace each
 * other instead of queueing.
 */
package com.music.player.freemusic.mp3musicdownload.util;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {
    private static Toast toast;
    public static void showToast(Context context, String message){
        // The cached toast is the only handle kept, so only the last shown toast can be cancelled.
        if (toast!=null){
            toast.cancel();
        }
        else {
            toast=new Toast(context);
        }
        toast= Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.show();
    }
}
