// Stand-in for the com.admodule ad helper module (not served by the registry): init(Activity) only logs;
// ad services are not rebuilt.
package com.admodule;

import android.app.Activity;
import android.util.Log;

public class AdModule {
    private static AdModule instance;

    public static synchronized AdModule getInstance() {
        if (instance == null) {
            instance = new AdModule();
        }
        return instance;
    }

    public void init(Activity activity) {
        Log.i("AdModule", "init " + activity.getClass().getSimpleName());
    }
}
