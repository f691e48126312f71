/*
 * Stand-in for the app's backend server (see BackendServer): the H5 pages and images it serves
 * under GET. Fixed pages live in h5/ beside this file; the product tab, the coupon pages and the
 * product and share links of the discover page are made from the state; /img/<name>.png is a solid
 * placeholder image whose colour follows the name.
 */
package stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONObject;

final class Pages {

    static final class Page {
        final byte[] body;
        final String type;

        Page(byte[] body, String type) {
            this.body = body;
            this.type = type;
        }
    }

    private final Store st;

    Pages(Store st) {
        this.st = st;
    }

    /** The page at this URI, or null when there is none. */
    Page get(URI uri, String base) throws IOException {
        String path = uri.getPath();
        Map<String, String> q = new HashMap<>();
        if (uri.getQuery() != null) {
            for (String kv : uri.getQuery().split("&")) {
                int i = kv.indexOf('=');
                q.put(i < 0 ? kv : kv.substring(0, i), i < 0 ? "" : kv.substring(i + 1));
            }
        }
        if (path.matches("/img/[\\w-]+\\.png")) {
            return new Page(png(path.substring(5, path.length() - 4)), "image/png");
        }
        Store.User u = st.h5User(q.get("appKey"));
        switch (path) {
            case "/app/tab.html":
                return html(q.containsKey("product") ? product(q.get("product")) : page("理财产品", productLinks()));
            case "/app/ticket/myHike.html":
                return html(tickets(u, "1", "我的加息券", "%"));
            case "/app/ticket/myInvest.html":
                return html(tickets(u, "2", "我的体验金", "元"));
            case "/app/discover-android.html":
                return html(file(path).replace("<!--products-->", productLinks())
                        .replace("<!--share-->", shareLink(base, q.containsKey("appKey") ? (u == null ? "" : u.code) : null)));
            default:
                String f = file(path);
                return f == null ? null : html(f);
        }
    }

    private static Page html(String body) {
        return body == null ? null : new Page(body.getBytes(StandardCharsets.UTF_8), "text/html; charset=UTF-8");
    }

    private static String file(String path) throws IOException {
        InputStream in = path.contains("..") ? null : Pages.class.getResourceAsStream("/stubserver/h5" + path);
        return in == null ? null : new String(BackendServer.read(in), StandardCharsets.UTF_8);
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
                + "content=\"width=device-width,initial-scale=1\"><title>" + title + "</title><style>"
                + "body{font-family:sans-serif;margin:0;padding:12px;color:#333;background:#f4f4f4}"
                + "h2{color:#e4572e}.item{background:#fff;border-radius:6px;padding:10px;margin:8px 0}"
                + "a{color:#1d6fb8}</style></head><body><h2>" + title + "</h2>" + body + "</body></html>";
    }

    private String product(String id) {
        Store.Product p = st.products.get(id);
        if (p == null) {
            return null;
        }
        return page("项目详情", "<div class=\"item\"><b>" + p.d.optString("prodName") + "</b><p>"
                + p.d.optString("description") + "</p></div><div class=\"item\">项目总额：" + Store.money(p.total())
                + "元<br>已投金额：" + Store.money(p.invested) + "元<br>还款方式：" + p.d.optString("returnType")
                + "<br>" + p.d.optString("returnTypeDetail") + "</div><div class=\"item\">"
                + ProductApi.agreement(p, null, null) + "</div>");
    }

    private String productLinks() {
        StringBuilder sb = new StringBuilder();
        for (Store.Product p : st.products.values()) {
            sb.append("<div class=\"item\"><a href=\"qxapp://productdetail?idProduct=").append(p.id).append("\">")
                    .append(p.d.optString("prodName")).append("</a> 年化")
                    .append(p.rate().stripTrailingZeros().toPlainString()).append("% · ")
                    .append(p.d.optString("period")).append(p.d.optString("periodDesc"))
                    .append("1".equals(p.status()) ? " · 热销中" : " · 已满额").append("</div>");
        }
        return sb.toString();
    }

    /**
     * The invite link the page hands to the app's share board. Pages opened with the app's key
     * name the sharer (empty when logged out); the discover tab loads without a key, so no sharer.
     */
    private String shareLink(String base, String shareUser) throws IOException {
        JSONObject s = st.conf.optJSONObject("share");
        String link = "qxapp://share?shareTitle=" + enc(s.optString("shareTitle")) + "&shareDesc="
                + enc(s.optString("shareDesc")) + "&shareUrl=" + enc(base + "/app/invite.html")
                + "&shareImg=" + enc(base + s.optString("shareImg"));
        return shareUser == null ? link : link + "&shareUser=" + enc(shareUser);
    }

    private static String enc(String s) throws IOException {
        return URLEncoder.encode(s, "UTF-8");
    }

    /** The coupons of one kind of the user the appKey stands for. */
    private static String tickets(Store.User u, String type, String title, String unit) {
        if (u == null) {
            return page(title, "<div class=\"item\">请先<a href=\"qxapp://login\">登录</a>后查看</div>");
        }
        StringBuilder sb = new StringBuilder();
        String[] states = {"未使用", "使用中", "已过期"};
        for (Store.Ticket t : u.tickets) {
            if (t.type.equals(type)) {
                sb.append("<div class=\"item\"><b>").append(t.rate).append(unit).append("</b> ").append(t.prodName)
                        .append(" · ").append(t.period).append("天 · ").append(states[Integer.parseInt(t.status())])
                        .append("<br>来源：").append(t.channel).append("，有效期至").append(t.expireDate).append("</div>");
            }
        }
        return page(title, sb.length() == 0 ? "<div class=\"item\">暂无</div>" : sb.toString());
    }

    /** A small solid PNG; banners and tiles are wide, the rest square. */
    private static byte[] png(String name) throws IOException {
        boolean wide = name.startsWith("banner") || name.startsWith("tile");
        BufferedImage img = new BufferedImage(wide ? 320 : 64, wide ? 120 : 64, BufferedImage.TYPE_INT_RGB);
        Color c = Color.getHSBColor((name.hashCode() & 0xffff) / 65536f, 0.55f, 0.9f);
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                img.setRGB(x, y, c.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
