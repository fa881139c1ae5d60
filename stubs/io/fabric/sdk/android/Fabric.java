// Stand-in for Fabric (not served by the registry): Fabric.with(Context, Kit...) sets up the kits once and
// logs their names under the tag "Fabric"; nothing is sent anywhere.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    private static Fabric singleton;

    public static Fabric with(Context context, Kit... kits) {
        synchronized (Fabric.class) {
            if (singleton == null) {
                singleton = new Fabric();
                for (Kit kit : kits) {
                    Log.i("Fabric", "Initializing " + kit.getClass().getSimpleName());
                }
            }
            return singleton;
        }
    }
}
