// Stands in for the POS terminal SDK's length helper: LLVAR = 2-byte BCD length (0..9999).
package com.evretec.utils;

public class LengthUtil {
    public static int llvar2Len(byte hi, byte lo) {
        return Integer.parseInt(StringUtil.byte2HexStr(new byte[] { hi, lo }));
    }

    public static byte[] len2LLVAR(int len) {
        return BCDDecode.str2Bcd(String.format("%04d", len));
    }
}
