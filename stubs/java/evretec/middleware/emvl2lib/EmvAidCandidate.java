// Stands in for the EMV kernel's candidate application (from the card's answer to SELECT).
package evretec.middleware.emvl2lib;

public class EmvAidCandidate {
    public byte[] mPreferredName, mLabel, mAid;
}
