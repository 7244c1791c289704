// Stands in for the SDK's EMV flow callback to the app.
package com.evretec.smartposapi.emv.emvl2;

import android.os.Bundle;

public interface EMVL2Callback {
    void callback(int code, Bundle bundle);
}
