/*
 * Sets up process-wide services once when the application starts: the HTTP helper, the image
 * loader with its default configuration, push, a location client asking for address details, and
 * the Bluetooth LE service. The instance is kept in a static field so other code reaches it
 * through getApp.
 */
package com.zalnetec.yili.application;

import android.app.Application;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zalnetec.yili.ble.BluetoothLeService;
import com.zalnetec.yili.http.VHttp;

/**
 * 应用入口：初始化网络、图片加载、推送、定位，并启动蓝牙服务
 */
public class App extends Application {

	private static App mApp;

	private LocationClient mLocationClient;

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before the rest of the setup, so getApp is non-null while any of it runs.
		mApp = this;
		VHttp.init(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		JPushInterface.init(this);

		mLocationClient = new LocationClient(this);
		LocationClientOption option = new LocationClientOption();
		// Only the address option is set; the client is configured here but not started.
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);

		startService(new Intent(this, BluetoothLeService.class));
	}

	public static App getApp() {
		return mApp;
	}

	/** 定位客户端，由各页面共享 */
	public LocationClient getLocationClient() {
		return mLocationClient;
	}
}
