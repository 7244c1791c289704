// Stands in for the SDK command layer's exchange state: a_6 is set while an APDU exchange is under way.
package com.evretec.command.a.a;

public class a {
    public static volatile boolean a_6;
}
