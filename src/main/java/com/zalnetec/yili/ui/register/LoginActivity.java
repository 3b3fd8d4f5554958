/*
 * Signs a user in by posting the account and an MD5 hash of the password to the login URL, then
 * opens Main on success. When a token is already stored, onCreate sends the user straight to Main
 * without the form. A success stores the account and token through CommonData, saves the User
 * through UserTable, and finishes; a failure shows the reason in a toast. A non-cancelable
 * progress dialog under the fragment tag "login" covers the request, and both callbacks dismiss
 * it. The register link starts the sex-choice flow.
 */
package com.zalnetec.yili.ui.register;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnetec.yili.R;
import com.zalnetec.yili.common.CommonData;
import com.zalnetec.yili.db.UserTable;
import com.zalnetec.yili.entity.response.User;
import com.zalnetec.yili.http.NormalCallBack;
import com.zalnetec.yili.http.UrlHelp;
import com.zalnetec.yili.http.VHttp;
import com.zalnetec.yili.ui.BaseActivity;
import com.zalnetec.yili.ui.Main;
import com.zalnetec.yili.util.MD5;
import com.zalnetec.yili.widget.InputView;
import com.zalnetec.yili.widget.dialog.PorgressDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 登陆页面
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class LoginActivity extends BaseActivity {

    private TextView tvRegister;
    private InputView inputViewUName;
    private InputView inputViewPwd;
    private ImageView ivLogin;

    private PorgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);

        //已保存token（用户登录过）时跳过登录界面，直接跳到主页界面
        String token = CommonData.getToken(getApplicationContext());
        // finish() only marks the activity to close; onCreate still returns normally after this
        // block.
        if (!TextUtils.isEmpty(token)) {
            Intent intent = new Intent(getApplicationContext(), Main.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void getExtraParams() {
    }

    @Override
    protected void initComponents() {
        tvRegister = (TextView) findViewById(R.id.tv_register);
        ivLogin = (ImageView) findViewById(R.id.iv_login);
        inputViewUName = (InputView) findViewById(R.id.et_name);
        inputViewPwd = (InputView) findViewById(R.id.et_pwd);

    }

    @Override
    protected void processLogic() {
        //no processing now
    }

    @Override
    protected void setListener() {
        tvRegister.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), ChooseSexActivity.class);
                startActivity(intent);
            }
        });

        ivLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    private void login() {
        final String uName = inputViewUName.getText().toString();
        String pwd = inputViewPwd.getText().toString();

        // Empty fields are rejected here, before any dialog or request is made.
        if (TextUtils.isEmpty(uName) || TextUtils.isEmpty(pwd)) {
            Toast.makeText(getApplicationContext(), "账号或密码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        // The dialog is shown before posting, so its non-cancelable state blocks further taps
        // until a callback dismisses it.
        showLoginDialog();
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("account", uName);
        maps.put("password", MD5.getMD5(pwd));
        VHttp.post(UrlHelp.USER_LOGIN_URL, maps, new NormalCallBack<User>(this) {
            @Override
            public void onSuccess(User data) {
                dismissLoginDialog();
                // The token saved here is what onCreate checks on the next launch, so later starts
                // skip the form.
                CommonData.setAccountToken(getApplicationContext(), data.getAccount(), data.getToken());
                UserTable.save2DB(getContentResolver(), data);
                Intent intent = new Intent(getApplicationContext(), Main.class);
                startActivity(intent);
                finish();
            }

            @Override
            public void onFailure(String reason, Throwable throwable) {
                dismissLoginDialog();
                Toast.makeText(getApplicationContext(), reason, Toast.LENGTH_SHORT).show();
            }
        });
    }
    private void showLoginDialog() {
        FragmentManager fg = getFragmentManager();
        // An existing "login" fragment is removed in the same transaction, so repeated attempts do
        // not stack two progress dialogs.
        Fragment f = fg.findFragmentByTag("login");
        FragmentTransaction ft = fg.beginTransaction();
        if(f != null) {
            ft.remove(f);
        }
        dialog = new PorgressDialog();
        dialog.setCancelable(false);
        dialog.setMessage("正在登录");
        // show(ft, tag) adds the dialog to the given transaction and commits it.
        dialog.show(ft, "login");
    }

    private void dismissLoginDialog() {
        if(dialog != null && dialog.getShowsDialog()) {
            // dismissAllowingStateLoss avoids the state-loss exception that a plain dismiss can
            // throw if a callback arrives after the activity has saved its state.
            dialog.dismissAllowingStateLoss();
        }
    }
}
