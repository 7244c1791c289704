// Stands in for the EMV middleware's CAPK packer: the reverse of CapkConvert (EmvCapk -> TLV).
package evretec.middleware.emvl2lib.emvl2convert;

import evretec.middleware.emvl2lib.EmvCapk;
import evretec.middleware.emvl2lib.EmvRsaPubkey;
import evretec.middleware.tlv.Tlv;
import evretec.middleware.tlv.TlvUnit;

public class CapkPacket {
    private final Tlv tlv = new Tlv();

    public CapkPacket(EmvCapk capk) {
        add(0x9F06, capk.getRid());
        add(0x9F22, new byte[] { capk.getIndex() });
        add(0xDF05, capk.getExpiry());
        add(0xDF02, capk.getPubkey().getModulus());
        add(0xDF04, capk.getPubkey().getExponent());
        add(0xDF03, capk.getChecksum());
        add(0xDF07, new byte[] { (byte) (capk.getPubkey() instanceof EmvRsaPubkey ? 1 : 4) }); // 01 RSA, 04 SM2
    }

    private void add(int tag, byte[] v) {
        tlv.add(new TlvUnit(tag, v.length, v));
    }

    public byte[] packet() {
        return tlv.packet();
    }
}
