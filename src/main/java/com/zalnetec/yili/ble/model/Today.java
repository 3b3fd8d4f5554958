/*
 * Holds the band's step count for the current hour and the day's running total, plus an account
 * set after construction. Unlike Step and Sleep, getDate builds midnight with the device's default
 * time zone rather than the configured one.
 */
package com.zalnetec.yili.ble.model;

import java.util.Calendar;

/**
 * 手环今天的计步：当前小时的步数和全天总数
 */
public class Today {

    private String account;
    private int year;
    private int month; // 1..12
    private int day;
    private int hour;
    private int step;
    private int all;

    public Today(int year, int month, int day, int hour, int step, int all) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.step = step;
        this.all = all;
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

    public int getAll() {
        return all;
    }

    /** 当天零点（本地时区）的毫秒值，TodayTable按它查找今天的记录 */
    public long getDate() {
        Calendar c = Calendar.getInstance();
        // Clearing drops the current time of day, so hour, minute, second and milliseconds are all
        // zero after set.
        c.clear();
        // Month is shifted to Calendar's 0-based value. Hour is not used, so every reading from
        // the same day maps to the same value.
        c.set(year, month - 1, day);
        return c.getTimeInMillis();
    }

    @Override
    public String toString() {
        return "Today{" + year + "-" + month + "-" + day + " " + hour + ":00, step=" + step + ", all=" + all + "}";
    }
}
