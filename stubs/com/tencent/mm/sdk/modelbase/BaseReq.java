// Stand-in for the WeChat SDK (com.tencent.mm.sdk.modelbase.BaseReq), which no registry here
// serves: a request the app sends to WeChat through IWXAPI.sendReq.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

    /** Set by the app to match the answer to its request; WeChat hands it back unchanged. */
    public String transaction;
}
