/*
 * Turns one hourly step frame into a Step object and checks a list of Steps against an end-frame
 * checksum. buildStep reads offsets 1 to 7: a two-byte year, then month, day and hour bytes, then
 * a two-byte step count. verificationCRC XORs both bytes of every record's getCRC and compares the
 * result with byte 2 of the end frame.
 */
package com.zalnetec.yili.ble.parser;

import com.nostra13.universalimageloader.utils.L;
import com.zalnetec.yili.ble.common.CommonUtils;
import com.zalnetec.yili.ble.model.Step;

import java.util.List;

public class StepParser {
    private final static String TAG = "StepParser";

    public static Step buildStep(byte[] data) {
        Step step = null;
        // The highest index read is 7, so at least eight bytes are needed.
        if (data == null || data.length < 8) {
            L.e(TAG, "data为null或data长度错误");
            return step;
        }
        try {
            byte[] yearlb = {data[1], data[2]}; // 年
            byte month = data[3];  //月
            byte day = data[4];    //日
            byte hour = data[5];   //时
            // These raw count bytes are also handed to the Step constructor.
            byte[] stepcount = {data[6], data[7]};

            int year = CommonUtils.convertHexToInt(CommonUtils.byteArrayToHexString(yearlb));
            int month_int = CommonUtils.unsignedByteToInt(month);
            int day_int = CommonUtils.unsignedByteToInt(day);
            int hour_int = CommonUtils.unsignedByteToInt(hour);
            int stepcount_int = CommonUtils.convertHexToInt(CommonUtils.byteArrayToHexString(stepcount));

            // An exception during decoding is swallowed without logging, and the method then
            // returns null.
            step = new Step(year, month_int, day_int, hour_int, stepcount_int, stepcount);
        } catch (Exception e) {

        }
        return step;
    }

    /**
     * @param endData 结束帧数据
     * @param list    目标列表数据
     */
    public static boolean verificationCRC(byte[] endData, List<Step> list) {
        // 无效数据，返回验证失败
        if (endData.length < 3) {
            L.e(TAG, "结束帧长度错误，小于3");
            return false;
        }
        if (list == null || list.isEmpty()) {
            L.e(TAG, "目标数据为null，或空");
            return false;
        }
        // The end frame must have at least three bytes, because the expected checksum sits at
        // index 2.
        byte crc_end = endData[2];
        byte tempCRC = 0x0;
        Step step = null;
        // The XOR order does not matter; two records with identical bytes cancel each other out.
        for (int i = 0; i < list.size(); i++) {
            step = list.get(i);
            byte[] _crc = step.getCRC();
            tempCRC ^= _crc[0];
            tempCRC ^= _crc[1];
        }
        return crc_end == tempCRC;
    }
}
