/*
 * Robolectric tests of the app's web screens against the server AppRun starts before each test,
 * stopped with the app after: the assets tab's coupon pages, the discover tab, the banner's web
 * page and sharing through the share boards. Each test finds the URL a WebView loaded, fetches
 * that same page itself with page, picks hrefs out of the HTML with link, and hands them to the
 * WebView's client through shouldOverrideUrlLoading, as the WebView would for a tapped link. It
 * then checks the next started intent, the screen it opened, a toast or a popup. follow builds the
 * screen a link opens, while target only names its class.
 */
package com.galsatra.licai.web;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galsatra.licai.AppRun;
import com.galsatra.licai.MainActivity;
import com.galsatra.licai.R;
import com.galsatra.licai.home.HomeTest;
import com.galsatra.licai.json.JsonUtil;
import com.galsatra.licai.json.ProductJson;
import com.galsatra.licai.main.WebViewActivity;
import com.galsatra.licai.money.BuyQxbSuccActivity;
import com.galsatra.licai.product.ProductActivity;
import com.galsatra.licai.user.CustomShareBoard;
import com.galsatra.licai.user.CustomShareBoard2;
import com.galsatra.licai.user.FeedbackActivity;
import com.galsatra.licai.user.LoginActivity;
import com.galsatra.licai.user.MoreActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Coupon pages, the discover tab, in-app web pages, sharing. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    @Before
    public void setUp() {
        AppRun.startServer();
    }

    @After
    public void tearDown() throws IllegalAccessException {
        AppRun.stopApp();
    }

    @Test
    public void theAssetsTabOpensTheUsersExperienceMoneyAndCoupons() {
        AppRun.registeredUser("13400000005", false);
        MainActivity main = (MainActivity) AppRun.startApp();
        main.findViewById(R.id.tab3_tv).performClick();
        HomeTest.settle();
        View assets = main.moneyFragment.getView();
        // Each tap starts a web screen; loaded waits until its WebView has a URL, and page fetches
        // that URL again so the served HTML can be checked for the amount and the rate.
        assets.findViewById(R.id.relativeLayout6).performClick();
        assertTrue(page(loaded(AppRun.next(main))).contains("5000元"));
        assets.findViewById(R.id.relativeLayout7).performClick();
        assertTrue(page(loaded(AppRun.next(main))).contains("1.0%"));
    }

    @Test
    public void theDiscoverTabsLinksLeadIntoTheApp() {
        MainActivity main = HomeTest.startLoggedOut();
        main.findViewById(R.id.tab4_tv).performClick();
        HomeTest.settle();
        WebView web = (WebView) main.findFragment.getView().findViewById(R.id.webView1);
        // getLastLoadedUrl is Robolectric's record of loadUrl; the discover tab loads the bare
        // URL, with none of the key query the banner page gets below.
        String url = Shadows.shadowOf(web).getLastLoadedUrl();
        assertEquals(JsonUtil.h5url + "/app/discover-android.html", url);
        String html = page(url);

        // Links are taken from the served page itself, so a link that the page no longer has fails
        // in link rather than being tested anyway.
        Activity detail = follow(main, web, link(html, "qxapp://productdetail\\?idProduct=P1002"));
        assertTrue(detail instanceof ProductActivity);
        HomeTest.await(() -> "月月升30天".equals(((TextView) detail.findViewById(R.id.productname)).getText().toString()));
        assertEquals(LoginActivity.class, target(main, web, link(html, "qxapp://login")));
        // A login link with an empty from and a bare tab parameter must still open LoginActivity.
        assertEquals(LoginActivity.class, target(main, web, "qxapp://login?from=&tab"));
        assertEquals(MoreActivity.class, target(main, web, link(html, "qxapp://more")));
        assertEquals(FeedbackActivity.class, target(main, web, link(html, "qxapp://feedback")));
        assertEquals(WebViewActivity.class, target(main, web, JsonUtil.h5url + "/app/protect.html"));

        // The tel: link must only open the dialer (ACTION_DIAL) with the same tel: URI, never
        // place the call.
        Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link(html, "tel:\\d+"));
        Intent dial = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:4000000000"), dial.getData());

        Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link(html, "qxapp://share\\?[^\"]+"));
        // The share link starts a chooser, whose EXTRA_INTENT holds the real share. Logged out,
        // the invite link has no ?code= part, unlike the logged-in share below.
        Intent share = Shadows.shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("我在奇象理财投资，邀请你一起来赚收益\n" + JsonUtil.h5url + "/app/invite.html",
                share.getStringExtra(Intent.EXTRA_TEXT));

        Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link(html, "qxapp://qixiangbao"));
        // From the discover tab this link starts no activity, whereas from the banner's web page
        // below it starts MainActivity.
        assertNull(Shadows.shadowOf(main).getNextStartedActivity());
        Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link(html, "qxapp://productlist"));
        // productlist starts MainActivity and leaves main on its page with index 1.
        assertEquals(MainActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, main.getCurrentItem());
    }

    @Test
    public void aWebPageGetsTheKeyAndItsLinksOpenPagesAndScreens() {
        MainActivity main = HomeTest.startLoggedOut();
        ((android.view.ViewGroup) ((android.view.ViewGroup) main.findViewById(R.id.autoView_pager)).getChildAt(0))
                .getChildAt(0).performClick();
        // The banner tap opened a web screen whose URL must carry the key query, e.g.
        // .../app/tab.html?appKey=abc&appType=android&time=123: a word key, appType=android and a
        // numeric time.
        final Activity tab = AppRun.next(main);
        String url = loaded(tab);
        assertTrue(url, url.matches(Pattern.quote(JsonUtil.h5url) + "/app/tab\\.html\\?appKey=\\w+&appType=android&time=\\d+"));
        assertTrue(page(url).contains("稳盈3个月"));
        WebView web = (WebView) tab.findViewById(R.id.webView1);
        // Pulling the header frame refreshes the page, and the wait passes only once the WebView
        // has loaded a URL different from the first.
        HomeTest.pull(tab.findViewById(R.id.rotate_header_list_view_frame));
        HomeTest.await(() -> !url.equals(Shadows.shadowOf(web).getLastLoadedUrl())); // a new key
        WebViewClient client = Shadows.shadowOf(web).getWebViewClient();
        Shadows.shadowOf(web).pushEntryToHistory("about:blank");
        // After this page-finished callback the screen's title must read 奇象理财.
        client.onPageFinished(web, url);
        assertEquals("奇象理财", ((TextView) tab.findViewById(R.id.title)).getText().toString());

        // An in-app page link opens a new web screen whose url extra has the key query in place of
        // the link's own (from=tab is gone), while an outside link is passed on unchanged.
        client.shouldOverrideUrlLoading(web, JsonUtil.h5url + "/app/protect.html?from=tab");
        assertTrue(HomeTest.started(main).getStringExtra("url").matches(
                Pattern.quote(JsonUtil.h5url) + "/app/protect\\.html\\?appKey=\\w+&appType=android&time=\\d+"));
        client.shouldOverrideUrlLoading(web, "https://example.com/a?b=1");
        assertEquals("https://example.com/a?b=1", HomeTest.started(main).getStringExtra("url"));

        // The register link opens LoginActivity in the "register" state and passes loginNext on as
        // an extra.
        client.shouldOverrideUrlLoading(web, "qxapp://register?loginNext=main");
        Intent register = Shadows.shadowOf(tab).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), register.getComponent().getClassName());
        assertEquals("register", register.getStringExtra("state"));
        assertEquals("main", register.getStringExtra("loginNext"));
        // From a web screen, qixiangbao starts MainActivity and leaves it on page 1, with the
        // licai fragment's inner pager on page 1 too.
        client.shouldOverrideUrlLoading(web, "qxapp://qixiangbao");
        assertEquals(MainActivity.class.getName(), Shadows.shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
        HomeTest.settle();
        assertEquals(1, main.getCurrentItem());
        assertEquals(1, main.licaiFragment.viewPager1.getCurrentItem());

        // With the server stopped, following an in-app page must show the network-failure toast
        // and start no screen.
        AppRun.server.stop();
        client.shouldOverrideUrlLoading(web, JsonUtil.h5url + "/app/about-android.html");
        HomeTest.toast("网络连接失败，请稍后再试");
        assertNull(Shadows.shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aWebPageSharesTheUsersInviteLinkToWeChat() {
        AppRun.registeredUser("13400000006", false);
        MainActivity main = (MainActivity) AppRun.startApp();
        // Logged in this time, so the invite link carries the user's share code, read here from
        // ProductJson.getShare("0") against the same server.
        String code = ProductJson.getShare("0").getDatas().get("shareUser");
        main.findViewById(R.id.button1).performClick();
        Activity discover = HomeTest.opened(main);
        String html = page(loaded(discover));
        WebView web = (WebView) discover.findViewById(R.id.webView1);
        // From this web screen the share link opens a CustomShareBoard popup instead of a chooser
        // and dims the window to half alpha while it shows.
        Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link(html, "qxapp://share\\?[^\"]+"));
        PopupWindow board = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(board instanceof CustomShareBoard);
        assertEquals(0.5f, discover.getWindow().getAttributes().alpha, 0.01);
        // The WeChat button starts a chooser whose intent carries the text with the coded invite
        // link and the subject, and the board closes with alpha back to 1.
        board.getContentView().findViewById(R.id.wechat).performClick();
        Intent share = Shadows.shadowOf(discover).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("我在奇象理财投资，邀请你一起来赚收益\n" + JsonUtil.h5url + "/app/invite.html?code=" + code,
                share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("奇象理财，稳健收益", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(!board.isShowing());
        assertEquals(1f, discover.getWindow().getAttributes().alpha, 0.01);
    }

    @Test
    public void theQxbSuccessPageSharesToMoments() {
        AppRun.registeredUser("13400000007", true);
        AppRun.startApp();
        HomeTest.deposit("100");
        String code = ProductJson.getShare("0").getDatas().get("shareUser");
        // The success screen is built directly with realAmt "100", and its text must then read
        // 投资成功100元.
        Activity succ = Robolectric.buildActivity(BuyQxbSuccActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BuyQxbSuccActivity.class).putExtra("realAmt", "100")).setup().get();
        HomeTest.await(() -> ((TextView) succ.findViewById(R.id.textView1)).getText().toString().equals("投资成功100元"));
        succ.findViewById(R.id.button1).performClick();
        // The board does not appear at once after the tap, so the test polls until the latest
        // popup is a CustomShareBoard2.
        HomeTest.await(() -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof CustomShareBoard2);
        PopupWindow board = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        board.getContentView().findViewById(R.id.wechat_circle).performClick();
        Intent share = Shadows.shadowOf(succ).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Only the end of the Moments text is checked: it must finish with the invite link and the
        // user's code.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/app/invite.html?code=" + code));
        assertTrue(!board.isShowing());
    }

    /** The URL the web screen loaded once it had the key. */
    private static String loaded(Activity web) {
        final WebView view = (WebView) web.findViewById(R.id.webView1);
        // Returns the first non-null URL seen; a later reload is not awaited.
        HomeTest.await(() -> Shadows.shadowOf(view).getLastLoadedUrl() != null);
        return Shadows.shadowOf(view).getLastLoadedUrl();
    }

    /** The page as the server serves it. */
    private static String page(String url) {
        // Opens a real connection to the URL; "\\A" as delimiter makes next() return the whole
        // body as one token. An empty body or any I/O failure, such as a stopped server, becomes
        // an unchecked exception that fails the test.
        try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return s.useDelimiter("\\A").next();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The first link of the page matching the pattern. */
    private static String link(String html, String pattern) {
        Matcher m = Pattern.compile("href=\"(" + pattern + ")\"").matcher(html);
        assertTrue(pattern, m.find());
        return m.group(1);
    }

    /** Follows a link of the discover tab; returns the screen it opened. */
    private static Activity follow(MainActivity main, WebView web, String url) {
        // Hands the URL to the client as the WebView would for a tapped link, then AppRun.next
        // builds whatever screen that started.
        Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        return AppRun.next(main);
    }

    /**
     * Like follow, but builds nothing: it loads the class named by the intent the link started, so
     * a test can compare it with the expected class.
     */
    private static Class<?> target(MainActivity main, WebView web, String url) {
        Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        try {
            return Class.forName(Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }
}
