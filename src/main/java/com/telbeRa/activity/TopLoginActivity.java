/*
 * Lets the user sign in with WeChat authorization or move on to the phone-number login screen.
 * WeChat login sends an auth request through the SDK, and the result comes back through static
 * fields on WXEntryActivity, which onResume reads when the user returns. Those values feed
 * LoginTask, which sends a login request off the UI thread. On success it stores the login state
 * and account id in the application and closes this screen.
 */
package com.telbeRa.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.telbeRa.R;
import com.telbeRa.common.Constants;
import com.telbeRa.request.LoginRequest;
import com.telbeRa.response.BaseResponse;
import com.telbeRa.response.LoginResponse;
import com.telbeRa.wxapi.WXEntryActivity;
import com.google.gson.Gson;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 登录入口界面
 */
public class TopLoginActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "TopLoginActivity";

	private IWXAPI api;
	private String openId;
	private String nickname;
	private String unionId;
	private String avatar;
	private String name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.top_login);
		
		initView();
	}

	/**
	 * 微信回调
	 */
	@Override
	protected void onResume() {
		super.onResume();
		afterWXAuth();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.topLogin_back: // 关闭界面
				finish();
				break;
			case R.id.topLogin_weixinLo: // 微信登录
				weixinLogin();
				break;
			case R.id.topLogin_phoneLo: // 手机号登录
				startActivity(new Intent(this, LoginActivity.class));
				// Finishing here returns control to the calling screen at once, before the phone
				// login has been done.
				finish();
				break;
		}
	}

	private void initView() {
		findViewById(R.id.topLogin_back).setOnClickListener(this);
		findViewById(R.id.topLogin_phoneLo).setOnClickListener(this);
		findViewById(R.id.topLogin_weixinLo).setOnClickListener(this);
	}

	/**
	 * 微信登录
	 */
	private void weixinLogin() {
		if (api == null) {
			// Created on the first tap and reused on later taps.
			api = WXAPIFactory.createWXAPI(this, Constants.WEIXIN_APP_ID, true);
		}
		// 未安装微信客户端
		if (!api.isWXAppInstalled()) {
			showToast("您还没有安装微信");
		} else {
			api.registerApp(Constants.WEIXIN_APP_ID);

			SendAuth.Req req = new SendAuth.Req();
			// Asks for the user-info scope; the state string is sent back unchanged with the
			// authorization response.
			req.scope = "snsapi_userinfo";
			req.state = "isWXLogin";
			api.sendReq(req);
			// The spinner stays up until onResume runs afterWXAuth, which either starts the login
			// or hides it.
			showloading(true);
		}
	}

	/**
	 * 微信授权后取回用户信息并登录
	 */
	private void afterWXAuth() {
		// onResume also runs on first display and after a cancelled authorization; with no openid
		// the spinner is just hidden.
		if (!TextUtils.isEmpty(WXEntryActivity.openid)) {
			openId = WXEntryActivity.openid;
			nickname = WXEntryActivity.nickname;
			unionId = WXEntryActivity.unionId;
			avatar = WXEntryActivity.headimgurl;
			// Clearing openid uses up the result, so a later onResume does not log in again with
			// the same data.
			WXEntryActivity.openid = "";
			login();
		} else {
			showloading(false);
		}
	}
	/**
	 * 登录
	 */
	private void login() {
		showloading(true);
		LoginTask loginTask = new LoginTask();
		// The argument order must match doInBackground: type "1" for WeChat, then unionId, openId,
		// avatar and nickname.
		loginTask.execute("1", unionId, openId, avatar,nickname);
	}

	/**
	 * 登录请求 loginTask
	 */
	class LoginTask extends AsyncTask<String, Void, BaseResponse> {

		@Override
		protected BaseResponse doInBackground(String... params) {
			LoginRequest request = new LoginRequest();
			request.setType(params[0]);
			// 微信登录
			if ("1".equals(params[0])) {
				request.setUnionId(params[1]);
				request.setOpenId(params[2]);
				request.setWechatImage(params[3]);
				request.setWechatNickName(params[4]);
			} 
			// 手机登录
			else {
				request.setMobileNumber(params[1]);
				request.setCode(params[2]);
			}

			BaseResponse response;
			try {

				response = mApplication.client.execute(request);
				Log.i(TAG, "body=" + response.getBody());

			} catch (Exception e) {
				e.printStackTrace();
				// Any failure, network or otherwise, becomes null, which onPostExecute reports as
				// a poor-network toast.
				response = null;
			}
			return response;
		}

		@Override
		protected void onPostExecute(BaseResponse result) {
			super.onPostExecute(result);
			showloading(false);
			if (result == null) {
				showToast("亲，您的网络不给力哦~");
			} else if (!result.isOk()) {
				showToast(result.getMsg());
			} else {
				// Only a successful body is parsed; the account id is set on the application and
				// saved in dbCache under "accountId" before the screen finishes.
				LoginResponse response = new Gson().fromJson(result.getBody(),
						LoginResponse.class);
				showToast("登录成功");
				String acctountID = response.getAccountId();
				mApplication.setLogin(true);
				mApplication.setAccountId(acctountID);
				mApplication.dbCache.putValue("accountId", acctountID);
				finish();
			}
		}

	}
}
