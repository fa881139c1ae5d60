// Stand-in for a Google Play services internal (not served by the registry; the obfuscated failure listener
// of a task e): a(exception) is called with the exception of a task that failed.
package com.google.android.gms.c;

public interface b_2 {
    void a(Exception exception);
}
