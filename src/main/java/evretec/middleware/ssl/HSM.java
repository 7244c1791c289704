/*
 * Manages certificates and key pairs for the terminal's secure module. Certificates are stored as
 * .pem files under the app's files directory, in one folder per certificate type chosen by
 * checkCertStorageFile and named by key index; writeCertData and getCertificate convert between
 * DER and PEM on the way in and out. Key pairs are created and looked up by index in
 * SafetyCertification: generateKeyPair creates one, generateCSR reads its public part and asks
 * SSLApi to build a request, and encrypt/decrypt hand the index to SSLApi in an RSAKeyContainer.
 * Tamper status, randomness, free space and a PED-encrypted device code are thin wrappers over
 * device APIs.
 */
package evretec.middleware.ssl;

import Decoder.BASE64Decoder;
import Decoder.BASE64Encoder;

import android.content.Context;
import android.os.StatFs;
import android.util.Log;

import com.evretec.exception.SDKException;
import com.evretec.smartposapi.ped.Ped;
import com.evretec.smartposapi.safetycerti.SafetyCertification;
import com.evretec.smartposapi.terminal.PbpvKeyPair;
import com.evretec.smartposapi.terminal.TerminalManager;
import com.evretec.utils.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import evretec.middleware.a.RSAKeyContainer;

public class HSM {
	private static final String TAG = HSM.class.getSimpleName();

	/**
	 * Folder names appended to the app files directory; each certificate type has its own folder
	 * under FILE_PEM, and each certificate file is keyIndex plus FILE_SUFFIX.
	 */
	private static final String FILE_PEM = "/CERT_PEM/";
	private static final String FILE_PULIC_KEY = "/CERT_PEM/PUBLIC_KEY/";
	private static final String FILE_TERMINAL_OWNER = "/CERT_PEM/TERMINAL_OWNER/";
	private static final String FILE_APP_ROOT = "/CERT_PEM/APP_ROOT/";
	private static final String FILE_COMM_ROOT = "/CERT_PEM/COMM_ROOT/";
	private static final String FILE_SUFFIX = ".pem";

	/**
	 * Created on the first getInstance call and reused; HSM holds no per-instance state, so every
	 * call works only from its arguments and the file system.
	 */
	private static HSM instance = null;

	/**
	 * 证书类型：终端者持有者
	 */
	public static final int CERT_TYPE_TERMINAL_OWNER = 1;

	/**
	 * 证书类型：公钥
	 */
	public static final int CERT_TYPE_PUBLIC_KEY = 2;

	/**
	 * 证书类型：应用根公钥
	 */
	public static final int CERT_TYPE_APP_ROOT = 3;

	/**
	 * 证书类型：通讯根公钥
	 */
	public static final int CERT_TYPE_COMM_ROOT = 4;

	/**
	 * PEM input is stored as given, while DER input is Base64-encoded and wrapped in BEGIN/END
	 * CERTIFICATE lines, so every stored file is PEM text.
	 */
	public static final int CERT_FORMAT_PEM = 0;
	public static final int CERT_FORMAT_DER = 1;

	public static HSM getInstance() {
		if (instance == null) {
			instance = new HSM();
		}
		return instance;
	}

	/**
	 * Returns true whenever the safe GPIO value read from TerminalManager is anything other than
	 * the exact string "0000".
	 */
	public boolean isTampered() throws SDKException {
		return !TerminalManager.getInstance().getSafeGpioValue().equals("0000");
	}

	/**
	 * The key container is built with no key index, so no stored key is named for this call.
	 */
	public byte[] generateRandom(int len) throws SDKException {
		return new RSAKeyContainer(null).getRandom(len);
	}

	public int generateKeyPair(String keyIndex, int modulusLen)
			throws SDKException {
		// Result codes are 0 on success, -1 when the module reports failure and -2 when it throws
		// or UTF-8 encoding fails; only a null index or a negative length throws to the caller.
		Log.d(TAG, "generateKeyPair=" + keyIndex + ", " + modulusLen);
		if (keyIndex == null || modulusLen < 0)
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);

		try {
			// The UTF-8 bytes of the index name the pair inside the module; generateCSR and
			// deleteKeyPair pass the same bytes to refer to it.
			boolean ret = SafetyCertification
					.getInstance()
					.createKeyPair((byte) 2,
							modulusLen, keyIndex.getBytes("UTF-8"));
			if (!ret) {
				Log.e(TAG, "生成公私钥对失败");
				return -1;
			}
		} catch (SDKException e) {
			// An SDKException from the module is caught here and reported as -2 rather than
			// propagating.
			e.printStackTrace();
			return -2;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return -2;
		}
		return 0;
	}

	/**
	 * 
	 * @param keyIndex
	 *            证书编号
	 * @param publicKeyCertificate
	 *            证书数据
	 * @throws SDKException
	 */
	public boolean injectPublicKeyCertificate(Context context, String keyIndex,
			String certDesc, byte[] publicKeyCertificate, int certFormat)
			throws SDKException {
		Log.d(TAG, "injectPublicKeyCertificate=" + keyIndex + ", " + certDesc
				+ ", " + publicKeyCertificate + ", " + certFormat);
		if (keyIndex == null || certDesc == null
				|| publicKeyCertificate == null
				|| (certFormat != CERT_FORMAT_PEM && certFormat != CERT_FORMAT_DER)) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}

		// Public-key certificates always go to the PUBLIC_KEY folder; a bad index or failed write
		// gives false instead of an exception.
		return writeCertData(context, CERT_TYPE_PUBLIC_KEY, keyIndex, certDesc,
				publicKeyCertificate, certFormat);
	}

	/**
	 * 
	 * @param certType
	 *            证书类型：1终端持有者证书 3应用根证书 4通讯根证书
	 * @throws SDKException
	 */
	public boolean injectRootCertificate(Context context, int certType,
			String keyIndex, byte[] publicKeyCertificate, int certFormat) throws SDKException {
		Log.d(TAG, "injectRootCertificate=" + certType + ", " + keyIndex + ", "
				+ publicKeyCertificate + ", " + certFormat);
		// Type 2 is rejected here; public-key certificates are stored through
		// injectPublicKeyCertificate.
		if ((certType != CERT_TYPE_TERMINAL_OWNER
				&& certType != CERT_TYPE_APP_ROOT && certType != CERT_TYPE_COMM_ROOT)
				|| keyIndex == null
				|| publicKeyCertificate == null
				|| (certFormat != CERT_FORMAT_PEM && certFormat != CERT_FORMAT_DER)) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}

		return writeCertData(context, certType, keyIndex, null,
				publicKeyCertificate, certFormat);
	}

	/**
	 * Writes one certificate file and returns true only when the written payload is at least as
	 * long as the input; I/O errors are logged and give false.
	 */
	private boolean writeCertData(Context context, int certType,
			String keyIndex, String certDesc, byte[] publicKeyCertificate,
			int certFormat) {
		// Rejecting separators keeps the file inside the type's folder, so an index such as "../x"
		// returns false before any file is touched.
		if (!isPlainName(keyIndex))
			return false;

		String filePath = checkCertStorageFile(context, certType);
		if (filePath == null)
			return false;

		Log.d(TAG, "file path=" + filePath);

		// An existing file with the same index is overwritten, since FileOutputStream truncates it
		// on open.
		File resultFile = new File(filePath + "/" + keyIndex + FILE_SUFFIX);
		FileOutputStream stream = null;
		try {
			int fileLength = 0;
			if (!resultFile.exists()) {
				resultFile.createNewFile();
			}
			stream = new FileOutputStream(resultFile);
			if (certFormat == CERT_FORMAT_PEM) {
				stream.write(publicKeyCertificate);
				// FileOutputStream writes straight to the file, so length() already counts the
				// written bytes before close.
				fileLength = (int) resultFile.length();
			} else {
				stream.write("-----BEGIN CERTIFICATE-----\n".getBytes());
				BASE64Encoder encoder = new BASE64Encoder();
				stream.write(encoder.encode(publicKeyCertificate).getBytes());
				stream.write("\n-----END CERTIFICATE-----".getBytes());
				// Only the Base64 body is counted: a 300-byte DER input gives at least 400 Base64
				// characters, and 400 >= 300 passes the check below.
				fileLength = (int) (resultFile.length()
						- "-----BEGIN CERTIFICATE-----\n".getBytes().length - "\n-----END CERTIFICATE-----"
							.getBytes().length);
			}
				
			if (fileLength < publicKeyCertificate.length) {
				return false;
			}
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// A return inside finally replaces the try block's result, so a close failure turns an
			// earlier true into false.
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}
			}
		}

		return false;
	}

	/**
	 * 
	 * @param certType
	 *            1终端持有者证书公钥 2证书公钥 3应用根证书 4通讯根证书
	 */
	public byte[] getCertificate(Context context, int certType, String keyIndex,
			int certFormat) throws SDKException {
		Log.d(TAG, "getCertificate=" + certType + ", " + keyIndex + ", "
				+ certFormat);
		// Type 2 is accepted here, unlike injectRootCertificate, because reads cover every folder.
		if ((certType != CERT_TYPE_TERMINAL_OWNER
				&& certType != CERT_TYPE_APP_ROOT
				&& certType != CERT_TYPE_COMM_ROOT && certType != CERT_TYPE_PUBLIC_KEY)
				|| keyIndex == null
				|| (certFormat != CERT_FORMAT_PEM && certFormat != CERT_FORMAT_DER)) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}

		String filePath = checkCertStorageFile(context, certType);
		if (filePath == null)
			return null;
		File file = new File(filePath);

		// 读取文件
		File fileCert = null;
		Log.d(TAG, "file path = " + file.getAbsolutePath());
		for (File f : file.listFiles()) {
			Log.i(TAG, "file name=" + f.getName());
			// Each ".pem" is removed from the name before comparing, so "abc.pem" matches index
			// "abc"; the first match in listing order wins.
			if (f.getName().replace(FILE_SUFFIX, "").equals(keyIndex)) {
				fileCert = f;
				break;
			}
		}

		if (fileCert == null)
			return null;

		FileInputStream is = null;
		try {
			int fileLength = 0;
			byte[] value = null;
			is = new FileInputStream(fileCert);
			// The whole file is read into one array sized by its length.
			fileLength = (int) fileCert.length();
			value = new byte[fileLength];
			is.read(value, 0, fileLength);
			if (certFormat == CERT_FORMAT_PEM) {
				Log.i(TAG, "get " + keyIndex + ".pem=\n"
						+ StringUtil.byteToStr(value));
				return value;
			} else {
				// Stripping the marker lines leaves only the Base64 body, which decodes back to
				// the DER bytes given at injection.
				String PEM = StringUtil.byteToStr(value).replace(
						"-----BEGIN CERTIFICATE-----\n", "");
				PEM = PEM.replace("\n-----END CERTIFICATE-----", "");
				// Files stored earlier with four-dash lines read the same.
				PEM = PEM.replace("----BEGIN CERTIFICATE----\n", "").replace("\n----END CERTIFICATE----", "");
				BASE64Decoder decoder = new BASE64Decoder();
				value = decoder.decodeBuffer(PEM);
				Log.i(TAG, "get " + keyIndex + ".der=\n"
						+ StringUtil.byte2HexStr(value));
				return value;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}
			}
		}

		return null;
	}

	private String checkCertStorageFile(Context context, int certType) {
		// Maps a type to its folder and creates it if missing; any type other than 1, 2 or 3 maps
		// to the comm-root folder, so callers validate the type first.
		String filePath = context.getFilesDir().getAbsolutePath();
		Log.i(TAG, "file path=" + filePath);
		File file = null;
		if (certType == CERT_TYPE_PUBLIC_KEY) {
			file = new File(filePath + FILE_PULIC_KEY);
		} else if (certType == CERT_TYPE_TERMINAL_OWNER) {
			file = new File(filePath + FILE_TERMINAL_OWNER);
		} else if (certType == CERT_TYPE_APP_ROOT) {
			file = new File(filePath + FILE_APP_ROOT);
		} else {
			file = new File(filePath + FILE_COMM_ROOT);
		}

		if (!file.exists()) {
			file.mkdirs();
		}
		// Logs the entries of CERT_PEM, that is, the type folders that exist so far.
		for (String s : file.getParentFile().list()) {
			Log.i(TAG, "file name=" + s);
		}

		return file.getAbsolutePath();
	}

	/**
	 * 删除以证书编号的存储内容
	 * 
	 * @param certType
	 *            2证书公钥 3应用根证书 4通讯根证书
	 */
	public boolean deleteCertificate(Context context, int certType,
			String keyIndex) throws SDKException {
		Log.d(TAG, "deleteCertificate=" + certType + ", " + keyIndex);
		// Type 1 is rejected, so terminal-owner certificates can't be deleted through this method.
		if ((certType != CERT_TYPE_PUBLIC_KEY
				&& certType != CERT_TYPE_APP_ROOT && certType != CERT_TYPE_COMM_ROOT)
				|| keyIndex == null) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		if (!isPlainName(keyIndex)) {
			return false;
		}
		String filePath = context.getFilesDir().getAbsolutePath();
		if (certType == CERT_TYPE_PUBLIC_KEY) {
			filePath += FILE_PULIC_KEY + keyIndex + FILE_SUFFIX;
		} else if (certType == CERT_TYPE_TERMINAL_OWNER) {
			filePath += FILE_TERMINAL_OWNER + keyIndex + FILE_SUFFIX;
		} else if (certType == CERT_TYPE_APP_ROOT) {
			// One fixed app-root index is refused, so that certificate can't be removed here.
			if (keyIndex.equals("unionpay01"))
				return false;
			filePath += FILE_APP_ROOT + keyIndex + FILE_SUFFIX;
		} else {
			filePath += FILE_COMM_ROOT + keyIndex + FILE_SUFFIX;
		}

		Log.d(TAG, "file path = " + filePath);
		File file = new File(filePath);
		// A missing file returns false without touching the disk.
		if (!file.exists()) {
			return false;
		}

		return file.delete();
	}

	private static boolean isPlainName(String keyIndex) {
		// Checks both the platform separator and '/' so a name such as "a/b" can't reach another
		// folder.
		return keyIndex.indexOf(File.separatorChar) < 0
				&& keyIndex.indexOf('/') < 0;
	}

	public String[] queryCertificates(Context context, int certType)
			throws SDKException {
		Log.d(TAG, "queryCertificates=" + certType);
		if ((certType != CERT_TYPE_TERMINAL_OWNER
				&& certType != CERT_TYPE_APP_ROOT
				&& certType != CERT_TYPE_COMM_ROOT && certType != CERT_TYPE_PUBLIC_KEY)) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}

		// This path does not create the folder, which is why a null listing can occur below.
		String filePath = context.getFilesDir().getAbsolutePath();
		if (certType == CERT_TYPE_PUBLIC_KEY) {
			filePath += FILE_PULIC_KEY;
		} else if (certType == CERT_TYPE_TERMINAL_OWNER) {
			filePath += FILE_TERMINAL_OWNER;
		} else if (certType == CERT_TYPE_APP_ROOT) {
			filePath += FILE_APP_ROOT;
		} else {
			filePath += FILE_COMM_ROOT;
		}

		File file = new File(filePath);
		String[] resultList = file.list();
		// No certificate of this type was ever stored, so its folder does not exist yet.
		if (resultList == null)
			return new String[0];

		for (int i = 0; i < resultList.length; i++) {
			// The names returned match the keyIndex values that getCertificate and
			// deleteCertificate take.
			resultList[i] = resultList[i].replace(FILE_SUFFIX, "");
			Log.i(TAG, "cert name = " + resultList[i]);
		}

		return resultList;
	}

	/**
	 * 删除密钥对
	 */
	public boolean deleteKeyPair(String keyIndex) throws SDKException {
		if (keyIndex == null) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}

		try {
			// Returns the module's own success flag; an encoding failure becomes an SDKException
			// instead of false.
			return SafetyCertification.getInstance().deletePrivateKey(
					keyIndex.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			throw new SDKException(
					SDKException.TERMINAL_CMD_RSP_CODE_ERR_OTHER);
		}
	}

	/**
	 * 生成证书请求
	 */
	public byte[] generateCSR(String keyIndex) throws SDKException {
		Log.d(TAG, "generateCSR=" + keyIndex);
		if (keyIndex == null) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}

		try {
			// Reads the public modulus and exponent of the pair made by generateKeyPair; the same
			// index goes into the container so the native side can reach the matching private key.
			PbpvKeyPair pbpv = SafetyCertification.getInstance().getKeyPair(
					(byte) 2,
					keyIndex.getBytes("UTF-8"));
			RSAKeyContainer container = new RSAKeyContainer(keyIndex);
			int shaType = 6;
			// Every request carries this fixed subject name whatever the key index.
			String x501SubjectDN = "CN=EVRETEC CA,O=EVRETEC,C=CN";
			X509RSACsrParam param = new X509RSACsrParam(pbpv.getPublicKey(),
					pbpv.getPublicKeyExponent(), shaType, x501SubjectDN,
					container);
			byte[] req = SSLApi.getInstance().createReq(param);
			if (req != null) {
				Log.i(TAG, new String(req));
				return req;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		Log.e(TAG, "create req null");

		return null;
	}

	/**
	 * 使用私钥加密
	 */
	public byte[] encrypt(String keyIndex, byte[] data) throws SDKException {
		Log.d(TAG,
				"encrypt=" + keyIndex + ", " + StringUtil.byte2HexStr(data));
		if (keyIndex == null || data == null) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}

		// The container carries only the key index; SSLApi does the RSA operation, and a null from
		// it is returned as null.
		RSAKeyContainer container = new RSAKeyContainer(keyIndex);
		byte[] ret = SSLApi.getInstance().privateKeyEncrypt(container, data);
		if (ret != null) {
			return ret;
		}

		Log.e(TAG, "encrypt failed");

		return null;
	}

	/**
	 * 使用私钥解密
	 */
	public byte[] decrypt(String keyIndex, byte[] data) throws SDKException {
		Log.d(TAG,
				"encrypt=" + keyIndex + ", " + StringUtil.byte2HexStr(data));
		if (keyIndex == null || data == null) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}

		RSAKeyContainer container = new RSAKeyContainer(keyIndex);
		// Same path as encrypt, but through privateKeyDecrypt.
		byte[] ret = SSLApi.getInstance().privateKeyDecrypt(container, data);
		if (ret != null) {
			return ret;
		}

		Log.e(TAG, "decrypt failed");
		return null;
	}

	public long getFreeSpace(Context context) throws SDKException {
		// Measures the file system holding CERT_PEM when that folder exists, else the files
		// directory itself.
		String filePath = context.getFilesDir().getAbsolutePath() + FILE_PEM;
		File file = new File(filePath);
		if (!file.exists()) {
			filePath = context.getFilesDir().getAbsolutePath();
		}

		Log.i(TAG, "get free space=" + new File(filePath).getFreeSpace());
		StatFs stat = new StatFs(filePath);
		stat.restat(filePath);
		// The cast to long comes before the multiply so large results don't overflow int:
		// 1,000,000 blocks of 4096 bytes give 4,096,000,000, above int's maximum.
		return (long) stat.getAvailableBlocks() * stat.getBlockSize();
	}

	public String getEncryptedUniqueCode(byte wkeyId, String serialNo,
			String imei) throws Exception {
		Log.d(TAG, "getEncryptedUniqueCode=" + wkeyId + ", " + serialNo + ", "
				+ imei);
		// Each part must be a multiple of 8 characters so the joined string splits into whole
		// 8-byte blocks.
		if (serialNo == null || serialNo.length() % 8 != 0 || imei == null
				|| imei.length() % 8 != 0) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}

		String source = serialNo + imei;
		byte[] iv = StringUtil.hexStr2Bytes("0000000000000000");
		byte[] sourceBytes = source.getBytes();
		Log.i(TAG, "source=" + source + ", length=" + sourceBytes.length);
		byte[] result = new byte[] { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
				0x00 };

		int index = 0;
		byte[] buf;
		byte[] buffer;

		// Example: a 16-character serial and a 16-character IMEI give 32 bytes, encrypted as four
		// blocks with work key wkeyId and a zero IV; the four 8-byte results are ORed together and
		// returned as hex.
		for (index = 0; index < sourceBytes.length; index += 8) {
			buffer = new byte[8];
			System.arraycopy(sourceBytes, index, buffer, 0, 8);
			buf = Ped.getInstance().desEncByWKey(wkeyId, (byte) 1,
					(byte) 1, (byte) 0, buffer, iv, null);
			Log.i(TAG, "result=" + StringUtil.byte2HexStr(buf));
			for (int i = 0; i < result.length; i++) {
				// OR only sets bits, so the result depends on every block but not on their order.
				result[i] |= buf[i];
			}
		}

		return StringUtil.byte2HexStr(result);
	}
}
