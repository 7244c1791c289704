// Stands in for the EMV kernel's AID parameter set.
package evretec.middleware.emvl2lib;

public class EmvAid {
    private final byte[] aid, appVer;
    private final byte appSelIndicator;
    private byte[] floorLimit, ecLimit, clLimit, clOfflineLimit, cvmLimit, tacDefault, tacOnline, tacDenial, threshold;
    private byte maxTargetPercent, targetPercent;
    private byte[] ddol = new byte[0];

    public EmvAid(byte[] aid, byte appSelIndicator, byte[] appVer) {
        this.aid = aid;
        this.appSelIndicator = appSelIndicator;
        this.appVer = appVer;
    }

    public void setLimit(byte[] floor, byte[] ec, byte[] cl, byte[] clOffline, byte[] cvm) {
        floorLimit = floor;
        ecLimit = ec;
        clLimit = cl;
        clOfflineLimit = clOffline;
        cvmLimit = cvm;
    }

    public void setTac(byte[] def, byte[] online, byte[] denial) {
        tacDefault = def;
        tacOnline = online;
        tacDenial = denial;
    }

    public void setRandomTransactionParam(byte[] threshold, byte maxTargetPercent, byte targetPercent) {
        this.threshold = threshold;
        this.maxTargetPercent = maxTargetPercent;
        this.targetPercent = targetPercent;
    }

    public void setDDOL(byte[] ddol) {
        this.ddol = ddol;
    }

    public byte[] getAid() { return aid; }
    public byte getAppSelIndicator() { return appSelIndicator; }
    public byte[] getAppVer() { return appVer; }
    public byte[] getFloorLimit() { return floorLimit; }
    public byte[] getEcLimit() { return ecLimit; }
    public byte[] getClLimit() { return clLimit; }
    public byte[] getClOfflineLimit() { return clOfflineLimit; }
    public byte[] getCvmLimit() { return cvmLimit; }
    public byte[] getTacDefault() { return tacDefault; }
    public byte[] getTacOnline() { return tacOnline; }
    public byte[] getTacDenial() { return tacDenial; }
    public byte[] getThresholdValue() { return threshold; }
    public byte getMaxTargetPercent() { return maxTargetPercent; }
    public byte getTargetPerent() { return targetPercent; }
    public byte[] getDefaultDDOL() { return ddol; }
}
