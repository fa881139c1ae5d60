// Stand-in for a Google Play services internal (not served by the registry; the obfuscated binder proxy base
// that com.google.android.gms.b.c extends): holds the remote binder and its descriptor; w_() obtains a Parcel
// with the interface token written, c(code, data) transacts it one-way and recycles it.
package com.google.android.gms.internal;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class act implements IInterface {
    private final IBinder remote;
    private final String descriptor;

    protected act(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    protected final Parcel w_() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(descriptor);
        return data;
    }

    protected final void c(int code, Parcel data) throws RemoteException {
        try {
            remote.transact(code, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            data.recycle();
        }
    }
}
