/*
 * Serialises an EmvAid back into a TLV packet using the same tags that AidParamConvert reads, so
 * the output can be parsed back into an equivalent record. The constructor builds all units up
 * front in a fixed order, and packet encodes the held Tlv when asked. The four optional limit tags
 * are written only when they are non-null. Every other getter is dereferenced directly, so those
 * fields must already be set on the EmvAid.
 */
package evretec.middleware.emvl2lib.emvl2convert;

import evretec.middleware.emvl2lib.EmvAid;
import evretec.middleware.tlv.Tlv;
import evretec.middleware.tlv.TlvUnit;

// AidParamConvert's reverse operation
public class AidParamPacket {

  private Tlv tlv = null;

  public AidParamPacket(final EmvAid aid) {
    tlv = new Tlv();
    tlv.add(new TlvUnit(0x9F06, aid.getAid().length, aid.getAid()));
    {
      // Single-byte fields are wrapped in one-element arrays, because TlvUnit takes a byte array
      // plus an explicit length.
      final byte[] val = { aid.getAppSelIndicator() };

      tlv.add(new TlvUnit(0xDF01, val.length, val));
    }
    tlv.add(new TlvUnit(0x9F09, aid.getAppVer().length, aid.getAppVer()));
    tlv.add(new TlvUnit(0xDF11, aid.getTacDefault().length, aid.getTacDefault()));
    tlv.add(new TlvUnit(0xDF12, aid.getTacOnline().length, aid.getTacOnline()));
    tlv.add(new TlvUnit(0xDF13, aid.getTacDenial().length, aid.getTacDenial()));
    tlv.add(new TlvUnit(0x9F1B, aid.getFloorLimit().length, aid.getFloorLimit()));
    tlv.add(new TlvUnit(0xDF15, aid.getThresholdValue().length, aid.getThresholdValue()));

    // A null limit is left out, so parsing the packet again gives null for that limit.
    if (aid.getEcLimit() != null) {
      tlv.add(new TlvUnit(0x9F7B, aid.getEcLimit().length, aid.getEcLimit()));
    }

    if (aid.getClOfflineLimit() != null) {
      tlv.add(new TlvUnit(0xDF19, aid.getClOfflineLimit().length, aid.getClOfflineLimit()));
    }
    if (aid.getClLimit() != null) {
      tlv.add(new TlvUnit(0xDF20, aid.getClLimit().length, aid.getClLimit()));
    }
    if (aid.getCvmLimit() != null) {
      tlv.add(new TlvUnit(0xDF21, aid.getCvmLimit().length, aid.getCvmLimit()));
    }

    {
      final byte[] val = { aid.getMaxTargetPercent() };

      tlv.add(new TlvUnit(0xDF16, val.length, val));
    }
    {
      final byte[] val = { aid.getTargetPerent() };

      tlv.add(new TlvUnit(0xDF17, val.length, val));
    }
    // DF14 is always written, taken from getDefaultDDOL.
    tlv.add(new TlvUnit(0xDF14, aid.getDefaultDDOL().length, aid.getDefaultDDOL()));

  }

  public byte[] packet() {
    return tlv.packet();
  }
}
