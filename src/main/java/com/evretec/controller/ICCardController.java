/*
 * Offers contact IC card operations through a lazily created singleton; every card method forwards
 * to a.a(), passing the CardType value cast to a byte. No card state is held between calls, so
 * each call carries only its card type and its own arguments.
 */
package com.evretec.controller;

import android.content.Context;

import com.evretec.command.c.a;
import com.evretec.command.d_2;
import com.evretec.exception.SDKException;

/**
 * 此类描述的是接触式IC卡控制的类
 *
 */
public class ICCardController {
    /**
     * socsi接触式SAM卡
     */
    public static final int ICC_CARD_0 = 1;
    private static ICCardController icCardController = null;
    private Context context = null;

    private ICCardController(){}
    private ICCardController(Context context) {
        this.context = context;
    }

    public static ICCardController getInstance() {
        if(icCardController == null) {
            // The lock is IDCardController.class, which IDCardController's getInstance also locks
            // on; the inner null check stops a thread that waited on the lock from building a
            // second instance.
            synchronized (IDCardController.class) {
                if(icCardController == null) {
                    icCardController = new ICCardController();
                }
            }
        }
        return icCardController;
    }

    public static ICCardController getInstance(Context context) {
        if(icCardController == null) {
            synchronized (IDCardController.class) {
                if(icCardController == null) {
                    icCardController = new ICCardController(context.getApplicationContext());
                }
            }
        }
        return icCardController;
    }

    public void start() {
    }

    public void stop() {
    }

    public byte[] checkCard(CardType cardType, int timeout) throws SDKException {
        // The timeout cast to byte keeps only its low 8 bits, so a timeout of 300 is sent as 44.
        return a.a().a((byte)cardType.getValue(), (byte) timeout);
    }

    public byte[] iccPowerUp(CardType cardType) throws SDKException {
        return a.a().b((byte)cardType.getValue());
    }

    public boolean iccPowerDown(CardType cardType) throws SDKException {
        return a.a().a_3((byte)cardType.getValue());
    }

    public d_2 isoCommand(CardType cardType, byte[] data) throws SDKException {
        // The method never returns null. The result is filled through result.a only for a
        // non-null, non-empty reply; otherwise it is returned unfilled.
        d_2 result = new d_2();
        byte[] recv = a.a().a((byte)cardType.getValue(), data);

        if(recv != null && recv.length != 0) {
            result.a(recv);
        }

        return result;
    }

    public enum CardType {
        ICC_CARD_0(0),
        ICC_CARD_1(1),
        ICC_CARD_2(2),
        ICC_CARD_3(3),
        ICC_CARD_NO(4);

        private final int value;

        private CardType(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }
}
