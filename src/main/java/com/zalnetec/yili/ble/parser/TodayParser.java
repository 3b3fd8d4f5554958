/*
 * Decodes a frame holding the current hour's data into a Today object. Offsets 1 to 2 give the
 * year, 3 to 5 give month, day and hour, 6 to 7 give a step count, and 8 to 11 give a four-byte
 * total. Multi-byte fields are parsed through their hex text.
 */
package com.zalnetec.yili.ble.parser;

import com.nostra13.universalimageloader.utils.L;
import com.zalnetec.yili.ble.common.CommonUtils;
import com.zalnetec.yili.ble.model.Today;

public class TodayParser {
    private final static String TAG = "StepParser";

    public static Today buildToday(byte[] data) {
      Today today = null;
        // Index 11 is the last byte read, so twelve bytes are required.
        if (data == null || data.length < 12) {
            L.e(TAG, "data为null或data长度错误");
            return today;
        }
        try {
            byte[] yearlb = {data[1], data[2]};   //年
            byte month = data[3];                 //月
            byte day = data[4];                   //日
            byte hour = data[5];                  //时
            byte[] step = {data[6], data[7]};
            // The four total bytes are joined in frame order before parsing.
            byte[] total = {data[8], data[9], data[10], data[11]};

            int year = CommonUtils.convertHexToInt(CommonUtils.byteArrayToHexString(yearlb));
            int month_int = CommonUtils.unsignedByteToInt(month);
            int day_int = CommonUtils.unsignedByteToInt(day);
            int hour_int = CommonUtils.unsignedByteToInt(hour);
            int step_int = CommonUtils.convertHexToInt(CommonUtils.byteArrayToHexString(step));
            int total_int = CommonUtils.convertHexToInt(CommonUtils.byteArrayToHexString(total));

           // Any exception is swallowed, and the method returns null as it does for short input.
           today = new Today( year, month_int, day_int, hour_int,step_int,total_int);
        } catch (Exception e) {
        }
        return today;
    }
}
