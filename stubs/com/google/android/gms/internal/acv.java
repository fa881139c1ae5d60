// Stand-in for a Google Play services internal (not served by the registry; the obfuscated Parcel codec
// helper used by com.google.android.gms.b.c): a(parcel, value) writes 0 for null, else 1 and the value.
package com.google.android.gms.internal;

import android.os.Parcel;
import android.os.Parcelable;

public final class acv {

    public static void a(Parcel parcel, Parcelable value) {
        if (value == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            value.writeToParcel(parcel, 0);
        }
    }
}
