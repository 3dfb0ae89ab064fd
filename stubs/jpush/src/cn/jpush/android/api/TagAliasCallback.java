// Stand-in for JPush's alias/tag callback (cn.jpush.android.api.TagAliasCallback): code 0 means set.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
