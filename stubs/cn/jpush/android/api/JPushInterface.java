// Stand-in for the JPush push SDK (cn.jpush.android.api.JPushInterface), which no registry here
// serves. It talks to no push service: it keeps whether push is stopped, which the app reads back,
// and answers the alias and tags call as the service does.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

public class JPushInterface {

    /** Bundle key of a notification's title. */
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_TITLE";
    /** Bundle key of a notification's text. */
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";

    private static boolean sStopped;

    public static void setDebugMode(boolean debugMode) {
    }

    public static void init(Context context) {
    }

    public static synchronized void stopPush(Context context) {
        sStopped = true;
    }

    public static synchronized void resumePush(Context context) {
        sStopped = false;
    }

    public static synchronized boolean isPushStopped(Context context) {
        return sStopped;
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    /** Sets the alias and the tags of this device; the callback is answered on the main thread with code 0. */
    public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
                                       final TagAliasCallback callback) {
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Always 0 with the arguments echoed back; JPush's service can also answer
                    // with a failure code.
                    callback.gotResult(0, alias, tags);
                }
            });
        }
    }
}
