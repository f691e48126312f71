package com.galsatra.licai.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.galsatra.licai.MainActivity;
import com.galsatra.licai.R;
import com.galsatra.licai.json.JsonUtil;
import com.galsatra.licai.model.Product;
import com.galsatra.licai.product.ProductActivity;
import com.galsatra.licai.user.FeedbackActivity;
import com.galsatra.licai.user.LoginActivity;
import com.galsatra.licai.user.MoreActivity;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class FindFragment extends Fragment{

    WebView webView1;
    private View mView;
    private View view1;
    private PtrClassicFrameLayout mPtrFrame;
    View loading;
    LoadShareTask loadShareTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_find, container, false);
        view1=mView.findViewById(R.id.view1);
        // Before KitKat (API 19) view1 is collapsed to zero height; from KitKat on it keeps the
        // height given in the layout.
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.KITKAT){
            RelativeLayout.LayoutParams linearParams =(RelativeLayout.LayoutParams) view1.getLayoutParams();
            linearParams.height=0;
            view1.setLayoutParams(linearParams);
        }
        webView1=(WebView) mView.findViewById(R.id.webView1);
        mPtrFrame=(PtrClassicFrameLayout) mView.findViewById(R.id.rotate_header_list_view_frame);
        loading=mView.findViewById(R.id.loading);
        final ZiCanHeader header = new ZiCanHeader(getActivity());
        mPtrFrame.setHeaderView(header);
        mPtrFrame.addPtrUIHandler(header);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull only starts a refresh when the web content can no longer scroll upward,
                // so ordinary scrolling inside the page is not taken as a pull.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A refresh always reloads the fixed start page; the indicator is closed in
                // onPageStarted below, not when loading finishes.
                webView1.loadUrl(JsonUtil.h5url+"/app/discover-android.html");
            }
        });
        // Scripts must stay enabled for weblogout() below, which calls a function in the page; DOM
        // and database storage let the page keep data in web storage.
        webView1.getSettings().setJavaScriptEnabled(true);
        webView1.getSettings().setDomStorageEnabled(true);
        webView1.getSettings().setDatabaseEnabled(true);
        webView1.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if(url.startsWith("qxapp://")){
                    // The split is on every '?', so only the text between the first and second '?'
                    // is parsed as the query.
                    String[] temp=url.substring(8).split("[?]");
                    String type=temp[0];
                    Map<String, String> params=new HashMap<String, String>();
                    // A link with no '?' leaves the map empty, so every params.get below returns
                    // null.
                    if(temp.length>1){
                        String[] pars=temp[1].split("[&]");
                        for(String s:pars){
                            // Each pair splits on its first '=' into key and value ("" when there
                            // is none), and a repeated key keeps the last value. Values are stored
                            // still URL-encoded.
                            String[] vals=s.split("[=]", 2);
                            params.put(vals[0], vals.length>1?vals[1]:"");
                        }
                    }
                    // A missing shareDesc, shareTitle or shareUrl makes URLDecoder.decode throw;
                    // the catch below logs it, and the share panel is not opened for that link.
                    if(type.equals("share")){
                        try{
                            mController.setShareContent(params.get("shareDesc"));
                            mController.setShareMedia(new UMImage(MainActivity.instance, params.get("shareImg")));
                            WeiXinShareContent weixinContent = new WeiXinShareContent();
                            // Description, title and target URL are percent-decoded as UTF-8 for
                            // this content, while the image URL and the content set just above are
                            // passed still encoded.
                            weixinContent.setShareContent(URLDecoder.decode(params.get("shareDesc"), "utf-8"));
                            weixinContent.setTitle(URLDecoder.decode(params.get("shareTitle"), "utf-8"));
                            weixinContent.setTargetUrl(URLDecoder.decode(params.get("shareUrl"), "utf-8"));
                            weixinContent.setShareMedia(new UMImage(MainActivity.instance, params.get("shareImg")));
                            mController.setShareMedia(weixinContent);
                            // Limits the share panel to the four listed platforms.
                            mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.QQ,SHARE_MEDIA.QZONE);
                            mController.openShare(MainActivity.instance, false);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }else if(type.equals("qixiangbao")){
                        // no action for this link type
                    }else if(type.equals("login")){
                        Intent intent=new Intent(MainActivity.instance,LoginActivity.class);
                        startActivity(intent);
                    }else if(type.equals("productlist")){
                        // FLAG_ACTIVITY_CLEAR_TOP brings the existing MainActivity back to the
                        // top, and its pager is switched to page 1 right away through the static
                        // instance, without waiting for the intent to arrive.
                        Intent intent=new Intent(MainActivity.instance,MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        MainActivity.instance.setCurrentItem(1);
                    }else if(type.equals("productdetail")){
                        Intent intent=new Intent(MainActivity.instance,ProductActivity.class);
                        Product product=new Product();
                        // Only the product id is filled in, so ProductActivity gets a Product
                        // carrying nothing else from the link; a missing idProduct passes null.
                        product.setIdProduct(params.get("idProduct"));
                        intent.putExtra("product",product);
                        startActivity(intent);
                    }else if(type.equals("more")){
                        Intent intent=new Intent(MainActivity.instance,MoreActivity.class);
                        startActivity(intent);
                    }else if(type.equals("feedback")){
                        Intent intent=new Intent(MainActivity.instance,FeedbackActivity.class);
                        startActivity(intent);
                    }
                }else if(url.startsWith("tel:")){

                    // ACTION_DIAL opens the dialer with the number filled in; it does not place
                    // the call.
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_DIAL,uri);
                    startActivity(intent);
                }else{
                    // Any other link opens in a separate WebViewActivity, so this web view stays
                    // on the discover page.
                    Intent intent=new Intent(MainActivity.instance,WebViewActivity.class);
                    intent.putExtra("url", url);
                    MainActivity.instance.startActivity(intent);
                }
                // Returning true for every URL, including qxapp types not listed above, stops the
                // WebView from following any link itself; unmatched qxapp types do nothing.
                return true;
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Runs on every page start, refreshes included: it shows the web view and ends any
                // pull-to-refresh in progress.
                webView1.setVisibility(View.VISIBLE);
                mPtrFrame.refreshComplete();
            }
        });
        webView1.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });
        webView1.loadUrl(JsonUtil.h5url+"/app/discover-android.html");
        View views=mView.findViewById(R.id.action_bar);
        View back=views.findViewById(R.id.back);
        // INVISIBLE rather than GONE, so the back button keeps its space in the action bar.
        back.setVisibility(View.INVISIBLE);
        return mView;
    }
    /**
     * loadShareTask is never cleared, so only the first call starts a task and the overlay is
     * hidden at most once per fragment instance.
     */
    public void dang(){
        if(loadShareTask==null){
            loadShareTask=new LoadShareTask();
            // The thread-pool executor lets the half-second wait run alongside other AsyncTasks
            // instead of queueing behind them on the default serial executor.
            loadShareTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
    public void weblogout(){
        // Calls the page's autoLogout() through a javascript: URL, so it needs a loaded page and
        // scripts enabled.
        webView1.loadUrl("javascript:autoLogout()");
    }
    /**
     * Obtained once when the fragment is constructed and reused by every share link, each of which
     * sets content, media and platforms again before opening the panel.
     */
    final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

    /**
     * Sleeps about 500 ms off the main thread, then hides the loading overlay; the returned string
     * is not used.
     */
    private class LoadShareTask extends AsyncTask<Void, Void, String>{
        @Override
        protected String doInBackground(Void... params) {
            try {
                // An interrupted sleep is only logged, so the overlay is still hidden, just
                // sooner.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return "";
        }
        @Override
        protected void onPostExecute(String re) {
            // Runs on the main thread, so touching the view is allowed here; loading is set in
            // onCreateView.
            loading.setVisibility(View.INVISIBLE);
        }
    }
}
