/*
 * Keeps the logged-in account and token in static fields backed by ObjectCacheUtil storage under
 * the keys "token" and "account". Getters load lazily from storage on first use, and
 * setAccountToken writes both storage and memory. lose2Login clears the token, opens the login
 * screen and finishes the calling activity.
 */
package com.zalnetec.yili.common;

import android.content.Context;
import android.content.Intent;

import com.zalnetec.yili.ui.BaseActivity;
import com.zalnetec.yili.ui.register.LoginActivity;
import com.zalnetec.yili.util.ObjectCacheUtil;

public class CommonData {
    static String TOKEN = "token";
    static String ACCOUNT = "account";

    private static String token;
    private static String account;

    /**
     * 获取 TOKEN
     *
     * @param context
     */
    public static String getToken(Context context) {
        // Storage is read only while the static copy is null, so if nothing is stored the lookup
        // repeats on every call.
        if (token == null) {
            token = (String) ObjectCacheUtil.readObject(context, CommonData.TOKEN);
        }
        return token;
    }


    /**
     * 获取 account
     *
     * @param context
     */
    public static String getAccount(Context context) {
        if (account == null) {
            account = (String) ObjectCacheUtil.readObject(context, CommonData.ACCOUNT);
        }
        return account;
    }

    /**
     * 保存 account 和 token
     *
     * @param context
     * @param account
     * @param token
     */
    public static void setAccountToken(Context context, String account, String token) {
        // Storage is written before the in-memory copies, so a later getter returns the new values
        // without a read.
        ObjectCacheUtil.saveObject(context, CommonData.ACCOUNT, account);
        ObjectCacheUtil.saveObject(context, CommonData.TOKEN, token);
        CommonData.account = account;
        CommonData.token = token;
    }

    /**
     * 将token清空
     *
     * @param context
     */
    public static void clearToken(Context context) {
        // Only the token is cleared; the account stays cached and stored.
        token = null;
        ObjectCacheUtil.saveObject(context, CommonData.TOKEN, null);
    }

    /**
     * 失去登录跳转到登录页面
     */
    public static void lose2Login(Context context) {
        // A BaseActivity is required because the method finishes the caller after starting
        // LoginActivity.
        if (!(context instanceof BaseActivity)) {
            throw new RuntimeException("传入参数必须为BaseActivity及其子类");
        }
        CommonData.clearToken(context);
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
        ((BaseActivity) context).finish();
    }
}
