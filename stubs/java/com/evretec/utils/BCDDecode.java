// Stands in for the POS terminal SDK's BCD helper: "0384" -> 03 84 (odd length is left-padded with 0).
package com.evretec.utils;

public class BCDDecode {
    public static byte[] str2Bcd(String s) {
        if (s.length() % 2 != 0) s = "0" + s;
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++)
            b[i] = (byte) ((Character.digit(s.charAt(2 * i), 16) << 4) | Character.digit(s.charAt(2 * i + 1), 16));
        return b;
    }
}
