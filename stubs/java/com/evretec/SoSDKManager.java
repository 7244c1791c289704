// Stands in for the vendor ROM's system service "SoSDKService" (power/home keys and status bar locked while
// the touch PIN pad is in use). Not registered by Android; a run registers one under that name.
package com.evretec;

import android.os.RemoteException;

public class SoSDKManager {
    private boolean statusbar;

    public void setKeyPowerState(boolean state) throws RemoteException {
    }

    public void setStatusbarState(boolean state) throws RemoteException {
        statusbar = state;
    }

    public void setKeyHomeState(boolean state) throws RemoteException {
    }

    public void setK21UsingTP(boolean using) throws RemoteException {
    }

    public boolean getStatusbarState() throws RemoteException {
        return statusbar;
    }
}
