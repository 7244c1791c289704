// Stands in for the secure processor's chip-card commands, answered by the terminal stand-in (Transfer):
// slot 0 is the IC reader, slot 4 the RF field, slots 1-3 PSAM (none fitted); it has no QR scanner.
// Its ID card reader reads the card a run presents (Transfer.presentIdCard).
package com.evretec.command.c;

import com.evretec.command.Transfer;
import com.evretec.exception.SDKException;

public class a {
    private static final a self = new a();

    public static a a() {
        return self;
    }

    private static boolean in(byte slot) {
        return slot == 0 ? Transfer.card == Transfer.IC : slot == 4 && Transfer.card == Transfer.RF;
    }

    // Power up: the card's ATR.
    public byte[] a(byte slot) throws SDKException {
        return b(slot);
    }

    public byte[] b(byte slot) throws SDKException {
        if (!in(slot)) throw new SDKException(SDKException.TERMINAL_CMD_RSP_CODE_ERR_OTHER);
        Transfer.powered = true;
        return Transfer.atr.clone();
    }

    // Detect: { 1 } a card in the slot, { 0 } none.
    public byte[] a(byte slot, int timeout) throws SDKException {
        return new byte[] { (byte) (in(slot) ? 1 : 0) };
    }

    public byte[] a(byte slot, byte[] apdu) throws SDKException {
        if (!in(slot) || !Transfer.powered) throw new SDKException(SDKException.TERMINAL_CMD_RSP_CODE_ERR_OTHER);
        com.evretec.command.a.a.a.a_6 = true;
        try {
            return Transfer.apdu(apdu);
        } finally {
            com.evretec.command.a.a.a.a_6 = false;
        }
    }

    public byte[] a(byte slot, byte module, byte[] apdu) throws SDKException {
        throw new SDKException(SDKException.TERMINAL_CMD_RSP_CODE_ERR_OTHER); // no PSAM fitted
    }

    public boolean a_3(byte slot) throws SDKException {
        if (in(slot)) Transfer.powered = false;
        return true;
    }

    public byte[] c(byte type) throws SDKException {
        throw new SDKException(SDKException.TERMINAL_CMD_RSP_CODE_ERR_TIMEOUT);
    }

    // Waits up to timeout seconds for an ID card; its record.
    public b a(int timeout) throws SDKException {
        for (long end = System.currentTimeMillis() + timeout * 1000L; Transfer.card != Transfer.ID; ) {
            if (System.currentTimeMillis() >= end) throw new SDKException(SDKException.TERMINAL_CMD_RSP_CODE_ERR_TIMEOUT);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new SDKException(SDKException.TERMINAL_CMD_RSP_CODE_ERR_TIMEOUT);
            }
        }
        return new b((byte) 0);
    }

    public boolean a_6() throws SDKException {
        return Transfer.card == Transfer.ID && Transfer.powered;
    }

    // Powers up an ID card on the reader: 0 done, 1 no card.
    public byte a_8() throws SDKException {
        if (Transfer.card != Transfer.ID) return 1;
        Transfer.powered = true;
        return 0;
    }

    // The powered ID card's record, or null.
    public b a_9() throws SDKException {
        return a_6() ? new b((byte) 0) : null;
    }
}
