/*
 * Keeps the last sync time, the bound BLE address and a per-MAC flag for whether the time was set.
 * Each value is read and written through SharedPreferenceUtil on the App context's default file.
 */
package com.zalnetec.yili.util;

import com.zalnetec.yili.application.App;

/**
 * 该工具类是用来 保存程序中一些基本的参数信息
 */
public class SpHelper {


    //上次同步数据时间
    public static long getLastSyncTime() {
        // The default 0l is a Long, so the getLong path is used, which matches the Long boxed by
        // saveSyncTime.
        return (long) SharedPreferenceUtil.getPreference(App.getApp(), "last_sync_time", 0l);
    }

    public static final void saveSyncTime(long time) {
        SharedPreferenceUtil.savePreference(App.getApp(), "last_sync_time", time);
    }

    //获取当前的绑定蓝牙地址

    public static final String getBindBleAddress() {
        return (String) SharedPreferenceUtil.getPreference(App.getApp(), "ble_address", "");
    }

    public static final void saveBindBLeAddress(String address) {
        SharedPreferenceUtil.savePreference(App.getApp(), "ble_address", address);
    }



    /**
     *   用于判断连接成功后是否已同步时间
     */
    public static final void saveSetTime(String mac,boolean isSet) {
        // The MAC string itself is the key; a null mac becomes the key "null".
        SharedPreferenceUtil.savePreference(App.getApp(), ""+mac, isSet);
    }

    public static final boolean getIsSetTime(String mac) {
        return (boolean) SharedPreferenceUtil.getPreference(App.getApp(), ""+mac, false);
    }
}
