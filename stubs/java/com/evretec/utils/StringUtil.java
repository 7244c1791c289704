// Stands in for the POS terminal SDK's string helper: hex (uppercase), GBK and plain text.
package com.evretec.utils;

import java.nio.charset.Charset;

public class StringUtil {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static String byte2HexStr(byte[] b) {
        if (b == null) return null;
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (byte x : b) sb.append(String.format("%02X", x & 0xFF));
        return sb.toString();
    }

    public static byte[] hexStr2Bytes(String s) {
        if (s == null) return null;
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    public static byte[] str2bytesGBK(String s) {
        return s == null ? null : s.getBytes(Charset.forName("GBK"));
    }

    public static String byteToStr(byte[] b) {
        return b == null ? null : new String(b);
    }
}
