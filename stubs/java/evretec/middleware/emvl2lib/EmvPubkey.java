// Stands in for the EMV kernel's CA public key: the CAPK's DF02 (modulus) and DF04 (exponent) values.
package evretec.middleware.emvl2lib;

public abstract class EmvPubkey {
    private final byte[] modulus, exponent;

    protected EmvPubkey(byte[] modulus, byte[] exponent) {
        this.modulus = modulus;
        this.exponent = exponent;
    }

    public byte[] getModulus() {
        return modulus;
    }

    public byte[] getExponent() {
        return exponent;
    }
}
