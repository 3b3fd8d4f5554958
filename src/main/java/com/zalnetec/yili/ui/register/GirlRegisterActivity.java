/*
 * Collects a new female user's birthday, constellation, cycle length and last period date, then
 * forwards them with the account to SetSportTargetActivity. Each MessageView row opens a dialog
 * fragment. That dialog's listener stores the pick in a field (selectAge, selectConstellation, gap
 * or lastDate) and writes it into the row. Next requires all four fields to be non-empty, and
 * onResume redraws the rows from the fields, reformatting the two dates through DateUtil. The back
 * key and the left title button do nothing, so the page is left by Next or the login link.
 */
package com.zalnetec.yili.ui.register;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.zalnetec.yili.R;
import com.zalnetec.yili.ui.BaseActivity;
import com.zalnetec.yili.util.DateUtil;
import com.zalnetec.yili.widget.MessageView;
import com.zalnetec.yili.widget.TitleView;
import com.zalnetec.yili.widget.dialog.ConstellationChooseDialog;
import com.zalnetec.yili.widget.dialog.CycleChooseDialog;
import com.zalnetec.yili.widget.dialog.DateDialog;
import com.zalnetec.yili.widget.dialog.YearDateDialog;

import java.util.Calendar;
import java.util.TimeZone;

/***
 * 女性用户注册的页面--信息设置页面
 */
public class GirlRegisterActivity extends BaseActivity
{
	//信息设置标题
	private TitleView titleView;
	//年龄、星座、经期时长、最近一次初潮的item
	private MessageView mvAge, mvConstellation, mvMensesInterval, mvMensesWhen;
	//下一步操作
	private Button btNext;
	
	//注册时的帐号参数名
	public static final String ACCOUNT = "account";
	/**
	 * Taken from the starting intent; null if the extra is missing, and forwarded unchanged by
	 * Next.
	 */
	private String account;
	//选中的年龄
	private String selectAge;
	//选中的星座
	private String selectConstellation;
	//经期时长
	private String gap;
	//最近一次初潮时间
	private String lastDate;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.girl_register_activity);
	}

	@Override
	protected void getExtraParams() {
		account = getIntent().getStringExtra(ACCOUNT);
	}

	@Override
	protected void initComponents() {
		mvAge = (MessageView) findViewById(R.id.mv_age);
		mvConstellation = (MessageView) findViewById(R.id.mv_constellation);
		mvMensesInterval = (MessageView) findViewById(R.id.mv_menses_interval);
		mvMensesWhen = (MessageView) findViewById(R.id.mv_menses_when);
		
		
		// Each row starts with prompt text, which the dialog methods read back later when they
		// preselect an item.
		mvAge.getMessageInstance().setText(getString(R.string.set_age));
		mvConstellation.getMessageInstance().setText(getString(R.string.set_constellation));//未设置
		mvMensesInterval.getMessageInstance().setText(getString(R.string.menses_interval));//未设置
		mvMensesWhen.getMessageInstance().setText(getString(R.string.menses_when));//未设置

		initTitle();
		
		btNext = (Button) findViewById(R.id.bt_next);
	}
	
	private void initTitle() {
		titleView = (TitleView) findViewById(R.id.title_view);
		titleView.setOnLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//don't do anything, because it is necessary to input info here.
			}
		});
		titleView.setRightTxt("已有账号登录");
		titleView.setOnRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
				//clear the activities above an existing LoginActivity
				//so that only one LoginActivity will appear.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void processLogic() {
	}

	@Override
	protected void setListener() {
		mvAge.setOnMessageClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAgeDialog();
			}
		});

		mvConstellation.setOnMessageClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showConstellationDialog();
			}
		});

		mvMensesInterval.setOnMessageClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCycleDialog();
			}
		});

		mvMensesWhen.setOnMessageClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDateDialog();
			}
		});
		btNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// All four values must have been set by their dialogs. Any empty one blocks with
				// the same toast, which does not say which one is missing.
				if(TextUtils.isEmpty(selectConstellation) || TextUtils.isEmpty(selectAge)
						|| TextUtils.isEmpty(gap) || TextUtils.isEmpty(lastDate))
				{
					Toast.makeText(getApplicationContext(), R.string.info_necessary_tps, Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent(getApplicationContext(), SetSportTargetActivity.class);
				intent.putExtra(SetSportTargetActivity.ACCOUNT, account);
				intent.putExtra(SetSportTargetActivity.BIRTHDAY, selectAge);
				intent.putExtra(SetSportTargetActivity.CONSTELLATION, selectConstellation);
				intent.putExtra(SetSportTargetActivity.GAP, gap);
				intent.putExtra(SetSportTargetActivity.LASTDATE, lastDate);

				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(!TextUtils.isEmpty(selectAge) && mvAge != null) {
			mvAge.getMessageInstance().setText(DateUtil.getFormatYYYYMMDD(selectAge));
		}

		if(!TextUtils.isEmpty(selectConstellation) && mvConstellation != null) {
			mvConstellation.getMessageInstance().setText(selectConstellation);
		}

		// gap is shown as stored, while the two dates go through getFormatYYYYMMDD before display.
		if(!TextUtils.isEmpty(gap) && mvMensesInterval != null) {
			mvMensesInterval.getMessageInstance().setText(gap);
		}

		if(!TextUtils.isEmpty(lastDate) && mvMensesWhen != null) {
			mvMensesWhen.getMessageInstance().setText(DateUtil.getFormatYYYYMMDD(lastDate));
		}
	}

	/**
	 * Show cycle dialog
	 */
	protected void showCycleDialog() {
		/**Menses Cycle Choose*/
		CycleChooseDialog cycleChooseDialog = new CycleChooseDialog();
		// The row text, whether prompt or earlier pick, is handed to setItem for preselection;
		// only an empty row skips it.
		String tmp = mvMensesInterval.getMessageInstance().getText().toString().trim();
		if(!TextUtils.isEmpty(tmp)) {
			cycleChooseDialog.setItem(tmp);
		}

		cycleChooseDialog.show(getFragmentManager(), "cycle");

		cycleChooseDialog.setOnCycleSelectListener(new CycleChooseDialog.onCycleSelectListener() {
			@Override
			public void cycleSelect(int cycle) {
				// The cycle is kept as decimal text, so 28 becomes "28", because the GAP extra is
				// sent as a String.
				gap = String.valueOf(cycle);
				mvMensesInterval.getMessageInstance().setText(String.valueOf(cycle));
			}
		});
	}

	/**
	 * Show date dialog
	 */
	protected void showDateDialog() {
		/**Menses last date choose*/
		DateDialog dateDialog = new DateDialog();
		String tmp = mvMensesWhen.getMessageInstance().getText().toString().trim();
		// Only the month and day parts (indexes 1 and 2) preselect this dialog; the year part is
		// unused here, though the listener still receives a year.
		String[] formatTime = DateUtil.getFormatTime(tmp);
		if(formatTime != null)
			dateDialog.setItem(formatTime[1], formatTime[2]);

		dateDialog.show(getFragmentManager(), "date");

		dateDialog.setOnDateSelectListener(new DateDialog.onDateSelectListener() {
			@Override
			public void dateSelect(int year, int month, int day) {
				// The fields are set one at a time: year, then day, then the zero-based month, so
				// a picked month of 5 is set as 4 (May). The zone is pinned to GMT+8, and hour and
				// minute keep the current time.
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
				calendar.set(Calendar.YEAR, year);
				calendar.set(Calendar.DAY_OF_MONTH, day);
				calendar.set(Calendar.MONTH, month - 1);
				// lastDate holds the yymmddFormat output, and onResume reformats it for the row.
				lastDate = DateUtil.yymmddFormat(calendar.getTime());
				mvMensesWhen.getMessageInstance().setText(lastDate);
			}
		});
	}
	/**
	 * Show constellation dialog
	 */
	protected void showConstellationDialog() {
		/**Constellation choose*/
		ConstellationChooseDialog constellationChooseDialog = new ConstellationChooseDialog();
		String tmp = mvConstellation.getMessageInstance().getText().toString().trim();
		if(!TextUtils.isEmpty(tmp)) {
			constellationChooseDialog.setItem(tmp);
		}

		constellationChooseDialog.show(getFragmentManager(), "constellation");

		constellationChooseDialog.setOnConstellationSelectListener(new ConstellationChooseDialog.onConstellationSelectListener() {
			@Override
			public void constellationSelect(String constellation) {
				// The Next check reads this field, not the row text, so a pick counts only once it
				// is stored here.
				selectConstellation = constellation;
				mvConstellation.getMessageInstance().setText(constellation);
			}
		});
	}

	/**
	 * Show Age dialog
	 */
	protected void showAgeDialog() {
		/**Age choose*/
		YearDateDialog yearDateDialog = new YearDateDialog();
		String tmp = mvAge.getMessageInstance().getText().toString().trim();
		// A null result from getFormatTime leaves the dialog on its default; otherwise the three
		// parts preselect year, month and day.
		String[] formatTime = DateUtil.getFormatTime(tmp);
		if(formatTime != null)
			yearDateDialog.setItem(formatTime[0], formatTime[1], formatTime[2]);

		yearDateDialog.show(getFragmentManager(), "age");

		yearDateDialog.setOnYearDateSelectListener(new YearDateDialog.onYearDateSelectListener() {
			@Override
			public void dateSelect(int year, int month, int day) {
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
				// Calendar months are zero-based, so a picked month of 12 is set as 11 (December);
				// the zone is pinned to GMT+8 rather than the device zone.
				calendar.set(year, month - 1, day);
				selectAge = DateUtil.yymmddFormat(calendar.getTime());
				mvAge.getMessageInstance().setText(selectAge);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The key is read from the event; keys other than back reach the default handling below.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			//the back key is swallowed on this page
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}
