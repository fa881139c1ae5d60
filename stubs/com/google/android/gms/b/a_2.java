// Stand-in for a Google Play services internal (not served by the registry; the obfuscated messenger
// interface, descriptor "com.google.android.gms.iid.IMessengerCompat", that b_2 and c implement):
// a(Message) sends one Message.
package com.google.android.gms.b;

import android.os.IInterface;
import android.os.Message;
import android.os.RemoteException;

public interface a_2 extends IInterface {
    void a(Message message) throws RemoteException;
}
