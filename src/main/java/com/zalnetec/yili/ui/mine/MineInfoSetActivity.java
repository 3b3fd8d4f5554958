/*
 * Edits the profile of the User passed in under the "user" extra. Each tappable row opens a
 * picker; the choice goes onto user, and update posts that one field. Success makes the nick,
 * constellation, birthday and target fields follow user, writes user to the local table and
 * redraws the row; failure puts those four values back on user. Password changes post separately
 * and never touch user. Back returns user to the caller as a result.
 */
package com.zalnetec.yili.ui.mine;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.zalnetec.yili.R;
import com.zalnetec.yili.db.UserTable;
import com.zalnetec.yili.entity.response.ResUpdatedetail;
import com.zalnetec.yili.entity.response.User;
import com.zalnetec.yili.http.NormalCallBack;
import com.zalnetec.yili.http.UrlHelp;
import com.zalnetec.yili.http.VHttp;
import com.zalnetec.yili.ui.BaseActivity;
import com.zalnetec.yili.util.DateUtil;
import com.zalnetec.yili.widget.MessageView;
import com.zalnetec.yili.widget.TitleView;
import com.zalnetec.yili.widget.dialog.ConstellationChooseDialog;
import com.zalnetec.yili.widget.dialog.NickDialog;
import com.zalnetec.yili.widget.dialog.PasswordDialog;
import com.zalnetec.yili.widget.dialog.PorgressDialog;
import com.zalnetec.yili.widget.dialog.TargetChooseDialog;
import com.zalnetec.yili.widget.dialog.YearDateDialog;

import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;

public class MineInfoSetActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Extra key for the incoming User; onBackPressed and MineFragment use the same literal "user".
	 */
	public static final String URSER = "user";

	private MessageView mvAccount;
	private MessageView mvBirthday;
	private MessageView mvNick;
	private MessageView mvPwd;
	private MessageView mvConstellation;
	private MessageView mvTarget;
	/**
	 * selectPwd and selectOldPwd are filled by the password dialog just before changePwd reads
	 * them; they are never written to user.
	 */
	private String selectPwd;
	private String selectOldPwd;
	private TitleView titleView;
	private User user;
	private PorgressDialog dialog;
	/**
	 * These fields hold the last values the server accepted. They seed each picker's starting item
	 * and are what update's failure branch restores; account is display-only and never changes.
	 */
	private String selectConstellation = "";
	private String selectAge = "";
	private String selectTarget = "";
	private String account = "";
	private String nick = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mineinfo_set_fragment);
	}

	@Override
	protected void getExtraParams() {
		// The caller must supply a User here; every following line and each later edit
		// dereferences it.
		user = (User) getIntent().getSerializableExtra(URSER);
		selectConstellation = user.getConstellation();
		selectAge = user.getBirthday();
		selectTarget = user.getTarget();
		account = user.getAccount();
		nick = user.getNick();
	}

	@Override
	protected void initComponents() {

		mvAccount = (MessageView) findViewById(R.id.mv_userName);
		mvNick = (MessageView) findViewById(R.id.mv_nick);
		mvPwd = (MessageView) findViewById(R.id.mv_pwd);
		mvConstellation = (MessageView) findViewById(R.id.mv_constellation);
		mvBirthday = (MessageView) findViewById(R.id.mv_birthday);
		mvTarget = (MessageView) findViewById(R.id.mv_target);

		mvConstellation.getMessageInstance().setText("星座："+selectConstellation);
		// The stored birthday string goes through DateUtil.getFormatYYYYMMDD for display; edits
		// write it back through DateUtil.yymmddFormat.
		mvBirthday.getMessageInstance().setText("生日："+DateUtil.getFormatYYYYMMDD(selectAge));
		mvTarget.getMessageInstance().setText("运动目标："+selectTarget);
		mvAccount.getMessageInstance().setText("账户："+account);
		mvNick.getMessageInstance().setText("昵称："+nick);
		
		initTitle();
	}

	private void initTitle() {

		titleView = (TitleView) findViewById(R.id.titleView);
		titleView.setLeftImg(R.drawable.return_icon);
		titleView.setOnLeftClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		titleView.setContent("个人信息设置");

	}

	@Override
	protected void processLogic() {

	}

	@Override
	protected void setListener() {

		// mvAccount gets no listener, so the account row cannot be edited.
		mvNick.setOnClickListener(this);
		mvPwd.setOnClickListener(this);
		mvConstellation.setOnClickListener(this);
		mvBirthday.setOnClickListener(this);
		mvTarget.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.mv_constellation:
			showConstellationDialog();
			break;
		case R.id.mv_nick:
			showNickDialog();
			break;
		case R.id.mv_pwd:
			showPwdDialog();
			break;
		case R.id.mv_birthday:
			showAgeDialog();
			break;
		case R.id.mv_target:
			showTargetDialog();
			break;
		default:
			break;

		}

	}

	private void showNickDialog() {
		NickDialog nickDialog = new NickDialog();
		nickDialog.setNick(nick);
		nickDialog.show(getFragmentManager(), "nick");
		nickDialog.setOnNickSelectListener(new NickDialog.onNickSelectListener() {
			
			@Override
			public void nickSelect(String newNick) {
				// Choosing the current nick sends no request.
				if(!newNick.equals(nick)){
					user.setNick(newNick);
					update(mvNick,"昵称：","nick",newNick);
				}
			}
		});
	}

	private void showPwdDialog() {
		PasswordDialog passwordDialog = new PasswordDialog();
		passwordDialog.show(getFragmentManager(), "pwd");
		passwordDialog.setOnPwdSelectListener(new PasswordDialog.onPwdSelectListener() {

			@Override
			public void pwdSelect(String oldPwd, String pwd) {
				selectPwd = pwd;
				selectOldPwd = oldPwd;
				changePwd();
			}
		});
	}

	protected void showConstellationDialog() {
		ConstellationChooseDialog constellationChooseDialog = new ConstellationChooseDialog();
		String tmp = selectConstellation;
		if (!TextUtils.isEmpty(tmp)) {
			constellationChooseDialog.setItem(tmp);
		}
		constellationChooseDialog.show(getFragmentManager(), "constellation");
		constellationChooseDialog
				.setOnConstellationSelectListener(new ConstellationChooseDialog.onConstellationSelectListener() {

					@Override
					public void constellationSelect(String constellation) {
						user.setConstellation(constellation);
						update(mvConstellation,"星座：","clt",constellation);
					}
				});
	}

	protected void showAgeDialog() {
		YearDateDialog yearDateDialog = new YearDateDialog();
		String tmp = selectAge;
		String[] formatTime = DateUtil.getFormatTime(tmp);
		// getFormatTime may return null, in which case the date dialog opens on its default date;
		// otherwise its three parts become the starting year, month and day.
		if (formatTime != null) {
			yearDateDialog.setItem(formatTime[0], formatTime[1], formatTime[2]);
			
		}
		yearDateDialog.show(getFragmentManager(), "age");
		yearDateDialog
				.setOnYearDateSelectListener(new YearDateDialog.onYearDateSelectListener() {

					@Override
					public void dateSelect(int year, int month, int day) {
						Calendar calendar = Calendar.getInstance();
						// The zone is set before the fields, so year, month and day are read as
						// GMT+8. The time of day stays at the current time, since only the date
						// fields are set.
						calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
						// Calendar months count from zero, so a dialog month of 3 becomes 2
						// (Calendar.MARCH).
						calendar.set(year, month - 1, day);
						user.setBirthday(DateUtil.yymmddFormat(calendar.getTime()));
						update(mvBirthday,"生日：","birthday",user.getBirthday());
					}
				});
	}

	protected void showTargetDialog() {
		TargetChooseDialog targetChooseDialog = new TargetChooseDialog();
		String tmp = selectTarget;
		if (!TextUtils.isEmpty(tmp)) {
			targetChooseDialog.setItem(tmp);
		}

		targetChooseDialog.show(getFragmentManager(), "target");
		targetChooseDialog
				.setOnTargetSelectListener(new TargetChooseDialog.onTargetSelectListener() {

					@Override
					public void targetSelect(int target) {
						// The int target is stored as text, for example 8000 becomes "8000", and
						// that string is what gets posted.
						user.setTarget(String.valueOf(target));
						update(mvTarget, "运动目标：", "target", user.getTarget());
					}
				});

	}

	/**
	 * key is the server field name ("nick", "clt", "birthday" or "target"); each call sends
	 * exactly one field. The user object holds the new value while the request runs: on success
	 * the fields the dialogs start from follow it, on failure it takes them back, so Back hands
	 * over only what the server took.
	 */
	private void update(final MessageView mv,final String label,String key,final String value) {

		showDialog();
		Map<String, String> maps = VHttp.getReqBase(getApplicationContext());

		maps.put(key, value);

		VHttp.post(UrlHelp.USER_UPDATEDETAIL_URL, maps,
				new NormalCallBack<ResUpdatedetail>(this) {

					@Override
					public void onSuccess(ResUpdatedetail data) {
						mv.getMessageInstance().setText(label + value);
						nick = user.getNick();
						selectConstellation = user.getConstellation();
						selectAge = user.getBirthday();
						selectTarget = user.getTarget();
						// Saving here keeps the local row current for MineFragment's offline
						// fallback.
						UserTable.save2DB(getContentResolver(), user);
						dismissDialog();
					}

					@Override
					public void onFailure(String reason, Throwable throwable) {
						// All four fields are restored, not only the one sent. The untouched ones
						// already match their saved copies, so only the failed edit actually
						// changes back.
						user.setNick(nick);
						user.setConstellation(selectConstellation);
						user.setBirthday(selectAge);
						user.setTarget(selectTarget);
						dismissDialog();
						Toast.makeText(getApplicationContext(), reason, Toast.LENGTH_SHORT)
								.show();
					}
				});
	}

	private void changePwd() {

		showDialog();
		Map<String, String> maps = VHttp.getReqBase(getApplicationContext());

		maps.put("newpwd", selectPwd);
		maps.put("oldpwd", selectOldPwd);

		VHttp.post(UrlHelp.USER_CHANGE_PWD_URL, maps,
				new NormalCallBack<ResUpdatedetail>(this) {

					@Override
					public void onSuccess(ResUpdatedetail data) {
						// On success the row shows a fixed mask, whatever the new password's
						// length.
						mvPwd.getMessageInstance().setText("***********");
						dismissDialog();
					}

					@Override
					public void onFailure(String reason, Throwable throwable) {
						dismissDialog();
						// The failure toast is a fixed message, and the server's reason is not
						// shown, unlike update.
						Toast.makeText(getApplicationContext(), "修改失败", Toast.LENGTH_SHORT)
								.show();
					}
				});
	}

	/**
	 * 显示进度条
	 */
	private void showDialog() {
		FragmentManager fg = getFragmentManager();
		Fragment f = fg.findFragmentByTag("dialog");
		FragmentTransaction ft = fg.beginTransaction();
		if (f != null) {
			// The same tag replacement as MineFragment: an earlier progress dialog is removed in
			// the transaction that shows the new one, so only one is attached.
			ft.remove(f);
		}
		dialog = new PorgressDialog();
		dialog.setCancelable(false);
		dialog.setMessage("正在更新");
		dialog.show(ft, "dialog");

	}

	/**
	 * 隐藏进度条
	 */
	private void dismissDialog() {
		if (dialog != null && dialog.getShowsDialog()) {
			// dismissAllowingStateLoss keeps a late network callback from throwing if the activity
			// has already saved its state.
			dialog.dismissAllowingStateLoss();
		}
	}
	@Override
	public void onBackPressed() {
		// user here carries only the server-accepted edits, because failed updates were rolled
		// back.
		Intent intent = new Intent();
		intent.putExtra("user", user);
		// MineFragment reads the extra without checking the result code.
		setResult(RESULT_CANCELED, intent);
		super.onBackPressed();
	}
}
