/*
 * Drives card detection on a reader that handles magnetic stripe, IC and RF cards, and reads
 * stripe tracks unencrypted, all by forwarding to CmdMagcard.getInstance(). search hands the whole
 * wait to a single searchCard command. search2 polls the status commands itself: it opens the
 * stripe reader when asked, then checks each enabled source in turn until one reports a card or
 * the deadline passes. It closes the reader again on both the success and the timeout path.
 * Timeouts are taken in seconds and multiplied by 1000, either for the command layer or for the
 * local clock.
 */
package com.evretec.controller;

import android.content.Context;

import com.evretec.command.magcard.CmdMagcard;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.card.RFSearchResult;
import com.evretec.smartposapi.magcard.CardInfo;

/**
 * 此类描述是磁卡的控制类
 *
 */
public class MagCardController {
    private static MagCardController magCardController = null;
    private Context context = null;

    private MagCardController(){}
    private MagCardController(Context context) {
        this.context = context;
    }

    public static MagCardController getInstance() {
        if(magCardController == null) {
            synchronized (MagCardController.class) {
                if(magCardController == null) {
                    magCardController = new MagCardController();
                }
            }
        }
        return magCardController;
    }

    public static MagCardController getInstance(Context context) {
        if(magCardController == null) {
            synchronized (MagCardController.class) {
                if(magCardController == null) {
                    magCardController = new MagCardController(context.getApplicationContext());
                }
            }
        }
        return magCardController;
    }

    public int search(int mSeconds) throws SDKException {
        return search(1, mSeconds);
    }

    /**
     * 过卡检测
     *
     * @param searchMode
     *            检测模式
     *            </ul>
     * @param mTimeout
     *            超时： 单位S
     * @return
     *            <ul>
     *            返回0：刷卡成功
     *            <ul>
     *            返回0x02:关闭磁条卡模块成功!没有超时
     *            <ul>
     *            返回0x04:打开磁条卡模块失败
     *            <ul>
     *            返回0x05:打开磁条卡模块成功!
     *            <ul>
     *            返回0x06:打开磁条卡模块成功!没有超时,切换到IC卡或者RF卡模式 <br>
     *            返回0x0c:打开磁条卡模块成功!没有超时,切换到M1卡主动寻卡
     *            <ul>
     *            返回0x14:打开磁条卡模块成功!没有超时,切换到CPU卡模式
     *            <ul>
     *            返回0x24:打开磁条卡模块成功，切换到CPU卡并已上电
     *            </ul>
     *            返回0x44:打开磁条卡模块成功，切换到M1卡并已上电
     *            <ul>
     *            返回0x84:打开磁条卡模块成功，切换CPU卡,且复位报文返回错误
     *            <ul>
     *            返回0x07:CPU卡或M1上电错误
     *            <ul>
     *            返回0x83:CPU卡复位报文错误
     *            <ul>
     *            ff失败后保持打开状态
     *
     */
    public int search(int searchMode, int mTimeout) throws SDKException {
        // Only the second byte of the reply is returned, so the reply must hold at least two
        // bytes. Widening a byte to int keeps its sign, so codes of 0x80 and above come back
        // negative: 0x84 returns -124, and 0xff returns -1.
        return  CmdMagcard.getInstance().searchCard((byte)searchMode, mTimeout*1000)[1];
    }


    /**
     * 过卡检测
     *
     * @param searchMode
     *            检测模式 1=磁条卡，2=IC卡，4=RF卡
     *            </ul>
     * @param mTimeout            超时： 单位S
     * @return              状态
     * 0x01   刷磁条卡成功<br>
     * 其他   IC卡或RF卡的状态值<br>
     * 超时时抛出异常,检测磁条卡时会关闭
     */
    public int search2(int searchMode, int mTimeout) throws SDKException {
        int readMode = 0;
        long timeout = 0;
        long start =0;
        timeout = mTimeout * 1000;
        start = System.currentTimeMillis();
        int mCardStatus = 0;
        // searchMode is a bit set: 0x01 stripe, 0x02 inserted IC, 0x04 RF, so mode 5 polls the
        // stripe and RF. readMode records that the stripe reader was opened, so it can be closed
        // on both exit paths. If none of these bits is set, nothing is polled and the call ends
        // only with the timeout exception.
        if((searchMode&0x01) == 0x01) {
            openMagCardReader();
            readMode = 1;
        }
        while(true) {
            // The deadline is checked only at the top of each pass, so a pass that began just
            // before it may still find a card and return. With all three sources enabled, one pass
            // sleeps at least 150 ms.
            if(System.currentTimeMillis() - start >= timeout) {
                System.out.println("超时啦" + mCardStatus);
                if(readMode == 1) {
                    colsedMagCardReader();
                }
                throw new SDKException(SDKException.TERMINAL_CMD_RSP_CODE_ERR_TIMEOUT);
            }
            if(readMode == 1) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                mCardStatus = getSwipingCardStatus();
                // Swipe status 0 means success. It is rewritten to 1 so the caller can tell a
                // swipe apart from the starting value 0 and from the IC and RF codes.
                if(mCardStatus == 0x00) {
                    mCardStatus = 1;
                    break;
                }
            }
            if((searchMode&0x02) == 0x02){
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                mCardStatus = getInsertCardStatus();
                // 0x02 means a card is inserted; any other value, such as 0x04 for no card, keeps
                // the loop polling.
                if (mCardStatus == 0x02) {
                    break;
                }
            }
            if((searchMode&0x04) == 0x04) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // mCardStatus now holds the RF card type byte. Only the status codes tested next
                // end the search; any other value, including 0x00 for a null result, keeps the
                // loop polling.
                mCardStatus = getRFIDCardStatus();
                /**
                 * 02,CPU
                 * 04,M1 卡类型（1）， UID (<=10)
                 */
                if (mCardStatus == 0x14 || mCardStatus == 0x24 || mCardStatus == 0x44 || mCardStatus == 0x84) {
                    break;
                }
            }
        }
        // The reader is closed before returning so a later call starts with it shut. The returned
        // value is the status from whichever source ended the loop.
        if(readMode == 1) {
            colsedMagCardReader();
        }
        return mCardStatus;
    }

    /**
     * 读取磁条卡信息（不加密）
     *
     * @return 磁条卡信息
     */
    public CardInfo read() throws SDKException {
        return CmdMagcard.getInstance().readTrackUnEncrypt(false);
    }

    /**
     * 打开刷卡
     */
    private void  openMagCardReader() throws SDKException {
        CmdMagcard.getInstance().openMagCardReader();
    }

    /**
     * 关闭刷卡
     * @throws SDKException
     */
    private void colsedMagCardReader() throws SDKException {
        CmdMagcard.getInstance().colsedMagCardReader();
    }

    /**
     * <ul>
     * 0x00   正常<br>
     * 0xff   没有检测到卡
     * @return
     */
    private int getSwipingCardStatus() throws SDKException {
        return CmdMagcard.getInstance().getSwipingCardStatus();
    }

    /**
     * 插IC卡状态
     * @return
     * <ul>
     * 0x02   插卡状态<br>
     * 0x04   没有检测到IC卡
     * @throws SDKException
     */
    private int getInsertCardStatus() throws SDKException {
        return CmdMagcard.getInstance().getInsertCardStatus();
    }

    /**
     * 获取寻卡状态
     * <br>卡类型(1)+UID(10)
     * <br>卡类型:1 Bytes,值 为 Ox 02,表示CPU卡
     * <br>卡类型:1 Bytes,值 为 Ox 04,表示M1卡 <br>
     * UID的值在卡类型是 04（M1卡）方有效
     * @return
     */
    private byte getRFIDCardStatus() throws SDKException {
        RFSearchResult rfidCardStatus = CmdMagcard.getInstance().getRFCardStatus();
        // A null search result maps to 0x00, which search2 treats as no card found.
        return rfidCardStatus != null ? rfidCardStatus.getCaryType() : 0x00;
    }
}
