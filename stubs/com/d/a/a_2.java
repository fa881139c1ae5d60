// Stand-in for the unidentified obfuscated library class com.d.a.a (not served by the registry): a(String)
// is a string emptiness test, true when the string is null or empty, used to guard new File(path).
package com.d.a;

public class a_2 {

    public static boolean a(String s) {
        return s == null || s.length() == 0;
    }
}
