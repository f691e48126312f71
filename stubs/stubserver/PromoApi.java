/*
 * Stand-in for the app's backend server (see BackendServer): banners, the key of the H5 pages,
 * feedback, coupons (rate coupons and experience money), sharing and the invite ranking.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import stubserver.BackendServer.Call;

import static stubserver.Store.obj;
import static stubserver.Store.refuse;

final class PromoApi {

    private final Store st;

    PromoApi(Store st) {
        this.st = st;
    }

    void register(Map<String, Function<Call, JSONObject>> api) {
        api.put("C006", this::banners);
        api.put("C007", c -> {
            String key = st.token();
            st.h5keys.put(key, new Store.Session(c.session));
            return obj("authCode", key);
        });
        api.put("C009", c -> {
            if (c.s("content").isEmpty()) {
                throw refuse("0001", "请输入反馈内容");
            }
            st.feedback.add(new String[] {LocalDateTime.now().format(Store.TIME),
                    c.session != null ? c.session.mobile : c.s("mobile"), c.s("content")});
            return new JSONObject();
        });
        api.put("M016", this::tickets);
        api.put("T010", this::availTickets);
        api.put("T009", c -> {
            use(c);
            return new JSONObject();
        });
        api.put("T011", c -> {
            Store.Ticket t = use(c);
            return obj("rate", t.rate, "startTime", t.start, "endTime", t.end);
        });
        api.put("T016", c -> {
            JSONObject s = st.conf.optJSONObject("share");
            return obj("shareTitle", s.optString("shareTitle"), "shareDesc", s.optString("shareDesc"),
                    "shareImg", c.base + s.optString("shareImg"), "shareUrl", c.base + "/app/invite.html",
                    "shareUser", c.user().code);
        });
        api.put("Y001", this::rankTop);
        api.put("Y002", this::userRank);
        api.put("Y003", this::invitees);
    }

    private JSONObject banners(Call c) {
        JSONArray list = new JSONArray();
        JSONArray all = st.conf.optJSONArray("banners");
        for (int i = 0; i < all.length(); i++) {
            JSONObject b = all.optJSONObject(i);
            if (b.optString("bannerFlag").equals(c.s("bannerFlag"))) {
                list.put(obj("picUrl", c.base + b.optString("picUrl"), "locateUrl", b.optString("locateUrl"),
                        "locationFlag", b.optString("locationFlag")));
            }
        }
        return obj("list", list);
    }

    private JSONObject tickets(Call c) {
        JSONArray list = new JSONArray();
        for (Store.Ticket t : c.user().tickets) {
            list.put(obj("tckId", t.id, "status", t.status(), "rate", t.rate, "profitPeriod", t.period,
                    "startTime", t.start != null ? t.start : "", "endTime", t.end != null ? t.end : "",
                    "expireDate", t.expireDate, "activityChannel", t.channel, "prodName", t.prodName));
        }
        return obj("list", list);
    }

    /** Unused coupons, of one kind when tckType is given ("1" rate coupon, "2" experience money). */
    private JSONObject availTickets(Call c) {
        JSONArray list = new JSONArray();
        for (Store.Ticket t : c.user().tickets) {
            if ("0".equals(t.status()) && (c.s("tckType").isEmpty() || c.s("tckType").equals(t.type))) {
                list.put(obj("tckId", t.id, "tckAmt", t.rate, "profitPeriod", t.period, "beginTime", LocalDate.now(),
                        "endTime", t.expireDate, "coming", "0"));
            }
        }
        return obj("list", list);
    }

    /** Puts a coupon to work from today for its period; QXB interest counts it (Store.catchUp). */
    private Store.Ticket use(Call c) {
        for (Store.Ticket t : c.user().tickets) {
            if (t.id.equals(c.s("tckId"))) {
                if (!"0".equals(t.status())) {
                    throw refuse("0002", "1".equals(t.status()) ? "该优惠券已使用" : "该优惠券已过期");
                }
                t.start = LocalDate.now();
                t.end = t.start.plusDays(Integer.parseInt(t.period) - 1);
                return t;
            }
        }
        throw refuse("0002", "优惠券不存在");
    }

    private static BigDecimal invested(Store.User u) {
        return Store.sum(u.ledger, "3");
    }

    /** What the users a user invited (by invite code) have invested. */
    private BigDecimal inviteBalance(Store.User u) {
        BigDecimal s = BigDecimal.ZERO;
        for (Store.User v : st.users.values()) {
            s = u.code.equals(v.refCode) ? s.add(invested(v)) : s;
        }
        return s;
    }

    private List<Store.User> ranking() {
        List<Store.User> r = new ArrayList<>(st.users.values());
        r.sort((a, b) -> inviteBalance(b).compareTo(inviteBalance(a)));
        return r;
    }

    private static String maskName(String name) {
        return name.isEmpty() ? "" : name.charAt(0) + "*";
    }

    private JSONObject rankTop(Call c) {
        JSONArray list = new JSONArray();
        List<Store.User> r = ranking();
        for (int i = 0; i < Math.min(10, r.size()) && inviteBalance(r.get(i)).signum() > 0; i++) {
            list.put(obj("mobile", Store.mask(r.get(i).mobile), "name", maskName(r.get(i).name),
                    "balance", inviteBalance(r.get(i)), "grade", i + 1));
        }
        return obj("list", list);
    }

    private JSONObject userRank(Call c) {
        Store.User u = c.user();
        BigDecimal own = invested(u), invite = inviteBalance(u);
        return obj("totalBalance", own.add(invite), "userBalance", own, "inviteBalance", invite,
                "userTopNo", ranking().indexOf(u) + 1);
    }

    private JSONObject invitees(Call c) {
        JSONArray list = new JSONArray();
        for (Store.User v : st.users.values()) {
            if (c.user().code.equals(v.refCode)) {
                list.put(obj("name", maskName(v.name), "mobile", Store.mask(v.mobile), "balance", invested(v),
                        "investStatus", invested(v).signum() > 0 ? "1" : "0"));
            }
        }
        return obj("list", list);
    }
}
