/*
 * Runs the login screen, where a user signs in either with a phone number and SMS code or through
 * WeChat authorization, and then stores the returned account id in application state. Button
 * clicks set type (1 for WeChat, 2 for phone) and call login(), which starts a LoginTask whose
 * background request fills different fields depending on that type. WeChat results come back
 * indirectly: WXEntryActivity puts them in static fields, and onResume reads them through
 * afterWXAuth. The Weibo and QQ callbacks likewise fill nickname and avatar and then call login().
 * After a code is sent, a Timer feeding the Handler drives a 60-second resend countdown, and every
 * network result returns to the main thread through AsyncTask.onPostExecute.
 */
package com.telbeRa.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telbeRa.R;
import com.telbeRa.common.Constants;
import com.telbeRa.request.BindRequest;
import com.telbeRa.request.LoginRequest;
import com.telbeRa.request.SendCodeRequest;
import com.telbeRa.response.BaseResponse;
import com.telbeRa.response.LoginResponse;
import com.telbeRa.util.StringUtils;
import com.telbeRa.util.ToastUtil;
import com.telbeRa.weibo.User;
import com.telbeRa.weibo.UsersAPI;
import com.telbeRa.wxapi.WXEntryActivity;
import com.google.gson.Gson;
import com.igexin.sdk.PushManager;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户登陆界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, Handler.Callback {

	private static final String TAG = "LoginActivity";
	public static final String loginResquestKey = "loginRequest";
	
	/**
	 * Message code that MyTask posts and handleMessage matches.
	 */
	private static final int TIME_MSG = 1;
	private TextView verifyTv;
	/**
	 * Seconds left on the resend countdown. showTime resets it to 60, and MyTask decrements it on
	 * the timer thread after each post.
	 */
	private int count = 60;
	/**
	 * Built with this activity as its callback, so countdown ticks from the timer thread are
	 * handled on the main thread in handleMessage.
	 */
	private Handler mHandler;
	private TimerTask mytask;
	private Timer time;
	
	private AuthInfo mAuthInfo;
	/** 微博登陆授权处理 */
	private SsoHandler mSsoHandler;

	/** 微博用户信息接口 */
	private UsersAPI mUsersAPI;
	/**
	 * Static, so the instance qqLogin creates lazily outlives this activity and is reused on later
	 * QQ logins.
	 */
	public static QQAuth mQQAuth;
	
	private UserInfo mInfo;
	private Tencent mTencent;
	
	// 登录方式 1:微信登录 2:普通登录
	private int type = 1;
	
	// 第三方登录参数
	private String name;
	private String nickname;
	/**
	 * Starts empty, not null. Only the WeChat, Weibo and QQ callbacks overwrite it.
	 */
	private String avatar = "";
	private String password;
	/**
	 * openId and unionId are filled only by afterWXAuth and sent as the WeChat credentials in
	 * login().
	 */
	private String openId;
	private String unionId;

	private IWXAPI api;
	
	private Oauth2AccessToken mAccessToken;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		
		initView();
		
		// The handler must exist before showTime schedules ticks, because MyTask posts to it.
		mHandler = new Handler(this);
	}

	private void initView() {
		findViewById(R.id.login_back).setOnClickListener(this);
		verifyTv = (TextView) findViewById(R.id.login_verifyTv);
		verifyTv.setOnClickListener(this);
		findViewById(R.id.login_login).setOnClickListener(this);
		findViewById(R.id.login_weixinLogin).setOnClickListener(this);
		
		// Weibo auth configuration and permission scope used by mSsoHandler when weiboLogin
		// authorizes.
		mAuthInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "http://www.shop.example",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		mSsoHandler = new SsoHandler(LoginActivity.this, mAuthInfo);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_back:
			finish();
			break;
		case R.id.login_verifyTv:			
			getCode();
			break;
		case R.id.login_login:			
			MobclickAgent.onEvent(this, "Login_toLogin");
			// type is set before login() so login() reads the phone and code fields rather than
			// the WeChat credentials.
			type = 2;
			login();
			break;
		case R.id.login_weixinLogin:
			MobclickAgent.onEvent(this, "Login_loginWithWechat");
			// For WeChat, login() actually runs later from onResume via afterWXAuth, once the
			// WeChat screen returns.
			type = 1;
			weixinLogin();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case TIME_MSG:
			// obj carries the boxed value of count at the moment MyTask posted it.
			int timeCount = (Integer)msg.obj;
			// The first tick fires immediately and shows "60s后重发". Ticks carrying 60 down to 1
			// keep the view unclickable, and the tick carrying 0, about 60 seconds later,
			// re-enables it.
			if(timeCount > 0){
				verifyTv.setText(timeCount + "s后重发");
				verifyTv.setClickable(false);
			} else {
				verifyTv.setText("再次发送");
				verifyTv.setClickable(true);
				
				// Both are cancelled so no further ticks arrive. They are non-null here because
				// only showTime starts the ticks.
				mytask.cancel();
				time.cancel();
			}
			break;
		default:
			break;
		}
		return true;
	}
	
	/** 开始验证码倒计时 */
	public void showTime() {
		count = 60;
		time = new Timer();
		mytask = new MyTask();
		// Scheduling from new Date() at a 1000 ms period makes the first tick run at once, then
		// once per second.
		time.schedule(mytask, new Date(), 1000);
	}


	/** 发送验证码 */
	private void getCode() {
		showloading(true);
		SendCodeTask task = new SendCodeTask();
		// The raw phone field text is sent unchecked. The countdown starts only after
		// onPostExecute sees a successful response.
		task.execute(((EditText) findViewById(R.id.login_name)).getText().toString());
	}
	
	/** 微博登陆 */
	private void weiboLogin() {
		showloading(true);
		// The result reaches WeiboListener only because onActivityResult forwards activity results
		// to mSsoHandler.
		mSsoHandler.authorize(new WeiboListener());
	}
	
	/** 微信登录 */
	private void weixinLogin() {
		// The WeChat API object is created once and reused on later taps.
		if (api == null) {
            api = WXAPIFactory.createWXAPI(this,Constants.WEIXIN_APP_ID, true);
        }
        if (!api.isWXAppInstalled()) {
            showToast("您还没有安装微信");
        } else {
            // 将应用的appId注册到微信
            api.registerApp(Constants.WEIXIN_APP_ID);
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "isWXLogin";
            api.sendReq(req);
            // The loading indicator stays up until onResume calls afterWXAuth, which either logs
            // in or hides it.
            showloading(true);
        }
	}
	
	/** QQ登录 */
	private void qqLogin() {
		if (mQQAuth == null) {
			mQQAuth = QQAuth.createInstance(Constants.QQ_APP_ID, getApplicationContext());
		}
		if (mTencent == null) {
			mTencent = Tencent.createInstance(Constants.QQ_APP_ID, getApplicationContext());
		}
		
		IUiListener listener  =  new IUiListener() {
			@Override
			public void onError(UiError arg0) {
				showToast("QQ登录错误");
				showloading(false);
				Log.i("", "qq登录: 出现错误");
			}
			@Override
			public void onComplete(Object arg0) {
				try {
					name = ((JSONObject)arg0).getString("openid");
					mInfo = new UserInfo(getApplicationContext(), mQQAuth.getQQToken());
					// The profile fetch continues in QqInfoListener, which fills nickname and
					// avatar and then calls login().
					mInfo.getUserInfo(new QqInfoListener());
					Log.i("", "qq登录: " + name + ",infor: " + mInfo);
				} catch (JSONException e) {
					showloading(false);
					e.printStackTrace();
					showToast("QQ登录错误");
				}
			}
			
			@Override
			public void onCancel() {
				showloading(false);
				showToast("QQ登录取消");
				Log.i("", "qq登录: 被取消");
			}
		};
		System.out.println("进入登录");
		showloading(true);
		mTencent.login(LoginActivity.this, "all", listener);
	}
	
	/** 登录操作 */
	private void login() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

        // These default to the WeChat credentials. For type 2 they are replaced by the mobile
        // number and SMS code, hence the dual-role names.
        String unionIdOrMobile = unionId ;
		String openIdOrCode = openId;
		
        if (type == 2) {
        	unionIdOrMobile = ((EditText) findViewById(R.id.login_name)).getText().toString();
            openIdOrCode = ((EditText) findViewById(R.id.login_codeEt)).getText().toString();
            // The mobile format is checked first, then the code must be non-empty. Either failure
            // returns before the loading indicator is shown.
            if (StringUtils.isMobile(unionIdOrMobile)) {
    			if (TextUtils.isEmpty(openIdOrCode)) {
    				showToast("请输入手机验证码");
    				return ;
    			}
    		} else {
    			showToast("请输入正确格式的手机号码");
    			return ;
    		}
        }

		showloading(true);
		LoginTask loginTask = new LoginTask();
		// The argument order (type, union id or mobile, open id or code, avatar, nickname) must
		// match the params indices LoginTask reads.
		loginTask.execute(String.valueOf(type), unionIdOrMobile, openIdOrCode, avatar, nickname);
	}
	
	/** 绑定推送服务 */
	private void bindPush() {
		showloading(true);
		BindTask bindTask = new BindTask();
		bindTask.execute();
	}
	
	/**微博授权回调*/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(mSsoHandler != null){
			// Without this forwarding, WeiboListener's callbacks would never fire.
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	
    class WeiboListener implements WeiboAuthListener {

		@Override
		public void onWeiboException(WeiboException arg0) {
			System.out.println("微博登录异常");
			showToast("微博授权失败");
			showloading(false);
		}

		@Override
		public void onComplete(Bundle values) {
			System.out.println("微博登录成功");
			 mAccessToken = Oauth2AccessToken.parseAccessToken(values);

	        // An invalid session hides the loading indicator here, because no user lookup follows.
	        if(mAccessToken.isSessionValid()) {                  
	            System.out.println(mAccessToken);
	            
	            mUsersAPI = new UsersAPI(LoginActivity.this, "YOUR_WEIBO_APP_KEY", mAccessToken);
	            // The uid string is converted to Long for the user lookup, and the profile arrives
	            // in mListener.
	            mUsersAPI.show(Long.valueOf(mAccessToken.getUid()), mListener);
	        } else {
	            Toast.makeText(LoginActivity.this, "授权失败", Toast.LENGTH_LONG).show();
	            showloading(false);
	        }
		}

		@Override
		public void onCancel() {
			showloading(false);
			showToast("微博登录取消");
		}
    }
    
	/** 微博用户信息的监听 */
	private RequestListener mListener = new RequestListener() {
		@Override
		public void onComplete(String response) {
			if (!TextUtils.isEmpty(response)) {                  
				
				Log.i("微博用户信息获取结果", response);
				
	            // If parsing yields null, the raw response text is shown instead of logging in.
	            User user = User.parse(response);
	            if (user != null) {
	               name = user.id;
	               nickname = user.screen_name;
	               avatar = user.avatar_large;
	               
	               login();
	            }else {
	                Toast.makeText(LoginActivity.this, response ,Toast.LENGTH_LONG).show();
	                showloading(false);
	            }
	        } else {
	        	ToastUtil.showToast(LoginActivity.this, "微博登陆异常");
				showloading(false);
	        }
		}

		@Override
		public void onWeiboException(WeiboException e) {
			ToastUtil.showToast(LoginActivity.this, "微博登陆异常");
			showloading(false);
			
			Log.e("微博用户信息获取失败", e.getMessage());
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		// This also runs on first display and after any other return to the screen. With no stored
		// openid it only hides the loading indicator, which also clears it if the user backed out
		// of WeChat.
		afterWXAuth();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (time != null) {
			// Stops the timer so no ticks are posted to the handler after the activity is gone.
			time.cancel();
		}
	}
	
	/** 微信授权后的回调结果，通过获取WXEntryActivity的静态变量赋值的 */
	private void afterWXAuth() {
		if (!TextUtils.isEmpty(WXEntryActivity.openid)) {
			openId = WXEntryActivity.openid;
			nickname = WXEntryActivity.nickname;
			avatar = WXEntryActivity.headimgurl;
			unionId = WXEntryActivity.unionId;
			
			// Clearing openid keeps a later onResume from logging in again with the same WeChat
			// data.
			WXEntryActivity.openid = "";
			login();
		} else {
			showloading(false);
		}
	}
	
	/**
	 * 设置推送
	 */
	private void setPush() {
		String pushSettingStr = mApplication.dbCache.getValue("bind");
		// pushSetting is true only when the stored value is exactly "false", and then binding is
		// skipped. For example, a missing, empty or "true" value leads to bindPush().
		boolean pushSetting = !TextUtils.isEmpty(pushSettingStr) && pushSettingStr.equals("false")? true : false;
		if (!pushSetting) {
			bindPush();
			return ;
		}		
	}
	
	// 验证码发送线程
	class SendCodeTask extends AsyncTask<String, Void, BaseResponse> {
		@Override
		protected BaseResponse doInBackground(String... params) {
			SendCodeRequest request = new SendCodeRequest();
			request.setMobileNumber(params[0]);
			request.setAccountId(mApplication.getAccountId());

			BaseResponse response = null;
			try {
				// Any exception leaves the response null, which onPostExecute reports as a network
				// error.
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
			} else if (!result.isOk()) {
				showToast(result.getMsg());
			} else {
				showToast("验证码已发送，请注意查收");
				showTime();
			}
		}	
	}
	
	// 登录线程
	class LoginTask extends AsyncTask<String, Void, BaseResponse> {

		@Override
		protected BaseResponse doInBackground(String... params) {
			LoginRequest request = new LoginRequest();
			request.setType(params[0]);
			
			// For "1", params[1] and params[2] become union id and open id, with avatar and
			// nickname attached. Otherwise params[1] is the mobile number, params[2] is the code,
			// and params[3] and params[4] are ignored.
			if ("1".equals(params[0])) {
				request.setUnionId(params[1]);
				request.setOpenId(params[2]);
				
				request.setWechatImage(params[3]);
				request.setWechatNickName(params[4]);
			} else {
				request.setMobileNumber(params[1]);
				request.setCode(params[2]);
			}
			BaseResponse response = null;
			try {
				response = mApplication.client.execute(request);
				// If execute returned null, getBody throws here. The catch then returns null, so
				// the user sees the network error toast.
				Log.i(TAG, "body=" + response.getBody());
			} catch (Exception e) {
				e.printStackTrace();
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
			} else {
				Log.i(TAG, "status=" + result.getStatus());
				Log.i(TAG, "msg=" + result.getMsg());
				if (!result.isOk()) {
					showToast(result.getMsg());
				} else {
					// The body is parsed into LoginResponse only after isOk, so a failed response
					// never reaches Gson.
					LoginResponse response = new Gson().fromJson(result.getBody(), LoginResponse.class);

					showToast("登录成功");
					// 记录登录状态
					String acctountID = response.getAccountId();
					// The login flag and account id are set in memory, the id is also persisted in
					// dbCache under "accountId", and then the screen closes.
					mApplication.setLogin(true);
					mApplication.setAccountId(acctountID);
					mApplication.dbCache.putValue("accountId", acctountID);
					finish();
				}
			}
		}
	}
	
	class BindTask extends AsyncTask<Void, Void, BaseResponse> {

		@Override
		protected BaseResponse doInBackground(Void... params) {
			BindRequest request = new BindRequest();
			request.setAccountId(mApplication.getAccountId());
			// The push client id from PushManager is sent with the account id so the server can
			// link the two.
			String pushId = PushManager.getInstance().getClientid(LoginActivity.this);
			
			request.setPushId(pushId);
			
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
			// Only a null result is reported. A response that is not ok is dismissed silently.
			if (result == null) {
				showToast("亲，您的网络不给力哦~");
			}
		}
	}
	
	/** 计时任务 */
	class MyTask extends TimerTask {

		@Override
		public void run() {
			Message message = new Message();
			message.what = TIME_MSG;
			// The current count is posted before decrementing, so the first message carries 60.
			message.obj = count;
			mHandler.sendMessage(message);
			count--;
		}
	}
	
	class QqInfoListener implements IUiListener {

		@Override
		public void onCancel() {
			showloading(false);
			showToast("QQ信息获取取消");
		}

		@Override
		public void onComplete(Object arg0) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	        // The keyboard is hidden before the profile fields are read and login() starts.
	        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			
			JSONObject response = (JSONObject) arg0;
			try {
				nickname = response.getString("nickname");
				// A missing "nickname" or "figureurl_qq_1" key throws JSONException, which hides
				// loading and shows the QQ error toast.
				avatar = response.getString("figureurl_qq_1");  
				
				login();
			} catch (JSONException e) {
				showloading(false);
				showToast("QQ登录错误");
				e.printStackTrace();
			}
		}

		@Override
		public void onError(UiError arg0) {
			showloading(false);
			showToast("QQ信息获取出错");
		}
		
	}
	
}
