// Stands in for the PIN service's AIDL callback: what a touch PIN entry reports to its caller.
package com.evretec.aidl.pinservice;

public interface OperationPinListener {
    void onInput(int len); // a digit was entered or deleted: len digits so far

    // The ISO 9564 format-0 PIN block encrypted with the working key; isNonePin: confirmed with no digits (null block).
    void onConfirm(byte[] pinBlock, boolean isNonePin);

    void onCancel();

    void onError(int errorCode); // an SDKException code (timeout, no working key)
}
