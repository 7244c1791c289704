// Stands in for the terminal's HSM key store: RSA key pairs made with java.security and held by index
// in the terminal stand-in (Transfer.keys).
package com.evretec.smartposapi.safetycerti;

import com.evretec.command.Transfer;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.terminal.PbpvKeyPair;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;

public class SafetyCertification {
    private static final SafetyCertification self = new SafetyCertification();

    public static SafetyCertification getInstance() {
        return self;
    }

    // modLen in bits
    public boolean createKeyPair(byte type, int modLen, byte[] index) throws SDKException {
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(modLen);
            Transfer.keys.put(new String(index, StandardCharsets.UTF_8), g.generateKeyPair());
            return true;
        } catch (Exception e) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
    }

    public boolean deletePrivateKey(byte[] index) {
        return Transfer.keys.remove(new String(index, StandardCharsets.UTF_8)) != null;
    }

    public PbpvKeyPair getKeyPair(byte type, byte[] index) {
        KeyPair k = Transfer.keys.get(new String(index, StandardCharsets.UTF_8));
        if (k == null) return null;
        RSAPublicKey p = (RSAPublicKey) k.getPublic();
        return new PbpvKeyPair(unsigned(p.getModulus()), unsigned(p.getPublicExponent()));
    }

    private static byte[] unsigned(BigInteger n) {
        byte[] b = n.toByteArray();
        return b[0] == 0 && b.length > 1 ? Arrays.copyOfRange(b, 1, b.length) : b;
    }
}
