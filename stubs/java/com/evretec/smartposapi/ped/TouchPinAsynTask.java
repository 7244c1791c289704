// Stands in for the PIN pad's touch PIN capture task. While the PED (Ped) holds the touch screen it reads
// the touches a run makes (Transfer.touch), finds the key under each one (keyCoords in PedTouchPin's order:
// ten digits, delete, confirm, cancel) and, on confirm with an allowed length, encrypts the PIN block
// (ISO 9564 format 0 with the card number) with working key keySN. It then releases the pad and reports.
package com.evretec.smartposapi.ped;

import android.content.Context;

import com.evretec.aidl.pinservice.OperationPinListener;
import com.evretec.command.Transfer;
import com.evretec.exception.SDKException;
import com.evretec.utils.StringUtil;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class TouchPinAsynTask extends Thread {
    private final Context context;
    private final int keySN;
    private final String cardNo;
    private final List<PedTouchPin.KeyCoord> keyCoords;
    private final OperationPinListener listener;
    private volatile boolean cancelled;

    public TouchPinAsynTask(Context context, int keySN, int mode, String cardNo, boolean online,
            List<PedTouchPin.KeyCoord> keyCoords, OperationPinListener listener) {
        this.context = context;
        this.keySN = keySN;
        this.cardNo = cardNo;
        this.keyCoords = keyCoords;
        this.listener = listener;
    }

    public void cancel() {
        cancelled = true;
        interrupt();
    }

    @Override
    public void run() {
        StringBuilder pin = new StringBuilder();
        try {
            while (true) {
                int[] t = Transfer.touches.poll(Ped.getInstance().timeoutSec, TimeUnit.SECONDS);
                if (t == null) throw new SDKException(SDKException.TERMINAL_CMD_RSP_CODE_ERR_TIMEOUT);
                int k = key(t[0], t[1]);
                if (k < 10 && pin.length() < 12) pin.append(keyCoords.get(k).getKeyValue());
                else if (k == 10 && pin.length() > 0) pin.setLength(pin.length() - 1);
                else if (k == 11 && Ped.getInstance().allows(pin.length())) {
                    byte[] block = pin.length() == 0 ? null : pinBlock(pin.toString());
                    PedTouchPin.setTouchPinModel(context, false);
                    listener.onConfirm(block, block == null);
                    return;
                } else if (k == 12) break;
                if (k <= 10) listener.onInput(pin.length());
            }
        } catch (InterruptedException e) {
            if (!cancelled) return; // superseded by a new PIN entry, which holds the pad now
        } catch (SDKException e) {
            PedTouchPin.setTouchPinModel(context, false);
            listener.onError(e.code);
            return;
        }
        PedTouchPin.setTouchPinModel(context, false);
        listener.onCancel();
    }

    // The key (0-9 digits, 10 delete, 11 confirm, 12 cancel) under (x, y); 13 if none.
    private int key(int x, int y) {
        for (int j = 0; j < keyCoords.size(); j++) {
            PedTouchPin.KeyCoord c = keyCoords.get(j);
            if (x >= Integer.parseInt(c.getLeft()) && x < Integer.parseInt(c.getRight())
                    && y >= Integer.parseInt(c.getTop()) && y < Integer.parseInt(c.getBottom())) return j % 13;
        }
        return 13;
    }

    private byte[] pinBlock(String pin) throws SDKException {
        String p = String.format("0%X%s", pin.length(), pin) + "FFFFFFFFFFFFFF";
        String pan = "000000000000" + cardNo.substring(0, Math.max(0, cardNo.length() - 1)); // without the check digit
        byte[] a = StringUtil.hexStr2Bytes(p.substring(0, 16)), b = StringUtil.hexStr2Bytes("0000" + pan.substring(pan.length() - 12));
        for (int i = 0; i < 8; i++) a[i] ^= b[i];
        return Ped.getInstance().desEncByWKey((byte) keySN, (byte) 1, (byte) 1, (byte) 0, a, new byte[8], null);
    }
}
