/*
 * Hosts a three-tab main screen (home, order, user) whose bottom tab views swap fragments into one
 * container, and sends the user to a login screen first when they pick a non-home tab while logged
 * out. Tab state lives in currentTab, and setCurrentTab is the one path used by clicks, startup,
 * login results and the idle refresh. A receiver registered in onCreate and removed in onDestroy
 * does two jobs: it starts the install of a finished app download, and it arms a one-shot timer
 * when the home or recent-apps key sends the app to the background. When the timer fires it marks
 * the home page for refresh, and onStart applies that refresh on the next return.
 */
package com.telbeRa.activity;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;

import com.telbeRa.R;
import com.telbeRa.fragment.HomeFragment;
import com.telbeRa.fragment.OrderFragment;
import com.telbeRa.fragment.UserFragment;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 主页面的activity，包含三个fragment：首页，订单，个人中心
 */
public class TabMainActivity extends BaseActivity implements View.OnClickListener, Handler.Callback {
	
	private static final String TAG = "TabMainActivity";

	//tag
	public static final int HOME_TAG = 0;
	public static final int ORDER_TAG = 1;
	public static final int USER_TAG = 2;
	
	private View indexView;	//首页底部选项卡
	private View orderView;	
	private View userView;
	private BroadcastReceiver receiver;

	/**
	 * -1 matches no tab, so the first setCurrentTab(HOME_TAG, false) from initView always goes
	 * through.
	 */
	private int currentTab = -1;	//首页底部选项卡当前选择项
	
	private HomeFragment homeFragment;
	/**
	 * Set by the timer message and cleared once in onStart; while it is true the receiver does not
	 * arm another timer.
	 */
	private boolean needRefresh = false;
	
	//定时器相关
	private Timer timer;
	private Handler handler;
	private static final int MSG_REFRESH = 1;
	/**
	 * Delay in milliseconds for Timer.schedule: 1200000 ms is 20 minutes in the background before
	 * a refresh is flagged.
	 */
	private static final int INTERVAL = 1200000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_main);

		//初始化handler
		handler = new Handler(this);
		
		initView();
		upgradeApp();

		initPush();
		
		//注册广播接收器
		registerApkReceiver();
		
		Log.i(TAG, "oncreate");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Returning to the foreground before the delay runs out drops the pending timer;
		// cancelTimer nulls the field so the receiver can arm a new one later.
		cancelTimer();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStart() {
		Log.i(TAG, "onstart");
		// Refreshes home and switches to it; setCurrentTab skips the switch if home is already the
		// current tab.
		if (needRefresh) {
			needRefresh = false;
			homeFragment.refresh();
			setCurrentTab(HOME_TAG, false);
		}
		super.onStart();
	}

	@Override
	protected void onStop() {
		Log.i(TAG, "onstop");
		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		Log.i(TAG, "ondestroy");
		// Pairs with registerApkReceiver in onCreate; the timer is also cancelled so no message
		// reaches the handler after destruction.
		unregisterReceiver(receiver);
		cancelTimer();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tabMain_tab_indexLayout:
				setCurrentTab(HOME_TAG, false);
				break;
			case R.id.tabMain_tab_orderLayout:
				setCurrentTab(ORDER_TAG, false);
				break;
			case R.id.tabMain_tab_userLayout:
				setCurrentTab(USER_TAG, false);
				break;
		}
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_REFRESH:
			Log.i(TAG, "refresh homepage");
			// Only flags state here; the refresh itself waits for onStart, when the activity is
			// visible again.
			mApplication.setRefresh(true);
			needRefresh = true;
			break;
		}
		return true;
	}
	
    private void upgradeApp() {
    	//友盟
    	UmengUpdateAgent.update(this);
	}

	private void initTimer() {
		// A cancelled Timer cannot schedule new tasks, so cancelTimer discards it and a fresh one
		// is made here.
		if (timer == null) {
			timer = new Timer();
		}
		// One-shot schedule: the task runs once after INTERVAL, posts MSG_REFRESH and is not
		// repeated.
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = MSG_REFRESH;
				handler.sendMessage(msg);
			}
		}, INTERVAL);
	}

	private void cancelTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}	
	
	private void registerApkReceiver() {
		IntentFilter itFilter = new IntentFilter();  
		itFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		itFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		
		receiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
					// A missing extra gives -2; only the download whose id the application stored
					// as the apk reference leads to an install.
					long reference = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -2);
					if (reference == mApplication.getApkReference()) {
						DownloadManager dManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE); 
						Intent install = new Intent(Intent.ACTION_VIEW);
						install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						DownloadManager.Query dQuery = new DownloadManager.Query();  
						dQuery.setFilterById(reference);
						Cursor myDownload = dManager.query(dQuery);
						// The query is filtered to this one id; the row's local file path is
						// wrapped in a file URI with the package-archive MIME type so the
						// installer opens it, and the cursor is closed whether or not a row was
						// found.
						if(myDownload.moveToFirst()){
							int fileNameIdx =  myDownload.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
							String fileName = myDownload.getString(fileNameIdx);
							Uri uri = Uri.fromFile(new File(fileName));
							install.setDataAndType(uri, "application/vnd.android.package-archive");
							context.startActivity(install);
						}
						myDownload.close();
					}
				}
				
				//系统广播
				else if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
					String reason = intent.getStringExtra("reason");
					// Only the home-key and recent-apps reasons count as going to the background;
					// other reasons for closing dialogs are ignored.
					if(!"homekey".equals(reason) && !"recentapps".equals(reason)) {
			            return;
			        }
			        Log.i(TAG, "goto background");
			        //软件切入后台运行
			        if (!needRefresh && timer==null) {
			        	initTimer();
			        }			
				}				
			}
		};

		registerReceiver(receiver, itFilter);
	}
	
	private void initPush() {
	}

	/**
	 * init views
	 */
	private void initView() {
		indexView = findViewById(R.id.tabMain_tab_indexLayout);
		indexView.setOnClickListener(this);
		indexView.setSelected(true);
		orderView = findViewById(R.id.tabMain_tab_orderLayout);
		orderView.setOnClickListener(this);
		userView = findViewById(R.id.tabMain_tab_userLayout);
		userView.setOnClickListener(this);

		// The home fragment is kept in a field and reused, while the order and user fragments are
		// made new on every switch.
		homeFragment = new HomeFragment();
		
		setCurrentTab(HOME_TAG, false);
	}

	private void selectIndex() {
		indexView.setSelected(true);
		userView.setSelected(false);
		orderView.setSelected(false);

		replaceFragment(homeFragment);
	}

	private void selectOrder() {
		indexView.setSelected(false);
		userView.setSelected(false);
		orderView.setSelected(true);
		
		replaceFragment(new OrderFragment());
	}

	private void selectUser() {
		indexView.setSelected(false);
		userView.setSelected(true);
		orderView.setSelected(false);

		replaceFragment(new UserFragment());
	}

	private void replaceFragment(Fragment frag) {
		// Stops a fragment from replacing itself; since the other two are always new, only the
		// reused homeFragment can already be added.
		boolean isAddFragment = frag.isAdded();
		if(isAddFragment) {
			Log.i(TAG, "fragment already added, return");
			return ;
		}
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.tabMain_container, frag);
		// Allowing state loss lets the switch run from onStart or onActivityResult without
		// throwing if state has already been saved.
		transaction.commitAllowingStateLoss();
	}

	/** 
	 * 切换tab
	 */
	public void setCurrentTab(int currentTab, boolean isForce) {
		// currentTab is recorded before the login check, so after a login detour it already names
		// the tab the user asked for; isForce re-runs the switch for the same tab.
		if (this.currentTab != currentTab || isForce) {
			this.currentTab = currentTab;
			// 判断用户是否登录
			if (currentTab != HOME_TAG && !mApplication.isLogin()) {
				Intent intent = new Intent(this, TopLoginActivity.class);
				// The tab number is the request code, so onActivityResult knows which tab the
				// login was for.
				startActivityForResult(intent, currentTab);
			} else {
				try {
					if (currentTab == HOME_TAG) {
						selectIndex();
					} else if (currentTab == ORDER_TAG) {
						selectOrder();
					} else if (currentTab == USER_TAG) {
						selectUser();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}	
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);	
		Log.i(TAG, "resultCode=" + resultCode + ", requestCode=" + requestCode
				+ ", currentTab=" + this.currentTab);
		// TopLoginActivity sets no result, so finishing it returns 0 (RESULT_CANCELED). Example: a
		// logged-out user taps Order, currentTab becomes 1 and login opens; after a successful
		// login isLogin is true, so setCurrentTab(1, true) shows the order page; if they back out,
		// isLogin is false and home (0, not 1) is shown.
		if (resultCode == 1) {
			setCurrentTab(requestCode, true);
		} else if (resultCode == 0) {
			if (!mApplication.isLogin()) {
				setCurrentTab(HOME_TAG, false);
			} else {
				setCurrentTab(this.currentTab, true);
			}
		}
	}
}
