// Stand-in for a Google Play services internal (not served by the registry; the obfuscated unchecked
// exception that r.c() throws, wrapping the exception a failed task holds).
package com.google.android.gms.c;

public class d extends RuntimeException {

    public d(Throwable cause) {
        super(cause);
    }
}
