/*
 * Stand-in written for this project, not the JPush push SDK (old 2.x API). No push service
 * is reached: init gives this install a registration id kept in the app's preferences, setAlias
 * keeps the alias and reports success (code 0).
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class JPushInterface {

    private static final String PREFS = "jpush_stand_in";
    private static final String KEY_ID = "registration_id";

    public static void init(Context context) {
        SharedPreferences sp = prefs(context);
        if (!sp.contains(KEY_ID)) {
            sp.edit().putString(KEY_ID, UUID.randomUUID().toString().replace("-", "")).apply();
        }
    }

    /** The id given by init, or "" before init. */
    public static String getRegistrationID(Context context) {
        return prefs(context).getString(KEY_ID, "");
    }

    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        prefs(context).edit().putString("alias", alias).apply();
        if (callback != null) {
            callback.gotResult(0, alias, null);
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
