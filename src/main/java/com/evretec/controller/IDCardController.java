/*
 * Reads ID card data through a.a(), either in one call (readIDCard) or by polling. readIDCard2
 * turns a timeout in seconds into a millisecond budget. It first polls isPowerUpForIDCardNonBlock
 * until that returns 0, then polls readIDCardNonBlock until it returns data, sleeping 50 ms before
 * each poll. It repeats both stages while the returned b reports a() == 0x01. Every stage draws on
 * the same deadline, and each stage throws SDKException with the timeout code once the deadline
 * runs out.
 */
package com.evretec.controller;

import android.content.Context;

import com.evretec.command.c.a;
import com.evretec.command.c.b;
import com.evretec.exception.SDKException;

import java.io.IOException;

/**
 * 此类描述的是身份证
 *
 */
public class IDCardController {
    private static IDCardController idCardController = null;
    private Context context = null;

    private IDCardController(){}
    private IDCardController(Context context) {
        this.context = context;
    }

    public static IDCardController getInstance() {
        if(idCardController == null) {
            synchronized (IDCardController.class) {
                if(idCardController == null) {
                    idCardController = new IDCardController();
                }
            }
        }
        return idCardController;
    }

    public static IDCardController getInstance(Context context) {
        if(idCardController == null) {
            synchronized (IDCardController.class) {
                if(idCardController == null) {

                    // Only the first call keeps its context, converted to the application context;
                    // later arguments are ignored, and the context stays null if the no-argument
                    // getInstance ran first.
                    idCardController = new IDCardController(context.getApplicationContext());

                }
            }
        }
        return idCardController;
    }

    /**
     * 读取身份证信息
     * @param timeout 超时时间
     * @return 身份证信息
     * @throws SDKException
     */
    public b readIDCard(int timeout) throws SDKException, IOException {
        return a.a().a(timeout);
    }

    private int detectIDCardWhile(long timeout) throws SDKException {
        long start = System.currentTimeMillis();
        // A timeout of 0 or less skips the loop and throws at once. Each pass sleeps before
        // polling, so success takes at least 50 ms. An interrupt only cuts that sleep short, and
        // polling goes on.
        while((System.currentTimeMillis() - start) < timeout) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if(isPowerUpForIDCardNonBlock() == 0) {
                // Status 0 from the non-blocking check ends the wait; readIDCard2 does not read
                // the returned 1.
                return 1;
            }
        }
        System.out.println("超时啦");
        throw new SDKException(SDKException.TERMINAL_CMD_RSP_CODE_ERR_TIMEOUT);
    }

    private b readIDcardInfoWhile(long timeout) throws SDKException {
        long start = System.currentTimeMillis();
        while ((System.currentTimeMillis() - start) < timeout) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            b idCardInfo = readIDCardNonBlock();
            // A null reply means no data yet, so polling continues until the deadline.
            if(idCardInfo != null) {
                return idCardInfo;
            }
        }
        System.out.println("超时啦");
        throw new SDKException(SDKException.TERMINAL_CMD_RSP_CODE_ERR_TIMEOUT);
    }


    /**
     * 读取身份证信息
     * @param timeout 超时时间 以秒为单位
     * @return 身份证信息
     * @throws SDKException
     * @throws IOException
     */
    public b readIDCard2(int timeout) throws SDKException, IOException {
        // Converts seconds to milliseconds: a timeout of 5 gives a budget of 5000.
        long mTimeout = timeout * 1000;
        long start = System.currentTimeMillis();
        while(true) {
            long elapsed = System.currentTimeMillis() - start;
            if(elapsed >= mTimeout) {
                break;
            }
            // 卡上电的超时时间
            this.detectIDCardWhile(mTimeout - elapsed);
            // Time is measured again after detection so the read stage gets only what is left.
            // With a 5000 ms budget and detection finishing at 1200 ms, the read stage is given
            // 3800 ms.
            long waitTime = System.currentTimeMillis() - start;
            if(waitTime >= mTimeout) {
                System.out.println("超时啦2");
                throw new SDKException(SDKException.TERMINAL_CMD_RSP_CODE_ERR_TIMEOUT);
            }
            // 读取卡的超时时间
            b idCardInfo = readIDcardInfoWhile(mTimeout - waitTime);
            if(idCardInfo == null) {
                return null;
            } else if(idCardInfo.a() == 0x01) {
                // When a() is 0x01, the loop goes back to detection with the remaining budget
                // instead of returning this result.
                continue;
            }
            return idCardInfo;
        }
        System.out.println("超时啦1");
        throw new SDKException(SDKException.TERMINAL_CMD_RSP_CODE_ERR_TIMEOUT);
    }

    /**
     * 非阻塞式检测身份是否上电，超时间返回
     * @return
     * @throws SDKException
     */
    public byte isPowerUpForIDCardNonBlock() throws SDKException {
        return a.a().a_8();
    }

    /**
     * 读取身份证信息 非阻塞
     * @return
     * @throws SDKException
     */
    public b readIDCardNonBlock() throws SDKException {
        return a.a().a_9();
    }

    /**
     * 检测身份证是否上电
     * @return 获取
     * @throws SDKException
     */
    public boolean isPowerUpForIDCard() throws SDKException {
        return a.a().a_6();
    }

    public byte[] SAMCommond(ICCardController.CardType slot, byte samSlot, byte[] cmdData) throws SDKException {
        return a.a().a((byte)slot.getValue(), samSlot, cmdData);
    }
}
