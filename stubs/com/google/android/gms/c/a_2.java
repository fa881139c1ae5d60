// Stand-in for a Google Play services internal (not served by the registry; the obfuscated completion
// listener of a task e): a(task) is called once the task is complete, whatever its outcome.
package com.google.android.gms.c;

public interface a_2<TResult> {
    void a(e<TResult> task);
}
