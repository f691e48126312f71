/*
 * Stand-in for the app's backend server (see BackendServer): the state it keeps in memory
 * (devices, users, sessions, SMS challenges, certificates, cards, orders, holdings, ledgers,
 * coupons, the product catalogue and QXB) and the rules shared by several domains.
 * Callers hold the lock on the Store while they use it.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import stubserver.BackendServer.Refused;

final class Store {

    static final BigDecimal HUNDRED = new BigDecimal(100);
    static final BigDecimal DAYS = new BigDecimal(365);
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final long SESSION_IDLE = 7L * 24 * 3600 * 1000, SMS_LIFE = 10 * 60 * 1000, CERT_LIFE = 30 * 60 * 1000,
            KEY_LIFE = 30 * 60 * 1000;
    static final String[] LEDGER_NAMES = {"", "充值", "提现", "投资", "收益", "回本", "赎回"};

    final JSONObject conf;
    final JSONObject qxb;
    final SecureRandom random = new SecureRandom();
    final Map<String, String> devices = new HashMap<>();       // imei (or devId) -> devId
    final Map<String, User> users = new LinkedHashMap<>();     // mobile -> user
    final Map<String, Session> sessions = new HashMap<>();     // token -> session
    final Map<String, Sms> sms = new HashMap<>();              // smsToken -> challenge
    final Map<String, String> lastSms = new HashMap<>();       // mobile -> last code sent
    final Map<String, Cert> certs = new HashMap<>();           // certCode -> certificate
    final Map<String, Session> h5keys = new HashMap<>();       // appKey of the H5 pages -> session (user may be null)
    final Map<String, Order> orders = new HashMap<>();
    final Map<String, Product> products = new LinkedHashMap<>();
    final Map<String, JSONObject> banks = new LinkedHashMap<>();
    final Map<LocalDate, BigDecimal> qxbSold = new HashMap<>(); // QXB deposits per day (daily quota)
    final List<String[]> feedback = new ArrayList<>();
    private int seq = 1000;

    Store(JSONObject conf) {
        this.conf = conf;
        qxb = conf.optJSONObject("qxb");
        JSONArray ps = conf.optJSONArray("products");
        for (int i = 0; i < ps.length(); i++) {
            Product p = new Product(ps.optJSONObject(i));
            products.put(p.id, p);
        }
        JSONArray bs = conf.optJSONArray("banks");
        for (int i = 0; i < bs.length(); i++) {
            banks.put(bs.optJSONObject(i).optString("bankId"), bs.optJSONObject(i));
        }
    }

    // ---- models ----

    static final class User {
        String id, mobile, pwd, payPwd, name = "", identityNo = "", code, refCode, regTime;
        BigDecimal balance = BigDecimal.ZERO, qxb = BigDecimal.ZERO, qxbProfit = BigDecimal.ZERO,
                qxbLastProfit = BigDecimal.ZERO;
        LocalDate qxbAccruedTo;
        final List<Card> cards = new ArrayList<>();
        final List<Row> ledger = new ArrayList<>();
        final List<Row> qxbLedger = new ArrayList<>();
        final List<Holding> holdings = new ArrayList<>();
        final List<Ticket> tickets = new ArrayList<>();

        boolean verified() {
            return !identityNo.isEmpty();
        }
    }

    static final class Session {
        final User user;
        long lastSeen = System.currentTimeMillis();

        Session(User user) {
            this.user = user;
        }
    }

    static final class Sms {
        String mobile, purpose, code;
        JSONObject ctx;
        long expires;
        int tries;
    }

    static final class Cert {
        String mobile, kind;
        long expires;
    }

    static final class Card {
        String id, bankId, cardNo, mobile, city;
        boolean isDefault;
    }

    static final class Order {
        String id;
        User user;
        int type;
        String prodId;
        BigDecimal amt;
        boolean paid;
    }

    /** A ledger row: txnType, name, unsigned amount, inflow flag, time. */
    static final class Row {
        final String type, name, time;
        final BigDecimal amt;
        final boolean in;

        Row(String type, String name, BigDecimal amt, boolean in) {
            this.type = type;
            this.name = name;
            this.amt = amt;
            this.in = in;
            this.time = LocalDateTime.now().format(TIME);
        }
    }

    static final class Holding {
        String id, crtTime;
        Product product;
        BigDecimal amt, profit;
        LocalDate profitDate, returnDate;
        boolean repaid;

        /** "1" waiting for the value date, "2" earning, "3" repaid. */
        String status() {
            return repaid ? "3" : LocalDate.now().isBefore(profitDate) ? "1" : "2";
        }
    }

    static final class Ticket {
        String id, type, rate, period, channel, prodName;
        LocalDate expireDate, start, end;

        /** "0" unused, "1" used, "2" expired. */
        String status() {
            return start != null ? "1" : LocalDate.now().isAfter(expireDate) ? "2" : "0";
        }
    }

    static final class Product {
        final JSONObject d;
        final String id;
        BigDecimal invested;
        String fullTime;

        Product(JSONObject d) {
            this.d = d;
            id = d.optString("idProduct");
            invested = new BigDecimal(d.optString("invested"));
            fullTime = d.optString("fullTime");
        }

        BigDecimal total() {
            return new BigDecimal(d.optString("prodInvAmt"));
        }

        BigDecimal remain() {
            return total().subtract(invested);
        }

        /** "1" on sale, "2" full, "5" closed. */
        String status() {
            return d.optBoolean("closed") ? "5" : remain().signum() <= 0 ? "2" : "1";
        }

        BigDecimal rate() {
            return Store.rate(d.optString("annualRate")).add(Store.rate(d.optString("extraRate")));
        }

        int period() {
            return Integer.parseInt(d.optString("period"));
        }

        boolean months() {
            return "个月".equals(d.optString("periodDesc"));
        }
    }

    // ---- helpers ----

    /** A JSON object of key/value pairs; values other than JSON ones are put as strings. */
    static JSONObject obj(Object... kv) {
        return put(new JSONObject(), kv);
    }

    static JSONObject put(JSONObject o, Object... kv) {
        try {
            for (int i = 0; i < kv.length; i += 2) {
                Object v = kv[i + 1];
                o.put((String) kv[i], v instanceof JSONArray || v instanceof JSONObject ? v
                        : v instanceof BigDecimal ? money((BigDecimal) v) : String.valueOf(v));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    static String money(BigDecimal a) {
        return a.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    static BigDecimal rate(String r) {
        return r.isEmpty() ? BigDecimal.ZERO : new BigDecimal(r);
    }

    static String mask(String mobile) {
        return mobile.substring(0, 3) + "****" + mobile.substring(7);
    }

    static String maskId(String identityNo) {
        return identityNo.isEmpty() ? "" : identityNo.substring(0, 6) + " **** **** "
                + identityNo.substring(identityNo.length() - 4);
    }

    static Refused refuse(String code, String msg) {
        return new Refused(code, msg);
    }

    String token() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    String nextId(String prefix) {
        return prefix + (++seq);
    }

    static String hash(String salt, String pwd) {
        try {
            byte[] h = MessageDigest.getInstance("SHA-256").digest((salt + ":" + pwd).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : h) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static boolean isMobile(String m) {
        return m.matches("1\\d{10}");
    }

    static void checkLoginPwd(String pwd, String conf) {
        if (!pwd.matches("[\\x20-\\x7e]{8,20}")) {
            throw refuse("0001", "登录密码须为8-20位字母、数字或符号");
        }
        if (!pwd.equals(conf)) {
            throw refuse("0001", "两次输入的密码不一致");
        }
    }

    /** The user of a live session, with matured holdings and QXB interest brought up to date. */
    User session(String token) {
        Session s = sessions.get(token);
        long now = System.currentTimeMillis();
        if (s == null || now - s.lastSeen > SESSION_IDLE) {
            sessions.remove(token);
            return null;
        }
        s.lastSeen = now;
        catchUp(s.user);
        return s.user;
    }

    /** The user an H5 page's appKey stands for, or null (anonymous, unknown or expired key). */
    User h5User(String appKey) {
        Session s = appKey == null ? null : h5keys.get(appKey);
        return s == null || System.currentTimeMillis() - s.lastSeen > KEY_LIFE ? null : s.user;
    }

    String login(User u) {
        String t = token();
        sessions.put(t, new Session(u));
        return t;
    }

    // ---- SMS codes and certificates ----

    /** Makes a 6-digit code for the mobile, prints it as the stand-in for the SMS and returns its smsToken. */
    String sendSms(String mobile, String purpose, JSONObject ctx) {
        sms.values().removeIf(s -> s.mobile.equals(mobile) && s.purpose.equals(purpose));
        Sms s = new Sms();
        s.mobile = mobile;
        s.purpose = purpose;
        s.ctx = ctx;
        s.code = String.format("%06d", random.nextInt(1000000));
        s.expires = System.currentTimeMillis() + SMS_LIFE;
        String t = token();
        sms.put(t, s);
        lastSms.put(mobile, s.code);
        System.out.println("SMS to " + mobile + ": " + s.code);
        return t;
    }

    /** The live challenge behind an smsToken, if it was made for this purpose. */
    Sms sms(String token, String purpose) {
        Sms s = sms.get(token);
        if (s == null || !s.purpose.equals(purpose) || s.expires < System.currentTimeMillis()) {
            throw refuse("0004", "验证码已失效，请重新获取");
        }
        return s;
    }

    /** Checks the typed code; five wrong tries void the challenge. */
    void verify(String token, Sms s, String code, boolean consume) {
        if (!s.code.equals(code)) {
            if (++s.tries >= 5) {
                sms.remove(token);
            }
            throw refuse("0004", "验证码错误");
        }
        if (consume) {
            sms.remove(token);
        }
    }

    String cert(String mobile, String kind) {
        Cert c = new Cert();
        c.mobile = mobile;
        c.kind = kind;
        c.expires = System.currentTimeMillis() + CERT_LIFE;
        String code = token();
        certs.put(code, c);
        return code;
    }

    boolean certOk(String code, String mobile, String kind) {
        Cert c = certs.get(code);
        return c != null && c.mobile.equals(mobile) && c.kind.equals(kind) && c.expires >= System.currentTimeMillis();
    }

    // ---- passwords ----

    /** A trade-password check: "0003" while none is set, "MEM.006" on a mismatch. */
    void checkPayPwd(User u, String payPwd) {
        if (u.payPwd == null) {
            throw refuse("0003", "请先设置交易密码");
        }
        if (!u.payPwd.equals(hash(u.id, payPwd))) {
            throw refuse("MEM.006", "交易密码错误");
        }
    }

    static void checkNewPayPwd(String pwd, String conf) {
        if (!pwd.matches("\\d{6}")) {
            throw refuse("0001", "交易密码须为6位数字");
        }
        if (!pwd.equals(conf)) {
            throw refuse("0001", "两次输入的密码不一致");
        }
    }

    static void needIdentity(User u) {
        if (!u.verified()) {
            throw refuse("0002", "请先完成实名认证");
        }
    }

    // ---- cards ----

    JSONObject bank(String bankId) {
        JSONObject b = banks.get(bankId);
        if (b == null) {
            throw refuse("0001", "暂不支持该银行");
        }
        return b;
    }

    /** A new card number for this user at a supported bank. */
    void checkNewCard(User u, String bankId, String cardNo) {
        needIdentity(u);
        bank(bankId);
        if (!cardNo.matches("\\d{15,19}")) {
            throw refuse("0001", "银行卡号格式错误");
        }
        for (Card k : u.cards) {
            if (k.cardNo.equals(cardNo)) {
                throw refuse("0002", "该银行卡已绑定");
            }
        }
    }

    static void checkCardInfo(String bankMobile, String cityCode) {
        if (!isMobile(bankMobile)) {
            throw refuse("0001", "预留手机号格式错误");
        }
        if (!cityCode.matches("\\d{4}")) {
            throw refuse("0001", "请选择开户城市");
        }
    }

    Card bind(User u, String bankId, String cardNo, String mobile, String city) {
        for (Card k : u.cards) {
            if (k.cardNo.equals(cardNo)) {
                return k;
            }
        }
        Card k = new Card();
        k.id = nextId("C");
        k.bankId = bankId;
        k.cardNo = cardNo;
        k.mobile = mobile;
        k.city = city;
        k.isDefault = u.cards.isEmpty();
        u.cards.add(k);
        return k;
    }

    Card card(User u, String id) {
        for (Card k : u.cards) {
            if (k.id.equals(id)) {
                return k;
            }
        }
        throw refuse("0002", "银行卡不存在");
    }

    // ---- money ----

    /** Moves money in or out of the balance and writes the ledger row (txnType 1-6). */
    void ledger(User u, int type, BigDecimal amt, boolean in) {
        u.balance = in ? u.balance.add(amt) : u.balance.subtract(amt);
        u.ledger.add(new Row(String.valueOf(type), LEDGER_NAMES[type], amt, in));
    }

    void qxbLedger(User u, String type, String name, BigDecimal amt) {
        u.qxb = "O".equals(type) ? u.qxb.subtract(amt) : u.qxb.add(amt);
        u.qxbLedger.add(new Row(type, name, amt, !"O".equals(type)));
        if (u.qxbAccruedTo == null) {
            u.qxbAccruedTo = LocalDate.now();
        }
    }

    static BigDecimal sum(List<Row> rows, String type) {
        BigDecimal s = BigDecimal.ZERO;
        for (Row r : rows) {
            if (r.type.equals(type)) {
                s = s.add(r.amt);
            }
        }
        return s;
    }

    static int count(List<Row> rows, String type) {
        int n = 0;
        for (Row r : rows) {
            n += r.type.equals(type) ? 1 : 0;
        }
        return n;
    }

    Product product(String id) {
        Product p = products.get(id);
        if (p == null) {
            throw refuse("0001", "产品不存在");
        }
        return p;
    }

    BigDecimal qxbRate() {
        return rate(qxb.optString("profitRate")).add(rate(qxb.optString("activityRate")));
    }

    BigDecimal qxbLeftToday() {
        BigDecimal sold = qxbSold.get(LocalDate.now());
        return new BigDecimal(qxb.optString("dailyQuota")).subtract(sold == null ? BigDecimal.ZERO : sold);
    }

    /** What the user may still put into QXB today. */
    BigDecimal qxbRoom(User u) {
        BigDecimal room = new BigDecimal(qxb.optString("perMaxAmt")).subtract(u.qxb);
        return room.min(qxbLeftToday()).max(BigDecimal.ZERO);
    }

    /** Profit of a fixed product over its whole period, rounded down to cents. */
    static BigDecimal profit(Product p, BigDecimal amt) {
        BigDecimal year = amt.multiply(p.rate()).divide(HUNDRED).multiply(new BigDecimal(p.period()));
        return year.divide(p.months() ? new BigDecimal(12) : DAYS, 2, RoundingMode.DOWN);
    }

    static LocalDate returnDate(Product p, LocalDate profitDate) {
        return p.months() ? profitDate.plusMonths(p.period()) : profitDate.plusDays(p.period());
    }

    /** Pays out matured holdings and accrues QXB interest (with active coupons) day by day. */
    void catchUp(User u) {
        LocalDate today = LocalDate.now();
        for (Holding h : u.holdings) {
            if (!h.repaid && !today.isBefore(h.returnDate)) {
                h.repaid = true;
                ledger(u, 5, h.amt, true);
                ledger(u, 4, h.profit, true);
            }
        }
        for (LocalDate d = u.qxbAccruedTo; d != null && d.isBefore(today); d = d.plusDays(1)) {
            BigDecimal year = u.qxb.multiply(qxbRate());
            for (Ticket t : u.tickets) {
                if (t.start != null && !d.isBefore(t.start) && !d.isAfter(t.end)) {
                    year = year.add("1".equals(t.type) ? u.qxb.multiply(new BigDecimal(t.rate))
                            : new BigDecimal(t.rate).multiply(qxbRate()));
                }
            }
            BigDecimal p = year.divide(HUNDRED).divide(DAYS, 2, RoundingMode.DOWN);
            u.qxbLastProfit = p;
            if (p.signum() > 0) {
                u.qxbProfit = u.qxbProfit.add(p);
                qxbLedger(u, "P", "收益", p);
            }
            u.qxbAccruedTo = d.plusDays(1);
        }
    }

    /** One page of rows (pageNo from 1; no paging when pageNo is empty). */
    static JSONArray page(List<JSONObject> rows, String pageNo, String pageSize) {
        JSONArray out = new JSONArray();
        int size = pageSize.matches("\\d+") ? Math.max(1, Integer.parseInt(pageSize)) : 10;
        int from = pageNo.matches("\\d+") ? (Math.max(1, Integer.parseInt(pageNo)) - 1) * size : 0;
        int to = pageNo.matches("\\d+") ? Math.min(rows.size(), from + size) : rows.size();
        for (int i = from; i < to; i++) {
            out.put(rows.get(i));
        }
        return out;
    }
}
