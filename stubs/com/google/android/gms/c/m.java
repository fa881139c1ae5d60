// Stand-in for a Google Play services internal (not served by the registry; the obfuscated queue entry r
// makes for a success listener): once the task is complete, calls the listener on its executor with the
// task's result, and only when the task succeeded.
package com.google.android.gms.c;

import java.util.concurrent.Executor;

final class m<TResult> implements a_2<TResult> {
    private final Executor executor;
    private final c<? super TResult> listener;

    m(Executor executor, c<? super TResult> listener) {
        this.executor = executor;
        this.listener = listener;
    }

    @Override
    public void a(e<TResult> task) {
        if (!task.b()) {
            return;
        }
        final TResult result = task.c();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                listener.a(result);
            }
        });
    }
}
