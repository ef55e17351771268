// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi.IWXAPI), which no registry here serves:
// the app's handle on WeChat, made by WXAPIFactory.createWXAPI.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    /** Returns false when the request could not be handed to WeChat. */
    boolean sendReq(BaseReq req);

    /** Returns false when the intent carries nothing from WeChat. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
