/*
 * Receives IMessengerCompat binder calls. onTransact turns transaction code 1 into a call to the
 * abstract a(Message) and passes every other code to the superclass. The static a(IBinder) returns
 * null for a null binder and returns a same-process a_2 as it is. Any other binder is wrapped in
 * c.
 */
package com.google.android.gms.b;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.acu;

public abstract class b_2 extends acu implements a_2 {
  public b_2() {
    super("com.google.android.gms.iid.IMessengerCompat");
  }

  public static a_2 a(IBinder binder) {
    if (binder == null)
      return null; 
    IInterface iInterface = binder.queryLocalInterface("com.google.android.gms.iid.IMessengerCompat");
    return (iInterface instanceof a_2) ? 
      (a_2)iInterface : 
      new c(binder);
  }
  
  public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
    if (code != 1)
      return super.onTransact(code, data, reply, flags);
    data.enforceInterface("com.google.android.gms.iid.IMessengerCompat");
    // A leading int of 0 means a null Message was sent; any other value means a parcelled Message
    // follows.
    a(data.readInt() == 0 ? null : Message.CREATOR.createFromParcel(data));
    return true;
  }
}
