/*
 * Drives a touch-screen PIN pad. A caller passes packed button rectangles; the class turns them
 * into a "-"-joined list of "tag|value|left|top|right|bottom" entries, takes over the touch screen
 * through Ped, and reads back which digit each rectangle shows. Starting input turns on the touch
 * model: it locks the power key, home key and status bar through SoSDKManager and holds a full
 * wake lock. When the stored maximum PIN length changes, it rebuilds the layout from the last
 * saved coordinates. Allowed lengths persist in the "PinPadConfig" preferences, and getInstance
 * must run first because the static helpers rely on the mContext it sets.
 */
package com.evretec.smartposapi.ped;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.os.RemoteException;

import com.evretec.SoSDKManager;
import com.evretec.aidl.pinservice.OperationPinListener;
import com.evretec.exception.PINPADException;
import com.evretec.exception.SDKException;
import com.evretec.utils.Log;
import com.evretec.utils.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PedTouchPin {
    /**
     * Log tag shared by every message in this class, including those from the static helpers.
     */
    private static final String TAG = PedTouchPin.class.getSimpleName();
    /**
     * Lazily created singleton; getInstance fills it together with mContext and mPreferences.
     */
    private static PedTouchPin self = null;
    /**
     * Set only on the first getInstance call; unlockSystemScreen and saveStatusBarState use it
     * rather than the context handed to setTouchPinModel.
     */
    private static Context mContext;

    /**
     * Holds MaxPinLength and MinPinLength; stays null until getInstance runs, and getPinLength
     * then returns null.
     */
    private static SharedPreferences mPreferences = null;
    /**
     * Status bar state read before the first takeover, written back when the touch model is turned
     * off.
     */
    private static boolean mStatusBarState = false;
    /**
     * Non-null while a takeover holds the screen awake; setTouchPinModel uses that to decide
     * whether the status bar state still needs saving.
     */
    private static PowerManager.WakeLock mWakeLock = null;
    /**
     * The input task started by startPinInput; at most one is referenced at a time.
     */
    private TouchPinAsynTask mTask = null;

    public static final String SEPARATOR_HORIZONTAL_LINE = "-";
    public static final String SEPARATOR_VERTICAL_LINE = "|";
    /**
     * Regex-escaped form for String.split, which takes a pattern; a bare "|" matches the empty
     * string and would split between every character.
     */
    public static final String SEPARATOR_VERTICAL_LINE_DE = "\\|";
    /**
     * 数字键
     */
    public static final String TAG_NUM = "N";
    /**
     * 退格键
     */
    public static final String TAG_DEL = "B";
    /**
     * 默认键编码
     */
    public static final String TAG_DEF = "Z";
    /**
     * 确认键
     */
    public static final String TAG_CONF = "E";
    /**
     * 取消键
     */
    public static final String TAG_CANCEL = "C";

    /**
     * Rectangles of the thirteen buttons in getAllBtnCoordStr order; parseRandomKeyBoard stamps
     * digit values into them and the same list is handed to TouchPinAsynTask.
     */
    private List<KeyCoord> keyCoords = new ArrayList<KeyCoord>();
    /**
     * Ten digits plus delete, confirm and cancel; also the length of the array parseRandomKeyBoard
     * returns.
     */
    private final int keyNum = 13;

    /**
     * Default allowed lengths 0 to 6, replaced by the stored range whenever one exists.
     */
    public byte[] mPinLen = {0, 1, 2, 3, 4, 5, 6};
    /**
     * Last layout passed to setPinPadLayout; startPinInput reuses it to rebuild the pad after a
     * length change, and fails with PARAM_ERROR if none was ever set.
     */
    private byte[] mCoordBck = null;
    /**
     * Passed to takeoverTouchScreen in seconds, so 60000 becomes 60.
     */
    private int timeout_ms = 60000;

    /**
     * Only the first call's context is kept; later calls return the existing instance and ignore
     * their argument.
     */
    public static PedTouchPin getInstance(Context context) {
        if (self == null) {
            self = new PedTouchPin();
            mContext = context;
            if (mPreferences == null) {
                mPreferences = mContext.getSharedPreferences("PinPadConfig", Context.MODE_PRIVATE);
            }
        }
        return self;
    }

    /**
     * 开始输入密码
     *
     * @param keySN    密码密钥编号 1-100
     * @param cardNo   卡号
     * @param pinLen   支持密码长度
     * @param listener 获取密码回调
     * @throws PINPADException
     */
    public void startPinInput(int keySN, String cardNo, byte[] pinLen, OperationPinListener listener) throws PINPADException {
        Log.d(TAG, "startPinInput=" + keySN);

        // Key index must lie in 1..100; for example 0 or 101 is rejected before any device state
        // changes.
        if (keySN < 1 || keySN > 100) {
            throw new PINPADException(PINPADException.PINPAD_CODE_ERR_KEYIDX_INVALID);
        }
        if (cardNo == null) {
            throw new PINPADException(PINPADException.PINPAD_CODE_ERR_PAN_ERROR);
        }
        if (pinLen == null) {
			throw new PINPADException(PINPADException.PINPAD_CODE_ERR_KEY_LENGTH);
		}
		if(pinLen == null) {
        	throw new PINPADException(PINPADException.PINPAD_CODE_ERR_PARAM_ERROR);
        }
        if (timeout_ms < 0) {
            throw new PINPADException(PINPADException.PINPAD_CODE_ERR_PARAM_ERROR);
        }

        // Device keys and screen are locked from here, so each later failure path turns the model
        // back off before throwing.
        setTouchPinModel(mContext, true);

        // Sorting is in place on the caller's array, so afterwards index 0 holds the minimum and
        // the last index the maximum; an empty array throws ArrayIndexOutOfBoundsException at the
        // next use.
        Arrays.sort(pinLen);
        if (getPinLength() != null) {
            mPinLen = getPinLength();
        }
        Log.i(TAG, "old pin max= " + mPinLen[mPinLen.length - 1]);
        Log.i(TAG, "new pin max= " + pinLen[pinLen.length - 1]);
        Arrays.sort(mPinLen);
        // Only the maximums are compared. For example, stored {4,5,6} against requested {4,8}
        // rebuilds the pad, while requested {5,6} does not, even though its minimum differs.
        if (mPinLen[mPinLen.length - 1] != pinLen[pinLen.length - 1]){
            // The stored range is contiguous from min to max, so requested lengths {4,6} are saved
            // as 4..6 and later read back as {4,5,6}.
            setPinLength(pinLen[pinLen.length - 1], pinLen[0]);
            Log.e(TAG, "set new pin length limite");
            try {
                //释放当前密码键盘后重新设置密码键盘属性
                Ped.getInstance().releaseTouchScreen();
                // Takes over the screen again with the new length list and the previous
                // coordinates; this fills keyCoords anew before the task starts below.
                setPinPadLayout(mCoordBck);
            } catch (SDKException e) {
                setTouchPinModel(mContext, false);
                e.printStackTrace();
                throw new PINPADException(PINPADException.PINPAD_CODE_ERR_OTHER);
            } catch (PINPADException e) {
                setTouchPinModel(mContext, false);
                throw e;
            }
        }

        // Interrupts any task still running before a new one replaces it.
        if (mTask != null) {
            mTask.interrupt();
        }
        mTask = null;
        if (mTask == null) {
            // The task receives the keyCoords list, which holds the digit values from the last
            // layout parse.
            mTask = new TouchPinAsynTask(mContext, keySN, 2, cardNo, true, keyCoords, listener);
        }
        mTask.start();
    }

    /**
     * 取消密码输入
     */
    public void cancelPinInput() {
        Log.d(TAG, "cancelPinInput()");

        // After cancellation the reference is dropped, so a following startPinInput creates a
        // fresh task.
        if (mTask != null) {
            mTask.cancel();
            mTask.isInterrupted();
        }
        mTask = null;
    }

    /**
     * 设置密码键盘显示坐标
     *
     * @param KeyCoords 按键区域坐标打包的字节数组（每个坐标两个字节，高位在前）
     * @return 返回密码键盘的键值信息
     * @throws PINPADException
     */
    public byte[] setPinPadLayout(byte[] KeyCoords) throws PINPADException {
        Log.d(TAG, "setPinPadLayout=" + KeyCoords);

        if (KeyCoords == null) {
            throw new PINPADException(PINPADException.PINPAD_CODE_ERR_PARAM_ERROR);
        }
        // Kept before validation of the contents, so a later rebuild in startPinInput reuses these
        // bytes even if this call fails.
        mCoordBck = KeyCoords;
        // Every call replaces the thirteen entries of keyCoords through getAllBtnCoordStr.
        keyCoords.clear();
        // Bytes become 16-bit values, four per button, and then the thirteen-entry text sent to
        // the device; the button indexes used go up to 14, so at least 120 bytes are needed.
        String keyCordString = getAllBtnCoordStr(obtainButtonIndexs(KeyCoords));
        Log.i(TAG, "button coord str " + keyCordString);
        if (StringUtil.isEmpty(keyCordString)) {
            throw new NullPointerException();
        }

        byte[] random = null;
        //设置密码所有属性
        try {
            String str = "";
            if (getPinLength() != null) {
                mPinLen = getPinLength();
            }
            // Joins the allowed lengths with "|"; for example {4,5,6} becomes "4|5|6" after the
            // trailing separator is cut off.
            for (int i = 0; i < mPinLen.length; i++) {
                str += mPinLen[i] + SEPARATOR_VERTICAL_LINE;
            }
            if (!StringUtil.isEmpty(str)) str = str.substring(0, str.length() - 1);
            Log.i(TAG, "pinLength=" + str);
            boolean invalid = Ped.getInstance().takeoverTouchScreen(str.getBytes(), timeout_ms / 1000, (byte) 0);
            Log.d(TAG, "takeoverTouchScreen=" + invalid);
            Log.i(TAG, "touchScreenPinpad=" + keyCordString);
            // The reply lists the displayed keys in the same "tag|value|left|top|right|bottom"
            // form, which parseRandomKeyBoard matches against keyCoords.
            byte[] reply = Ped.getInstance().touchScreenPinpad((byte) 1, keyNum, keyCordString.getBytes());
            Log.d(TAG, "paser random=" + new String(reply));
            //解析随机键值
            random = parseRandomKeyBoard(new String(reply));

        } catch (Exception e) {
            e.printStackTrace();
            throw new PINPADException(PINPADException.PINPAD_CODE_ERR_OTHER);
        }

        if (random != null) {
            return random;
        }
        return null;
    }

    /**
     * 获取按键坐标索引数组
     *
     * @param indexBytes 坐标索引原始字节数组
     * @return 按键坐标索引
     */
    private int[] obtainButtonIndexs(byte[] indexBytes) {
        // Reads big-endian byte pairs: for example, bytes 0x01 0x2C 0x00 0x50 give 300 and 80. The
        // loop advances i twice per pass, so i/2 is the pair index, and an odd length overruns on
        // the last ++i.
        int[] coords = new int[indexBytes.length / 2];
        for (int i = 0; i < indexBytes.length; i++) {
            int temp = 0x0000;
            temp = ((indexBytes[i] & 0xFF) << 8) | temp;
            temp = (indexBytes[++i] & 0xFF) | temp;
            if (i / 2 < coords.length) {
                coords[i / 2] = temp;
                Log.i(TAG, "obtain indexs[" + (i / 2) + "]=" + temp);
            }
        }
        return coords;
    }

    /**
     * 获取所有键的坐标
     *
     * @param coords 坐标数组
     */
    private String getAllBtnCoordStr(int[] coords) {
        StringBuffer buffer = new StringBuffer();
        String btnCoord;
        //数字0～9
        btnCoord = getBtnCoordString(TAG_NUM, coords, 0);
        addKeyCoordToList(btnCoord);
        buffer.append(btnCoord + SEPARATOR_HORIZONTAL_LINE);
        btnCoord = getBtnCoordString(TAG_NUM, coords, 1);
        addKeyCoordToList(btnCoord);
        buffer.append(btnCoord + SEPARATOR_HORIZONTAL_LINE);
        btnCoord = getBtnCoordString(TAG_NUM, coords, 2);
        addKeyCoordToList(btnCoord);
        buffer.append(btnCoord + SEPARATOR_HORIZONTAL_LINE);
        btnCoord = getBtnCoordString(TAG_NUM, coords, 4);
        addKeyCoordToList(btnCoord);
        buffer.append(btnCoord + SEPARATOR_HORIZONTAL_LINE);
        btnCoord = getBtnCoordString(TAG_NUM, coords, 5);
        addKeyCoordToList(btnCoord);
        buffer.append(btnCoord + SEPARATOR_HORIZONTAL_LINE);
        btnCoord = getBtnCoordString(TAG_NUM, coords, 6);
        addKeyCoordToList(btnCoord);
        buffer.append(btnCoord + SEPARATOR_HORIZONTAL_LINE);
        btnCoord = getBtnCoordString(TAG_NUM, coords, 8);
        addKeyCoordToList(btnCoord);
        buffer.append(btnCoord + SEPARATOR_HORIZONTAL_LINE);
        btnCoord = getBtnCoordString(TAG_NUM, coords, 9);
        addKeyCoordToList(btnCoord);
        buffer.append(btnCoord + SEPARATOR_HORIZONTAL_LINE);
        btnCoord = getBtnCoordString(TAG_NUM, coords, 10);
        addKeyCoordToList(btnCoord);
        buffer.append(btnCoord + SEPARATOR_HORIZONTAL_LINE);
        btnCoord = getBtnCoordString(TAG_NUM, coords, 12);
        addKeyCoordToList(btnCoord);
        buffer.append(btnCoord + SEPARATOR_HORIZONTAL_LINE);
        //删除键
        btnCoord = getBtnCoordString(TAG_DEL, coords, 7);
        addKeyCoordToList(btnCoord);
        buffer.append(btnCoord + SEPARATOR_HORIZONTAL_LINE);
        //确认键
        btnCoord = getBtnCoordString(TAG_CONF, coords, 14);
        addKeyCoordToList(btnCoord);
        buffer.append(btnCoord + SEPARATOR_HORIZONTAL_LINE);
        //取消键
        btnCoord = getBtnCoordString(TAG_CANCEL, coords, 3);
        addKeyCoordToList(btnCoord);
        buffer.append(btnCoord + SEPARATOR_HORIZONTAL_LINE);

        // Every entry, including the last, ends in "-", and keyCoords receives the entries in the
        // same order as the string.
        return buffer.toString();
    }

    /**
     * 保存按键坐标字符串（类型|值|左|上|右|下）中的区域坐标
     */
    private void addKeyCoordToList(String coordStr) {
        keyCoords.add(new KeyCoord(coordStr));
    }

    /**
     * @param tag     键标识
     * @param coords  坐标数组
     * @param buttIdx 键盘键顺序个数 0～14
     */
    private String getBtnCoordString(String tag, int[] coords, int buttIdx) {
        Log.i(TAG, "getBtnCoordString: " + getBtnCoordinate(coords, buttIdx));
        // Produces for example "N|Z|10|20|110|80"; the value field is always TAG_DEF, since the
        // real digit is only learned from the device reply.
        return tag + SEPARATOR_VERTICAL_LINE + TAG_DEF + SEPARATOR_VERTICAL_LINE + getBtnCoordinate(coords, buttIdx);
    }

    private String getBtnCoordinate(int[] coords, int i) {
        // Values are left, top, right and bottom in that order, matching the fields KeyCoord reads
        // at positions 2 to 5.
        return "" + coords[(i) * 4] + SEPARATOR_VERTICAL_LINE
                + coords[i * 4 + 1] + SEPARATOR_VERTICAL_LINE
                + coords[i * 4 + 2] + SEPARATOR_VERTICAL_LINE
                + coords[i * 4 + 3];
    }

    /**
     * 解析键值
     *
     * @param random 图片上随机键值字符串
     * @return 真实键值
     */
    private byte[] parseRandomKeyBoard(String random) {
        Log.d(TAG, "parseRandomKeyBoard=" + random);
        byte[] ret_random = new byte[keyNum];

        List<Integer> keyList = new ArrayList<>();
        // Coordinates are compared as decimal text, so a reply entry matches a button only when
        // all four numbers are written exactly as this class wrote them.
        String[] coords = random.split(SEPARATOR_HORIZONTAL_LINE);
        Log.i(TAG, "coord nums:" + coords.length);
        for (int i = 0; i < coords.length; i++) {
            String[] coordArray = coords[i].split(SEPARATOR_VERTICAL_LINE_DE);
            Log.i(TAG, "coordArray=" + coords[i]);
            for (int j = 0; j < keyCoords.size(); j++) {
                // Only entries tagged N count, so keyList collects the ten digits in reply order;
                // if fewer than ten match, the loop below runs past the list and throws.
                if (keyCoords.get(j).getLeft().equals(coordArray[2])
                        && keyCoords.get(j).getTop().equals(coordArray[3])
                        && keyCoords.get(j).getRight().equals(coordArray[4])
                        && keyCoords.get(j).getBottom().equals(coordArray[5])
                        && TAG_NUM.equals(coordArray[0])) {
                    keyList.add(Integer.parseInt(coordArray[1]));
                    keyCoords.get(j).setKeyValue((byte) Integer.parseInt(coordArray[1]));
                    Log.d(TAG, "coord=" + coordArray[1]);
                    break;
                }
            }
        }

        // Inserts 11 at positions 3, 7 and 11 of the reply order. For example,
        // [5,2,9,0,1,7,3,8,4,6] becomes [5,2,9,11,0,1,7,11,3,8,4,11,6].
        keyList.add(3, 11);
        keyList.add(7, 11);
        keyList.add(11, 11);
        for (int i = 0; i < keyNum; i++) {
            // Each value is offset by 0x30, so digit 5 becomes 0x35 and each inserted 11 becomes
            // 0x3B.
            ret_random[i] = (byte) (0x30 + keyList.get(i));
        }
        Log.i(TAG, "return coords=" + StringUtil.byteToStr(ret_random));
        return ret_random;
    }

    /**
     * 设置密码最大长度和最小长度
     */
    public void setPinLength(int Max, int Min) {
        // Only the two bounds are stored, and commit writes them synchronously before getPinLength
        // reads them back.
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt("MaxPinLength", Max);
        editor.putInt("MinPinLength", Min);
        editor.commit();
    }

    /**
     * 获取支持的密码长度
     */
    private byte[] getPinLength() {
        byte[] supportLength = null;
        if (mPreferences != null) {
            // -1 is the default for an absent key and means no range has been saved; the int is
            // cast to byte, so the comparison works on the truncated value.
            byte Max = (byte) mPreferences.getInt("MaxPinLength", -1);
            byte Min = (byte) mPreferences.getInt("MinPinLength", -1);
            if (Min != -1 && Max != -1) {
                // For example, Max 6 and Min 4 give {4,5,6}; if Min exceeds Max, the array size is
                // negative and construction throws.
                supportLength = new byte[Max - Min + 1];
                for (int index = 0; index < supportLength.length; index++) {
                    supportLength[index] = (byte) (Min + index);
                }
            }
        }
        return supportLength;
    }

    /**
     * Static, yet the wake-lock and status-bar helpers use mContext, so getInstance must have been
     * called before either mode is set.
     */
    public static void setTouchPinModel(Context context, boolean isUsing) {
        Log.d(TAG, "setTouchPinModel(" + isUsing + ")");

        SoSDKManager sdkManager = (SoSDKManager) context.getSystemService("SoSDKService");
        try {
            // On release the touch screen is freed first; a failure there is only logged, so the
            // keys and status bar are restored anyway.
            if (!isUsing) {
                // 释放密码密键
                try {
                    Ped.getInstance().releaseTouchScreen();
                } catch (SDKException e) {
                    e.printStackTrace();
                }
            }

            if (isUsing && mWakeLock == null) {
                // The status bar state must be read before it is changed below, and only on the
                // first takeover (no wake lock held yet). Otherwise release would restore the
                // forced value instead of the previous one.
                saveStatusBarState();
            }

            {
                sdkManager.setKeyPowerState(isUsing);           // 开关
                // Taking over always passes true; releasing passes the state saved at the first
                // takeover.
                sdkManager.setStatusbarState(isUsing ? isUsing : mStatusBarState); // 状态栏
                sdkManager.setKeyHomeState(isUsing);            // HOME按键

                sdkManager.setK21UsingTP(isUsing);              // 是否是密码键盘被TP使用
            }

            if (isUsing) {
                // Entering the model holds the screen awake; leaving it drops the wake lock.
                unlockSystemScreen();
            } else {
                releaseScreenLock();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private static void unlockSystemScreen() {
        // Drops any lock left by an earlier takeover, so repeated takeovers never hold more than
        // one lock.
        releaseScreenLock(); // a lock from a takeover not yet released
        PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        // Acquired without a timeout, so the screen stays awake until releaseScreenLock runs.
        mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "DPA");
        mWakeLock.acquire();
    }

    private static void releaseScreenLock() {
        // A lock that is not held is left untouched, including its reference.
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
            mWakeLock = null;
        }
    }

    private static void saveStatusBarState() {
        SoSDKManager sdkManager = (SoSDKManager) mContext.getSystemService("SoSDKService");
        try {
            // A RemoteException leaves the previous saved value in place, and that value is what
            // release restores.
            mStatusBarState = sdkManager.getStatusbarState();
            Log.d(TAG, "status bar state=" + mStatusBarState);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    /**
     * Rectangle of one displayed button, parsed from an entry built by getBtnCoordString, plus the
     * digit the device reported for it.
     */
    class KeyCoord {

        private String left;
        private String top;
        private String right;
        private String bottom;
        /**
         * Zero until parseRandomKeyBoard matches a digit entry to this rectangle; delete, confirm
         * and cancel keep zero.
         */
        private byte keyValue = 0;

        /**
         * Expects at least six "|"-separated fields and keeps fields 2 to 5; tag and value are not
         * kept from this string.
         */
        public KeyCoord(String coorStr) {
            String[] coordArray = coorStr.split(SEPARATOR_VERTICAL_LINE_DE);
            left = coordArray[2];
            top = coordArray[3];
            right = coordArray[4];
            bottom = coordArray[5];
        }

        public String getLeft() {
            return left;
        }

        public void setLeft(String left) {
            this.left = left;
        }

        public String getTop() {
            return top;
        }

        public void setTop(String top) {
            this.top = top;
        }

        public String getRight() {
            return right;
        }

        public void setRight(String right) {
            this.right = right;
        }

        public String getBottom() {
            return bottom;
        }

        public void setBottom(String bottom) {
            this.bottom = bottom;
        }

        public void setKeyValue(byte keyValue) {
            this.keyValue = keyValue;
        }

        public byte getKeyValue() {
            return this.keyValue;
        }
    }

}
