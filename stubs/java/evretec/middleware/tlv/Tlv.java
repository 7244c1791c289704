// Stands in for the EMV middleware's TLV codec: BER-TLV, a flat list of units (tags as ints, e.g. 0x9F06).
package evretec.middleware.tlv;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Tlv {
    private final List<TlvUnit> units = new ArrayList<>();

    public void parse(byte[] d) {
        int i = 0;
        while (d != null && i < d.length) {
            int tag = d[i++] & 0xFF;
            if ((tag & 0x1F) == 0x1F) // multi-byte tag: following bytes while bit 8 is set
                do tag = tag << 8 | d[i] & 0xFF; while ((d[i++] & 0x80) != 0);
            int len = d[i++] & 0xFF;
            if (len > 0x80) { // long form: 0x81 nn, 0x82 nn nn
                int n = len & 0x7F;
                for (len = 0; n > 0; n--) len = len << 8 | d[i++] & 0xFF;
            }
            if (len > d.length - i) throw new IllegalArgumentException("TLV value cut short: tag " + Integer.toHexString(tag));
            units.add(new TlvUnit(tag, len, Arrays.copyOfRange(d, i, i + len)));
            i += len;
        }
    }

    public TlvUnit find(int tag) {
        for (TlvUnit u : units)
            if (u.tag == tag) return u;
        return null;
    }

    public void add(TlvUnit unit) {
        units.add(unit);
    }

    public byte[] packet() {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        for (TlvUnit u : units) {
            for (int s = 24; s > 0; s -= 8)
                if (u.tag >>> s != 0) o.write(u.tag >>> s);
            o.write(u.tag);
            if (u.len > 0xFF) {
                o.write(0x82);
                o.write(u.len >> 8);
            } else if (u.len > 0x7F) o.write(0x81);
            o.write(u.len);
            o.write(u.value, 0, u.len);
        }
        return o.toByteArray();
    }

    // Splits concatenated tags, e.g. 9F26 9F27 82 -> [0x9F26, 0x9F27, 0x82].
    public static List<Integer> getAllTag(byte[] tags) {
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < tags.length;) {
            int tag = tags[i++] & 0xFF;
            if ((tag & 0x1F) == 0x1F && i < tags.length)
                do tag = tag << 8 | tags[i] & 0xFF; while ((tags[i++] & 0x80) != 0 && i < tags.length);
            list.add(tag);
        }
        return list;
    }
}
