// Stand-in for the QQ sign-in SDK (com.tencent.tauth.Tencent), which no registry here serves. It
// reaches no QQ server: login answers as the service does for a signed-in QQ account, whose
// openid is this stand-in's own setting (setAccountOpenId; by default the system property
// "qq.openid", else one made up once per process), with a freshly made access token.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Tencent {

    /** Request code of a login answered through onActivityResult. */
    public static final int REQUEST_LOGIN = 11101;
    /** Extra of such a result that holds the answer as JSON text. */
    public static final String KEY_RESPONSE = "key_response";
    /** Lifetime of a token made by login, in seconds (90 days). */
    private static final long TOKEN_EXPIRES_IN = 90L * 24 * 60 * 60;

    private static String accountOpenId;
    private static String madeUpOpenId;

    private final String appId;
    private final Context context;
    private String openId;
    private String accessToken;
    private long expiresAt;

    private Tencent(String appId, Context context) {
        this.appId = appId;
        this.context = context.getApplicationContext();
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    /** The openid of the QQ account that login signs in; tests may set it. */
    public static synchronized void setAccountOpenId(String openId) {
        accountOpenId = openId;
    }

    /** The set openid, else the system property "qq.openid", else one made up and kept. */
    public static synchronized String getAccountOpenId() {
        if (accountOpenId != null && accountOpenId.length() > 0) {
            return accountOpenId;
        }
        String property = System.getProperty("qq.openid");
        if (property != null && property.length() > 0) {
            return property;
        }
        if (madeUpOpenId == null) {
            madeUpOpenId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        }
        return madeUpOpenId;
    }

    /**
     * Signs the account in and answers listener.onComplete on the main thread with
     * {"ret":0,"openid":...,"access_token":...,"expires_in":...}; the session of this instance
     * then holds that openid and token.
     */
    public void login(Activity activity, String scope, final IUiListener listener) {
        // activity and scope are ignored here, while the SDK shows QQ's sign-in and asks the
        // account for that scope.
        final JSONObject response = new JSONObject();
        try {
            String token = UUID.randomUUID().toString().replace("-", "").toUpperCase();
            response.put("ret", 0);
            response.put("openid", getAccountOpenId());
            response.put("access_token", token);
            response.put("expires_in", TOKEN_EXPIRES_IN);
            setOpenId(response.getString("openid"));
            setAccessToken(token, String.valueOf(TOKEN_EXPIRES_IN));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(response);
                }
            });
        }
    }

    /** Asks again for the account's consent: answers like login, with a new token. */
    public void reAuth(Activity activity, String scope, IUiListener listener) {
        login(activity, scope, listener);
    }

    public void logout(Context context) {
        openId = null;
        accessToken = null;
        expiresAt = 0;
    }

    public boolean isSessionValid() {
        return openId != null && accessToken != null && System.currentTimeMillis() < expiresAt;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    /** expiresIn is the token's lifetime in seconds, counted from now. */
    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        this.expiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
    }

    /**
     * Hands a login answer that came back as an activity result (REQUEST_LOGIN, the answer as JSON
     * text in KEY_RESPONSE) to the listener. Returns false for results that are not such an
     * answer. (This stand-in's login answers the listener directly, so nothing reaches here from
     * it.)
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data,
                                               IUiListener listener) {
        if (requestCode != REQUEST_LOGIN || listener == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
            return true;
        }
        String text = data == null ? null : data.getStringExtra(KEY_RESPONSE);
        if (text == null) {
            listener.onError(new UiError(-1, "no answer in the result", null));
            return true;
        }
        try {
            listener.onComplete(new JSONObject(text));
        } catch (JSONException e) {
            listener.onError(new UiError(-1, "answer is not JSON", text));
        }
        return true;
    }
}
