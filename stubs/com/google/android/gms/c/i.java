// Stand-in for a Google Play services internal (not served by the registry; the obfuscated queue entry r
// makes for a completion listener): once the task is complete, calls the listener on its executor.
package com.google.android.gms.c;

import java.util.concurrent.Executor;

final class i<TResult> implements a_2<TResult> {
    private final Executor executor;
    private final a_2<TResult> listener;

    i(Executor executor, a_2<TResult> listener) {
        this.executor = executor;
        this.listener = listener;
    }

    @Override
    public void a(final e<TResult> task) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                listener.a(task);
            }
        });
    }
}
