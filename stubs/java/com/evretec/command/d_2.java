// Stands in for the SDK command layer's APDU response holder.
package com.evretec.command;

public class d_2 {
    private byte[] rsp;

    public void a(byte[] raw) {
        rsp = raw;
    }
}
