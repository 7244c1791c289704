// Stands in for the secure processor's card-search and magnetic-reader commands, answered by the terminal
// stand-in (Transfer): a search waits up to its timeout (ms) for a presented card of the kinds searched;
// tracks are read in plain text (no PSAM is fitted to encrypt them).
package com.evretec.command.magcard;

import com.evretec.command.Transfer;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.card.RFSearchResult;
import com.evretec.smartposapi.magcard.CardInfo;
import com.evretec.utils.ByteUtil;
import com.evretec.utils.LengthUtil;

public class CmdMagcard {
    private static final CmdMagcard self = new CmdMagcard();
    private volatile boolean stop;

    public static CmdMagcard getInstance() {
        return self;
    }

    // { kind, code [, LLVAR length, UID] }: 01 01 magnetic, 02 02 IC, 04 24 RF CPU, 04 44 M1; { mode, FF } if none came.
    public byte[] searchCard(byte mode, int timeout) throws SDKException {
        stop = false;
        long end = System.currentTimeMillis() + timeout;
        while (!stop) {
            int c = Transfer.card;
            if ((mode & c) != 0) {
                if (c != Transfer.RF) return new byte[] { (byte) c, (byte) c };
                byte[] ll = LengthUtil.len2LLVAR(Transfer.uid.length);
                return ByteUtil.append(new byte[] { 4, (byte) (Transfer.rfType == 4 ? 0x44 : 0x24), ll[0], ll[1] }, Transfer.uid);
            }
            if (System.currentTimeMillis() >= end) break;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                break;
            }
        }
        return new byte[] { mode, (byte) 0xFF };
    }

    public CardInfo readTrackUnEncrypt(boolean checkLrc) throws SDKException {
        String[] t = Transfer.tracks;
        if (t == null) throw new SDKException(SDKException.TERMINAL_CMD_RSP_CODE_ERR_OTHER);
        CardInfo info = new CardInfo();
        info.setTk1(t[0]);
        info.setTk2(t[1]);
        info.setTk3(t[2]);
        return info;
    }

    // No PSAM is fitted, so the encrypted read gives no tracks.
    public CardInfo readTrackDataWithEncrypted(byte psamId, byte mask, byte[] out1, byte out2, byte out3, byte[] numBuf,
            byte[] encryptType, byte type, byte[] keyData, boolean checkLrc) throws SDKException {
        if (Transfer.tracks == null) throw new SDKException(SDKException.TERMINAL_CMD_RSP_CODE_ERR_OTHER);
        return new CardInfo();
    }

    public boolean stopSearch() throws SDKException {
        stop = true;
        return true;
    }

    public void setCheckLrc(boolean checkLrc) throws SDKException {
    }

    public void openMagCardReader() throws SDKException {
        Transfer.readerOpen = true;
    }

    public void colsedMagCardReader() throws SDKException {
        Transfer.readerOpen = false;
    }

    // 0x00 swiped, 0xFF none.
    public int getSwipingCardStatus() throws SDKException {
        return Transfer.readerOpen && Transfer.card == Transfer.MAG ? 0x00 : 0xFF;
    }

    // 0x02 inserted, 0x04 none.
    public int getInsertCardStatus() throws SDKException {
        return Transfer.card == Transfer.IC ? 0x02 : 0x04;
    }

    public RFSearchResult getRFCardStatus() throws SDKException {
        return Transfer.card == Transfer.RF ? new RFSearchResult(Transfer.rfType, Transfer.uid, Transfer.atqa) : null;
    }
}
