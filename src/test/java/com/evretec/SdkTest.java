package com.evretec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.PowerManager;

import com.evretec.aidl.pinservice.OperationPinListener;
import com.evretec.command.Transfer;
import com.evretec.command.printer.PrinterCommand;
import com.evretec.controller.ICCardController;
import com.evretec.controller.IDCardController;
import com.evretec.controller.MagCardController;
import com.evretec.exception.SDKException;
import com.evretec.k21gpio.K21GpioController;
import com.evretec.smartposapi.DeviceMaster;
import com.evretec.smartposapi.card.CardReader;
import com.evretec.smartposapi.card.RfSearchCallback;
import com.evretec.smartposapi.emv.emvflow.EMVL2;
import com.evretec.smartposapi.emv.emvl2.PBOCData;
import com.evretec.smartposapi.emv.emvl2.TwiceAuthorResult;
import com.evretec.smartposapi.icc.Icc;
import com.evretec.smartposapi.magcard.Magcard;
import com.evretec.smartposapi.ped.PedTouchPin;
import com.evretec.smartposapi.printer.Align;
import com.evretec.smartposapi.printer.FontLattice;
import com.evretec.smartposapi.printer.PrintRespCode;
import com.evretec.smartposapi.printer.Printer2;
import com.evretec.smartposapi.printer.TextEntity;
import com.evretec.utils.StringUtil;
import com.evretec.utils.TlvUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.pkcs.CertificationRequest;
import org.bouncycastle.asn1.pkcs.CertificationRequestInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAKeyGenParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

import evretec.middleware.emvl2lib.EmvAid;
import evretec.middleware.emvl2lib.EmvCapk;
import evretec.middleware.emvl2lib.EmvRsaPubkey;
import evretec.middleware.emvl2lib.EmvSm2Pubkey;
import evretec.middleware.emvl2lib.emvl2convert.AidParamConvert;
import evretec.middleware.emvl2lib.emvl2convert.AidParamPacket;
import evretec.middleware.emvl2lib.emvl2convert.CapkConvert;
import evretec.middleware.ssl.HSM;

/** The POS SDK's jobs, from their public calls to their results on the terminal stand-in (Transfer). */
@RunWith(RobolectricTestRunner.class)
public class SdkTest {
    static final String PAN = "4761739001010010", TK1 = "B4761739001010010^VISA ACQUIRER TEST/CARD 01^3012201",
            TK2 = "4761739001010010=30122011143804400000", VISA = "A0000000031010", ELECTRON = "A0000000032010";
    // A Visa credit AID as a terminal management system sends it: limits, TACs, random selection, default DDOL.
    static final String AID_VISA = tlv("9F06", VISA) + tlv("DF01", "00") + tlv("9F09", "008C") + tlv("DF11", "DC4000A800")
            + tlv("DF12", "DC4004F800") + tlv("DF13", "0010000000") + tlv("9F1B", "00000000") + tlv("DF15", "00000000")
            + tlv("DF16", "14") + tlv("DF17", "0A") + tlv("DF14", "9F3704") + tlv("9F7B", "000000100000")
            + tlv("DF19", "000000100000") + tlv("DF20", "000999999999") + tlv("DF21", "000000100000");

    static String tlv(String tag, String value) {
        int n = value.length() / 2;
        return tag + (n > 255 ? String.format("82%04X", n) : n > 127 ? String.format("81%02X", n) : String.format("%02X", n)) + value;
    }

    static String hex(byte[] b) {
        return StringUtil.byte2HexStr(b);
    }

    static byte[] bytes(String hex) {
        return StringUtil.hexStr2Bytes(hex);
    }

    static String ascii(String s) {
        return hex(s.getBytes());
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static List<byte[][]> printed() {
        synchronized (PrinterCommand.RECEIVED) {
            List<byte[][]> b = new ArrayList<>(PrinterCommand.RECEIVED);
            PrinterCommand.RECEIVED.clear();
            return b;
        }
    }

    // The printed blocks as 384-dot rows of ARGB pixels (BCD height in header bytes 2-3).
    static int[] dots(List<byte[][]> blocks) {
        List<Integer> px = new ArrayList<>();
        for (byte[][] b : blocks) {
            int rows = Integer.parseInt(hex(b[0]).substring(4, 8)), w = b[1].length / rows;
            for (int i = 0; i < rows * 384; i++)
                px.add((b[1][i / 384 * w + i % 384 / 8] & 0x80 >> i % 8) != 0 ? 0xFF000000 : 0xFFFFFFFF);
        }
        return px.stream().mapToInt(Integer::intValue).toArray();
    }

    static String decode(List<byte[][]> blocks) throws Exception {
        int[] px = dots(blocks);
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(384, px.length / 384, px))),
                Collections.singletonMap(DecodeHintType.TRY_HARDER, true)).getText();
    }

    @Test
    public void j28Printer2ImprimeTextoImagenCodigosPapelYGris() throws Exception {
        Printer2 p = Printer2.getInstance();
        assertEquals(PrintRespCode.Print_Success, p.initPrinter()); // both fonts found
        printed();
        assertEquals(0, p.appendPrnStr("ARMENIA - CALI", FontLattice.TWENTY_FOUR, false)); // FreeType glyphs
        assertEquals(0, p.appendTextEntity2(new TextEntity("TIQUETE 000123", FontLattice.THIRTY_TWO, true, Align.CENTER)));
        assertEquals(PrintRespCode.Print_Success, p.startPrint());
        List<byte[][]> text = printed();
        assertEquals("038400240000", hex(text.get(0)[0]));
        int[] line = dots(text.subList(0, 1)), entity = dots(text.subList(1, text.size()));
        int left = 384, right = 0, ink = 0;
        for (int i = 0; i < line.length; i++) if (line[i] == 0xFF000000) ink++;
        for (int i = 0; i < entity.length; i++)
            if (entity[i] == 0xFF000000) {
                left = Math.min(left, i % 384);
                right = Math.max(right, i % 384);
            }
        assertTrue(ink > 200 && right > left + 150);
        assertEquals(383 - right, left, 16); // centred

        Bitmap img = Bitmap.createBitmap(768, 64, Bitmap.Config.ARGB_8888); // left half black
        img.eraseColor(Color.WHITE);
        Paint black = new Paint();
        black.setColor(Color.BLACK);
        new Canvas(img).drawRect(0, 0, 384, 64, black);
        assertEquals(0, p.appendImage(img));
        assertEquals(PrintRespCode.Print_Success, p.startPrint());
        List<byte[][]> image = printed();
        assertEquals("038400320000", hex(image.get(0)[0])); // scaled to 384 x 32
        assertEquals("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF000000000000000000000000000000000000000000000000",
                hex(Arrays.copyOf(image.get(0)[1], 48)));

        assertEquals(PrintRespCode.Print_Success, p.printQrCode(240, 240, 72, "https://taquilla.example/t/000123"));
        assertEquals("https://taquilla.example/t/000123", decode(printed()));
        assertEquals(PrintRespCode.Print_Success, p.printBarCode(360, 80, 12, 0, "TQ000123"));
        assertEquals("TQ000123", decode(printed()));

        assertEquals(PrintRespCode.Printer_Fail, p.takePaper(2, 1)); // only types 0 and 1
        assertEquals(PrintRespCode.Printer_Fail, p.appendTakePaper(2, 1));
        assertEquals(PrintRespCode.Print_Success, p.takePaper(0, 2)); // 2 x 24 blank rows
        assertEquals(PrintRespCode.Print_Success, p.appendTakePaper(1, 16));
        assertEquals(PrintRespCode.Print_Success, p.startPrint());
        assertTrue(p.takePaperLine(3));
        assertEquals(PrintRespCode.Print_Success, p.printBlack());
        assertEquals(PrintRespCode.Print_Success, p.checkBlackmark());
        List<byte[][]> feed = printed();
        assertEquals("000100480000 000800160000 038400380000", hex(feed.get(0)[0]) + " " + hex(feed.get(1)[0]) + " " + hex(feed.get(2)[0]));
        byte[] mark = new byte[1824];
        Arrays.fill(mark, (byte) 0xFF);
        assertArrayEquals(mark, feed.get(2)[1]);

        File cfg = new File("data/Socsiconfig/print_greyscale.cfg"); // relative, as on the terminal (cwd /)
        assertFalse(p.setSystemPrintGrayLevel(5)); // no configuration file: nothing to overwrite
        assertEquals(-1, p.getSystemPrintGrayLevel());
        cfg.getParentFile().mkdirs();
        Files.write(cfg.toPath(), "3".getBytes());
        try {
            assertTrue(p.setSystemPrintGrayLevel(5));
            assertEquals(5, p.getSystemPrintGrayLevel());
            p.appendPrnStr("GRIS 5", FontLattice.SIXTEEN, true);
            assertEquals(PrintRespCode.Print_Success, p.startPrint());
            assertEquals(5, PrinterCommand.density); // applied before printing
            assertTrue(p.setPrintConcentration(12));
            assertEquals(7, PrinterCommand.density); // 8..15 clamp to 7
            p.setPrintConcentration(16);
            fail();
        } catch (SDKException e) {
            assertEquals(SDKException.SDK_CMD_ERROR_PARAM, e.code);
        } finally {
            cfg.delete();
            cfg.getParentFile().delete();
            cfg.getParentFile().getParentFile().delete();
            printed();
        }
    }

    @Test
    public void j29LeeTarjetasMagneticaIcRfYCedula() throws Exception {
        BlockingQueue<Object> found = new LinkedBlockingQueue<>();
        CardReader reader = CardReader.getInstance();
        reader.setMagCardSearchCallback(found::add);
        reader.setIcCardSearchCallback(found::add);
        reader.setRfSearchCallback((result, type, snr, atqa) -> found.add(result + " " + type + " " + hex(snr)));
        try {
            Transfer.presentMagCard(TK1, TK2, null);
            reader.searchCard(0x01, 5);
            assertEquals(0x00, found.poll(5, TimeUnit.SECONDS)); // swiped
            assertEquals(TK2, MagCardController.getInstance(app()).read().getTk2());
            assertEquals(1, MagCardController.getInstance().search2(0x01, 5));
            assertEquals(1, Magcard.getInstance().search(5000));
            assertEquals(TK1, Magcard.getInstance().read((byte) 1).getTk1());

            byte[] atr = bytes("3B6800000073C84013009000");
            String fci = tlv("6F", tlv("84", ascii("1PAY.SYS.DDF01")) + tlv("A5", tlv("88", "01"))) + "9000";
            reader.searchCard(0x02, 5);
            Thread.sleep(400);
            assertNull(found.poll()); // no IC card yet: still searching
            Transfer.presentIcCard(atr);
            assertEquals(0, found.poll(5, TimeUnit.SECONDS)); // inserted after the search began
            Transfer.presentIcCard(atr, "00A404000E" + ascii("1PAY.SYS.DDF01"), fci);
            reader.searchCard(0x02, 5);
            assertEquals(0, found.poll(5, TimeUnit.SECONDS)); // inserted
            assertEquals(0x01, Icc.getInstance().checkCardOn((byte) 0));
            assertArrayEquals(atr, Icc.getInstance().init(Icc.INIT_TYEP_IC));
            assertEquals(fci, hex(Icc.getInstance().IsoCommand(Icc.INIT_TYEP_IC, bytes("00A404000E" + ascii("1PAY.SYS.DDF01") + "00"))));
            ICCardController ic = ICCardController.getInstance(app());
            assertArrayEquals(new byte[] { 1 }, ic.checkCard(ICCardController.CardType.ICC_CARD_0, 5));
            assertArrayEquals(atr, ic.iccPowerUp(ICCardController.CardType.ICC_CARD_0));
            assertTrue(ic.iccPowerDown(ICCardController.CardType.ICC_CARD_0));
            try {
                Icc.getInstance().IsoCommand(Icc.INIT_TYEP_IC, bytes("0084000008")); // powered down
                fail();
            } catch (SDKException e) {
                assertEquals(SDKException.TERMINAL_CMD_RSP_CODE_ERR_OTHER, e.code);
            }

            Transfer.presentRfCard((byte) 0x04, bytes("8A3F2C1D"), bytes("0004"));
            reader.searchCard(0x04, 5);
            assertEquals(RfSearchCallback.RESULT_SUCCESS + " 4 8A3F2C1D", found.poll(5, TimeUnit.SECONDS));
            assertEquals(0x11, Icc.getInstance().checkCardOn((byte) 1));
            assertEquals("8A3F2C1D", Magcard.getInstance().readM1Card(5000));

            Transfer.presentIdCard();
            IDCardController id = IDCardController.getInstance(app());
            assertEquals(0, id.readIDCard(5).a());
            assertEquals(0, id.readIDCard2(5).a());
            assertTrue(id.isPowerUpForIDCard());
            Transfer.removeCard();
            try {
                id.readIDCard(1);
                fail();
            } catch (SDKException e) {
                assertEquals(SDKException.TERMINAL_CMD_RSP_CODE_ERR_TIMEOUT, e.code);
            }
            try {
                MagCardController.getInstance().search2(0x02, 1); // no IC card inserted
                fail();
            } catch (SDKException e) {
                assertEquals(SDKException.TERMINAL_CMD_RSP_CODE_ERR_TIMEOUT, e.code);
            }
        } finally {
            Transfer.removeCard();
        }
    }

    // A CAPK in the terminal management format: RID, index, expiry, RSA modulus and exponent, SHA-1 checksum, RSA.
    static String capk(String rid, String index, byte[] modulus, byte[] exponent) throws Exception {
        byte[] sum = MessageDigest.getInstance("SHA-1").digest(bytes(rid + index + hex(modulus) + hex(exponent)));
        return tlv("9F06", rid) + tlv("9F22", index) + tlv("DF05", "20301231") + tlv("DF06", "01") + tlv("DF02", hex(modulus))
                + tlv("DF04", hex(exponent)) + tlv("DF03", hex(sum)) + tlv("DF07", "01");
    }

    static RSAPublicKey rsa(int bits) throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(new RSAKeyGenParameterSpec(bits, BigInteger.valueOf(3)));
        return (RSAPublicKey) g.generateKeyPair().getPublic();
    }

    static byte[] unsigned(BigInteger n) {
        byte[] b = n.toByteArray();
        return b[0] == 0 ? Arrays.copyOfRange(b, 1, b.length) : b;
    }

    @Test
    public void j30FlujoEmvL2HastaSuFin() throws Exception {
        EMVL2 emv = EMVL2.getInstance();
        assertEquals(0, emv.init(app(), app().getPackageName()));
        assertTrue(emv.operateAID((byte) 1, null));
        assertTrue(emv.operateAID((byte) 2, AID_VISA));
        assertTrue(emv.operateAID((byte) 2, tlv("9F06", ELECTRON) + tlv("DF01", "00") + tlv("9F09", "008C")
                + tlv("DF11", "DC4000A800") + tlv("DF12", "DC4004F800") + tlv("DF13", "0010000000") + tlv("9F1B", "00000000")
                + tlv("DF15", "00000000") + tlv("DF16", "00") + tlv("DF17", "00")));
        RSAPublicKey ca = rsa(1984);
        String capk = capk("A000000003", "92", unsigned(ca.getModulus()), unsigned(ca.getPublicExponent()));
        assertTrue(emv.operateRID((byte) 1, null));
        assertTrue(emv.operateRID((byte) 2, capk));
        assertTrue(emv.setParam(bytes(tlv("9F33", "E0F8C8") + tlv("9F15", "4111") + tlv("9F16", ascii("TAQUILLA0000001"))
                + tlv("9F4E", ascii("EXPRESO ARMENIA")) + tlv("9F1C", ascii("TQ000001")) + tlv("9F35", "22") + tlv("9F3C", "0170")
                + tlv("9F3D", "02") + tlv("5F2A", "0170") + tlv("5F36", "02") + tlv("9F1A", "0170") + tlv("9F40", "6000F0A001"))));

        String cdol1 = "9F02069F03069F1A0295055F2A029A039C019F3704", cdol2 = "8A029F02069F03069F1A0295055F2A029A039C019F3704";
        String issuerCert = hex(Arrays.copyOf(MessageDigest.getInstance("SHA-512").digest(bytes(PAN)), 248)); // 1984-bit issuer key certificate
        Transfer.presentIcCard(bytes("3B6800000073C84013009000"),
                "00A4040007" + VISA, tlv("6F", tlv("84", VISA) + tlv("A5", tlv("50", ascii("VISA CREDIT")) + tlv("87", "01") + tlv("9F38", "9F1A02"))) + "9000",
                "00A4040007" + ELECTRON, tlv("6F", tlv("84", ELECTRON) + tlv("A5", tlv("50", ascii("VISA ELECTRON")))) + "9000",
                "80A80000048302017000", tlv("77", tlv("82", "1800") + tlv("94", "08010100")) + "9000",
                "00B2010C", tlv("70", tlv("57", "4761739001010010D30122011143804400000F") + tlv("5A", PAN) + tlv("5F24", "301231")
                        + tlv("5F34", "01") + tlv("8C", cdol1) + tlv("8D", cdol2) + tlv("8F", "92") + tlv("90", issuerCert) + tlv("9F32", "03")) + "9000",
                "80AE80", tlv("77", tlv("9F27", "80") + tlv("9F36", "0001") + tlv("9F26", "1A2B3C4D5E6F7081") + tlv("9F10", "06010A03A00000")) + "9000",
                "80AE40", tlv("77", tlv("9F27", "40") + tlv("9F36", "0001") + tlv("9F26", "8877665544332211") + tlv("9F10", "06010A03600000")) + "9000",
                "80CA9F17", tlv("9F17", "03") + "9000");
        PBOCData tx = new PBOCData();
        tx.setAmount(1000);
        tx.setTransType((byte) 0x00);
        tx.setTradeDate("250314");
        tx.setTradeTime("101500");
        tx.setInputType(2);
        BlockingQueue<String> asked = new LinkedBlockingQueue<>();
        try {
            emv.beginExecuteProcess(tx, (code, b) -> {
                try { // each question answered as the kernel expects
                    if (code == EMVL2.CALLBACKRESULT_CODE_CHOOSE_AID) {
                        asked.add(b.getString(EMVL2.KEY_CHOOSE_APP));
                        emv.chooseAid((byte) 1, 0);
                    } else if (code == EMVL2.CALLBACKRESULT_CODE_CARDNO_CHECK) {
                        asked.add(b.getString(EMVL2.KEY_CARDNO_CHECK));
                        emv.cardNoCheck((byte) 1);
                    } else if (code == EMVL2.CALLBACKRESULT_CODE_RISK_MANAGE) {
                        asked.add(b.getString(EMVL2.KEY_RISK_MANAGE));
                        emv.riskManage((byte) 0, 1000);
                    } else if (code == EMVL2.CALLBACKRESULT_CODE_INPUT_PIN) {
                        asked.add(b.getString(EMVL2.KEY_PIN_TYPE));
                        emv.inputPin((byte) 0, (byte) 0, (byte) 4, "0", "1234", (byte) 1);
                    } else asked.add(b.getString(EMVL2.KEY_FIRST_RESULT));
                } catch (SDKException e) {
                    asked.add(e.toString());
                }
            });
            assertEquals("VISA CREDIT|VISA ELECTRON|", asked.poll(10, TimeUnit.SECONDS));
            assertEquals(PAN, asked.poll(10, TimeUnit.SECONDS));
            assertEquals(Map.of("5A", PAN, "5F34", "01"), TlvUtil.tlvToMap(asked.poll(10, TimeUnit.SECONDS)));
            assertEquals(EMVL2.PINTYPE_CODE_ONLINE, asked.poll(10, TimeUnit.SECONDS));
            assertEquals("DF7501" + EMVL2.RESULT_CODE_IC_ONLINE, asked.poll(10, TimeUnit.SECONDS)); // ARQC: go online

            Map<String, String> k = TlvUtil.tlvToMap(emv.getTLVData(bytes(tlv("DF35", "9F279F269F02909F1A"))));
            assertEquals("80", k.get("9F27"));
            assertEquals("1A2B3C4D5E6F7081", k.get("9F26"));
            assertEquals("000000001000", k.get("9F02"));
            assertEquals(issuerCert, k.get("90")); // 248 bytes: long lengths both ways
            assertEquals("9F170103", hex(emv.getTag(bytes("9F17"), 0))); // GET DATA from the card
            assertEquals("9F1A020170", hex(emv.getTag(bytes("9F1A"), 2))); // terminal configuration

            TwiceAuthorResult online = emv.twiceAuthorization("00", tlv("91", "11223344556677883030"));
            assertEquals(EMVL2.RESULT_CODE_ACCEPT, online.getStatus()); // TC after the host's approval
            Map<String, String> after = TlvUtil.tlvToMap(online.getTlv());
            assertEquals("40", after.get("9F27"));
            assertEquals("3030", after.get("8A"));
            assertEquals(VISA, after.get("4F"));
            assertTrue(emv.endPBOC());
            assertEquals(0, emv.getTLVData(bytes(tlv("DF35", "9F27"))).length);

            assertEquals(1, emv.getRID().length);
            assertTrue(emv.operateRID((byte) 3, tlv("9F06", "A000000003") + tlv("9F22", "92")));
            assertNull(emv.getRID());
            assertTrue(emv.operateAID((byte) 3, ELECTRON));
            assertEquals(1, emv.getAID().length);
        } finally {
            Transfer.removeCard();
        }
    }

    @Test
    public void conversionesAidCapkYTlv() throws Exception {
        // AID: three-byte tag DF8101 skipped, every parameter read, and packed back to the same values
        EmvAid aid = new AidParamConvert(tlv("DF8101", "0102") + AID_VISA).getData();
        assertEquals(VISA + " 00 008C DC4000A800 DC4004F800 0010000000 00000000 000999999999 000000100000 20 10 9F3704",
                hex(aid.getAid()) + " " + hex(new byte[] { aid.getAppSelIndicator() }) + " " + hex(aid.getAppVer()) + " " + hex(aid.getTacDefault())
                        + " " + hex(aid.getTacOnline()) + " " + hex(aid.getTacDenial()) + " " + hex(aid.getFloorLimit()) + " "
                        + hex(aid.getClLimit()) + " " + hex(aid.getCvmLimit()) + " " + aid.getMaxTargetPercent() + " "
                        + aid.getTargetPerent() + " " + hex(aid.getDefaultDDOL()));
        Map<String, String> packed = TlvUtil.tlvToMap(new AidParamPacket(aid).packet());
        assertEquals(TlvUtil.tlvToMap(AID_VISA), packed);
        // absent and empty tags: no limits, selection indicator and percentages 0, no DDOL
        EmvAid bare = new AidParamConvert(bytes(tlv("9F06", ELECTRON) + tlv("DF01", "") + tlv("9F09", "0001"))).getData();
        assertEquals(0, bare.getAppSelIndicator() + bare.getMaxTargetPercent() + bare.getTargetPerent() + bare.getDefaultDDOL().length);
        assertNull(bare.getFloorLimit());
        assertNull(bare.getEcLimit());
        try {
            new AidParamPacket(bare); // packing needs the TACs, floor limit and threshold
            fail();
        } catch (NullPointerException expected) {
        }

        // CAPK: 1984-bit RSA key (81 F8 length), SM2 key, missing tags
        RSAPublicKey key = rsa(1984);
        EmvCapk capk = new CapkConvert(capk("A000000003", "92", unsigned(key.getModulus()), unsigned(key.getPublicExponent()))).getCapk();
        assertTrue(capk.getPubkey() instanceof EmvRsaPubkey);
        assertEquals(key.getModulus(), new BigInteger(1, capk.getPubkey().getModulus()));
        assertEquals("A000000003 92 03 20301231", hex(capk.getRid()) + " " + hex(new byte[] { capk.getIndex() }) + " "
                + hex(capk.getPubkey().getExponent()) + " " + hex(capk.getExpiry()));
        String sm2 = capk("A000000333", "0B", bytes(hex(unsigned(key.getModulus())).substring(0, 128)), new byte[0]).replace("DF070101", "DF070104");
        assertTrue(new CapkConvert(sm2).getCapk().getPubkey() instanceof EmvSm2Pubkey);
        try {
            new CapkConvert(tlv("9F06", "A000000003") + tlv("9F22", "92"));
            fail();
        } catch (NullPointerException expected) {
        }

        // bad input: a value cut short, odd or non-hex text
        for (String bad : new String[] { "9F0607A0000000", "9F0607A00000000310100", "9F0602ZZZZ" })
            try {
                new AidParamConvert(bad);
                fail(bad);
            } catch (IllegalArgumentException expected) {
            }

        // EMVL2's own TLV branches: empty parameters, absent DF35, 9F22 index, unknown configuration tag
        EMVL2 emv = EMVL2.getInstance();
        emv.init(app(), app().getPackageName());
        try {
            emv.operateAID((byte) 2, "");
            fail();
        } catch (SDKException e) {
            assertEquals(SDKException.SDK_CMD_ERROR_PARAM, e.code);
        }
        assertFalse(emv.operateAID((byte) 3, ""));
        assertFalse(emv.operateRID((byte) 3, tlv("9F06", "A000000003")));
        assertFalse(emv.setParam(null));
        assertNull(emv.getTLVData(bytes(tlv("9F35", "22"))));
        assertNull(emv.getTag(bytes("9F99"), 2));
        assertNull(emv.getTag(null, 1));
    }

    @Test
    public void j31PinEnPantallaTactil() throws Exception {
        SoSDKManager rom = new SoSDKManager();
        Context ctx = new ContextWrapper(app()) { // the vendor ROM's service
            @Override
            public Object getSystemService(String name) {
                return "SoSDKService".equals(name) ? rom : super.getSystemService(name);
            }
        };
        PedTouchPin pad = PedTouchPin.getInstance(ctx);
        String keys = new String(pad.setPinPadLayout(layout(400))); // the digit on each slot, ';' on function slots
        assertTrue(keys, keys.matches("\\d{3};\\d{3};\\d{3};\\d"));
        assertEquals(10, keys.chars().filter(Character::isDigit).distinct().count());
        Transfer.loadWorkKey(1, bytes("0123456789ABCDEFFEDCBA9876543210"));
        BlockingQueue<Object> got = new LinkedBlockingQueue<>();
        List<Integer> lens = Collections.synchronizedList(new ArrayList<>());
        OperationPinListener listener = new OperationPinListener() {
            public void onInput(int len) { lens.add(len); }
            public void onConfirm(byte[] pinBlock, boolean isNonePin) { got.add(pinBlock); }
            public void onCancel() { got.add("cancel"); }
            public void onError(int errorCode) { got.add(errorCode); }
        };
        pad.startPinInput(1, PAN, new byte[] { 4, 5, 6 }, listener);
        assertTrue(rom.getStatusbarState()); // locked while the pad is in use
        for (char c : "129".toCharArray()) touch(keys.indexOf(c));
        touch(7); // delete
        for (char c : "34".toCharArray()) touch(keys.indexOf(c));
        touch(14); // confirm
        byte[] block = (byte[]) got.poll(10, TimeUnit.SECONDS);
        assertEquals(Arrays.asList(1, 2, 3, 2, 3, 4), lens);
        assertEquals("041234FFFFFFFFFF", pin(block)); // ISO 9564 format 0
        assertFalse(rom.getStatusbarState()); // released

        keys = new String(pad.setPinPadLayout(layout(300))); // laid out again, a row higher
        pad.startPinInput(1, PAN, new byte[] { 4, 5, 6 }, listener);
        PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
        pad.startPinInput(1, PAN, new byte[] { 4, 5, 6 }, listener); // started again before a release
        for (char c : "5678".toCharArray()) touch(keys.indexOf(c), 300);
        touch(14, 300);
        assertEquals("045678FFFFFFFFFF", pin((byte[]) got.poll(10, TimeUnit.SECONDS))); // the new layout's keys
        assertFalse(first.isHeld()); // the screen is let go
        assertFalse(rom.getStatusbarState()); // as before the first takeover

        pad.startPinInput(1, PAN, new byte[] { 4, 5, 6 }, listener);
        touch(3, 300); // cancel
        assertEquals("cancel", got.poll(10, TimeUnit.SECONDS));
    }

    static byte[] layout(int top) { // 15 key slots, 4 to a row, 90 x 100 dots from y=top: left, top, right, bottom
        byte[] layout = new byte[120];
        for (int i = 0; i < 60; i++) {
            int s = i / 4, v = new int[] { s % 4 * 90, top + s / 4 * 100, s % 4 * 90 + 90, top + 100 + s / 4 * 100 }[i % 4];
            layout[2 * i] = (byte) (v >> 8);
            layout[2 * i + 1] = (byte) v;
        }
        return layout;
    }

    static String pin(byte[] block) throws Exception { // the clear PIN field of a block under working key 1
        Cipher des = Cipher.getInstance("DESede/ECB/NoPadding");
        des.init(Cipher.DECRYPT_MODE, new SecretKeySpec(bytes("0123456789ABCDEFFEDCBA98765432100123456789ABCDEF"), "DESede"));
        byte[] clear = des.doFinal(block), panField = bytes("0000173900101001");
        for (int i = 0; i < 8; i++) clear[i] ^= panField[i];
        return hex(clear);
    }

    static void touch(int slot) {
        touch(slot, 400);
    }

    static void touch(int slot, int top) {
        Transfer.touch(slot % 4 * 90 + 45, top + 50 + slot / 4 * 100);
    }

    @Test
    public void j32GpioK21YArranqueDelEquipo() {
        assertTrue(DeviceMaster.getInstance().init(app()));
        ShadowBuild.setModel("X990");
        K21GpioController k = new K21GpioController();
        assertEquals(0, k.K21PowerOn());
        assertEquals(0, k.setGpioDirectionOut());
        assertEquals(1, k.getGpioDirection());
        assertEquals(0, k.safetyUpdateSystem(1));
        assertEquals(1, k.getSafeValue());
        assertEquals(0, k.setGpioDirectionIn()); // pin 3 in, value 1
        assertEquals(0, k.getGpioDirection());
        assertEquals(0, k.K21PowerOff());
        ShadowBuild.setModel("HI96");
        assertEquals(0, new K21GpioController().K21PowerOn()); // the driver's 1 is success
        ShadowBuild.setModel("P990-XD");
        assertEquals(-1, new K21GpioController().getSafeValue()); // no safety pin
    }

    @Test
    public void j33HsmClavesCsrCifradoAzarYCertificados() throws Exception {
        HSM hsm = HSM.getInstance();
        assertFalse(hsm.isTampered());
        byte[] random = hsm.generateRandom(16);
        assertEquals(16, random.length);
        assertFalse(Arrays.equals(random, hsm.generateRandom(16)));

        assertEquals(0, hsm.generateKeyPair("term01", 2048));
        String pem = new String(hsm.generateCSR("term01"));
        assertTrue(pem.startsWith("-----BEGIN CERTIFICATE REQUEST-----\n"));
        CertificationRequest csr = CertificationRequest.getInstance(Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", "")));
        CertificationRequestInfo info = csr.getCertificationRequestInfo();
        assertEquals("CN=EVRETEC CA,O=EVRETEC,C=CN", new X500Principal(info.getSubject().getEncoded()).getName());
        PublicKey pub = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(info.getSubjectPublicKeyInfo().getEncoded()));
        Signature sig = Signature.getInstance("SHA256withRSA");
        sig.initVerify(pub);
        sig.update(info.getEncoded());
        assertTrue(sig.verify(csr.getSignature().getOctets())); // signed with the pair's private key

        byte[] data = "TIQUETE 000123".getBytes();
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, pub);
        assertArrayEquals(data, rsa.doFinal(hsm.encrypt("term01", data)));
        rsa.init(Cipher.ENCRYPT_MODE, pub);
        assertArrayEquals(data, hsm.decrypt("term01", rsa.doFinal(data)));

        // a CA signs the request; the terminal keeps its certificate and gives it back as DER and PEM
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(2048);
        V3TBSCertificateGenerator tbs = new V3TBSCertificateGenerator();
        AlgorithmIdentifier alg = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption, DERNull.INSTANCE);
        tbs.setSerialNumber(new ASN1Integer(1));
        tbs.setSignature(alg);
        tbs.setIssuer(new X500Name("CN=TAQUILLA TEST CA"));
        tbs.setSubject(info.getSubject());
        tbs.setStartDate(new Time(new Date()));
        tbs.setEndDate(new Time(new Date(System.currentTimeMillis() + 86400000L)));
        tbs.setSubjectPublicKeyInfo(info.getSubjectPublicKeyInfo());
        TBSCertificate t = tbs.generateTBSCertificate();
        Signature ca = Signature.getInstance("SHA256withRSA");
        ca.initSign(g.generateKeyPair().getPrivate());
        ca.update(t.getEncoded());
        byte[] cert = new DERSequence(new ASN1Encodable[] { t, alg, new DERBitString(ca.sign()) }).getEncoded();

        assertEquals(0, hsm.queryCertificates(app(), HSM.CERT_TYPE_PUBLIC_KEY).length); // none stored yet
        assertTrue(hsm.injectPublicKeyCertificate(app(), "term01", "terminal", cert, HSM.CERT_FORMAT_DER));
        byte[] der = hsm.getCertificate(app(), HSM.CERT_TYPE_PUBLIC_KEY, "term01", HSM.CERT_FORMAT_DER);
        assertArrayEquals(cert, der);
        assertEquals(pub, ((X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der))).getPublicKey());
        byte[] pemCert = hsm.getCertificate(app(), HSM.CERT_TYPE_PUBLIC_KEY, "term01", HSM.CERT_FORMAT_PEM);
        assertArrayEquals(cert, CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(pemCert)).getEncoded());
        assertArrayEquals(new String[] { "term01" }, hsm.queryCertificates(app(), HSM.CERT_TYPE_PUBLIC_KEY));
        assertTrue(hsm.deleteCertificate(app(), HSM.CERT_TYPE_PUBLIC_KEY, "term01"));
        assertEquals(0, hsm.queryCertificates(app(), HSM.CERT_TYPE_PUBLIC_KEY).length);

        assertTrue(hsm.deleteKeyPair("term01"));
        assertNull(hsm.encrypt("term01", data)); // no key any more
    }
}
