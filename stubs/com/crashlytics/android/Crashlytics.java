// Stand-in for Crashlytics (not served by the registry): the crash-reporting kit handed to Fabric.with.
// Crash reporting is not rebuilt; the kit reports nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
