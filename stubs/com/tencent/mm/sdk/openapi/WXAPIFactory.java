// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi.WXAPIFactory), which no registry here
// serves. There is no WeChat app here: sendReq(SendAuth.Req) answers as WeChat does, by starting
// the app's <package>.wxapi.WXEntryActivity with the answer in the intent: a successful sign-in
// whose auth code is this stand-in's own setting (setAuthCode; by default the system property
// "wx.code", else a new made-up code for each request) and the request's state. handleIntent
// reads that answer back and hands it to the handler's onResp.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.util.UUID;

public class WXAPIFactory {

    private static final String EXTRA_RESP_TYPE = "wxapi_resp_type";
    private static final String EXTRA_ERR_CODE = "wxapi_resp_errcode";
    private static final String EXTRA_TRANSACTION = "wxapi_resp_transaction";
    private static final String EXTRA_CODE = "wxapi_resp_code";
    private static final String EXTRA_STATE = "wxapi_resp_state";
    private static final String RESP_TYPE_SENDAUTH = "sendauth";

    private static String authCode;

    private WXAPIFactory() {
    }

    /**
     * checkSignature is ignored here, while the SDK uses it to check the signature of the WeChat
     * app.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXApi(context, appId);
    }

    /** The auth code the next sign-ins answer with; tests may set it (null: back to the default). */
    public static synchronized void setAuthCode(String code) {
        authCode = code;
    }

    /** The set code, else the system property "wx.code", else a new made-up code. */
    public static synchronized String getAuthCode() {
        if (authCode != null && authCode.length() > 0) {
            return authCode;
        }
        String property = System.getProperty("wx.code");
        if (property != null && property.length() > 0) {
            return property;
        }
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static class WXApi implements IWXAPI {

        private final Context context;
        private String appId;

        WXApi(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!(req instanceof SendAuth.Req)) {
                return false;
            }
            SendAuth.Req authReq = (SendAuth.Req) req;
            String packageName = context.getPackageName();
            Intent intent = new Intent();
            intent.setClassName(packageName, packageName + ".wxapi.WXEntryActivity");
            intent.putExtra(EXTRA_RESP_TYPE, RESP_TYPE_SENDAUTH);
            intent.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
            intent.putExtra(EXTRA_TRANSACTION, authReq.transaction);
            intent.putExtra(EXTRA_CODE, getAuthCode());
            intent.putExtra(EXTRA_STATE, authReq.state);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || handler == null
                    || !RESP_TYPE_SENDAUTH.equals(intent.getStringExtra(EXTRA_RESP_TYPE))) {
                return false;
            }
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
            resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
            resp.code = intent.getStringExtra(EXTRA_CODE);
            resp.state = intent.getStringExtra(EXTRA_STATE);
            handler.onResp(resp);
            return true;
        }
    }
}
