/*
 * Copies the trimmed share link of a statically stored ShareBean to the system clipboard and shows
 * a toast. setShareBean must run before copyShare, or copyShare does nothing.
 */
package com.telbeRa.util.shareUtil;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import com.telbeRa.util.ToastUtil;

public class CopyShare {
	private static ShareBean shareBean;
	
	public static void setShareBean(ShareBean shareBean){
		CopyShare.shareBean = shareBean;
	}

	public static void copyShare(Activity activity){
		if(shareBean != null){
			String shareLink = shareBean.getShareLink();
			// A null or empty link is skipped silently, with no clipboard change and no toast.
			if(!TextUtils.isEmpty(shareLink)){
				ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE); 
				cmb.setText(shareLink.trim()); 
				ToastUtil.showToast(activity, "已经复制到剪切板");
			}
		}
	}
}
