// Stands in for the EMV kernel's callback to its caller.
package com.evretec.smartposapi.emv2;

import evretec.middleware.emvl2lib.EmvAidCandidate;

public interface AsyncEmvCallback {
    void panCofirm(byte[] pan, EmvL2.PanConfirmHandler handler);

    void getPin(int pinType, int leftTimes, EmvL2.GetPinHandler handler);

    void aidSelect(EmvAidCandidate[] candidates, int times, EmvL2.AidSelectHandler handler);

    void termRiskManager(byte[] pan, int panSn, EmvL2.TermRiskManageHandler handler);

    void issuerReference(byte[] pan, EmvL2.IssuerReferenceHandler handler);

    void accountTypeSelect(EmvL2.AccountTypeSelectHandler handler);

    void certConfirm(int certType, byte[] certNo, EmvL2.CertConfirmHandler handler);

    void lcdMsg(byte[] title, byte[] msg, boolean yesNo, int timeout, EmvL2.LcdMsgHandler handler);

    void confirmEC(EmvL2.ConfirmEcHandler handler);

    void processResult(int result);
}
