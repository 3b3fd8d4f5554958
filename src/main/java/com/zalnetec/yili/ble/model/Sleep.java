/*
 * Holds one minute of sleep data from the band: date and time fields, a roll-over count and a CRC
 * byte array, with the account set after construction. getDate and getTime turn the fields into
 * epoch milliseconds through Step.millis, so sleep and step records share one time zone and line
 * up on the same boundaries.
 */
package com.zalnetec.yili.ble.model;

/**
 * 手环的睡眠记录：某一分钟的翻身次数
 */
public class Sleep {

    private String account;
    private int year;
    private int month; // 1..12
    private int day;
    private int hour;
    private int minute;
    private int rollOver;
    private byte[] crc;

    public Sleep(int year, int month, int day, int hour, int minute, int rollOver, byte[] crc) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.minute = minute;
        this.rollOver = rollOver;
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

    public int getMinute() {
        return minute;
    }

    public int getRoll_over() {
        return rollOver;
    }

    public byte[] getCRC() {
        return crc;
    }

    /** 当天零点的毫秒值 */
    public long getDate() {
        // Hour and minute are forced to zero, so every minute of one day yields the same value and
        // can be grouped by it.
        return Step.millis(year, month, day, 0, 0);
    }

    /** 该分钟开始的毫秒值 */
    public long getTime() {
        // Example: hour 23, minute 59 gives a value 23 h 59 min after getDate of the same record,
        // barring a daylight-saving change that day.
        return Step.millis(year, month, day, hour, minute);
    }

    @Override
    public String toString() {
        return "Sleep{" + year + "-" + month + "-" + day + " " + hour + ":" + minute + ", rollOver=" + rollOver + "}";
    }
}
