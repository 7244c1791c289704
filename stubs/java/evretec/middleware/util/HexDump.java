// Stands in for the EMV middleware's hex helper.
package evretec.middleware.util;

public class HexDump {
    public static byte[] hexStringToByteArray(String s) {
        if (s.length() % 2 != 0) throw new IllegalArgumentException("odd hex length");
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < s.length(); i++) {
            int v = Character.digit(s.charAt(i), 16);
            if (v < 0) throw new IllegalArgumentException("not hex: " + s.charAt(i));
            b[i / 2] |= v << (i % 2 == 0 ? 4 : 0);
        }
        return b;
    }
}
