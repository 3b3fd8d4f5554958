/*
 * Wraps one Bluetooth LE GATT connection for the app. initialize obtains the adapter from the
 * system service, connect opens or reuses a gatt for an address, and the shared mGattCallback
 * turns stack callbacks into calls on the registered listeners. Those listener calls are posted to
 * a main-looper handler so they run on the main thread, while the callback itself updates
 * mConnectionState directly. After each connection, service discovery starts automatically; reads,
 * writes and notification setup then act on mBluetoothGatt. Methods that need the adapter or gatt
 * log and return early with false or null when initialize or connect has not run.
 */
package com.zalnetec.yili.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zalnetec.yili.ble.common.ParamsUtils;
import com.zalnetec.yili.util.L;

import java.lang.reflect.Method;
import java.util.List;

public class BleIO {
    private Handler mHandler;
    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
    /**
     * Address of the device the current gatt was created for; connect compares it to decide
     * whether that gatt can be reused.
     */
    private String mBluetoothDeviceAddress;
    /**
     * Starts disconnected and changes only inside mGattCallback, so it reflects the last state the
     * stack reported.
     */
    private int mConnectionState = STATE_DISCONNECTED;
    /**
     * The values 0 and 2 match the platform's BluetoothProfile disconnected and connected states,
     * which is what onConnectionStateChange compares newState against.
     */
    public static final int STATE_DISCONNECTED = 0;
    private static final String TAG = "BleIO";

    private static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;


    /**
     * Receives characteristic data on the main thread: onCharacteristicRead for completed reads,
     * and onCharacteristicWrite for notifications forwarded from onCharacteristicChanged.
     */
    public interface OnDataAvailableListener {
        void onCharacteristicRead(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, int status);

        void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);
    }

    public interface OnConnectListener {
        void onConnect(BluetoothGatt gatt);
    }

    public interface OnDisconnectListener {
        void onDisconnect(BluetoothGatt gatt);
    }

    public interface OnServiceDiscoverListener {
        void onServiceDiscover(BluetoothGatt gatt);
    }

    private BleIO.OnConnectListener mOnConnectListener;
    private BleIO.OnDisconnectListener mOnDisconnectListener;
    private BleIO.OnServiceDiscoverListener mOnServiceDiscoverListener;
    private BleIO.OnDataAvailableListener mOnDataAvailableListener;

    private Context mContext;

    /**
     * The context is used to fetch the Bluetooth system service and to open gatt connections.
     */
    public BleIO(Context context, Handler mHandler) {
        this.mHandler = mHandler;
        this.mContext = context;
    }

    public int getConnectionState() {
        return this.mConnectionState;
    }

    public void setOnConnectListener(BleIO.OnConnectListener listener) {
        this.mOnConnectListener = listener;
    }

    public void setOnDisconnectListener(BleIO.OnDisconnectListener listener) {
        this.mOnDisconnectListener = listener;
    }

    public void setOnServiceDiscoverListener(BleIO.OnServiceDiscoverListener listener) {
        this.mOnServiceDiscoverListener = listener;
    }

    public void setOnDataAvailableListener(BleIO.OnDataAvailableListener listener) {
        this.mOnDataAvailableListener = listener;
    }

    /**
     * Must succeed before connect or any gatt operation, since each of these checks
     * mBluetoothAdapter. The manager is fetched once and reused, while the adapter is fetched
     * again on every call. Returns false if the device offers no Bluetooth service or adapter.
     */
    public boolean initialize() {
        if (this.mBluetoothManager == null) {
            this.mBluetoothManager = (BluetoothManager) this.mContext.getSystemService(Context.BLUETOOTH_SERVICE);
            if (this.mBluetoothManager == null) {
                Log.e("BleIO", "Unable to initialize BluetoothManager.");
                return false;
            }
        }
        this.mBluetoothAdapter = this.mBluetoothManager.getAdapter();
        if (this.mBluetoothAdapter == null) {
            Log.e("BleIO", "Unable to obtain a BluetoothAdapter.");
            return false;
        } else {
            return true;
        }
    }

    public BluetoothManager getBluetoothManager() {
        return this.mBluetoothManager;
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return this.mBluetoothAdapter;
    }

    public BluetoothGatt getBluetoothGatt() {
        return this.mBluetoothGatt;
    }

    int cout = 1;
    /**
     * Every listener call is posted to this main-looper handler, so listeners run on the main
     * thread rather than on the thread the stack calls back on.
     */
    private final Handler hanlder = new Handler(Looper.getMainLooper());
    /**
     * Passed to connectGatt; the same instance serves every gatt this object creates.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, int status, int newState) {
            // The connect listener is posted before service discovery starts. Discovery goes
            // through mBluetoothGatt, not the gatt argument, so it is skipped if that field is
            // null. Other states, such as connecting or disconnecting, match neither branch and
            // change nothing.
            if (newState == STATE_CONNECTED) {
                BleIO.this.mConnectionState = STATE_CONNECTED;
                if (BleIO.this.mOnConnectListener != null) {
                    BleIO.this.hanlder.post(new Runnable() {
                        @Override
                        public void run() {
                            mOnConnectListener.onConnect(gatt);
                        }
                    });
                }
                Log.e("BleIO", "Connected to GATT server." + (cout++));
                // Attempts to discover services after successful connection.
                if (BleIO.this.mBluetoothGatt == null) {
                    Log.e("BleIO", "GATT server is null");
                } else {
                    Log.i("BleIO", "Attempting to start service discovery:" + BleIO.this.mBluetoothGatt.discoverServices());
                }
            } else if (newState == STATE_DISCONNECTED) {
                // 断开蓝牙连接
                BleIO.this.mConnectionState = STATE_DISCONNECTED;
                // The gatt is not closed here, so close must still be called to release it after a
                // disconnect.
                if (BleIO.this.mOnDisconnectListener != null) {
                    BleIO.this.hanlder.post(new Runnable() {
                        @Override
                        public void run() {
                            mOnDisconnectListener.onDisconnect(gatt);
                        }
                    });
                }

                Log.i("BleIO", "Disconnected from GATT server.");
            }

        }

        // 服务发现完成时执行此方法
        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, int status) {
            // A failed discovery or a missing listener only logs the status, so the listener hears
            // only of successful discoveries.
            if (status == BluetoothGatt.GATT_SUCCESS && BleIO.this.mOnServiceDiscoverListener != null) {
                BleIO.this.hanlder.post(new Runnable() {
                    @Override
                    public void run() {
                        mOnServiceDiscoverListener.onServiceDiscover(gatt);
                    }
                });
            } else {
                Log.w("BleIO", "onServicesDiscovered received: " + status);
            }

        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            // Results of descriptor writes, including those from enableNotification and
            // setCharacteristicNotification, are only logged; no listener is told.
            switch (status) {
                case BluetoothGatt.GATT_SUCCESS:
                    //表示成功写入
                    Log.d("BleIO", "write Descriptor success");
                    break;
                case BluetoothGatt.GATT_FAILURE:
                    //表示发送失败
                    Log.d("BleIO", "write Descriptor failed");
                    break;
                case BluetoothGatt.GATT_WRITE_NOT_PERMITTED://3
                    //表示发送失败
                    Log.d("BleIO", "write Descriptor not permitted");
                    break;
                default:
                    break;
            }

        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Write results are only logged; callers learn only whether the write was queued, from
            // writeCharacteristic's return value.
            super.onCharacteristicWrite(gatt, characteristic, status);
            Log.e(TAG, "onCharacteristicWrite status---->" + status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.d(TAG, "onCharacteristicWrite success");
            } else {
                Log.e(TAG, "onCharacteristicWrite fail");
            }
        }

        @Override
        public void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
            // Failed reads are dropped, so the listener sees only successful reads, and status is
            // always GATT_SUCCESS when it arrives.
            if (BleIO.this.mOnDataAvailableListener != null && status == BluetoothGatt.GATT_SUCCESS) {
                BleIO.this.hanlder.post(new Runnable() {
                    @Override
                    public void run() {
                        //这是接收到的数据 要传递处理
                        mOnDataAvailableListener.onCharacteristicRead(gatt, characteristic, status);
                    }
                });
            }
        }

        @Override
        public void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {

            // Notifications enabled through enableNotification arrive here and are handed to the
            // listener's onCharacteristicWrite.
            if (BleIO.this.mOnDataAvailableListener != null) {
                BleIO.this.hanlder.post(new Runnable() {
                    @Override
                    public void run() {
                        mOnDataAvailableListener.onCharacteristicWrite(gatt, characteristic);
                    }
                });
            }
        }
    };

    /**
     * Returns true when a connection attempt was started, not when it completed; completion is
     * reported through onConnectionStateChange. For the same address with a live gatt,
     * gatt.connect() reconnects it. Any other address gets a new gatt: calling connect with
     * address A and then address B closes A's gatt and records B.
     */
    public boolean connect(String address) {
        if (this.mBluetoothAdapter == null || address == null) {
            Log.w("BleIO", "BluetoothAdapter not initialized or unspecified address.");
            return false;
        } else if (this.mBluetoothDeviceAddress != null && address.equals(this.mBluetoothDeviceAddress) && this.mBluetoothGatt != null) {
            Log.d("BleIO", "Trying to use an existing mBluetoothGatt for connection.");
            return this.mBluetoothGatt.connect();
        } else {
            // getRemoteDevice throws IllegalArgumentException for a malformed address rather than
            // returning null, and that exception is not caught here.
            BluetoothDevice device = this.mBluetoothAdapter.getRemoteDevice(address);
            if (device == null) {
                Log.w("BleIO", "Device not found.  Unable to connect.");
                return false;
            } else {
                // autoConnect is false, so this is a direct connection attempt. The address is
                // recorded only after a gatt is created. A gatt still held for another address is
                // closed first, so its connection is released.
                if (this.mBluetoothGatt != null) {
                    this.mBluetoothGatt.close();
                }
                this.mBluetoothGatt = device.connectGatt(this.mContext, false, this.mGattCallback);
                Log.d("BleIO", "Trying to create a new connection.");
                this.mBluetoothDeviceAddress = address;
                return true;
            }
        }
    }

    /**
     * Results arrive in onServicesDiscovered; connecting already triggers discovery, so this call
     * repeats it.
     */
    public void discoverServices() {
        if (this.mBluetoothAdapter != null && this.mBluetoothGatt != null) {
            this.mBluetoothGatt.discoverServices();
        } else {
            Log.w("BleIO", "BluetoothAdapter not initialized");
        }
    }

    /**
     * Only requests disconnection; the gatt is kept, so a later connect with the same address can
     * reuse it.
     */
    public void disconnect() {
        if (this.mBluetoothAdapter != null && this.mBluetoothGatt != null) {
            this.mBluetoothGatt.disconnect();
        } else {
            Log.w("BleIO", "BluetoothAdapter not initialized");
        }
    }

    /**
     * Unlike disconnect, this also clears the services cached for the device and releases the
     * gatt. mBluetoothGatt becomes null, so the next connect creates a new gatt even for the same
     * address.
     */
    public void close() {
        if (this.mBluetoothGatt != null) {
            this.mBluetoothGatt.disconnect();
            refreshDeviceCache(mBluetoothGatt);
            this.mBluetoothGatt.close();
            this.mBluetoothGatt = null;
        }
    }

    /**
     * The boolean only says whether the read was queued; the value arrives later through the
     * listener's onCharacteristicRead.
     */
    public boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {
        boolean result = false;
        if (this.mBluetoothAdapter != null && this.mBluetoothGatt != null) {
            result = this.mBluetoothGatt.readCharacteristic(characteristic);
            Log.e("BleIO", "read data (Hex):" + result);
        } else {
            Log.w("BleIO", "BluetoothAdapter not initialized");
        }
        return result;


    }

    /**
     * Writes the enable- or disable-notification value to every descriptor of the characteristic.
     */
    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (this.mBluetoothAdapter != null && this.mBluetoothGatt != null) {
            // setCharacteristicNotification is called once per descriptor, after that descriptor's
            // write is queued, so a characteristic with no descriptors is not registered for
            // notifications at all.
            for (BluetoothGattDescriptor descriptor : characteristic.getDescriptors()) {
                descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                mBluetoothGatt.writeDescriptor(descriptor);
                Log.d("BleIO", "开启通知" + mBluetoothGatt.setCharacteristicNotification(characteristic, enabled));
            }
        } else {
            Log.w("BleIO", "BluetoothAdapter not initialized");
        }
    }

    /**
     * 开启蓝牙硬件返回,就像每次用蓝牙然后接收硬件返回的数据,那么开启此通知
     */
    public boolean enableNotification(final BluetoothGattCharacteristic characteristic, Boolean enable) {
        boolean flag = false;
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w("BleIO", "BluetoothAdapter not initialized");
            return false;
        }

        // enable is a boxed Boolean, so passing null throws NullPointerException on unboxing. This
        // call registers the characteristic with the local stack only; if it fails, no descriptor
        // is written.
        flag = mBluetoothGatt.setCharacteristicNotification(characteristic, enable);

        if (!flag) {
            L.e("设置通知失败");
            return false;
        }
        // setCharacteristicNotification 成功之后再写入descriptor
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(ParamsUtils.UUID_DESCRIPTOR);
        // Returns false when the characteristic lacks the descriptor named by
        // ParamsUtils.UUID_DESCRIPTOR; the local registration above then stays in place.
        if (descriptor != null) {
            descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            // flag reports only whether the write was queued; the result arrives in
            // onDescriptorWrite, which only logs it.
            flag = mBluetoothGatt.writeDescriptor(descriptor);
            L.d("设置通知成功");
        } else {
            flag = false;
            L.e("characteristic没有相关的descriptor，设置通知失败");
        }
        return flag;
    }

    /**
     * 发出写命令
     */
    public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        // Sends whatever value and write type are already set on the characteristic, so the caller
        // must set them beforehand.
        if (mBluetoothGatt == null) {
            return false;
        }
        boolean status = mBluetoothGatt.writeCharacteristic(characteristic);
        Log.e(TAG, "写入Characteristic是否成功:" + status);
        return status;
    }

    public List<BluetoothGattService> getSupportedGattServices() {
        // Null before connect or after close; the list stays empty until service discovery has
        // completed.
        return this.mBluetoothGatt == null ? null : this.mBluetoothGatt.getServices();
    }


    /**
     * 清理本地的BluetoothGatt的缓存
     */
    public boolean refreshDeviceCache(BluetoothGatt gatt) {
        // refresh is a hidden BluetoothGatt method reached by reflection; if it is absent or
        // throws, the exception is logged and false is returned.
        try {
            Method refresh = BluetoothGatt.class.getMethod("refresh");
            if (refresh != null) {
                boolean refreshed = ((Boolean) refresh.invoke(gatt)).booleanValue();
                Log.i("refreshDeviceCache", "Refreshing result: " + refreshed);
                return refreshed;
            }
        } catch (Exception e) {
            Log.e("refreshDeviceCache", "An exception occured while refreshing device", e);
        }
        return false;
    }

}
