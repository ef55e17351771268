// Stand-in for the okhttputils HTTP helper (com.lzy.okhttputils.OkHttpUtils), which no registry
// here serves. The app only configures it once in StarApplication and never sends a request
// through it (all requests go through http.StarHttpClient), so this keeps the settings only.
package com.lzy.okhttputils;

import android.app.Application;

import com.lzy.okhttputils.cookie.store.PersistentCookieStore;
import com.lzy.okhttputils.model.HttpHeaders;
import com.lzy.okhttputils.model.HttpParams;

public class OkHttpUtils {

    private static Application context;
    private static OkHttpUtils mInstance;

    private String debugTag;
    private long connectTimeout;
    private long readTimeOut;
    private long writeTimeOut;
    private PersistentCookieStore cookieStore;
    private HttpHeaders commonHeaders;
    private HttpParams commonParams;

    private OkHttpUtils() {
    }

    public static void init(Application app) {
        context = app;
    }

    public static synchronized OkHttpUtils getInstance() {
        if (mInstance == null) {
            mInstance = new OkHttpUtils();
        }
        return mInstance;
    }

    public OkHttpUtils debug(String tag) {
        debugTag = tag;
        return this;
    }

    public OkHttpUtils setConnectTimeout(long connectTimeout) {
        this.connectTimeout = connectTimeout;
        return this;
    }

    public OkHttpUtils setReadTimeOut(long readTimeOut) {
        this.readTimeOut = readTimeOut;
        return this;
    }

    public OkHttpUtils setWriteTimeOut(long writeTimeOut) {
        this.writeTimeOut = writeTimeOut;
        return this;
    }

    public OkHttpUtils setCookieStore(PersistentCookieStore cookieStore) {
        this.cookieStore = cookieStore;
        return this;
    }

    /** Headers added again later are merged in; a key already there takes the new value. */
    public OkHttpUtils addCommonHeaders(HttpHeaders headers) {
        if (commonHeaders == null) {
            commonHeaders = new HttpHeaders();
        }
        commonHeaders.put(headers);
        return this;
    }

    /** Params added again later are merged in; a key already there takes the new value. */
    public OkHttpUtils addCommonParams(HttpParams params) {
        if (commonParams == null) {
            commonParams = new HttpParams();
        }
        commonParams.put(params);
        return this;
    }
}
