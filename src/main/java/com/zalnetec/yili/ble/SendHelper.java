/*
 * Builds command packets and writes them to the UUID_SERVICE_WRITE characteristic inside the
 * UUID_SERVICE_MILI service, using the GATT connection held by the BleIO given to the constructor.
 * Every public write method sends a fixed ParamsUtils byte array, except writeTime, which
 * assembles its packet from its arguments. All of them go through writeCharacteristic, which
 * returns false when the connection, service or characteristic is missing or a step of the write
 * reports false. test follows the same lookup path but finishes with a read request.
 */
package com.zalnetec.yili.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import com.zalnetec.yili.ble.common.ParamsUtils;

import java.util.UUID;

public class SendHelper {

    /**
     * Source of the BluetoothGatt; when it or its gatt is null, every write and read returns false
     * without logging anything.
     */
    private BleIO bleIO;
    private static final String TAG = "SendHelper";

    public SendHelper(BleIO bleIO) {
        this.bleIO = bleIO;
    }

    public boolean writeBleVersion() {
        return writeCharacteristic(ParamsUtils.UUID_SERVICE_WRITE,
                ParamsUtils.Version);
    }

    public boolean writeElectricity() {
        return writeCharacteristic(ParamsUtils.UUID_SERVICE_WRITE,
                ParamsUtils.Electricity);
    }

    /**
     * Packs seven bytes: the Time code, the year high byte then low byte, then one byte each for
     * month, day, hour and minute. Only the low 8 bits of each value survive the casts, e.g. year
     * 1000 becomes 0x03, 0xE8.
     */
    public boolean writeTime(int year, int month, int day, int hour, int minute) {
        byte[] bytes = {ParamsUtils.Time, (byte) (year >> 8), (byte) year,
                (byte) month, (byte) day, (byte) hour, (byte) minute};
        return writeCharacteristic(ParamsUtils.UUID_SERVICE_WRITE, bytes);
    }

    public boolean writeBasicParam() {
        return writeCharacteristic(ParamsUtils.UUID_SERVICE_WRITE,
                ParamsUtils.SettingBasicParam);
    }

    public boolean wirteWalkAndSleepEnable() {
        return writeCharacteristic(ParamsUtils.UUID_SERVICE_WRITE,
                ParamsUtils.WalkAndSleepEnable);
    }

    public boolean writeWalkStep() {
        return writeCharacteristic(ParamsUtils.UUID_SERVICE_WRITE,
                ParamsUtils.WalkStep);
    }

    public boolean writeWalkStepAll() {
        return writeCharacteristic(ParamsUtils.UUID_SERVICE_WRITE,
                ParamsUtils.WalkStepAll);
    }

    public boolean writeSleepAll() {
        return writeCharacteristic(ParamsUtils.UUID_SERVICE_WRITE,
                ParamsUtils.SleepAll);
    }

    public boolean writeCurrentAleep() {
        return writeCharacteristic(ParamsUtils.UUID_SERVICE_WRITE,
                ParamsUtils.CurrentAleep);
    }

    public boolean writeSlashAndViberate() {
        return writeCharacteristic(ParamsUtils.UUID_SERVICE_WRITE,
                ParamsUtils.SlashAndViberate);
    }

    public boolean writeReset() {
        return writeCharacteristic(ParamsUtils.UUID_SERVICE_WRITE,
                ParamsUtils.DeleteAll);
    }

    /**
     * Sends only the PhoneInfo1 packet.
     */
    @Deprecated
    public boolean writeCallInfo() {
        return writeCharacteristic(ParamsUtils.UUID_SERVICE_WRITE,
                ParamsUtils.PhoneInfo1);
    }

    public boolean writeQQInfo() {
        return writeCharacteristic(ParamsUtils.UUID_SERVICE_WRITE,
                ParamsUtils.QQ);
    }

    /**
     * The service is always UUID_SERVICE_MILI; the uuid argument selects only the characteristic
     * within it.
     */
    private boolean writeCharacteristic(UUID uuid, byte[] bytes) {
        boolean flag = false;
        if (bleIO != null && bleIO.getBluetoothGatt() != null) {
            BluetoothGattService service = bleIO.getBluetoothGatt()
                    .getService(ParamsUtils.UUID_SERVICE_MILI);
            if (service == null) {
                Log.e(TAG, "service " + uuid + " is not exsit");
                return false;
            }
            BluetoothGattCharacteristic characteristic = service
                    .getCharacteristic(uuid);

            if (characteristic == null) {
                Log.e(TAG, "Characteristic " + uuid + " is not exsit");
                return false;
            }
            // Returns true only when both setValue and bleIO.writeCharacteristic return true;
            // because of the short-circuit, no write is requested if setValue fails.
            if (characteristic.setValue(bytes) && bleIO.writeCharacteristic(characteristic)) {
                Log.d(TAG, "writeCharacteristic success!");
                flag = true;
            } else {
                Log.e(TAG, "writeCharacteristic fail!");
            }
        }
        return flag;
    }

    public boolean test() {
        return readCharacteristic(ParamsUtils.UUID_SERVICE_WRITE,
                ParamsUtils.WalkStep);
    }

    /**
     * Mirrors writeCharacteristic step by step, except that the last call is
     * bleIO.readCharacteristic, so the result reflects only whether setValue and that call
     * returned true.
     */
    private boolean readCharacteristic(UUID uuid, byte[] bytes) {
        boolean flag = false;
        if (bleIO != null && bleIO.getBluetoothGatt() != null) {
            BluetoothGattService service = bleIO.getBluetoothGatt()
                    .getService(ParamsUtils.UUID_SERVICE_MILI);
            if (service == null) {
                Log.e(TAG, "service " + uuid + " is not exsit");
                return false;
            }
            BluetoothGattCharacteristic characteristic = service
                    .getCharacteristic(uuid);

            if (characteristic == null) {
                Log.e(TAG, "Characteristic " + uuid + " is not exsit");
                return false;
            }
            if (characteristic.setValue(bytes) && bleIO.readCharacteristic(characteristic)) {
                Log.d(TAG, "readCharacteristic success!");
                flag = true;
            } else {
                Log.e(TAG, "readCharacteristic fail!");
            }
        }
        return flag;
    }
}
