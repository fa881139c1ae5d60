// Stand-in for a Google Play services internal (not served by the registry; the obfuscated listener queue of
// a task r): a(entry) queues an entry (i, k or m); a(task) hands the complete task to every queued entry
// once, in the order they were added, and empties the queue.
package com.google.android.gms.c;

import java.util.ArrayDeque;
import java.util.Queue;

final class p<TResult> {
    private final Object lock = new Object();
    private final Queue<a_2<TResult>> queue = new ArrayDeque<a_2<TResult>>();

    void a(a_2<TResult> entry) {
        synchronized (lock) {
            queue.add(entry);
        }
    }

    void a(e<TResult> task) {
        while (true) {
            a_2<TResult> entry;
            synchronized (lock) {
                entry = queue.poll();
            }
            if (entry == null) {
                return;
            }
            entry.a(task);
        }
    }
}
