/*
 * Binds Java to the native SSLApi library, loaded once when the class initializes, for SSL
 * sessions, CSR creation and private-key encryption and decryption, all through one shared
 * instance.
 */
package evretec.middleware.ssl;

public class SSLApi {
	static {
		System.loadLibrary("SSLApi");
	}

	private volatile static SSLApi instance = null;

	public static SSLApi getInstance() {
		// The lock makes concurrent first calls create only one instance.
		synchronized (SSLApi.class) {
			if (instance == null) {
				instance = new SSLApi();
			}
		}
		return instance;
	}

	public native int sslSend(SSLContext sslCtx, BaseIO baseIO, byte[] outBuf);

	public native byte[] sslRecv(SSLContext sslCtx, BaseIO baseIO);

	public native int sslConnect(int sock, RSAKeyContainer localCrt,
			RSAKeyContainer localKey, BaseIO baseIO, SSLContext sslCtx);

	public native void sslDisconnect(SSLContext sslCtx, BaseIO baseIO);

	public native byte[] createReq(X509RSACsrParam param);

	public native byte[] privateKeyEncrypt(RSAKeyContainer keyCont, byte[] inBuf);

	public native byte[] privateKeyDecrypt(RSAKeyContainer keyCont, byte[] inBuf);

}
