/*
 * Shows a bottom share sheet over an activity and routes each button to its share action. The
 * layout is inflated once in the constructor; each updateUI call builds a new PopupWindow around
 * it, dims the activity window and attaches click handlers. Each share button creates its share
 * object with the activity, calls share, then dismisses the window; tapping the sheet's background
 * only dismisses. Any dismissal restores the window's full opacity.
 */
package com.telbeRa.uiController;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.telbeRa.R;
import com.telbeRa.util.shareUtil.CopyShare;
import com.telbeRa.util.shareUtil.ShareFriend;
import com.telbeRa.util.shareUtil.ShareQQ;
import com.telbeRa.util.shareUtil.ShareQzone;
import com.telbeRa.util.shareUtil.ShareSina;
import com.telbeRa.util.shareUtil.ShareWechat;
import com.telbeRa.util.shareUtil.ShreInterface;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

public class ShareUiController implements UIeventInterface {
    /**
     * The activity whose window is dimmed and which each share action receives.
     */
    private Activity context;
    /**
     * Anchor view; the popup is shown in this view's window.
     */
    private View parentView;

    /**
     * Replaced on every updateUI; closePopWindow dismisses whichever popup is current.
     */
    private PopupWindow popupWindow;
    private View contentView;

    public ShareUiController(Activity context, View parentView) {
        this.context = context;
        this.parentView = parentView;
        // Inflated with no parent so that the popup sets its size; every popup reuses this same
        // view.
        contentView = LayoutInflater.from(context).inflate(R.layout.share, null);
    }

    @Override
    public void updateUI() {
        // Width fills the screen and height wraps the content; the final true makes the popup
        // focusable.
        popupWindow=new PopupWindow(contentView, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);
        // Sets a transparent background drawable, which PopupWindow needs on older platform
        // versions before outside touches and back presses dismiss it.
        ColorDrawable cd = new ColorDrawable(0);
        popupWindow.setBackgroundDrawable(cd);
        WindowManager.LayoutParams lp=context.getWindow().getAttributes();
        // Dims the whole activity to 40% opacity while the sheet is open; onDismiss restores it to
        // 1.
        lp.alpha=0.4f;
        context.getWindow().setAttributes(lp);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.popupAnimation);
        // Placed at the bottom of the anchor's window with no offset.
        popupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp=context.getWindow().getAttributes();
                lp.alpha=1f;
                context.getWindow().setAttributes(lp);
            }
        });

        // Handlers are attached again on every call and replace the earlier ones on the same
        // reused views.
        initUI(contentView);
    }

    private void initUI(View contentView) {
        CancleViewListener cancleListener = new CancleViewListener();
        // The root view takes taps not consumed by a button, so touching the sheet's background
        // closes it.
        contentView.setOnClickListener(cancleListener);

        View weixin = contentView.findViewById(R.id.share_weixin);
        WeixinViewListener weixinListener = new WeixinViewListener();
        weixin.setOnClickListener(weixinListener);
        View friend = contentView.findViewById(R.id.share_pengyouq);
        FriendViewListener friendListener = new FriendViewListener();
        friend.setOnClickListener(friendListener);
        contentView.findViewById(R.id.share_qq).setOnClickListener(new QQviewListener());
        contentView.findViewById(R.id.share_qzone).setOnClickListener(new QzoneViewListener());
        contentView.findViewById(R.id.share_sina).setOnClickListener(new SinaViewListener());
        contentView.findViewById(R.id.share_copy).setOnClickListener(new CopyViewListener());
    }

    private class CopyViewListener implements OnClickListener {

        @Override
        public void onClick(View v) {

            CopyShare.copyShare(context);
            closePopWindow();

        }

    }

    private class QQviewListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // A new share object is built on each tap, and the sheet closes after share returns.
            ShreInterface shareQQ = new ShareQQ(context);
            shareQQ.share();
            closePopWindow();

        }

    }

    private class QzoneViewListener implements OnClickListener {

        @Override
        public void onClick(View v) {

            ShreInterface shareQzone = new ShareQzone(context);
            shareQzone.share();
            closePopWindow();
        }

    }

    private class WeixinViewListener implements OnClickListener {

        @Override
        public void onClick(View v) {

            ShreInterface shareWechat = new ShareWechat(context);
            shareWechat.share();
            closePopWindow();
        }

    }

    private class FriendViewListener implements OnClickListener {
        @Override
        public void onClick(View v) {

            ShreInterface shareFriend = new ShareFriend(context);
            shareFriend.share();
            closePopWindow();
        }
    }

    private class SinaViewListener implements OnClickListener {

        @Override
        public void onClick(View v) {

            ShreInterface shareSina = new ShareSina(context);
            shareSina.share();
            closePopWindow();
        }

    }

    /**
     * Obtained from the social SDK factory under the descriptor "myshare" when the controller is
     * constructed.
     */
    private UMSocialService mController = UMServiceFactory.getUMSocialService("myshare");

    private class CancleViewListener implements OnClickListener {

        @Override
        public void onClick(View v) {

            closePopWindow();

        }

    }

    private void closePopWindow() {
        // popupWindow stays null until updateUI first runs, so closing before that does nothing.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }

    }

}
