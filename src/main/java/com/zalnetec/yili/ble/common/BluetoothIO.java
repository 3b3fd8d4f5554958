/*
 * Receives GATT callbacks for one connection and drives its setup. On a connected callback it
 * keeps the BluetoothGatt in the gatt field and starts service discovery, and when discovery
 * succeeds it enables notifications on the UUID_SERVICE_READ characteristic of UUID_SERVICE_MILI.
 * Notifications arrive in onCharacteristicChanged, which dispatches on the first byte and logs the
 * decoded fields. writeCharacteristic, readCharacteristic and readRssi all act on the stored gatt,
 * so they take effect only after a connected callback and before closeAllConnect clears it.
 * Results of reads, writes and RSSI requests are only logged.
 */
package com.zalnetec.yili.ble.common;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import java.lang.reflect.Method;
import java.util.UUID;

/**
 * Ble回调
 *
 */
@Deprecated
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BluetoothIO extends BluetoothGattCallback {
	/**
	 * Set only in onConnectionStateChange on STATE_CONNECTED and cleared only by closeAllConnect;
	 * a disconnect callback leaves it in place.
	 */
	BluetoothGatt gatt = null;

	/**
	 * Returns true only when the system reports the BLE feature and BluetoothManager yields an
	 * adapter; each failing case shows a long toast instead.
	 */
	public static boolean checkBluetoothAvaliable(Context context) {
		boolean supportBle = false;
		// Use this check to determine whether BLE is supported on the device.
		// Then you can selectively disable BLE-related features.
		if (!context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {
			Toast.makeText(context, "该手机不支持BLE", Toast.LENGTH_LONG).show();
		} else {
			final BluetoothManager bluetoothManager = (BluetoothManager) context
					.getSystemService(Context.BLUETOOTH_SERVICE);
			BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
			// Checks if Bluetooth is supported on the device.
			if (mBluetoothAdapter == null) {
				Toast.makeText(context, "该手机不支持BLE", Toast.LENGTH_LONG).show();
			} else {
				supportBle = true;
			}
		}
		return supportBle;
	}

	/**
	 * Checks only whether the adapter is switched on, without the feature or null-adapter checks
	 * of checkBluetoothAvaliable, so it relies on an adapter existing.
	 */
	public boolean checkBluetoothOpen(Context context){
		final BluetoothManager bluetoothManager = (BluetoothManager) context
				.getSystemService(Context.BLUETOOTH_SERVICE);
		BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
		return mBluetoothAdapter.isEnabled();
	}
	
	/**
	 * Requires gatt to be set; the value arrives later in onReadRemoteRssi.
	 */
	public void readRssi() {
		gatt.readRemoteRssi();
	}

	@Override
	public void onConnectionStateChange(BluetoothGatt gatt, int status,
			int newState) {
		super.onConnectionStateChange(gatt, status, newState);
		if (newState == BluetoothProfile.STATE_CONNECTED) {
			Log.d("BluetoothIO", "STATE_CONNECTED");
			// Storing the gatt here is what lets the write, read and RSSI methods reach the
			// device. getService finds nothing until discovery completes, which is why
			// notification setup waits for onServicesDiscovered.
			this.gatt = gatt;
			// 连接成功后去寻找服务
			gatt.discoverServices();
		} else if (newState == BluetoothProfile.STATE_CONNECTING) {
			Log.d("BluetoothIO", "STATE_CONNECTING");
		} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
			Log.d("BluetoothIO", "STATE_DISCONNECTED");
		} else if (newState == BluetoothProfile.STATE_DISCONNECTING) {
			Log.d("BluetoothIO", "STATE_DISCONNECTING");
		}
	}

	@Override
	public void onServicesDiscovered(BluetoothGatt gatt, int status) {
		// 找到服务后去开启通知
		super.onServicesDiscovered(gatt, status);
		if (status == BluetoothGatt.GATT_SUCCESS) {
			BluetoothGattService service = gatt
					.getService(ParamsUtils.UUID_SERVICE_MILI);
			// A missing service yields a null characteristic, which
			// enableCharacteristicNotification ignores by returning false; that result is not
			// checked here.
			BluetoothGattCharacteristic characteristic = service == null ? null
					: service.getCharacteristic(ParamsUtils.UUID_SERVICE_READ);
			enableCharacteristicNotification(gatt, characteristic, ParamsUtils.UUID_DESCRIPTOR, true);
		} else {
			Log.d("BluetoothIO", "onServicesDiscovered fail");
		}
	}

	@Override
	public void onCharacteristicRead(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic, int status) {
		super.onCharacteristicRead(gatt, characteristic, status);
		if (status == BluetoothGatt.GATT_SUCCESS) {
			Log.d("BluetoothIO", "onCharacteristicRead success");
		} else {
			Log.d("BluetoothIO", "onCharacteristicRead fail");
		}
	}

	@Override
	public void onCharacteristicWrite(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic, int status) {
		super.onCharacteristicWrite(gatt, characteristic, status);
		if (status == BluetoothGatt.GATT_SUCCESS) {
			Log.d("BluetoothIO", "onCharacteristicWrite success");
		} else {
			Log.d("BluetoothIO", "onCharacteristicWrite fail");
		}
	}

	@Override
	public void onCharacteristicChanged(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic) {
		super.onCharacteristicChanged(gatt, characteristic);

		// Gets the unsigned value of the first byte: sign2nosign gives a binary string and
		// convert2To10 parses it, e.g. (byte)0xB1 is -79 and masks to 177. The codes tested below
		// match the first bytes of ParamsUtils commands: 161 is 0xa1 (Version), 162 is 0xa2
		// (Electricity), and 177, 178, 179 are 0xb1, 0xb2, 0xb3.
		int state = CommonUtils.convert2To10(CommonUtils
				.sign2nosign(characteristic.getValue()[0]));
		Log.d("BluetoothIO", "command:" + state);
		// 0xa1: 蓝牙端版本号
		if (state == 161) {
			// Drops the command byte. The rest is hex-encoded by BinaryToHexString, and
			// convertHexToString turns each hex pair back into one char, so every payload byte
			// appears as one character in the log.
			byte[] bytes = new byte[characteristic.getValue().length - 1];
			for (int i = 0; i < bytes.length; i++) {
				bytes[i] = characteristic.getValue()[i + 1];
			}
			Log.d("BluetoothIO",
					("读取蓝牙端版本号:" + CommonUtils.convertHexToString(CommonUtils
							.BinaryToHexString(bytes))));
		} else if (state == 162) {
			// The payload is the single byte at index 1, logged as an unsigned value from 0 to
			// 255.
			Log.d("BluetoothIO",
					("读取蓝牙端电池电量百分比:"
							+ CommonUtils.convert2To10(CommonUtils
							.sign2nosign(characteristic.getValue()[1]))));
		} else if (state == 177) {
			// Multi-byte fields are built by concatenating each byte's binary string and parsing
			// the result in base 2. This layout puts the year in bytes 1–2, the hourly steps in
			// bytes 6–7 and the daily total in bytes 8–11, so a value shorter than 12 bytes throws
			// ArrayIndexOutOfBoundsException.
			String year = CommonUtils.sign2nosign(characteristic
					.getValue()[1])
					+ CommonUtils.sign2nosign(characteristic
					.getValue()[2]);
			String month = CommonUtils.sign2nosign(characteristic
					.getValue()[3]);
			String day = CommonUtils.sign2nosign(characteristic
					.getValue()[4]);
			String hour = CommonUtils.sign2nosign(characteristic
					.getValue()[5]);

			String currentWalkstep = CommonUtils.sign2nosign(characteristic
					.getValue()[6])
					+ CommonUtils.sign2nosign(characteristic
					.getValue()[7]);
			String totalWalkstep = CommonUtils.sign2nosign(characteristic
					.getValue()[8])
					+ CommonUtils.sign2nosign(characteristic.getValue()[9])
					+ CommonUtils.sign2nosign(characteristic.getValue()[10])
					+ CommonUtils.sign2nosign(characteristic.getValue()[11]);

			Log.d("BluetoothIO", "读取当前小时的步数和今天内累计到当前小时的总步数:"
					+ CommonUtils.convert2To10(year) + "年"
					+ CommonUtils.convert2To10(month) + "月"
					+ CommonUtils.convert2To10(day) + "日 在"
					+ CommonUtils.convert2To10(hour) + "点走了"
					+ CommonUtils.convert2To10(currentWalkstep) + "步，今天一共走了"
					+ CommonUtils.convert2To10(totalWalkstep) + "步");
		} else if (state == 178) {
			// Same date and hour layout in bytes 1–5, followed by a two-byte step count in bytes
			// 6–7, so at least 8 bytes are required.
			String year = CommonUtils.sign2nosign(characteristic
					.getValue()[1])
					+ CommonUtils.sign2nosign(characteristic
					.getValue()[2]);
			String month = CommonUtils.sign2nosign(characteristic
					.getValue()[3]);
			String day = CommonUtils.sign2nosign(characteristic
					.getValue()[4]);
			String hour = CommonUtils.sign2nosign(characteristic
					.getValue()[5]);
			String totalWalkstep = CommonUtils.sign2nosign(characteristic
					.getValue()[6])
					+ CommonUtils.sign2nosign(characteristic
					.getValue()[7]);
			Log.d("BluetoothIO", "读取7天的所有数据:" + CommonUtils.convert2To10(year)
					+ "年" + CommonUtils.convert2To10(month) + "月"
					+ CommonUtils.convert2To10(day) + "日 在"
					+ CommonUtils.convert2To10(hour) + "点走了"
					+ CommonUtils.convert2To10(totalWalkstep) + "步");
		} else if (state == 179) {
			// Date and time down to the minute occupy bytes 1–6 and a two-byte count occupies
			// bytes 7–8, so at least 9 bytes are required.
			String year = CommonUtils.sign2nosign(characteristic
					.getValue()[1])
					+ CommonUtils.sign2nosign(characteristic
					.getValue()[2]);
			String month = CommonUtils.sign2nosign(characteristic
					.getValue()[3]);
			String day = CommonUtils.sign2nosign(characteristic
					.getValue()[4]);
			String hour = CommonUtils.sign2nosign(characteristic
					.getValue()[5]);
			String minute = CommonUtils.sign2nosign(characteristic
					.getValue()[6]);

			String turnerTime = CommonUtils.sign2nosign(characteristic
					.getValue()[7])
					+ CommonUtils.sign2nosign(characteristic
					.getValue()[8]);
			Log.d("BluetoothIO", "读取所有的睡眠数据:" + CommonUtils.convert2To10(year)
					+ "年" + CommonUtils.convert2To10(month) + "月"
					+ CommonUtils.convert2To10(day) + "日 在"
					+ CommonUtils.convert2To10(hour) + "点"
					+ CommonUtils.convert2To10(minute) + "分在15分钟内翻身"
					+ CommonUtils.convert2To10(turnerTime) + "次");
		}
	}

	@Override
	public void onDescriptorRead(BluetoothGatt gatt,
			BluetoothGattDescriptor descriptor, int status) {
		super.onDescriptorRead(gatt, descriptor, status);
	}

	@Override
	public void onDescriptorWrite(BluetoothGatt gatt,
			BluetoothGattDescriptor descriptor, int status) {
		super.onDescriptorWrite(gatt, descriptor, status);
	}

	@Override
	public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
		super.onReadRemoteRssi(gatt, rssi, status);
		if (status == BluetoothGatt.GATT_SUCCESS) {
			Log.d("BluetoothIO", "rssi:" + rssi);
		} else {
			Log.d("BluetoothIO", "onReadRemoteRssi fail");
		}
	}

	/**
	 * The characteristicUUID argument selects the characteristic, and the service is always
	 * UUID_SERVICE_MILI. Failures are only logged, and nothing is reported to the caller.
	 */
	public void writeCharacteristic(UUID characteristicUUID, byte[] bytes) {
		if (gatt != null) {
			BluetoothGattService service = gatt
					.getService(ParamsUtils.UUID_SERVICE_MILI);
			// A missing service and a missing characteristic both end in the same log line below.
			BluetoothGattCharacteristic characteristic = service == null ? null
					: service.getCharacteristic(characteristicUUID);

			if (characteristic == null) {
				Log.d("BluetoothIO", "gatt.getCharacteristic " + characteristicUUID
						+ " is not exsit");
			} else {
				// The result of setValue is not checked. A true from gatt.writeCharacteristic
				// means only that the request was started; the outcome arrives in
				// onCharacteristicWrite.
				characteristic.setValue(bytes);
				if (!gatt.writeCharacteristic(characteristic)) {
					Log.d("BluetoothIO",
							"gatt.writeCharacteristic() return false");
				}
			}
		}
	}

	/**
	 * Unlike writeCharacteristic, it takes both UUIDs as strings, and UUID.fromString throws
	 * IllegalArgumentException on a malformed one, which is not caught here. The value arrives in
	 * onCharacteristicRead.
	 */
	public void readCharacteristic(String serviceUUID, String charactUUID) {
		if (gatt != null) {
			BluetoothGattService service = gatt
					.getService(UUID.fromString(serviceUUID));
			BluetoothGattCharacteristic characteristic = service == null ? null
					: service.getCharacteristic(UUID.fromString(charactUUID));

			if (characteristic == null) {
				Log.d("BluetoothIO", "gatt.getCharacteristic uuid is not exsit");
			} else {
				if (!gatt.readCharacteristic(characteristic)) {
					Log.d("BluetoothIO",
							"gatt.readCharacteristic() return false");
				}
			}
		}
	}

	/**
	 * Enabling takes two steps: setCharacteristicNotification registers the characteristic
	 * locally, and the descriptor write tells the remote device. Returns true only when that
	 * descriptor write was started, and false for a null characteristic, no PROPERTY_NOTIFY bit, a
	 * failed registration or an absent descriptor. With isEnable false it writes
	 * DISABLE_NOTIFICATION_VALUE instead.
	 */
	private boolean enableCharacteristicNotification(BluetoothGatt gatt,
			BluetoothGattCharacteristic cha2App, UUID descriptorUUID,
			boolean isEnable) {
		boolean flag = false;
		if (cha2App != null) {
			Log.d("BluetoothIO", "cha2APP enable notification : "
					+ cha2App.getUuid());
			if ((cha2App.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
				Log.d("BluetoothIO", "支持通知 readCharacteristic ");
				boolean isSUC = gatt.setCharacteristicNotification(cha2App,
						isEnable);
				if (!isSUC) {
					System.out.println("设置通知失败");
				} else {
					BluetoothGattDescriptor clientConfig = cha2App
							.getDescriptor(descriptorUUID);
					if (clientConfig != null) {
						Log.d("BluetoothIO", "开启通知 readCharacteristic ");
						if (isEnable) {
							clientConfig
									.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
						} else {
							clientConfig
									.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
						}
						System.out.println("设置通知成功");
						flag = gatt.writeDescriptor(clientConfig);
					}
				}
			} else {
				Log.d("BluetoothIO", "characteristic没有相关的descriptor，设置通知失败");
			}
		}

		return flag;
	}

	/**
	 * Disconnects, clears the cached services through refreshDeviceCache, closes, then nulls gatt
	 * so the write and read methods do nothing until a new connected callback stores another gatt.
	 */
	public void closeAllConnect() {
		if (gatt != null) {
			gatt.disconnect();
			refreshDeviceCache(gatt);
			gatt.close();
			gatt = null;
		}
	}

	/**
	 * 刷新设备缓存
	 */
	public boolean refreshDeviceCache(BluetoothGatt gatt) {
		// Any failure to look up or invoke refresh, including a null gatt, is caught and logged,
		// and false is returned.
		try {
			// refresh() is hidden API, so it is called via reflection
			Method refresh = BluetoothGatt.class.getMethod("refresh");
			if (refresh != null) {
				boolean refreshed = ((Boolean) refresh.invoke(gatt)).booleanValue();
				Log.i("refreshDeviceCache", "Refreshing result: " + refreshed);
				return refreshed;
			}
		} catch (Exception e) {
			Log.e("refreshDeviceCache",
					"An exception occured while refreshing device",
					e);
		}
		return false;
	}
}
