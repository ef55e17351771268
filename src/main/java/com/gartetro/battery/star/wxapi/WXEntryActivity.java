package com.gartetro.battery.star.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.gartetro.battery.star.activity.LoginActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat answers the sign-in started by LoginActivity.WXLogin here. A granted sign-in goes back to
 * LoginActivity with the auth code as extra "code", which LoginActivity reads in onCreate and
 * trades for the openid in onResume. Shows nothing and finishes once the answer is handled.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the api that LoginActivity registered, so that instance handles the answer.
        api = LoginActivity.WXapi;
        if (api == null) {
            // LoginActivity.WXapi is gone: the same app registers again
            api = WXAPIFactory.createWXAPI(this, LoginActivity.WXAPPID, false);
            api.registerApp(LoginActivity.WXAPPID);
        }
        // handleIntent is false for an intent that is not a WeChat answer; the activity then
        // finishes so no empty screen stays.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the answer now being handled.
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests from WeChat are not handled; the activity just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Cancelled or denied sign-ins, and other answer types, start nothing, and LoginActivity
        // is left as it was.
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("code", ((SendAuth.Resp) resp).code);
            // LoginActivity reads the code only when it is created, so the one below is replaced.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        finish();
    }
}
