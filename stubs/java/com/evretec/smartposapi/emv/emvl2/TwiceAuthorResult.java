// Stands in for the SDK's result of the online (second) authorisation: status and kernel TLV data.
package com.evretec.smartposapi.emv.emvl2;

public class TwiceAuthorResult {
    private String status, tlv;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTlv() {
        return tlv;
    }

    public void setTlv(String tlv) {
        this.tlv = tlv;
    }
}
