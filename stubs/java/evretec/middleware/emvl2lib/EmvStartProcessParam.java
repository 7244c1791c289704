// Stands in for the EMV kernel's transaction start parameters.
package evretec.middleware.emvl2lib;

public class EmvStartProcessParam {
    public long mTransAmt, mCashbackAmt;
    public int mChannelType, mProcType, mTransType, mSeqNo;
    public boolean mIsQpbocForceOnline, mIsSupportEC;
    public byte mTag9CValue;
    public byte[] mTransDate, mTransTime; // YYMMDD, HHMMSS as BCD
}
