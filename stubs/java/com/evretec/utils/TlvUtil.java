// Stands in for the POS terminal SDK's TLV helper (BER-TLV, flat): uppercase hex tag -> hex value.
package com.evretec.utils;

import java.io.ByteArrayOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

public class TlvUtil {
    public static Map<String, String> tlvToMap(String hex) {
        return tlvToMap(StringUtil.hexStr2Bytes(hex));
    }

    public static Map<String, String> tlvToMap(byte[] d) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        int i = 0;
        while (i < d.length) {
            int t = i;
            if ((d[i++] & 0x1F) == 0x1F) // multi-byte tag: following bytes while bit 8 is set
                while (i < d.length && (d[i++] & 0x80) != 0) ;
            if (i >= d.length) break;
            byte[] tag = new byte[i - t];
            System.arraycopy(d, t, tag, 0, tag.length);
            int len = d[i++] & 0xFF;
            if (len >= 0x80) { // long form: 0x81 nn, 0x82 nn nn ...
                int n = len & 0x7F;
                len = 0;
                while (n-- > 0) len = (len << 8) | (d[i++] & 0xFF);
            }
            if (len > d.length - i) throw new IllegalArgumentException("TLV value cut short: tag " + StringUtil.byte2HexStr(tag));
            byte[] v = new byte[len];
            System.arraycopy(d, i, v, 0, len);
            i += len;
            map.put(StringUtil.byte2HexStr(tag), StringUtil.byte2HexStr(v));
        }
        return map;
    }

    public static byte[] mapToTlv(Map<String, String> map) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<String, String> e : map.entrySet()) {
            byte[] tag = StringUtil.hexStr2Bytes(e.getKey());
            byte[] v = e.getValue() == null ? new byte[0] : StringUtil.hexStr2Bytes(e.getValue());
            out.write(tag, 0, tag.length);
            if (v.length > 0xFF) out.write(new byte[] { (byte) 0x82, (byte) (v.length >> 8), (byte) v.length }, 0, 3);
            else if (v.length > 0x7F) out.write(new byte[] { (byte) 0x81, (byte) v.length }, 0, 2);
            else out.write(v.length);
            out.write(v, 0, v.length);
        }
        return out.toByteArray();
    }

    public static String mapToTlvStr(Map<String, String> map) {
        return StringUtil.byte2HexStr(mapToTlv(map));
    }
}
