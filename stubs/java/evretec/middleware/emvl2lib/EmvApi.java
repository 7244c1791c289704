// Stands in for the terminal's EMV L2 kernel: a plain kernel that runs the transaction with real APDUs
// against the chip card presented to the terminal stand-in (Transfer): SELECT of each loaded AID, GET
// PROCESSING OPTIONS (PDOL), READ RECORD over the AFL, GENERATE AC (CDOL1; CDOL2 after the host's answer).
// Offline data authentication, the CVM list, issuer scripts and the card log are not stood in.
package evretec.middleware.emvl2lib;

import com.evretec.command.Transfer;
import com.evretec.smartposapi.emv2.AsyncEmvCallback;
import com.evretec.smartposapi.emv2.EmvL2;
import com.evretec.utils.BCDDecode;
import com.evretec.utils.StringUtil;
import com.evretec.utils.TlvUtil;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class EmvApi {
    public final List<EmvAid> aids = new ArrayList<>();
    public final List<EmvCapk> capks = new ArrayList<>();
    public EmvTermConfig config;
    private final Map<String, String> data = new ConcurrentHashMap<>(); // kernel data: hex tag -> hex value
    private final BlockingQueue<Integer> answers = new LinkedBlockingQueue<>();
    private final Handler handler = new Handler();

    public int deleteAid(byte[] aid) {
        return aids.removeIf(a -> Arrays.equals(a.getAid(), aid)) ? 0 : -1;
    }

    public int getAidsNum() {
        return aids.size();
    }

    public EmvAid getAid(int i) {
        return aids.get(i);
    }

    public int getCapksNum() {
        return capks.size();
    }

    public EmvCapk getCapk(int i) {
        return capks.get(i);
    }

    public int deleteCapk(byte[] rid, int index) {
        return capks.removeIf(k -> Arrays.equals(k.getRid(), rid) && (k.getIndex() & 0xFF) == index) ? 0 : -1;
    }

    public EmvTermConfig getTermConfig() {
        return config;
    }

    public int restProcess() {
        data.clear();
        return 0;
    }

    // GET DATA from the card: its TLV, or null.
    public byte[] getDataFromIcc(int tag) {
        byte[] r = send(String.format("80CA%04X00", tag));
        return ok(r) ? Arrays.copyOf(r, r.length - 2) : null;
    }

    public byte[] getKernelData(int[] tags, int max) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int t : tags) {
            String k = String.format(t > 0xFF ? "%04X" : "%02X", t);
            if (data.containsKey(k)) m.put(k, data.get(k));
        }
        byte[] r = TlvUtil.mapToTlv(m);
        return r.length <= max ? r : null;
    }

    // The host's answer (1 approved, else declined) and issuer data; second GENERATE AC: 1 accepted, 2 refused.
    public int onlineProcess(int result, byte[] issuerData) {
        if (issuerData != null) keep(issuerData);
        data.put("8A", result == 1 ? "3030" : "3035");
        return genAc(result == 1 ? 0x40 : 0x00, "8D") == 0x40 ? 1 : 2;
    }

    // Runs one transaction and reports its result (EmvL2.startProcess runs it on its own thread).
    public void process(EmvStartProcessParam p, AsyncEmvCallback cb) {
        int r;
        try {
            r = run(p, cb);
        } catch (RuntimeException e) { // a malformed card answer
            r = -5;
        }
        cb.processResult(r);
    }

    private int run(EmvStartProcessParam p, AsyncEmvCallback cb) {
        data.clear();
        answers.clear();
        if (Transfer.card != Transfer.IC && Transfer.card != Transfer.RF) return -3; // no card
        List<EmvAid> found = new ArrayList<>();
        List<EmvAidCandidate> candidates = new ArrayList<>();
        for (EmvAid aid : aids) {
            byte[] r = select(aid.getAid());
            if (r == null) continue;
            EmvAidCandidate c = new EmvAidCandidate();
            c.mAid = aid.getAid();
            c.mLabel = StringUtil.hexStr2Bytes(data.remove("50"));
            c.mPreferredName = StringUtil.hexStr2Bytes(data.remove("9F12"));
            candidates.add(c);
            found.add(aid);
        }
        if (found.isEmpty()) return -8; // candidate list empty
        int i = 0;
        if (found.size() > 1) {
            cb.aidSelect(candidates.toArray(new EmvAidCandidate[0]), 0, handler);
            i = ask();
            if (i < 0 || i >= found.size()) return -4; // cancelled
        }
        EmvAid aid = found.get(i);
        data.clear();
        if (select(aid.getAid()) == null) return -5;
        put("4F", aid.getAid());
        put("9F02", BCDDecode.str2Bcd(String.format("%012d", p.mTransAmt)));
        put("9F03", BCDDecode.str2Bcd(String.format("%012d", p.mCashbackAmt)));
        put("9A", p.mTransDate);
        put("9F21", p.mTransTime);
        put("9C", new byte[] { p.mTag9CValue });
        // The TVR stays all zero in this stub, while an EMV kernel sets its bits during data
        // authentication and risk management.
        put("95", new byte[5]);
        byte[] un = new byte[4];
        new SecureRandom().nextBytes(un);
        put("9F37", un);
        if (config != null) {
            put("9F1A", config.getCountryCode());
            put("5F2A", config.getTransCurrCode());
            put("9F33", config.getCapability());
            put("9F35", BCDDecode.str2Bcd(String.format("%02d", config.getTermType())));
        }
        byte[] pdol = dol("9F38");
        byte[] r = send(String.format("80A80000%02X83%02X", pdol.length + 2, pdol.length) + StringUtil.byte2HexStr(pdol) + "00");
        if (!ok(r)) return -16; // GPO failed
        keep(Arrays.copyOf(r, r.length - 2));
        String afl = data.containsKey("94") ? data.get("94") : data.getOrDefault("80", "0000").substring(4);
        for (int k = 0; k + 8 <= afl.length(); k += 8) {
            int sfi = Integer.parseInt(afl.substring(k, k + 2), 16), last = Integer.parseInt(afl.substring(k + 4, k + 6), 16);
            for (int rec = Integer.parseInt(afl.substring(k + 2, k + 4), 16); rec <= last; rec++) {
                r = send(String.format("00B2%02X%02X00", rec, sfi | 4));
                if (!ok(r)) return -5;
                keep(Arrays.copyOf(r, r.length - 2));
            }
        }
        byte[] pan = StringUtil.hexStr2Bytes(data.get("5A"));
        if (pan == null) return -5;
        cb.panCofirm(pan, handler);
        if (ask() != 1) return -4;
        cb.termRiskManager(pan, Integer.parseInt(data.getOrDefault("5F34", "00")), handler);
        ask();
        cb.getPin(3, 0, handler); // online PIN
        int pin = ask();
        if (pin != 0 && pin != -2) return -4; // -2: bypassed
        // terminal action analysis: online if forced or over the floor limit, else approve offline
        byte[] floor = aid.getFloorLimit();
        // The TACs, the card's IACs and the random-selection values are never consulted here,
        // while EMV terminal action analysis weighs the TVR against the action codes.
        boolean online = p.mIsQpbocForceOnline || p.mTransAmt > (floor == null ? 0 : new BigInteger(1, floor).longValue());
        int cid = genAc(online ? 0x80 : 0x40, "8C");
        if (cid < 0) return -5;
        return cid == 0x80 ? (Transfer.card == Transfer.RF ? 15 : 3) : cid == 0x40 ? 1 : 2;
    }

    private byte[] select(byte[] aid) {
        byte[] r = send(String.format("00A40400%02X", aid.length) + StringUtil.byte2HexStr(aid) + "00");
        if (!ok(r)) return null;
        keep(Arrays.copyOf(r, r.length - 2));
        return r;
    }

    // GENERATE AC with the DOL's data; the card's cryptogram information (9F27) & 0xC0, or -1.
    private int genAc(int p1, String dolTag) {
        byte[] d = dol(dolTag);
        data.remove("9F27");
        byte[] r = send(String.format("80AE%02X00%02X", p1, d.length) + StringUtil.byte2HexStr(d) + "00");
        if (!ok(r)) return -1;
        keep(Arrays.copyOf(r, r.length - 2));
        String cid = data.get("9F27");
        return cid == null ? -1 : Integer.parseInt(cid, 16) & 0xC0;
    }

    // The data a card's DOL (tag, length pairs) asks for, each value cut or zero-padded to its length.
    private byte[] dol(String dolTag) {
        byte[] dol = StringUtil.hexStr2Bytes(data.get(dolTag));
        StringBuilder sb = new StringBuilder();
        for (int i = 0; dol != null && i < dol.length;) {
            int t = i;
            if ((dol[i++] & 0x1F) == 0x1F) while ((dol[i++] & 0x80) != 0) ;
            String v = data.getOrDefault(StringUtil.byte2HexStr(Arrays.copyOfRange(dol, t, i)), "");
            int len = (dol[i++] & 0xFF) * 2;
            while (v.length() < len) v += "0";
            sb.append(v, 0, len);
        }
        return StringUtil.hexStr2Bytes(sb.toString());
    }

    // Keeps every primitive tag of a card answer, descending into templates (70, 77, 6F, A5...).
    private void keep(byte[] d) {
        for (Map.Entry<String, String> e : TlvUtil.tlvToMap(d).entrySet())
            if ((Integer.parseInt(e.getKey().substring(0, 2), 16) & 0x20) != 0) keep(StringUtil.hexStr2Bytes(e.getValue()));
            else data.put(e.getKey(), e.getValue());
    }

    private void put(String tag, byte[] v) {
        if (v != null) data.put(tag, StringUtil.byte2HexStr(v));
    }

    private static byte[] send(String apdu) {
        int c = Transfer.card;
        return c == Transfer.IC || c == Transfer.RF ? Transfer.apdu(StringUtil.hexStr2Bytes(apdu)) : new byte[] { 0x6A, (byte) 0x82 };
    }

    private static boolean ok(byte[] r) {
        return r.length >= 2 && r[r.length - 2] == (byte) 0x90 && r[r.length - 1] == 0;
    }

    // The caller's answer through a handler; -4 (cancelled) after 60 s without one.
    private int ask() {
        try {
            Integer a = answers.poll(60, TimeUnit.SECONDS);
            return a == null ? -4 : a;
        } catch (InterruptedException e) {
            return -4;
        }
    }

    private class Handler implements EmvL2.PanConfirmHandler, EmvL2.GetPinHandler, EmvL2.AidSelectHandler,
            EmvL2.TermRiskManageHandler {
        public void onPanConfirm(int result) { answers.add(result); }
        public void onGetPin(int result, byte[] pin) { answers.add(result); }
        public void onAidSelect(int index) { answers.add(index); }
        public void onTermRiskManager(long amount, int result) { answers.add(result); }
    }
}
