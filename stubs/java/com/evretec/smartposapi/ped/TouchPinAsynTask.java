// Stands in for the PIN pad's touch PIN capture task: on the stand-in terminal nobody touches the pad,
// so the task ends without a PIN (it may be cancelled or interrupted before).
package com.evretec.smartposapi.ped;

import android.content.Context;

import com.evretec.aidl.pinservice.OperationPinListener;

import java.util.List;

public class TouchPinAsynTask extends Thread {
    public TouchPinAsynTask(Context context, int keySN, int mode, String cardNo, boolean online,
            List<PedTouchPin.KeyCoord> keyCoords, OperationPinListener listener) {
    }

    public void cancel() {
        interrupt();
    }
}
