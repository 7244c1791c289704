// Stands in for the PIN service's AIDL callback type, which the SDK only passes on.
package com.evretec.aidl.pinservice;

public interface OperationPinListener {
}
