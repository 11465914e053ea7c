/*
 * Receives WeChat Pay's result. onCreate passes the launch intent to the WeChat API, which calls
 * onResp. The result is written to KplusApplication's weiXinPayStatus before the screen closes.
 */
package com.telbeRa.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.telbeRa.common.Constants;
import com.telbeRa.common.KplusApplication;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat Pay answers here; the result waits in the app for WebActivity.onResume.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WXAPIFactory.createWXAPI(this, Constants.WEIXIN_APP_ID, false).handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
		// Requests are not handled here; the screen just closes.
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		// 0 paid, 1 not paid (failed or cancelled)
		KplusApplication.getInstance().setWeiXinPayStatus(resp.errCode == BaseResp.ErrCode.ERR_OK ? 0 : 1);
		// Closes at once; the stored status is read later by the screen underneath.
		finish();
	}
}
