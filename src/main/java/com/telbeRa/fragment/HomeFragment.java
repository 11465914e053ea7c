/*
 * Shows the home list page in a WebView with pull-to-refresh, a progress bar and an error panel.
 * initView builds a signed URL from the current account id and loads it. The inner WebChromeClient
 * drives the progress bar, and the inner WebViewClient opens http links in WebActivity, shows the
 * error panel on failure and ends the pull-down animation. The isReload flag is the state shared
 * between reload, which sets it, and onPageFinished, which clears it.
 */
package com.telbeRa.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.telbeRa.R;
import com.telbeRa.activity.BaseActivity;
import com.telbeRa.activity.WebActivity;
import com.telbeRa.common.KplusApplication;
import com.telbeRa.util.MD5Util;
import com.telbeRa.util.ToastUtil;
import com.telbeRa.view.PullToRefreshView;
import com.umeng.socialize.utils.Log;

public class HomeFragment extends Fragment implements PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener , View.OnClickListener{


	private static final String TAG = "HomeFragment";
	private PullToRefreshView refreshView;
	private WebView webView;
	private ProgressBar proBar;
	KplusApplication mApplication;
	/**
	 * True only between a pull-down reload and the next finished page, so onPageFinished ends the
	 * header refresh only for reloads that this fragment started.
	 */
	private boolean isReload = false;
	
	public HomeFragment(){}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);		
		mApplication = KplusApplication.getInstance();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.home, null);
		initView(view);
		return view;
	}
		
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.errLoading_reload:
			// Hides the error panel before reloading; this path leaves isReload false, so the
			// pull-down header is not touched.
			errView.setVisibility(View.GONE);
			webView.reload();
			break;
		case R.id.home_share:			
			((BaseActivity)getActivity()).goShare("ggt://share/copies/home/0");	
			break;
		default:
			break;
		}
	}
	
	
	

	private View errView;
	private void initView(View v) {	
		v.findViewById(R.id.home_share).setOnClickListener(this);
		errView = v.findViewById(R.id.errLoading_lo);
		v.findViewById(R.id.errLoading_reload).setOnClickListener(this);
		
		refreshView = (PullToRefreshView) v.findViewById(R.id.home_refreshView);
		refreshView.setOnHeaderRefreshListener(this);	
		// Only a header listener is registered, and the footer is hidden.
		refreshView.setfooterhidden();
		proBar = (ProgressBar) v.findViewById(R.id.home_progressBar);
		
		webView = (WebView) v.findViewById(R.id.home_webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebClient());
        webView.setWebChromeClient(new MyWebChromeClient());
        
        String accountId = KplusApplication.getInstance().getAccountId();
        
        // The signature is the MD5 of the account id with a fixed suffix appended, and both the
        // signature and the account id are sent as query parameters.
        String encryptSign = MD5Util.md5(accountId + "SIGN_KEY_PLACEHOLDER");
    	StringBuffer buffer = new StringBuffer();

    	buffer.append("http://app.groupbuy.example:8083/yggGroupPurchaseApp/product/appHomeList");
    	
    	buffer.append("?signature="+encryptSign);
    	buffer.append("&accountId="+accountId);
        Log.i(TAG, "url="+ buffer.toString());
        webView.loadUrl(buffer.toString());
       
	}

	private class MyWebChromeClient extends WebChromeClient{
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			
			// At 100 the bar is filled and hidden. A new load reports a lower value, and a hidden
			// bar is reset to 0 before it is shown so that it does not appear full. For example,
			// 100 hides it, then 10 resets it, shows it and sets it to 10.
			if(newProgress == 100){
				proBar.setProgress(newProgress);
				proBar.setVisibility(View.GONE);
			}else{
				if(proBar.getVisibility() == View.GONE){
					proBar.setProgress(0);
					proBar.setVisibility(View.VISIBLE);					
				}
				proBar.setProgress(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}
	}
	
	private class WebClient extends WebViewClient{
		
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        	
        	super.onPageStarted(view, url, favicon);
        	
        }
        
        @Override
        public void onPageFinished(WebView view, String url) {
        	
        	super.onPageFinished(view, url);
        	
        	if(isReload){
        		isReload = false;
        		refreshView.onHeaderRefreshComplete();
        	}
        }
        
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	Log.i(TAG, "override url:"+url);
			boolean handled = false;
			if (url.contains("http://")) {
				handled = true;
				Intent it = new Intent(getActivity(),WebActivity.class);
				it.putExtra("url", url);
				getActivity().startActivity(it);
			}else{
				handled = super.shouldOverrideUrlLoading(view, url);
			}
        	return handled;
        }
        
        @Override
        public void onReceivedError(WebView view, int errorCode,
        		String description, String failingUrl) {
        	
        	super.onReceivedError(view, errorCode, description, failingUrl);
        	// Empties the page body with a script so the failed page's content is not left under
        	// the error panel.
        	webView.loadUrl("javascript:document.body.innerHTML=\"\"");
    		errView.setVisibility(View.VISIBLE);
        }
    }

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		
		refreshView.onFooterRefreshComplete();
		
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		
		// Posting with zero delay runs the reload after this refresh callback returns rather than
		// inside it.
		refreshView.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				
				reload();
			}
		}, 0);
		
	}
	
	private void reload(){
		
		isReload = true;
		webView.reload();
	}
	
	/**
	 * 刷新&重新加载
	 */
	public void refresh(){
		
		// Unlike reload, this does not set isReload, so the page finishing afterwards does not end
		// a header refresh.
		Log.i(TAG, "refresh homelist");
		webView.reload();
	}
	
	private void showToast(String msg){
		
		if(!TextUtils.isEmpty(msg))
			ToastUtil.showToast(getActivity(), msg);
	}
}
