/*
 * Month calendar fragment. It keeps the displayed month and year, builds the list of dates for a
 * Sunday-first grid, and its adapter draws each date as a DateCell with today, start-date and
 * flag-line marks. Month and year come from saved state, from a Bundle under a caller key, or from
 * arguments, falling back to the current month. Arrow clicks and horizontal swipes both go through
 * setMonth, which rebuilds the dates and reports onChangeMonth. The listener gets
 * onCaldroidViewCreated plus the first onChangeMonth once per created view, whenever both a
 * listener and a view exist. Subclasses override the protected layout and cell hooks.
 */
package com.zalnetec.yili.widget.caldroid;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.zalnetec.yili.R;
import com.zalnetec.yili.util.CommonUtil;
import com.zalnetec.yili.widget.caldroid.roomoramsCaldroid.CaldroidListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 月历Fragment：标题(上/下月箭头)、星期行、6周的日期格子(DateCell)
 * 参数: "month"(1-12), "year", "enableSwipe", "sixWeeksInCalendar"
 */
public class CaldroidFragment2 extends Fragment {

	public static final String MONTH = "month";
	public static final String YEAR = "year";
	public static final String ENABLE_SWIPE = "enableSwipe";
	public static final String SIX_WEEKS_IN_CALENDAR = "sixWeeksInCalendar";

	/** 本月日期文字颜色 */
	private static final int MONTH_TEXT_COLOR = Color.parseColor("#e64d86");
	/** 非本月日期文字颜色（变暗） */
	private static final int OTHER_MONTH_TEXT_COLOR = Color.parseColor("#999999");

	/** 当前显示的月份(1-12)和年份 */
	protected int month = -1;
	protected int year = -1;
	protected boolean enableSwipe = true;
	protected boolean sixWeeksInCalendar = true;
	/**
	 * Set by restoreStatesFromKey so that onCreate does not overwrite the restored values with the
	 * arguments; this only works if that method runs before onCreate.
	 */
	private boolean restored = false;

	private CaldroidListener caldroidListener;
	/** 是否已对当前视图回调过onCaldroidViewCreated/第一次onChangeMonth */
	private boolean notified = false;

	/** key=yyyyMMdd(本地时区) -> 旗标线颜色 */
	private final Map<Integer, Integer> flagLineColors = new HashMap<Integer, Integer>();
	/**
	 * -1 means no start date; otherwise this is a dayKey value.
	 */
	private int startDateKey = -1;

	/** 当前网格里的日期（当地零点） */
	private final List<Date> dates = new ArrayList<Date>();

	private TextView monthTitleView;
	private GridView dateGridView;
	private DateAdapter dateAdapter;

	// ---- 供小尺寸版本覆盖 ----

	protected int getCalendarLayout() {
		return R.layout.calendar_view;
	}

	protected int getWeekItemLayout() {
		return R.layout.item_week_view;
	}

	protected int getDateCellLayout() {
		return R.layout.yili_date_cell;
	}

	protected int getDateCellHeight() {
		return getResources().getDimensionPixelSize(R.dimen.date_cell_height);
	}

	/** 在每次绑定日期格子时调用，可调整尺寸相关参数 */
	protected void decorateCell(DateCell cell) {
	}

	// ---- 调用者使用的API ----

	/** 从savedInstanceState中key对应的Bundle恢复月份等设置，key不存在时不做任何事 */
	public void restoreStatesFromKey(Bundle savedInstanceState, String key) {
		if (savedInstanceState == null || key == null) {
			return;
		}
		Bundle state = savedInstanceState.getBundle(key);
		if (state != null) {
			// readArgs keeps the current value for any key the Bundle lacks.
			readArgs(state);
			restored = true;
		}
	}

	/** 把月份等设置存入outState中key对应的Bundle，供restoreStatesFromKey恢复 */
	public void saveStatesToKey(Bundle outState, String key) {
		Bundle state = new Bundle();
		// Reuses onSaveInstanceState, so the keyed Bundle holds the same four entries that
		// readArgs expects.
		onSaveInstanceState(state);
		outState.putBundle(key, state);
	}

	public void setCaldroidListener(CaldroidListener listener) {
		caldroidListener = listener;
		// If the view already exists, the notifications fire now; otherwise onViewCreated sends
		// them later.
		if (getView() != null) {
			notifyViewCreated();
		}
	}

	/** 起始日期（显示滴滴图标），null表示没有 */
	public void setStartDate(Date date) {
		startDateKey = date == null ? -1 : dayKey(date);
	}

	/** 设置某天的旗标线颜色，refreshView后生效 */
	public void setFlagLineColorForDate(int color, Date date) {
		if (date != null) {
			// Times on the same local day share one key, so a later color replaces an earlier one.
			flagLineColors.put(dayKey(date), color);
		}
	}

	public void clearFlagLineColorForDateTimes() {
		flagLineColors.clear();
	}

	/** 重新绘制日期格子 */
	public void refreshView() {
		if (dateAdapter != null) {
			dateAdapter.notifyDataSetChanged();
		}
	}

	// ---- 生命周期 ----

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// System-saved state wins; arguments are used only when restoreStatesFromKey has not
		// already supplied values.
		if (savedInstanceState != null && savedInstanceState.containsKey(MONTH)) {
			readArgs(savedInstanceState);
		} else if (!restored && getArguments() != null) {
			readArgs(getArguments());
		}
		// Also catches the initial -1 values when nothing was supplied, falling back to the
		// current month and year.
		if (month < 1 || month > 12 || year < 0) {
			Calendar cal = Calendar.getInstance();
			month = cal.get(Calendar.MONTH) + 1;
			year = cal.get(Calendar.YEAR);
		}
	}

	private void readArgs(Bundle b) {
		month = b.getInt(MONTH, month);
		year = b.getInt(YEAR, year);
		enableSwipe = b.getBoolean(ENABLE_SWIPE, enableSwipe);
		sixWeeksInCalendar = b.getBoolean(SIX_WEEKS_IN_CALENDAR, sixWeeksInCalendar);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(MONTH, month);
		outState.putInt(YEAR, year);
		outState.putBoolean(ENABLE_SWIPE, enableSwipe);
		outState.putBoolean(SIX_WEEKS_IN_CALENDAR, sixWeeksInCalendar);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(getCalendarLayout(), container, false);
		monthTitleView = (TextView) view.findViewById(R.id.calendar_month_year_textview);
		view.findViewById(R.id.calendar_left_arrow).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				prevMonth();
			}
		});
		view.findViewById(R.id.calendar_right_arrow).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nextMonth();
			}
		});

		// 星期行：日 一 ... 六
		String[] weekdays = new String[] { getString(R.string.Sunday), getString(R.string.Monday),
				getString(R.string.Tuesday), getString(R.string.Wednesday), getString(R.string.Thursday),
				getString(R.string.Friday), getString(R.string.Saturday) };
		GridView weekGrid = (GridView) view.findViewById(R.id.weekday_gridview);
		weekGrid.setAdapter(new ArrayAdapter<String>(getActivity(), getWeekItemLayout(), weekdays) {
			@Override
			public boolean isEnabled(int position) {
				// Disabling every position makes the weekday header cells unclickable.
				return false;
			}
		});

		// 日期网格放进容器
		ViewGroup pager = (ViewGroup) view.findViewById(R.id.months_infinite_pager);
		// The grid is attached to the container, so it is looked up through the container.
		inflater.inflate(R.layout.date_grid_fragment, pager, true);
		dateGridView = (GridView) pager.findViewById(R.id.calendar_gridview);
		dateAdapter = new DateAdapter(inflater);
		dateGridView.setAdapter(dateAdapter);
		dateGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				if (caldroidListener != null) {
					// position indexes dates, which is also the adapter's data, so the two always
					// match.
					caldroidListener.onSelectDate(dates.get(position), v);
				}
			}
		});
		dateGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
				if (caldroidListener != null) {
					caldroidListener.onLongClickDate(dates.get(position), v);
				}
				// Returning true consumes the long press, so no click follows it.
				return true;
			}
		});
		dateGridView.setOnTouchListener(new SwipeListener());
		// Builds the month before returning, so the title, grid height and dates are already set
		// when the view is first shown.
		buildMonth();
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		notifyViewCreated();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clearing notified and the view fields makes later buildMonth and refreshView calls skip
		// the UI, and lets a new view notify again.
		notified = false;
		monthTitleView = null;
		dateGridView = null;
		dateAdapter = null;
	}

	/** 视图存在且有监听时回调一次：创建完成 + 当前月份 */
	private void notifyViewCreated() {
		if (caldroidListener == null || notified) {
			return;
		}
		notified = true;
		caldroidListener.onCaldroidViewCreated();
		caldroidListener.onChangeMonth(month, year);
	}

	// ---- 月份切换 ----

	public void prevMonth() {
		setMonth(month - 1, year);
	}

	public void nextMonth() {
		setMonth(month + 1, year);
	}

	private void setMonth(int m, int y) {
		// Wraps across years: month 0 becomes December of the previous year, and 13 becomes
		// January of the next.
		if (m < 1) {
			m = 12;
			y--;
		} else if (m > 12) {
			m = 1;
			y++;
		}
		month = m;
		year = y;
		buildMonth();
		if (caldroidListener != null && notified) {
			caldroidListener.onChangeMonth(month, year);
		}
	}

	/** 计算当前月份网格里的日期（从包含1号那周的周日开始） */
	private void buildMonth() {
		Calendar cal = Calendar.getInstance();
		// clear() zeroes the time fields, so every grid date is local midnight.
		cal.clear();
		cal.set(year, month - 1, 1);
		int daysInMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		// Number of days from the Sunday before the 1st. If the 1st is a Wednesday, DAY_OF_WEEK is
		// 4, so offset is 3 and the grid starts three days earlier.
		int offset = cal.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		// Six-week mode always uses 42 cells; otherwise the count is rounded up to whole weeks.
		// With offset 3 and 31 days: (3+31+6)/7*7 = 35.
		int count = sixWeeksInCalendar ? 42 : (offset + daysInMonth + 6) / 7 * 7;
		cal.add(Calendar.DATE, -offset);
		dates.clear();
		for (int i = 0; i < count; i++) {
			dates.add(cal.getTime());
			cal.add(Calendar.DATE, 1);
		}
		if (monthTitleView != null) {
			monthTitleView.setText(year + "年" + month + "月");
		}
		if (dateGridView != null) {
			// GridView在ScrollView里只会量出一行，直接给出全部行的高度
			ViewGroup.LayoutParams lp = dateGridView.getLayoutParams();
			// Rows times cell height, e.g. 42 dates gives 6 rows.
			lp.height = count / 7 * getDateCellHeight();
			dateGridView.setLayoutParams(lp);
		}
		refreshView();
	}

	private static int dayKey(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Builds a yyyyMMdd integer in the local zone, so two Dates on the same calendar day
		// compare equal whatever their time of day.
		return cal.get(Calendar.YEAR) * 10000 + (cal.get(Calendar.MONTH) + 1) * 100
				+ cal.get(Calendar.DAY_OF_MONTH);
	}

	/** 日期格子适配器 */
	private class DateAdapter extends BaseAdapter {
		private final LayoutInflater inflater;

		DateAdapter(LayoutInflater inflater) {
			this.inflater = inflater;
		}

		@Override
		public int getCount() {
			return dates.size();
		}

		@Override
		public Object getItem(int position) {
			return dates.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DateCell cell = convertView instanceof DateCell ? (DateCell) convertView
					: (DateCell) inflater.inflate(getDateCellLayout(), parent, false);
			Calendar cal = Calendar.getInstance();
			cal.setTime(dates.get(position));
			int key = dayKey(cal.getTime());
			// Only the month number is compared; days outside it get the dimmed color.
			boolean inMonth = cal.get(Calendar.MONTH) + 1 == month;
			// The subclass hook runs before text and flags are set on each bind, including on
			// recycled cells.
			decorateCell(cell);
			cell.setText(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));
			cell.setTextColor(inMonth ? MONTH_TEXT_COLOR : OTHER_MONTH_TEXT_COLOR);
			// Today is worked out on every bind, so a refresh after midnight moves the mark.
			cell.setTodayEnable(key == dayKey(new Date()));
			cell.setFirstDateEnable(key == startDateKey);
			Integer color = flagLineColors.get(key);
			cell.setFlagLineEnable(color != null);
			if (color != null) {
				cell.setFlagLineColor(color);
			}
			// Forces a redraw, because a recycled cell may already hold other flag values.
			cell.invalidate();
			return cell;
		}
	}

	/** 日期网格上的水平滑动切换月份 */
	private class SwipeListener implements View.OnTouchListener {
		private float downX, downY;
		private boolean swiping;

		@Override
		public boolean onTouch(View v, MotionEvent ev) {
			// When swiping is disabled, returning false leaves every touch to the grid.
			if (!enableSwipe) {
				return false;
			}
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				swiping = false;
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = ev.getX() - downX;
				// A swipe needs more than 40 of CommonUtil.dip2px's units horizontally and more
				// than twice the vertical movement, so mostly-vertical drags keep scrolling.
				if (!swiping && Math.abs(dx) > CommonUtil.dip2px(v.getContext(), 40)
						&& Math.abs(dx) > 2 * Math.abs(ev.getY() - downY)) {
					swiping = true;
					// Stops the parent from taking over the rest of this gesture.
					v.getParent().requestDisallowInterceptTouchEvent(true);
					// 取消网格的按下/点击/长按
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					v.onTouchEvent(cancel);
					cancel.recycle();
				}
				break;
			case MotionEvent.ACTION_UP:
				if (swiping) {
					// A finger moving left goes to the next month; a finger moving right goes to
					// the previous one.
					if (ev.getX() < downX) {
						nextMonth();
					} else {
						prevMonth();
					}
				}
				break;
			default:
				break;
			}
			// Events pass through to the grid until a swipe is detected, and are consumed after
			// that.
			return swiping;
		}
	}
}
