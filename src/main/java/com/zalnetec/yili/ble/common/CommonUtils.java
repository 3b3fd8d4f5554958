/*
 * Static helpers: a BLE availability check that shows a toast on failure, and conversions among
 * bytes, binary strings, hex strings, ints and characters. BluetoothIO chains them to decode
 * notifications: sign2nosign turns a byte into an unsigned binary string and convert2To10 parses
 * it, while BinaryToHexString followed by convertHexToString turns payload bytes into text.
 */
package com.zalnetec.yili.ble.common;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

public class CommonUtils {

    /**
     * Returns true only when the BLE feature is present and an adapter exists; each failure shows
     * a short toast with a different message.
     */
    public static boolean checkBluetoothAvaliable(Context context) {
        boolean supportBle = false;
        // Use this check to determine whether BLE is supported on the device.
        // Then you can selectively disable BLE-related features.
        if (!context.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(context, "该手机不支持蓝牙4.0", Toast.LENGTH_SHORT).show();
        } else {
            final BluetoothManager bluetoothManager = (BluetoothManager) context
                    .getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
            // Checks if Bluetooth is supported on the device.
            if (mBluetoothAdapter == null) {
                Toast.makeText(context, "蓝牙可能没有开启，无法使用手环功能", Toast.LENGTH_SHORT).show();
            } else {
                supportBle = true;
            }
        }
        return supportBle;
    }

    /**
     * 16进制 转成十进制
     */
    public static int convertHexToInt(String v) {
        // Throws NumberFormatException for empty or non-hex input, and accepts a leading minus
        // sign.
        return Integer.valueOf(v, 16);
    }

    /**
     * 16进制 转成字符串
     */
    public static String convertHexToString(String hex) {

        // Each pair of hex digits becomes one char, e.g. "41" becomes 65 and then 'A'; because the
        // loop stops at length minus one, an odd trailing digit is skipped.
        StringBuilder sb = new StringBuilder();
        StringBuilder temp = new StringBuilder();

        // 49204c6f7665204a617661 split into two characters 49, 20, 4c...
        for (int i = 0; i < hex.length() - 1; i += 2) {

            // grab the hex in pairs
            String output = hex.substring(i, (i + 2));
            // convert hex to decimal
            int decimal = Integer.parseInt(output, 16);
            // convert the decimal to character
            sb.append((char) decimal);

            temp.append(decimal);
        }

        return sb.toString();
    }

    /**
     * 有符号 转 无符号（返回二进制字符串）
     */
    public static String sign2nosign(byte s) {
        // Masking with 0xff maps negative bytes to 128–255; the string has no leading zeros, e.g.
        // (byte)0x05 gives "101" and (byte)0xB1 gives "10110001".
        int result = s & 0xff;
        String bi = Integer.toBinaryString(result);
        return "" + bi;
    }

    /**
     * 十进制转十六进制
     */
    public static String convert10To16(int v) {
        // Lowercase and unpadded, e.g. 10 gives "a".
        return Integer.toHexString(v);
    }

    /**
     * 二进制转十进制
     */
    public static int convert2To10(String v) {
        // Throws NumberFormatException on an empty string or on any digit other than 0 or 1.
        return Integer.valueOf(v, 2);
    }

    /**
     * 二进制byte数组转十六进制字符串（2个字符标识一个byte）
     */
    public static String BinaryToHexString(byte[] bytes) {
        String hexStr = "0123456789ABCDEF";
        String result = "";
        String hex = "";
        for (int i = 0; i < bytes.length; i++) {
            // The high nibble and low nibble index the digit table, e.g. (byte)0xA1 gives "A1";
            // the whole result is also logged.
            hex = String.valueOf(hexStr.charAt((bytes[i] & 0xF0) >> 4));
            hex += String.valueOf(hexStr.charAt(bytes[i] & 0x0F));
            result += hex;
        }
        Log.d("BinaryToHexString", result);
        return result;
    }

    /*
    * 字节的无符号转整型
    * */
    public static int unsignedByteToInt(byte b) {
        // e.g. (byte)0xFF gives 255 instead of -1.
        return b & 0xFF;
    }

    /*
    * 字节数组转16进制字符串
    * */
    public static final String byteArrayToHexString(byte[] b) {
        StringBuffer stringBuffer = new StringBuffer(b.length * 2);
        int v;
        for (int i = 0; i < b.length; i++) {
            v = b[i] & 0xFF;
            // Values below 16 are padded with '0' and the result is uppercased, so {0x0F,
            // (byte)0xA1} gives "0FA1", the same text BinaryToHexString produces but without
            // logging.
            if (v < 16) {
                stringBuffer.append('0');
            }
            stringBuffer.append(Integer.toHexString(v));
        }
        return stringBuffer.toString().toUpperCase();
    }
}
