// Stands in for the EMV middleware's TLV unit.
package evretec.middleware.tlv;

public class TlvUnit {
    final int tag, len;
    final byte[] value;

    public TlvUnit(int tag, int len, byte[] value) {
        this.tag = tag;
        this.len = len;
        this.value = value;
    }

    public byte[] getValue() {
        return value;
    }

    public int getLen() {
        return len;
    }
}
