// Stands in for the POS terminal SDK's bit helper: "0101..." -> packed bytes, MSB first.
package com.evretec.utils;

public class BinaryUtils {
    public static byte[] byte2String(String bits) {
        byte[] b = new byte[(bits.length() + 7) / 8];
        for (int i = 0; i < bits.length(); i++)
            if (bits.charAt(i) == '1') b[i / 8] |= 0x80 >> (i % 8);
        return b;
    }
}
