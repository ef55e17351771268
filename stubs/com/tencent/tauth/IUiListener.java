// Stand-in for the QQ sign-in SDK (com.tencent.tauth.IUiListener), which no registry here serves:
// the answer to Tencent.login and Tencent.reAuth.
package com.tencent.tauth;

public interface IUiListener {

    /** response is a JSONObject holding ret (0 on success) and the fields of the answer. */
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
