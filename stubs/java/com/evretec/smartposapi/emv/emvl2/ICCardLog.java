// Stands in for the SDK's card transaction log record (the stand-in kernel reads no card log).
package com.evretec.smartposapi.emv.emvl2;

public class ICCardLog {
}
