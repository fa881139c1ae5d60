/*
 * Sends a(Message) through the wrapped binder as transaction code 1 under the IMessengerCompat
 * descriptor, the code that b_2.onTransact unpacks; b_2.a(IBinder) creates it for binders without
 * a local a_2.
 */
package com.google.android.gms.b;

import android.os.IBinder;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.act;
import com.google.android.gms.internal.acv;

public final class c extends act implements a_2 {
  c(IBinder binder) {
    super(binder, "com.google.android.gms.iid.IMessengerCompat");
  }
  
  public final void a(Message message) throws RemoteException {
    Parcel parcel = w_();
    acv.a(parcel, message);
    c(1, parcel);
  }
}
