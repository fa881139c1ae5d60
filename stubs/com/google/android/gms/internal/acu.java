// Stand-in for a Google Play services internal (not served by the registry; the obfuscated binder stub base
// that com.google.android.gms.b.b_2 extends): a Binder that attaches itself under its interface descriptor,
// so queryLocalInterface(descriptor) in the same process hands back the local object itself.
package com.google.android.gms.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public abstract class acu extends Binder implements IInterface {

    protected acu(String descriptor) {
        attachInterface(this, descriptor);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
