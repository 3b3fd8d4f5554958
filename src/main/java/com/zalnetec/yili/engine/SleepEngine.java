package com.zalnetec.yili.engine;

import android.content.Context;
import android.util.Log;

import com.zalnetec.yili.ble.model.Sleep;
import com.zalnetec.yili.common.CommonData;
import com.zalnetec.yili.db.SleepTable;
import com.zalnetec.yili.db.StepTable;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Derives sleep onset, wake-up and sleep totals from roll counts and step counts, in 15-minute
 * units starting from 18:00 GMT+8 on the previous day.
 */
public class SleepEngine {
	public static final String TAG = "SleepEngine";
	private Context mContext;

	// The user goes to bed roll flag bit
	public static final int GO_SLEEP = 30;
	// Get up roll flag
	public static final int WAKE_UP_STEP = 60;
	public static final int MEASURE_UNIT = 15;
	// deep sleep flag
	public static final int DEEP_SLEEP = 5;
	public static final int DEEP_SLEEP_MAX_MINUTE = 240;

	public static final int SOBER_SLEEP = 15;
	public static final int LIGHT_SlEEP = 20;
	public static final int SOBER_SLEE2 = 45;
	// date
	public Date wakeUpDate;
	public Date goSleepDate;
	// Total deep sleep time
	public int deepSleepTime = 0;
	// Total awake time while asleep
	public int soberSleepTime = 0;
	// Sleep time
	public int sleepTime = 0;

	public static class SleepSumInfo{
		public String endSleep;
		public String beginSleepTime;
		public int lightSleepTime;
		public int sleepTotalTime;
		public int deepSleepTime;
		public int soberTime;
		public boolean valid = true;
	}

	public SleepEngine(Context context) {
		mContext = context;
	}

	/**
	 * Scans from 18:15 to 08:30: the add before the loop skips the first unit, and 57 × 15 = 855
	 * minutes. The instance totals are never reset here, so repeated calls on one instance add up.
	 */
	public void caculateSleep(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		calendar.setTime(date);
		// 1 day
		calendar.add(Calendar.DATE, -1);
		// The previous day at 18 o'clock, where the search for the user's sleep starts
		calendar.set(Calendar.HOUR_OF_DAY, 18);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		Calendar tmpSleepCalendar = (Calendar) calendar.clone();
		tmpSleepCalendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		Calendar tmpWakeUpCalendar = (Calendar) calendar.clone();
		tmpWakeUpCalendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));

		String account = CommonData.getAccount(mContext);
		// Roll counts and start times of the last four units
		final int[] tmpRollPart = new int[4];
		final Date[] tmpBegTimes = new Date[4];
		Date sportBegTime = null;
		// Deep sleep time of the current hour
		int tmpDeepTime = 0;
		// Awake time of the current hour
		int tmpSoberTime = 0;

		// Variable used to identify whether it is getting up
		int tmpWakeUp = -1;
		int tmpGoSleep = -1;
		int j = 1;
		// Units with data so far; the ring below is indexed by it
		int units = 0;
		boolean goSleep = false;
		calendar.add(Calendar.MINUTE, MEASURE_UNIT);

		// 57 units of MEASURE_UNIT minutes
		for (int i = 0; i <= 56; i++) {
			Date begTime = calendar.getTime();
			calendar.add(Calendar.MINUTE, MEASURE_UNIT);
			Date endTime = calendar.getTime();

			// query, every MEASURE_UNIT Minutes for a uint
			int sum = SleepTable.getRangeSum(mContext.getContentResolver(),
					begTime, endTime, account);

			// A negative sum skips the unit entirely without advancing j, so that unit does not
			// count toward the hour.
			if (sum >= 0) {
				// Save every hour 4 times the number of rolls
				int mo = units++ % 4;
				// Ring buffer of the last four units with data. Slot (mo + 1) % 4 holds the
				// oldest of them.
				tmpRollPart[mo] = sum;
				tmpBegTimes[mo] = begTime;
				if (sum < DEEP_SLEEP) {
					tmpDeepTime += MEASURE_UNIT;
				} else if (sum < SOBER_SLEEP) {
					tmpSoberTime += MEASURE_UNIT;
				}

				if (j % 4 == 1) {
					// Start of the hourly step check range
					sportBegTime = begTime;
				}

				if (j % 4 == 0) {
					Date sportEndTime = endTime;
					int tmpRoll = tmpRollPart[0] + tmpRollPart[1]
							+ tmpRollPart[2] + tmpRollPart[3];
					int tmpStepSum = StepTable.getRangeSum(mContext
							.getContentResolver(), sportBegTime, sportEndTime,
							account);
					if (tmpStepSum > WAKE_UP_STEP) {
						if (!goSleep) {
							// Slides the hour by one unit, as below, and drops the counts of this
							// pre-sleep hour. continue bypasses j++, so j = 4 lets the next unit
							// close the window.
							sportBegTime = tmpBegTimes[((mo+1) % 4 + 1) % 4];
							tmpDeepTime = 0;
							tmpSoberTime = 0;
							j = 4;
							continue;
						} else {
							// Wake up
							tmpWakeUp = i;
							break;
						}
					} else {
						if (tmpRoll < GO_SLEEP) {
							// count as sleeping
							if (!goSleep) {
								tmpGoSleep = i;
								goSleep = true;
							}
							deepSleepTime += tmpDeepTime;
							soberSleepTime += tmpSoberTime;
							// The hour's four units, in minutes.
							sleepTime += 4 * MEASURE_UNIT;
							// j++ below makes this 1, so the next unit opens a fresh four-unit
							// hour.
							j = 0;
						} else {
							// Slides the hour by one unit. Steps now start at the unit two back, and
							// j becomes 4 after j++, so the next unit closes the window.
							sportBegTime = tmpBegTimes[((mo+1) % 4 + 1) % 4];
							j = 3;
						}
					}
					tmpDeepTime = 0;
					tmpSoberTime = 0;

				}
				j++;
			}
		} // for end

		// If no wake-up or no onset is found, the date is the window end, 08:30.
		if (tmpWakeUp == -1) {
			wakeUpDate = calendar.getTime();
		} else {
			// MEASURE_UNIT(minute) is added
			tmpWakeUpCalendar.add(Calendar.MINUTE, (tmpWakeUp + 1) * MEASURE_UNIT);
			wakeUpDate = tmpWakeUpCalendar.getTime();
		}

		if (tmpGoSleep == -1) {
			goSleepDate = calendar.getTime();
		} else {
			// MEASURE_UNIT(minute) is removed
			tmpSleepCalendar.add(Calendar.MINUTE, (tmpGoSleep - 1) * MEASURE_UNIT);
			goSleepDate = tmpSleepCalendar.getTime();
		}

	}

	/**
	 * While asleep, a unit with 1..5 rolls counts as deep, 6..20 as light and 46..59 as awake;
	 * 21..45 is not counted. Sleep starts at the first unit with 1..30 rolls and few steps.
	 */
	public static SleepSumInfo count(Context context, Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		calendar.setTime(date);
		// 1 day
		calendar.add(Calendar.DATE, -1);
		// The previous day at 18 o'clock, where the search for the user's sleep starts
		calendar.set(Calendar.HOUR_OF_DAY, 18);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		String account = CommonData.getAccount(context);

		// 8 o'clock the next morning
		Calendar modCal = (Calendar) calendar.clone();
		modCal.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		modCal.add(Calendar.HOUR_OF_DAY, 14);

		// Align the start minute with the first sleep record in this range
		Sleep sleep = SleepTable.getFirstSleep(context.getContentResolver(),
				calendar.getTime(), modCal.getTime(), account);
		if (sleep != null) {
			// Only the minute changes, so the scan starts at 18:mm and ends 855 minutes later.
			calendar.set(Calendar.MINUTE, sleep.getMinute());
		}

		int tmpDeepTime = 0, tmpLihgtTime = 0;
		int tmpSoberTime = 0;
		long tmpWakeUp = -1;
		long tmpGoSleep = -1;
		boolean goSleep = false;

		// 57 units of MEASURE_UNIT minutes
		for (int i = 0; i <= 56; i++) {

			Date begTime = calendar.getTime();
			calendar.add(Calendar.MINUTE, MEASURE_UNIT);
			Date endTime = calendar.getTime();

			// query, every MEASURE_UNIT Minutes for a uint
			int sum = SleepTable.getRangeSum2(context.getContentResolver(),
					begTime, endTime, account);

			if (sum >= 0) {
				boolean isCheckSleep = false;
				int currentMinute = calendar.get(Calendar.MINUTE);

				Date now = calendar.getTime();
				Calendar tmpCal = Calendar.getInstance();
				tmpCal.setTime(now);
				Date sportBegTime, sportEndTime;
				// Steps are counted from the top of the hour containing endTime up to endTime. For
				// example, a unit ending 23:45 checks 23:00–23:45. On the hour, both ends equal
				// endTime.
				switch (currentMinute) {
				case 0:
					sportBegTime = now;
					break;
				default:
					tmpCal.add(Calendar.MINUTE, -currentMinute);
					sportBegTime = tmpCal.getTime();
					break;
				}

				tmpCal.add(Calendar.MINUTE, currentMinute);
				sportEndTime = tmpCal.getTime();

				// Step activity since the start of the current hour
				int tmpStepSum = StepTable.getRangeSumOfWeakup(context
						.getContentResolver(), sportBegTime, sportEndTime,
						account);
				// Exactly WAKE_UP_STEP steps takes neither branch, so the unit is left
				// unclassified.
				if (tmpStepSum > WAKE_UP_STEP) {
					// Steps after falling asleep mark the wake-up time
					if (goSleep) {
						// Each later high-step unit overwrites this. The loop stops only at the
						// next unit with fewer steps, so wake-up is the end of the last busy unit
						// in that run.
						tmpWakeUp = tmpCal.getTime().getTime();
					}

				} else if(tmpStepSum < WAKE_UP_STEP){
					isCheckSleep = true;
				}
				if (isCheckSleep) {
					if (sum == 0) {
						// It counts as sleep
						if (goSleep && tmpDeepTime <= DEEP_SLEEP_MAX_MINUTE) {
							tmpDeepTime += MEASURE_UNIT;
						}

					} else if (sum > 0) {
						// Onset is the start of this unit, endTime minus one unit.
						if (!goSleep && sum <= GO_SLEEP) {
							goSleep = true;
							Calendar tmpCalendar = (Calendar) calendar.clone();
							tmpCalendar.setTimeZone(TimeZone
									.getTimeZone("GMT+8"));
							tmpCalendar.add(Calendar.MINUTE, -(MEASURE_UNIT) );
							tmpGoSleep = tmpCalendar.getTime().getTime();
						}

						if (goSleep) {
							if (sum <= DEEP_SLEEP) {
								if (tmpDeepTime <= DEEP_SLEEP_MAX_MINUTE) {
									tmpDeepTime += MEASURE_UNIT;
								} else {
									tmpLihgtTime += MEASURE_UNIT;
								}
							} else if (sum >= DEEP_SLEEP && sum <= LIGHT_SlEEP) {
								tmpLihgtTime += MEASURE_UNIT;
							} else if (sum > SOBER_SLEE2 && sum < WAKE_UP_STEP) {
								tmpSoberTime += MEASURE_UNIT;
							}
						}

					}

					if (tmpWakeUp > 0) {
						break;
					}
				}

			}

		} // for end

		Date wakeUpDate;
		if (tmpWakeUp == -1) {
			wakeUpDate = calendar.getTime();
		} else {
			wakeUpDate = new Date(tmpWakeUp);
		}

		Date goSleepDate;
		if (tmpGoSleep == -1) {
			goSleepDate = calendar.getTime();
		} else {
			goSleepDate = new Date(tmpGoSleep);
		}
		
		
		// Both formatters use the device's default time zone, not the GMT+8 used to build the
		// window.
		final SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Log.w(TAG, "入睡时间:"+sf.format(goSleepDate));
		Log.w(TAG, "起床时间:"+sf.format(wakeUpDate));
		Log.w(TAG, "睡眠时长:"+(tmpDeepTime+tmpLihgtTime));
		Log.w(TAG, "深睡时长:"+tmpDeepTime);
		Log.w(TAG, "浅睡时长:"+tmpLihgtTime);
		Log.w(TAG, "清睡时长:"+tmpSoberTime);
		
		final SleepSumInfo ssi = new SleepSumInfo();
		ssi.sleepTotalTime = tmpDeepTime+tmpLihgtTime;
		ssi.deepSleepTime = tmpDeepTime;
		ssi.lightSleepTime = tmpLihgtTime;
		ssi.soberTime = tmpSoberTime;
		final String SLEEP_FORMAT = "HH:mm";
		final SimpleDateFormat sf2 = new SimpleDateFormat(SLEEP_FORMAT);
		if(goSleepDate != null){
			ssi.beginSleepTime = sf2.format(goSleepDate);
		}
		if(wakeUpDate != null){
			ssi.endSleep = sf2.format(wakeUpDate);
		}
		
		// Sober time is not part of the total. If neither onset nor wake-up was found, both dates
		// are the window end, and the equal HH:mm strings mark the result invalid.
		if (ssi.sleepTotalTime == 0 || ssi.lightSleepTime == 0 || (""+ssi.beginSleepTime).equals(""+ssi.endSleep)) {
			ssi.valid = false;
		}

		return ssi;
	}
}
