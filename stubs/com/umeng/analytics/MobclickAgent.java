// Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent, old API with
// updateOnlineConfig), which no registry here serves in that version. It sends nothing anywhere:
// it only keeps which page is in front and the context the online settings were asked for.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    private static String sResumedPage;
    private static Context sConfigContext;

    public static synchronized void onResume(Context context) {
        // Only notes the page; the SDK also logs the visit.
        sResumedPage = context.getClass().getName();
    }

    public static synchronized void onPause(Context context) {
        if (context.getClass().getName().equals(sResumedPage)) {
            sResumedPage = null;
        }
    }

    /**
     * There is no analytics server here, so no online settings come back; the application
     * context is kept as the one the settings belong to.
     */
    public static synchronized void updateOnlineConfig(Context context) {
        sConfigContext = context.getApplicationContext();
    }
}
