/*
 * Keeps per-account step records in a content-provider table and reads them back for today, for a
 * span of days, and as week or month totals. Writes go through save2DB, which updates the row
 * matching account and TIME or inserts a new one with UPLOADED 0. Each reader builds millisecond
 * bounds from the current date and binds them as selection strings against TIME. Each reader
 * closes its cursor in a finally block. Exceptions are printed and swallowed, so callers get null,
 * an empty list or a short list instead of an error.
 */
package com.zalnetec.yili.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import com.zalnetec.yili.ble.model.Today;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Instances are created only by getRangeData, one per row, pairing the decoded Today with that
 * row's id and upload flag.
 */
public class TodayTable {

    public Today today;
    public boolean uploaded;
    public int rowid;

    /**
     * Upserts one record keyed on account plus TIME, where TIME is today.getDate(). The query only
     * chooses between update and insert. An update rewrites ACCOUNT, HOUR, STEP and TOTAL and
     * leaves YEAR, MONTH, DAY, TIME and UPLOADED as stored, so a row already marked uploaded keeps
     * that flag when new counts arrive.
     */
    public static void save2DB(ContentResolver cr, Today today) {
        ContentValues values = new ContentValues();
        values.put(TodayTable.Structure.ACCOUNT, today.getAccount());
        values.put(TodayTable.Structure.HOUR, today.getHour());
        values.put(TodayTable.Structure.STEP, today.getStep());
        values.put(TodayTable.Structure.TOTAL, today.getAll());
        String where = TodayTable.Structure.ACCOUNT + "=? AND " + TodayTable.Structure.TIME + "=?";
        Cursor cursor = null;
        try {
            cursor = cr.query(TodayTable.Structure.CONTENT_URI, null, where, new String[]{today.getAccount() + "", today.getDate() + ""}, null);
            if (cursor != null && cursor.getCount() > 0) {
                cr.update(Structure.CONTENT_URI,
                        values,
                        where,
                        new String[]{today.getAccount() + "", today.getDate() + ""});
            } else {
                // Only a new row gets the date parts, the TIME key and UPLOADED 0.
                values.put(TodayTable.Structure.YEAR, today.getYear());
                values.put(TodayTable.Structure.MONTH, today.getMonth());
                values.put(TodayTable.Structure.DAY, today.getDay());
                values.put(TodayTable.Structure.HOUR, today.getHour());
                values.put(TodayTable.Structure.TIME, today.getDate());
                values.put(TodayTable.Structure.UPLOADED, 0);
                cr.insert(Structure.CONTENT_URI, values);
            }
        } catch (Exception e) {
            // Failures in query, update or insert are only printed, so the caller cannot tell that
            // nothing was stored.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns the first row whose TIME equals the start of the current day, as a Today. Returns
     * null when there is no such row or anything throws. The upload flag and row id are not read.
     */
    public static Today getToadyData(ContentResolver cr, String account) {
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        Date currentDate = new Date();
        currentDate.setHours(23);
        currentDate.setMinutes(59);
        currentDate.setSeconds(59);
        try {
            // Formatting with a date-only pattern and parsing back drops the time of day, so the
            // 23:59:59 set above does not survive. currentDate becomes 00:00:00.000 local time
            // today, and only rows whose TIME holds exactly that value match.
            currentDate = sf.parse(sf.format(currentDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String where = TodayTable.Structure.ACCOUNT + "=? AND "+TodayTable.Structure.TIME + "=?";
        Cursor cursor = null;
        try {
            cursor = cr.query(TodayTable.Structure.CONTENT_URI, null, where, new String[]{account+"",currentDate.getTime()+""}, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                int year = cursor.getInt(cursor.getColumnIndex(TodayTable.Structure.YEAR));
                int month = cursor.getInt(cursor.getColumnIndex(TodayTable.Structure.MONTH));
                int day = cursor.getInt(cursor.getColumnIndex(TodayTable.Structure.DAY));
                int hour = cursor.getInt(cursor.getColumnIndex(TodayTable.Structure.HOUR));
                int step = cursor.getInt(cursor.getColumnIndex(TodayTable.Structure.STEP));
                int all = cursor.getInt(cursor.getColumnIndex(TodayTable.Structure.TOTAL));
                return new Today(year,month,day,hour,step,all);
            } else {
                return null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return  null;
    }

    /**
     * Returns the account's rows from the start of the day period days ago through the end of
     * today, in ascending TIME order, each with its row id and upload flag. The list is empty when
     * nothing matches. If an exception interrupts the loop, the list holds only the rows read so
     * far.
     */
    public static List<TodayTable> getRangeData(ContentResolver cr, int period, String account) {
        List<TodayTable> rangeData = new ArrayList<>();
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date currentDate = new Date();
        currentDate.setHours(23);
        currentDate.setMinutes(59);
        currentDate.setSeconds(59);
        try {
            // The round trip through a second-precision pattern clears the milliseconds that new
            // Date() carries, so the upper bound is exactly 23:59:59.000 today.
            currentDate = sf.parse(sf.format(currentDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        calendar.setTime(currentDate);
        calendar.add(Calendar.DAY_OF_MONTH, -period);

        Date beforeDate = calendar.getTime();
        beforeDate.setHours(0);
        beforeDate.setMinutes(0);
        beforeDate.setSeconds(0);
        try {
            beforeDate = sf.parse(sf.format(beforeDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The lower bound is exclusive. With period 7 on the 10th, the bounds are the 3rd 00:00:00
        // and the 10th 23:59:59. A row keyed at midnight on the 3rd is left out, so midnight-keyed
        // rows give the 4th to the 10th, seven days.
        String where = TodayTable.Structure.ACCOUNT + " =? AND " + TodayTable.Structure.TIME + " >? AND " + TodayTable.Structure.TIME + "<=?";
        Cursor cursor = null;
        try {
            cursor = cr.query(TodayTable.Structure.CONTENT_URI, null, where, new String[]{account + "", beforeDate.getTime() + "", currentDate.getTime() + ""}, TodayTable.Structure.TIME + " asc");
            while (cursor.moveToNext()) {
                TodayTable table = new TodayTable();
                table.rowid = cursor.getInt(cursor.getColumnIndex(Structure._ID));
                // Any nonzero UPLOADED value counts as uploaded.
                table.uploaded = cursor.getInt(cursor.getColumnIndex(Structure.UPLOADED)) == 0 ? false : true;
                int year = cursor.getInt(cursor.getColumnIndex(TodayTable.Structure.YEAR));
                int month = cursor.getInt(cursor.getColumnIndex(TodayTable.Structure.MONTH));
                int day = cursor.getInt(cursor.getColumnIndex(TodayTable.Structure.DAY));
                int hour = cursor.getInt(cursor.getColumnIndex(TodayTable.Structure.HOUR));
                int step = cursor.getInt(cursor.getColumnIndex(TodayTable.Structure.STEP));
                int all = cursor.getInt(cursor.getColumnIndex(TodayTable.Structure.TOTAL));
                Today today = new Today(year, month, day, hour, step, all);
                table.today = today;
                Log.d("SQL", today.toString());
                rangeData.add(table);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return rangeData;
    }

    // One summed total per week, oldest week first
    public static List<Integer> getRangeWeekSum(ContentResolver cr, int period, boolean isSunStart, String account) {
        // Returns period totals, each the sum of TOTAL over seven days from the first day's
        // 00:00:00 to the last day's 23:59:59, with the current week last. A week whose query
        // throws adds nothing, so the list can be shorter than period.
        List<Integer> rangeData = new ArrayList<>();
        Date currentDate = new Date();
        currentDate.setHours(23);
        currentDate.setMinutes(59);
        currentDate.setSeconds(59);
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // todayWeek counts days since Sunday, from 0 on Sunday to 6 on Saturday.
        int todayWeek = getWeekOfDate(currentDate);
        Date endDate;
        Date beginDate;
        Calendar calendar;
        for (int i = period - 1; i >= 0; i--) {
            // forward is how many days back week i starts. On a Wednesday todayWeek is 3. With
            // Sunday starts, i = 0 gives 3 and i = 1 gives 10. With Monday starts, (3 + 6) % 7 = 2
            // reaches Monday, and on a Sunday (0 + 6) % 7 = 6.
            int forward = i * 7 + todayWeek;
            if (!isSunStart)
                forward = i * 7 + (todayWeek + 6) % 7;
            // A fresh Calendar on each pass starts from the current moment, so forward is measured
            // from today and not from the previous week.
            calendar = Calendar.getInstance();
            calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            // A lenient Calendar carries a zero or negative day into the previous month. On the
            // 3rd, going back 10 gives day -7, which becomes the 24th of a 31-day month.
            calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - forward);
            beginDate = calendar.getTime();
            beginDate.setHours(0);
            beginDate.setMinutes(0);
            beginDate.setSeconds(0);
            try {
                beginDate = sf.parse(sf.format(beginDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Weeks end 6 days after their start, at 23:59:59.
            calendar.add(Calendar.DAY_OF_MONTH, 6);

            endDate = calendar.getTime();
            endDate.setHours(23);
            endDate.setMinutes(59);
            endDate.setSeconds(59);
            try {
                endDate = sf.parse(sf.format(endDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            String where = TodayTable.Structure.ACCOUNT + " =? AND " + TodayTable.Structure.TIME + " >=? AND " + TodayTable.Structure.TIME + "<=?";
            Cursor cursor = null;
            try {
                // A single sum() column makes the query one aggregate per week, read back under
                // the TOTAL alias.
                String[] cols = {" sum(" + TodayTable.Structure.TOTAL + ") as " + TodayTable.Structure.TOTAL};
                cursor = cr.query(TodayTable.Structure.CONTENT_URI, cols, where, new String[]{account + "", beginDate.getTime() + "", endDate.getTime() + ""}, TodayTable.Structure.TIME + " asc");

                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    int all = cursor.getInt(cursor.getColumnIndex(TodayTable.Structure.TOTAL));
                    rangeData.add(all);
                } else {
                    // Reached only when the cursor holds no rows; 0 keeps that week's slot in the
                    // list.
                    rangeData.add(0);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

        }
        return rangeData;
    }

    // One summed total per month, oldest month first
    public static List<Integer> getRangeMonthSum(ContentResolver cr, int period, String account) {
        // Returns period totals, one per calendar month, oldest first. Earlier months span their
        // 1st to their last day, and the current month spans its 1st to today. A month whose query
        // throws adds nothing.
        List<Integer> rangeData = new ArrayList<>();
        Date currentDate = new Date();
        currentDate.setHours(23);
        currentDate.setMinutes(59);
        currentDate.setSeconds(59);
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Today's day of month ends the range for the current month.
        int todayDayOfMonth = getDayOfMonth(currentDate);
        Date endDate;
        Date beginDate;
        Calendar calendar;
        // With period = 3 on 15 March, the ranges are 1–31 January, 1–28 or 29 February, then 1–15
        // March.
        for (int i = period - 1; i >= 0; i--) {
            calendar = Calendar.getInstance();
            calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            if (i > 0) {
                // Going back i months before setting day 1 keeps long months valid. On 31 March,
                // -1 month clamps to 28 or 29 February, and day 1 then gives 1 February.
                calendar.add(Calendar.MONTH, -i);
                calendar.set(Calendar.DAY_OF_MONTH, 1);
            } else
                calendar.set(Calendar.DAY_OF_MONTH, 1);
            beginDate = calendar.getTime();
            beginDate.setHours(0);
            beginDate.setMinutes(0);
            beginDate.setSeconds(0);
            try {
                beginDate = sf.parse(sf.format(beginDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (i > 0) {
                // Moving to the 1st of the next month and stepping back one day reaches the
                // month's last day without knowing its length. 1 February becomes 1 March, then 28
                // or 29 February.
                calendar.add(Calendar.MONTH, 1);
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                calendar.add(Calendar.DAY_OF_MONTH, -1);
            } else
                calendar.set(Calendar.DAY_OF_MONTH, todayDayOfMonth);

            endDate = calendar.getTime();
            endDate.setHours(23);
            endDate.setMinutes(59);
            endDate.setSeconds(59);
            try {
                endDate = sf.parse(sf.format(endDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            String where = TodayTable.Structure.ACCOUNT + " =? AND " + TodayTable.Structure.TIME + " >=? AND " + TodayTable.Structure.TIME + "<=?";
            Cursor cursor = null;
            try {
                String[] cols = {" sum(" + TodayTable.Structure.TOTAL + ") as " + TodayTable.Structure.TOTAL};
                // Bounds are inclusive here; the aggregate and the 0 fallback work as in
                // getRangeWeekSum.
                cursor = cr.query(TodayTable.Structure.CONTENT_URI, cols, where, new String[]{account + "", beginDate.getTime() + "", endDate.getTime() + ""}, TodayTable.Structure.TIME + " asc");

                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    int all = cursor.getInt(cursor.getColumnIndex(TodayTable.Structure.TOTAL));
                    rangeData.add(all);
                } else {
                    rangeData.add(0);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return rangeData;
    }

    /**
     * Maps DAY_OF_WEEK, which runs from 1 for Sunday to 7 for Saturday, onto 0 to 6, reading the
     * date in GMT+8.
     */
    private static int getWeekOfDate(Date dt) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        calendar.setTime(dt);
        return calendar.get(Calendar.DAY_OF_WEEK) - 1;
    }

    /**
     * Reads the day of month in the default time zone.
     */
    private static int getDayOfMonth(Date dt) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dt);
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    public Today getToday() {
        return today;
    }

    public int getRowid() {
        return rowid;
    }

    /**
     * Column names, content URI and CREATE statement for the step table.
     */
    public static class Structure implements BaseColumns {
        public static final String ACCOUNT = "account";
        public static final String YEAR = "year";
        public static final String HOUR = "hour";
        public static final String STEP = "step";
        public static final String DAY = "day";
        public static final String MONTH = "month";
        public static final String TOTAL = "total";
        /**
         * In SQLite a DATETIME column has NUMERIC affinity, so the millisecond strings bound by
         * the readers compare with it as numbers.
         */
        public static final String TIME = "time";
        /**
         * 0 means not uploaded; save2DB writes it only on insert.
         */
        public static final String UPLOADED = "uploaded";
        public static final String _ID = "_id";
        public static final String TABLE_NAME = "todayStepTable";
        public static final Uri CONTENT_URI = Uri.parse("content://com.zalnetec.yili.provider/" + TABLE_NAME);
        public static final String TABLE_CREATE_SQL = "CREATE TABLE " +
                TABLE_NAME + "( " + _ID + " " +
                "INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                ACCOUNT + " TEXT," +
                YEAR + "  INTEGER," +
                MONTH + "  INTEGER," +
                DAY + "  INTEGER," +
                HOUR + "  INTEGER," +
                STEP + "  INTEGER," +
                TOTAL + "  INTEGER," +
                TIME + " DATETIME," +
                UPLOADED + " INTEGER );";
    }
}
