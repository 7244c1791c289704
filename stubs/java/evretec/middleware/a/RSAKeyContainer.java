// Stands in for the middleware's hardware key container: a key index for SSLApi and the terminal's random
// number generator (SecureRandom here).
package evretec.middleware.a;

import java.security.SecureRandom;

public class RSAKeyContainer extends evretec.middleware.ssl.RSAKeyContainer {
    public RSAKeyContainer(String keyIndex) {
        super(keyIndex);
    }

    public byte[] getRandom(int len) {
        byte[] b = new byte[len];
        new SecureRandom().nextBytes(b);
        return b;
    }
}
