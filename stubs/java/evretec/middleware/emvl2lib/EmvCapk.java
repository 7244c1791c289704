// Stands in for the EMV kernel's CA public key record.
package evretec.middleware.emvl2lib;

public class EmvCapk {
    private final byte[] expiry, rid, checksum;
    private final byte index;
    private final EmvPubkey pubkey;

    public EmvCapk(byte[] expiry, byte[] rid, byte index, EmvPubkey pubkey, byte[] checksum) {
        this.expiry = expiry;
        this.rid = rid;
        this.index = index;
        this.pubkey = pubkey;
        this.checksum = checksum;
    }

    public byte[] getExpiry() { return expiry; }
    public byte[] getRid() { return rid; }
    public byte getIndex() { return index; }
    public EmvPubkey getPubkey() { return pubkey; }
    public byte[] getChecksum() { return checksum; }
}
