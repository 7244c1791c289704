// Stands in for the terminal's EMV L2 kernel service; the kernel itself (its lists, data and flow) is EmvApi.
package com.evretec.smartposapi.emv2;

import android.content.Context;

import com.evretec.smartposapi.emv.emvl2.ICCardLog;

import evretec.middleware.emvl2lib.EmvAid;
import evretec.middleware.emvl2lib.EmvApi;
import evretec.middleware.emvl2lib.EmvCapk;
import evretec.middleware.emvl2lib.EmvStartProcessParam;
import evretec.middleware.emvl2lib.EmvTermConfig;

public class EmvL2 {
    public interface PanConfirmHandler { void onPanConfirm(int result); }
    public interface GetPinHandler { void onGetPin(int result, byte[] pin); }
    public interface AidSelectHandler { void onAidSelect(int index); }
    public interface TermRiskManageHandler { void onTermRiskManager(long amount, int result); }
    public interface LcdMsgHandler { void onLcdMsg(int result); }
    public interface CertConfirmHandler { void onCertConfirm(int result); }
    public interface AccountTypeSelectHandler { void onAccountType(int type); }
    public interface IssuerReferenceHandler { void onIssuerReference(int result); }
    public interface ConfirmEcHandler { void onConfirmEc(int result); }

    private static EmvL2 self;
    private final EmvApi api = new EmvApi();

    public static synchronized EmvL2 getInstance(Context context, String packageName) {
        if (self == null) self = new EmvL2();
        return self;
    }

    public int init() {
        return 0;
    }

    public EmvApi getEmvApi() {
        return api;
    }

    public int clearAids() {
        api.aids.clear();
        return 0;
    }

    public int addAid(EmvAid aid) {
        api.deleteAid(aid.getAid());
        api.aids.add(aid);
        return 0;
    }

    public int clearCapks() {
        api.capks.clear();
        return 0;
    }

    public int addCapk(EmvCapk capk) {
        api.deleteCapk(capk.getRid(), capk.getIndex() & 0xFF);
        api.capks.add(capk);
        return 0;
    }

    // Runs the transaction on its own thread; the callback's handlers answer the kernel's questions.
    public void startProcess(EmvStartProcessParam param, AsyncEmvCallback callback) {
        new Thread(() -> api.process(param, callback), "EmvL2").start();
    }

    public void setTermConfig(EmvTermConfig config) {
        api.config = config;
    }

    public void setDebugFlag(byte flag) {
    }

    // The card's transaction log is not read.
    public int getIccLogNumber(int type) {
        return 0;
    }

    public ICCardLog getICCardMedelWithIndex(int type, int index) {
        return null;
    }
}
