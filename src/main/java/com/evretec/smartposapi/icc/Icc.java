package com.evretec.smartposapi.icc;

import com.evretec.command.a.a.a;
import com.evretec.command.magcard.CmdMagcard;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.card.RFSearchResult;

/**
 * IC卡类
 */
public class Icc {
	public static final byte INIT_TYEP_IC = 0;
	public static final byte INIT_TYEP_PSAM1 = 1;
	public static final byte INIT_TYEP_PSAM2 = 2;
	public static final byte INIT_TYEP_PSAM3 = 3;
	public static final byte INIT_TYEP_RF = 4;
	private static Icc self = null;

	public static Icc getInstance() {
		if (self == null)
			self = new Icc();
		return self;
	}

	/**
	 * 检测指定的IC卡座，是否有卡插入
	 * 
	 * @param initType
	 *            IC卡座号
	 *            <p>
	 *            可取值：INIT_TYEP_IC，INIT_TYEP_PSAM1，INIT_TYEP_PSAM2，INIT_TYEP_PSAM3
	 *            </p>
	 * @return 返回 IC 卡状态和卡类型
	 * @throws SDKException 等待超过5秒仍忙时抛出超时异常
	 */

	public byte[] detection(byte initType) throws SDKException {
		long startTime = System.currentTimeMillis();
		while (true) {
			// While this busy flag is set another exchange is in progress; the loop polls every
			// 100 ms instead of issuing a command that would collide with it.
			if (!a.a_6) {
				return com.evretec.command.c.a.a().a(initType,
						5);
			} else {
				try {
					Thread.sleep(100L);
				} catch (InterruptedException e) {
					e.printStackTrace();
					// An interrupt skips the timeout check for that round but does not end the
					// wait; the loop keeps polling until the flag clears or five seconds pass.
					continue;
				}
				long now = System.currentTimeMillis();
				// The deadline is measured from the first call, so the whole wait, not each sleep,
				// is capped at 5000 ms.
				if (now - startTime > 5 * 1000L) {
					throw new SDKException(
							SDKException.TERMINAL_CMD_RSP_CODE_ERR_TIMEOUT);
				}
			}
		}
	}

	/**
	 * 检查射频IC卡是否有卡
	 * 
	 * @return 有卡返回 INIT_TYEP_RF，无卡返回 -1
	 * @throws SDKException 等待超过5秒仍忙时抛出超时异常
	 */
	public byte checkRfc() throws SDKException {
		long startTime = System.currentTimeMillis();
		while (true) {
			if (!a.a_6) {
				RFSearchResult result = CmdMagcard.getInstance()
						.getRFCardStatus();
				// A null status result means no card was found, reported as (byte) 0xFF, which
				// reads as -1 for a signed byte.
				if (result == null) {
					return (byte) 0xFF;
				} else {
					return INIT_TYEP_RF;
				}
			} else {
				try {
					Thread.sleep(100L);
				} catch (InterruptedException e) {
					e.printStackTrace();
					continue;
				}
				long now = System.currentTimeMillis();
				if (now - startTime > 5 * 1000L) {
					throw new SDKException(
							SDKException.TERMINAL_CMD_RSP_CODE_ERR_TIMEOUT);
				}
			}
		}
	}

	/**
	 * 检测指定类型的卡座，是否有卡
	 * 
	 * @param icc_Type
	 *            卡类型
	 *            <p>
	 *            可取值：0——接触式IC卡，1——射频卡
	 *            </p>
	 * @return 接触式IC卡：0、1 或 2（由检测结果的首字节决定）
	 *         <p>
	 *         射频卡：0x10 无卡，0x11 有卡
	 *         </p>
	 *         <p>
	 *         -103：检测失败或不支持的类型
	 *         </p>
	 */
	public byte checkCardOn(byte icc_Type) {
		// -103 stays the result when detection throws, so a timeout and an unsupported type look
		// the same to the caller.
		byte ret = -103;
		switch (icc_Type) {
		case 0: {
			try {
				byte[] rsp = detection(INIT_TYEP_IC);
				// Any first byte other than 0x00 or 0x01 collapses to 0x02; an empty response
				// array would throw here, outside the catch.
				if (rsp[0] == 0x00) {
					ret = 0x00;
				} else if (rsp[0] == 0x01) {
					ret = 0x01;
				} else {
					ret = 0x02;
				}
			} catch (SDKException e) {
				e.printStackTrace();
			}
		}
			break;
		case 1: {
			try {
				// The RF result is mapped into its own range, 0x10 or 0x11, so it cannot be
				// confused with the contact-card codes 0..2.
				if (checkRfc() == (byte) 0xFF) {
					ret = 0x10;
				} else {
					ret = 0x11;
				}
			} catch (SDKException e) {
				e.printStackTrace();
			}
		}
			break;
		default:
			ret = -103;
			break;
		}

		return ret;
	}

	/**
	 * 上电IC卡或PSAM
	 * 
	 * @param initType
	 *            IC卡座号
	 *            <p>
	 *            可取值：INIT_TYEP_IC，INIT_TYEP_PSAM1，INIT_TYEP_PSAM2，INIT_TYEP_PSAM3，INIT_
	 *            TYEP_RF
	 *            </p>
	 * @return 返回 IC 卡状态和卡类型
	 * @throws SDKException
	 */
	public byte[] init(byte initType) throws SDKException {

		return com.evretec.command.c.a.a().a(initType);

	}

	/**
	 * 断电关闭IC卡或PSAM的电源
	 * 
	 * @param initType
	 *            IC卡座号
	 *            <p>
	 *            可取值：INIT_TYEP_IC，INIT_TYEP_PSAM1，INIT_TYEP_PSAM2，INIT_TYEP_PSAM3，INIT_
	 *            TYEP_RF
	 *            </p>
	 * @return 返回 boolean
	 * @throws SDKException
	 */
	public boolean close(byte initType) throws SDKException {

		return com.evretec.command.c.a.a().a_3(initType);
	}

	/**
	 * APDU 指令
	 * 
	 * @param initType
	 *            IC卡座号
	 *            <p>
	 *            可取值：INIT_TYEP_IC，INIT_TYEP_PSAM1，INIT_TYEP_PSAM2，INIT_TYEP_PSAM3，INIT_
	 *            TYEP_RF
	 *            </p>
	 * @param apduString
	 *            APDU指令
	 * @return 返回 IC 卡的返回数据
	 * @throws SDKException
	 */
	public byte[] IsoCommand(byte initType, byte[] apduString)
			throws SDKException {

		return com.evretec.command.c.a.a().a(initType, apduString);
	}

	/**
	 * 二维码扫描指令
	 * 
	 * @param initType
	 *            二维码扫描类型
	 * @return 返回扫描得到的二维码数据
	 * @throws SDKException
	 */
	public byte[] QRCode(byte initType) throws SDKException {

		return com.evretec.command.c.a.a().c(initType);
	}

	/**
	 * SAM 卡指令
	 * 
	 * @param initType
	 *            IC卡座号
	 *            <p>
	 *            可取值：INIT_TYEP_IC，INIT_TYEP_PSAM1，INIT_TYEP_PSAM2，INIT_TYEP_PSAM3，INIT_
	 *            TYEP_RF
	 *            </p>
	 * @param moudleId
	 *            模块号
	 * @param apduString
	 *            APDU指令
	 * @return 返回 IC卡 的返回数据
	 * @throws SDKException
	 */

	public byte[] SAMCommond(byte initType, byte moudleId, byte[] apduString)
			throws SDKException {

		return com.evretec.command.c.a.a().a(initType, moudleId, apduString);
	}

	public int Icc_Ready() throws SDKException {

		return CmdMagcard.getInstance().getInsertCardStatus();
	}

	public RFSearchResult RF_Ready() throws SDKException {

		return CmdMagcard.getInstance().getRFCardStatus();
	}

}
