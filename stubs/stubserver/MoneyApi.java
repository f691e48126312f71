/*
 * Stand-in for the app's backend server (see BackendServer): pay methods, balance, orders
 * (recharge, withdraw, fixed product, QXB), paying them from the balance or a card, QXB
 * redemption and the ledgers.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import stubserver.BackendServer.Call;

import static stubserver.Store.obj;
import static stubserver.Store.refuse;

final class MoneyApi {

    private static final String[] WEEK = {"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"};
    private final Store st;

    MoneyApi(Store st) {
        this.st = st;
    }

    void register(Map<String, Function<Call, JSONObject>> api) {
        api.put("A008", c -> obj("balance", c.user().balance));
        api.put("A003", this::summary);
        api.put("T013", this::payMethods);
        api.put("T001", this::order);
        api.put("T002", this::paySms);
        api.put("T003", this::pay);
        api.put("T004", this::withdraw);
        api.put("T005", c -> {
            redeem(c);
            return new JSONObject();
        });
        api.put("T006", this::redeemAndWithdraw);
        api.put("T008", this::withdrawDates);
        api.put("T012", c -> ledger(c, c.user().ledger, true));
        api.put("T007", c -> ledger(c, c.user().qxbLedger, false));
    }

    private JSONObject summary(Call c) {
        Store.User u = c.user();
        BigDecimal bonds = BigDecimal.ZERO;
        for (Store.Holding h : u.holdings) {
            bonds = h.repaid ? bonds : bonds.add(h.amt);
        }
        BigDecimal toActivate = BigDecimal.ZERO; // experience money (coupon type 2) not used yet
        for (Store.Ticket t : u.tickets) {
            toActivate = "2".equals(t.type) && "0".equals(t.status()) ? toActivate.add(new BigDecimal(t.rate)) : toActivate;
        }
        return obj("totalAsset", u.balance.add(u.qxb).add(bonds), "bankCardNum", u.cards.size(), "banlance", u.balance,
                "actRate", st.qxb.optString("activityRate"), "qxPayAmount", u.qxb, "bondAmount", bonds,
                "allProfitAmt", u.qxbProfit.add(Store.sum(u.ledger, "4")), "extraToActiveCapital", toActivate);
    }

    /** The balance first, then one entry per bound card. */
    private JSONObject payMethods(Call c) {
        Store.User u = c.user();
        JSONArray list = new JSONArray();
        list.put(obj("payName", "账户余额", "payType", "1", "bankId", "", "bankcardId", "", "payValue", u.balance,
                "flag", "0", "mobile", "", "onceLimitAmt", u.balance, "onceLimitDesc", "", "isBindOpenCity", "1"));
        for (Store.Card k : u.cards) {
            JSONObject b = st.bank(k.bankId);
            list.put(obj("payName", b.optString("bankName"), "payType", "2", "bankId", k.bankId, "bankcardId", k.id,
                    "payValue", "尾号" + k.cardNo.substring(k.cardNo.length() - 4), "flag", k.isDefault ? "1" : "0",
                    "mobile", k.mobile, "onceLimitAmt", b.optString("oneLimitAmt"),
                    "onceLimitDesc", b.optString("oneLimitAmtDesc"), "isBindOpenCity", k.city.isEmpty() ? "0" : "1"));
        }
        return obj("list", list);
    }

    /** The rules an order must meet, when made and again when paid. */
    private void check(Store.Order o) {
        Store.User u = o.user;
        if (o.type == 2 && o.amt.compareTo(u.balance) > 0) {
            throw refuse("0005", "账户余额不足");
        } else if (o.type == 3) {
            Store.Product p = st.product(o.prodId);
            BigDecimal min = new BigDecimal(p.d.optString("minAmt"));
            if (!"1".equals(p.status())) {
                throw refuse("0002", "该产品已停止募集");
            } else if (o.amt.compareTo(min) < 0 || o.amt.remainder(min).signum() != 0) {
                throw refuse("0001", "投资金额须为" + p.d.optString("minAmt") + "元的整数倍");
            } else if (o.amt.compareTo(p.remain()) > 0) {
                throw refuse("0005", "超过产品剩余可投金额" + Store.money(p.remain()) + "元");
            }
        } else if (o.type == 4) {
            BigDecimal min = new BigDecimal(st.qxb.optString("minInvestAmt"));
            if (o.amt.remainder(min).signum() != 0) {
                throw refuse("0001", "存入金额须为" + st.qxb.optString("minInvestAmt") + "元的整数倍");
            } else if (o.amt.compareTo(st.qxbRoom(u)) > 0) {
                throw refuse("0005", "超过可存入额度" + Store.money(st.qxbRoom(u)) + "元");
            }
        }
    }

    /** Creates an order (1 recharge, 2 withdraw, 3 fixed product, 4 QXB); no money moves yet. */
    private JSONObject order(Call c) {
        Store.User u = c.user();
        Store.needIdentity(u);
        Store.Order o = new Store.Order();
        o.user = u;
        o.type = c.s("type").matches("[1-4]") ? Integer.parseInt(c.s("type")) : 0;
        if (o.type == 0) {
            throw refuse("0001", "订单类型错误");
        }
        o.prodId = c.s("prodId");
        o.amt = c.amt("amt");
        check(o);
        o.id = st.nextId("O");
        st.orders.put(o.id, o);
        return obj("orderId", o.id, "realAmt", o.amt, "tckAmt", BigDecimal.ZERO);
    }

    private Store.Order unpaid(Call c) {
        Store.Order o = st.orders.get(c.s("orderId"));
        if (o == null || o.user != c.user()) {
            throw refuse("0002", "订单不存在");
        }
        if (o.paid) {
            throw refuse("0002", "订单已支付");
        }
        return o;
    }

    /** Sends the payment code for a bound card (type 1) or a card bound while paying (type 2). */
    private JSONObject paySms(Call c) {
        Store.User u = c.user();
        Store.Order o = unpaid(c);
        if (o.type == 2) {
            throw refuse("0002", "提现订单无需支付");
        }
        if (new BigDecimal(c.s("bankAmt").isEmpty() ? "-1" : c.s("bankAmt")).compareTo(o.amt) != 0) {
            throw refuse("0001", "支付金额与订单不符");
        }
        JSONObject ctx = obj("orderId", o.id);
        String bankId, mobile;
        if ("1".equals(c.s("type"))) {
            Store.Card k = st.card(u, c.s("bankcardId"));
            if (k.mobile.isEmpty()) {
                throw refuse("0002", "该卡未绑定预留手机号，请先升级支付卡");
            }
            Store.put(ctx, "bankcardId", k.id);
            bankId = k.bankId;
            mobile = k.mobile;
        } else if ("2".equals(c.s("type"))) {
            st.checkNewCard(u, c.s("bankId"), c.s("bankcardNo"));
            Store.checkCardInfo(c.s("bankMobile"), c.s("cityCode"));
            for (String key : new String[] {"bankId", "bankcardNo", "bankMobile", "cityCode"}) {
                Store.put(ctx, key, c.s(key));
            }
            bankId = c.s("bankId");
            mobile = c.s("bankMobile");
        } else {
            throw refuse("0001", "支付类型错误");
        }
        JSONObject b = st.bank(bankId);
        if (o.amt.compareTo(new BigDecimal(b.optString("oneLimitAmt"))) > 0) {
            throw refuse("0005", "金额超过银行卡单笔限额" + b.optString("oneLimitAmtDesc"));
        }
        return obj("smsToken", st.sendSms(mobile, "1".equals(c.s("type")) ? "payCard" : "payNewCard", ctx));
    }

    /** type 1: from the balance with the trade password; 2: a new card (bound here); 3: a bound card. */
    private JSONObject pay(Call c) {
        Store.User u = c.user();
        Store.Order o = unpaid(c);
        String type = c.s("type");
        if ("1".equals(type)) {
            if (o.type != 3 && o.type != 4) {
                throw refuse("0002", "该订单不能使用余额支付");
            }
            st.checkPayPwd(u, c.s("payPwd"));
            if (o.amt.compareTo(u.balance) > 0) {
                throw refuse("0005", "账户余额不足");
            }
            check(o);
        } else if ("2".equals(type) || "3".equals(type)) {
            if (u.payPwd == null) {
                throw refuse("0003", "请先设置交易密码");
            }
            Store.Sms s = st.sms(c.s("smsToken"), "3".equals(type) ? "payCard" : "payNewCard");
            if (!s.ctx.optString("orderId").equals(o.id)) {
                throw refuse("0004", "验证码已失效，请重新获取");
            }
            check(o);
            st.verify(c.s("smsToken"), s, c.s("valCode"), true);
            if ("2".equals(type)) {
                st.bind(u, s.ctx.optString("bankId"), s.ctx.optString("bankcardNo"), s.ctx.optString("bankMobile"),
                        s.ctx.optString("cityCode"));
            }
            st.ledger(u, 1, o.amt, true);
        } else {
            throw refuse("0001", "支付类型错误");
        }
        settle(u, o);
        return new JSONObject();
    }

    /** What a paid order buys; the money is in the balance by now. */
    private void settle(Store.User u, Store.Order o) {
        o.paid = true;
        if (o.type == 3) {
            Store.Product p = st.product(o.prodId);
            p.invested = p.invested.add(o.amt);
            if (p.remain().signum() <= 0) {
                p.fullTime = LocalDateTime.now().format(Store.TIME);
            }
            Store.Holding h = new Store.Holding();
            h.id = st.nextId("L");
            h.product = p;
            h.amt = o.amt;
            h.profit = Store.profit(p, o.amt);
            h.crtTime = LocalDateTime.now().format(Store.TIME);
            h.profitDate = LocalDate.now().plusDays(1);
            h.returnDate = Store.returnDate(p, h.profitDate);
            u.holdings.add(h);
            st.ledger(u, 3, o.amt, false);
        } else if (o.type == 4) {
            st.ledger(u, 3, o.amt, false);
            st.qxbLedger(u, "I", "存入", o.amt);
            BigDecimal sold = st.qxbSold.get(LocalDate.now());
            st.qxbSold.put(LocalDate.now(), o.amt.add(sold == null ? BigDecimal.ZERO : sold));
        }
    }

    private JSONObject withdraw(Call c) {
        Store.User u = c.user();
        Store.Order o = unpaid(c);
        Store.Card k = st.card(u, c.s("bankcardId"));
        if (o.type != 2) {
            throw refuse("0002", "订单不存在");
        }
        if (k.city.isEmpty()) {
            throw refuse("0002", "请先补充该卡开户地");
        }
        st.checkPayPwd(u, c.s("payPwd"));
        check(o);
        o.paid = true;
        st.ledger(u, 2, o.amt, false);
        System.out.println("Withdrawal of " + Store.money(o.amt) + " to card *"
                + k.cardNo.substring(k.cardNo.length() - 4) + " of " + u.mobile);
        return new JSONObject();
    }

    /** QXB to balance; the trade password is checked only when one is sent. */
    private BigDecimal redeem(Call c) {
        Store.User u = c.user();
        BigDecimal amt = c.amt("amt");
        if (!c.s("payPwd").isEmpty()) {
            st.checkPayPwd(u, c.s("payPwd"));
        }
        if (amt.compareTo(u.qxb) > 0) {
            throw refuse("0005", "赎回金额超过奇象宝余额");
        }
        st.qxbLedger(u, "O", "赎回", amt);
        st.ledger(u, 6, amt, true);
        return amt;
    }

    private JSONObject redeemAndWithdraw(Call c) {
        Store.User u = c.user();
        Store.Card k = st.card(u, c.s("bankcardId"));
        if (!c.s("cityCode").isEmpty()) {
            k.city = c.s("cityCode");
        }
        if (k.city.isEmpty()) {
            throw refuse("0002", "请先补充该卡开户地");
        }
        st.checkPayPwd(u, c.s("payPwd"));
        BigDecimal amt = redeem(c);
        st.ledger(u, 2, amt, false);
        return new JSONObject();
    }

    /** Today and the next working day (T+1), in the caller's pattern. */
    private JSONObject withdrawDates(Call c) {
        SimpleDateFormat f;
        try {
            f = new SimpleDateFormat(c.s("pattern").isEmpty() ? "yyyy-MM-dd" : c.s("pattern"));
        } catch (IllegalArgumentException e) {
            throw refuse("0001", "日期格式错误");
        }
        LocalDate today = LocalDate.now(), next = today.plusDays(1);
        while (next.getDayOfWeek() == DayOfWeek.SATURDAY || next.getDayOfWeek() == DayOfWeek.SUNDAY) {
            next = next.plusDays(1);
        }
        return obj("currentTime", f.format(date(today)), "currentTimeWeek", WEEK[today.getDayOfWeek().ordinal()],
                "profitTime", f.format(date(next)), "profitTimeWeek", WEEK[next.getDayOfWeek().ordinal()]);
    }

    private static Date date(LocalDate d) {
        return Date.from(d.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    private JSONObject ledger(Call c, List<Store.Row> rows, boolean withFlag) {
        List<JSONObject> out = new ArrayList<>();
        for (Store.Row r : rows) {
            if (c.s("txnType").isEmpty() || c.s("txnType").equals(r.type)) {
                JSONObject o = obj("txnTypeName", r.name, "amt", r.amt, "txnType", r.type, "orderTime", r.time);
                out.add(0, withFlag ? Store.put(o, "flag", r.in ? "1" : "0") : o);
            }
        }
        return obj("list", Store.page(out, c.s("pageNo"), c.s("pageSize")));
    }
}
