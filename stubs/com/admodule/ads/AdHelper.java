// Stand-in for the com.admodule ad helper module (not served by the registry): showAd(int) logs the
// placement code it was called with (1, 2, 3, 5 at the call sites); no ad is shown.
package com.admodule.ads;

import android.util.Log;

public class AdHelper {

    public static void showAd(int placement) {
        Log.i("AdHelper", "showAd " + placement);
    }
}
