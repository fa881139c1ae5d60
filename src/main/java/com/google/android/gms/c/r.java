package com.google.android.gms.c;

import com.google.android.gms.common.internal.ab;

import java.util.concurrent.Executor;

final class r<TResult> extends e<TResult> {
  private TResult d;
  private boolean c;
  private Exception e;
  private final Object a = new Object();
  private final p<TResult> b = new p<TResult>();

  private void e() {
    ab.a(c, "Task is not yet complete");
  }

  private final void f() {
    ab.a(!c, "Task is already complete");
  }

  private void g() {
    synchronized (this.a) {
      if (!c) {
        return;
      }
    }
    this.b.a(this);
  }

  @Override
  public e<TResult> a(Executor executor, a_2<TResult> listener) {
    b.a(new i(executor, listener));
    g();
    return this;
  }

  @Override
  public e<TResult> a(Executor executor, b_2 listener) {
    b.a(new k(executor, listener));
    g();
    return this;
  }

  @Override
  public e<TResult> a(Executor executor, c<? super TResult> listener) {
    b.a(new m(executor, listener));
    g();
    return this;
  }

  public final void a(Exception exception) {
    ab.a(exception, "Exception must not be null");
    synchronized (this.a) {
      f();
      c = true;
      this.e = exception;
    }
    b.a(this);
  }

  public final void a(TResult result) {
    synchronized (this.a) {
      f();
      c = true;
      this.d = result;
    }
    b.a(this);
  }

  @Override
  public final boolean a() {
    synchronized (this.a) {
      return this.c;
    }
  }

  @Override
  public final boolean b() {
    synchronized (this.a) {
      return (c && (e == null));
    }
  }

  public final boolean b(Exception exception) {
    ab.a(exception, "Exception must not be null");
    synchronized (this.a) {
      if (c)
        return false;
      c = true;
      this.e = exception;
    }
    this.b.a(this);
    return true;
  }

  public final boolean b(TResult result) {
    synchronized (this.a) {
      if (this.c)
        return false;
      this.c = true;
      this.d = result;
    }
    this.b.a(this);
    return true;
  }

  @Override
  public TResult c() {
    synchronized (this.a) {
      this.e();
      if (e != null)
        throw new d(this.e);
      return this.d;
    }
  }

  @Override
  public Exception d() {
    synchronized (this.a) {
      return e;
    }
  }
}
