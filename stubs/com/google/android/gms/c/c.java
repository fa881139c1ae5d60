// Stand-in for a Google Play services internal (not served by the registry; the obfuscated success listener
// of a task e): a(result) is called with the result of a task that succeeded.
package com.google.android.gms.c;

public interface c<TResult> {
    void a(TResult result);
}
