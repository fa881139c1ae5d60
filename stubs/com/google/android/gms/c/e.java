// Stand-in for a Google Play services internal (not served by the registry; the obfuscated task type that
// r implements): add a completion (a_2), failure (b_2) or success (c) listener run on an Executor; a() is
// complete, b() is successful, c() the result, d() the exception.
package com.google.android.gms.c;

import java.util.concurrent.Executor;

public abstract class e<TResult> {

    public abstract e<TResult> a(Executor executor, a_2<TResult> listener);

    public abstract e<TResult> a(Executor executor, b_2 listener);

    public abstract e<TResult> a(Executor executor, c<? super TResult> listener);

    public abstract boolean a();

    public abstract boolean b();

    public abstract TResult c();

    public abstract Exception d();
}
