// Stands in for the SDK command layer's ID-card record; a() is its read status (0x01: read again).
package com.evretec.command.c;

public class b {
    private final byte status;

    public b(byte status) {
        this.status = status;
    }

    public byte a() {
        return status;
    }
}
