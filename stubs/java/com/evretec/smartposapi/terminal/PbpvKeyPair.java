// Stands in for the SDK's public half of an HSM key pair (RSA modulus and exponent, unsigned big-endian).
package com.evretec.smartposapi.terminal;

public class PbpvKeyPair {
    private final byte[] publicKey, exponent;

    public PbpvKeyPair(byte[] publicKey, byte[] exponent) {
        this.publicKey = publicKey;
        this.exponent = exponent;
    }

    public byte[] getPublicKey() {
        return publicKey;
    }

    public byte[] getPublicKeyExponent() {
        return exponent;
    }
}
