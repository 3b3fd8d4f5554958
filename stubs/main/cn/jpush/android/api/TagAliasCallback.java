package cn.jpush.android.api;

import java.util.Set;

/**
 * Stand-in for the JPush push SDK (old 2.x callback API): the callback of setAlias.
 */
public interface TagAliasCallback {
    void gotResult(int responseCode, String alias, Set<String> tags);
}
