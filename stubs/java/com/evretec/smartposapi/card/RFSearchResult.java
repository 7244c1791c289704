// Stands in for the SDK's RF card search result.
package com.evretec.smartposapi.card;

public class RFSearchResult {
    private final byte type;
    private final byte[] snr, atqa;

    public RFSearchResult(byte type, byte[] snr, byte[] atqa) {
        this.type = type;
        this.snr = snr;
        this.atqa = atqa;
    }

    // 0x02 CPU card, 0x04 M1 card
    public byte getCaryType() {
        return type;
    }

    public byte[] getSNR() {
        return snr;
    }

    public byte[] getATQA() {
        return atqa;
    }
}
