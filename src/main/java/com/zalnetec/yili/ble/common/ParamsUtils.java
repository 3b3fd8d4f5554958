/*
 * Holds the GATT UUIDs and command packets shared by SendHelper and BluetoothIO. Commands are
 * written to UUID_SERVICE_WRITE and notifications come from UUID_SERVICE_READ, both inside
 * UUID_SERVICE_MILI. The first byte of each packet is a command code, and BluetoothIO dispatches
 * notifications on 0xa1, 0xa2 and 0xb1 to 0xb3. Time is a lone byte because SendHelper.writeTime
 * puts it at the front of a packet built from its arguments.
 */
package com.zalnetec.yili.ble.common;

import java.util.UUID;

public class ParamsUtils {

    /**
     * SendHelper always looks up its characteristic inside this service, as does notification
     * setup in BluetoothIO.
     */
    public static final UUID UUID_SERVICE_MILI = UUID
            .fromString("000055ff-0000-1000-8000-00805f9b34fb");
    // 写入
    public static final UUID UUID_SERVICE_WRITE = UUID
            .fromString("000033f1-0000-1000-8000-00805f9b34fb");
    // 通知APP端，需要读取硬件数据
    public static final UUID UUID_SERVICE_READ = UUID
            .fromString("000033f2-0000-1000-8000-00805f9b34fb");

    // Descriptor
    public static final UUID UUID_DESCRIPTOR = UUID
            .fromString("00002902-0000-1000-8000-00805f9b34fb");



    /**
     * read
     */
    public static final byte[] Version = {(byte) 0xa1};

    public static final byte[] Electricity = {(byte) 0xa2};

    /**
     * write
     */
    public static final byte Time = (byte) 0xa3;

    public static final byte[] SettingBasicParam = {(byte) 0xa9, 0, 50, 0,
            60, 10};
    public static final byte[] WalkAndSleepEnable = {(byte) 0xaa};

    public static final byte[] WalkStep = {(byte) 0xb1};
    /**
     * These arrays are passed to setValue as they are; final fixes only the reference, so changing
     * an element changes what every later send of that command writes.
     */
    public static final byte[] WalkStepAll = {(byte) 0xb2, (byte) 0xfa};
    public static final byte[] SleepAll = {(byte) 0xb3, (byte) 0xfa};

    public static final byte[] CurrentAleep = {(byte) 0xb4};
    public static final byte[] SlashAndViberate = {(byte) 0xab, 0, 11, 3, 2, 10, 6, 0};

    public static final byte[] DeleteAll = {(byte) 0xad,};

    public static final byte[] PhoneInfo1 = {(byte) 0xc1, 0x01, 0x61, 0x6C, 0x69, 0x63, 0x65,};
    public static final byte[] PhoneInfo2 = {(byte) 0xc2, 0x02, 0x31, 0x35, 0x35, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30,};
    public static final byte[] QQ = {(byte) 0xc3, 0x01, };
    public static final byte[] WeiXin = {(byte) 0xc3, 0x02, };
    public static final byte[] Mail = {(byte) 0xc3, 0x04, };

    public static final byte[] Camera_begin = {(byte) 0xc4, 0x01, };
    public static final byte[] Camera_finish = {(byte) 0xc4, 0x03, };
    public static final int REQUEST_ENABLE_BT = 1000;

}
