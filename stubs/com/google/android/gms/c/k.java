// Stand-in for a Google Play services internal (not served by the registry; the obfuscated queue entry r
// makes for a failure listener): once the task is complete, calls the listener on its executor with the
// task's exception, and only when the task failed.
package com.google.android.gms.c;

import java.util.concurrent.Executor;

final class k<TResult> implements a_2<TResult> {
    private final Executor executor;
    private final b_2 listener;

    k(Executor executor, b_2 listener) {
        this.executor = executor;
        this.listener = listener;
    }

    @Override
    public void a(e<TResult> task) {
        final Exception exception = task.d();
        if (exception == null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                listener.a(exception);
            }
        });
    }
}
