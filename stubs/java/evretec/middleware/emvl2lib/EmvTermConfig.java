// Stands in for the EMV kernel's terminal configuration.
package evretec.middleware.emvl2lib;

public class EmvTermConfig {
    private byte[] capability, merchCateCode, merchId, merchName, termId, referCurrCode, transCurrCode, countryCode,
            extCapability;
    private int termType, referCurrExp, transCurrExp;

    public byte[] getCapability() { return capability; }
    public void setCapability(byte[] v) { capability = v; }
    public byte[] getMerchCateCode() { return merchCateCode; }
    public void setMerchCateCode(byte[] v) { merchCateCode = v; }
    public byte[] getMerchId() { return merchId; }
    public void setMerchId(byte[] v) { merchId = v; }
    public byte[] getMerchName() { return merchName; }
    public void setMerchName(byte[] v) { merchName = v; }
    public byte[] getTermId() { return termId; }
    public void setTermId(byte[] v) { termId = v; }
    public byte[] getReferCurrCode() { return referCurrCode; }
    public void setReferCurrCode(byte[] v) { referCurrCode = v; }
    public byte[] getTransCurrCode() { return transCurrCode; }
    public void setTransCurrCode(byte[] v) { transCurrCode = v; }
    public byte[] getCountryCode() { return countryCode; }
    public void setCountryCode(byte[] v) { countryCode = v; }
    public byte[] getExtCapability() { return extCapability; }
    public void setExtCapability(byte[] v) { extCapability = v; }
    public int getTermType() { return termType; }
    public void setTermType(int v) { termType = v; }
    public int getReferCurrExp() { return referCurrExp; }
    public void setReferCurrExp(int v) { referCurrExp = v; }
    public int getTransCurrExp() { return transCurrExp; }
    public void setTransCurrExp(int v) { transCurrExp = v; }

    @Override
    public String toString() {
        return "9F33=" + hex(capability) + " 9F15=" + hex(merchCateCode) + " 9F16=" + hex(merchId) + " 9F4E="
                + hex(merchName) + " 9F1C=" + hex(termId) + " 9F35=" + termType + " 9F3C=" + hex(referCurrCode)
                + " 9F3D=" + referCurrExp + " 5F2A=" + hex(transCurrCode) + " 5F36=" + transCurrExp + " 9F1A="
                + hex(countryCode) + " 9F40=" + hex(extCapability);
    }

    private static String hex(byte[] b) {
        if (b == null) return "";
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02X", x));
        return sb.toString();
    }
}
