// Stands in for the old Decoder.BASE64Encoder (a clone of sun.misc's): Base64 in 76-character lines, by java.util.Base64.
package Decoder;

import java.util.Base64;

public class BASE64Encoder {
    public String encode(byte[] data) {
        return Base64.getMimeEncoder(76, new byte[] { '\n' }).encodeToString(data);
    }
}
