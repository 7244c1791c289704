/*
 * Builds receipts for a thermal printer as raster blocks 384 pixels wide, sent through
 * PrinterCommand. There are two text paths. Text queued by appendTextEntity2 waits in textEntities
 * until the next image, barcode, feed or startPrint call. At that point parseTextEntities wraps it
 * into lines, getDrawBitmap draws the lines on an Android bitmap, and the bitmap is appended as
 * image blocks. appendTextEntity instead renders FreeType glyphs straight into buffs. Every block
 * carries a six-byte header with BCD width and height. startPrint drains buffs and sends the
 * blocks one by one. When the paper runs out, it keeps the unsent tail so that a later startPrint
 * with an empty queue resumes from there.
 */
package com.evretec.smartposapi.printer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.evretec.command.printer.PrinterCommand;
import com.evretec.exception.SDKException;
import com.evretec.freetype.FreeTypeLib;
import com.evretec.smartposapi.system.FileUtils;
import com.evretec.utils.BCDDecode;
import com.evretec.utils.BinaryUtils;
import com.evretec.utils.ByteUtil;
import com.evretec.utils.LengthUtil;
import com.evretec.utils.StringUtil;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Printer2 {

	/**
	 * Created on the first getInstance call and reused by every later one.
	 */
	private static Printer2 instance = null;

	private final String TAG = Printer2.class.getSimpleName();
	// 缓冲区
	private List<PrintBuff> buffs = new ArrayList<PrintBuff>();
	/**
	 * Extra pixel rows after each text line. getDrawBitmap adds it to every line's height. The
	 * FreeType path adds it through addLineSpace, but only for values 1 to 98.
	 */
	private int lineSpaceing;

	/**
	 * Pixels added after every character's measured width in both layout paths. setWordSpacing
	 * keeps it within 0 to 336.
	 */
	private int wordSpacing;
	// 字符间距

	private boolean reverse;
	// 反白打印

	private FreeTypeLib mFreeTypeLib = new FreeTypeLib();
	// 字形库

	private boolean isBusy;
	// 正在打印标志位

	private boolean isBold;
	// 加粗

	private final String SYSTEM_FONT_FZZDX_TTF = "system/fonts/fzzdx.ttf";
	/**
	 * Bold font file used by the FreeType path. It is probed together with the normal font in
	 * initFontLibrary.
	 */
	private String boldTTFPath = "system/fonts/fzzdxct.ttf";
	/**
	 * Set once in the constructor. While it is false, initPrinter and startPrint return
	 * Printer_NO_TTF.
	 */
	private boolean isExistFontLibrary = false;
	// 字形库是否存在，默认不存在

	private final int BITMAP_MAX_WIDTH = 384;
	// 位图的最宽像素

	private List<TextEntity> textEntities = new ArrayList<TextEntity>();
	// 待打印列表

	private static final int MAX_PX = 384;

	/**
	 * This file holds the gray level as decimal text.
	 */
	private final String GRAY_LEVEL_PATH = "data/Socsiconfig/print_greyscale.cfg";

	// ----------------------------------------------------------------------------------------
	/**
	 * 缺纸处理方案:<BR>
	 * 打印时若缺纸则直接返回，printerNoPaper为真，未打印的数据保存在nopaperPrintBuffs中
	 */
	private boolean printerNoPaper = false;
	// 打印设备缺纸标志位，默认false，当值为true的时候，下次可以优先处理上次打印被置入的数据
	private List<PrintBuff> nopaperPrintBuffs = null;
	// 缺纸保存的打印数据

	// ----------------------------------------------------------------------------------------

	private boolean normalInited = false;
	/**
	 * These flags record which font file mFreeTypeLib currently has loaded for appendTextEntity.
	 */
	private boolean boldInited = false;

	/**
	 * Typefaces for the bitmap text path. A field stays null when its font file failed to load,
	 * and getFontTypeFace can then return null.
	 */
	private Typeface simsunTypeface = null;
	private Typeface simkaiTypeface = null;
	private Typeface fzzdxTypeface = null;
	private Typeface msgothicTypeface = null;

	/**
	 * Probes the FreeType fonts first, then loads the Android typefaces. Both must be ready before
	 * any text is laid out.
	 */
	private Printer2() {
		initFontLibrary();
		initTypefaces();
	}

	/**
	 * The first call pays for the font probing and typeface loading; later calls return the cached
	 * object.
	 */
	public static Printer2 getInstance() {
		if (instance == null) {
			instance = new Printer2();
		}
		return instance;
	}

	/**
	 *
	 * @description 初始化字形库
	 */
	private void initFontLibrary() {
		// Each font is opened and released at once, only to test it. An init result of 0 counts as
		// success, and both fonts must pass.
		int boldResult = mFreeTypeLib.init(boldTTFPath);
		mFreeTypeLib.deinit();
		int normalResult = mFreeTypeLib.init(SYSTEM_FONT_FZZDX_TTF);// 默认打印使用fzzdx
		mFreeTypeLib.deinit();
		if (boldResult == 0 && normalResult == 0) {
			isExistFontLibrary = true;
		} else {
			isExistFontLibrary = false;
		}
	}

	/**
	 * Returns the parsed level. It returns -1 when the file is missing or reads back null, and -2
	 * when the contents do not parse; for example, text with a trailing newline fails
	 * Integer.valueOf. startPrint applies only values of 0 or more.
	 */
	public int getSystemPrintGrayLevel() {
		if (FileUtils.isFileExists(GRAY_LEVEL_PATH)) {
			byte[] readFile2Bytes = FileUtils.readFile2Bytes(GRAY_LEVEL_PATH);
			if (readFile2Bytes != null) {
				try {
					return Integer.valueOf(new String(readFile2Bytes));
				} catch (Exception e) {
					e.printStackTrace();
					return -2;
				}
			}
		}
		return -1;
	}

	// 写入系统配置的打印灰度值
	public boolean setSystemPrintGrayLevel(int grayLevel) {
		// Writes only when the file already exists. It never creates the file and returns false
		// otherwise.
		if (FileUtils.isFileExists(GRAY_LEVEL_PATH)) {
			byte[] bt = Integer.toString(grayLevel).getBytes();
			return FileUtils.writeFileFromIS(GRAY_LEVEL_PATH, new ByteArrayInputStream(bt), false);
		}
		return false;
	}

	// ******************************************基本操作api****************************************************//
	/**
	 *
	 * @description 初始化打印机
	 * @return PrintRespCode
	 * @throws SDKException
	 */
	public PrintRespCode initPrinter() throws SDKException {

		// The busy check comes before the font check. On success only buffs is cleared; queued
		// textEntities and any paper-lack tail are left untouched.
		if (isBusy) {
			return PrintRespCode.Printer_Busy;
		} else if (!isExistFontLibrary) {
			return PrintRespCode.Printer_NO_TTF;
		} else {
			if (buffs != null) {
				buffs.clear();
			}
			if (PrinterCommand.getInstance().initPrinter()) {
				return PrintRespCode.Print_Success;
			} else {
				return PrintRespCode.Printer_Fail;
			}
		}
	}

	/**
	 *
	 * @description 打印机状态
	 * @return 打印结果（消息）
	 * @throws SDKException
	 */
	public PrintRespCode getPrinterStatus() throws SDKException {

		if (isBusy) {
			return PrintRespCode.Printer_Busy;
		} else {
			// When the first query reports Busy, it polls up to ten more times, 100 ms apart, and
			// returns the first non-busy code. If the printer is still busy after about a second,
			// it returns Busy.
			PrintRespCode code = PrinterCommand.getInstance().getPrinterStatus();
			if (code == PrintRespCode.Printer_Busy) {
				for (int i = 0; i < 10; i++) {
					code = PrinterCommand.getInstance().getPrinterStatus();
					if (code != PrintRespCode.Printer_Busy) {
						return code;
					}
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			} else {
				return code;
			}
			return code;
		}
	}

	/**
	 *
	 * @description 追加走纸(不设置印刷间距，白色)(命令，加入队列)
	 * @return 结果码
	 */
	public PrintRespCode appendTakePaper(int type, int count) {
		// Pending text is flushed first so the feed lands after it. Type 0 takes count steps of 24
		// blank rows, header width 1, at most 50 steps. For example, count 2 gives a height of 48
		// and 48 zero bytes.
		PrintBuff printBuff = null;
		if (textEntities != null && textEntities.size() > 0) {
			Bitmap textBitmap = getDrawBitmap(parseTextEntities(textEntities));
			textEntities.clear();
			appendImage(textBitmap);
		}
		if (type == 0) {
			if (count > 50) {
				return PrintRespCode.Printer_Fail;
			}
			printBuff = getPrintBuff(1, count * 24, new byte[count * 1 * 24]);
		} else if (type == 1) {
			// A type 1 feed is count rows, each eight bytes wide. Any other type is refused.
			printBuff = getPrintBuff(8, count, new byte[count * 8]);
		} else {
			return PrintRespCode.Printer_Fail;
		}

		buffs.add(printBuff);
		return PrintRespCode.Print_Success;
	}

	/**
	 *
	 * @description 直接走纸（在命令操作后直接走纸），（命令，命令方式打印快，不加入队列）
	 * @return 结果码
	 */
	public PrintRespCode takePaper(int type, int count) {
		// Builds the same blank block as appendTakePaper but sends it at once. It neither touches
		// buffs nor flushes pending text, so queued content prints only later.
		PrintBuff printBuff = null;
		if (type == 0) {
			if (count > 50) {
				return PrintRespCode.Printer_Fail;
			}
			printBuff = getPrintBuff(1, count * 24, new byte[count * 1 * 24]);
		} else if (type == 1) {
			printBuff = getPrintBuff(8, count, new byte[count * 8]);
		} else {
			return PrintRespCode.Printer_Fail;
		}
		// 走纸
		byte[] pv = new byte[8];
		// These are the same eight 0xFF bytes that startPrint passes with every block.
		Arrays.fill(pv, (byte) 0xFF);

		try {
			return PrinterCommand.getInstance().sendPrintData((byte) 0x4D, (byte) 0xFF, (byte) 0, printBuff.header, pv,
					printBuff.data);
		} catch (SDKException e) {
			e.printStackTrace();
			return PrintRespCode.print_Unknow;
		}

	}

	/**
	 * Header layout: bytes 0 to 1 hold the width as four BCD digits, bytes 2 to 3 the height, and
	 * bytes 4 to 5 stay zero. For example, width 384 is formatted as "0384" before packing.
	 */
	private PrintBuff getPrintBuff(int width, int height, byte[] data) {

		byte[] header = new byte[6];
		byte[] widthBcd = BCDDecode.str2Bcd(String.format("%04d", width));
		System.arraycopy(widthBcd, 0, header, 0, 2);
		byte[] heightBcd = BCDDecode.str2Bcd(String.format("%04d", height));
		System.arraycopy(heightBcd, 0, header, 2, 2);
		byte[] tail = new byte[] { 0, 0 };
		System.arraycopy(tail, 0, header, 4, 2);

		return new PrintBuff(header, data);
	}

	/**
	 *
	 * @description 走单行（命令）
	 * @return 结果
	 * @throws SDKException
	 */
	public boolean takePaperLine(int nums) throws SDKException {
		// nums is narrowed to a byte, so only its low eight bits reach the command.
		return PrinterCommand.getInstance().feedPaper((byte) 0x4C, (byte) nums);
	}

	/**
	 *
	 * @description 找黑标
	 *
	 * @return 结果
	 * @throws SDKException
	 */
	public PrintRespCode checkBlackmark() throws SDKException {
		return PrinterCommand.getInstance().checkBlackmark();
	}

	/**
	 *
	 * @description 设置行间距
	 * @param lineSpace
	 *            行间距
	 */
	public void setLineSpace(int lineSpace) {
		lineSpaceing = lineSpace;
	}

	/**
	 *
	 * @description 设置字符间距
	 * @param spacing
	 *            字符间距（0-336）
	 */
	public boolean setWordSpacing(int spacing) {
		// An out-of-range value is rejected and the previous spacing is kept.
		if (spacing < 0 || spacing > 336) {
			return false;
		}
		wordSpacing = spacing;
		return true;
	}

	/**
	 *
	 * @description 设置打印浓度
	 * @return
	 * @param nums
	 *            模式选择
	 * @throws SDKException
	 */
	public boolean setPrintConcentration(int nums) throws SDKException {
		// Accepts 0 to 15 but caps the value at 7, so 12 is sent as 7. Anything below 0 or above
		// 15 throws SDKException instead.
		if (nums < 0 || nums > 15) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		} else {
			if (nums > 7)
				nums = 7;
			PrinterParameter parameter = new PrinterParameter();
			parameter.parameterType = 7;
			parameter.parameterNumber = nums;
			return PrinterCommand.getInstance().setPrinterParameter(parameter);
		}
	}

	/**
	 *
	 * @description 是否反显（最好在开启打印模块的时候，或者调用初始化api的时候就确定是否反显）
	 * @param reverse
	 *            是否打开反显功能
	 */
	public void setReverse(boolean reverse) {
		// The flag is read when appendImage rasterizes a bitmap. Blocks already in buffs keep the
		// setting they were built with.
		this.reverse = reverse;
	}

	/**********************************************
	 * 普通位图打印（如：图片）
	 *********************************************/
	public int appendImage(Bitmap bitmap) {
		// Bitmaps wider than 384 are scaled down first, then placed at offset 0. A null bitmap
		// returns -1 without flushing pending text.
		if (bitmap == null) {
			return -1;
		} else {
			Bitmap ratio = null;
			if (bitmap.getWidth() > MAX_PX) {
				ratio = BitmapUtils.ratio(bitmap, MAX_PX, 0);
			} else {
				ratio = bitmap;
			}

			return appendImage(0, ratio.getWidth(), ratio.getHeight(), ratio);
		}
	}

	/**
	 *
	 * @description 添加一张点阵图到缓冲区（默认去色打印）
	 * @param offset
	 *            抬头位置
	 * @param width
	 *            目标宽
	 * @param height
	 *            目标高
	 * @param bitmap
	 *            位图
	 * @return <b>返回码<BR>
	 *         -1:数据为null<BR>
	 *         -2:输出的位图宽度大于MAX_PX(384)<BR>
	 *         0:成功加入打印队列</b>
	 */
	public int appendImage(int offset, int width, int height, Bitmap bitmap) {

		Log.d("", "width =" + width + " height = " + height);

		// Pending text is drawn first so it prints above this image. The nested appendImage call
		// re-enters this method, and it cannot recurse endlessly because textEntities is cleared
		// before that call.
		if (textEntities != null && textEntities.size() > 0) {
			Bitmap textBitmap = getDrawBitmap(parseTextEntities(textEntities));
			textEntities.clear();
			appendImage(textBitmap);
		}

		// For example, offset 100 with width 300 reaches 400, which exceeds 384 and yields -2 with
		// nothing added.
		if (bitmap == null) {
			return -1;
		} else if (offset + width > MAX_PX) {
			return -2;
		} else {
			byte[][] ponits = BitmapUtils.drawPxPonit(bitmap, width, height, offset, reverse);
			/**
			 * 打印计算： ponits是所有数据，每一块为最多32行点阵的打印数据，
			 * PrintBuff的特殊标志位-高度（在缓存的结构型变量中 header[2-3]高度） 值为 32，
			 * 最后一块的高度为 height % 32（整除时为32）
			 */
			int remainder = height % 32;
			for (int i = 0; i < ponits.length; i++) {
				if (i == ponits.length - 1) {
					if (remainder > 0) {
						buffs.add(new PrintBuff(getPrintHeader(MAX_PX, remainder), ponits[i]));
					} else {
						buffs.add(new PrintBuff(getPrintHeader(MAX_PX, 32), ponits[i]));
					}
				} else {
					buffs.add(new PrintBuff(getPrintHeader(MAX_PX, 32), ponits[i]));
				}
			}
		}
		return 0;
	}

	/**
	 * Uses the same six-byte BCD width, BCD height and zero-tail layout as getPrintBuff.
	 */
	private byte[] getPrintHeader(int width, int height) {
		byte[] header = new byte[6];
		byte[] widthBcd = BCDDecode.str2Bcd(String.format("%04d", width));
		System.arraycopy(widthBcd, 0, header, 0, 2);
		byte[] heightBcd = BCDDecode.str2Bcd(String.format("%04d", height));
		System.arraycopy(heightBcd, 0, header, 2, 2);
		byte[] tail = new byte[] { 0, 0 };
		System.arraycopy(tail, 0, header, 4, 2);
		return header;
	}

	/**
	 *
	 * @description
	 * @param bitmap
	 *            位图
	 * @param align
	 *            对齐方式
	 * @return
	 */
	public int appendImage(Bitmap bitmap, Align align) {
		// The offset starts as the free space to the right edge. CENTER halves it, LEFT zeroes it,
		// and RIGHT or any other value keeps it. A 200-pixel image gets offset 184 when
		// right-aligned and 92 when centered.
		if (bitmap == null) {
			return -1;
		} else {
			if (bitmap.getWidth() > MAX_PX) {
				bitmap = BitmapUtils.ratio(bitmap, MAX_PX, 0);
			}
			int offset = MAX_PX - bitmap.getWidth();
			if (align == Align.CENTER) {
				offset = offset / 2;
			} else if (align == Align.LEFT) {
				offset = 0;
			}
			return appendImage(offset, bitmap.getWidth(), bitmap.getHeight(), bitmap);
		}
	}

	/**
	 *
	 * @description 直接打印二维码
	 * @param codeType
	 *            编码类型
	 * @param level
	 *            效验等级 <BR>
	 * @param moduleWidth
	 *            模块宽度
	 * @param rows
	 *            排列行数
	 * @param content
	 *            待打印内容
	 */
	public PrintRespCode printDimensionalBarCode(int codeType, int level, int moduleWidth, int rows, String content)
			throws SDKException {
		// Sent straight to the printer: nothing enters buffs and pending text is not flushed. The
		// content is encoded as GBK bytes and the module width through len2LLVAR.
		return PrinterCommand.getInstance().printDimensionalBarCode(codeType, level, LengthUtil.len2LLVAR(moduleWidth),
				rows, StringUtil.str2bytesGBK(content));
	}

	/**
	 * @param width
	 *            条形码宽度
	 * @param height
	 *            条形码高度
	 * @param offset
	 *            抬头位置
	 * @param content
	 *            待打印内容
	 * @return 打印结果码
	 */
	public PrintRespCode printBarCode(int width, int height, int offset, int mode, String content) {

		// A CODE_128 bitmap is appended and startPrint runs at once, so everything queued earlier
		// prints with it. The appendImage codes -2 and -1 map to TooWide and NO_CONTENT.
		Bitmap bitmap = GraphicsCodeUtils.CreateOneDCode(content, width, height, BarcodeFormat.CODE_128);
		int add = appendImage(offset, bitmap.getWidth(), bitmap.getHeight(), bitmap);
		if (add == 0) {
			return startPrint();
		} else {
			if (add == -2) {
				return PrintRespCode.Printer_Bitmap_TooWide;
			} else if (add == -1) {
				return PrintRespCode.Print_NO_CONTENT;
			} else {
				return PrintRespCode.print_Unknow;
			}
		}
	}

	/**
	 * @param width
	 *            二维码宽度
	 * @param height
	 *            二维码高度
	 * @param offset
	 *            抬头位置
	 * @param content
	 *            待打印内容
	 * @return 打印结果码
	 */
	public PrintRespCode printQrCode(int width, int height, int offset, String content) {

		// Same flow as printBarCode, but with a QR bitmap from generateQRCode.
		Bitmap bitmap = GraphicsCodeUtils.generateQRCode(content, width, height);
		int add = appendImage(offset, bitmap.getWidth(), bitmap.getHeight(), bitmap);
		if (add == 0) {
			return startPrint();
		} else {
			if (add == -2) {
				return PrintRespCode.Printer_Bitmap_TooWide;
			} else if (add == -1) {
				return PrintRespCode.Print_NO_CONTENT;
			} else {
				return PrintRespCode.print_Unknow;
			}
		}
	}

	/**
	 * @param width
	 *            条形码宽度
	 * @param height
	 *            条形码高度
	 * @param offset
	 *            抬头位置
	 * @param content
	 *            待打印内容
	 * @return 追加结果码（同appendImage）
	 */
	public int appendBarCode(int width, int height, int offset, int mode, String content) {

		// Pending text is drawn into buffs before the barcode blocks, keeping it above the
		// barcode.
		if (textEntities != null && textEntities.size() > 0) {
			Bitmap textBitmap = getDrawBitmap(parseTextEntities(textEntities));
			textEntities.clear();
			appendImage(textBitmap);
		}

		Bitmap bitmap = GraphicsCodeUtils.CreateOneDCode(content, width, height, BarcodeFormat.CODE_128);

		return appendImage(offset, bitmap.getWidth(), bitmap.getHeight(), bitmap);
	}

	/**
	 *
	 * @param width
	 *            条形码宽度
	 * @param height
	 *            条形码高度
	 * @param align
	 *            对齐方式
	 * @param content
	 *            待打印内容
	 * @return 追加结果码（同appendImage）
	 */
	public int appendBarCode(int width, int height, Align align, int mode, String content) {
		// Builds the bitmap with Create2DCode in CODE_128 format at level 2. Pending text is
		// flushed inside the four-argument appendImage before the barcode blocks go in.
		Bitmap bitmap = GraphicsCodeUtils.Create2DCode(content, BarcodeFormat.CODE_128, width, height, 2);
		return appendImage(bitmap, align);
	}

	/**
	 *
	 * @param width
	 *            二维码宽度
	 * @param height
	 *            二维码高度
	 * @param offset
	 *            抬头位置
	 * @param content
	 *            待打印内容
	 * @return 追加结果码（同appendImage）
	 */
	public int appendQrCode(int width, int height, int offset, String content) {
		// Uses level 2 when no error-correction level is given.
		return appendQrCode(width, height, offset, content, 2);
	}

	/**
	 *
	 * @param width
	 *            二维码宽度
	 * @param height
	 *            二维码高度
	 * @param offset
	 *            抬头位置
	 * @param content
	 *            待打印内容
	 * @param level
	 *            校验等级
	 * @return 追加结果码（同appendImage）
	 */
	public int appendQrCode(int width, int height, int offset, String content, int level) {

		if (textEntities != null && textEntities.size() > 0) {
			Bitmap textBitmap = getDrawBitmap(parseTextEntities(textEntities));
			textEntities.clear();
			appendImage(textBitmap);
		}

		Bitmap bitmap = GraphicsCodeUtils.Create2DCode(content, BarcodeFormat.QR_CODE, width, height, level);
		return appendImage(offset, bitmap.getWidth(), bitmap.getHeight(), bitmap);
	}

	/**
	 *
	 * @description 清空缺纸处理缓存（缺纸状态下，下次调用startPrint()会优先打印之间的缓存）
	 */
	public void clearPaperLackPrintBuffer() {
		// Empties the saved tail but leaves printerNoPaper set. A later startPrint with an empty
		// queue then returns Print_NO_CONTENT instead of resuming.
		if (nopaperPrintBuffs != null)
			nopaperPrintBuffs.clear();
	}

	/**
	 *
	 * @description 执行打印
	 * @return PrintRespCode 结果码
	 */
	public PrintRespCode startPrint() {

		// 打印前，先把尚未转换的文字实体绘制成位图加入缓冲区
		if (textEntities != null && textEntities.size() > 0) {
			// The flush runs before the font and busy checks. Even when the call returns NO_TTF or
			// Busy, the text has already moved into buffs and will print on a later call.
			Bitmap textBitmap = getDrawBitmap(parseTextEntities(textEntities));
			textEntities.clear();
			appendImage(textBitmap);
		}
		if (!isExistFontLibrary) {
			return PrintRespCode.Printer_NO_TTF;
		} else if (isBusy) {
			return PrintRespCode.Printer_Busy;
		} else {
			if (!isBusy) {
				// isBusy blocks re-entry for the whole send. The finally block always clears it,
				// including on the early NO_CONTENT returns.
				isBusy = !isBusy;
			}
			// The stored gray level is reapplied on every print. A stored value above 15 makes
			// setPrintConcentration throw; the exception is only logged and printing continues.
			int systemPrintGrayLevel = getSystemPrintGrayLevel();
			if (systemPrintGrayLevel >= 0) {
				try {
					setPrintConcentration(systemPrintGrayLevel);
				} catch (SDKException e) {
					e.printStackTrace();
				}
			}
			// Works on a copy so buffs can be cleared before sending; anything appended during the
			// send goes to a fresh queue.
			List<PrintBuff> mbuffs = new ArrayList<PrintBuff>();
			mbuffs.addAll(buffs);
			buffs.clear();
			byte[] pv = new byte[8];
			Arrays.fill(pv, (byte) 0xFF);

			try {
				PrintRespCode code = null;
				/**
				 * 打印逻辑，缺纸状态查询
				 **/
				int retry = 0;
				// New data takes priority and discards any saved paper-lack tail. Only when buffs
				// is empty does a saved tail get resumed.
				if (mbuffs.size() > 0) {
					printerNoPaper = false;
					if (nopaperPrintBuffs != null) {
						nopaperPrintBuffs.clear();
						nopaperPrintBuffs = null;
					}
				} else {
					if (printerNoPaper) {
						if (nopaperPrintBuffs != null && nopaperPrintBuffs.size() > 0) {
							// mbuffs now refers to the saved list itself. The finally block's
							// clear therefore empties it whenever this run does not replace it
							// with a new list.
							mbuffs = nopaperPrintBuffs;
						} else {
							return PrintRespCode.Print_NO_CONTENT;
						}
					} else {
						return PrintRespCode.Print_NO_CONTENT;
					}
				}

				// retry 停在第一条未打印成功的数据上
				for (; retry < mbuffs.size(); retry++) {
					// A paper-lack result leaves retry on the failing block. Any other failure
					// resets retry to 0, which matters only to the paper-lack branch below.
					code = PrinterCommand.getInstance().sendPrintData((byte) 0X4D, (byte) 0XFF, (byte) 0,
							mbuffs.get(retry).header, pv, mbuffs.get(retry).data);
					if (code != PrintRespCode.Print_Success) {
						if (code != PrintRespCode.Printer_PaperLack) {
							retry = 0;
						}
						break;
					}
				}

				// A successful resume drops the saved tail. If fresh data was sent, printerNoPaper
				// was already false.
				if (code == PrintRespCode.Print_Success) {
					if (printerNoPaper) {// 空纸打印成功后
						nopaperPrintBuffs.clear();
						nopaperPrintBuffs = null;
						printerNoPaper = false;
					}
				}

				// 处理缺纸
				if (code == PrintRespCode.Printer_PaperLack) {

					printerNoPaper = true;
					nopaperPrintBuffs = new ArrayList<Printer2.PrintBuff>();
					// The start backs up by up to two blocks, so the saved tail repeats blocks
					// sent just before the failure. A failure at index 5 saves from index 3, index
					// 2 saves from 1, and index 1 saves from 0.
					retry = (retry > 0) ? retry - 1 : retry;
					retry = (retry > 1) ? retry - 1 : retry;
					for (int i = retry; i < mbuffs.size(); i++) {
						nopaperPrintBuffs.add(mbuffs.get(i));
					}

				}

				// code is never null here, because mbuffs holds at least one block by this point.
				return code;
			} catch (SDKException e) {
				e.printStackTrace();
				return PrintRespCode.print_Unknow;
			} finally {
				// Runs on every exit path: the snapshot and queue are emptied and the busy flag is
				// released.
				mbuffs.clear();
				buffs.clear();
				isBusy = false;
			}
		}
	}

	/**
	 * One raster block. The header and data arrays are stored as passed, without copying.
	 */
	private class PrintBuff {
		byte[] header = new byte[6];
		byte[] data = new byte[0];
		int reserved = 0;

		public PrintBuff(byte[] header, byte[] data) {
			this.data = data;
			this.header = header;
		}
	}

	/**
	 * Walks each entity's text, measuring every character with a Paint set up for that entity, and
	 * accumulates the pen position in cw. A line wraps once cw would exceed 384. Each entity
	 * writes its offset onto the current line, so when entities share a line the last one wins.
	 * The result always holds at least one line.
	 */
	private List<TextLine> parseTextEntities(List<TextEntity> textEntities) {

		List<TextLine> lines = new ArrayList<TextLine>();
		int begin = 0;
		float cw = 0;

		lines.add(new TextLine());

		for (int k = 0; k < textEntities.size(); k++) {

			TextEntity textEntity = textEntities.get(k);
			lines.get(begin).offset = textEntity.offset;
			boolean newline = textEntity.newline;
			String text = textEntity.text;
			float multipleHeight = textEntity.multipleHeight;

			float multipleWidth = textEntity.multipleWidth;
			float engMultipleWidth = textEntity.engMultipeWidth;
			float engMultipleHeight = textEntity.engMultipeHeight;

			int fontsize_chn = parseTextSize(textEntity.fontsize);
			int fontsize_eng = parseTextSize(textEntity.engfontsize);

			// The size is scaled by the height multiplier, and the width comes from scaleX =
			// width/height. For example, base 24 with height 2 and width 1 gives size 48 and
			// scaleX 0.5: double height at normal width.
			int chnTextSize = (int) (fontsize_chn * multipleHeight);
			float chnScaleX = (float) (1.0 / multipleHeight * multipleWidth);

			int len = text.codePointCount(0, text.length());
			for (int i = 0; i < len;) {

				int codePoint = text.codePointAt(i);
				char c = text.charAt(i);

				Paint paint = new Paint();
				paint.setFakeBoldText(textEntity.isBoldFont);
				paint.setUnderlineText(textEntity.isUnderLined);

				int fontsize = chnTextSize;

				// Code points below 255 use the English font, size and multipliers. The period
				// (46) is forced to the default typeface, and its measured width gains two
				// getCode2Eoffset amounts below.
				if (codePoint < 255) {
					paint.setTypeface(getFontTypeFace(textEntity.engFontType, true));
					if (codePoint == 46) {
						paint.setTypeface(Typeface.DEFAULT);
					}

					float engScaleX = (float) (1.0 / engMultipleHeight * engMultipleWidth);
					fontsize = (int) (fontsize_eng * engMultipleHeight);
					paint.setTextSize(fontsize);
					paint.setTextScaleX(engScaleX);

				} else {
					paint.setTypeface(getFontTypeFace(textEntity.chnFontType, false));
					paint.setTextSize(chnTextSize);
					paint.setTextScaleX(chnScaleX);
				}
				float cl = paint.measureText(String.valueOf(c));
				if (codePoint == 46) {
					cl += getCode2Eoffset();
					cl += getCode2Eoffset();
				}

				// A newline character stores nothing and starts a fresh line with cw reset to 0.
				if (codePoint == '\n') {

					lines.add(new TextLine());
					begin++;
					cw = 0;

				} else {
					if (codePoint == '\r') {
						// A carriage return is measured as a space and stored as code point 20,
						// while text keeps the original char.
						cl = paint.measureText(String.valueOf(' '));
						codePoint = 20;
					}

					lines.get(begin).align = textEntity.align;
					lines.get(begin).text.append(c);
					lines.get(begin).codePoints.add(codePoint);

					cw += cl + wordSpacing;
					lines.get(begin).textWidth = cw;
					lines.get(begin).fontSize = fontsize;

					lines.get(begin).charWidths.add(cl);
					lines.get(begin).paints.add(paint);

					// The overflowing character is removed from this line and becomes the first
					// character of a new line. cw restarts at its width plus wordSpacing.
					if (cw > MAX_PX) {

						lines.get(begin).text.deleteCharAt(lines.get(begin).text.length() - 1);
						lines.get(begin).paints.remove(lines.get(begin).paints.size() - 1);
						lines.get(begin).codePoints.remove(lines.get(begin).codePoints.size() - 1);

						lines.get(begin).charWidths.remove(lines.get(begin).charWidths.size() - 1);

						lines.get(begin).textWidth -= cl;

						lines.add(new TextLine());
						begin++;
						cw = cl;
						cw += wordSpacing;

						lines.get(begin).align = textEntity.align;
						lines.get(begin).text.append(c);
						lines.get(begin).codePoints.add(codePoint);
						lines.get(begin).fontSize = fontsize;

						lines.get(begin).charWidths.add(cl);
						lines.get(begin).paints.add(paint);
					}
				}

				i += Character.charCount(codePoint);
			}

			// The entity's newline flag closes the line after its text, so the next entity starts
			// on a fresh line.
			if (newline) {
				lines.add(new TextLine());
				begin++;
				cw = 0;
			}
		}
		return lines;
	}

	/**
	 * The first pass sizes the bitmap. Each non-empty line takes its largest paint text size. An
	 * empty line reuses the previous non-empty line's size, or 24 if there was none. Each line
	 * also gets lineSpaceing, and 5 rows are added at the end. For example, two 24-size lines,
	 * then an empty one with spacing 4: 28+28+28+5 = 89.
	 */
	private Bitmap getDrawBitmap(List<TextLine> lines) {

		List<Float> lineHeights = new ArrayList<Float>();
		int bitmapHeight = 0;
		float textSize_Max = 0;
		for (int i = 0; i < lines.size(); i++) {
			TextLine line = lines.get(i);
			if ((line.text.length()) != 0) {
				textSize_Max = 0;
				for (int j = 0; j < line.text.length(); j++) {
					if (textSize_Max < line.paints.get(j).getTextSize()) {
						textSize_Max = line.paints.get(j).getTextSize();
					}
				}
				bitmapHeight += lineSpaceing + textSize_Max;
				lineHeights.add(textSize_Max);

			} else {
				if (textSize_Max == 0) {
					textSize_Max = 24;
				}
				bitmapHeight += lineSpaceing + textSize_Max;
				lineHeights.add(textSize_Max);
			}
		}

		bitmapHeight += 5;
		// The canvas is a fixed 384 wide, filled white so undrawn pixels print blank.
		Bitmap bitmap = Bitmap.createBitmap(MAX_PX, bitmapHeight, Bitmap.Config.RGB_565);
		bitmap.eraseColor(0xFFFFFFFF);
		Canvas canvas = new Canvas(bitmap);

		Paint textPaint = new Paint();
		// Index 0 always exists, because parseTextEntities always returns at least one line.
		textPaint.setTextSize(lineHeights.get(0));
		textPaint.getTextSize();
		float fontSpacing = textPaint.getFontMetrics().descent;
		float fy = 0;
		float fx = 0;

		// x starts at the line offset, or at the centered or right-aligned position computed from
		// textWidth. y advances by the line height plus spacing before drawing, because drawText
		// treats y as the baseline.
		for (int i = 0; i < lines.size(); i++) {
			TextLine line = lines.get(i);
			fx = line.offset;
			if (line.align == Align.CENTER) {
				fx = (MAX_PX - line.textWidth) / 2;
			}
			if (line.align == Align.RIGHT) {
				fx = MAX_PX - line.textWidth;
			}

			fy += lineHeights.get(i) + lineSpaceing;
			if ((line.text.length()) != 0) {
				for (int j = 0; j < line.text.length(); j++) {

					Paint paint = line.paints.get(j);
					int ch = line.codePoints.get(j);
					// The period is shifted right by one getCode2Eoffset before drawing.
					// Afterwards the pen moves two more offsets plus its stored width, which
					// already includes two.
					if (ch < 255) {
						if (ch == 46) {
							fx += getCode2Eoffset();
						}
					}

					textPaint.setTypeface(paint.getTypeface());
					textPaint.setTextSize(paint.getTextSize());
					textPaint.setTextScaleX(paint.getTextScaleX());
					textPaint.setFakeBoldText(paint.isFakeBoldText());
					textPaint.setUnderlineText(paint.isUnderlineText());
					canvas.drawText(String.valueOf(line.text.charAt(j)), fx, fy, textPaint);

					if (ch == 46) {
						fx += getCode2Eoffset();
						fx += getCode2Eoffset();
					}
					fx += line.charWidths.get(j);
				}

			} else {
				// An empty line draws a single space using whatever settings textPaint last had.
				canvas.drawText(" ", fx, fy, textPaint);
			}
		}
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();

		return bitmap;
	}

	/**
	 * Returns half the difference between a period's width in the SIMSUM typeface and in the
	 * default one, both at the default Paint size. The result is negative when the first is
	 * narrower. Two Paints are built on every call.
	 */
	private float getCode2Eoffset() {

		Paint paint_ = new Paint();
		paint_.setTypeface(Typeface.DEFAULT);
		float defaultWidth = paint_.measureText(String.valueOf((char) 46));
		paint_ = new Paint();
		paint_.setTypeface(getFontTypeFace(FontType.SIMSUM, true));
		float simsunWidth = paint_.measureText(String.valueOf((char) 46));
		return (simsunWidth - defaultWidth) / 2;
	}

	/**
	 * A null lattice falls back to 24, as does any value without its own case.
	 */
	private int parseTextSize(FontLattice fontLattice) {
		int sizeEng = 24;
		if (fontLattice != null) {
			switch (fontLattice) {
			case EIGHT:
				sizeEng = 8;
				break;
			case SIXTEEN:
				sizeEng = 16;
				break;
			case TWENTY_FOUR:
				sizeEng = 24;
				break;
			case THIRTY_TWO:
				sizeEng = 32;
				break;
			case FORTY_EIGHT:
				sizeEng = 48;
				break;
			default:
				sizeEng = 24;
				break;
			}
		}

		return sizeEng;
	}

	// ****************************************在8字库之上功能***************************************//
	// TextEntity FontType 映射字库
	public final static String SYSTEM_FONTS_SIMSUN_TTC = "system/fonts/simsun.ttc";
	public final static String SYSTEM_FONTS_SIMKAI_TTF = "system/fonts/SIMKAI.TTF";
	public final static String SYSTEM_FONTS_MSGOTHIC_TTC = "system/fonts/MSGOTHIC.TTC";

	/**
	 * Each font loads independently. A failure is only logged and leaves that field null.
	 */
	private void initTypefaces() {
		try {
			simsunTypeface = Typeface.createFromFile(Printer2.SYSTEM_FONTS_SIMSUN_TTC);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			simkaiTypeface = Typeface.createFromFile(Printer2.SYSTEM_FONTS_SIMKAI_TTF);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			fzzdxTypeface = Typeface.createFromFile(SYSTEM_FONT_FZZDX_TTF);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			msgothicTypeface = Typeface.createFromFile(Printer2.SYSTEM_FONTS_MSGOTHIC_TTC);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * English text starts from simsun, or fzzdx when simsun is null; Chinese text starts from
	 * DEFAULT. A matching case overrides the start and may set null if that font failed to load.
	 * MSGOTHIC applies only to English. A null fontType makes the switch throw, which the catch
	 * absorbs, so the starting typeface is returned.
	 */
	private Typeface getFontTypeFace(FontType fontType, boolean isEno) {
		Typeface typeface = Typeface.DEFAULT;
		if (isEno) {
			typeface = (simsunTypeface == null) ? fzzdxTypeface : simsunTypeface;
		}
		try {
			switch (fontType) {
			case SIMKAI:
				typeface = simkaiTypeface;
				break;
			case SIMSUM:
				typeface = simsunTypeface;
				break;
			case FZZDX:
				typeface = fzzdxTypeface;
				break;
			case DEFAULT:
				typeface = Typeface.DEFAULT;
				break;
			case MSGOTHIC:
				if (isEno) {
					typeface = msgothicTypeface;
				}
				break;

			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
		return typeface;

	}

	/**
	 * 
	 * @description 追加文本实体，打印前统一绘制为位图
	 * @param entity
	 *            文本实体
	 */
	public int appendTextEntity2(TextEntity entity) {

		// Copies the caller's fields into a new queued entity, so later edits to the caller's
		// object do not change it. The default sizes are written back into the caller's entity as
		// well. An English multiplier of -1 means "use the Chinese multiplier".
		TextEntity textEntity = new TextEntity();
		textEntity.chnFontType = entity.chnFontType;
		textEntity.engFontType = entity.engFontType;
		textEntity.align = entity.align;
		if (entity.fontsize == null) {// 未设置时，默认为24字号。
			entity.fontsize = FontLattice.TWENTY_FOUR;
		}
		textEntity.fontsize = entity.fontsize;

		if (entity.engfontsize == null) {// 未设置时，与中文字号相同
			entity.engfontsize = entity.fontsize;
		}
		textEntity.engfontsize = entity.engfontsize;

		textEntity.isBoldFont = entity.isBoldFont;
		textEntity.isUnderLined = entity.isUnderLined;
		textEntity.newline = entity.newline;
		textEntity.text = entity.text;

		textEntity.multipleWidth = entity.multipleWidth;
		textEntity.multipleHeight = entity.multipleHeight;

		textEntity.engMultipeWidth = entity.engMultipeWidth;
		textEntity.engMultipeHeight = entity.engMultipeHeight;

		if (entity.engMultipeWidth == -1) {
			textEntity.engMultipeWidth = entity.multipleWidth;
		}
		if (entity.engMultipeHeight == -1) {
			textEntity.engMultipeHeight = entity.multipleHeight;
		}

		textEntity.offset = entity.offset;

		if (textEntities == null) {
			return -1;
		}
		textEntities.add(textEntity);
		return 0;
	}

	/**
	 * 
	 * @description
	 * @param entity
	 * @return 0:成功<BR/>
	 *         -9999:输入为null<BR/>
	 *         -9998:加粗字库初始化失败<BR/>
	 *         -9997:普通字库初始化失败<BR/>
	 */
	public int appendTextEntity(TextEntity entity) {

		// Renders immediately with FreeType into buffs, bypassing textEntities. Text already
		// queued through appendTextEntity2 is not flushed here, so these lines enter buffs ahead
		// of it.
		if (entity == null) {
			return -9999;
		}

		String text = entity.text;
		boolean isBoldFont = entity.isBoldFont;
		FontLattice font = entity.fontsize;
		Align align = entity.align;

		// The flags are cleared on every call, so the font below is always reloaded, even when the
		// same style was used last time.
		if (boldInited || normalInited) {// 如果初始化过了，那么就先反初始化
			Log.d("", "mFreeTypeLib deinit");
			mFreeTypeLib.deinit();
			boldInited = false;
			normalInited = false;
		}
		if (isBoldFont) {// 加粗
			if (!boldInited) {// 加粗没有初始化
				int init;
				init = mFreeTypeLib.init(boldTTFPath);
				Log.d("", "mFreeTypeLib init");
				if (init != 0) {
					return -9998;
				}
				normalInited = false;
				boldInited = true;
			}
		} else {
			if (!normalInited) {// 普通的没有初始化过
				int init;
				init = mFreeTypeLib.init(SYSTEM_FONT_FZZDX_TTF);
				if (init != 0) {
					return -9997;
				}
				normalInited = true;
				boldInited = false;
			}
		}

		int ftl = 0;
		// EIGHT and any other unlisted lattice render at 16.
		switch (font) {
		case FORTY_EIGHT:
			ftl = 48;
			break;
		case THIRTY_TWO:
			ftl = 32;
			break;
		case TWENTY_FOUR:
			ftl = 24;
			break;
		case SIXTEEN:
		default:
			ftl = 16;
			break;
		}

		// Widths come from the size class: below 255 a character takes fontAlig*4 (half the size),
		// otherwise fontAlig*8. At size 24, fontAlig is 3, giving 12 and 24 pixels.
		int fontAlig = ftl / 8;

		int len = text.codePointCount(0, text.length());
		int begin = 0;// 当行打印的起始
		int totalStrWidth = 0;// 累计字符总长
		List<TextLine> lines = new ArrayList<TextLine>();
		lines.add(new TextLine());

		for (int i = 0; i < len;) {

			int codePoint = text.codePointAt(i);

			int width = 0;
			if (codePoint < 255) {
				width = fontAlig * 4;
			} else {
				width = fontAlig * 8;
			}

			if (codePoint == '\n') {// 进下一行
				lines.add(new TextLine());
				begin++;
				totalStrWidth = 0;
			} else {
				if (codePoint == '\r') {
					codePoint = 20;
				}

				lines.get(begin).codePoints.add(codePoint);
				totalStrWidth += width + wordSpacing;// 增加到文字数据列表
				lines.get(begin).width = totalStrWidth;// 增加打印宽度
				lines.get(begin).fontSize = ftl;// 增加字形大小

				// The character that overflows moves to a new line. The new line's width is set
				// when the next character is added.
				if (totalStrWidth > MAX_PX) {
					lines.get(begin).codePoints.remove(lines.get(begin).codePoints.size() - 1);
					lines.get(begin).width -= width;

					lines.add(new TextLine());// 重新起一行
					begin++;
					totalStrWidth = width + wordSpacing;// 重新初始化累加值
					lines.get(begin).codePoints.add(codePoint);// 第一个字数据
					lines.get(begin).fontSize = ftl;
				}

			}
			i += Character.charCount(codePoint);
		}

		// Each line becomes a glyph block, then an optional underline row, then optional blank
		// spacing rows, all aligned by the line's width.
		for (int i = 0; i < lines.size(); i++) {

			TextLine textLine = lines.get(i);
			int offset = 0;

			if (align == Align.CENTER) {// 设置字符串排列方式：居中？
				offset = (MAX_PX - textLine.width) / 2;
			}
			if (align == Align.RIGHT) {// 设置字符串排列方式：居右？
				offset = MAX_PX - textLine.width;
			}

			buffs.add(getBuff(offset, textLine));

			if (entity.isUnderLined) {// 底线
				addUnderLined(offset, textLine.width);
			}
			addLineSpace();
		}

		return 0;
	}

	/**
	 * Builds one pixel row of 384 dots, set from startX for len dots and cut off at 384. The row
	 * goes into buffs as a block with width 384 and height 1.
	 */
	private void addUnderLined(int startX, int len) {
		boolean[][] data = new boolean[1][MAX_PX];
		for (int x = 0; x < data[0].length; x++) {
			data[0][x] = false;
		}

		// 从起始位置开始画出文字宽度的底线
		for (int x = startX; x < startX + len && x < data[0].length; x++) {
			data[0][x] = true;
		}

		byte[] underLine = new byte[0];
		for (int i = 0; i < data.length; i++) {

			StringBuffer sb = new StringBuffer();
			for (int j = 0; j < data[i].length; j++) {
				if (data[i][j] == false) {
					sb.append(0);
				} else {
					sb.append(1);
				}
			}
			byte[] d = BinaryUtils.byte2String(sb.toString());
			underLine = ByteUtil.append(underLine, d);
		}

		byte[] header = new byte[6];
		byte[] widthBcd = BCDDecode.str2Bcd(String.format("%04d", data[0].length));
		System.arraycopy(widthBcd, 0, header, 0, 2);
		byte[] heightBcd = BCDDecode.str2Bcd(String.format("%04d", 1));
		System.arraycopy(heightBcd, 0, header, 2, 2);
		byte[] tail = { 0, 0 };
		System.arraycopy(tail, 0, header, 4, 2);

		buffs.add(new PrintBuff(header, underLine));

	}

	/**
	 * A shortcut through the FreeType path: left-aligned, not underlined, with default spacing.
	 */
	public int appendPrnStr(String text, FontLattice font, boolean isBoldFont) {
		TextEntity entity = new TextEntity();
		entity.fontsize = font;
		entity.isBoldFont = isBoldFont;
		entity.text = text;
		return appendTextEntity(entity);
	}

	/**
	 * 
	 * @description 缓冲区添加行间距（空白点行）
	 */
	private void addLineSpace() {
		// Adds a blank block of lineSpaceing rows with header width 1, the same shape as a type-0
		// paper feed. Values of 0 or less, and 99 or more, add nothing.
		if (lineSpaceing > 0 && lineSpaceing < 99) {
			byte[] pv = new byte[lineSpaceing * 1];
			buffs.add(getPrintBuff(1, lineSpaceing, pv));
		}
	}

	/**
	 * 
	 * @description 将一行文字的字形点阵写入打印数据
	 * @param offset
	 *            起始位置
	 * @param line
	 *            行对象
	 * @return 打印缓存
	 */
	private PrintBuff getBuff(int offset, TextLine line) {

		// The buffer is fontSize rows of 384 bits each: size 24 gives 24*48 = 1152 bytes. A
		// character that would end past 384 stops the rest of the line.
		int len = line.fontSize * MAX_PX / 8;
		byte[] lineData = new byte[len];
		for (int i = 0; i < len; i++) {
			lineData[i] = 0;
		}

		int advance = 0;
		for (int i = 0; i < (line.codePoints.size()); i++) {

			int ch = line.codePoints.get(i);
			// The glyph bitmap is read row-major, fontSize bits per row, using pointData = x +
			// fontSize*j.
			byte[] charMonoBitmap = mFreeTypeLib.getCharMonoBitmap(ch, line.fontSize);

			int charWidth = 0;
			if (ch < 255) {
				charWidth = (line.fontSize / 2);
			} else {
				charWidth = line.fontSize;
			}
			int charBegin = offset + advance;
			int charEnd = charWidth + advance + offset;
			if (charEnd > MAX_PX) {
				break;
			}
			advance += charWidth;

			// 像素写入位图数据
			if (charMonoBitmap != null) {
				for (int x = 0; x < (charEnd - charBegin); x++) {
					for (int j = 0; j < line.fontSize; j++) {
						// Example: a character starting at x 12, at row 3 and column 5, lands on
						// dot 12+1152+5 = 1169. That is byte 146, and setPointData applies mask
						// 0x40.
						int dotIndex = charBegin + j * MAX_PX + x;
						int pointData = x + (line.fontSize) * j;
						byte pixV = getPointData(charMonoBitmap, pointData);
						if (pixV != 0) {
							setPointData(lineData, dotIndex);
						}
					}
				}
			}

		}

		return getPrintBuff(MAX_PX, line.fontSize, lineData);
	}

	private byte getPointData(byte[] data, int index) {
		byte v = 0;
		// Bits are numbered from the most significant bit of each byte, matching setPointData.
		int bit = data[index / 8] & (0x01 << (7 - index % 8));
		if (bit != 0) {
			v = 1;
		}

		return v;
	}

	private void setPointData(byte[] data, int index) {
		int i = index / 8;
		// Indices past the end of the buffer are ignored, so glyph rows below the buffer are
		// dropped.
		if (i >= data.length) {
			return;
		}
		data[i] = (byte) (data[i] | (0x01 << (7 - (index % 8))));
		return;
	}

	/**
	 * 
	 * @description 行对象
	 */
	private class TextLine {
		/**
		 * width, codePoints and fontSize feed the FreeType path. textWidth, align, offset, text,
		 * paints and charWidths feed the bitmap path.
		 */
		int width = 0;// 文字打印所占宽度
		int fontSize = 0;// 打印字形大小（8、16、24、32）
		List<Integer> codePoints = new ArrayList<Integer>();
		float textWidth = 0;
		Align align = Align.LEFT;
		float spacing = 0;
		int offset = 0;

		StringBuffer text = new StringBuffer();// 打印的文本
		List<String> encodings = new ArrayList<String>();// 打印的文本编码
		List<Paint> paints = new ArrayList<Paint>();
		List<Float> charWidths = new ArrayList<Float>();

	}

	/**
	 * 黑印
	 * 
	 * @return
	 * @throws SDKException
	 */
	public PrintRespCode printBlack() throws SDKException {
		// Sends a fixed header with 1824 bytes of 0xFF directly to the printer. It bypasses buffs
		// and any queued content.
		String headerHex = "038400380000";
		byte[] pv = new byte[8];
		Arrays.fill(pv, (byte) 0xFF);
		byte[] blackRows = new byte[1824];
		Arrays.fill(blackRows, (byte) 0xFF);
		byte[] header = StringUtil.hexStr2Bytes(headerHex);
		return PrinterCommand.getInstance().sendPrintData((byte) 0X4D, (byte) 0XFF, (byte) 0, header, pv, blackRows);

	}

	/**
	 * 
	 * 
	 * @description 设置字体
	 * @param font
	 * @return
	 * @throws SDKException
	 */
	public boolean setFont(int font) throws SDKException {
		// The value is narrowed to a byte before it is sent.
		return PrinterCommand.getInstance().setFont((byte) font);
	}

	/**
	 * 默认的分割线
	 * 
	 * @description
	 * @return
	 */
	public TextEntity getSeparatorLinetEntity() {
		// Returns a centered line of hyphens at size 24. The caller can append it through either
		// text path.
		return new TextEntity("--------------------------------", FontLattice.TWENTY_FOUR, false, Align.CENTER);
	}

}
