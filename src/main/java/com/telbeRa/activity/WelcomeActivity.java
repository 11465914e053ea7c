/*
 * Splash screen: it switches on encrypted Umeng analytics, starts Getui push, and restores a
 * cached account id to mark the user logged in. Then a 1.3-second timer opens TabMainActivity and
 * finishes this screen. onResume reports an "AppStart" event with the app version. LoginTask can
 * log in over the network by union/open id or by mobile number and code, stores the returned
 * account id in dbCache, and proceeds through the same timer.
 */
package com.telbeRa.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;

import com.telbeRa.R;
import com.telbeRa.request.LoginRequest;
import com.telbeRa.response.BaseResponse;
import com.telbeRa.response.LoginResponse;
import com.google.gson.Gson;
import com.igexin.sdk.PushManager;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

public class WelcomeActivity extends BaseActivity {

    private final static String TAG = "WelcomeActivity";

    /**
     * Created by toNext and cancelled in onDestroy, so the main screen is not started after the
     * splash is gone.
     */
    private CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);
        umengConfig();
        getuiConfig();
        login();
    }

    @Override
    protected void onResume() {
        super.onResume();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("appVersion", mApplication.getCurrentVer());
        MobclickAgent.onEvent(this, "AppStart", map);
        MobclickAgent.updateOnlineConfig(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        timer.cancel();
        super.onDestroy();
    }

    private void toNext() {
        // Only onFinish matters: after 1300 ms it opens the main tabs, while the 1 ms ticks do
        // nothing.
        timer = new CountDownTimer(1300, 1) {

            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                startActivity(new Intent(WelcomeActivity.this, TabMainActivity.class));
                finish();
            }
        }.start();
    }

    private void umengConfig() {
        //设置友盟统计日志加密
        AnalyticsConfig.enableEncrypt(true);
    }

    private void getuiConfig() {
        //getui配置
        PushManager.getInstance().initialize(this.getApplicationContext());
    }

    /**
     * restore the saved account, then go on to the main page
     */
    private void login() {
        String accountId = mApplication.dbCache.getValue("accountId");
        // An empty id or "0" counts as no saved account; the timer starts either way.
        if (!TextUtils.isEmpty(accountId) && !"0".equals(accountId)) {
            mApplication.setAccountId(accountId);
            mApplication.setLogin(true);
        }
        toNext();
    }

    /**
     * checks whether the app was opened from an external link
     *
     * @return
     */
    private boolean redirect() {
        boolean result = false;
        Intent intent = getIntent();
        Uri data = intent.getData();
        if (data != null) {
            String scheme = data.getScheme();
            String host = data.getHost();

            // For this scheme the result is true unless the host is "resource" with a "home" first
            // segment, which returns false; other schemes and a missing URI also give false.
            if ("gegejia".equals(scheme)) {
                if ("resource".equals(host)) {
                    List<String> params = data.getPathSegments();
                    String type = params.get(0);
                    if ("mallProduct".equals(type) || "saleProduct".equals(type)) {
                        String second = params.get(1);
                        String third = params.get(2);
                        if ("mallProduct".equals(type)) {

                        } else {

                        }
                    } else if ("home".equals(type)) {
                        return result;
                    }
                } else if ("account".equals(host)) {
                    List<String> params = data.getPathSegments();
                    String type = params.get(0);
                    if ("coupon".equals(type)) {
                        if (mApplication.isLogin()) {
                        } else {
                        }
                    }
                }

                result = true;
            }
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent datas) {
        // Any result, whatever its codes, leads on to the main tabs.
        startActivity(new Intent(this, TabMainActivity.class));
        finish();
    }

    class LoginTask extends AsyncTask<String, Void, BaseResponse> {

        @Override
        protected BaseResponse doInBackground(String... params) {
            LoginRequest request = new LoginRequest();
            request.setType(params[0]);
            // Type "1" sends params[1] and params[2] as union id and open id; any other type sends
            // them as mobile number and code.
            if ("1".equals(params[0])) {
                request.setUnionId(params[1]);
                request.setOpenId(params[2]);
            } else {
                request.setMobileNumber(params[1]);
                request.setCode(params[2]);
            }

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
            // On a null or failing response the error is shown and the app still proceeds; on
            // success the account id is saved under "accountId", the same key that login() reads.
            if (result == null) {
                showToast("亲，您的网络不给力哦~");
                toNext();
                return;
            } else if (!result.isOk()) {
                showToast(result.getMsg());
                toNext();
                return;
            } else {
                Log.i(TAG, "body=" + result.getBody());
                LoginResponse response = new Gson().fromJson(result.getBody(), LoginResponse.class);
                String acctountID = response.getAccountId();

                mApplication.setLogin(true);
                mApplication.setAccountId(acctountID);
                mApplication.dbCache.putValue("accountId", acctountID);
                toNext();
            }
        }
    }
}
