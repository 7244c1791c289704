// Stands in for the POS terminal behind the SDK: its secure processor and the vendor service Transfer
// binds to, with the card readers, the PIN pad's working keys and the HSM's key pairs. One plain terminal
// with no card present; a run presents one card at a time with presentMagCard / presentIcCard /
// presentRfCard / presentIdCard and takes it away with removeCard, and touches the PIN pad with touch.
// The command classes (c.a, CmdMagcard, EmvApi, TouchPinAsynTask...) answer from here.
package com.evretec.command;

import android.content.Context;

import com.evretec.utils.StringUtil;

import java.security.KeyPair;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

public class Transfer {
    public static final int NONE = 0, MAG = 1, IC = 2, RF = 4, ID = 8; // card kinds, as the search masks name them; ID: ID card
    public static volatile int card = NONE;
    public static String[] tracks;       // magnetic card: tracks 1, 2, 3
    public static byte[] atr, uid, atqa; // IC card: ATR; RF card: UID (also its power-up answer) and ATQA
    public static byte rfType;           // RF card: 0x02 CPU, 0x04 M1
    public static boolean powered, readerOpen;
    public static final Map<String, KeyPair> keys = new ConcurrentHashMap<>();    // HSM key pairs by index
    public static final Map<Integer, byte[]> workKeys = new ConcurrentHashMap<>(); // PIN pad working keys
    public static final BlockingQueue<int[]> touches = new LinkedBlockingQueue<>(); // PIN pad touches { x, y }
    private static String[] answers = {}; // chip card: pairs of APDU prefix (hex), answer (hex, with SW)
    private static final Transfer self = new Transfer();

    public static Transfer getInstance() {
        return self;
    }

    public boolean bindService(Context ctx) {
        return true;
    }

    public static synchronized void presentMagCard(String tk1, String tk2, String tk3) {
        removeCard();
        tracks = new String[] { tk1, tk2, tk3 };
        card = MAG;
    }

    // apduAnswers: "00A40400", "6F..9000", "80A8", "77..9000", ... (a command gets the first answer whose prefix it starts with)
    public static synchronized void presentIcCard(byte[] cardAtr, String... apduAnswers) {
        removeCard();
        atr = cardAtr;
        answers = apduAnswers;
        card = IC;
    }

    public static synchronized void presentRfCard(byte type, byte[] cardUid, byte[] cardAtqa, String... apduAnswers) {
        removeCard();
        rfType = type;
        uid = atr = cardUid;
        atqa = cardAtqa;
        answers = apduAnswers;
        card = RF;
    }

    // An ID card laid on the ID card reader.
    public static synchronized void presentIdCard() {
        removeCard();
        card = ID;
    }

    // A touch on the screen at (x, y), read by the PIN pad while it holds the touch screen.
    public static void touch(int x, int y) {
        touches.add(new int[] { x, y });
    }

    public static synchronized void removeCard() {
        card = NONE;
        powered = false;
        tracks = null;
        atr = uid = atqa = null;
        answers = new String[0];
    }

    // Loads a PIN pad working key (8, 16 or 24 bytes of DES/3DES), as key injection does.
    public static void loadWorkKey(int index, byte[] key) {
        workKeys.put(index, key.clone());
    }

    public static void reset() {
        powered = false;
        readerOpen = false;
    }

    // The chip card's answer to an APDU; 6D00 (instruction not supported) when none matches.
    public static synchronized byte[] apdu(byte[] cmd) {
        String c = StringUtil.byte2HexStr(cmd);
        for (int i = 0; i + 1 < answers.length; i += 2)
            if (c.startsWith(answers[i].toUpperCase())) return StringUtil.hexStr2Bytes(answers[i + 1]);
        return new byte[] { 0x6D, 0x00 };
    }
}
