/*
 * Calls the app's request methods in UserJson, BankJson, ProductJson and MainJson directly against
 * a BackendServer started for each test. Before each test the static JsonUtil URLs are pointed at
 * that server and the static FristActivity.token is cleared. The private helpers build state in
 * the order the server needs. register gets an SMS token and code, then joins and keeps the
 * session token; verifyAndBindCard does real-name verification and binds a card; recharge orders,
 * asks for a pay SMS and confirms. The tests check balances, holdings, refusals, error codes and a
 * stale token.
 */
package com.galsatra.licai.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galsatra.licai.FristActivity;
import com.galsatra.licai.model.BankCard;
import com.galsatra.licai.model.JsonReData;
import com.galsatra.licai.model.MyProduct;
import com.galsatra.licai.model.Product;
import com.galsatra.licai.model.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.List;

import stubserver.BackendServer;

/**
 * The app's own json/*Json request methods against the backend's stand-in (stubs/stubserver),
 * one short flow per request domain.
 */
@RunWith(RobolectricTestRunner.class)
public class JsonApiTest {

    /**
     * CARD ends in 1234, which addCard checks against the masked card number; BANK_MOBILE is where
     * card and payment codes are logged.
     */
    private static final String MOBILE = "13800000000", BANK_MOBILE = "13900000000", CARD = "6222020200112231234";
    private BackendServer server;

    @Before
    public void startServer() {
        // Port 0 makes the system choose a free port, read back with server.port(); the URLs and
        // the token are static, so each test sets them again.
        server = BackendServer.start(0);
        JsonUtil.strurl = "http://localhost:" + server.port() + "/api";
        JsonUtil.h5url = "http://localhost:" + server.port();
        FristActivity.token = null;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Registers MOBILE with the SMS code the server sent, and keeps the session token. */
    private void register() {
        JsonReData sms = UserJson.sendSMS(MOBILE, "1");
        assertTrue(sms.isSuss());
        // sendSMS's default value is the SMS token; validationSMS and join both need it together
        // with the code the server logged for MOBILE.
        String smsToken = (String) sms.getDefaultValue();
        String code = server.lastSmsCode(MOBILE);
        assertTrue(UserJson.validationSMS(MOBILE, code, smsToken).isSuss());
        JsonReData join = UserJson.join(MOBILE, "2", "", "test", "", code, smsToken, "password1");
        assertTrue(join.getRespMsg(), join.isSuss());
        // Requests after this carry FristActivity.token, so the rest of the test acts as the new
        // user.
        FristActivity.token = join.getData("safToken");
    }

    /** Real-name verification and one bound card. */
    private String verifyAndBindCard() {
        assertTrue(UserJson.nameValidation("张三", "110101199003071234").isSuss());
        assertTrue(BankJson.cardBinValidation(CARD, "ICBC").isSuss());
        JsonReData sms = BankJson.addCardSendSMS("ICBC", CARD, BANK_MOBILE, "1100");
        assertTrue(sms.isSuss());
        // The bind confirm needs the refNo and smsToken from addCardSendSMS and the code sent to
        // BANK_MOBILE; its default value is the new card's id.
        JsonReData bind = BankJson.confirmCardBind("ICBC", CARD, BANK_MOBILE, "1100", sms.getData("refNo"),
                sms.getData("smsToken"), server.lastSmsCode(BANK_MOBILE), "0");
        assertTrue(bind.getRespMsg(), bind.isSuss());
        return (String) bind.getDefaultValue();
    }

    /** A recharge paid with the bound card; the first try meets "0003" (no trade password yet). */
    private void recharge(String cardId, String amt) {
        JsonReData order = ProductJson.buy("1", "", amt, "", "", "");
        assertTrue(order.getRespMsg(), order.isSuss());
        // The pay SMS and the confirm use the order's realAmt, not the amount that was asked for.
        String orderId = order.getData("orderId"), realAmt = order.getData("realAmt");
        JsonReData sms = ProductJson.sendPaySMS("1", orderId, realAmt, "", cardId, "", "", "", "");
        assertTrue(sms.getRespMsg(), sms.isSuss());
        String smsToken = (String) sms.getDefaultValue(), code = server.lastSmsCode(BANK_MOBILE);
        JsonReData pay = ProductJson.payConfirm("3", orderId, realAmt, "", code, smsToken, cardId, "", "", "", "", "");
        // On respCode 0003 the trade password is set and the same confirm is sent again with the
        // same code and token; any other failure fails the assertion below.
        if ("0003".equals(pay.getRespCode())) {
            assertTrue(UserJson.setJYPwd("123456").isSuss());
            pay = ProductJson.payConfirm("3", orderId, realAmt, "", code, smsToken, cardId, "", "", "", "", "");
        }
        assertTrue(pay.getRespMsg(), pay.isSuss());
    }

    @Test
    public void aSuccessCodeWithoutTheDataIsNoSuccess() throws Exception {
        // Every path answers with code 0000 but a list holding one empty object, and each call
        // must still report no success, so isSuss depends on the data as well as on the code.
        HttpServer bare = HttpServer.create(new InetSocketAddress(0), 0);
        bare.createContext("/", ex -> {
            byte[] body = "{\"respCode\":\"0000\",\"respMsg\":\"成功\",\"data\":{\"list\":[{}]}}".getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        bare.start();
        JsonUtil.strurl = "http://localhost:" + bare.getAddress().getPort() + "/api";
        try {
            assertFalse(MainJson.getBanner("1").isSuss());
            assertFalse(MainJson.getMyMoney().isSuss());
            assertFalse(MainJson.getUserRank().isSuss());
            assertFalse(MainJson.getH5Key().isSuss());
            assertFalse(UserJson.getUser().isSuss());
        } finally {
            bare.stop(0);
        }
    }

    @Test
    public void registerLoginProfile() {
        assertEquals("0", UserJson.checkMobile(MOBILE).getDefaultValue());
        register();
        assertEquals("1", UserJson.checkMobile(MOBILE).getDefaultValue());
        assertFalse(UserJson.login(MOBILE, "wrongpass").isSuss());
        JsonReData login = UserJson.login(MOBILE, "password1");
        assertTrue(login.isSuss());
        FristActivity.token = (String) login.getDefaultValue();
        User user = (User) UserJson.getUser().getDefaultValue();
        assertEquals(MOBILE, user.getMobile());
        assertEquals("0", user.getIdentitySt());
        assertEquals("0", user.getPayPwdSt());
    }

    @Test
    public void wrongSmsCodeIsRefused() {
        String smsToken = (String) UserJson.sendSMS(MOBILE, "1").getDefaultValue();
        // The wrong code is chosen to differ from the one sent: 111111 if the sent code is 000000,
        // otherwise 000000.
        String wrong = server.lastSmsCode(MOBILE).equals("000000") ? "111111" : "000000";
        JsonReData check = UserJson.validationSMS(MOBILE, wrong, smsToken);
        assertFalse(check.isSuss());
        assertEquals("0004", check.getRespCode());
        // After the refused code, join fails as well and checkMobile still reports 0, so no
        // account was created.
        assertFalse(UserJson.join(MOBILE, "2", "", "test", "", wrong, smsToken, "password1").isSuss());
        assertEquals("0", UserJson.checkMobile(MOBILE).getDefaultValue());
    }

    @Test
    public void staleTokenGets0008() {
        register();
        // A token the server never issued gets 0008 from both the user request and the balance
        // request.
        FristActivity.token = "stale-token";
        assertEquals("0008", UserJson.getUser().getRespCode());
        assertEquals("0008", ProductJson.getBalance().getRespCode());
    }

    @Test
    public void addCard() {
        register();
        // The card bin check fails before verification; the bank list holds 10 banks.
        assertFalse(BankJson.cardBinValidation(CARD, "ICBC").isSuss()); // real-name verification first
        assertEquals(10, ((List<?>) BankJson.getBankSupportList().getDefaultValue()).size());
        String cardId = verifyAndBindCard();
        @SuppressWarnings("unchecked")
        List<BankCard> cards = (List<BankCard>) BankJson.getCardList().getDefaultValue();
        assertEquals(1, cards.size());
        assertEquals(cardId, cards.get(0).getIdCard());
        assertTrue(cards.get(0).getCardNo().endsWith("1234"));
        assertEquals("1", ((User) UserJson.getUser().getDefaultValue()).getBankcardSt());
    }

    @Test
    public void rechargeRaisesBalance() {
        register();
        // An order is refused before verification, and recharge succeeds after it.
        assertFalse(ProductJson.buy("1", "", "500.0", "", "", "").isSuss()); // not verified yet
        recharge(verifyAndBindCard(), "500.0");
        // The 500.0 sent comes back as 500.00, both from the balance and from the total asset.
        assertEquals("500.00", ProductJson.getBalance().getDefaultValue());
        assertEquals("500.00", MainJson.getMyMoney().getData("totalAsset"));
    }

    @Test
    public void buyMakesHolding() {
        register();
        recharge(verifyAndBindCard(), "2000.0");
        String before = ((Product) ProductJson.getProduct("P1001").getDefaultValue()).getRemainAmt();
        JsonReData order = ProductJson.buy("3", "P1001", "1000.0", "", "", "");
        assertTrue(order.getRespMsg(), order.isSuss());
        String orderId = order.getData("orderId");
        // Paying from balance with 654321 gets MEM.006, and 123456, set during recharge, succeeds;
        // 2000 recharged less 1000 paid leaves 1000.00.
        JsonReData wrong = ProductJson.payConfirm("1", orderId, "", "1000.00", "", "", "", "", "", "", "", "654321");
        assertEquals("MEM.006", wrong.getRespCode());
        assertTrue(ProductJson.payConfirm("1", orderId, "", "1000.00", "", "", "", "", "", "", "", "123456").isSuss());
        assertEquals("1000.00", ProductJson.getBalance().getDefaultValue());
        JsonReData mine = ProductJson.getMyProductList("0");
        @SuppressWarnings("unchecked")
        List<MyProduct> holdings = (List<MyProduct>) mine.getDefaultValue();
        assertEquals(1, holdings.size());
        assertEquals("1000.00", holdings.get(0).getLoanAmount());
        assertEquals("1000.00", ProductJson.getMyProductByProId("P1001").getData("amt"));
        String after = ((Product) ProductJson.getProduct("P1001").getDefaultValue()).getRemainAmt();
        // The remaining amount drops by exactly 1000, compared as doubles within 0.001.
        assertEquals(Double.parseDouble(before) - 1000, Double.parseDouble(after), 0.001);
    }
}
