/*
 * Base type for the platform share classes. Subclasses implement share(), may override the no-op
 * shareGroupon(), and can reuse showToast to report a status code. In showToast, 200 shows the
 * success message and any other value shows the cancel message.
 */
package com.telbeRa.util.shareUtil;

import android.app.Activity;
import android.widget.Toast;

import java.io.Serializable;

public abstract class ShreInterface implements Serializable {
	/**
	 * 执行分享
	 */
	public abstract void share();

	public void shareGroupon() {
	}

	/**
	 * 弹出提示
	 * 
	 * @param shareStatus
	 */
	public void showToast(int shareStatus, Activity activity) {
		boolean isShareSuccess = shareStatus == 200;
		if (isShareSuccess) {
			Toast.makeText(activity, "分享成功", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(activity, "取消分享", Toast.LENGTH_SHORT).show();
		}
	}
}
