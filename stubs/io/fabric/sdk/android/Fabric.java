// Stand-in for Fabric (not served by the registry): Fabric.with(Context, Kit...) logs the names of the kits it
// is handed under the tag "Fabric"; nothing is sent anywhere.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    public static Fabric with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.i("Fabric", "Initializing " + kit.getClass().getSimpleName());
        }
        return new Fabric();
    }
}
