package com.telbeRa.common;

import android.app.Application;
import android.content.pm.PackageManager;

/**
 * The app's process-wide state: who is logged in, pending refreshes and payments, and the cache
 * and API client that every screen shares.
 */
public class KplusApplication extends Application {

	private static KplusApplication instance;

	public DbCache dbCache;
	public ApiClient client;

	/**
	 * "0" is the account before login; LaunchTest expects accountId=0 in the home url.
	 */
	private String accountId = "0";
	private boolean login = false;
	private boolean refresh = false;
	/** -1 no WeChat payment pending, 0 paid, 1 not paid */
	private int weiXinPayStatus = -1;
	private long apkReference = -1;

	public KplusApplication() {
		// set at once: the manifest's receivers may be made before onCreate
		instance = this;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Both stay null until onCreate, so code that runs before it must not use them.
		dbCache = new DbCache(this);
		client = new ApiClient();
	}

	/**
	 * Set in the constructor, so WXPayEntryActivity can rely on it being non-null.
	 */
	public static KplusApplication getInstance() {
		return instance;
	}

	/** the versionName of the manifest */
	public String getCurrentVer() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// An unknown version is given as an empty string, never null.
			return "";
		}
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public boolean isLogin() {
		return login;
	}

	public void setLogin(boolean login) {
		this.login = login;
	}

	public boolean isRefresh() {
		return refresh;
	}

	public void setRefresh(boolean refresh) {
		this.refresh = refresh;
	}

	public int getWeiXinPayStatus() {
		return weiXinPayStatus;
	}

	public void setWeiXinPayStatus(int weiXinPayStatus) {
		this.weiXinPayStatus = weiXinPayStatus;
	}

	public long getApkReference() {
		return apkReference;
	}

	public void setApkReference(long apkReference) {
		this.apkReference = apkReference;
	}
}
