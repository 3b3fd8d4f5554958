/*
 * Stand-in written for this project, not the JPush push SDK (old 2.x callback API):
 * the callback of setAlias.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int responseCode, String alias, Set<String> tags);
}
