/*
 * Stores step-count samples for each account in a table reached through a content provider, and
 * sums them over days, weeks, months and custom windows. save2DB writes one row per account and
 * TIME value. Each read method builds its time bounds, queries rows whose TIME lies between two
 * epoch-millisecond values, and either takes a SQL sum or walks the rows. The variants ending in 2
 * split each window into run and walk totals by comparing every row's step count with
 * Constant.WALK_MAX_PER_HOUR. List results come back oldest window first, and query exceptions are
 * printed rather than thrown.
 */
package com.zalnetec.yili.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.zalnetec.yili.ble.model.Step;
import com.zalnetec.yili.common.Constant;
import com.zalnetec.yili.entity.response.User;
import com.zalnetec.yili.util.DateUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class StepTable {

	public int rowid;
	public boolean uploaded;
	public int run;
	public int walk;

	public int getRowid() {
		return this.rowid;
	}

	/**
	 * Column names, the create statement and the provider URI shared by every query below.
	 */
	public static class Structure implements BaseColumns {
		// 表名
		public static final String TABLE_NAME = "stepTable";
		// 表字段:
		public static final String _ID = "_id";
		public static final String ACCOUNT = "account";
		public static final String YEAR = "year";
		public static final String MONTH = "month";
		public static final String DAY = "day";
		public static final String HOUR = "hour";
		public static final String STEP = "step";
		public static final String DATE = "date";
		/**
		 * Every query compares TIME with Date.getTime() values sent as strings, so rows are
		 * expected to hold TIME as epoch milliseconds. SQLite gives a DATETIME column numeric
		 * affinity, which turns those string arguments into numbers for the comparison.
		 */
		public static final String TIME = "time";
		public static final String UPLOADED = "uploaded";

		public static final Uri CONTENT_URI = Uri
				.parse("content://com.zalnetec.yili.provider/stepTable");

		public static final String TABLE_CREATE_SQL = "CREATE TABLE stepTable"
				+ "( "
				+ _ID
				+ " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
				+ ACCOUNT
				+ " TEXT,"
				+ YEAR
				+ "  INTEGER,"
				+ MONTH
				+ "  INTEGER,"
				+ DAY
				+ "  INTEGER,"
				+ HOUR
				+ "  INTEGER,"
				+ STEP
				+ "  INTEGER,"
				+ DATE
				+ "  INTEGER," + TIME + " DATETIME," + UPLOADED + " INTEGER );";
	}

	/**
	 * Upserts one sample keyed by account and TIME. If a row already exists, only its STEP value
	 * is overwritten and its other columns, including UPLOADED, keep their values. Otherwise a
	 * full row is inserted with UPLOADED set to 0.
	 */
	public static void save2DB(ContentResolver contentResolver, Step step) {

		ContentValues values = new ContentValues();
		// STEP is put first so the same ContentValues can serve both paths; the insert path adds
		// the remaining columns to it.
		values.put(Structure.STEP, step.getStep());
		// INSERT OR UPDATE？
		Cursor cursor = null;
		try {
			cursor = contentResolver.query(Structure.CONTENT_URI, null,
					Structure.ACCOUNT + "=? AND " + Structure.TIME + "=?",
					new String[] { step.getAccount() + "",
							step.getTime() + "" }, null);
			// Any existing row counts as a match, so several rows sharing account and TIME would
			// all be updated together.
			if (cursor != null && cursor.getCount() > 0) {
				contentResolver.update(Structure.CONTENT_URI, values,
						Structure.ACCOUNT + "=? AND " + Structure.TIME + "=?",
						new String[] { step.getAccount() + "",
								step.getTime() + "" });
			} else {
				values.put(Structure.ACCOUNT, step.getAccount());
				values.put(Structure.YEAR, step.getYear());
				values.put(Structure.MONTH, step.getMonth());
				values.put(Structure.DAY, step.getDay());
				values.put(Structure.HOUR, step.getHour());
				values.put(Structure.DATE, step.getDate());
				values.put(Structure.TIME, step.getTime());
				values.put(Structure.UPLOADED, 0);
				contentResolver.insert(Structure.CONTENT_URI, values);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * Returns one Step per DATE value in the last dayRange days, today included, with STEP summed
	 * per date. Each Step gets hour 23 and an empty two-byte array. For example, dayRange 7 moves
	 * the start back 6 days to midnight, so the window covers 7 calendar days.
	 */
	public static List<Step> getRangeData(ContentResolver contentResolver,
			int dayRange, String account) {
		List<Step> data = new ArrayList<Step>();

		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		// The end bound is set through deprecated Date setters, which use the device's default
		// time zone. The begin bound below is computed in GMT+8.
		Date endDate = new Date();
		endDate.setHours(23);
		endDate.setMinutes(59);
		endDate.setSeconds(59);
		try {
			// Formatting and reparsing with a pattern that stops at seconds drops the
			// milliseconds, so the bound falls on a whole second.
			endDate = sf.parse(sf.format(endDate));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		Calendar cal = Calendar.getInstance();
		cal.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		cal.setTime(new Date());
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		// Subtracting dayRange - 1 days keeps today inside the range: dayRange 1 gives a window
		// from today's midnight only.
		cal.add(Calendar.DATE, -dayRange + 1);
		Date beginDate = cal.getTime();
		try {
			beginDate = sf.parse(sf.format(beginDate));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// The GROUP BY clause is carried inside the selection text, so the query returns one
		// summed row per DATE value instead of one row per sample.
		String whereStr = Structure.ACCOUNT + " =? AND " + Structure.TIME
				+ " >=? AND " + Structure.TIME + "<=? " + "GROUP BY ("
				+ Structure.DATE + ")";
		String[] projection = { Structure.YEAR, Structure.MONTH, Structure.DAY,
				Structure.DATE, "sum (" + Structure.STEP + ") AS total " };
		Cursor cursor = null;
		try {
			cursor = contentResolver.query(Structure.CONTENT_URI, projection,
					whereStr, new String[] { account + "",
							"" + beginDate.getTime(), "" + endDate.getTime() },
					Structure.TIME + " asc");
			while (cursor.moveToNext()) {
				int year = cursor.getInt(cursor.getColumnIndex(Structure.YEAR));
				int month = cursor.getInt(cursor
						.getColumnIndex(Structure.MONTH));
				int day = cursor.getInt(cursor.getColumnIndex(Structure.DAY));
				int step = cursor.getInt(cursor.getColumnIndex("total"));
				// The hour 23 and the zeroed two-byte array are fixed values; only year, month,
				// day and the summed total come from the row.
				Step stepEntry = new Step(year, month, day, 23, step,
						new byte[2]);
				data.add(stepEntry);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return data;
	}

	/**
	 * Builds one StepSum per day for the last dayRange days, oldest first, by running one query
	 * per day. If a query throws, that day adds no entry, so the list can be shorter than
	 * dayRange.
	 */
	public static List<StepSum> getRangeData2(ContentResolver contentResolver,
			int dayRange, String account) {
		List<StepSum> data = new ArrayList<StepSum>();

		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		for (int i = dayRange - 1; i >= 0; i--) {
			Calendar cal = Calendar.getInstance();
			cal.setTimeZone(TimeZone.getTimeZone("GMT+8"));
			cal.setTime(new Date());
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			// i counts down from dayRange - 1 to 0, so the list starts with the oldest day and
			// ends with today.
			cal.add(Calendar.DATE, -i);
			Date beginDate = cal.getTime();
			cal.set(Calendar.HOUR_OF_DAY, 23);
			cal.set(Calendar.MINUTE, 59);
			cal.set(Calendar.SECOND, 59);
			// The end bound is not reparsed, so it keeps the milliseconds that
			// Calendar.getInstance took from the current time.
			Date endDate = cal.getTime();
			try {
				beginDate = sf.parse(sf.format(beginDate));
			} catch (ParseException e) {
				e.printStackTrace();
			}

			String whereStr = Structure.ACCOUNT + " =? AND " + Structure.TIME
					+ " >=? AND " + Structure.TIME + "<=? ";
			Cursor cursor = null;
			try {
				cursor = contentResolver.query(Structure.CONTENT_URI, null,
						whereStr, new String[] { account + "",
								"" + beginDate.getTime(),
								"" + endDate.getTime() }, Structure.TIME
								+ " asc");

				StepSum ss = new StepSum();
				// An empty day still adds a zeroed StepSum, keeping one entry per day. The
				// continue inside try still runs the finally block, so the cursor is closed.
				if (cursor == null || cursor.getCount() == 0) {
					data.add(ss);
					continue;
				}

				while (cursor.moveToNext()) {
					int step = cursor
							.getInt(cursor.getColumnIndex(Structure.STEP));
					// Each row is classified on its own: a row above the per-hour walking limit
					// adds all its steps to run, and any other row adds to walk.
					if (step > Constant.WALK_MAX_PER_HOUR) {
						ss.run += step;
					} else {
						ss.walk += step;
					}
				}
				data.add(ss);
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}
		}
		return data;
	}

	/**
	 * Converts Calendar's DAY_OF_WEEK (Sunday = 1) to 0 for Sunday up to 6 for Saturday, read in
	 * GMT+8.
	 */
	private static int getWeekOfDate(Date dt) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		cal.setTime(dt);
		return cal.get(Calendar.DAY_OF_WEEK) - 1;
	}

	/**
	 * Returns one summed step total per week for rangeWeek weeks, oldest first, ending with the
	 * current week. A week runs from its first day at 00:00:00 to six days later at 23:59:59.
	 */
	public static List<Integer> getRangeWeekSum(
			ContentResolver contentResolver, int rangeWeek,
			boolean weekStartWithSunday, String account) {
		List<Integer> data = new ArrayList<Integer>();

		Date endDate = new Date();
		endDate.setHours(23);
		endDate.setMinutes(59);
		endDate.setSeconds(59);

		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		int week = getWeekOfDate(endDate);

		for (int i = rangeWeek - 1; i >= 0; i--) {
			// n is the number of days back to the first day of the week that lies i weeks ago.
			// With a Monday start, (week + 6) % 7 maps Monday to 0 and Sunday to 6. For example,
			// on a Wednesday (week 3) with a Monday start, i = 0 gives n = 2, which is this
			// Monday, and i = 1 gives n = 9, which is the Monday before.
			int n = i * 7 + week;
			if (!weekStartWithSunday)
				n = i * 7 + (week + 6) % 7;

			Calendar curr = Calendar.getInstance();
			curr.setTimeZone(TimeZone.getTimeZone("GMT+8"));
			// Setting DAY_OF_MONTH to a zero or negative value relies on the lenient Calendar
			// rolling back into earlier months. For example, day 3 minus 9 lands in the previous
			// month.
			curr.set(Calendar.DAY_OF_MONTH, curr.get(Calendar.DAY_OF_MONTH)
					- n);

			Date beginDate = curr.getTime();
			beginDate.setHours(0);
			beginDate.setMinutes(0);
			beginDate.setSeconds(0);
			try {
				beginDate = sf.parse(sf.format(beginDate));
			} catch (ParseException e) {
				e.printStackTrace();
			}

			// curr still holds the week's first day, so adding 6 days reaches the week's last day.
			curr.add(Calendar.DAY_OF_MONTH, 6);
			endDate = curr.getTime();
			endDate.setHours(23);
			endDate.setMinutes(59);
			endDate.setSeconds(59);
			try {
				endDate = sf.parse(sf.format(endDate));
			} catch (ParseException e) {
				e.printStackTrace();
			}

			String whereStr = Structure.ACCOUNT + " =? AND " + Structure.TIME
					+ " >=? AND " + Structure.TIME + "<=?";
			String[] projection = { " sum(" + Structure.STEP + ") as total" };
			Cursor cursor = null;
			try {
				cursor = contentResolver.query(Structure.CONTENT_URI,
						projection, whereStr, new String[] { account + "",
								"" + beginDate.getTime(),
								"" + endDate.getTime() }, Structure.TIME
								+ " asc");

				// The else branch records 0 when the cursor has no rows, which keeps one entry per
				// week.
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					data.add(cursor.getInt(cursor.getColumnIndex("total")));
				} else
					data.add(0);

			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}
		}
		return data;
	}

	/**
	 * Uses the same week windows as getRangeWeekSum, but walks the rows and splits each week into
	 * run and walk totals. The classification matches getRangeData2.
	 */
	public static List<StepSum> getRangeWeekSum2(
			ContentResolver contentResolver, int rangeWeek,
			boolean weekStartWithSunday, String account) {
		List<StepSum> data = new ArrayList<StepSum>();

		Date endDate = new Date();
		endDate.setHours(23);
		endDate.setMinutes(59);
		endDate.setSeconds(59);

		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		int week = getWeekOfDate(endDate);
		for (int i = rangeWeek - 1; i >= 0; i--) {
			int n = i * 7 + week;
			if (!weekStartWithSunday)
				n = i * 7 + (week + 6) % 7;

			Calendar curr = Calendar.getInstance();
			curr.setTimeZone(TimeZone.getTimeZone("GMT+8"));
			curr.set(Calendar.DAY_OF_MONTH, curr.get(Calendar.DAY_OF_MONTH)
					- n);

			Date beginDate = curr.getTime();
			beginDate.setHours(0);
			beginDate.setMinutes(0);
			beginDate.setSeconds(0);
			// These values are read from curr before it is moved to the week's end.
			int year = curr.get(Calendar.YEAR);
			int month = curr.get(Calendar.MONTH) + 1;
			int day = curr.get(Calendar.DAY_OF_MONTH);
			int hour = curr.get(Calendar.HOUR_OF_DAY);
			try {
				beginDate = sf.parse(sf.format(beginDate));
			} catch (ParseException e) {
				e.printStackTrace();
			}

			curr.add(Calendar.DAY_OF_MONTH, 6);
			endDate = curr.getTime();
			endDate.setHours(23);
			endDate.setMinutes(59);
			endDate.setSeconds(59);
			try {
				endDate = sf.parse(sf.format(endDate));
			} catch (ParseException e) {
				e.printStackTrace();
			}

			String whereStr = Structure.ACCOUNT + " =? AND " + Structure.TIME
					+ " >=? AND " + Structure.TIME + "<=?";
			Cursor cursor = null;
			try {
				cursor = contentResolver.query(Structure.CONTENT_URI, null,
						whereStr, new String[] { account + "",
								"" + beginDate.getTime(),
								"" + endDate.getTime() }, Structure.TIME
								+ " asc");
				StepSum ss = new StepSum();
				if (cursor == null || cursor.getCount() == 0) {
					data.add(ss);
					continue;
				}

				while (cursor.moveToNext()) {
					int step = cursor
							.getInt(cursor.getColumnIndex(Structure.STEP));
					if (step > Constant.WALK_MAX_PER_HOUR) {
						ss.run += step;
					} else {
						ss.walk += step;
					}
				}
				data.add(ss);

			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}
		}
		return data;
	}

	/**
	 * Returns the day of the month (1 to 31) for the given instant, read in GMT+8.
	 */
	private static int getDayOfMonth(Date dt) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		cal.setTime(dt);
		return cal.get(Calendar.DATE);
	}

	/**
	 * Returns one summed total per month for rangeMonth months, oldest first. Past months cover
	 * their whole length, while the current month runs from the 1st to today.
	 */
	public static List<Integer> getRangeMonthSum(
			ContentResolver contentResolver, int rangeMonth, String account) {
		List<Integer> data = new ArrayList<Integer>();

		Date endDate = new Date();
		endDate.setHours(23);
		endDate.setMinutes(59);
		endDate.setSeconds(59);

		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		// n is today's day of month and becomes the end day of the current, partial month.
		int n = getDayOfMonth(endDate);

		// get from beginMonth, end to range's month
		for (int i = rangeMonth - 1; i >= 0; i--) {
			Calendar curr = Calendar.getInstance();
			curr.setTimeZone(TimeZone.getTimeZone("GMT+8"));
			curr.setTime(new Date());
			if (i > 0) {
				// Adding months clamps the day, for example 31 March
				// minus one month is 28 or 29 February, before the day is reset to 1.
				curr.add(Calendar.MONTH, -i);
				curr.set(Calendar.DAY_OF_MONTH, 1);
			} else
				curr.set(Calendar.DAY_OF_MONTH, 1);

			Date beginDate = curr.getTime();
			beginDate.setHours(0);
			beginDate.setMinutes(0);
			beginDate.setSeconds(0);
			try {
				beginDate = sf.parse(sf.format(beginDate));
			} catch (ParseException e) {
				e.printStackTrace();
			}

			if (i > 0) {
				// 获取下一个月的第一天,然后减去一天，获取上一个月的最后一天
				curr.add(Calendar.MONTH, 1);
				curr.set(Calendar.DAY_OF_MONTH, 1);
				curr.add(Calendar.DATE, -1);
			} else {
				// For the current month, the end day is today, so days after today are not
				// included.
				curr.set(Calendar.DAY_OF_MONTH, n);
			}

			endDate = curr.getTime();
			endDate.setHours(23);
			endDate.setMinutes(59);
			endDate.setSeconds(59);
			try {
				endDate = sf.parse(sf.format(endDate));
			} catch (ParseException e) {
				e.printStackTrace();
			}

			String whereStr = Structure.ACCOUNT + " =? AND " + Structure.TIME
					+ " >=? AND " + Structure.TIME + "<=?";
			String[] projection = { " sum(" + Structure.STEP + ") as total" };
			Cursor cursor = null;
			try {
				cursor = contentResolver.query(Structure.CONTENT_URI,
						projection, whereStr, new String[] { account + "",
								"" + beginDate.getTime(),
								"" + endDate.getTime() }, Structure.TIME
								+ " asc");

				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					data.add(cursor.getInt(cursor.getColumnIndex("total")));
				} else
					data.add(0);

			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}
		}
		return data;
	}

	/**
	 * Uses the same month windows as getRangeMonthSum, but walks the rows and splits each month
	 * into run and walk totals, adding a zeroed StepSum for an empty month.
	 */
	public static List<StepSum> getRangeMonthSum2(
			ContentResolver contentResolver, int rangeMonth, String account) {
		List<StepSum> data = new ArrayList<StepSum>();

		Date endDate = new Date();
		endDate.setHours(23);
		endDate.setMinutes(59);
		endDate.setSeconds(59);

		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		int n = getDayOfMonth(endDate);

		// get from beginMonth, end to range's month
		for (int i = rangeMonth - 1; i >= 0; i--) {
			Calendar curr = Calendar.getInstance();
			curr.setTimeZone(TimeZone.getTimeZone("GMT+8"));
			curr.setTime(new Date());
			if (i > 0) {
				curr.add(Calendar.MONTH, -i);
				curr.set(Calendar.DAY_OF_MONTH, 1);
			} else
				curr.set(Calendar.DAY_OF_MONTH, 1);

			Date beginDate = curr.getTime();
			beginDate.setHours(0);
			beginDate.setMinutes(0);
			beginDate.setSeconds(0);
			try {
				beginDate = sf.parse(sf.format(beginDate));
			} catch (ParseException e) {
				e.printStackTrace();
			}

			if (i > 0) {
				// 获取下一个月的第一天,然后减去一天，获取上一个月的最后一天
				curr.add(Calendar.MONTH, 1);
				curr.set(Calendar.DAY_OF_MONTH, 1);
				curr.add(Calendar.DATE, -1);
			} else {
				curr.set(Calendar.DAY_OF_MONTH, n);
			}

			endDate = curr.getTime();
			endDate.setHours(23);
			endDate.setMinutes(59);
			endDate.setSeconds(59);
			try {
				endDate = sf.parse(sf.format(endDate));
			} catch (ParseException e) {
				e.printStackTrace();
			}

			String whereStr = Structure.ACCOUNT + " =? AND " + Structure.TIME
					+ " >=? AND " + Structure.TIME + "<=?";
			Cursor cursor = null;
			try {
				cursor = contentResolver.query(Structure.CONTENT_URI, null,
						whereStr, new String[] { account + "",
								"" + beginDate.getTime(),
								"" + endDate.getTime() }, Structure.TIME
								+ " asc");

				StepSum ss = new StepSum();
				if (cursor == null || cursor.getCount() == 0) {
					data.add(ss);
					continue;
				}

				while (cursor.moveToNext()) {
					int step = cursor
							.getInt(cursor.getColumnIndex(Structure.STEP));
					if (step > Constant.WALK_MAX_PER_HOUR) {
						ss.run += step;
					} else {
						ss.walk += step;
					}
				}
				data.add(ss);

			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}
		}
		return data;
	}

	/**
	 * Sums the steps from the 1st of the current month at 00:00:00.000 to today at 23:59:59, both
	 * computed in GMT+8.
	 */
	public static int getCurrentMonthSum(ContentResolver contentResolver,
			String account) {
		int data = 0;

		Calendar beginDate = Calendar.getInstance();
		beginDate.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		beginDate.set(Calendar.DATE, 1);
		beginDate.set(Calendar.HOUR_OF_DAY, 0);
		beginDate.set(Calendar.MINUTE, 0);
		beginDate.set(Calendar.SECOND, 0);
		// Clearing milliseconds makes the start exact; the end bound keeps the current
		// milliseconds, which only widens it within the last second.
		beginDate.set(Calendar.MILLISECOND, 0);

		Calendar endDate = Calendar.getInstance();
		endDate.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		endDate.set(Calendar.HOUR_OF_DAY, 23);
		endDate.set(Calendar.MINUTE, 59);
		endDate.set(Calendar.SECOND, 59);

		String whereStr = Structure.ACCOUNT + "=? AND " + Structure.TIME
				+ " >=? AND " + Structure.TIME + "<=?";
		String[] projection = { " sum(" + Structure.STEP + ") as total" };
		Cursor cursor = null;
		try {
			cursor = contentResolver.query(Structure.CONTENT_URI, projection,
					whereStr, new String[] { account + "",
							"" + beginDate.getTime().getTime(),
							"" + endDate.getTime().getTime() }, Structure.TIME
							+ " asc");

			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				data = cursor.getInt(cursor.getColumnIndex("total"));
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return data;
	}

	/**
	 * Sums the steps in an eight-day window starting at the user's stored date. It falls back from
	 * getBeingDate to getLastdate, and returns 0 when there is no user, no date, or a date that
	 * DateUtil cannot split.
	 */
	public static int getCurrentMensesSum(ContentResolver contentResolver,
			String account) {
		int data = 0;

		User user = UserTable.getUserByAccount(contentResolver, account);
		if (user == null)
			return data;

		String menstrualTime = user.getBeingDate();
		if (TextUtils.isEmpty(menstrualTime)) {
			menstrualTime = user.getLastdate();
			if (TextUtils.isEmpty(menstrualTime))
				return 0;
		}

		String[] times = DateUtil.getFormatTime(menstrualTime);
		if (times == null)
			return data;

		// The parts are read as year, month and day. These conversions sit outside the try block,
		// so a non-numeric part propagates as a NumberFormatException.
		int year = Integer.valueOf(times[0]);
		int month = Integer.valueOf(times[1]);
		int day = Integer.valueOf(times[2]);

		Calendar beginDate = Calendar.getInstance();
		beginDate.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		// Calendar months are zero-based, so the stored month is reduced by one.
		beginDate.set(year, month - 1, day);
		beginDate.set(Calendar.HOUR_OF_DAY, 0);
		beginDate.set(Calendar.MINUTE, 0);
		beginDate.set(Calendar.SECOND, 0);
		beginDate.set(Calendar.MILLISECOND, 0);

		Calendar endDate = (Calendar) beginDate.clone();
		endDate.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		// The end is midnight seven days later, and the query uses <=, so a sample exactly at that
		// midnight is counted too.
		endDate.add(Calendar.DATE, 7);
		endDate.set(Calendar.HOUR_OF_DAY, 0);
		endDate.set(Calendar.MINUTE, 0);
		endDate.set(Calendar.SECOND, 0);

		String whereStr = Structure.ACCOUNT + "=? AND " + Structure.TIME
				+ " >=? AND " + Structure.TIME + "<=?";
		String[] projection = { " sum(" + Structure.STEP + ") as total" };
		Cursor cursor = null;
		try {
			cursor = contentResolver.query(Structure.CONTENT_URI, projection,
					whereStr, new String[] { account + "",
							"" + beginDate.getTime().getTime(),
							"" + endDate.getTime().getTime() }, Structure.TIME
							+ " asc");

			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				data = cursor.getInt(cursor.getColumnIndex("total"));
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return data;
	}

	/**
	 * Step totals for one window: run collects rows above the per-hour walking limit, and walk
	 * collects the rest.
	 */
	public static class StepSum {
		public int run;
		public int walk;
	}

	/**
	 * Sums the steps with TIME in the half-open range [beginDate, endDate). A sample exactly at
	 * endDate is left out, unlike in getRangeSum, so back-to-back windows that share a boundary
	 * each count it only once.
	 */
	public static int getRangeSumOfWeakup(ContentResolver contentResolver,
			Date beginDate, Date endDate, String account) {
		int data = 0;

		// end time is exclusive
		String whereStr = Structure.ACCOUNT + "=? AND " + Structure.TIME
				+ " >=? AND " + Structure.TIME + "<?";
		String[] projection = { " sum(" + Structure.STEP + ") as total" };
		Cursor cursor = null;
		try {
			cursor = contentResolver.query(Structure.CONTENT_URI, projection,
					whereStr, new String[] { account + "",
							"" + beginDate.getTime(), "" + endDate.getTime() },
					Structure.TIME + " asc");

			// The result is 0 when the cursor has no rows or the query fails.
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				data = cursor.getInt(cursor.getColumnIndex("total"));
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return data;
	}

	/**
	 * Sums the steps with both bounds inclusive, so a caller wanting a whole day should pass an
	 * end such as 23:59:59 rather than the next midnight.
	 */
	public static int getRangeSum(ContentResolver contentResolver,
			Date beginDate, Date endDate, String account) {
		int data = 0;

		String whereStr = Structure.ACCOUNT + "=? AND " + Structure.TIME
				+ " >=? AND " + Structure.TIME + "<=?";
		String[] projection = { " sum(" + Structure.STEP + ") as total" };
		Cursor cursor = null;
		try {
			cursor = contentResolver.query(Structure.CONTENT_URI, projection,
					whereStr, new String[] { account + "",
							"" + beginDate.getTime(), "" + endDate.getTime() },
					Structure.TIME + " asc");

			// As in the other sum methods, the total is read from the first row's total column,
			// and 0 is returned when the cursor has no rows or the query fails.
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				data = cursor.getInt(cursor.getColumnIndex("total"));
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return data;
	}
}
