/*
 * Holds one hour of step counts from the band, with a CRC byte array and an account set after
 * construction. The static millis helper builds epoch milliseconds from the 1-based month fields
 * in the time zone named by Constant.TIME_ZONE. Sleep calls the same helper, so both kinds of
 * record use the same day and hour boundaries.
 */
package com.zalnetec.yili.ble.model;

import com.zalnetec.yili.common.Constant;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * 手环一小时的计步记录
 */
public class Step {

    private String account;
    private int year;
    private int month; // 1..12
    private int day;
    private int hour;
    private int step;
    private byte[] crc;

    public Step(int year, int month, int day, int hour, int step, byte[] crc) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.step = step;
        this.crc = crc;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public int getHour() {
        return hour;
    }

    public int getStep() {
        return step;
    }

    public byte[] getCRC() {
        return crc;
    }

    /** 当天零点的毫秒值 */
    public long getDate() {
        return millis(year, month, day, 0, 0);
    }

    /** 该小时开始的毫秒值 */
    public long getTime() {
        // Start of the record's hour: hour 14 gives getDate() plus 14 hours, unless a
        // daylight-saving change falls in between.
        return millis(year, month, day, hour, 0);
    }

    static long millis(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone(Constant.TIME_ZONE));
        // Clearing resets every field, including milliseconds, which set leaves alone; without it
        // the result would carry the current millisecond.
        c.clear();
        // Calendar months are 0-based, so month 1 becomes 0 and month 12 becomes 11.
        c.set(year, month - 1, day, hour, minute, 0);
        return c.getTimeInMillis();
    }

    @Override
    public String toString() {
        return "Step{" + year + "-" + month + "-" + day + " " + hour + ":00, step=" + step + "}";
    }
}
