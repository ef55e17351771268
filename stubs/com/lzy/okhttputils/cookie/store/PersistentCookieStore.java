// Stand-in for the okhttputils HTTP helper's cookie store
// (com.lzy.okhttputils.cookie.store.PersistentCookieStore), which no registry here serves. The
// app only hands one to OkHttpUtils.setCookieStore and never sends a request through OkHttpUtils,
// so no cookie ever reaches it: it is the object that stands for the setting, with no contents.
package com.lzy.okhttputils.cookie.store;

public class PersistentCookieStore {
}
