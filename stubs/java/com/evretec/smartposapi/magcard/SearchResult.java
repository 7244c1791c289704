// Stands in for the SDK's card search result (response code and, for RF cards, the serial number).
package com.evretec.smartposapi.magcard;

public class SearchResult {
    private byte searchRespCode;
    private byte[] serialNo;

    public byte getSearchRespCode() {
        return searchRespCode;
    }

    public void setSearchRespCode(byte code) {
        searchRespCode = code;
    }

    public byte[] getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(byte[] serialNo) {
        this.serialNo = serialNo;
    }
}
