/*
 * Stand-in for the app's backend server (see BackendServer): supported banks, binding bank
 * cards with an SMS code, changing a card's reserved mobile or city, and removing cards.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.function.Function;

import stubserver.BackendServer.Call;

import static stubserver.Store.obj;
import static stubserver.Store.refuse;

final class CardApi {

    private final Store st;

    CardApi(Store st) {
        this.st = st;
    }

    void register(Map<String, Function<Call, JSONObject>> api) {
        api.put("M008", c -> {
            JSONArray list = new JSONArray();
            for (JSONObject b : st.banks.values()) {
                list.put(b);
            }
            return obj("list", list);
        });
        api.put("M003", c -> {
            st.checkNewCard(c.user(), c.s("bankId"), c.s("bankcardNo"));
            return new JSONObject();
        });
        api.put("M004", this::addSendSms);
        api.put("M005", this::addConfirm);
        api.put("M006", c -> {
            JSONArray list = new JSONArray();
            for (Store.Card k : c.user().cards) {
                list.put(json(c.user(), k, c.base));
            }
            return obj("list", list);
        });
        api.put("M007", c -> json(c.user(), st.card(c.user(), c.s("idCard")), c.base));
        api.put("M018", this::updateSendSms);
        api.put("M019", this::updateConfirm);
        api.put("M021", this::remove);
    }

    private JSONObject json(Store.User u, Store.Card k, String base) {
        return obj("idCard", k.id, "bankId", k.bankId, "bankName", st.bank(k.bankId).optString("bankName"),
                "cardNo", k.cardNo.substring(0, 4) + " **** **** " + k.cardNo.substring(k.cardNo.length() - 4),
                "cardType", "借记卡", "name", u.name, "identityNo", Store.maskId(u.identityNo), "mobile", k.mobile,
                "openBankCityCode", k.city, "defaultFlag", k.isDefault ? "1" : "0",
                "logoUrl", base + "/img/bank_" + k.bankId + ".png");
    }

    private JSONObject addSendSms(Call c) {
        st.checkNewCard(c.user(), c.s("bankId"), c.s("bankcardNo"));
        Store.checkCardInfo(c.s("bankMobile"), c.s("cityCode"));
        String refNo = st.token();
        JSONObject ctx = obj("user", c.user().id, "refNo", refNo, "bankId", c.s("bankId"),
                "bankcardNo", c.s("bankcardNo"), "bankMobile", c.s("bankMobile"), "cityCode", c.s("cityCode"));
        return obj("refNo", refNo, "smsToken", st.sendSms(c.s("bankMobile"), "bind", ctx));
    }

    /** The challenge behind smsToken, if it was made for this user and these request fields. */
    private Store.Sms pending(Call c, String purpose, String... keys) {
        Store.Sms s = st.sms(c.s("smsToken"), purpose);
        boolean same = s.ctx.optString("user").equals(c.user().id);
        for (String k : keys) {
            same &= s.ctx.optString(k).equals(c.s(k));
        }
        if (!same) {
            throw refuse("0002", "请求信息与验证码不符，请重新获取验证码");
        }
        st.verify(c.s("smsToken"), s, c.s("valCode"), true);
        return s;
    }

    private JSONObject addConfirm(Call c) {
        st.checkNewCard(c.user(), c.s("bankId"), c.s("bankcardNo"));
        pending(c, "bind", "refNo", "bankId", "bankcardNo", "bankMobile", "cityCode");
        return obj("bankCardId", st.bind(c.user(), c.s("bankId"), c.s("bankcardNo"), c.s("bankMobile"),
                c.s("cityCode")).id);
    }

    private JSONObject updateSendSms(Call c) {
        Store.Card k = st.card(c.user(), c.s("idCard"));
        if (!Store.isMobile(c.s("bankMobile"))) {
            throw refuse("0001", "预留手机号格式错误");
        }
        String refNo = st.token();
        JSONObject ctx = obj("user", c.user().id, "refNo", refNo, "idCard", k.id, "bankMobile", c.s("bankMobile"));
        return obj("refNo", refNo, "smsToken", st.sendSms(c.s("bankMobile"), "card", ctx));
    }

    /** type 0: the open-bank city only; type 1: a new reserved mobile, confirmed by SMS. */
    private JSONObject updateConfirm(Call c) {
        Store.Card k = st.card(c.user(), c.s("idCard"));
        String type = c.s("type"), city = c.s("cityCode");
        boolean setCity = "0".equals(type) || !city.isEmpty();
        if (!type.matches("[01]") || setCity && !city.matches("\\d{4}")) {
            throw refuse("0001", "0".equals(type) ? "请选择开户城市" : "请求参数错误");
        }
        if ("1".equals(type)) {
            pending(c, "card", "refNo", "idCard", "bankMobile");
            k.mobile = c.s("bankMobile");
        }
        if (setCity) {
            k.city = city;
        }
        return new JSONObject();
    }

    private JSONObject remove(Call c) {
        Store.User u = c.user();
        Store.Card k = st.card(u, c.s("idCard"));
        st.checkPayPwd(u, c.s("payPwd"));
        u.cards.remove(k);
        if (k.isDefault && !u.cards.isEmpty()) {
            u.cards.get(0).isDefault = true;
        }
        return new JSONObject();
    }
}
