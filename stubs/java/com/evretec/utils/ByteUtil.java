// Stands in for the POS terminal SDK's byte array helper.
package com.evretec.utils;

public class ByteUtil {
    // Joins two arrays; either may be null.
    public static byte[] append(byte[] a, byte[] b) {
        if (a == null) a = new byte[0];
        if (b == null) b = new byte[0];
        byte[] r = new byte[a.length + b.length];
        System.arraycopy(a, 0, r, 0, a.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }
}
