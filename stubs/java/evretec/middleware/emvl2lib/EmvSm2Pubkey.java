// Stands in for the EMV kernel's SM2 CA public key (kept in the CAPK's DF02 and DF04 values).
package evretec.middleware.emvl2lib;

public class EmvSm2Pubkey extends EmvPubkey {
    public EmvSm2Pubkey(byte[] key, byte[] param) {
        super(key, param);
    }
}
