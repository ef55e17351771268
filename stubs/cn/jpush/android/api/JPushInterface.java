// Stand-in for the JPush push SDK (cn.jpush.android.api.JPushInterface), which no registry here
// serves. It talks to no push service: it keeps the state the app sets (initialised, debug mode,
// stopped, alias, tags, the page in front) so that the app runs and tests can read it back.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {

    /** Bundle key of a notification's title. */
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_TITLE";
    /** Bundle key of a notification's text. */
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";

    private static Context sContext;
    private static boolean sDebugMode;
    private static boolean sStopped;
    private static String sAlias;
    private static Set<String> sTags = Collections.emptySet();
    private static String sResumedPage;

    public static synchronized void setDebugMode(boolean debugMode) {
        sDebugMode = debugMode;
    }

    public static synchronized void init(Context context) {
        sContext = context.getApplicationContext();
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

    public static synchronized void onResume(Context context) {
        sResumedPage = context.getClass().getName();
    }

    public static synchronized void onPause(Context context) {
        if (context.getClass().getName().equals(sResumedPage)) {
            sResumedPage = null;
        }
    }

    /**
     * Sets the alias and the tags of this device; a null argument leaves that value as it is.
     * The callback is answered on the main thread with code 0.
     */
    public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
                                       final TagAliasCallback callback) {
        synchronized (JPushInterface.class) {
            if (alias != null) {
                sAlias = alias;
            }
            if (tags != null) {
                sTags = Collections.unmodifiableSet(new LinkedHashSet<String>(tags));
            }
        }
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.gotResult(0, alias, tags);
                }
            });
        }
    }

    public static synchronized boolean isInitialized() {
        return sContext != null;
    }

    public static synchronized boolean isDebugMode() {
        return sDebugMode;
    }

    public static synchronized String getAlias() {
        return sAlias;
    }

    public static synchronized Set<String> getTags() {
        return sTags;
    }

    public static synchronized String getResumedPage() {
        return sResumedPage;
    }
}
