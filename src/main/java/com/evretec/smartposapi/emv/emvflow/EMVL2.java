/*
 * Wraps an EMV level-2 kernel (EmvL2 and its EmvApi) in a single shared object that loads AID and
 * CAPK tables, sets the terminal configuration, runs a card transaction and reads tag data back.
 * init must run first: it creates the shared kernel object and stores the Context and package
 * name, and operateAID, operateRID and setParam reuse those to re-run init after each successful
 * parameter change. beginExecuteProcess starts the kernel with an AsyncEmvCallback. Every
 * handler-bearing callback stores its handler in a field; some answer it at once, while others
 * forward the request to the caller's EMVL2Callback as a Bundle keyed by the CALLBACKRESULT_CODE
 * and KEY constants. The caller answers those through chooseAid, cardNoCheck, inputPin,
 * identityCheck or riskManage, each of which replies to the stored handler once and clears it. The
 * final kernel result arrives as a DF75 TLV under KEY_FIRST_RESULT; an online host reply can then
 * be fed through twiceAuthorization, and endPBOC resets the process.
 */
package com.evretec.smartposapi.emv.emvflow;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.evretec.exception.SDKException;
import com.evretec.smartposapi.emv.emvl2.EMVL2Callback;
import com.evretec.smartposapi.emv.emvl2.ICCardLog;
import com.evretec.smartposapi.emv.emvl2.PBOCData;
import com.evretec.smartposapi.emv.emvl2.TwiceAuthorResult;
import com.evretec.smartposapi.emv2.AsyncEmvCallback;
import com.evretec.smartposapi.emv2.EmvL2;
import com.evretec.utils.ByteUtil;
import com.evretec.utils.StringUtil;
import com.evretec.utils.TlvUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import evretec.middleware.emvl2lib.EmvAid;
import evretec.middleware.emvl2lib.EmvAidCandidate;
import evretec.middleware.emvl2lib.EmvApi;
import evretec.middleware.emvl2lib.EmvCapk;
import evretec.middleware.emvl2lib.EmvStartProcessParam;
import evretec.middleware.emvl2lib.EmvTermConfig;
import evretec.middleware.emvl2lib.emvl2convert.AidParamConvert;
import evretec.middleware.emvl2lib.emvl2convert.AidParamPacket;
import evretec.middleware.emvl2lib.emvl2convert.CapkConvert;
import evretec.middleware.emvl2lib.emvl2convert.CapkPacket;
import evretec.middleware.tlv.Tlv;

/**
 * 管理EmvL2相关操作类
 */
public class EMVL2 {

    private static final String TAG = EMVL2.class.getSimpleName();

    /**
     * 交易结果回传码
     */
    public static final int CALLBACKRESULT_CODE_FIRST_RESULT = 0;

    /**
     * 候选应用选择回传码
     */
    public static final int CALLBACKRESULT_CODE_CHOOSE_AID = 1;

    /**
     * 卡号确认回调回传码
     */
    public static final int CALLBACKRESULT_CODE_CARDNO_CHECK = 2;

    /**
     * 输入密码回调回传码
     */
    public static final int CALLBACKRESULT_CODE_INPUT_PIN = 3;

    /**
     * 持卡人证件信息确认回传码
     */
    public static final int CALLBACKRESULT_CODE_ID_CHECK = 4;

    /**
     * 终端风险管理回传码
     */
    public static final int CALLBACKRESULT_CODE_RISK_MANAGE = 5;

    /**
     * 获取卡日志回传码
     */
    public static final int CALLBACKRESULT_CODE_GET_CARDLOG = 6;

    /**
     * 交易结果
     */
    public static final String KEY_FIRST_RESULT = "key_first_result";

    /**
     * 选择应用候选列表
     */
    public static final String KEY_CHOOSE_APP = "key_choose_app";

    /**<br>
     * 是否是第一次调用此方法<br>
     * true:第一次<br>
     * false:非第一次<br>
     */
    public static final String KEY_IS_FIRST = "key_is_first";

    /**
     * 卡号确认回调传回参数
     */
    public static final String KEY_CARDNO_CHECK = "key_cardno_check";

    /**
     * 输入密码的类型前端传回参数
     */
    public static final String KEY_PIN_TYPE = "key_pin_type";

    /**
     * 输入密码的超时前端显示用
     */
    public static final String KEY_PIN_TIMEOUT = "key_pin_timeout";

    /**
     * 输入密码的剩余次数前端显示用
     */
    public static final String KEY_LEFT_TIME = "key_left_times";

    /**
     * 回调传回持卡人证件信息确认Tlv结构<br>
     * 9F61    Certificate Number 证件号<br>
     * 9F62    Certificate Type 证件类型<br>
     */
    public static final String KEY_ID_CHECK = "key_id_check";

    /**
     * 终端风险管理回调传回的Tlv字符串<br>
     * 5A              application pan:应用账号<br>
     * 5F34    application pan sequence number:卡序列号<br>
     */
    public static final String KEY_RISK_MANAGE = "key_risk_manage";

    /**
     * 获取卡日志回调传回参数
     */
    public static final String KEY_GET_CARDLOG = "key_get_cardlog";

    /**
     * 接口调用成功
     */
    public static final String RESULT_CODE_SUCCESS = "00";
    
    /**
     * 承兑
     */
    public static final String RESULT_CODE_ACCEPT = "01";
    
    /**
     * 拒绝
     */
    public static final String RESULT_CODE_REFUSE = "02";
    
    /**
     * 执行脚本失败
     */
    public static final String RESULT_CODE_SCRIPT_FAIL = "F1";
    
    /**
     * 交易失败
     */
    public static final String RESULT_CODE_FAILD = "FF";

    /**
     * 切换其他界面
     */
    public static final String RESULT_CODE_OTHER_INTERFACE = "FE";

    /**
     * 接口调用结果定义<br>
     * 卡日志读取成功
     */
    public static final String RESULT_CODE_SUCCESS_CARDLOG = "09";

    /**
     * 接口调用结果定义<br>
     * 非接PBOC联机
     */
    public static final String RESULT_CODE_RF_PBOC_ONLINE = "0A";

    /**
     * 接口调用结果定义<br>
     * 接触联机
     */
    public static final String RESULT_CODE_IC_ONLINE = "03";

    /**
     * 接口调用结果定义<br>
     * 非接QPBOC联机
     */
    public static final String RESULT_CODE_RF_QPBOC_ONLINE = "0F";

    /**
     * 接口调用结果定义<br>
     * 接触圈存成功
     */
    public static final String RESULT_CODE_SUCCESS_IC_BALANCE = "0C";

    /**
     * 接口调用结果定义<br>
     * 电子现金消费返回成功
     */
    public static final String RESULT_CODE_SUCCESS_EC_OFFLINE_ACCEPT = "0D";

    /**
     * 接口调用结果定义<br>
     * 电子现金消费返回拒绝
     */
    public static final String RESULT_CODE_SUCCESS_EC_OFFLINE_REFUSE = "0E";

    /**
     * 接口调用结果定义<br>
     * 非接圈存成功
     */
    public static final String RESULT_CODE_SUCCESS_RF_BALANCE = "11";

    /**
     * 用户取消
     */
    public static final String RESULT_CODE_CANCEL = "FC";

    /**
     * GPO命令执行失败
     */
    public static final String RESULT_CODE_GPO_FAIL = "F0";
    
    /**
     * AAC
     */
    public static final String RESULT_CODE_AAC = "04";
    
    /**
     * 命令执行失败
     */
    public static final String RESULT_CODE_COMMAND_FAIL = "FB";
    
    /**
     * CVM处理结果失败
     */
    public static final String RESULT_CODE_CVM_FAIL = "F3";
    
    /**
     * ARPC校验失败
     */
    public static final String RESULT_CODE_ARPC_FAIL = "F2";
    
    /**
     * 身份认证失败
     */
    public static final String RESULT_CODE_AUTH_FAIL = "F6";
    
    /**
     * 应用未生效
     */
    public static final String RESULT_CODE_APP_INEFFECT = "F5";
    
    /**
     * 应用已过期
     */
    public static final String RESULT_CODE_APP_EXPIRED = "F4";
    
    /**
     * 卡片已被锁
     */
    public static final String RESULT_CODE_CARD_BLOCK = "FA";
    
    /**
     * AID已被锁
     */
    public static final String RESULT_CODE_APP_BLOCK = "F7";
    
    /**
     * 终端参数错误
     */
    public static final String RESULT_CODE_PARA_ERR = "F9";
    
    /**
     * 候选列表为空，不支持此卡
     */
    public static final String RESULT_CODE_CANDIDATELIST_EMPTY = "F8";
    
    /**
     * 卡片已移除
     */
    public static final String RESULT_CODE_CARD_REMOVED = "FD";

    /**
     * 在线密码密文
     */
    public static final String PINTYPE_CODE_ONLINE = "03";

    /**
     * 脱机密码明文
     */
    public static final String PINTYPE_CODE_OFFLINE = "01";
    
    /**
     * 最后一次脱机密码
     */
    public static final String PINTYPE_CODE_LASTOFFLINE = "02";

    /**
     * 电子现金联机密码
     */
    public static final String PINTYPE_CODE_EC_ONLINE = "04";
    
    /**
     * Kernel wrapper shared by the whole class. It stays null until init runs, and every method
     * that reaches the kernel dereferences it, so init must be called before any of them or they
     * fail with a NullPointerException.
     */
    private static EmvL2 mEmvL2 = null;
    /**
     * The one instance, created lazily by the first getInstance call and returned by every later
     * call.
     */
    private static EMVL2 self = null;
    
    /**
     * Saved by init so the parameter-changing methods can re-initialise the kernel. While either
     * field is null, operateAID, operateRID and setParam report false even after the kernel
     * accepted the change.
     */
    private String packageName = null;
    private Context context = null;
    
    /**
     * Handlers captured from the kernel callbacks in beginExecuteProcess. The five the caller
     * answers (PAN, PIN, AID, risk, certificate) are set back to null after one reply, so a
     * repeated reply does nothing; the other four are answered inside the callback itself.
     */
    private EmvL2.PanConfirmHandler panConfirmHandler = null;
    private EmvL2.GetPinHandler getPinHandler = null;
    private EmvL2.AidSelectHandler aidSelectHandler = null;
    private EmvL2.TermRiskManageHandler termRiskManageHandler = null;
    private EmvL2.LcdMsgHandler lcdMsgHandler = null;
    private EmvL2.CertConfirmHandler certConfirmHandler = null;
    private EmvL2.AccountTypeSelectHandler accountTypeSelectHandler = null;
    private EmvL2.IssuerReferenceHandler issuerReferenceHandler = null;
    private EmvL2.ConfirmEcHandler confirmEcHandler = null;
    /**
     * Copy of PBOCData.isSupportEC from the latest beginExecuteProcess. confirmEC reads it later:
     * true answers 0 and false answers 1.
     */
    private boolean mIsSupportEC;
    
    private EMVL2() {}

    /**
     * Returns the shared instance; it does not create the kernel, which only init does.
     */
    public static EMVL2 getInstance() {
        if (self == null) {
            self = new EMVL2();
        }
        return self;
    }

    /**
     * 初始化内核，保存context和packageName供参数修改后重新初始化使用
     */
    public int init(Context context, String packageName) {
        // Stored before the kernel is created so that later re-init calls use the same values. The
        // returned int is the kernel's init code, and callers in this class treat only 0 as
        // success.
        this.packageName = packageName;
        this.context = context;
        mEmvL2 = EmvL2.getInstance(context, packageName);

        return mEmvL2.init();
    }

    /**
     * Hands out the raw EmvApi of the shared kernel.
     */
    public EmvApi getEmvApi() {
        return mEmvL2.getEmvApi();
    }

    /**
     * 操作AID参数<br>
     * 
     * @param flag
     *            //01:清空 02:添加 03:删除
     * @param aidParam
     *            //AID参数
     *            
     * @return 是否成功
     * @throws SDKException
     */
    public boolean operateAID(byte flag, String aidParam) throws SDKException {
        boolean result = false;
        // Adding needs data, so an empty parameter with flag 0x02 throws an exception, whereas
        // deleting with an empty parameter just returns false below.
        if(flag == 0x02 &&
          (StringUtil.isEmpty(aidParam) == true)){
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        
        // isOk starts at -1 and only a kernel return of 0 counts as success. Flags other than 1, 2
        // and 3 return false without touching the kernel.
        int isOk = -1;
        switch (flag) {
            case 0x01:
                isOk = mEmvL2.clearAids();

                break;
            case 0x02:
                // For an add, AidParamConvert turns the hex string into an EmvAid before the
                // kernel stores it.
                AidParamConvert parameter = new AidParamConvert(aidParam);
                EmvAid aid = parameter.getData();

                isOk = mEmvL2.addAid(aid);
                break;
            case 0x03:
                if (StringUtil.isEmpty(aidParam) != true) {
                    // For a delete, the whole string is taken as the AID itself in hex and turned
                    // into raw bytes. It is not parsed as TLV, unlike the delete in operateRID.
                    byte[] byteAidParam = StringUtil.hexStr2Bytes(aidParam);
                    
                    isOk = mEmvL2.getEmvApi().deleteAid(byteAidParam);
                } else {
                    return false;
                }
                break;
            default:
                return false;
        }

        // A successful change is followed by a full kernel re-init with the saved Context and
        // package name, and true is returned only if both steps return 0. Example: clearAids gives
        // 0 and init gives 0, so the result is true; clearAids gives 0 but init was never called,
        // so the result is false.
        if (isOk == 0) {
            if (context == null || packageName == null) {
                return false;
            } else {
                isOk = init(context, packageName);
            }
        }

        if (isOk == 0) {
            result = true;
        }

        return result;
    }

    /**
     * 获取所有AID参数<br>
     * 
     * @return //单个AID转化为Tlv结构的字节流
     * @throws SDKException
     */
    public String[] getAID() throws SDKException {
        // Each stored AID is read back by index 0 to count-1, packed into TLV bytes by
        // AidParamPacket and hex-encoded, keeping kernel order. With zero AIDs the result is null,
        // not an empty array.
        int aidsNum = mEmvL2.getEmvApi().getAidsNum();
        String[] aidParam = null;

        if (aidsNum > 0) {
            aidParam = new String[aidsNum];

            for (int i = 0; i < aidsNum; i++) {
                EmvAid aid = mEmvL2.getEmvApi().getAid(i);
                AidParamPacket aidPacket = new AidParamPacket(aid);
                aidParam[i] = StringUtil.byte2HexStr(aidPacket.packet());
            }
        }

        return aidParam;
    }

    /**
     * 获取所有RID参数<br>
     * 
     * @return //单个RID转化为Tlv结构的字节流
     * @throws SDKException
     */
    public String[] getRID() throws SDKException {
        // Follows the same pattern as getAID for the CAPK table: null when the table is empty,
        // otherwise one hex TLV string per key in kernel order.
        int capkNum = mEmvL2.getEmvApi().getCapksNum();
        String[] ridParam = null;

        if (capkNum > 0) {
            ridParam = new String[capkNum];

            for (int i = 0; i < capkNum; i++) {
                EmvCapk rid = mEmvL2.getEmvApi().getCapk(i);
                CapkPacket capkPacket = new CapkPacket(rid);
                ridParam[i] = StringUtil.byte2HexStr(capkPacket.packet());
            }
        }

        return ridParam;
    }

    /**
     * 操作RID<br>
     * 
     * @param flag
     *            //01:清空 02:添加 03:删除
     * @param ridParam
     *            //RID参数，删除时为Tlv<br>
     *            9F06 应用注册商标（RID）<br>
     *            9F22 公开密钥索引<br>
     * @return 是否成功
     * @throws SDKException
     */
    public boolean operateRID(byte flag, String ridParam) throws SDKException {
        boolean result = false;
        if (flag == 0x02 && StringUtil.isEmpty(ridParam)) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        
        // Unlike operateAID, an unknown flag falls through the switch with isOk still -1, so it
        // also ends as false, but through the common result path.
        int isOk = -1;
        switch (flag) {
            case 0x01:
                isOk = mEmvL2.clearCapks();

                break;
            case 0x02:
                CapkConvert convert = new CapkConvert(ridParam);
                EmvCapk capk = convert.getCapk();

                isOk = mEmvL2.addCapk(capk);
                break;
            case 0x03:
                if (StringUtil.isEmpty(ridParam) != true) {
                    // A delete takes a TLV string. Both 9F06 and 9F22 must be present and
                    // non-empty, otherwise false is returned before the kernel is touched.
                    Map<String, String> tlvMap = TlvUtil.tlvToMap(ridParam);
                    String strRid = tlvMap.get("9F06");
                    String strCapkIndex = tlvMap.get("9F22");
                    if(TextUtils.isEmpty(strRid) || TextUtils.isEmpty(strCapkIndex)){
                        return false;
                    }

                    byte[] rid = StringUtil.hexStr2Bytes(strRid);
                    // The key index is read as hexadecimal, so "0B" becomes 11, and it is passed
                    // with the RID bytes to deleteCapk.
                    int capkIndex = Integer.valueOf(strCapkIndex, 16);

                    isOk = mEmvL2.getEmvApi().deleteCapk(rid, capkIndex);
                } else {
                    return false;
                }
                break;
            default:
                break;
        }

        // As in operateAID, success needs both the kernel change and the re-init to return 0.
        if (isOk == 0) {
            if (context == null || packageName == null) {
                return false;
            } else {
                isOk = init(context, packageName);
            }
        }

        if (isOk == 0) {
            result = true;
        }

        return result;
    }
    
    /**
     * 联机结果处理
     */
    public TwiceAuthorResult twiceAuthorization(String respCode,String field55) throws Exception {
    	// Maps the host response code to the kernel's online-result argument: "00" gives 1, "01"
    	// gives 3, and anything else, null included, gives 2. For example, "05" gives 2.
    	int isOnline;
    	if ("00".equals(respCode)) {
    		isOnline = 1;
    	} else if  ("01".equals(respCode)) {
    		isOnline = 3;
    	} else {
    		isOnline = 2;
    	}
    	
    	// A null field 55 is sent as an empty byte array, so the kernel never receives null for
    	// the issuer response.
    	byte[] responseICC = new byte[0];
        if (field55 != null) {
        	responseICC = StringUtil.hexStr2Bytes(field55);
        }
        int res = mEmvL2.getEmvApi().onlineProcess(isOnline, responseICC);
        // After online processing, a fixed concatenated tag list is read from the kernel through
        // getTag with flag 1. The returned TLV bytes become the result's tlv in hex.
        byte[] icc_data_kernel = getTag(StringUtil.hexStr2Bytes("9F33959F379F1E9F109F269F3682DF319F1A9A5F344F9B9F79509F129F279C9F025F2A9F039F359F34849F098A9F74917172"),1);
        
        TwiceAuthorResult result = new TwiceAuthorResult();
        // The kernel's int result is cut to one byte before hex-encoding, so -1 becomes the byte
        // 0xFF.
        result.setStatus(StringUtil.byte2HexStr(new byte[]{(byte) res}));
        result.setTlv(StringUtil.byte2HexStr(icc_data_kernel));
        
        return result;
    }

    /**
     * 结束交易流程<br>
     * 调用restProcess()<br>
     * 
     * @return 成功与否
     * @throws SDKException
     */
    public boolean endPBOC() throws SDKException {
        // Resets the kernel's process state. The method returns true whatever the kernel does.
        mEmvL2.getEmvApi().restProcess();
        return true;
    }

    /**
     * 开始执行交易流程
     */
    public void beginExecuteProcess(PBOCData pbocData , final EMVL2Callback emvl2Callback)
            throws SDKException {

        if(pbocData == null){
            // A null PBOCData is refused with an unchecked RuntimeException, not an SDKException.
            throw new RuntimeException("pbocData not null");
        }

        Log.d(TAG, "beginExecuteProcess(PBOCData pbocData, final EMVL2Callback emvl2Callback) throws SDKException");
        Log.d(TAG, "isSupportEC:" + pbocData.isSupportEC());
        Log.d(TAG, "mTransAmt:" + pbocData.getAmount());

        final EMVL2Callback callback = emvl2Callback;

        EmvStartProcessParam param = new EmvStartProcessParam();
        //以下数据来自用户传入的PBOCData
        param.mCashbackAmt = pbocData.getOtherAmount();
        // Input type 2 selects channel type 0; any other input type selects 1.
        if (pbocData.getInputType() == 2){
            param.mChannelType = 0;
        }else{
            param.mChannelType = 1;
        }
        param.mIsQpbocForceOnline = pbocData.isMandatoryOnline();
        param.mIsSupportEC = pbocData.isSupportEC();
        //业务相关参数
        param.mProcType = pbocData.getTransFlow();
        param.mTransAmt = pbocData.getAmount();
        param.mTransDate = StringUtil.hexStr2Bytes(pbocData.getTradeDate());
        param.mTransTime = StringUtil.hexStr2Bytes(pbocData.getTradeTime());
        // The kernel's transaction type comes from getProcessType, while the tag 9C value comes
        // from getTransType, so keep this pairing when editing.
        param.mTransType = pbocData.getProcessType();
        param.mTag9CValue = pbocData.getTransType();
        param.mSeqNo = pbocData.getSerialNumber();


        // Set before startProcess, so the flag already holds this transaction's value whenever the
        // kernel calls confirmEC.
        mIsSupportEC = pbocData.isSupportEC();
        mEmvL2.startProcess(param, new AsyncEmvCallback() {

            @Override
            public void panCofirm(byte[] pan, EmvL2.PanConfirmHandler handler) {
                // Each forwarding callback stores its handler before notifying the caller, so a
                // reply sent from inside callback.callback already finds it.
                panConfirmHandler = handler;

                if(callback != null){
                    Bundle bundle = new Bundle();
                    // The PAN is hex-encoded and every 'F' character in that text is removed, so
                    // "62123F" becomes "62123". A null PAN is sent as an empty string.
                    bundle.putString(KEY_CARDNO_CHECK, pan != null ? StringUtil.byte2HexStr(pan).replace("F","") : "");
                    callback.callback(CALLBACKRESULT_CODE_CARDNO_CHECK, bundle);
                }
            }

            @Override
            public void getPin(int pinType, int leftTimes, EmvL2.GetPinHandler handler) {
                getPinHandler = handler;

                if(callback != null){
                    Bundle bundle = new Bundle();
                    // The PIN type is sent as two decimal digits, so 3 becomes "03", which matches
                    // PINTYPE_CODE_ONLINE. The timeout is always 60, and leftTimes passes through
                    // unchanged.
                    bundle.putString(KEY_PIN_TYPE, String.format("%02d", pinType));
                    bundle.putInt(KEY_PIN_TIMEOUT, 60);//超时时间固定为60秒
                    bundle.putInt(KEY_LEFT_TIME, leftTimes);
                    callback.callback(CALLBACKRESULT_CODE_INPUT_PIN, bundle);
                }
            }

            @Override
            public void aidSelect(EmvAidCandidate[] candidates, int times,
                                  EmvL2.AidSelectHandler handler) {
                aidSelectHandler = handler;

                if(callback != null){
                    Bundle bundle = new Bundle();
                    // Builds a '|'-terminated list from each candidate's preferred name, else its
                    // label, else its AID bytes as text; a candidate with none of these adds
                    // nothing. For example, two candidates named A and B give "A|B|". The index
                    // the caller later passes to chooseAid reaches the kernel unchanged.
                    StringBuffer m_sb = new StringBuffer();
                    for (int i = 0; i < candidates.length; i++) {
                        if (candidates[i].mPreferredName != null) {
                            m_sb.append(new String(candidates[i].mPreferredName) + "|");
                        } else if (candidates[i].mLabel != null) {
                            m_sb.append(new String(candidates[i].mLabel) + "|");
                        } else if (candidates[i].mAid != null) {
                            m_sb.append(new String(candidates[i].mAid) + "|");
                        }
                    }
                    bundle.putString(KEY_CHOOSE_APP, m_sb.toString());
                    // A times value of 0 marks the first selection round; any other value marks a
                    // repeat.
                    if (times == 0) {//第一次
                        bundle.putBoolean(KEY_IS_FIRST, true);
                    } else {//之后
                        bundle.putBoolean(KEY_IS_FIRST, false);
                    }
                    callback.callback(CALLBACKRESULT_CODE_CHOOSE_AID, bundle);
                }
            }

            @Override
            public void termRiskManager(byte[] pan, int panSn, EmvL2.TermRiskManageHandler handler) {

                termRiskManageHandler = handler;

                if(callback != null){
                    Bundle bundle = new Bundle();
                    Map<String, String> transResultMap = new HashMap<String, String>();
                    // 5A carries the PAN in hex. 5F34 carries the sequence number as two decimal
                    // digits, not hex, so 1 becomes "01" and 12 becomes "12".
                    transResultMap.put("5A", StringUtil.byte2HexStr(pan));
                    transResultMap.put("5F34", String.format("%02d", panSn));

                    bundle.putString(KEY_RISK_MANAGE, TlvUtil.mapToTlvStr(transResultMap));
                    callback.callback(CALLBACKRESULT_CODE_RISK_MANAGE,bundle);
                }
            }

            @Override
            public void issuerReference(byte[] arg0, EmvL2.IssuerReferenceHandler handler) {

                issuerReferenceHandler = handler;
                // Issuer referral is answered at once with 1 and never reaches the caller.
                issuerReferenceHandler.onIssuerReference(1);
            }

            @Override
            public void accountTypeSelect(EmvL2.AccountTypeSelectHandler handler) {

                accountTypeSelectHandler = handler;
                // Account type selection is answered at once with 1 and never reaches the caller.
                accountTypeSelectHandler.onAccountType(1);
            }

            @Override
            public void certConfirm(int certType,byte[] certNo, EmvL2.CertConfirmHandler handler) {

                certConfirmHandler = handler;

                if (callback != null) {
                    Bundle bundle = new Bundle();
                    Map<String,String> m_mapTlv = new HashMap<>();
                    // The certificate type goes into 9F62 as plain decimal text without padding,
                    // so 0 becomes "0". The certificate number goes into 9F61 in hex.
                    m_mapTlv.put("9F62", "" + certType);
                    m_mapTlv.put("9F61", StringUtil.byte2HexStr(certNo));

                    bundle.putString(KEY_ID_CHECK, TlvUtil.mapToTlvStr(m_mapTlv));
                    callback.callback(CALLBACKRESULT_CODE_ID_CHECK, bundle);
                }
            }

            @Override
            public void lcdMsg(byte[] arg0, byte[] arg1, boolean arg2, int arg3,
                               EmvL2.LcdMsgHandler handler) {
                lcdMsgHandler = handler;
                // The LCD message is acknowledged at once with 1, and its contents are not
                // forwarded.
                lcdMsgHandler.onLcdMsg(1);
            }

            @Override
            public void confirmEC(EmvL2.ConfirmEcHandler handler) {

                confirmEcHandler = handler;

                // EC confirmation is answered from mIsSupportEC: 0 when supported, 1 otherwise.
                confirmEcHandler.onConfirmEc(mIsSupportEC?0:1);
            }

        
            @Override
            public void processResult(int result) {

                String resultString = "";

                // Turns the kernel result into a result-code string. -14 becomes FE. Each named
                // positive case uses the constant whose text is the number in two-digit hex, so 12
                // gives "0C", 15 gives "0F" and 17 gives "11". -1 and any other value are cut to
                // one byte and hex-encoded, so -1 becomes the byte 0xFF.
                switch (result) {

                    case -14:
                        resultString = RESULT_CODE_OTHER_INTERFACE;
                        break;
                    case -1:
                        resultString = StringUtil.byte2HexStr(new byte[]{(byte) result});
                        break;
                    case 1:
                        resultString = RESULT_CODE_ACCEPT;

                        break;
                    case 2:
                        resultString = RESULT_CODE_REFUSE;
                        break;
                    case 3:
                        resultString = RESULT_CODE_IC_ONLINE;
                        break;
                    case 12:
                        resultString = RESULT_CODE_SUCCESS_IC_BALANCE;
                        break;
                    case 13:
                        resultString = RESULT_CODE_SUCCESS_EC_OFFLINE_ACCEPT;
                        break;
                    case 14:
                        resultString = RESULT_CODE_SUCCESS_EC_OFFLINE_REFUSE;
                        break;
                    case 15:
                        resultString = RESULT_CODE_RF_QPBOC_ONLINE;
                        break;
                    case 17:
                        resultString = RESULT_CODE_SUCCESS_RF_BALANCE;
                        break;

                    default:
                        resultString = StringUtil.byte2HexStr(new byte[]{(byte) result});
                }

                // The code travels as the single tag DF75 in a TLV string. The Bundle is built
                // even without a callback, and in that case the result is dropped.
                Bundle bundle = new Bundle();
                Map<String, String> transResultMap = new HashMap<String, String>();
                transResultMap.put("DF75",resultString);

                bundle.putString(KEY_FIRST_RESULT, TlvUtil.mapToTlvStr(transResultMap));
                if (callback != null) {
                    callback.callback(CALLBACKRESULT_CODE_FIRST_RESULT, bundle);
                }
            }
        });
    }

    /**
     * 设置业务参数
     * 
     * @param param //9F33 终端能力(Terminal Capabilities)<br>
     *            9F15 商户类别码(MCC)<br>
     *            9F16 商户编号<br>
     *            9F4E 商户名称<br>
     *            9F1C 终端识别码<br>
     *            9F35 终端类型<br>
     *            9F3C 参考货币<br>
     *            9F3D 参考货币转换<br>
     *            5F2A 交易货币<br>
     *            5F36 交易货币转换<br>
     *            9F1A 终端国家代码<br>
     *            9F40 附加终端能力<br>
     * @return
     * @throws SDKException
     */
    public boolean setParam(byte[] param) throws SDKException {

        // A null parameter returns false before any kernel change.
        if (param == null) {
            return false;
        }

        int result = -1;
        boolean bRet = false;
        // The tags 9F33, 9F15, 9F3C, 5F2A, 9F1A and 9F40 are always copied into the config. The
        // merchant ID, merchant name, terminal ID and the three numeric values are set only when
        // present and non-empty.
        Map<String, String> mapResult = TlvUtil.tlvToMap(param);
        
        EmvTermConfig termConfig = new EmvTermConfig();
        termConfig.setCapability(StringUtil.hexStr2Bytes(mapResult.get("9F33")));
        termConfig.setMerchCateCode(StringUtil.hexStr2Bytes(mapResult.get("9F15")));
        
        String strMerchId = mapResult.get("9F16");
        if(!TextUtils.isEmpty(strMerchId)) {
            termConfig.setMerchId(StringUtil.hexStr2Bytes(strMerchId));
        }
            
        String strMerchName = mapResult.get("9F4E");
        if(!TextUtils.isEmpty(strMerchName)) {
            termConfig.setMerchName(StringUtil.hexStr2Bytes(strMerchName));
        }
        
        String strTermId = mapResult.get("9F1C");
        if(!TextUtils.isEmpty(strTermId)) {
            termConfig.setTermId(StringUtil.hexStr2Bytes(strTermId));
        }
        
        // 9F35, 9F3D and 5F36 are parsed as decimal text, so "22" becomes 22, not 0x22;
        // non-numeric text throws NumberFormatException.
        String strTermType = mapResult.get("9F35");
        if(!TextUtils.isEmpty(strTermType)){   
            termConfig.setTermType(Integer.valueOf(strTermType));
        }
        
        termConfig.setReferCurrCode(StringUtil.hexStr2Bytes(mapResult.get("9F3C")));
        
        String sRcExp = mapResult.get("9F3D");
        if(!TextUtils.isEmpty(sRcExp)){  
            termConfig.setReferCurrExp(Integer.valueOf(sRcExp));
        }
            
        termConfig.setTransCurrCode(StringUtil.hexStr2Bytes(mapResult.get("5F2A")));
 
        String strTcExp = mapResult.get("5F36");
        if(!TextUtils.isEmpty(strTcExp)){
            termConfig.setTransCurrExp(Integer.valueOf(strTcExp));
        }  
        
        termConfig.setCountryCode(StringUtil.hexStr2Bytes(mapResult.get("9F1A")));
        termConfig.setExtCapability(StringUtil.hexStr2Bytes(mapResult.get("9F40")));
        Log.d(TAG, "setTermConfig:"+termConfig.toString());
        // The config is applied before the saved Context is checked, so without an earlier init it
        // is still set but the method returns false.
        mEmvL2.setTermConfig(termConfig);
            
        if (context != null && packageName != null) {
            result = init(context, packageName);
        } else {
            return false;
        }
        
        
        if (result == 0) {
            bRet = true;
        }
        
        return bRet;
    }

    /**
     * 获取交易过程中的TLV结构
     * 
     * @param param //DF35
     *            //格式：TLV<br>
     *            DF35 要获取的标签<br>
     * @return //要获取的标签
     * @throws SDKException
     */
    public byte[] getTLVData(byte[] param) throws SDKException {
        // The DF35 value is a concatenated list of tags. All of them are fetched from the kernel
        // in one getTag call with flag 1.
        Map<String, String> mapResult = TlvUtil.tlvToMap(param);

        byte[] byteTags = StringUtil.hexStr2Bytes(mapResult.get("DF35"));
        return getTag(byteTags,1);
    }

    /**
     * 选择应用界面
     * 
     * @param status
     *            //1:选择param指定的应用<br>
     *            其他：取消选择 <br>
     * @param param
     *            //选择的应用
     * @return
     * @throws SDKException
     */
    public boolean chooseAid(byte status, int param) throws SDKException {
        // With no pending selection the call does nothing. Status 1 forwards param as the chosen
        // index, and any other status sends -1 to cancel. The result is true in every case.
        if(aidSelectHandler != null){
            if (status == 1) {
            	aidSelectHandler.onAidSelect(param);
            } else {
            	aidSelectHandler.onAidSelect(-1);
            }
            aidSelectHandler = null;
        }
        
        return true;
    }

    /**
     * ic卡号确认
     * 
     * @param status
     *            确认结果，原样传给内核
     * @return
     * @throws SDKException
     */
    public boolean cardNoCheck(byte status) throws SDKException {
        // The status byte reaches the kernel unchanged. True is returned even when no confirmation
        // was pending.
        if(panConfirmHandler != null){
            panConfirmHandler.onPanConfirm(status);
            //防止多次调用
            panConfirmHandler = null;
        }
        
        return true;
    }

    /**
     * 输入密码回调的执行
     * 
     * @param pinLen
     *            //密码长度，须在0~8之间，否则返回false<br>
     * @param pinString
     *            //密码，按GBK编码传给内核<br>
     * @param ssFlag
     *            //1:成功 2:对应内核结果-2 其他:对应内核结果-7<br>
     * @return
     * @throws SDKException
     */
    public boolean inputPin(byte keyMode, byte pinBlockFmt, byte pinLen,
                            String needQPBOC, String pinString, byte ssFlag) throws SDKException {

        // A pinLen outside 0 to 8 returns false before the pending request is touched. Within that
        // range, the length is not used any further.
        if(!(pinLen >= 0 && pinLen <= 8))
            return false;

        // Maps ssFlag to the kernel status: 1 gives 0, 2 gives -2, and any other value gives -7.
        // For example, ssFlag 5 gives -7.
        int pinResult = 0;
        switch (ssFlag) {
            case 0x1:
                break;

            case 0x2:
                pinResult = -2;
                break;
            default:
                pinResult = -7;
                break;
        }
        
        if(getPinHandler != null){
        	// The PIN text is sent as GBK bytes together with the mapped status, and the handler
        	// is then cleared.
        	getPinHandler.onGetPin(pinResult,StringUtil.str2bytesGBK(pinString));
        	//防止多次调用
        	getPinHandler = null;
        }
        
        return true;
    }

    /**
     * 持卡人证件信息确认回调的执行<br>
     * 
     * @param certResult
     *            //0按1传给内核，其他原样传给内核<br>
     * @return
     * @throws SDKException
     */
    public boolean identityCheck(byte certResult) throws SDKException {
        if(certConfirmHandler != null){
            // A result of 0 is sent as 1, and other values pass unchanged; for example, 2 stays 2.
            // The byte widens to int, so negative bytes stay negative.
            if(certResult == 0){
                certConfirmHandler.onCertConfirm(1);
            } else {
                certConfirmHandler.onCertConfirm(certResult);
            }
            
            //防止调用多次
            certConfirmHandler = null;
        }
        
        return true;
    }

    /**
     * 终端风险管理回调的执行
     * 
     * @param result
     *            //传给内核的结果<br>
     * @param param
     *            //传给内核的金额<br>
     * @return
     * @throws SDKException
     */
    public boolean riskManage(byte result, long param) throws SDKException {
        if(termRiskManageHandler != null){
            // The kernel takes the amount first and then the result, which is the reverse of this
            // method's parameter order.
            termRiskManageHandler.onTermRiskManager(param,result);

            //防止调用多次
            termRiskManageHandler = null;
        }

        return true;
    }

    /**
     * 获取标签值,并组织TLV格式返回<br>
     * 根据入参中的标签获取对应值<br>
     *
     * @param tags 要获取的标签
     * @param flag 0: 从卡片获取<br>
     *        1: 从内核获取<br>
     *        2: 获取终端配置参数
     * @return
     * @throws SDKException
     */
    public byte[] getTag(byte[] tags, int flag) throws SDKException {
        // Null tags give null for every flag.
        if(tags == null){
            return null;
        }

        byte[] result = null;
        // Splits the concatenated tag bytes into tag numbers, which flags 0 and 1 use.
        List<Integer> listTag = Tlv.getAllTag(tags);

        if (flag == 0) {
            // Flag 0 queries the card once per tag and appends each reply in tag order. With no
            // tags the result stays null.
            for (int i = 0; i < listTag.size(); i++) {
                byte[] data = mEmvL2.getEmvApi().getDataFromIcc(listTag.get(i));
                result = ByteUtil.append(result, data);
            }

        }else if (flag == 1) {
            // Flag 1 copies the tags into an int array and asks the kernel for all of them in one
            // call.
            int[] _tags = new int[listTag.size()];
            for (int i = 0; i < listTag.size(); i++) {
                _tags[i] = listTag.get(i);
            }
            result = mEmvL2.getEmvApi().getKernelData(_tags, 1024);
        }else if (flag == 2){
            // Flag 2 treats the whole tag array as one tag. Any other flag, or flag 2 with no
            // match, returns null.
            byte[] ret = getTermConfig(tags);
            if (ret != null){
                return ret;
            }
        }

        return result;
    }

    /**
     * Looks up one terminal-config value by tag and returns it as a single-entry TLV. The hex of
     * the whole array is compared case-insensitively, so the bytes 9F 33 match "9F33" while a list
     * of two tags matches nothing. Null is returned when the config is absent, when the tag is not
     * one of the twelve listed, or when a byte value is null or hex-encodes to an empty string.
     */
    private byte[] getTermConfig (byte[] tag){

        EmvTermConfig config = mEmvL2.getEmvApi().getTermConfig();
        String configTag = StringUtil.byte2HexStr(tag);
        Map<String, String> map = new HashMap<>();

        Log.d(TAG, "getTermConfig:"+config);
        Log.d(TAG, "configTag:"+configTag);

        if (config != null) {

            if ("9F33".equalsIgnoreCase(configTag)){

                byte[] capability = config.getCapability();
                if (capability == null) {
                    return null;
                }
                String ret = StringUtil.byte2HexStr(capability);
                if (TextUtils.isEmpty(ret)){
                    return null;
                }
                map.put("9F33",ret);
                return TlvUtil.mapToTlv(map);
            }

            if ("9F15".equalsIgnoreCase(configTag)){

                byte[] merchCateCode = config.getMerchCateCode();
                if (merchCateCode == null) {
                    return null;
                }
                String ret = StringUtil.byte2HexStr(merchCateCode);
                if (TextUtils.isEmpty(ret)){
                    return null;
                }
                map.put("9F15",ret);
                return TlvUtil.mapToTlv(map);
            }

            if ("9F16".equalsIgnoreCase(configTag)){

                byte[] merchId = config.getMerchId();
                if (merchId == null) {
                    return null;
                }
                String ret = StringUtil.byte2HexStr(merchId);
                if (TextUtils.isEmpty(ret)){
                    return null;
                }
                map.put("9F16",ret);
                return TlvUtil.mapToTlv(map);
            }

            if ("9F4E".equalsIgnoreCase(configTag)){

                byte[] merchName = config.getMerchName();
                if (merchName == null) {
                    return null;
                }
                String ret = StringUtil.byte2HexStr(merchName);
                if (TextUtils.isEmpty(ret)){
                    return null;
                }
                map.put("9F4E",ret);
                return TlvUtil.mapToTlv(map);
            }

            if ("9F1C".equalsIgnoreCase(configTag)){

                byte[] termId = config.getTermId();
                if (termId == null) {
                    return null;
                }
                String ret = StringUtil.byte2HexStr(termId);
                if (TextUtils.isEmpty(ret)){
                    return null;
                }
                map.put("9F1C",ret);
                return TlvUtil.mapToTlv(map);
            }

            if ("9F35".equalsIgnoreCase(configTag)){

                // The terminal type is returned as the decimal text of the int, so 22 gives "22",
                // mirroring how setParam parsed it; 9F3D and 5F36 below are returned the same way.
                String ret = "" + config.getTermType();
                if (TextUtils.isEmpty(ret)){
                    return null;
                }
                map.put("9F35",ret);
                return TlvUtil.mapToTlv(map);
            }

            if ("9F3C".equalsIgnoreCase(configTag)){

                byte[] referCurrCode = config.getReferCurrCode();
                if (referCurrCode == null) {
                    return null;
                }
                String ret = StringUtil.byte2HexStr(referCurrCode);
                if (TextUtils.isEmpty(ret)){
                    return null;
                }
                map.put("9F3C",ret);
                return TlvUtil.mapToTlv(map);
            }

            if ("9F3D".equalsIgnoreCase(configTag)){

                String ret = "" + config.getReferCurrExp();
                if (TextUtils.isEmpty(ret)){
                    return null;
                }
                map.put("9F3D",ret);
                return TlvUtil.mapToTlv(map);
            }

            if ("5F2A".equalsIgnoreCase(configTag)){

                byte[] transCurrCode = config.getTransCurrCode();
                if (transCurrCode == null) {
                    return null;
                }
                String ret = StringUtil.byte2HexStr(transCurrCode);
                if (TextUtils.isEmpty(ret)){
                    return null;
                }
                map.put("5F2A",ret);
                return TlvUtil.mapToTlv(map);
            }

            if ("5F36".equalsIgnoreCase(configTag)){

                String ret = "" + config.getTransCurrExp();
                if (TextUtils.isEmpty(ret)){
                    return null;
                }
                map.put("5F36",ret);
                return TlvUtil.mapToTlv(map);
            }

            if ("9F1A".equalsIgnoreCase(configTag)){

                byte[] countryCode = config.getCountryCode();
                if (countryCode == null) {
                    return null;
                }
                String ret = StringUtil.byte2HexStr(countryCode);
                if (TextUtils.isEmpty(ret)){
                    return null;
                }
                map.put("9F1A",ret);
                return TlvUtil.mapToTlv(map);
            }

            if ("9F40".equalsIgnoreCase(configTag)){

                byte[] extCapability = config.getExtCapability();
                if (extCapability == null) {
                    return null;
                }
                String ret = StringUtil.byte2HexStr(extCapability);
                if (TextUtils.isEmpty(ret)){
                    return null;
                }
                map.put("9F40",ret);
                return TlvUtil.mapToTlv(map);
            }

        }

        return null;
    }

    /**
     * 设置标签值，当前不做处理，总是返回true
     * 
     * @param flag
     * @param param
     * @return
     * @throws SDKException
     */
    public boolean setTag(byte[] flag, byte[] param) throws SDKException {
        return true;
    }

    /**
     * 回调的设置，当前不做处理
     * 
     * @param param
     */
    public void setCallback(EMVL2Callback param) {
    }

    /**
     * 清除交易日志，当前不做处理，总是返回true
     * @return
     * @throws SDKException
     */
    public boolean clearLog() throws SDKException {
        return true;
    }

    /**
     * 设置内核调试标志
     */
    public void	setDebugFlag(byte param){
    	// Passes the flag unchanged to the kernel wrapper.
    	mEmvL2.setDebugFlag(param);
    }

    /**
     * 获取卡片日志条数<br>
     * 
     * @return 日志条数<br>
     */
    public int getIccLogNumber(int param) {
        // Passes param unchanged to the kernel wrapper and returns its count.
        return mEmvL2.getIccLogNumber(param);
    }

    public ICCardLog getICCardMedelWithIndex(int param1, int param2){
    	// Passes both arguments unchanged to the kernel wrapper and returns its ICCardLog.
    	return mEmvL2.getICCardMedelWithIndex(param1,param2);
    }

}
