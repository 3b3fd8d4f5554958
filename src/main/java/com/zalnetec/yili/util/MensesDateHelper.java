/*
 * Predicts cycle start dates from the last recorded start and an interval in days, then says which
 * phase today falls in relative to that list. countNextMenses builds the ascending list of start
 * dates. getNextMensesDate and the four phase checks each truncate the current time to midnight
 * and scan that list. The phase checks lay fixed windows after each start: 7 days of menses, 8
 * follicular, 5 ovulatory and 8 luteal, which add up to the 28-day default interval. The remaining
 * methods give month lengths, month ends, today and the first day of the current month, each
 * truncated to midnight by a yyyy-MM-dd format round trip.
 */
package com.zalnetec.yili.util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class MensesDateHelper {
    /**
     * 86,400,000 ms. The field is a long, so products such as menses_range * oneDay are computed
     * in long arithmetic.
     */
    public final static long oneDay = 24 * 60 * 60 * 1000;
    /**
     * 月经期天数
     */
    public static final int menses_range = 7;
    /**
     * 卵泡期 8天
     */
    public static final int follicular_phase_range = 8;

    /**
     * 排卵期天数
     */
    public static final int ovulate_range = 5;

    /**
     * 黄体期 默认8天
     */
    public static final int luteal_phase_range = 8;

    /**
     * 默认的周期天数
     */
    public static final int default_interval = 28;

    /**
     * 通过用户输入的last来推算之后的月经开始日期
     *
     * @param lastDate       用户最后输入的大姨妈记录
     * @param interval       平均周期天数
     * @param targetMonth    展示大姨妈数据的月份
     * @return 从lastDate开始按周期推算的月经开始日期列表
     */
    public static List<Date> countNextMenses(Date lastDate, Date targetMonth, int interval) {
        // Returns an empty list when either date is null. An interval of 0 makes the cycle
        // division below throw ArithmeticException.
        List<Date> mensesList = new ArrayList<>();
        if (lastDate != null && targetMonth != null) {
            Date currentDate = new Date();
            /**
             * 将last的时间格式化 只取年月日
             */
            SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd");
            try {
                lastDate = sim.parse(sim.format(lastDate));
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // The comparison happens after truncation to midnight, so any time on today's date is
            // accepted; a later day throws IllegalArgumentException.
            if (lastDate.getTime() > currentDate.getTime()) {
                throw new IllegalArgumentException("lastDate不能比当前日期大");
            }

            Calendar rightNow = Calendar.getInstance();
            rightNow.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            rightNow.setTime(targetMonth);
            // Day 1, then one month forward, then day 0 lands on the last day of targetMonth. For
            // a March target the steps give March 1, then April 1, then March 31.
            rightNow.set(Calendar.DAY_OF_MONTH, 1);
            rightNow.add(Calendar.MONTH, 1);
            rightNow.set(Calendar.DAY_OF_MONTH, 0);
            Date lastOfCurrentMonth = rightNow.getTime();
            /**
             * 将lastOfCurrentMonth的时间格式化 只取年月日
             */
            SimpleDateFormat sim2 = new SimpleDateFormat("yyyy-MM-dd");
            try {
                lastOfCurrentMonth = sim2.parse(sim2.format(lastOfCurrentMonth));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Counts the whole intervals between lastDate and that month end, truncated: 40 days
            // with an interval of 28 gives 1.
            long cycles = (lastOfCurrentMonth.getTime() - lastDate.getTime()) / oneDay / interval;
            /**
             * 当lastOfCurrentMonth和lastDate之间不足两个周期时
             * 多加两次预测周期
             */
            if (cycles < 2) {
                // In the 40-day example cycles becomes 3, and the loop below emits offsets of 0,
                // 28, 56 and 84 days, which reaches past the month end.
                cycles += 2;
            }
            // The loop is inclusive, so the list holds cycles + 1 dates. It starts with lastDate
            // itself and ascends by interval days, each date computed from lastDate plus i *
            // interval.
            for (int i = 0; i <= cycles; i++) {
                rightNow.setTime(lastDate);
                rightNow.add(Calendar.DAY_OF_MONTH, i * interval);
                Date someDay = rightNow.getTime();
                mensesList.add(someDay);
                System.out.println(sim.format(someDay));
            }
        }
        return mensesList;
    }


    /**
     * 得到今天之后的下一次月经开始日期
     *
     * @param mensesList
     * @return
     */

    public static Date getNextMensesDate(List<Date> mensesList) {
        // Expects mensesList in ascending order, as countNextMenses builds it. Returns the first
        // entry after today that directly follows an entry on or before today: with starts 10 days
        // ago and 18 days ahead, it returns the one 18 days ahead. It returns null when no entry
        // is on or before today, or when none follows after today.
        Date now = new Date();
        Calendar rightNow = Calendar.getInstance();
        rightNow.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        rightNow.setTime(now);
        SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd");
        try {
            now = sim.parse(sim.format(rightNow.getTime()));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        for (int i = 0; i < mensesList.size(); i++) {
            Date per = mensesList.get(i);
            Date nextStart = per;
            // For the last element nextStart stays equal to per, which is never after now once per
            // is on or before now. So the last entry on its own is never returned.
            if (i + 1 < mensesList.size()) {
                nextStart = mensesList.get(i + 1);
            }
            if (per.getTime() <= now.getTime()) {
                if (nextStart.getTime() > now.getTime()) {
                    return nextStart;
                } else if (nextStart.getTime() == now.getTime()) {
                }
            }
        }
        return null;
    }


    /**
     * 判断当前是否在月经期
     *
     * @param mensesList
     * @return
     */
    public static boolean isMensesRange(List<Date> mensesList) {
        // True when today lies within 7 days of any listed start up to today. The scan stops at
        // the first start after today, which relies on ascending order.
        boolean inDate = false;
        Date now = new Date();
        Calendar rightNow = Calendar.getInstance();
        rightNow.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        rightNow.setTime(now);
        SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd");
        try {
            now = sim.parse(sim.format(rightNow.getTime()));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        for (int i = 0; i < mensesList.size(); i++) {
            Date per = mensesList.get(i);
            if (per.getTime() > now.getTime()) {
                break;
            }
            // The window is [start, start + 7 days): a start 6 days ago counts, a start 7 days ago
            // does not.
            long periodEndDate = per.getTime() + menses_range * oneDay;
            long periodStartDate = per.getTime();
            if (now.getTime() >= periodStartDate && now.getTime() < periodEndDate) {
                inDate = true;
                break;
            }
        }
        return inDate;
    }

    /**
     * 判断当前是否在卵泡期
     *
     * @param mensesList
     * @return
     */
    public static boolean isFollicular_phase_range(List<Date> mensesList) {
        boolean inDate = false;
        Date now = new Date();
        Calendar rightNow = Calendar.getInstance();
        rightNow.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        rightNow.setTime(now);
        SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd");
        try {
            now = sim.parse(sim.format(rightNow.getTime()));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        for (int i = 0; i < mensesList.size(); i++) {
            Date per = mensesList.get(i);
            if (per.getTime() > now.getTime()) {
                break;
            }
            long periodEndDate = per.getTime() + (menses_range + follicular_phase_range) * oneDay;
            // The follicular window follows the menses window, as [start + 7, start + 15) days.
            long periodStartDate = per.getTime() + menses_range * oneDay;
            if (now.getTime() >= periodStartDate && now.getTime() < periodEndDate) {
                inDate = true;
                break;
            }
        }
        return inDate;
    }


    /**
     * 判断当前是否在排卵日区间
     *
     * @param mensesList
     * @return
     */
    public static boolean isOvulatoryRange(List<Date> mensesList) {
        boolean inDate = false;
        Date now = new Date();
        Calendar rightNow = Calendar.getInstance();
        rightNow.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        rightNow.setTime(now);
        SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd");
        try {
            now = sim.parse(sim.format(rightNow.getTime()));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        for (int i = 0; i < mensesList.size(); i++) {
            Date per = mensesList.get(i);
            if (per.getTime() > now.getTime()) {
                break;
            }
            long periodEndDate = per.getTime() + (menses_range + follicular_phase_range + ovulate_range) * oneDay;
            // The ovulatory window is [start + 15, start + 20) days.
            long periodStartDate = per.getTime() + (menses_range + follicular_phase_range) * oneDay;
            if (now.getTime() >= periodStartDate && now.getTime() < periodEndDate) {
                inDate = true;
                break;
            }
        }
        return inDate;
    }

    /**
     * 判断当前是否在黄体期
     *
     * @param mensesList
     * @return
     */
    public static boolean isLuteal_phase_range(List<Date> mensesList) {
        boolean inDate = false;
        Date now = new Date();
        Calendar rightNow = Calendar.getInstance();
        rightNow.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        rightNow.setTime(now);
        SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd");
        try {
            now = sim.parse(sim.format(rightNow.getTime()));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        for (int i = 0; i < mensesList.size(); i++) {
            Date per = mensesList.get(i);
            if (per.getTime() > now.getTime()) {
                break;
            }
            long periodEndDate = per.getTime() + (menses_range + follicular_phase_range + ovulate_range + luteal_phase_range) * oneDay;
            // The luteal window is [start + 20, start + 28) days, which ends exactly where the
            // next start falls under the 28-day default interval.
            long periodStartDate = per.getTime() + (menses_range + follicular_phase_range + ovulate_range) * oneDay;
            System.out.println("黄体结束" + sim.format(new Date(periodEndDate)));
            System.out.println("黄体开始" + sim.format(new Date(periodStartDate)));
            if (now.getTime() >= periodStartDate && now.getTime() < periodEndDate) {
                inDate = true;
                break;
            }
        }
        return inDate;
    }

    /**
     * 通过年月来 得到当月的 天数的最值
     *
     * @param year
     * @param month
     * @return
     */

    public static int getDaysByMonth(int year, int month) {
        // month is 1-based, because the text year-month is parsed with yyyy-MM; month 2 of a leap
        // year gives 29. If parsing fails, the calendar keeps the current time and the current
        // month's length is returned.
        Calendar rightNow = Calendar.getInstance();
        rightNow.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM");
        try {
            rightNow.setTime(sim.parse(year + "-" + month));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return rightNow.getActualMaximum(Calendar.DAY_OF_MONTH);
    }


    /**
     * 通过年月来 得到当月最后一天的日期
     *
     * @param year
     * @param month
     * @return
     */

    public static Date getLastDayOfMonth(int year, int month) {
        Calendar rightNow = Calendar.getInstance();
        rightNow.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd");
        // The date is parsed from text, so the result is midnight of the month's last day in the
        // device's default time zone; the day number comes from getDaysByMonth.
        int lastDay = getDaysByMonth(year, month);
        try {
            rightNow.setTime(sim.parse(year + "-" + month + "-" + lastDay));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return rightNow.getTime();
    }

    /**
     * 是否是当前月
     *
     * @param year
     * @param month
     * @return
     */
    public static boolean isCurrentMonth(int year, int month) {
        // Both sides are parsed from yyyy-MM text, so each is midnight on the first of its month,
        // and equal Dates mean the same year and month. Any exception is swallowed and gives
        // false.
        boolean is = false;
        Calendar rightNow = Calendar.getInstance();
        rightNow.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        Calendar currentMonth = Calendar.getInstance();
        currentMonth.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM");
        try {
            rightNow.setTime(sim.parse(year + "-" + month));
            currentMonth.setTime(sim.parse(sim.format(new Date())));
            if (rightNow.getTime().equals(currentMonth.getTime())) {
                is = true;
            }
        } catch (Exception ex) {
        }
        return is;
    }

    public static Date getToday() {
        // Returns midnight of the current day by formatting and reparsing with yyyy-MM-dd.
        Date now = new Date();
        Calendar rightNow = Calendar.getInstance();
        rightNow.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        rightNow.setTime(now);
        SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd");
        try {
            now = sim.parse(sim.format(now));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return now;
    }


    /**
     * 当前月 的首天日期
     *
     * @return
     */

    public static Date getFirstDayOfMonth() {
        Date now = new Date();
        Calendar rightNow = Calendar.getInstance();
        rightNow.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        rightNow.setTime(now);
        // The calendar moves to day 1 of the current month in GMT+8, and the format round trip
        // then drops the time of day.
        rightNow.set(Calendar.DAY_OF_MONTH, 1);
        SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd");
        try {
            now = sim.parse(sim.format(rightNow.getTime()));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return now;
    }


    /**
     * Pairs a date with whether it is predicted (prediction, 0) or recorded (real, 1); the
     * constructor accepts any int as the type.
     */
    public static class DateWrap {
        public static final int prediction = 0;
        public static final int real = 1;

        private Date date;
        private int type = prediction;

        public DateWrap(Date date, int type) {
            this.date = date;
            this.type = type;

        }

        /**
         * Returns a new Date on each call, so a caller changing the returned object does not
         * change the wrapped one. A null wrapped date throws NullPointerException here.
         */
        public Date getDate() {
            return new Date(date.getTime());

        }

        public int getType() {
            return type;
        }

    }
}
