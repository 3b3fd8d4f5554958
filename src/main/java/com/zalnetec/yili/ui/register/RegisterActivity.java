/*
 * Collects nickname, account, password and a repeated password for a full account. It checks them
 * locally, then posts them to the register URL while a progress dialog that cannot be cancelled is
 * shown. The sex type comes from the launching Intent's SEX_TYPE extra. It decides both the sex
 * value sent and which follow-up screen opens. On success the callback stores the returned account
 * and token through CommonData, saves a User built from the typed nickname and chosen sex, opens
 * the next registration step with the account, and finishes; on failure it dismisses the dialog
 * and shows the reason.
 */
package com.zalnetec.yili.ui.register;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.Toast;

import com.zalnetec.yili.R;
import com.zalnetec.yili.common.CommonData;
import com.zalnetec.yili.db.UserTable;
import com.zalnetec.yili.entity.response.ResRegister;
import com.zalnetec.yili.entity.response.User;
import com.zalnetec.yili.http.NormalCallBack;
import com.zalnetec.yili.http.UrlHelp;
import com.zalnetec.yili.http.VHttp;
import com.zalnetec.yili.ui.BaseActivity;
import com.zalnetec.yili.util.MD5;
import com.zalnetec.yili.widget.InputView;
import com.zalnetec.yili.widget.TitleView;
import com.zalnetec.yili.widget.dialog.PorgressDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 正式用户注册
 */
public class RegisterActivity extends BaseActivity {

	/**
	 * Intent extra key under which callers pass the sex type; 0 selects the female path and any
	 * other value the male path.
	 */
	public static String SEX_TYPE = "sexType";
	/** 昵称 */
	private InputView ipvName;
	/** 账号 */
	private InputView ipvAccount;
	/** 密码 */
	private InputView ipvPwd;
	/** 重复密码 */
	private InputView ipvRepwd;
	/** 下一步按钮 */
	private Button btNext;

	/**
	 * Stays 0 when the extra is absent, so a missing extra is handled as the female path.
	 */
	private int sexType = 0;

	private TitleView titleView;
	/**
	 * Kept in a field so the network callback can close the same dialog through dismissRegDialog.
	 */
	private PorgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_activity);
	}

	@Override
	protected void getExtraParams() {
		sexType = getIntent().getIntExtra(SEX_TYPE, 0);

	}

	@Override
	protected void initComponents() {

		ipvName = (InputView) findViewById(R.id.ipv_name);
		ipvAccount = (InputView) findViewById(R.id.ipv_account);
		ipvPwd = (InputView) findViewById(R.id.ipv_pwd);
		ipvRepwd = (InputView) findViewById(R.id.ipv_repwd);
		ipvName.setHint(getString(R.string.nick_name_tips));
		ipvAccount.setHint(getString(R.string.account_tips));
		ipvPwd.setHint(getString(R.string.pwd_tips));
		ipvRepwd.setHint(getString(R.string.repwd_tips));

		initTitle();
		btNext = (Button) findViewById(R.id.bt_next);
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitle() {
		titleView = (TitleView) findViewById(R.id.title_view);
		titleView.setLeftImg(R.drawable.return_icon);
		titleView.setOnLeftClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleView.setRightTxt("已有账号登录");
		titleView.setOnRightClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 跳转至正式用户登录activity
				Intent intent = new Intent(getApplicationContext(),
						LoginActivity.class);
				// With CLEAR_TOP, if a LoginActivity is already in the back stack, the activities
				// above it are cleared instead of a second copy being stacked.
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
		btNext.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				register();

			}
		});
	}

	/**
	 * Checks run in order: nickname must be non-empty, then account, password and repeat must all
	 * be non-empty, then the two passwords must match; each failed check shows one toast and sends
	 * nothing.
	 */
	private void register() {

		final String name = ipvName.getText().toString();
		final String account = ipvAccount.getText().toString();
		final String pwd = ipvPwd.getText().toString();
		String repwd = ipvRepwd.getText().toString();
		if (TextUtils.isEmpty(name)) {
			Toast.makeText(getApplicationContext(), R.string.nick_not_null, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(pwd)
				&& !TextUtils.isEmpty(repwd)) {
			// 账号与密码均不为空，判断密码一致性
			if (pwd.equals(repwd)) {
				// 两次填写的密码一致，发起注册请求
				showRegDialog();
				Map<String, String> maps = new HashMap<String, String>();
				maps.put("nick", name);
				maps.put("account", account);
				// The typed password goes through MD5.getMD5 before entering the request map, so
				// the map holds the hash rather than the typed text.
				maps.put("password", MD5.getMD5(pwd));
				// Final so the anonymous callback can store the same sex value in the local User.
				final String sexValue;
				if (sexType == 0) {
					// 女
					sexValue = "女";
					maps.put("sex", "女");
				} else {
					// 男
					sexValue = "男";
					maps.put("sex", "男");
				}

				VHttp.post(UrlHelp.USER_REGISTER_URL, maps,
						new NormalCallBack<ResRegister>(RegisterActivity.this) {

							@Override
							public void onFailure(String reason, Throwable t) {
								dismissRegDialog();
								Toast.makeText(getApplicationContext(), reason,
										Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onSuccess(ResRegister response) {
								dismissRegDialog();
								// 1.弹出注册成功 2.保存token 3.保存user 4.跳转
								Toast.makeText(getApplicationContext(),
										R.string.register_success,
										Toast.LENGTH_SHORT).show();
								// The token is stored under the account returned by the server,
								// while the next screen below receives the account as typed.
								CommonData.setAccountToken(
										getApplicationContext(),
										response.getAccount(), response.getToken());
								User user = new User.Builder(response.getAccount())
										.nick(name).sex(sexValue).build();
								UserTable.save2DB(getContentResolver(), user);
								Intent intent;
								// The same sexType test picks GirlRegisterActivity for 0 and
								// BoyRefisterActivity otherwise; both get the account under the
								// key "account".
								if (sexType == 0) {
									intent = new Intent(
											getApplicationContext(),
											GirlRegisterActivity.class);
									intent.putExtra("account", account);
								} else {
									intent = new Intent(
											getApplicationContext(),
											BoyRefisterActivity.class);
									intent.putExtra("account", account);
								}

								startActivity(intent);
								// Finishing removes this form, so pressing back on the next step
								// does not return to it.
								finish();

							}
						});
			} else {
				// 两次密码不一致
				Toast.makeText(getApplicationContext(), R.string.two_not_same,
						Toast.LENGTH_SHORT).show();
			}
		} else {
			// 账号或者密码为空
			Toast.makeText(getApplicationContext(),
					R.string.account_pwd_not_null, Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 显示注册弹窗
	 */
	private void showRegDialog() {

		FragmentManager fg = getFragmentManager();
		// Any fragment still tagged "register" is removed in the same transaction before the new
		// dialog is shown, so repeated taps do not stack two progress dialogs.
		Fragment f = fg.findFragmentByTag("register");
		FragmentTransaction ft = fg.beginTransaction();
		if (f != null) {
			ft.remove(f);
		}
		dialog = new PorgressDialog();
		// Not cancelable, so the user cannot close it while the request runs; only the success and
		// failure callbacks dismiss it.
		dialog.setCancelable(false);
		dialog.setMessage("正在注册");
		dialog.show(ft, "register");
	}

	private void dismissRegDialog() {
		if (dialog != null && dialog.getShowsDialog()) {
			// dismissAllowingStateLoss lets the callback close the dialog even after the
			// activity's state was saved, where a plain dismiss would throw.
			dialog.dismissAllowingStateLoss();
		}
	}
}
