/*
 * Parses a TLV-encoded CA public key record, given as hex text or raw bytes, into an EmvCapk that
 * getCapk returns. It looks up the RID, index, expiry, checksum, modulus, exponent and DF07 mode
 * tags and dereferences each result. Every one of those tags must therefore be present.
 */
package evretec.middleware.emvl2lib.emvl2convert;

import evretec.middleware.emvl2lib.EmvCapk;
import evretec.middleware.emvl2lib.EmvPubkey;
import evretec.middleware.emvl2lib.EmvRsaPubkey;
import evretec.middleware.emvl2lib.EmvSm2Pubkey;
import evretec.middleware.tlv.Tlv;
import evretec.middleware.tlv.TlvUnit;
import evretec.middleware.util.HexDump;

public class CapkConvert {

  /**
   * Stays null until CapkConvertEx runs; each later call replaces it.
   */
  private EmvCapk capk = null;

  public CapkConvert(final String data) {
    CapkConvertEx(HexDump.hexStringToByteArray(data));
  }

  public CapkConvert(final byte[] data) {
    CapkConvertEx(data);
  }

  public void CapkConvertEx(final byte[] data) {
    final Tlv tlv = new Tlv();
    tlv.parse(data);

    final TlvUnit rid = tlv.find(0x9F06);
    final TlvUnit index = tlv.find(0x9F22);
    final TlvUnit expiry = tlv.find(0xDF05);
    final TlvUnit checksum = tlv.find(0xDF03);
    final TlvUnit modulus = tlv.find(0xDF02);
    final TlvUnit exponent = tlv.find(0xDF04);
    final TlvUnit sm2Mode = tlv.find(0xDF07);

    EmvPubkey pubkey = null;
    // A mode byte of 1 builds an RSA key; any other value builds an SM2 key from the same modulus
    // and exponent fields.
    if (sm2Mode.getValue()[0] == 1) { // RSA
      pubkey = new EmvRsaPubkey(modulus.getValue(), exponent.getValue());
    } else { // SM2
      pubkey = new EmvSm2Pubkey(modulus.getValue(), exponent.getValue());
    }

    // Only the first byte of the 9F22 value is used as the key index.
    capk = new EmvCapk(expiry.getValue(), rid.getValue(), index.getValue()[0], pubkey, checksum.getValue());
  }

  public EmvCapk getCapk() {
    return capk;
  }
}
