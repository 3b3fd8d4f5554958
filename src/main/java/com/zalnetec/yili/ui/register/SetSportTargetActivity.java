/*
 * Final profile step: shows a wheel of daily sport targets, and when Next is tapped posts the
 * chosen target with the birthday, constellation, gap and last date passed in the Intent extras.
 * The extras are copied into fields in getExtraParams. The wheel's selected text is copied into
 * target on pause and on click. On success the stored User for the account is updated with those
 * five values and saved, then Main starts with the old task cleared.
 */
package com.zalnetec.yili.ui.register;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.Toast;

import com.zalnetec.yili.R;
import com.zalnetec.yili.db.UserTable;
import com.zalnetec.yili.entity.response.ResUpdatedetail;
import com.zalnetec.yili.entity.response.User;
import com.zalnetec.yili.http.NormalCallBack;
import com.zalnetec.yili.http.UrlHelp;
import com.zalnetec.yili.http.VHttp;
import com.zalnetec.yili.ui.BaseActivity;
import com.zalnetec.yili.ui.Main;
import com.zalnetec.yili.widget.TitleView;
import com.zalnetec.yili.widget.wheelview.WheelView;

import java.util.ArrayList;
import java.util.Map;

public class SetSportTargetActivity extends BaseActivity {
	/**
	 * Extra keys expected from the previous screen; an absent extra is read as null into its
	 * field.
	 */
	public static String ACCOUNT = "account";
	public static String BIRTHDAY = "birthday";
	public static String CONSTELLATION = "constellation";
	public static String GAP = "gap";
	public static String LASTDATE = "lastdate";

	private String account;
	private String birthday;
	private String constellation;
	private String gap;
	private String lastdate;
	/**
	 * Holds the wheel's selected text across pause and resume, so the choice is kept while the
	 * activity is in the background.
	 */
	private String target;

	private TitleView titleView;
	private Button btNext;

	private WheelView wvSportSelector;

	private ArrayList<String> datas;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_sport_target_activity);
	}

	/**
	 * 恢复上次选中的运动目标
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Restores the choice by finding the saved text in datas; a text not in the list gives -1
		// and leaves the wheel where it is.
		if (!TextUtils.isEmpty(target) && wvSportSelector != null) {
			int pos = datas.indexOf(target);
			if (pos >= 0) {
				wvSportSelector.setDefault(pos);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (wvSportSelector != null) {
			target = wvSportSelector.getSelectedText();
		}
	}

	@Override
	protected void getExtraParams() {
		Intent intent = getIntent();
		account = intent.getStringExtra(ACCOUNT);
		birthday = intent.getStringExtra(BIRTHDAY);
		constellation = intent.getStringExtra(CONSTELLATION);
		gap = intent.getStringExtra(GAP);
		lastdate = intent.getStringExtra(LASTDATE);
	}

	@Override
	protected void initComponents() {
		btNext = (Button) findViewById(R.id.bt_next);

		// Nine values from 1000*i+4000 for i = 1 to 9: 5000, 6000, up to 13000.
		datas = new ArrayList<String>();
		for (int i = 1; i < 10; i++) {
			datas.add(String.valueOf(1000 * i + 4000));
		}
		wvSportSelector = (WheelView) findViewById(R.id.wv_sport_selector);
		wvSportSelector.setData(datas);
		if (!TextUtils.isEmpty(target)) {
			int pos = datas.indexOf(target);
			if (pos >= 0) {
				wvSportSelector.setDefault(pos);
			}
		} else {
			// With no saved target the wheel starts at index 2, which is 7000.
			wvSportSelector.setDefault(2);
		}
		initTitle();
	}

	private void initTitle() {
		titleView = (TitleView) findViewById(R.id.title_view);
		titleView.setLeftImg(R.drawable.return_icon);
		titleView.setOnLeftClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleView.setContent(getString(R.string.set_sport_target));

	}

	@Override
	protected void processLogic() {

	}

	@Override
	protected void setListener() {
		btNext.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				target = wvSportSelector.getSelectedText();
				// getReqBase supplies the base request map, and the profile fields are added to
				// it.
				Map<String, String> maps = VHttp
						.getReqBase(getApplicationContext());
				maps.put("birthday", birthday);
				maps.put("clt", constellation);
				maps.put("gap", gap);
				maps.put("lastdate", lastdate);
				maps.put("target", target);
				VHttp.post(UrlHelp.USER_UPDATEDETAIL_URL, maps,
						new NormalCallBack<ResUpdatedetail>(
								SetSportTargetActivity.this) {
							@Override
							public void onSuccess(ResUpdatedetail data) {
								Log.d("svae", "success..........");
								// 1.用户信息保存本地
								User user = UserTable.getUserByAccount(
										getContentResolver(), account);
								user.setBirthday(birthday);
								user.setConstellation(constellation);
								user.setGap(gap);
								user.setLastdate(lastdate);
								user.setTarget(target);
								UserTable.save2DB(getContentResolver(), user);
								// 2.跳转至主页面
								Intent intent = new Intent(
										getApplicationContext(), Main.class);
								// NEW_TASK with CLEAR_TASK empties the current task, so pressing
								// back from Main does not return to the registration screens.
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
										| Intent.FLAG_ACTIVITY_CLEAR_TASK);
								startActivity(intent);
								finish();
							}

							@Override
							public void onFailure(String reason, Throwable t) {
								Toast.makeText(getApplicationContext(), reason,
										Toast.LENGTH_SHORT).show();
							}
						});
			}
		});
	}
}
