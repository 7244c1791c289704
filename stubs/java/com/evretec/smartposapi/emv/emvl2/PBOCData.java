// Stands in for the SDK's EMV/PBOC transaction request.
package com.evretec.smartposapi.emv.emvl2;

public class PBOCData {
    private boolean supportEC, mandatoryOnline;
    private long amount, otherAmount;
    private int inputType, transFlow, processType, serialNumber;
    private byte transType; // tag 9C
    private String tradeDate, tradeTime; // YYMMDD, HHMMSS

    public boolean isSupportEC() { return supportEC; }
    public void setSupportEC(boolean v) { supportEC = v; }
    public boolean isMandatoryOnline() { return mandatoryOnline; }
    public void setMandatoryOnline(boolean v) { mandatoryOnline = v; }
    public long getAmount() { return amount; }
    public void setAmount(long v) { amount = v; }
    public long getOtherAmount() { return otherAmount; }
    public void setOtherAmount(long v) { otherAmount = v; }
    public int getInputType() { return inputType; }
    public void setInputType(int v) { inputType = v; }
    public int getTransFlow() { return transFlow; }
    public void setTransFlow(int v) { transFlow = v; }
    public int getProcessType() { return processType; }
    public void setProcessType(int v) { processType = v; }
    public byte getTransType() { return transType; }
    public void setTransType(byte v) { transType = v; }
    public int getSerialNumber() { return serialNumber; }
    public void setSerialNumber(int v) { serialNumber = v; }
    public String getTradeDate() { return tradeDate; }
    public void setTradeDate(String v) { tradeDate = v; }
    public String getTradeTime() { return tradeTime; }
    public void setTradeTime(String v) { tradeTime = v; }
}
