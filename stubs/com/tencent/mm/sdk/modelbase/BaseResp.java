// Stand-in for the WeChat SDK (com.tencent.mm.sdk.modelbase.BaseResp), which no registry here
// serves: WeChat's answer, handed to IWXAPIEventHandler.onResp.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
    }

    /** ErrCode.ERR_OK on success. */
    public int errCode;
    public String transaction;
}
