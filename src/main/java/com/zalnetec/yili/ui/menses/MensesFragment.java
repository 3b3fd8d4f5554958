/*
 * Shows a menstrual-cycle calendar. processLogic loads the stored user for the current account,
 * parses its begin date, last date and gap into beginDate, lastDate and interval, writes the tip
 * text and then attaches the embedded CaldroidFragment2. Each month change recolours the calendar
 * from beginDate, or from lastDate when no begin date exists, using MensesDateHelper predictions.
 * Tapping an allowed date opens a confirmation dialog. On confirm the date is posted to the
 * server, and on success refreshUI makes it both begin and last date, redraws, updates the tips
 * and saves the user locally. The report button passes the cached user to MensesReportAct.
 */
package com.zalnetec.yili.ui.menses;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnetec.yili.R;
import com.zalnetec.yili.application.App;
import com.zalnetec.yili.common.CommonData;
import com.zalnetec.yili.db.UserTable;
import com.zalnetec.yili.entity.response.ResUpdatedetail;
import com.zalnetec.yili.entity.response.User;
import com.zalnetec.yili.http.NormalCallBack;
import com.zalnetec.yili.http.UrlHelp;
import com.zalnetec.yili.http.VHttp;
import com.zalnetec.yili.ui.BaseFragment;
import com.zalnetec.yili.util.MensesDateHelper;
import com.zalnetec.yili.widget.MessageView;
import com.zalnetec.yili.widget.TitleView;
import com.zalnetec.yili.widget.caldroid.CaldroidFragment2;
import com.zalnetec.yili.widget.caldroid.roomoramsCaldroid.CaldroidListener;
import com.zalnetec.yili.widget.dialog.MensesDateSetupDialog;
import com.zalnetec.yili.widget.dialog.PorgressDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

@SuppressLint("NewApi")
public class MensesFragment extends BaseFragment {

	/**
	 * Created in onCreate so saved calendar state can be restored into it; it is only added to the
	 * layout in processLogic.
	 */
	private CaldroidFragment2 caldroidFragment;

	final SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy");

	/**
	 * Shared output buffer for monthYearFormatter; it must be emptied before each format call,
	 * because the Formatter appends and titles would otherwise pile up.
	 */
	private final StringBuilder monthYearStringBuilder = new StringBuilder(50);

	private Formatter monthYearFormatter = new Formatter(
			monthYearStringBuilder, Locale.CHINESE);

	/**
	 * These flags make formatDateRange print only the month and year, with no day of month.
	 */
	private static final int MONTH_YEAR_FLAG = DateUtils.FORMAT_SHOW_DATE
			| DateUtils.FORMAT_NO_MONTH_DAY | DateUtils.FORMAT_SHOW_YEAR;

	/**
	 * Parsed from the user record or set by a confirmed selection; when non-null it takes priority
	 * over lastDate for calendar marking, and its tip text is the one left showing.
	 */
	private Date beginDate;

	private Date lastDate;

	private MessageView report;

	private TextView tvMensesTips;

	/**
	 * Cycle length in days used for every prediction; it stays at the helper default unless the
	 * user record has a gap.
	 */
	private int interval = MensesDateHelper.default_interval;
	
	private User user;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Initialize calendarFragment
		caldroidFragment = new CaldroidFragment2();

		// On recreation, the calendar restores the state written under the same key in
		// onSaveInstanceState instead of getting fresh arguments.
		if (savedInstanceState != null) {
			caldroidFragment.restoreStatesFromKey(savedInstanceState,
					"CALDROID_SAVED_STATE");
		} else {
			Bundle args = new Bundle();
			Calendar cal = Calendar.getInstance();
			cal.setTimeZone(TimeZone.getTimeZone("GMT+8"));
			// Calendar.MONTH is zero-based, so one is added here; onChangeMonth later subtracts
			// one again for Time.month.
			args.putInt("month", cal.get(Calendar.MONTH) + 1);
			args.putInt("year", cal.get(Calendar.YEAR));
			args.putBoolean("enableSwipe", true);
			args.putBoolean("sixWeeksInCalendar", true);
			caldroidFragment.setArguments(args);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The key must match the one read by restoreStatesFromKey in onCreate.
		caldroidFragment.saveStatesToKey(outState, "CALDROID_SAVED_STATE");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContentView = inflater.inflate(R.layout.mensese_fragment, container, false);
		return mContentView;
	}

	@Override
	protected void getExtraParams() {
	}

	@Override
	protected void initComponents(View view) {
		report = (MessageView) view.findViewById(R.id.messageView1);
		titleView = (TitleView) view.findViewById(R.id.title_view);
		tvMensesTips = (TextView) view.findViewById(R.id.tv_mensesTips);
	}

	@Override
	protected void setListener() {

		final CaldroidListener listener = new CaldroidListener() {
			public void onSelectDate(Date date, View view) {
				SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd");
				simpleDate.format(date);
				// Only dates from the first day of this month minus one cycle length up to today
				// can be set. With interval 28 that is 28 days before the 1st through today;
				// anything else shows a toast.
				if (date.getTime() >= (MensesDateHelper.getFirstDayOfMonth()
						.getTime() - MensesDateHelper.oneDay * interval)
						&& date.getTime() <= MensesDateHelper.getToday()
								.getTime()) {
					// Nothing is stored yet; the date is only sent once the dialog's OK callback
					// runs.
					showSetupDialog(date);
				} else {
					Toast.makeText(getActivity(), "亲，你穿越了", Toast.LENGTH_SHORT)
							.show();
				}
			}

			@Override
			public void onChangeMonth(int month, int year) {

				// Builds the millis of the 1st of the shown month. The month arrives 1-based and
				// Time.month is 0-based, so March (3) becomes 2.
				Time firstMonthTime = new Time();
				firstMonthTime.year = year;
				firstMonthTime.month = month - 1;
				firstMonthTime.monthDay = 1;
				long millis = firstMonthTime.toMillis(true);
				monthYearStringBuilder.setLength(0);

				String monthTitle = DateUtils.formatDateRange(getActivity(),
						monthYearFormatter, millis, millis, MONTH_YEAR_FLAG)
						.toString();

				titleView.setContent(monthTitle);
				// Old marks are cleared first so colours drawn for the previous month do not
				// remain.
				caldroidFragment.clearFlagLineColorForDateTimes();
				
				// Predictions run from beginDate up to the last day of the shown month. The first
				// one is drawn with type 1 (menses_color) and the later ones with type 0
				// (prediction colour), all with ovulation marks.
				if (beginDate != null) {
					Date temp = MensesDateHelper
							.getLastDayOfMonth(year, month);
					List<Date> predictionList = MensesDateHelper
							.countNextMenses(beginDate, temp, interval);
					int i = 0;
					for (Date d : predictionList) {
						if (i == 0) {
							setMensesForDates(new MensesDateHelper.DateWrap(d,
									1), true);
						} else {
							setMensesForDates(new MensesDateHelper.DateWrap(d,
									0), true);
						}
						i++;
					}
					caldroidFragment.refreshView();
					return;
				}else if(lastDate!=null){
					Date temp = MensesDateHelper
							.getLastDayOfMonth(year, month);
					List<Date> predictionList = MensesDateHelper
							.countNextMenses(lastDate, temp, interval);
					for (Date d : predictionList) {
						setMensesForDates(new MensesDateHelper.DateWrap(d,
								0), true);
					}
					caldroidFragment.refreshView();
					return;
				}

				
			}

			@Override
			public void onLongClickDate(Date date, View view) {

			}

			@Override
			public void onCaldroidViewCreated() {

			}

		};

		// Setup Caldroid
		caldroidFragment.setCaldroidListener(listener);

		report.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showReporActivity();
			}
		});
	}

	@Override
	protected void processLogic() {

		// Stored dates use yyyy-MM-dd. A parse failure or a non-numeric gap jumps to the catch and
		// leaves the later fields and the tip text unset, but the calendar is still attached
		// below.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		try {
			user = UserTable.getUserByAccount(App.getApp()
					.getContentResolver(), CommonData.getAccount(App.getApp()));
			
			// No local record exists for the account, so lose2Login takes over and the calendar is
			// never attached.
			if(user==null){
				CommonData.lose2Login(getActivity());
				return;
			}
			
			if(!TextUtils.isEmpty(user.getLastdate())){
				lastDate = formatter.parse(user.getLastdate());
			}
			
			if (!TextUtils.isEmpty(user.getBeingDate())) {
				beginDate = formatter.parse(user.getBeingDate());
				caldroidFragment.setStartDate(beginDate);
			}

			if (!TextUtils.isEmpty(user.getGap())) {
				interval = Integer.parseInt(user.getGap());
			}
			

			setNextMensesRemain();
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		// The calendar is added as a child only here, after the user data has been read.
		FragmentTransaction t = this.getChildFragmentManager().beginTransaction();
		t.replace(R.id.menses_fragemtn_calendar_container, caldroidFragment);
		t.commit();
	}

	/**
	 * The lastDate block runs first and the beginDate block second. Each block starts by setting
	 * the text, so when beginDate is set its result replaces what the lastDate block wrote. Days
	 * left is the millisecond gap between the next predicted date and today divided by oneDay,
	 * with integer division truncating any part day.
	 */
	private void setNextMensesRemain() {
		if(lastDate!=null){
			List<Date> list = MensesDateHelper.countNextMenses(
					lastDate, new Date(),interval);
			Date nextMenses = MensesDateHelper.getNextMensesDate(list);
			Date now = MensesDateHelper.getToday();
			if (nextMenses != null) {
				// The text is cleared so the phase prefix is empty when no phase check matches;
				// the days-left sentence is then appended to whatever prefix remains.
				tvMensesTips.setText("");
				if (MensesDateHelper.isMensesRange(list)) {
					tvMensesTips.setText("当前处于经期");
				} else if (MensesDateHelper.isFollicular_phase_range(list)) {
					tvMensesTips.setText("当前处于滤泡期");
				} else if (MensesDateHelper.isOvulatoryRange(list)) {
					tvMensesTips.setText("当前处于排卵期");
				} else if (MensesDateHelper.isLuteal_phase_range(list)) {
					tvMensesTips.setText("当前处于黄体期");
				}
				tvMensesTips.setText(tvMensesTips.getText().toString()
						+ " 距离下次月经还有：" + (nextMenses.getTime() - now.getTime())
						/ MensesDateHelper.oneDay + "天");
			} else {
				tvMensesTips.setText("未设置月经信息");
			}
		}else{
			tvMensesTips.setText("未设置月经信息");
		}
		
		/**
		 * begin date
		 */
		if(beginDate!=null){
			List<Date> list = MensesDateHelper.countNextMenses(
					beginDate, new Date(),interval);
			Date nextMenses = MensesDateHelper.getNextMensesDate(list);
			Date now = MensesDateHelper.getToday();
			if (nextMenses != null) {
				tvMensesTips.setText("");
				if (MensesDateHelper.isMensesRange(list)) {
					tvMensesTips.setText("当前处于经期");
				} else if (MensesDateHelper.isFollicular_phase_range(list)) {
					tvMensesTips.setText("当前处于滤泡期");
				} else if (MensesDateHelper.isOvulatoryRange(list)) {
					tvMensesTips.setText("当前处于排卵期");
				} else if (MensesDateHelper.isLuteal_phase_range(list)) {
					tvMensesTips.setText("当前处于黄体期");
				}
				tvMensesTips.setText(tvMensesTips.getText().toString()
						+ " 距离下次月经还有：" + (nextMenses.getTime() - now.getTime())
						/ MensesDateHelper.oneDay + "天");
			} else {
				tvMensesTips.setText("未设置月经信息");
			}
		}
	}

	private PorgressDialog dialog;

	private TitleView titleView;

	/**
	 * The chosen date is captured by the callback and sent only when OK is pressed.
	 */
	private void showSetupDialog(final Date now) {
		MensesDateSetupDialog dialog = new MensesDateSetupDialog();
		dialog.setOnOkListener(new MensesDateSetupDialog.OnOkListener() {

			@Override
			public void ok() {
				saveToServer(now);
			}
		});
		dialog.show(getFragmentManager(), "设置本月经期");
	}

	/**
	 * Colours one cycle from start's date: menses_range days in menses_color for type 1, otherwise
	 * the prediction colour. When markOvulate is set, it skips follicular_phase_range more days
	 * and colours ovulate_range days. Formatting and reparsing through yyyy-MM-dd drops the time
	 * of day, so marks fall on midnight. If the parse fails, tempDay stays 0 and marks start at
	 * the epoch.
	 */
	private void setMensesForDates(MensesDateHelper.DateWrap start, boolean markOvulate) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		if(caldroidFragment!=null){
			String strDay = formatter.format(start.getDate());
			long tempDay = 0;
			try {
				tempDay = formatter.parse(strDay).getTime();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			int i = 0;
			for (i = 1; i <= MensesDateHelper.menses_range; i++, tempDay += MensesDateHelper.oneDay) {
				Date mensesDate = new Date(tempDay);
				int color = getResources().getColor(
						R.color.prediction_menses_color);
				if (start.getType() == 1) {
					color = getResources().getColor(R.color.menses_color);
				}
				caldroidFragment.setFlagLineColorForDate(color, mensesDate);
			}
			if (markOvulate) {
				// skip 8 days after the menses days to reach the ovulation days
				tempDay += MensesDateHelper.oneDay * MensesDateHelper.follicular_phase_range;
				for (i = 1; i <= MensesDateHelper.ovulate_range; i++, tempDay += MensesDateHelper.oneDay) {
					Date ovulateDate = new Date(tempDay);
					caldroidFragment.setFlagLineColorForDate(
							getResources().getColor(R.color.ovulate_color),
							ovulateDate);
				}
			}
		}
	}

	/**
	 * The extra is added only when a user was loaded; without it the report activity leaves its
	 * values at zero.
	 */
	private void showReporActivity() {
		Intent intent = new Intent(getActivity(), MensesReportAct.class);
		if(user!=null){
			intent.putExtra(MensesReportAct.USER_INFO, user);
		}
		startActivity(intent);
	}

	/**
	 * Sends only lastdate, formatted yyyy-MM-dd, on top of the base request parameters. Each
	 * callback returns early when the activity is gone or finishing, so neither the dismiss nor
	 * the refresh runs in that case.
	 */
	private void saveToServer(final Date now) {
		showProcessing();
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
		Map<String, String> maps = VHttp.getReqBase(getActivity());
		maps.put("lastdate", sf.format(now));
		VHttp.post(
				UrlHelp.USER_UPDATEDETAIL_URL,
				maps,
				new NormalCallBack<ResUpdatedetail>(getActivity()) {
					@Override
					public void onSuccess(ResUpdatedetail data) {
						if (getActivity() == null
								|| getActivity().isFinishing()) {
							return;
						}
						dismissProcessing();
						Toast.makeText(getActivity(), "修改成功", Toast.LENGTH_SHORT)
								.show();
						refreshUI(now);
					}

					@Override
					public void onFailure(String reason, Throwable throwable) {
						if (getActivity() == null
								|| getActivity().isFinishing()) {
							return;
						}
						dismissProcessing();
						Toast.makeText(getActivity(), reason, Toast.LENGTH_SHORT)
								.show();

					}
				});

	}

	private void showProcessing() {
		FragmentManager fg = getFragmentManager();
		// Any fragment already using this tag is removed in the same transaction before the new
		// dialog is shown, so at most one progress dialog is present under the tag.
		Fragment f = fg.findFragmentByTag("修改经期");
		FragmentTransaction ft = fg.beginTransaction();
		if (f != null) {
			ft.remove(f);
		}
		dialog = new PorgressDialog();
		// Not cancelable, so the dialog stays until a server callback dismisses it.
		dialog.setCancelable(false);
		dialog.setMessage("正在更新");
		dialog.show(ft, "修改经期");
	}

	/**
	 * Dismisses only the dialog most recently created by showProcessing.
	 */
	private void dismissProcessing() {
		if (dialog != null) {
			if (dialog.getShowsDialog()) {
				dialog.dismiss();
			}
		}
	}

	/**
	 * 刷新日程视图
	 */
	private void refreshUI(Date now) {
		// The confirmed date becomes both begin and last date, so later month changes and tip
		// updates follow the beginDate branch.
		beginDate = now;
		lastDate = now;
		caldroidFragment.clearFlagLineColorForDateTimes();
		caldroidFragment.setStartDate(now);

		// Refresh view
		if (lastDate != null) {
			List<Date> predictionList = MensesDateHelper
					.countNextMenses(lastDate, MensesDateHelper.getToday(),
							interval);
			// The loop stops after the first prediction, so only one period is drawn here, in
			// prediction colour and without ovulation marks.
			int i = 0;
			for (Date d : predictionList) {
				setMensesForDates(new MensesDateHelper.DateWrap(d, 0),
						false);
				i++;
				if (i == 1) {
					break;
				}
			}
		}
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
		// When no user was loaded, a minimal record for the current account is built so that the
		// save below has something to write.
		if(user==null){
			user = new User.Builder(CommonData.getAccount(getActivity())).beginDate(
					sf.format(beginDate)).build();
		}
		user.setBeginDate(sf.format(beginDate));
		user.setLastdate(sf.format(beginDate));
		
		// Predictions from now up to now. The first is drawn as type 1 and any later ones as type
		// 0, all with ovulation marks.
		List<Date> readList = MensesDateHelper.countNextMenses(now, now,
				interval);
		int i = 0;
		for (Date d : readList) {
			if (i == 0) {
				setMensesForDates(new MensesDateHelper.DateWrap(d, 1), true);
			} else {
				setMensesForDates(new MensesDateHelper.DateWrap(d, 0),
						true);
			}
			i++;
		}
		caldroidFragment.refreshView();

		setNextMensesRemain();
		
		// The local save only happens through onSuccess, so it runs after the server has accepted
		// the date.
		UserTable.save2DB(App.getApp().getContentResolver(), user);
	}
}
