// Stand-in for the WeChat SDK, which no registry serves. WeChat is not installed on this device unless a
// test's own call to setWXAppInstalled(true) says so. Installed, it answers as WeChat does once
// the user agrees: a login request starts <package>.wxapi.WXEntryActivity with a fresh code and
// the request's state; a pay request starts <package>.wxapi.WXPayEntryActivity unpaid (errCode
// -2) unless a test's own call to setPayErrCode(0) says paid. handleIntent turns those extras
// back into the answer for onResp.
package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.util.UUID;

public class WXAPIFactory {
    private static boolean installed = false;
    private static int payErrCode = BaseResp.ErrCode.ERR_USER_CANCEL;

    public static void setWXAppInstalled(boolean wxAppInstalled) {
        installed = wxAppInstalled;
    }

    public static void setPayErrCode(int errCode) {
        payErrCode = errCode;
    }

    /**
     * appId and checkSignature are ignored; the real SDK checks WeChat's signature when
     * checkSignature is true.
     */
    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return installed;
            }

            @Override
            public boolean isWXAppInstalled() {
                return installed;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (!installed) {
                    return false;
                }
                Intent answer = new Intent().putExtra("_wxapi_command_type", req.getType());
                if (req instanceof SendAuth.Req) {
                    answer.setComponent(new ComponentName(context, context.getPackageName() + ".wxapi.WXEntryActivity"));
                    answer.putExtra("_wxapi_errcode", BaseResp.ErrCode.ERR_OK);
                    answer.putExtra("_wxapi_sendauth_resp_token", UUID.randomUUID().toString());
                    answer.putExtra("_wxapi_sendauth_resp_state", ((SendAuth.Req) req).state);
                } else if (req instanceof PayReq) {
                    answer.setComponent(new ComponentName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity"));
                    answer.putExtra("_wxapi_errcode", payErrCode);
                    answer.putExtra("_wxapi_payresp_prepayid", ((PayReq) req).prepayId);
                } else {
                    return false;
                }
                Log.i("WXAPI", "answer to " + req.getClass().getSimpleName() + ": " + answer.getExtras());
                // Starts the answer at once, unlike the real SDK, which hands the request to
                // WeChat.
                context.startActivity(answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                BaseResp resp;
                int type = intent.getIntExtra("_wxapi_command_type", 0);
                if (type == SendAuth.TYPE) {
                    SendAuth.Resp auth = new SendAuth.Resp();
                    auth.code = intent.getStringExtra("_wxapi_sendauth_resp_token");
                    auth.state = intent.getStringExtra("_wxapi_sendauth_resp_state");
                    resp = auth;
                } else if (type == PayReq.TYPE) {
                    PayResp pay = new PayResp();
                    pay.prepayId = intent.getStringExtra("_wxapi_payresp_prepayid");
                    resp = pay;
                } else {
                    return false;
                }
                resp.errCode = intent.getIntExtra("_wxapi_errcode", BaseResp.ErrCode.ERR_USER_CANCEL);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
