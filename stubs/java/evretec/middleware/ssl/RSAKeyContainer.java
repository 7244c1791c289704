// Stands in for the SSL middleware's key container: names a key pair held by the terminal stand-in
// (Transfer.keys). The SSLApi natives call encrypt/decrypt here, which do the RSA work with java.security.
package evretec.middleware.ssl;

import com.evretec.command.Transfer;

import java.security.KeyPair;
import java.security.PrivateKey;

import javax.crypto.Cipher;

public class RSAKeyContainer {
    protected final String keyIndex;

    public RSAKeyContainer(String keyIndex) {
        this.keyIndex = keyIndex;
    }

    PrivateKey key() {
        KeyPair k = keyIndex == null ? null : Transfer.keys.get(keyIndex);
        return k == null ? null : k.getPrivate();
    }

    // PKCS#1 v1.5 with the private key (what the public key decrypts); null on failure
    byte[] encrypt(byte[] in) {
        return rsa(Cipher.ENCRYPT_MODE, in);
    }

    // of what the public key encrypted (PKCS#1 v1.5); null on failure
    byte[] decrypt(byte[] in) {
        return rsa(Cipher.DECRYPT_MODE, in);
    }

    private byte[] rsa(int mode, byte[] in) {
        try {
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c.init(mode, key());
            return c.doFinal(in);
        } catch (Exception e) {
            return null;
        }
    }
}
