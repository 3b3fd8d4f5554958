/*
 * Stores sleep records through a content provider and builds day, week and month summaries from
 * them. Structure names the table, its columns and the creation SQL that DataBaseHelper runs.
 * save2DB inserts a record, or, when a row with the same account and time exists, updates only its
 * roll-over count. The range-sum and first-sleep queries read one account's rows whose time lies
 * in a window. getRangeData, getRangeWeekSum and getRangeMonthSum walk calendar days in the GMT+8
 * zone, call SleepEngine.count once per day, and return their lists oldest first.
 */
package com.zalnetec.yili.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zalnetec.yili.ble.model.Sleep;
import com.zalnetec.yili.common.Constant;
import com.zalnetec.yili.engine.SleepEngine;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * 睡眠表
 */
public class SleepTable {

    /**
     * Column names and SQL for the sleep table, shared by the insert, update and query code below.
     */
    public static class Structure implements BaseColumns {
        public static final Uri CONTENT_URI = Uri.parse("content://"
                + DBConstant.AUTHORITY + "/" + DBConstant.SLEEP_TABLE);
        public static final String TABLE_NAME = "sleepTable";

        public static final String _ID = "_id";
        public static final String ACCOUNT = "account";
        public static final String YEAR = "year";
        public static final String MONTH = "month";
        public static final String DAY = "day";
        /**
         * Maps to the column named "hour".
         */
        public static final String HORU = "hour";
        public static final String MINUTE = "minute";
        public static final String ROLL_OVER = "roll_over";
        public static final String DATE = "date";
        public static final String TIME = "time";
        public static final String UPLOADED = "uploaded";

        /**
         * Creates columns in the same order they are declared above; date and time are typed
         * DATETIME.
         */
        public static final String TABLE_CREATE_SQL = "CREATE TABLE "
                + TABLE_NAME + "( " + _ID
                + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," + ACCOUNT
                + " TEXT," + YEAR + "  INTEGER," + MONTH + "  INTEGER," + DAY
                + "  INTEGER," + HORU + "  INTEGER," + MINUTE + "  INTEGER,"
                + ROLL_OVER + "  INTEGER," + DATE + " DATETIME," + TIME
                + " DATETIME," + UPLOADED + " INTEGER "
                + ");";

    }

    private int rowid;
    private Sleep sleep;
    private boolean uploaded;

    /**
     * Rows are matched on account and time, both passed as strings, so one account keeps one row
     * per timestamp.
     */
    public static void save2DB(ContentResolver resolver, Sleep sleep) {
        ContentValues values = new ContentValues();

        // Roll-over is the only value in the update branch; the insert branch adds the remaining
        // columns to this same object.
        values.put(Structure.ROLL_OVER, sleep.getRoll_over());
        String whereStr = Structure.ACCOUNT + "=?" + " AND "
                + Structure.TIME + "=?";
        Cursor c = null;
        try {
            // 先查询，已有记录则更新，否则新建
            c = resolver.query(Structure.CONTENT_URI, null, whereStr, new String[]{"" + sleep.getAccount(), "" + sleep.getTime()}, null);
            // A matching row keeps its date fields and uploaded flag; only roll_over is
            // overwritten.
            if (c != null && c.getCount() > 0) {
                // 相同时间的数据更新翻身次数
                resolver.update(Structure.CONTENT_URI, values, whereStr, new String[]{"" + sleep.getAccount(), "" + sleep.getTime()});
            } else {
                values.put(Structure.ACCOUNT, sleep.getAccount());
                values.put(Structure.YEAR, sleep.getYear());
                values.put(Structure.MONTH, sleep.getMonth());
                values.put(Structure.DAY, sleep.getDay());
                values.put(Structure.HORU, sleep.getHour());
                values.put(Structure.MINUTE, sleep.getMinute());
                values.put(Structure.DATE, sleep.getDate());
                values.put(Structure.TIME, sleep.getTime());
                // New rows start with uploaded set to 0.
                values.put(Structure.UPLOADED, 0);
                // 新建
                resolver.insert(Structure.CONTENT_URI, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the cursor on every path, including after an exception.
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Returns 0 for Sunday through 6 for Saturday, evaluated in GMT+8.
     */
    private static int getWeekOfDate(Date date) {
        int w = 0;
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone(Constant.TIME_ZONE));
        cal.setTime(date);
        w = cal.get(Calendar.DAY_OF_WEEK) - 1; // 减1  从0开始
        return w;
    }

    /**
     * Returns the 1-based day of the month in GMT+8.
     */
    private static int getDayOfMonth(Date date) {
        int w = 0;
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone(Constant.TIME_ZONE));
        cal.setTime(date);
        w = cal.get(Calendar.DAY_OF_MONTH);
        return w;
    }

    public SleepTable() {
        super();
    }

    public Sleep getSleep() {
        return sleep;
    }

    public int getRowid() {
        return rowid;
    }

  /*
     * 查询截至今天最近days天的每天的睡眠统计信息
	 */

    public static List<SleepEngine.SleepSumInfo> getRangeData(Context context, int days, String account) {
        List<SleepEngine.SleepSumInfo> data = new ArrayList<SleepEngine.SleepSumInfo>();
        // Counts down so that the list runs oldest first; with days = 3 it holds two days ago,
        // yesterday, then today.
        for (int i = days - 1; i >= 0; i--) {
            Calendar curr = Calendar.getInstance();
            curr.setTimeZone(TimeZone.getTimeZone(Constant.TIME_ZONE));
            if (i > 0) {
                // Calendar is lenient, so subtracting past day 1 rolls back into the previous
                // month.
                curr.set(Calendar.DATE, curr.get(Calendar.DATE) - i);
            }
            Date date = curr.getTime();
            // One summary is produced per day and added whatever its content, so the list always
            // has exactly days entries.
            SleepEngine.SleepSumInfo one = SleepEngine.count(context, date);
            data.add(one);
        }
        return data;
    }

    /*
     * 查询截至本周最近weeks周的每一周的每天的睡眠统计信息
	 */

    public static List<List<SleepEngine.SleepSumInfo>> getRangeWeekSum(Context context, int weeks, boolean bSundayFirst, String account) {
        List<List<SleepEngine.SleepSumInfo>> datas = new ArrayList<List<SleepEngine.SleepSumInfo>>();
        // Today's weekday in GMT+8, 0 for Sunday, taken once for all weeks.
        int curr = getWeekOfDate(new Date());
        for (int i = weeks - 1; i >= 0; i--) {
            // move reaches the first day of week i. On a Wednesday (curr 3) with i =
            // 1, it goes back 10 days to last week's Sunday, or 9 days to its Monday when
            // bSundayFirst is false.
            int move = bSundayFirst ? (i * 7 + curr) : (i * 7 + (curr + 6) % 7);
            // Ends at 6, so the inner loop over 0..6 covers seven days.
            int iCollect = 7;
            --iCollect;
            Calendar currTime = Calendar.getInstance();
            currTime.setTimeZone(TimeZone.getTimeZone(Constant.TIME_ZONE));
            // This and each past week start at their first day, move days back.
            currTime.set(Calendar.DATE, currTime.get(Calendar.DATE) - move);
            List<SleepEngine.SleepSumInfo> data = new ArrayList<SleepEngine.SleepSumInfo>();
            // For the current week the seven days include any days after today.
            for (int j = 0; j <= iCollect; j++) {
                SleepEngine.SleepSumInfo sum = SleepEngine.count(context, currTime.getTime());
                // Only valid summaries are kept, so a week's list may hold fewer than seven
                // entries or none.
                if (sum.valid) {
                    data.add(sum);
                }
                // Steps one day forward; add rolls across month ends.
                currTime.add(Calendar.DATE, 1);
            }
            datas.add(data);
        }
        return datas;
    }

    /*
     * 返回截至本月最近months个月的每天的睡眠统计信息
	 */

    public static List<List<SleepEngine.SleepSumInfo>> getRangeMonthSum(Context context, int months, String account) {
        List<List<SleepEngine.SleepSumInfo>> datas = new ArrayList<List<SleepEngine.SleepSumInfo>>();
        // Taken once and used to stop the current month at today.
        int curr = getDayOfMonth(new Date()); // 今天是几号
        for (int i = months - 1; i >= 0; i--) {
            Calendar currTime = Calendar.getInstance();
            currTime.setTimeZone(TimeZone.getTimeZone(Constant.TIME_ZONE));
            // Each month starts again from today, so earlier iterations do not shift later ones.
            currTime.setTime(new Date());

            if (i > 0) {
                // For a day such as the 31st, add clamps to the target month's last day before it
                // is reset to the 1st.
                currTime.add(Calendar.MONTH, -i); // 当前月份减去i返回
                currTime.set(Calendar.DATE, 1); // 修改为当前月份1号
            } else {
                currTime.set(Calendar.DATE, 1); // 修改为当前月份1号
            }
            // The clone keeps the first of the month as the start day, while currTime moves on to
            // find the last day to collect.
            Calendar currTimeClone = (Calendar) currTime.clone();

            if(i>0){
                // Moves to the next month's 1st and then back one day, giving the month's last
                // day; for February 2024 that is the 29th, so 29 days are read.
                currTime.add(Calendar.MONTH,1);
                currTime.set(Calendar.DATE, 1);
                currTime.add(Calendar.DATE,-1);
            }else{
                // In the current month collection ends at today, so on the 10th ten days are read.
                currTime.set(Calendar.DATE, curr); // 月份当前天
            }
            int iCollect = currTime.get(Calendar.DAY_OF_MONTH);

            List<SleepEngine.SleepSumInfo> data = new ArrayList<SleepEngine.SleepSumInfo>();
            // As in the week version, days with invalid summaries are dropped, so the list length
            // can be below iCollect.
            for (int j = 1; j <= iCollect; j++) {
                SleepEngine.SleepSumInfo sum = SleepEngine.count(context, currTimeClone.getTime());
                if (sum.valid) {
                    data.add(sum);
                }
                currTimeClone.add(Calendar.DATE, 1);
            }

            datas.add(data);
        }
       return datas;
    }

    /*
     * 查询开始时间到结束时间内最早一条记录的翻身次数，无数据返回-1
     */
    public static int getRangeSum(ContentResolver resolver, Date begTime, Date endTime, String account) {
        // Stays -1 when no row falls in the window.
        int data = -1;
        // The window includes begTime and excludes endTime; both bounds are compared as
        // millisecond values passed as strings.
        String whereStr = Structure.ACCOUNT + "=?"
                + " AND "
                + Structure.TIME + " >=?"
                + " AND "
                + Structure.TIME + "<?";
        String[] whereSelection = new String[]{" sum(" + Structure.ROLL_OVER + ") as total"};
        Cursor c = null;
        try {
            // 按时间升序排序，获取最早的数据翻身数据
            c = resolver.query(Structure.CONTENT_URI, null, whereStr, new String[]{"" + account, "" + begTime.getTime(), "" + endTime.getTime()}, Structure.TIME + " asc");
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                // Reads roll_over from the first row in ascending time order, not a sum across
                // rows.
                data = c.getInt(c.getColumnIndex(Structure.ROLL_OVER));
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return data;
    }

    /*
     * 查询开始时间到结束时间内翻身次数的总和，无数据返回-1
     */
    public static int getRangeSum2(ContentResolver resolver, Date begTime, Date endTime, String account) {
        // -1 means no rows matched, which keeps it distinct from rows whose counts add up to 0.
        int data = -1;
        String whereStr = Structure.ACCOUNT + "=?"
                + " AND "
                + Structure.TIME + " >=?"
                + " AND "
                + Structure.TIME + "<?";

        Cursor c = null;
        try {
            // 按时间升序排序，累加每条记录的翻身次数
            c = resolver.query(Structure.CONTENT_URI, null, whereStr, new String[]{"" + account, "" + begTime.getTime(), "" + endTime.getTime()}, Structure.TIME + " asc");
            if (c != null && c.getCount() > 0) {
                int total=0;
                // The cursor starts before the first row, so moveToNext visits every row; counts
                // of 3, 0 and 5 give 8.
                while (c.moveToNext()) {
                    total += c.getInt(c.getColumnIndex(Structure.ROLL_OVER));
                }
                data = total;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return data;
    }


    /*
     * 查询开始时间到结束时间内的第一次睡眠信息，无数据返回null
     */
    public static Sleep getFirstSleep(ContentResolver resolver, Date begTime, Date endTime, String account) {
        Sleep sleep = null;
        // Unlike the two sum queries, this window includes endTime.
        String whereStr = Structure.ACCOUNT + "=?"
                + " AND "
                + Structure.TIME + " >=?"
                + " AND "
                + Structure.TIME + "<=?";
        Cursor c = null;
        try {
            // 按时间升序排序，获取最早的数据翻身数据
            c = resolver.query(Structure.CONTENT_URI, null, whereStr, new String[]{"" + account, "" + begTime.getTime(), "" + endTime.getTime()}, Structure.TIME + " asc");
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
            } else {
                // The finally block still closes the cursor on this early return.
                return sleep;
            }
            int year = c.getInt(c.getColumnIndex(Structure.YEAR));
            int month = c.getInt(c.getColumnIndex(Structure.MONTH));
            int day = c.getInt(c.getColumnIndex(Structure.DAY));
            int hour = c.getInt(c.getColumnIndex(Structure.HORU));
            int minute = c.getInt(c.getColumnIndex(Structure.MINUTE));
            int roll_over = c.getInt(c.getColumnIndex(Structure.ROLL_OVER));
            // Only decoded fields are stored in the table, so the Sleep gets a fresh two-byte
            // array in place of raw frame bytes.
            sleep = new Sleep(year, month, day, hour, minute, roll_over, new byte[2]);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return sleep;
    }

}
