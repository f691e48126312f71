/*
 * Stand-in for the app's backend server, which cannot be had here. One POST endpoint (/api)
 * takes the app's JSON envelope and dispatches on reqCode to the handlers of each domain
 * (AccountApi, CardApi, MoneyApi, ProductApi, PromoApi), which work on the state kept in Store.
 * GET serves the H5 pages and images (Pages). Every reply is HTTP 200 with respCode/respMsg.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

public class BackendServer {

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Store store;
    private final Map<String, Function<Call, JSONObject>> api = new HashMap<>();
    private final Pages pages;

    private BackendServer(int port) throws Exception {
        store = new Store(new JSONObject(new String(read(
                BackendServer.class.getResourceAsStream("/stubserver/data.json")), StandardCharsets.UTF_8)));
        new AccountApi(store).register(api);
        new CardApi(store).register(api);
        new MoneyApi(store).register(api);
        new ProductApi(store).register(api);
        new PromoApi(store).register(api);
        pages = new Pages(store);
        http = HttpServer.create(new InetSocketAddress(port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdown();
    }

    /** The last SMS code sent to this mobile (the console shows the same), or null. */
    public String lastSmsCode(String mobile) {
        synchronized (store) {
            return store.lastSms.get(mobile);
        }
    }

    /**
     * Ages this user's money by {@code days} days, as if it had been put in that much earlier: the
     * next request accrues the QXB interest of those days and pays out the holdings due by now.
     */
    public void passDays(String mobile, int days) {
        synchronized (store) {
            Store.User u = store.users.get(mobile);
            if (u.qxbAccruedTo != null) {
                u.qxbAccruedTo = u.qxbAccruedTo.minusDays(days);
            }
            for (Store.Holding h : u.holdings) {
                h.profitDate = h.profitDate.minusDays(days);
                h.returnDate = h.returnDate.minusDays(days);
            }
        }
    }

    /** Forgets the opening city of this user's cards, as for cards bound before the city was asked for. */
    public void dropCardCities(String mobile) {
        synchronized (store) {
            for (Store.Card k : store.users.get(mobile).cards) {
                k.city = "";
            }
        }
    }

    public static void main(String[] args) {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("Backend stand-in on http://localhost:" + s.port() + "/api");
    }

    private void handle(HttpExchange ex) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host");
        String base = "http://" + (host != null ? host : "localhost:" + port());
        byte[] body;
        String type;
        if ("POST".equals(ex.getRequestMethod()) && "/api".equals(ex.getRequestURI().getPath())) {
            body = api(new String(read(ex.getRequestBody()), StandardCharsets.UTF_8), base).toString()
                    .getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=UTF-8";
        } else {
            Pages.Page p;
            synchronized (store) {
                p = pages.get(ex.getRequestURI(), base);
            }
            if (p == null) {
                ex.sendResponseHeaders(404, -1);
                ex.close();
                return;
            }
            body = p.body;
            type = p.type;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject api(String request, String base) {
        try {
            JSONObject env = new JSONObject(request);
            Function<Call, JSONObject> h = api.get(env.optString("reqCode"));
            if (h == null) {
                throw new Refused("0001", "不支持的请求");
            }
            JSONObject data = env.optJSONObject("data");
            String token = env.optString("token");
            JSONObject out;
            synchronized (store) {
                out = h.apply(new Call(data != null ? data : new JSONObject(), token, store.session(token), base));
            }
            return Store.obj("respCode", "0000", "respMsg", "成功", "data", out);
        } catch (Refused r) {
            return Store.obj("respCode", r.code, "respMsg", r.getMessage());
        } catch (JSONException e) {
            return Store.obj("respCode", "0001", "respMsg", "请求格式错误");
        } catch (Exception e) {
            e.printStackTrace();
            return Store.obj("respCode", "9999", "respMsg", "系统繁忙，请稍后再试");
        }
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /** One request: its data fields, the session user (or null) and the server's own origin. */
    static final class Call {
        final JSONObject data;
        final String token;
        final Store.User session;
        final String base;

        Call(JSONObject data, String token, Store.User session, String base) {
            this.data = data;
            this.token = token;
            this.session = session;
            this.base = base;
        }

        /** A data field; a missing key reads as "". */
        String s(String key) {
            Object v = data.opt(key);
            return v == null || v == JSONObject.NULL ? "" : v.toString().trim();
        }

        Store.User user() {
            if (session == null) {
                throw new Refused("0008", "登录已失效，请重新登录");
            }
            return session;
        }

        /** A positive amount, rounded to cents. */
        BigDecimal amt(String key) {
            try {
                BigDecimal a = new BigDecimal(s(key)).setScale(2, BigDecimal.ROUND_HALF_UP);
                if (a.signum() > 0) {
                    return a;
                }
            } catch (NumberFormatException e) {
                // falls through to the refusal
            }
            throw new Refused("0001", "请输入正确的金额");
        }
    }

    /** A business refusal: respCode and respMsg of the reply. */
    static final class Refused extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String code;

        Refused(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }
}
