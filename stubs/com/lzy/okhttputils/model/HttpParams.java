// Stand-in for the okhttputils HTTP helper's parameter set (com.lzy.okhttputils.model.HttpParams),
// which no registry here serves: an ordered key/value map.
package com.lzy.okhttputils.model;

import java.util.LinkedHashMap;

public class HttpParams {

    public LinkedHashMap<String, String> urlParamsMap = new LinkedHashMap<String, String>();

    public void put(String key, String value) {
        if (key != null && value != null) {
            urlParamsMap.put(key, value);
        }
    }

    public void put(HttpParams params) {
        if (params != null) {
            urlParamsMap.putAll(params.urlParamsMap);
        }
    }
}
