/*
 * Turns one sleep record frame into a Sleep object and checks a batch of such records against a
 * checksum byte carried in an end frame. buildSleep reads fixed offsets 1 to 8 of the frame; byte
 * 0 is not read. verificationCRC XORs the two bytes each record returns from getCRC and compares
 * the result with byte 2 of the end frame.
 */
package com.zalnetec.yili.ble.parser;

import com.nostra13.universalimageloader.utils.L;
import com.zalnetec.yili.ble.common.CommonUtils;
import com.zalnetec.yili.ble.model.Sleep;

import java.util.List;

public class SleepParser {
    private final static String TAG = "SleepParser";

    /**
     * 根据响应数据，组装对象
     *
     * @param data stepData 中每一帧睡眠数据
     */
    public static Sleep buildSleep(byte[] data) {
        // Stays null and is returned as null when the frame is too short or any parsing step
        // throws.
        Sleep sleep = null;
        // 帧中最后读取的下标为8
        if (data == null || data.length < 9) {
            L.e(TAG, "data为null或data长度错误");
            return sleep;
        }
        try {
            // The year and the roll-over count each span two bytes; each pair is joined by turning
            // it into hex text and parsing that text back to an int.
            byte[] yearlb = {data[1], data[2]};    //年
            byte month = data[3];                  //月
            byte day = data[4];                    //日
            byte hour = data[5];                   //时
            byte minute = data[6];                 //分
            byte[] roll_over = {data[7], data[8]}; //翻身次数

            int year = CommonUtils.convertHexToInt(CommonUtils.byteArrayToHexString(yearlb));
            int month_int = CommonUtils.unsignedByteToInt(month);
            int day_int = CommonUtils.unsignedByteToInt(day);
            int hour_int = CommonUtils.unsignedByteToInt(hour);
            int minute_int = CommonUtils.unsignedByteToInt(minute);
            int over = CommonUtils.convertHexToInt(CommonUtils.byteArrayToHexString(roll_over));

            // The raw two roll-over bytes are passed on to the Sleep along with the decoded
            // fields.
            sleep = new Sleep(year, month_int, day_int, hour_int, minute_int, over, roll_over);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sleep;
    }

    /**
     * @param endData 结束帧数据
     * @param list    目标列表数据
     */
    public static boolean verificationCRC(byte[] endData, List<Sleep> list) {
        // 无效数据，返回验证失败
        if (endData.length < 3) {
            L.e(TAG, "结束帧长度错误，小于3");
            return false;
        }
        if (list == null || list.isEmpty()) {
            L.e(TAG, "目标数据为null，或空");
            return false;
        }
        // Byte 2 of the end frame holds the expected checksum; shorter end frames were rejected
        // above.
        byte crc_end = endData[2];
        byte tempCRC = 0x0;
        Sleep sleep = null;
        // Every record contributes both of its bytes; for example, {0x01,0x02} and {0x04,0x08}
        // give 0x01^0x02^0x04^0x08 = 0x0F, which must equal crc_end.
        for (int i = 0; i < list.size(); i++) {
            sleep = list.get(i);
            byte[] _crc = sleep.getCRC();
            tempCRC ^= _crc[0];
            tempCRC ^= _crc[1];
        }
        return crc_end == tempCRC;
    }
}
