/*
 * Holds process-wide state for the Android app. onCreate stores the instance in static fields,
 * starts JPush and configures the shared OkHttpUtils client with one-minute timeouts, a persistent
 * cookie store and common headers and params. Between screens it carries a battery number, ordered
 * bar codes, function codes, user info and a new-version flag. It also keeps a list of activities
 * that exit() finishes together.
 */
package com.gartetro.battery.star.aplication;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.cookie.store.PersistentCookieStore;
import com.lzy.okhttputils.model.HttpHeaders;
import com.lzy.okhttputils.model.HttpParams;
import com.gartetro.battery.star.bean.StarUserInfo;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

public class StarApplication extends Application {
    private String batteryNum;
    /**
     * Keeps insertion order, so iteration gives bar codes in the order they were put in.
     * getBarCodes hands out this live map, so a change made by one caller is seen by all.
     */
    private LinkedHashMap<String, String> barCodes = new LinkedHashMap();

    public LinkedHashMap<String, String> getBarCodes() {
        return barCodes;
    }

    public void setBarCodes(LinkedHashMap<String, String> barCodes) {
        this.barCodes = barCodes;
    }

    public static Context context;
    private static StarApplication mApplication;
    private List<Activity> activityList = new LinkedList<>();
    private boolean hasNewVersion = false;
    private HashMap<String, String> functionCode = new HashMap<>();
    /**
     * Starts as a new StarUserInfo instance, so getUserInfo returns an object before any
     * setUserInfo call.
     */
    private StarUserInfo userInfo = new StarUserInfo();

    public static Context getContext() {
        return context;
    }

    public String getBatteryNum() {
        return batteryNum;
    }

    public void setBatteryNum(String batteryNum) {
        this.batteryNum = batteryNum;
    }

    public boolean isHasNewVersion() {
        return hasNewVersion;
    }

    public void setHasNewVersion(boolean hasNewVersion) {
        this.hasNewVersion = hasNewVersion;
    }

    public HashMap<String, String> getFunctionCode() {
        return functionCode;
    }

    public void setFunctionCode(HashMap<String, String> functionCode) {
        this.functionCode = functionCode;
    }

    public StarUserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(StarUserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * Activities are appended in call order with no duplicate check. An activity added twice is
     * finished twice by exit().
     */
    public void addActivity(Activity activity) {
        activityList.add(activity);
    }


    public void exit() {
        for (Activity activity : activityList) {
            activity.finish();
        }
    }

    public static StarApplication getInstance() {
        return mApplication;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Both statics are null until these lines run, so getContext() and getInstance() return
        // null before the framework calls onCreate.
        context = this;
        mApplication = this;

        JPushInterface.setDebugMode(false); // 设置为关闭调试模式
        JPushInterface.init(this); // 初始化 JPush

        // These headers and params are handed to addCommonHeaders and addCommonParams below as the
        // client's common values.
        HttpHeaders headers = new HttpHeaders();
        headers.put("commonHeaderKey1", "commonHeaderValue1");
        headers.put("commonHeaderKey2", "commonHeaderValue2");
        HttpParams params = new HttpParams();
        params.put("commonParamsKey1", "commonParamsValue1");
        params.put("commonParamsKey2", "这里支持中文参数");
        //-----------------------OkHttpUtils全局配置---------------------------------//

        OkHttpUtils.init(this);

        // 60 * 1000 = 60000 milliseconds, so connect, read and write each time out after one
        // minute.
        OkHttpUtils.getInstance()
                .debug("OkHttpUtils")
                .setConnectTimeout(60 * 1000)
                //全局的读取超时时间
                .setReadTimeOut(60 * 1000)
                //全局的写入超时时间
                .setWriteTimeOut(60 * 1000)
                .setCookieStore(new PersistentCookieStore())          //cookie持久化存储
                .addCommonHeaders(headers)
                .addCommonParams(params);
    }
}
