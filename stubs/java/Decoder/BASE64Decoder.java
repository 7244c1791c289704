// Stands in for the old Decoder.BASE64Decoder (a clone of sun.misc's): Base64 decoding by java.util.Base64, line breaks ignored.
package Decoder;

import java.io.IOException;
import java.util.Base64;

public class BASE64Decoder {
    public byte[] decodeBuffer(String text) throws IOException {
        try {
            return Base64.getMimeDecoder().decode(text);
        } catch (IllegalArgumentException e) {
            throw new IOException(e);
        }
    }
}
