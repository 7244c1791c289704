/*
 * Wraps the magnetic-card reader command layer behind a singleton created on the first getInstance
 * call. The search methods reset the terminal, send a search command, and decode the reply, whose
 * first byte is a response type and second byte a response code; for type 0x04, bytes 2 and 3 give
 * a length and the serial number starts at offset 4. read combines a plaintext read with an
 * encrypted read, and the Mag_ methods print SDKException instead of throwing it.
 */
package com.evretec.smartposapi.magcard;

import com.evretec.command.magcard.CmdMagcard;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.terminal.TerminalManager;
import com.evretec.utils.LengthUtil;
import com.evretec.utils.StringUtil;

/**
 * 磁条卡类
 */
public class Magcard {
	private static Magcard self = null;

	private Magcard() {
	}

	public static Magcard getInstance() {
		if (self == null)
			self = new Magcard();
		return self;
	}

	/**
	 * 进入等待刷卡界面
	 * 
	 * @param timeout 超时时间
	 * @throws SDKException
	 * @return 返回搜索到的卡类型，未搜索到返回 -1
	 */
	public int search(int timeout) throws SDKException {
		// Defaults the search type to 0x01.
		return search((byte) 0x01, timeout);
	}
	
	public int search(byte type,int timeout) throws SDKException{
		TerminalManager.getInstance().reset();
		
		byte[] rsp = CmdMagcard.getInstance().searchCard(type, timeout);
		// Replies shorter than two bytes, or null, fall through to -1.
		if (rsp != null && rsp.length > 1) {
			byte magneticCardRespType = rsp[0];
			byte magneticCardRespCode = rsp[1];
			switch (magneticCardRespType) {
			case 0x01:
					// Type 0x01 maps to 1 only when the code is also 0x01; any other code breaks
					// out and yields -1.
					if (magneticCardRespCode == 0x01) {
						return 1;
					}
				break;
			case 0x02:
				return 2;
			case 0x04:
				// Codes 0x14 and 0x24 both return 4 and 0x44 returns 8; any other code falls
				// through into default and returns -1.
				if (magneticCardRespCode == 0x14 || magneticCardRespCode == 0x24) return 4;
				if (magneticCardRespCode == 0x44) return 8;
			default:
				break;
			}
		}
		return -1;
	}
	/**
	 * 进入等待刷 M1 卡界面
	 * 
	 * @param timeout 超时时间
	 * @throws SDKException
	 * @return 返回M1卡序列号
	 */
	public String readM1Card(int timeout) throws SDKException {
		TerminalManager.getInstance().reset();

		byte[] rsp = CmdMagcard.getInstance().searchCard((byte) 0x04, timeout);
		if (rsp != null && rsp.length > 1) {
			byte magneticCardRespType = rsp[0];
			byte magneticCardRespCode = rsp[1];
			switch (magneticCardRespType) {
			case 0x04:
				if (magneticCardRespCode == 0x44) {
					// Bytes 2 and 3 must exist before the length can be read from them.
					if (rsp.length < 4)
						return null;
					int numberLen = LengthUtil.llvar2Len(rsp[2], rsp[3]);
					System.out.println("numberLen : " + numberLen);
					// The length must fit in the bytes after offset 4, e.g. a 10-byte reply allows
					// at most 6 serial bytes.
					if (numberLen < 0 || numberLen > rsp.length - 4)
						return null;
					byte[] number = new byte[numberLen];
					System.arraycopy(rsp, 4, number, 0, numberLen);
					return StringUtil.byte2HexStr(number);
				}
			// Type 0x04 with a code other than 0x44 reaches here and returns null.
			default:
				break;
			}
		}
		return null;
	}

	/**
	 * 读取一次磁道
	 *
	 * @param psamId PSAM 卡ID
	 * @return 返回磁道信息，其中明文磁道取自明文读取结果
	 * @throws SDKException
	 */
	public CardInfo read(byte psamId) throws SDKException {
		byte[] mask1 = new byte[]{0x00, 0x00, 0x00, 0x00,(byte)0xFF, (byte)0xFF, (byte)0xFF, 0x00, 0x00, 0x00};
		byte[]out2= new byte[8];
		byte[]out3= new byte[12];

		// Both reads run in this order, and the track fields of the encrypted result are then
		// replaced by the plaintext tracks, so the returned object carries encrypted-read data
		// with plaintext tracks.
		CardInfo plainTextCardInfo = CmdMagcard.getInstance().readTrackUnEncrypt(false);
		CardInfo cardInfo = CmdMagcard.getInstance().readTrackDataWithEncrypted((byte) 0xFF, (byte) 0x07,mask1
			, (byte) 0x01, psamId, out2,out3,(byte)0x00,null,false);
		cardInfo.setTk1(plainTextCardInfo.getTk1());
		cardInfo.setTk2(plainTextCardInfo.getTk2());
		cardInfo.setTk3(plainTextCardInfo.getTk3());
		return cardInfo;
	}

	/**
	 * 读取密文数据
	 *
	 * @param checkLrc 是否校验LRC
	 * @throws SDKException
	 */
	public CardInfo readTrackDataWithEncrypted(byte psamId, byte mask, byte[] out1, byte out2, byte out3, byte[] numBuf, byte[] encryptType, byte type,byte []keyData ,boolean checkLrc) throws SDKException {
		return CmdMagcard.getInstance().readTrackDataWithEncrypted(psamId,mask,out1,out2,out3,numBuf,encryptType, type,keyData,checkLrc);
	}

	/**
	 * 读取明文数据
	 * @return 返回磁道信息
	 * @throws SDKException
	 */
	public CardInfo readUnEncryptTrack() throws SDKException {
		return CmdMagcard.getInstance().readTrackUnEncrypt(false);
	}

	/**
	 * 停止寻卡
	 * 
	 * @throws SDKException
	 * @return boolean
	 */
	public boolean stopSearchCard() throws SDKException {
	    return CmdMagcard.getInstance().stopSearch();
	}

	/**
	 * 设置是否校验LRC
	 * @param isCheckLrc 是否校验LRC
	 * @throws SDKException
	 */
	public void setIsCheckLrc(boolean isCheckLrc) throws SDKException{
	    CmdMagcard.getInstance().setCheckLrc(isCheckLrc);
	}

	/**
	 * 新接口寻卡
	 * @param cardMode 寻卡模式
	 * @param timeout 超时时间
	 * @return 寻卡结果，无有效响应时返回 null
	 * @throws SDKException
	 */
	public SearchResult searchCard(byte cardMode,int timeout) throws SDKException {
    	TerminalManager.getInstance().reset();

    	byte[] rsp = CmdMagcard.getInstance().searchCard(cardMode, timeout);
		// Any reply of at least two bytes produces a result, even for an unrecognised type, which
		// leaves the code unset.
		if (rsp != null && rsp.length > 1) {
			SearchResult result = new SearchResult();
			byte magneticCardRespType = rsp[0];
			byte magneticCardRespCode = rsp[1];
			switch (magneticCardRespType) {
			case 0x01:
					result.setSearchRespCode(magneticCardRespCode);
				break;
			case 0x02:
				// Type 0x02 records a fixed code of 0x02 whatever rsp[1] holds.
				result.setSearchRespCode((byte) 0x02);
				break;
			case 0x04:
					result.setSearchRespCode(magneticCardRespCode);
					if (rsp.length >= 4) {
						int numberLen = LengthUtil.llvar2Len(rsp[2], rsp[3]);
						// When the length is out of range the result keeps its code but has no
						// serial number.
						if (numberLen >= 0 && numberLen <= rsp.length - 4) {
							byte[] number = new byte[numberLen];
							System.arraycopy(rsp, 4, number, 0, numberLen);
							result.setSerialNo(number);
						}
					}
				break;
			default:
				break;
			}
			return result;
		}
		return null;
	}

	public void Mag_Open() {
        try {
            CmdMagcard.getInstance().openMagCardReader();
        } catch (SDKException e) {
            e.printStackTrace();
        }
	}

	public void Mag_Close() {
		try {
            CmdMagcard.getInstance().colsedMagCardReader();
        } catch (SDKException e) {
            e.printStackTrace();
        }

	}

	/**
	 * Performs the same close call as Mag_Close.
	 */
	public void Mag_Reset() {
		try {
            CmdMagcard.getInstance().colsedMagCardReader();
        } catch (SDKException e) {
            e.printStackTrace();
        }
	}

	public int Mag_Swiped() {
		try {
            return CmdMagcard.getInstance().getSwipingCardStatus();
        } catch (SDKException e) {
            e.printStackTrace();
        }
		// Reached only when the status call throws.
		return -1;
    }

}
