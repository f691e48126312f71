/*
 * Stand-in for the app's backend server (see BackendServer): the fixed-term product catalogue,
 * QXB (the demand account), the user's holdings and their contracts, and the pages shown after
 * a purchase.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import stubserver.BackendServer.Call;

import static stubserver.Store.obj;
import static stubserver.Store.refuse;

final class ProductApi {

    private final Store st;

    ProductApi(Store st) {
        this.st = st;
    }

    void register(Map<String, Function<Call, JSONObject>> api) {
        api.put("P002", this::list);
        api.put("P003", c -> detail(st.product(c.s("idProduct")), c.base));
        api.put("C010", c -> obj("agreement", agreement(st.product(c.s("idProduct")), null, null)));
        api.put("T014", this::productSucc);
        api.put("A004", this::holdings);
        api.put("A005", c -> holding(c.user(), find(c.user(), c.s("idLoan"), null)));
        api.put("A010", c -> holding(c.user(), find(c.user(), null, c.s("idProduct"))));
        api.put("C011", c -> {
            Store.Holding h = find(c.user(), c.s("idLoan"), null);
            return obj("agreement", agreement(h.product, c.user(), h));
        });
        api.put("P007", this::qxbHome);
        api.put("P004", this::qxbDetail);
        api.put("P001", this::qxbInfo);
        api.put("P006", c -> obj("annualRate", st.qxb.optString("profitRate"),
                "extraRate", st.qxb.optString("activityRate"), "remainAmt", st.qxbRoom(c.user()),
                "perMaxAmt", st.qxb.optString("perMaxAmt"), "minInvestAmt", st.qxb.optString("minInvestAmt")));
        api.put("T015", this::qxbSucc);
        api.put("A006", this::myQxb);
        api.put("A007", c -> {
            c.user();
            return obj("profitRate", st.qxb.optString("profitRate"), "addProfit", st.qxb.optString("activityRate"));
        });
    }

    private static String abs(String base, String url) {
        return url.isEmpty() || url.startsWith("http") ? url : base + url;
    }

    private static JSONObject card(Store.Product p, String base) {
        JSONObject d = p.d;
        BigDecimal progress = p.invested.divide(p.total(), 4, RoundingMode.DOWN);
        return obj("idProduct", p.id, "prodName", d.optString("prodName"), "logUrl", abs(base, d.optString("logUrl")),
                "annualRate", d.optString("annualRate"), "extraRate", d.optString("extraRate"),
                "progress", progress.stripTrailingZeros().toPlainString(), "period", d.optString("period"),
                "periodDesc", d.optString("periodDesc"), "returnType", d.optString("returnType"),
                "prodFlag", d.optString("prodFlag"), "prodStatus", p.status(),
                "remainAmt", p.remain().max(BigDecimal.ZERO), "minAmt", d.optString("minAmt"));
    }

    /** type 0: the products on sale for the home page; type 1: the whole catalogue, paged. */
    private JSONObject list(Call c) {
        List<JSONObject> rows = new ArrayList<>();
        for (Store.Product p : st.products.values()) {
            if (!"0".equals(c.s("type")) || "1".equals(p.status())) {
                rows.add(card(p, c.base));
            }
        }
        return obj("returnCashIconUrl", "", "list", Store.page(rows, c.s("pageNo"), c.s("pageSize")));
    }

    private JSONObject detail(Store.Product p, String base) {
        return Store.put(card(p, base), "prodInvAmt", p.d.optString("prodInvAmt"), "fullTime", p.fullTime,
                "returnCashIconUrl", "", "returnCashRule", p.d.optString("returnCashRule"),
                "returnTypeDetail", p.d.optString("returnTypeDetail"));
    }

    /** The product agreement, or the contract of one holding when a user and holding are given. */
    static String agreement(Store.Product p, Store.User u, Store.Holding h) {
        JSONObject d = p.d;
        StringBuilder sb = new StringBuilder("<h3>").append(d.optString("prodName"))
                .append(h == null ? "产品协议" : "投资合同").append("</h3>");
        if (h != null) {
            sb.append("<p>合同编号：").append(h.id).append("</p><p>出借人：").append(u.name).append("（")
                    .append(Store.maskId(u.identityNo)).append("）</p><p>出借金额：").append(Store.money(h.amt))
                    .append("元，起息日").append(h.profitDate).append("，到期日").append(h.returnDate)
                    .append("，预期收益").append(Store.money(h.profit)).append("元。</p>");
        }
        return sb.append("<p>一、项目说明：").append(d.optString("description")).append("</p><p>二、预期年化收益率")
                .append(p.rate().stripTrailingZeros().toPlainString()).append("%，期限").append(d.optString("period"))
                .append(d.optString("periodDesc")).append("，").append(d.optString("minAmt"))
                .append("元起投。</p><p>三、还款方式：").append(d.optString("returnType"))
                .append("。").append(d.optString("returnTypeDetail"))
                .append("</p><p>四、出借人确认已阅读并理解本协议全部条款，自愿承担出借风险。</p>").toString();
    }

    private JSONObject productSucc(Call c) {
        c.user();
        Store.Product p = st.product(c.s("prodId"));
        LocalDate start = LocalDate.now().plusDays(1);
        return obj("returnProfit", Store.profit(p, c.amt("investAmt")), "returnCapitalDate", Store.returnDate(p, start),
                "profitStartDate", start, "returnCash", BigDecimal.ZERO, "returnOnOff", "0",
                "annualRate", p.d.optString("annualRate"), "extraRate", p.d.optString("extraRate"),
                "redPacketPicUrl", c.base + "/img/hongbao.png");
    }

    /** type 0: holdings not yet repaid (with their principal and profit); type 1: repaid ones. */
    private JSONObject holdings(Call c) {
        Store.User u = c.user();
        JSONArray list = new JSONArray();
        BigDecimal amt = BigDecimal.ZERO, profit = BigDecimal.ZERO;
        for (int i = u.holdings.size() - 1; i >= 0; i--) {
            Store.Holding h = u.holdings.get(i);
            if (h.repaid == "1".equals(c.s("type"))) {
                list.put(obj("idLoan", h.id, "loanName", h.product.d.optString("prodName"),
                        "logUrl", abs(c.base, h.product.d.optString("logUrl")), "loanAmount", h.amt,
                        "status", h.status()));
                amt = h.repaid ? amt : amt.add(h.amt);
                profit = h.repaid ? profit : profit.add(h.profit);
            }
        }
        return obj("list", list, "remainAmt", amt, "remainProfit", profit);
    }

    /** A holding by its id, or the user's latest one in a product. */
    private static Store.Holding find(Store.User u, String idLoan, String idProduct) {
        for (int i = u.holdings.size() - 1; i >= 0; i--) {
            Store.Holding h = u.holdings.get(i);
            if (h.id.equals(idLoan) || h.product.id.equals(idProduct)) {
                return h;
            }
        }
        throw refuse("0002", "未找到该笔投资");
    }

    private static JSONObject holding(Store.User u, Store.Holding h) {
        JSONObject d = h.product.d;
        String status = h.status();
        JSONArray nodes = new JSONArray();
        nodes.put(node("投资成功", "1", h.amt, "资金已冻结，等待计息", h.crtTime.substring(0, 10)));
        nodes.put(node("开始计息", "1".equals(status) ? "0" : "1", h.amt, "起息日" + h.profitDate, h.profitDate.toString()));
        nodes.put(node("到期回款", "3".equals(status) ? "1" : "0", h.amt.add(h.profit), "本金及收益回到账户余额",
                h.returnDate.toString()));
        return obj("amt", h.amt, "crtTime", h.crtTime,
                "status", "1".equals(status) ? "待计息" : "2".equals(status) ? "计息中" : "已回款",
                "profitRate", d.optString("annualRate"), "extraProfitRate", d.optString("extraRate"),
                "extraAmt", h.product.rate().signum() == 0 ? BigDecimal.ZERO : h.profit.multiply(
                        Store.rate(d.optString("extraRate"))).divide(h.product.rate(), 2, RoundingMode.DOWN),
                "profitDate", h.profitDate, "returnDate", h.returnDate, "returnTypeDesc", d.optString("returnType"),
                "periodDesc", d.optString("period") + d.optString("periodDesc"), "loanName", d.optString("prodName"),
                "idLoan", h.id, "list", nodes);
    }

    private static JSONObject node(String name, String status, BigDecimal amt, String content, String time) {
        return obj("nodeName", name, "nodeStatus", status, "nodeAmt", amt, "content", content, "refundType", "",
                "refundTime", time);
    }

    private int deposits(Store.User u) {
        return u == null ? 0 : Store.count(u.qxbLedger, "I");
    }

    private String remainAddRate(Store.User u) {
        return String.valueOf(Math.max(0, Integer.parseInt(st.qxb.optString("addRateTimes")) - deposits(u)));
    }

    private BigDecimal perDay(BigDecimal amt) {
        return amt.multiply(st.qxbRate()).divide(Store.HUNDRED).divide(Store.DAYS, 2, RoundingMode.DOWN);
    }

    private JSONObject qxbHome(Call c) {
        Store.User u = c.session;
        BigDecimal all = BigDecimal.ZERO, profit = BigDecimal.ZERO;
        for (Store.User o : st.users.values()) {
            all = all.add(Store.sum(o.qxbLedger, "I"));
            profit = profit.add(o.qxbProfit);
        }
        return obj("expectProfit", perDay(u == null ? BigDecimal.ZERO : u.qxb),
                "annualRate", st.qxb.optString("profitRate"),
                "extraRate", st.qxb.optString("activityRate"), "allProfit", profit, "allRegCount", st.users.size(),
                "allInvestAmt", all, "userAmtFlag", u != null && u.qxb.signum() > 0 ? "1" : "0",
                "newFlag", deposits(u) == 0 ? "1" : "0", "activeInvestCount", deposits(u));
    }

    private JSONObject qxbDetail(Call c) {
        JSONArray rules = st.qxb.optJSONArray("rules");
        return obj("profitRate", st.qxb.optString("profitRate"), "activityRate", st.qxb.optString("activityRate"),
                "minInvestAmt", st.qxb.optString("minInvestAmt"), "perMaxAmt", st.qxb.optString("perMaxAmt"),
                "activeDesc", st.qxb.optString("activeDesc"), "hintMsg", st.qxb.optString("hintMsg"),
                "remainAddRate", remainAddRate(c.session), "investCount", deposits(c.session), "list", rules);
    }

    private JSONObject qxbInfo(Call c) {
        BigDecimal left = st.qxbLeftToday();
        return obj("minAmt", st.qxb.optString("minInvestAmt"), "memMaxAmt", st.qxb.optString("perMaxAmt"),
                "annualRate", st.qxb.optString("profitRate"), "totalLines", st.qxb.optString("dailyQuota"),
                "remainLines", left, "status", left.signum() > 0 ? "1" : "2",
                "hintMsg", left.signum() > 0 ? "今日额度充足" : "今日额度已售罄", "openTime", st.qxb.optString("openTime"),
                "description", st.qxb.optString("description"),
                "privilege", c.session == null ? BigDecimal.ZERO : st.qxbRoom(c.session),
                "actRate", st.qxb.optString("activityRate"), "actDesc", st.qxb.optString("activeDesc"),
                "remainAddRate", remainAddRate(c.session), "investCount", deposits(c.session));
    }

    private JSONObject qxbSucc(Call c) {
        c.user();
        LocalDate start = LocalDate.now().plusDays(1);
        return obj("annualRate", st.qxb.optString("profitRate"), "extraRate", st.qxb.optString("activityRate"),
                "expectProfitPerDay", perDay(c.amt("investAmt")), "profitStartDate", start,
                "profitToAcctDay", start.plusDays(1), "redPacketPicUrl", c.base + "/img/hongbao.png");
    }

    private JSONObject myQxb(Call c) {
        Store.User u = c.user();
        return obj("lastProfit", u.qxbLastProfit, "acctAmt", u.qxb, "totalProfit", u.qxbProfit,
                "investAmt", Store.sum(u.qxbLedger, "I").subtract(Store.sum(u.qxbLedger, "O")).max(BigDecimal.ZERO),
                "profitRate", st.qxb.optString("profitRate"), "addProfit", st.qxb.optString("activityRate"),
                "privilegeAmt", BigDecimal.ZERO, "expectProfit", perDay(u.qxb));
    }
}
