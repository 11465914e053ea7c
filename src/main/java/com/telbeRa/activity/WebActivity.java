package com.telbeRa.activity;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.alipay.sdk.app.PayTask;
import com.telbeRa.R;
import com.telbeRa.alipay.Result;
import com.telbeRa.common.Constants;
import com.telbeRa.common.KplusApplication;
import com.telbeRa.request.AddOrderRequest;
import com.telbeRa.response.AddOrderResponse;
import com.telbeRa.response.BaseResponse;
import com.telbeRa.response.ShareCopiesResponse;
import com.telbeRa.util.MD5Util;
import com.telbeRa.util.ToastUtil;
import com.telbeRa.view.PullToRefreshView;
import com.telbeRa.wxapi.WeixinPayInfo;
import com.google.gson.Gson;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.utils.Log;

public class WebActivity extends BaseActivity implements View.OnClickListener, Handler.Callback, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

    private final static String TAG = "WebActivity";

    private String prodId;
    private String buyType;
    private String payType;
    /**
     * Set to null at each page start, filled by a "share/copies" link from the page, and given a
     * default in onPageFinished if the page supplied none.
     */
    private String shareUrl;
    private WebView webView;
    private ProgressBar proBar;
    private View errView;
    private IWXAPI api;

    /**
     * The what-code that routes the Alipay result string from the pay thread to handleMessage on
     * the main thread.
     */
    private static final int SDK_ALIPAY_FLAG = 105;
    private Handler handler;
    /**
     * Taken from the AddOrderResponse and used only in the team-info URL that payOk builds for
     * buyType "2".
     */
    private String orderId;
    ShareCopiesResponse response;

    private PullToRefreshView refreshView;

    /**
     * Raised by payOk so that the next onPageFinished clears history once and then lowers it
     * again.
     */
    private boolean payRet = false;
    /**
     * Marks a pull-to-refresh reload so that onPageFinished can end the header refresh animation.
     */
    private boolean isReload = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web);
        initView();
        // The handler is created on the UI thread with this activity as its callback, so
        // handleMessage runs on the main thread even though the Alipay result is posted from a
        // worker thread.
        handler = new Handler(this);

        // The flag is cleared at creation so that onStart does not finish this new instance at
        // once; if the flag is raised again while this activity is in the background, the next
        // onStart closes it.
        mApplication.setRefresh(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mApplication.isRefresh()) {
            Log.i(TAG, "refresh webActivity");
            mApplication.setRefresh(false);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        int status = mApplication.getWeiXinPayStatus();
        // The status is reset to -1 so that each result is handled once: 0 calls payOk, 1 calls
        // payFailed, and -1 does nothing; weixinPay stores 1 before launching, so unless the
        // status becomes 0 before resume, the return counts as a failure.
        mApplication.setWeiXinPayStatus(-1);
        if (status == 0) {
            payOk();
        } else if (status == 1) {
            payFailed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The reload button hides the error overlay before reloading, and back steps through
            // WebView history before closing the screen.
            case R.id.errLoading_reload:
                errView.setVisibility(View.GONE);
                webView.reload();
                break;
            case R.id.web_back:
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
                break;
            case R.id.web_share:
                goShare(shareUrl);
                break;
        }
    }

    private void initView() {
        findViewById(R.id.web_back).setOnClickListener(this);
        findViewById(R.id.web_share).setOnClickListener(this);
        errView = findViewById(R.id.errLoading_lo);
        findViewById(R.id.errLoading_reload).setOnClickListener(this);

        refreshView = (PullToRefreshView) findViewById(R.id.web_refreshView);
        refreshView.setOnHeaderRefreshListener(this);
        // The footer is hidden, so only a header pull triggers a reload; onFooterRefresh just ends
        // any footer animation.
        refreshView.setfooterhidden();

        proBar = (ProgressBar) findViewById(R.id.web_progressBar);
        webView = (WebView) findViewById(R.id.web_webView);
        // JavaScript is needed for the pages and for the "javascript:" URL that onReceivedError
        // uses to blank the page.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebClient());
        webView.setWebChromeClient(new MyWebChromeClient());

        Log.i(TAG, "url=" + getIntent().getStringExtra("url"));
        // Share visibility is set for the first URL here; onPageStarted re-evaluates it for each
        // later page.
        hideOrShowShare(getIntent().getStringExtra("url"));
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        refreshView.onFooterRefreshComplete();
    }

    @Override
    public void onHeaderRefresh(final PullToRefreshView view) {
        // A zero delay queues the reload on the view's message queue, so it runs after this
        // refresh callback returns.
        refreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                reload();
            }
        }, 0);
    }

    /**
     * 页面切换时，根据url确定分享按钮的显示与隐藏
     * @param url
     */
    private void hideOrShowShare(String url) {
        // A null URL leaves the button's visibility as it was; matching is by substring anywhere
        // in the URL.
        if(url != null) {
            if (url.contains("productInfo") || url.contains("appTeamInfo") || url.contains("teamInfo")) {
                findViewById(R.id.web_share).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.web_share).setVisibility(View.INVISIBLE);
            }
        }
    }


    private void reload() {
        // The flag is set before the reload so that the finished load can call
        // onHeaderRefreshComplete.
        isReload = true;
        webView.reload();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //如果按下回退键
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            //webview界面回退
            webView.goBack();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case SDK_ALIPAY_FLAG: {
                // Result parses the raw string returned by PayTask.pay, and only its resultStatus
                // decides the outcome.
                Result resultObj = new Result((String) msg.obj);
                String resultStatus = resultObj.resultStatus;

                // 判断resultStatus 为“9000”则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    payOk();
                } else {
                    payFailed();
                    // “8000”代表支付结果还在等待确认
                    if (TextUtils.equals(resultStatus, "8000")) {
                        ToastUtil.showToast(WebActivity.this, "支付结果确认中");
                    }
                }
                break;
            }
            default:
                break;
        }
        // Returns true for every message, so none falls through to other handling.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // This runs for any request or result code; once the login screen, started from a "login"
        // link, leaves the user logged in, the flow continues to the confirm page with the prodId
        // and buyType saved from that link.
        if (mApplication.isLogin()) {
            goConfirm(prodId, buyType);
        }
    }

    private void goConfirm(String id, String buyType) {

        StringBuffer buffer = new StringBuffer();
        String accountId = KplusApplication.getInstance().getAccountId();
        // The signature is the MD5 of the account id followed by a fixed suffix; payOk builds it
        // the same way.
        String encryptSign = MD5Util.md5(accountId + "YOUR_SIGN_SALT");

        buffer.append("http://shop.example:8083/yggGroupPurchaseApp/order/appConfirmOrder");
        buffer.append("?signature=" + encryptSign);
        buffer.append("&accountId=" + accountId);
        buffer.append("&buyType=" + buyType);
        buffer.append("&mwebGroupProductId=" + id);

        Log.i(TAG, "url=" + buffer.toString());

        webView.loadUrl(buffer.toString());
    }


    /**
     * call alipay sdk pay. 调用SDK支付
     */
    private void alipay(final String payInfo) {
        // PayTask.pay blocks until the user finishes paying, so it runs on a new thread and hands
        // its result string to the main thread as a SDK_ALIPAY_FLAG message.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(WebActivity.this);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(payInfo);

                Message msg = new Message();
                msg.what = SDK_ALIPAY_FLAG;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };

        // 在子线程中调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private void weixinPay(String payJson) {
        // Status 1 is stored before anything else, even when WeChat is not installed, so the next
        // onResume calls payFailed unless the status was changed to 0 first.
        KplusApplication.getInstance().setWeiXinPayStatus(1);
        // Gson maps the server's pay JSON into WeixinPayInfo, whose fields are copied one-to-one
        // into the PayReq.
        WeixinPayInfo wpi = new Gson().fromJson(payJson, WeixinPayInfo.class);
        api = WXAPIFactory.createWXAPI(this, Constants.WEIXIN_APP_ID, false);

        if (!api.isWXAppInstalled()) {
            showToast("您还没有安装微信");
        } else {
            PayReq req = new PayReq();
            req.appId = wpi.getAppid();
            req.partnerId = wpi.getPartnerid();
            req.prepayId = wpi.getPrepayid();
            req.nonceStr = wpi.getNoncestr();
            req.timeStamp = wpi.getTimestamp();
            req.packageValue = wpi.getPackageName();
            req.sign = wpi.getSign();
            Log.d("d", "调起支付的package串：" + req.packageValue);
            // The app id is registered on this API instance before the request is sent.
            api.registerApp(Constants.WEIXIN_APP_ID);
            api.sendReq(req);
        }
    }

    private void payOk() {
        // payRet is raised before the new page loads, so the onPageFinished for that page clears
        // the history behind it.
        payRet = true;
        // buyType "2" opens the team-info page for this orderId and prodId; any other buyType,
        // null included, opens the order list with type=2.
        if ("2".equals(buyType)) {
            String accountId = KplusApplication.getInstance().getAccountId();
            String encryptSign = MD5Util.md5(accountId + "YOUR_SIGN_SALT");

            StringBuffer buffer = new StringBuffer();

            buffer.append("http://shop.example:8083/yggGroupPurchaseApp/product/appTeamInfo");
            buffer.append("?signature=" + encryptSign);
            buffer.append("&accountId=" + accountId);
            buffer.append("&orderId=" + orderId);
            buffer.append("&mwebGroupProductId=" + prodId);

            Log.i(TAG, "url=" + buffer.toString());

            webView.loadUrl(buffer.toString());
        } else {
            String accountId = KplusApplication.getInstance().getAccountId();
            String encryptSign = MD5Util.md5(accountId + "YOUR_SIGN_SALT");

            StringBuffer buffer = new StringBuffer();
            buffer.append("http://shop.example:8083/yggGroupPurchaseApp/user/appMyOrderInfoPage");
            buffer.append("?signature=" + encryptSign);
            buffer.append("&accountId=" + accountId);
            buffer.append("&type=2");

            Log.i(TAG, "url=" + buffer.toString());

            webView.loadUrl(buffer.toString());
        }
    }

    private void payFailed() {

    }

    private void addOrder(String url) {
        String[] seg = url.split("/");

        int len = seg.length;
        buyType = seg[len - 2];
        payType = seg[len - 3];
        prodId = seg[len - 4];

        showloading(true);
        AddOrderTask task = new AddOrderTask();
        // Parameter order matches the indices that doInBackground reads: address, buy type, pay
        // type, product.
        task.execute(seg[len - 1], seg[len - 2], seg[len - 3], seg[len - 4]);
    }

    /**
     * Sends the order request off the main thread; any exception becomes a null result, which
     * onPostExecute reports as a network problem.
     */
    class AddOrderTask extends AsyncTask<String, Void, BaseResponse> {

        @Override
        protected BaseResponse doInBackground(String... params) {
            AddOrderRequest request = new AddOrderRequest();
            request.setAddressId(params[0]);
            request.setBuyType(params[1]);
            request.setPayType(params[2]);
            request.setMwebGroupProductId(params[3]);
            request.setAccountId(mApplication.getAccountId());

            BaseResponse response = null;
            try {
                response = mApplication.client.execute(request);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(BaseResponse result) {
            super.onPostExecute(result);
            showloading(false);
            if (result == null) {
                showToast("亲，您的网络不给力哦~");
                return;
            } else {
                Log.i(TAG, "status=" + result.getStatus());
                // Status "0" means the order was refused and its message is shown; any other
                // status parses the body as AddOrderResponse.
                if (result.getStatus().equals("0")) {
                    showToast(result.getMsg());
                    return;
                } else {
                    Log.i(TAG, "body=" + result.getBody());
                    AddOrderResponse response = new Gson().fromJson(result.getBody(), AddOrderResponse.class);
                    orderId = response.getOrderId();

                    // payType "1" selects WeChat pay; any other value, null included, goes to
                    // Alipay.
                    if ("1".equals(payType)) {
                        weixinPay(response.getPayStr());
                    } else {
                        alipay(response.getPayStr());
                    }
                }
            }
        }
    }


    private class MyWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is filled and then hidden; any lower value shows it again if it was
            // hidden.
            if (newProgress == 100) {
                proBar.setProgress(newProgress);
                proBar.setVisibility(View.GONE);
            } else {
                if (proBar.getVisibility() == View.GONE) {
                    proBar.setVisibility(View.VISIBLE);
                }
                proBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    private class WebClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Clearing the link at page start keeps a share link from an earlier page from being
            // reused.
            shareUrl = null;
            hideOrShowShare(url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (payRet) {
                Log.i(TAG, "payok: clear history");
                webView.clearHistory();
                payRet = false;
            }

            // The default share link is used when the page sent no "share/copies" link during its
            // load.
            if (shareUrl == null) {
                shareUrl = "ggt://share/copies/home/0";
            }

            if (isReload) {
                isReload = false;
                refreshView.onHeaderRefreshComplete();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // The page body is blanked through JavaScript and the error overlay is shown; its
            // reload button hides the overlay again.
            webView.loadUrl("javascript:document.body.innerHTML=\"\"");
            errView.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.i(TAG, "orverride url:" + url);
            if (url.contains("ggt://")) {
                if (url.contains("share/copies")) {
                    shareUrl = url;
                }else if(url.contains("teamInfo/share")){
                    goShare(url);
                }else if (url.contains("login")) {
                    String[] seg = url.split("/");
                    int len = seg.length;
                    buyType = seg[len - 1];
                    prodId = seg[len - 2];
                    if (!mApplication.isLogin()) {
                        Intent it = new Intent(WebActivity.this, TopLoginActivity.class);
                        it.putExtra("buyType", buyType);
                        it.putExtra("id", prodId);
                        startActivityForResult(it, 0);
                    } else {
                        goConfirm(prodId, buyType);
                    }
                } else if (url.contains("pay")) {
                    addOrder(url);
                }

                return true;
            } else if (url.contains("tel:")) {
                // Dashes are removed before dialing, e.g. "tel:400-123-4567" becomes
                // "tel:4001234567".
                url = url.replace("-","");
                Uri phoneUrl = Uri.parse(url);
                Intent phoneIntent = new Intent(Intent.ACTION_DIAL, phoneUrl);
                startActivity(phoneIntent);
                return true;
            } else if (url.contains("appHomeList") || url.contains("homeList")) {
                // Result code 1 is returned to the caller before this screen closes on any
                // home-list link.
                setResult(1);
                finish();
                return true;
            }else if(url.endsWith(".apk")){
                //handle download
                showToast("正在开始下载...");
                // An ".apk" link is queued with DownloadManager instead of loaded, and its
                // download id is stored on the application object.
                DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                Uri uri = Uri.parse(url);
                DownloadManager.Request request = new DownloadManager.Request(uri);
                request.setMimeType("application/vnd.android.package-archive");
                request.setVisibleInDownloadsUi(true);
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                long reference = downloadManager.enqueue(request);
                mApplication.setApkReference(reference);
                return true;
            }

            // Any other URL gets the default WebViewClient handling.
            return super.shouldOverrideUrlLoading(view, url);
        }

    }

}
