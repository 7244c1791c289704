// Stands in for the EMV kernel's RSA CA public key.
package evretec.middleware.emvl2lib;

public class EmvRsaPubkey extends EmvPubkey {
    public EmvRsaPubkey(byte[] modulus, byte[] exponent) {
        super(modulus, exponent);
    }
}
