/*
 * Runs an Android service that owns one static BleIO link and one SendHelper, and exposes static
 * wrappers so callers can connect, discover services, enable notifications and send device
 * commands. Device replies arrive through the DataReader listener, which dispatches on the first
 * byte of each characteristic value. That byte selects a today summary, multi-packet step or sleep
 * records buffered until a 3-byte end marker, or a version, battery or switch reply. Parsed
 * records are saved through the ContentResolver, and completion events go to a static Handler that
 * turns them into broadcasts or toasts. onCreate must run before the static wrappers do anything;
 * until then they log and return false, null or 0.
 */
package com.zalnetec.yili.ble;

import android.annotation.TargetApi;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.zalnetec.yili.ble.common.CommonUtils;
import com.zalnetec.yili.ble.common.ParamsUtils;
import com.zalnetec.yili.ble.model.Sleep;
import com.zalnetec.yili.ble.model.Step;
import com.zalnetec.yili.ble.model.Today;
import com.zalnetec.yili.ble.parser.SleepParser;
import com.zalnetec.yili.ble.parser.StepParser;
import com.zalnetec.yili.ble.parser.TodayParser;
import com.zalnetec.yili.common.CommonData;
import com.zalnetec.yili.db.SleepTable;
import com.zalnetec.yili.db.StepTable;
import com.zalnetec.yili.db.TodayTable;
import com.zalnetec.yili.util.L;

import java.util.LinkedList;
import java.util.List;

/**
 * The service is also its own connect, disconnect and discovery listener, and each of those BleIO
 * callbacks becomes a bare broadcast. Its state is static so the static wrappers reach the BleIO
 * built by whichever instance last ran onCreate.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BluetoothLeService extends Service implements BleIO.OnConnectListener,
        BleIO.OnDisconnectListener, BleIO.OnServiceDiscoverListener {

    public boolean mBound;

    /**
     * Broadcast action strings; receivers must register exactly these values, so referencing the
     * constants is the reliable way to match them.
     */
    public final static String ACTION_DATA_AVAILABLE = "yili.ACTION_DATA_AVAILABLE";

    public final static String ACTION_TODAY_READ_FINISH = "yili.ACTION_TODAY_READ_FINISH";

    public final static String ACTION_NOT_SUPPORT_BLE = "yili.ACTION_NOT_SUPPORT_BLE";
    /**
     * Sent by enableNotification when the expected GATT service or characteristic is missing on
     * the connected device.
     */
    public final static String ACTION_7DAY_READ_FINISH = "yili.ACTION_7DAY_READ_FINISH";

    public final static String ACTION_SLEEP_READ_FINISH = "yili.ACTION_SLEEP_READ_FINISH";

    /**
     * Finish events are posted this many milliseconds late, so they reach the handler after the
     * per-record and CRC messages sent just before them.
     */
    private static final int DELAYED_MS = 50;
    /**
     * Message codes shared between readData, which posts them, and BleIOEventHandler, which
     * switches on them; each value must stay distinct.
     */
    private static final int DATA_AVAILABLE = 0;
    private static final int TODAY_FINISH = 1;

    private static final int SLEEP_FINISH = 2;
    private static final int SEVEN_DAY_FINISH = 3;
    private static final int VERION_FINISH = 4;
    private static final int POWER_FINISH = 5;
    private static final int STEP_CRC_RESULTE = 6;
    private static final int SLEEP_CRC_RESULTE = 7;
    private static final int STEP_DATA_IS_EMPTY = 8;
    private static final int SLEEP_DATA_IS_EMPTY = 9;
    private static final int TODY_DATA_IS_EMPTY = 10;
    private static final int STEP_DATA = 11;
    private static final int SLEEP_DATA = 12;

    /**
     * Process-wide sync flag kept for callers; only the two static accessors above read or change
     * it.
     */
    private static boolean isSyncing = false;


    public static void setSyncStatus(boolean syncStatus) {
        isSyncing = syncStatus;
    }

    public static boolean isSyncStatus() {
        return isSyncing;
    }

    /**
     * Created in initBleIO and null until the service is created, which is why every static
     * wrapper checks it first.
     */
    private static BleIO bleIO;

    /**
     * Builds and writes command packets over the same bleIO; replies come back through DataReader,
     * not through its return values.
     */
    private static SendHelper sendHelper;

    private final IBinder mBinder = new LocalBinder();

    /**
     * A Handler made with no Looper argument binds to the Looper of the thread that creates it,
     * here the thread that first initializes this class; toasts and broadcasts run there.
     */
    private static final Handler mHandler = new BleIOEventHandler();

    /**
     * Application context kept statically so the static broadcastUpdate and the static handler can
     * use it; it is null until initBleIO runs.
     */
    private static Context mContext;
    private ContentResolver cr;
    private static final String TAG = "BleService";

    /**
     * Buffers for multi-packet sleep and 7-day step transfers: filled by packets longer than 3
     * bytes, saved and cleared when the 3-byte end marker arrives.
     */
    private List<Sleep> sleepDataList = new LinkedList<Sleep>();
    private List<Step> step7DayList = new LinkedList<Step>();

    public BluetoothLeService() {
    }

    /**
     * Returns false without trying when BleIO is absent; otherwise returns BleIO's own result for
     * starting the connection.
     */
    public static boolean connect(String address) {
        if (bleIO == null) {
            Log.w(TAG, "BleIO not initialized");
            return false;
        }
        return bleIO.connect(address);
    }

    public static void disconnect() {
        if (bleIO == null) {
            Log.w(TAG, "BleIO not initialized");
            return;
        }
        bleIO.disconnect();
    }

    public static void discoverServices() {
        if (bleIO == null) {
            Log.w(TAG, "BleIO not initialized");
            return;
        }
        bleIO.discoverServices();
    }

    public static List<BluetoothGattService> getSupportedGattServices() {
        if (bleIO == null) {
            Log.w(TAG, "BleIO not initialized");
            return null;
        }
        return bleIO.getSupportedGattServices();
    }

    /**
     * Returns 0 when BleIO is absent; otherwise it returns whatever state BleIO reports.
     */
    public static int getConnectionState() {
        if (bleIO == null) {
            Log.w(TAG, "BleIO not initialized");
            return 0;
        }
        return bleIO.getConnectionState();
    }

    public void close() {
        if (bleIO == null) {
            Log.w(TAG, "BleIO not initialized");
            return;
        }
        bleIO.close();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after killing it, so onCreate runs
        // again and rebuilds BleIO.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        // initBleIO must come first: initialize works through bleIO and returns false while it is
        // null.
        if (!initBleIO()) {
            L.d("BleIO not initialized");
        }
        if (!initialize()) {
            L.d("Service not initialized");
        }
        L.d("Service created");
    }

    @Override
    public void onDestroy() {
        // Releases the GATT link through BleIO before the service itself is torn down.
        close();
        super.onDestroy();
    }

    /**
     * Replaces all the static link objects and wires this service as the connect, disconnect and
     * discovery listener, with DataReader receiving characteristic data.
     */
    private boolean initBleIO() {
        mContext = getApplicationContext();
        cr = getContentResolver();
        bleIO = new BleIO(this, mHandler);
        bleIO.setOnConnectListener(this);
        bleIO.setOnDisconnectListener(this);
        bleIO.setOnServiceDiscoverListener(this);
        bleIO.setOnDataAvailableListener(DataReader);
        sendHelper = new SendHelper(bleIO);
        return bleIO != null && sendHelper != null ? true : false;
    }

    public static boolean initialize() {
        if (bleIO == null) {
            Log.w(TAG, "BleIO not initialized");
            return false;
        }
        return bleIO.initialize();
    }

    public static BluetoothAdapter getBluetoothAdapter() {
        if (bleIO == null) {
            Log.w(TAG, "BleIO not initialized");
            return null;
        }
        return bleIO.getBluetoothAdapter();
    }

    /**
     * Looks up UUID_SERVICE_MILI on the current GATT, then UUID_SERVICE_READ inside it, and
     * enables notifications on that characteristic. A missing service or characteristic broadcasts
     * ACTION_NOT_SUPPORT_BLE and returns false. With no GATT, or if enabling fails, it returns
     * false with no broadcast. GATT services are only available after discovery, so call this
     * after ACTION_GATT_SERVICES_DISCOVERED.
     */
    public static boolean enableNotification() {
        if (bleIO != null && bleIO.getBluetoothGatt() != null) {
            BluetoothGattService service = bleIO.getBluetoothGatt().getService(ParamsUtils.UUID_SERVICE_MILI);
            if (service == null) {
                Log.d(TAG, "开启通知失败 获取Service失败");
                broadcastUpdate(ACTION_NOT_SUPPORT_BLE);
                return false;
            }
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(ParamsUtils.UUID_SERVICE_READ);
            if (characteristic == null) {
                Log.d(TAG, "开启通知失败 获取characteristic失败");
                broadcastUpdate(ACTION_NOT_SUPPORT_BLE);
                return false;
            }
            boolean result = bleIO.enableNotification(characteristic, true);
            if (result) {
                Log.d(TAG, "开启通知成功");
                return true;
            }
        }
        return false;
    }

    /**
     * Sends an intent carrying only the action and no extras, so receivers learn what happened but
     * get no data; it relies on mContext being set.
     */
    private static void broadcastUpdate(String intentAction) {
        final Intent intent = new Intent(intentAction);
        mContext.sendBroadcast(intent);
    }

    @Override
    public void onServiceDiscover(BluetoothGatt gatt) {
        broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
    }

    /**
     * Connection actions; the two discovery actions use a different prefix from the rest, so
     * receivers must use these constants rather than assume a common prefix.
     */
    public final static String ACTION_GATT_CONNECTED = "yili.ACTION_GATT_CONNECTED";
    public final static String ACTION_GATT_DISCONNECTED = "yili.ACTION_GATT_DISCONNECTED";
    public final static String ACTION_GATT_DISCONNECTING = "yili.ACTION_GATT_DISCONNECTING";
    public final static String ACTION_GATT_SERVICES_DISCOVERED = "yilie.ACTION_GATT_SERVICES_DISCOVERED";
    public final static String ACTION_GATT_SERVICES_DISCOVER_TIMEOUT = "yilie.ACTION_GATT_SERVICES_DISCOVER_TIMEOUT";

    @Override
    public void onDisconnect(BluetoothGatt gatt) {
        broadcastUpdate(ACTION_GATT_DISCONNECTED);
    }

    @Override
    public void onConnect(BluetoothGatt gatt) {
        broadcastUpdate(ACTION_GATT_CONNECTED);
    }

    /**
     * Returns SendHelper's result for writing the request, not the version; the reply arrives
     * later as command 161 and is only logged.
     */
    public static boolean readBleVersion() {
        if (sendHelper == null) {
            Log.w("BleService", "SendHelper not initialized");
            return false;
        }
        return sendHelper.writeBleVersion();
    }

    /**
     * The battery reply arrives later as command 162 and is only logged.
     */
    public static boolean readElectricity() {
        if (sendHelper == null) {
            Log.w("BleService", "SendHelper not initialized");
            return false;
        }
        return sendHelper.writeElectricity();
    }

    public static boolean writeTime(int year, int month, int day, int hour, int minute) {
        if (sendHelper == null) {
            Log.w("BleService", "SendHelper not initialized");
            return false;
        }
        return sendHelper.writeTime(year, month, day, hour, minute);
    }

    public static boolean writeBasicParam() {
        if (sendHelper == null) {
            Log.w("BleService", "SendHelper not initialized");
            return false;
        }
        return sendHelper.writeBasicParam();
    }

    /**
     * The reply arrives as command 170 and is only logged.
     */
    public static boolean readWalkAndSleepEnable() {
        if (sendHelper == null) {
            Log.w("BleService", "SendHelper not initialized");
            return false;
        }
        return sendHelper.wirteWalkAndSleepEnable();
    }

    /**
     * The reply arrives as command 177; it is parsed, saved, and followed by
     * ACTION_TODAY_READ_FINISH.
     */
    public static boolean readTodayStep() {
        if (sendHelper == null) {
            Log.w("BleService", "SendHelper not initialized");
            return false;
        }
        return sendHelper.writeWalkStep();
    }

    /**
     * The device answers with a stream of command 178 packets, ending with a 3-byte marker that
     * triggers saving and ACTION_7DAY_READ_FINISH.
     */
    public static boolean read7dayStep() {
        if (sendHelper == null) {
            Log.w("BleService", "SendHelper not initialized");
            return false;
        }
        return sendHelper.writeWalkStepAll();
    }

    /**
     * The device answers with command 179 packets, ending with a 3-byte marker that triggers
     * saving and ACTION_SLEEP_READ_FINISH.
     */
    public static boolean readSleepAll() {
        if (sendHelper == null) {
            Log.w("BleService", "SendHelper not initialized");
            return false;
        }
        return sendHelper.writeSleepAll();
    }

    public static boolean writeCurrentAleep() {
        if (sendHelper == null) {
            Log.w("BleService", "SendHelper not initialized");
            return false;
        }
        return sendHelper.writeCurrentAleep();
    }

    @Deprecated
    public static boolean writeSlashAndViberate() {
        if (sendHelper == null) {
            Log.w("BleService", "SendHelper not initialized");
            return false;
        }
        return sendHelper.writeSlashAndViberate();
    }

    public static boolean writeReset() {
        if (sendHelper == null) {
            Log.w("BleService", "SendHelper not initialized");
            return false;
        }
        return sendHelper.writeReset();
    }

    @Deprecated
    public static boolean writeCallInfo() {
        if (sendHelper == null) {
            Log.w("BleService", "SendHelper not initialized");
            return false;
        }
        return sendHelper.writeCallInfo();
    }

    @Deprecated
    public static boolean writeQQInfo() {
        if (sendHelper == null) {
            Log.w("BleService", "SendHelper not initialized");
            return false;
        }
        return sendHelper.writeQQInfo();
    }

    public static boolean test() {
        if (sendHelper == null) {
            Log.w("BleService", "SendHelper not initialized");
            return false;
        }
        return sendHelper.test();
    }

    /**
     * Both read and write callbacks feed readData, which parses whatever value the characteristic
     * holds at that moment.
     */
    BleIO.OnDataAvailableListener DataReader = new BleIO.OnDataAvailableListener() {

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            readData(characteristic);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            readData(characteristic);
        }

        private void readData(final BluetoothGattCharacteristic characteristic) {
            // Locks on the service instance so that appending to and draining the buffered lists
            // cannot interleave if callbacks arrive on different threads.
            synchronized (BluetoothLeService.this) {
                final byte[] data = characteristic.getValue();
                // A null or zero-length value is only logged; nothing is parsed or posted.
                if (data != null && data.length != 0) {
                    final String account = CommonData.getAccount(getApplicationContext());
                    int byteLenght = data.length;
                    Step step;
                    Today today;
                    Sleep sleep;
                    Message msg;
                    Log.w(TAG, "16进制数据" + CommonUtils.byteArrayToHexString(data));
                    // The command byte is read unsigned; for example, byte 0xB1 becomes 177 rather
                    // than -79, which is why the cases use values above 127.
                    int command = CommonUtils.unsignedByteToInt(data[0]);
                    Log.w(TAG, "command:" + command);
                    switch (command) {
                        case 177:
                            today = TodayParser.buildToday(data);
                            today.setAccount(account);
                            Log.d(TAG, String.valueOf(today));
                            TodayTable.save2DB(cr, today);
                            // Posted only after the row is saved, so receivers of
                            // ACTION_TODAY_READ_FINISH can query it.
                            mHandler.sendEmptyMessageDelayed(TODAY_FINISH, DELAYED_MS);
                            break;

                        // Bytes 1 and 2 hold the step and sleep switches, and a value of exactly
                        // 10 means on. For example, {170, 10, 0} logs step on and sleep off.
                        // Nothing is saved or broadcast.
                        case 170:
                            int walk = CommonUtils.unsignedByteToInt(data[1]);
                            int sleep1 = CommonUtils.unsignedByteToInt(data[2]);
                            String walkSwitch = (walk + "").equals("10") ? "计步：开" : "计步：关";
                            String sleepSwitch = (sleep1 + "").equals("10") ? "睡眠：开" : "睡眠：关";
                            Log.d(TAG, "读取计步，睡眠是否开打：" + sleepSwitch + "  " + walkSwitch);
                            break;
                        // Packets longer than 3 bytes are single records and are buffered. A
                        // packet of exactly 3 bytes is the end marker, and its check value is
                        // verified against the buffered list. One- and two-byte packets are
                        // ignored.
                        case 178:
                            if (byteLenght == 3) {
                                Log.w(TAG, "收到7天计步结束标志");
                                boolean crcResult = StepParser.verificationCRC(data, step7DayList);
                                Log.d(TAG, "校验-->" + crcResult);
                                if (crcResult) {
                                    Log.e(TAG, "计步校验OK");
                                } else {
                                    Log.e(TAG, "计步校验失败");
                                }
                                // An empty transfer still gets the CRC toast and the finish
                                // broadcast after the "no data" toast.
                                if (step7DayList.isEmpty()) {
                                    mHandler.sendEmptyMessageDelayed(STEP_DATA_IS_EMPTY, 0);
                                }
                                // Records are saved and shown whether or not the check passed;
                                // crcResult only controls the log line and the toast text.
                                for (Step aStep : step7DayList) {
                                    StepTable.save2DB(cr, aStep);
                                    msg = mHandler.obtainMessage();
                                    msg.what = STEP_DATA;
                                    msg.obj = aStep;
                                    mHandler.sendMessage(msg);
                                }
                                msg = mHandler.obtainMessage();
                                msg.what = STEP_CRC_RESULTE;
                                msg.obj = crcResult;
                                mHandler.sendMessage(msg);
                                // Cleared after saving so the next transfer starts empty. Records
                                // from a transfer that never sent its marker stay here and are
                                // merged into the next one.
                                step7DayList.clear();
                                mHandler.sendEmptyMessageDelayed(SEVEN_DAY_FINISH, DELAYED_MS);
                            } else if (byteLenght > 3) {
                                step = StepParser.buildStep(data);
                                step.setAccount(account);
                                Log.w(TAG, step.toString());
                                step7DayList.add(step);
                            }
                            break;
                        // Mirrors the step branch: buffer records over 3 bytes, and on the 3-byte
                        // marker verify, save, toast and broadcast ACTION_SLEEP_READ_FINISH.
                        case 179:
                            if (byteLenght == 3) {
                                Log.d(TAG, "收到睡眠结束标志");
                                boolean crcResult = SleepParser.verificationCRC(data, sleepDataList);
                                if (crcResult) {
                                    Log.e(TAG, "睡眠校验OK");
                                } else {
                                    Log.e(TAG, "睡眠校验失败");
                                }
                                if (sleepDataList.isEmpty()) {
                                    mHandler.sendEmptyMessageDelayed(SLEEP_DATA_IS_EMPTY, 0);
                                }
                                for (Sleep aSleep : sleepDataList) {
                                    SleepTable.save2DB(cr, aSleep);
                                    msg = mHandler.obtainMessage();
                                    msg.what = SLEEP_DATA;
                                    msg.obj = aSleep;
                                    mHandler.sendMessage(msg);
                                }
                                msg = mHandler.obtainMessage();
                                msg.what = SLEEP_CRC_RESULTE;
                                msg.obj = crcResult;
                                mHandler.sendMessage(msg);
                                sleepDataList.clear();
                                mHandler.sendEmptyMessageDelayed(SLEEP_FINISH, DELAYED_MS);
                            } else if (byteLenght > 3) {
                                sleep = SleepParser.buildSleep(data);
                                sleep.setAccount(account);
                                Log.w(TAG, sleep.toString());
                                sleepDataList.add(sleep);
                            }
                            break;
                        // Strips the command byte and converts the remaining bytes to hex and then
                        // to text for logging; a one-byte packet gives an empty array.
                        case 161:
                            byte temp[] = new byte[data.length - 1];
                            for (int i = 0; i < temp.length; i++)
                                temp[i] = data[i + 1];
                            String version = CommonUtils.convertHexToString(CommonUtils.BinaryToHexString(temp));
                            Log.d(TAG, "读取蓝牙端版本号:" + version);
                            mHandler.sendEmptyMessageDelayed(VERION_FINISH, DELAYED_MS);
                            break;
                        case 162:
                            // Converts byte 1 through the hex helpers into the battery percentage,
                            // which is only logged.
                            int radio = CommonUtils.convertHexToInt(CommonUtils.convertHexToString(CommonUtils.sign2nosign(data[1])));
                            Log.d(TAG, "读取蓝牙端电池电量百分比:" + radio);
                            mHandler.sendEmptyMessageDelayed(POWER_FINISH, DELAYED_MS);
                            break;
                        default:
                            break;
                    }
                } else {
                    Log.w(TAG, "error ! data is empty");
                }
            }
        }
    };

    /**
     * Static nested class, so it holds no reference to a service instance and uses the static
     * mContext instead. Finish codes become broadcasts; CRC, empty and record codes become short
     * toasts.
     */
    private static class BleIOEventHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DATA_AVAILABLE:
                    broadcastUpdate(ACTION_DATA_AVAILABLE);
                    break;

                case TODAY_FINISH:
                    broadcastUpdate(ACTION_TODAY_READ_FINISH);
                    break;
                case SEVEN_DAY_FINISH:
                    broadcastUpdate(ACTION_7DAY_READ_FINISH);
                    break;
                case SLEEP_FINISH:
                    broadcastUpdate(ACTION_SLEEP_READ_FINISH);
                    break;
                case SLEEP_CRC_RESULTE:
                    Toast.makeText(mContext, "睡眠校验结果:" + msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case STEP_CRC_RESULTE:
                    Toast.makeText(mContext, "计步校验结果:" + msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case STEP_DATA_IS_EMPTY:
                    Toast.makeText(mContext, "没有计步数据", Toast.LENGTH_SHORT).show();
                    break;
                case SLEEP_DATA_IS_EMPTY:
                    Toast.makeText(mContext, "没有睡眠数据", Toast.LENGTH_SHORT).show();
                    break;
                case SLEEP_DATA:
                case STEP_DATA:
                    // Step and sleep records share one toast that shows the record's toString.
                    Toast.makeText(mContext, msg.obj.toString() + "", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returned from onBind so that clients in the same process can call instance methods such as
     * close directly.
     */
    public class LocalBinder extends Binder {

        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }

    }

}
