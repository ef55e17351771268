// Stand-in for the JPush push SDK (cn.jpush.android.api.TagAliasCallback), which no registry here
// serves: the answer to JPushInterface.setAliasAndTags.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

    /**
     * code 0 means the alias and tags were set; other codes are failures (6002 is a time-out).
     */
    void gotResult(int code, String alias, Set<String> tags);
}
