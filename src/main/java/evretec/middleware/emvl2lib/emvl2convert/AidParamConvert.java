/*
 * Turns a TLV-encoded AID parameter record, given as hex text or raw bytes, into an EmvAid that
 * getData returns. Both constructors go through AidParamConvertEx, which parses the data once and
 * builds the EmvAid from the AID, selection indicator and version tags. It then passes the same
 * parsed Tlv to the helpers that fill in limits, terminal action codes, random-selection settings
 * and the DDOL. Tags that are absent become null arrays or zero bytes rather than errors.
 */
package evretec.middleware.emvl2lib.emvl2convert;

import evretec.middleware.emvl2lib.EmvAid;
import evretec.middleware.tlv.Tlv;
import evretec.middleware.tlv.TlvUnit;
import evretec.middleware.util.HexDump;

// Parses TLV-encoded AID parameters into an EmvAid
public class AidParamConvert {

  /**
   * Stays null until AidParamConvertEx runs; each later call replaces it with a new EmvAid.
   */
  private EmvAid aid = null;

  public AidParamConvert(final String data) {
    AidParamConvertEx(HexDump.hexStringToByteArray(data));
  }

  public AidParamConvert(final byte[] data) {
    AidParamConvertEx(data);
  }

  public EmvAid getData() {
    return this.aid;
  }

  private void setLimit(final Tlv tlv) {
    final TlvUnit floorLimit = tlv.find(0x9F1B);
    final byte[] floorLimitBytes = floorLimit != null ? floorLimit.getValue() : null;

    final TlvUnit ecLimit = tlv.find(0x9F7B);
    final byte[] ecLimitBytes = ecLimit != null ? ecLimit.getValue() : null;

    final TlvUnit clOfflineLimit = tlv.find(0xDF19);
    final byte[] clOfflineLimitBytes = clOfflineLimit != null ? clOfflineLimit.getValue() : null;

    final TlvUnit clLimit = tlv.find(0xDF20);
    final byte[] clLimitBytes = clLimit != null ? clLimit.getValue() : null;

    final TlvUnit cvmLimit = tlv.find(0xDF21);
    final byte[] cvmLimitBytes = cvmLimit != null ? cvmLimit.getValue() : null;

    // The argument order differs from the lookup order: the DF20 contactless limit is passed
    // before the DF19 contactless offline limit.
    aid.setLimit(floorLimitBytes, ecLimitBytes, clLimitBytes, clOfflineLimitBytes, cvmLimitBytes);
  }

  private void setTac(final Tlv tlv) {
    final TlvUnit tacDefault = tlv.find(0xDF11);
    final byte[] tacDefaultBytes = tacDefault != null ? tacDefault.getValue() : null;

    final TlvUnit tacOnline = tlv.find(0xDF12);
    final byte[] tacOnlineBytes = tacOnline != null ? tacOnline.getValue() : null;

    final TlvUnit tacDenial = tlv.find(0xDF13);
    final byte[] tacDenialBytes = tacDenial != null ? tacDenial.getValue() : null;

    aid.setTac(tacDefaultBytes, tacOnlineBytes, tacDenialBytes);
  }

  private void setRandomTransactionParam(final Tlv tlv) {
    final TlvUnit threshold = tlv.find(0xDF15);
    final byte[] thresholdBytes = threshold != null ? threshold.getValue() : null;

    final TlvUnit maxTargetPercent = tlv.find(0xDF16);
    // Only the first value byte is used, and an absent tag gives 0; the same holds for DF17 below.
    final byte maxTarget = maxTargetPercent != null ? maxTargetPercent.getValue()[0] : 0;

    final TlvUnit targetPercent = tlv.find(0xDF17);
    final byte targetPerent = targetPercent != null ? targetPercent.getValue()[0] : 0;

    aid.setRandomTransactionParam(thresholdBytes, maxTarget, targetPerent);
  }

  /**
   * This method is public, so calling it again re-parses the given data and replaces the held
   * EmvAid.
   */
  public void AidParamConvertEx(final byte[] data) {
    final Tlv tlv = new Tlv();
    tlv.parse(data);

    final TlvUnit aidTlv = tlv.find(0x9F06);
    final byte[] aid = aidTlv != null ? aidTlv.getValue() : null;

    final TlvUnit appSelIdTlv = tlv.find(0xDF01);
    // The indicator is a single byte; an absent tag or a zero-length value gives 0.
    final byte appSelId = appSelIdTlv != null && appSelIdTlv.getLen() >= 1 ? appSelIdTlv.getValue()[0] : 0;

    final TlvUnit appVerTlv = tlv.find(0x9F09);
    final byte[] appVer = appVerTlv != null ? appVerTlv.getValue() : null;

    // The AID and version arrays are null when their tags are absent and are passed to EmvAid
    // unchanged.
    this.aid = new EmvAid(aid, appSelId, appVer);

    // These helpers must run after the EmvAid is built, because each one writes into this.aid.
    setLimit(tlv);
    setTac(tlv);
    setRandomTransactionParam(tlv);

    final TlvUnit ddol = tlv.find(0xDF14);
    // Without a DF14 tag, setDDOL is not called here.
    if (ddol != null) {
      this.aid.setDDOL(ddol.getValue());
    }
  }
}
