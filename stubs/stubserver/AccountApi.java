/*
 * Stand-in for the app's backend server (see BackendServer): devices, registration, login,
 * sessions, SMS codes, real-name verification and the login and trade passwords.
 */
package stubserver;

import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Map;
import java.util.function.Function;

import stubserver.BackendServer.Call;

import static stubserver.Store.obj;
import static stubserver.Store.refuse;

final class AccountApi {

    private final Store st;

    AccountApi(Store st) {
        this.st = st;
    }

    void register(Map<String, Function<Call, JSONObject>> api) {
        api.put("C003", this::devId);
        api.put("C002", this::checkMobile);
        api.put("C001", this::sendSms);
        api.put("C005", this::checkSms);
        api.put("M001", this::join);
        api.put("M015", this::login);
        api.put("M017", c -> {
            c.user();
            st.sessions.remove(c.token);
            return new JSONObject();
        });
        api.put("M002", this::user);
        api.put("M014", this::realName);
        api.put("M020", this::checkIdentity);
        api.put("M012", this::changePwd);
        api.put("M013", this::resetPwd);
        api.put("C012", c -> obj("result", Store.hash(c.user().id, c.s("pwd")).equals(c.user().pwd) ? "1" : "0"));
        api.put("M009", this::setPayPwd);
        api.put("M010", this::changePayPwd);
        api.put("M011", this::resetPayPwd);
    }

    private JSONObject devId(Call c) {
        String imei = c.s("imei");
        String id = imei.isEmpty() ? null : st.devices.get(imei);
        if (id == null) {
            id = "D" + st.token();
            st.devices.put(imei.isEmpty() ? id : imei, id);
        }
        return obj("devId", id);
    }

    private String mobile(Call c) {
        String m = c.s("mobile");
        if (!Store.isMobile(m)) {
            throw refuse("0001", "手机号格式错误");
        }
        return m;
    }

    private JSONObject checkMobile(Call c) {
        return obj("chkResult", st.users.containsKey(mobile(c)) ? "1" : "0");
    }

    /** type 1 register, 2 reset login password, 3 reset trade password (the session user). */
    private JSONObject sendSms(Call c) {
        String type = c.s("type");
        String m;
        if ("3".equals(type)) {
            m = c.user().mobile;
        } else if ("1".equals(type) || "2".equals(type)) {
            m = mobile(c);
            if ("1".equals(type) == st.users.containsKey(m)) {
                throw refuse("0002", "1".equals(type) ? "该手机号已被注册" : "该手机号码未注册");
            }
        } else {
            throw refuse("0001", "短信类型错误");
        }
        return obj("smsToken", st.sendSms(m, type, new JSONObject()));
    }

    /** Checks the code without using it up, and issues the certificate of the reset flows. */
    private JSONObject checkSms(Call c) {
        String m = c.s("mobile").isEmpty() ? c.user().mobile : c.s("mobile"), token = c.s("smsToken");
        Store.Sms s = st.sms.get(token);
        if (s == null || !s.mobile.equals(m) || !s.purpose.matches("[123]")) {
            throw refuse("0004", "验证码已失效，请重新获取");
        }
        st.verify(token, st.sms(token, s.purpose), c.s("valCode"), false);
        Store.User u = st.users.get(m);
        return obj("identFlag", u != null && u.verified() && !"1".equals(s.purpose) ? "1" : "0",
                "certCode", st.cert(m, "sms" + s.purpose));
    }

    private JSONObject join(Call c) {
        String m = mobile(c);
        if (st.users.containsKey(m)) {
            throw refuse("0002", "该手机号已被注册");
        }
        Store.checkLoginPwd(c.s("pwd"), c.s("confPwd"));
        Store.Sms s = st.sms(c.s("smsToken"), "1");
        if (!s.mobile.equals(m)) {
            throw refuse("0004", "验证码已失效，请重新获取");
        }
        st.verify(c.s("smsToken"), s, c.s("valCode"), true);
        Store.User u = new Store.User();
        u.id = st.nextId("U");
        u.mobile = m;
        u.pwd = Store.hash(u.id, c.s("pwd"));
        u.code = "QX" + u.id.substring(1);
        u.refCode = c.s("refVal");
        u.regTime = LocalDateTime.now().format(Store.TIME);
        for (int i = 0; i < st.conf.optJSONArray("regTickets").length(); i++) {
            JSONObject g = st.conf.optJSONArray("regTickets").optJSONObject(i);
            Store.Ticket t = new Store.Ticket();
            t.id = st.nextId("K");
            t.type = g.optString("tckType");
            t.rate = g.optString("rate");
            t.period = g.optString("profitPeriod");
            t.channel = g.optString("activityChannel");
            t.prodName = g.optString("prodName");
            t.expireDate = LocalDate.now().plusDays(g.optInt("validDays"));
            u.tickets.add(t);
        }
        st.users.put(m, u);
        return obj("safToken", st.login(u), "actDesc", st.conf.optString("regDesc"));
    }

    private JSONObject login(Call c) {
        Store.User u = st.users.get(c.s("mobile"));
        if (u == null || !u.pwd.equals(Store.hash(u.id, c.s("pwd")))) {
            throw refuse("0002", "手机号或密码错误");
        }
        return obj("safToken", st.login(u));
    }

    private JSONObject user(Call c) {
        Store.User u = c.user();
        return obj("mobile", u.mobile, "name", u.name, "shortMemCode", u.code, "identityNo", Store.maskId(u.identityNo),
                "nickName", Store.mask(u.mobile), "headUrl", "", "identitySt", u.verified() ? "1" : "0",
                "bankcardSt", u.cards.isEmpty() ? "0" : "1", "payPwdSt", u.payPwd != null ? "1" : "0",
                "memberType", "1", "newFlag", Store.count(u.ledger, "3") == 0 ? "1" : "0", "status", "1",
                "regTime", u.regTime);
    }

    private JSONObject realName(Call c) {
        Store.User u = c.user();
        String name = c.s("name"), id = c.s("identityNo").toUpperCase();
        if (u.verified()) {
            throw refuse("0002", "您已完成实名认证");
        }
        if (name.isEmpty() || !id.matches("\\d{15}|\\d{17}[\\dX]")) {
            throw refuse("0001", "请输入正确的姓名和身份证号");
        }
        for (Store.User o : st.users.values()) {
            if (o.identityNo.equals(id)) {
                throw refuse("0002", "该身份证号已被认证");
            }
        }
        u.name = name;
        u.identityNo = id;
        return new JSONObject();
    }

    /** The last 6 characters of the ID on file; mobile "" means the session user. */
    private JSONObject checkIdentity(Call c) {
        Store.User u = c.s("mobile").isEmpty() ? c.user() : st.users.get(c.s("mobile"));
        if (u == null || !u.verified() || !u.identityNo.endsWith(c.s("identityNo").toUpperCase())
                || c.s("identityNo").length() != 6) {
            throw refuse("0002", "身份证号不正确");
        }
        return obj("certCode", st.cert(u.mobile, "id"));
    }

    private JSONObject changePwd(Call c) {
        Store.User u = c.user();
        if (!u.pwd.equals(Store.hash(u.id, c.s("loginPwd")))) {
            throw refuse("0002", "原登录密码错误");
        }
        Store.checkLoginPwd(c.s("newLoginPwd"), c.s("confLoginPwd"));
        u.pwd = Store.hash(u.id, c.s("newLoginPwd"));
        return new JSONObject();
    }

    /** Both certificates are checked before either is used up (the ID one only when an ID is on file). */
    private void useCerts(Call c, Store.User u, String smsKind) {
        if (!st.certOk(c.s("smsCertCode"), u.mobile, smsKind)
                || u.verified() && !st.certOk(c.s("identityCertCode"), u.mobile, "id")) {
            throw refuse("0002", "验证已过期，请重新验证");
        }
        st.certs.remove(c.s("smsCertCode"));
        st.certs.remove(c.s("identityCertCode"));
    }

    private JSONObject resetPwd(Call c) {
        Store.User u = st.users.get(c.s("mobile"));
        if (u == null) {
            throw refuse("0002", "该手机号码未注册");
        }
        Store.checkLoginPwd(c.s("newLoginPwd"), c.s("confLoginPwd"));
        useCerts(c, u, "sms2");
        u.pwd = Store.hash(u.id, c.s("newLoginPwd"));
        st.sessions.values().removeIf(s -> s.user == u);
        return new JSONObject();
    }

    private JSONObject setPayPwd(Call c) {
        Store.User u = c.user();
        if (u.payPwd != null) {
            throw refuse("0002", "交易密码已设置");
        }
        Store.checkNewPayPwd(c.s("payPwd"), c.s("confPayPwd"));
        u.payPwd = Store.hash(u.id, c.s("payPwd"));
        return new JSONObject();
    }

    private JSONObject changePayPwd(Call c) {
        Store.User u = c.user();
        st.checkPayPwd(u, c.s("payPwd"));
        Store.checkNewPayPwd(c.s("newPayPwd"), c.s("confPayPwd"));
        u.payPwd = Store.hash(u.id, c.s("newPayPwd"));
        return new JSONObject();
    }

    private JSONObject resetPayPwd(Call c) {
        Store.User u = c.user();
        Store.checkNewPayPwd(c.s("newPayPwd"), c.s("confPayPwd"));
        useCerts(c, u, "sms3");
        u.payPwd = Store.hash(u.id, c.s("newPayPwd"));
        return new JSONObject();
    }
}
