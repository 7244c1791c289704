// Stands in for the SSL middleware's certificate request parameters. SSLApi's native createReq calls
// createReq() here, which builds a PKCS#10 request (PEM) signed with the container's key by java.security.
package evretec.middleware.ssl;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.RSAPublicKeySpec;
import java.util.Base64;

import javax.security.auth.x500.X500Principal;

public class X509RSACsrParam {
    private final byte[] modulus, exponent;
    private final int shaType;
    private final String subjectDN;
    private final RSAKeyContainer key;

    // shaType as mbed TLS numbers its digests: 4 SHA-1, 5 SHA-224, 6 SHA-256, 7 SHA-384, 8 SHA-512
    public X509RSACsrParam(byte[] modulus, byte[] exponent, int shaType, String subjectDN, RSAKeyContainer key) {
        this.modulus = modulus;
        this.exponent = exponent;
        this.shaType = shaType;
        this.subjectDN = subjectDN;
        this.key = key;
    }

    byte[] createReq() {
        try {
            int h = shaType - 4;
            byte[] spki = KeyFactory.getInstance("RSA")
                    .generatePublic(new RSAPublicKeySpec(new BigInteger(1, modulus), new BigInteger(1, exponent))).getEncoded();
            byte[] info = der(0x30, new byte[] { 2, 1, 0 }, new X500Principal(subjectDN).getEncoded(), spki,
                    new byte[] { (byte) 0xA0, 0 });
            Signature s = Signature.getInstance(new String[] { "SHA1", "SHA224", "SHA256", "SHA384", "SHA512" }[h] + "withRSA");
            s.initSign(key.key());
            s.update(info);
            byte[] oid = { 0x2A, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xF7, 0x0D, 1, 1, new byte[] { 5, 14, 11, 12, 13 }[h] };
            byte[] csr = der(0x30, info, der(0x30, der(6, oid), new byte[] { 5, 0 }), der(3, new byte[] { 0 }, s.sign()));
            return ("-----BEGIN CERTIFICATE REQUEST-----\n" + Base64.getMimeEncoder(64, new byte[] { '\n' }).encodeToString(csr)
                    + "\n-----END CERTIFICATE REQUEST-----\n").getBytes();
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] der(int tag, byte[]... parts) {
        ByteArrayOutputStream v = new ByteArrayOutputStream(), o = new ByteArrayOutputStream();
        for (byte[] p : parts) v.write(p, 0, p.length);
        int n = v.size();
        o.write(tag);
        if (n > 0xFF) {
            o.write(0x82);
            o.write(n >> 8);
        } else if (n > 0x7F) o.write(0x81);
        o.write(n);
        o.write(v.toByteArray(), 0, n);
        return o.toByteArray();
    }
}
