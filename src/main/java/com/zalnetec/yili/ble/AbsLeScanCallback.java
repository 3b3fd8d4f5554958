/*
 * Base for Bluetooth LE scan callbacks that stop scanning on their own. startScan starts a scan on
 * the set adapter and posts a timer to the main looper. When the timer fires, stopScan runs and
 * then the subclass's onScanTimeout. The adapter and timeout must be set, through the constructor
 * or setters, before startScan.
 */
package com.zalnetec.yili.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public abstract class AbsLeScanCallback implements BluetoothAdapter.LeScanCallback {
  private final static String TAG = AbsLeScanCallback.class.getSimpleName();

  long timeoutMillis;
  BluetoothAdapter adapter;
  /**
   * Posts to the main looper, so onScanTimeout runs on the main thread.
   */
  Handler handler = new Handler(Looper.getMainLooper());

  public AbsLeScanCallback() {
  }

  public AbsLeScanCallback(long timeoutMillis, BluetoothAdapter adapter) {
    this.timeoutMillis = timeoutMillis;
    this.adapter = adapter;
  }

  public void setLeBluetoothAdapter(BluetoothAdapter adapter) {
    this.adapter = adapter;
  }

  public void setLeScanTimeout(long timeoutMillis) {
    this.timeoutMillis = timeoutMillis;
  }

  public abstract void onScanTimeout();

  /**
   * 开启蓝牙扫描，超时后自动停止扫描
   *
   * @param enable  为false时先停止当前的扫描
   * @param uuids   要扫描的服务UUID，为空时扫描所有设备
   */
  public void startScan(boolean enable, UUID... uuids) {
    if (adapter == null) {
      Log.w(TAG, "BluetoothAdapter not initialized");
      return;
    }
    // 如果设置了不扫描就停止扫描
    if (!enable) {
      adapter.stopLeScan(this);
    }
    // A null or empty uuids array scans for every device; otherwise the scan looks only for
    // devices advertising the given services.
    if (uuids == null || uuids.length == 0) {
      adapter.startLeScan(this);
    } else {
      adapter.startLeScan(uuids, this);
    }
    // Clears any pending timer first, so a repeated startScan restarts the countdown instead of
    // leaving two timeouts queued.
    cancelScanTimeout();
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        stopScan();
        onScanTimeout();
      }
    }, timeoutMillis);
  }

  private void cancelScanTimeout() {
    if (handler != null) {
      handler.removeCallbacksAndMessages(null);
    }

  }

  public void stopScan() {
    cancelScanTimeout();
    adapter.stopLeScan(this);

  }
}
