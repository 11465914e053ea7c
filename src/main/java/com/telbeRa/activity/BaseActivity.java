/*
 * A base activity that other screens extend: it holds the application instance, toggles a single
 * loading dialog, shows toasts, checks connectivity and reports resume and pause to Umeng
 * analytics. Its share flow runs goShare, then getShareInfo, which reads a type and an id from the
 * URL and starts ShareCopiesTask. The task asks the server for the share copy in the background,
 * and on the main thread it parses the answer and hands it to doShare. doShare stores one
 * ShareBean per platform through static setters and then opens the share panel on the window's
 * decor view.
 */
package com.telbeRa.activity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import com.telbeRa.common.KplusApplication;
import com.telbeRa.dialog.LoadingDialog;
import com.telbeRa.request.ShareCopiesRequest;
import com.telbeRa.response.BaseResponse;
import com.telbeRa.response.ShareCopiesResponse;
import com.telbeRa.uiController.ShareUiController;
import com.telbeRa.uiController.UIeventInterface;
import com.telbeRa.util.ToastUtil;
import com.telbeRa.util.shareUtil.CopyShare;
import com.telbeRa.util.shareUtil.ShareBean;
import com.telbeRa.util.shareUtil.ShareFriend;
import com.telbeRa.util.shareUtil.ShareQQ;
import com.telbeRa.util.shareUtil.ShareQzone;
import com.telbeRa.util.shareUtil.ShareSina;
import com.telbeRa.util.shareUtil.ShareWechat;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends FragmentActivity {

    private static final String TAG = "BaseActivity";
    /**
     * Non-null only while a loading dialog is showing, so that showloading can tell whether a
     * dialog is already up.
     */
    private LoadingDialog loadDialog;
    public KplusApplication mApplication;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // ShareCopiesTask reads the account id and the HTTP client from this field, so a share can
        // only start after onCreate has run.
        mApplication = KplusApplication.getInstance();
    }

    /**
     * Repeated calls with true keep one dialog instead of stacking them. A call with false
     * dismisses the dialog and clears the field, so the next call with true creates a fresh
     * dialog.
     */
    public void showloading(boolean isShow){
        if(isShow){
            if(loadDialog==null){
                loadDialog = new LoadingDialog(this);
                loadDialog.show();
            }
        }else{
            if(loadDialog!=null){
                loadDialog.dismiss();
                loadDialog=null;
            }
        }
    }

    public void goShare(String url){
        if(url!=null){
            getShareInfo(url);
        }
    }
    
    private void getShareInfo(String url){
        if (url != null) {
            Log.i(TAG,"copies url="+url);
            // The id is the text after the last slash, so ".../copies/product/123" gives id "123"
            // and type "1". With no slash, lastIndexOf returns -1 and the whole string becomes the
            // id.
            String id = url.substring(url.lastIndexOf('/')+1,url.length());
            // Type "0" is kept when the URL matches neither the product pattern nor the group or
            // team patterns.
            String type = "0";
            if(url.contains("copies/product")){
                type = "1";
            }else if(url.contains("copies/group")|| url.contains("teamInfo/share")){
                type = "2";
            }
            ShareCopiesTask task =new ShareCopiesTask();
            task.execute(type,id);
            
        }
    }

    /**
     * Runs the share-copy request off the main thread and delivers a BaseResponse, or null when
     * the request threw.
     */
    class ShareCopiesTask extends AsyncTask<String,Void,BaseResponse>{


        @Override
        protected BaseResponse doInBackground(String... params) {
            BaseResponse response;
            ShareCopiesRequest request = new ShareCopiesRequest();
            // The params order must match execute(type, id) in getShareInfo, with the type at
            // index 0 and the id at index 1.
            request.setType(params[0]);
            request.setId(params[1]);
            request.setAccountId(mApplication.getAccountId());
            try {
                response = mApplication.client.execute(request);
            } catch (Exception e) {
                e.printStackTrace();
                response = null;
            }


            return response;
        }

        @Override
        protected void onPostExecute(BaseResponse result) {
            super.onPostExecute(result);
            // Dismisses any loading dialog before either the error toast or the share panel
            // appears.
            showloading(false);
            if(result==null){
                showToast("亲，您的网络不给力哦~");
            }else {
                Log.i(TAG,"body="+result.getBody());
                // The body is parsed as JSON into the share fields; an answer without them is
                // reported as a network error too.
                ShareCopiesResponse response = null;
                try {
                    response = new Gson().fromJson(result.getBody(),ShareCopiesResponse.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                if(response==null){
                    showToast("亲，您的网络不给力哦~");
                }else {
                    doShare(response);
                }
            }
        }
    }

    private void doShare(ShareCopiesResponse response){
        // All the beans share one image list that holds only the response's image URL.
        String shareUrl = response.getLink();
        List<String> shareImageList = new ArrayList<String>();
        shareImageList.add(response.getImgUrl());
        String titleHint=response.getTitle();
        String content=response.getDesc();
        //微信
        ShareBean friendBean = new ShareBean(titleHint,shareUrl,content,shareImageList);
        ShareFriend.setShareBean(friendBean);
        ShareBean wechatBean = new ShareBean(titleHint,shareUrl,content,shareImageList);
        ShareWechat.setShareBean(wechatBean);
        String qqTitle=response.getTitle();
        //QQ
        ShareBean qqBean = new ShareBean(qqTitle,shareUrl,content,shareImageList);
        ShareQQ.setShareBean(qqBean);
        //QQ空间
        ShareBean qzoneBean = new ShareBean(qqTitle,shareUrl,content,shareImageList);
        ShareQzone.setShareBean(qzoneBean);

        //微博
        ShareBean sinaBean = new ShareBean(titleHint,shareUrl,content,shareImageList);
        ShareSina.setShareBean(sinaBean);
        //CopyShare
        CopyShare.setShareBean(qqBean);
        // The static setters above run before the panel is created and updateUI is called.
        View parentView = getWindow().getDecorView();
        UIeventInterface shareUI = new ShareUiController(this,parentView);
        shareUI.updateUI();
    }

    public void showToast(String msg){
        if(!TextUtils.isEmpty(msg)){
            ToastUtil.showToast(this, msg);
        }
    }

    public boolean isNetworkOk(){
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network, and that case gives
        // false.
        if (connManager.getActiveNetworkInfo() != null) {
            return connManager.getActiveNetworkInfo().isAvailable();
        }
        return false;
    }
    
    
    @Override
    protected void onResume() {
        super.onResume();
        // Together with onPause, this reports the activity's session to Umeng analytics for every
        // subclass.
        MobclickAgent.onResume(this);
    }

    @Override

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
