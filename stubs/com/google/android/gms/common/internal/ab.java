// Stand-in for a Google Play services internal (not served by the registry; the obfuscated preconditions
// class used by com.google.android.gms.c.r): a(boolean, msg) throws IllegalStateException when false,
// a(value, msg) throws NullPointerException when the value is null and returns it otherwise.
package com.google.android.gms.common.internal;

public final class ab {

    public static void a(boolean expression, Object errorMessage) {
        if (!expression) {
            throw new IllegalStateException(String.valueOf(errorMessage));
        }
    }

    public static <T> T a(T reference, Object errorMessage) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(errorMessage));
        }
        return reference;
    }
}
