// Stands in for the terminal manager of the secure processor (terminal stand-in: Transfer): reset of its
// card layer, and the safety (tamper) GPIO, which reads "0000": not tampered.
package com.evretec.smartposapi.terminal;

import com.evretec.command.Transfer;

public class TerminalManager {
    private static final TerminalManager self = new TerminalManager();

    public static TerminalManager getInstance() {
        return self;
    }

    public void reset() {
        Transfer.reset();
    }

    public String getSafeGpioValue() {
        return "0000";
    }
}
