/*
 * Collects the old password and a new one typed twice, checks them, and hands the old and new
 * values to onPwdSelectListener after passing them through MD5.getMD5. Checks run in a fixed
 * order: any empty field, then old equal to new, then new differing from the repeat. Each failure
 * shows its own toast and keeps the dialog open. Only input that passes every check is reported,
 * after which the dialog closes, while Cancel closes without reporting.
 */
package com.zalnetec.yili.widget.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.zalnetec.yili.R;
import com.zalnetec.yili.util.MD5;
import com.zalnetec.yili.widget.InputView;

public class PasswordDialog extends BaseDialog {
    private Button btnOK;
    private Button btnCancel;
    private InputView ipvPwd;
    private InputView ipvRePwd;
    private InputView ipvOldPwd;

    private onPwdSelectListener mOnPwdSelectListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.view_pwd_modify, container, false);
        return mContentView;
    }

    @Override
    protected void getExtraParams() {

    }

    @Override
    protected void initComponents(View view) {
        btnOK = (Button) view.findViewById(R.id.btn_ok);
        btnCancel = (Button) view.findViewById(R.id.btn_cancel);
        ipvOldPwd = (InputView) view.findViewById(R.id.ipv_old_pwd);
        ipvPwd = (InputView) view.findViewById(R.id.ipv_pwd);
        ipvRePwd = (InputView) view.findViewById(R.id.ipv_repwd);
        // All three hints come from string resources. The first is fetched through getActivity(),
        // the others through the fragment's own getString.
        ipvOldPwd.setHint(getActivity().getString(R.string.input_old_pwd));
        ipvPwd.setHint(getString(R.string.pwd_tips));
        ipvRePwd.setHint(getString(R.string.repwd_tips));
    }

    @Override
    protected void processLogic() {

    }

    @Override
    protected void setListener() {
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String oldPwd = ipvOldPwd.getText().toString();
                String pwd = ipvPwd.getText().toString();
                String rePwd = ipvRePwd.getText().toString();

                // check the raw input, a hash is never empty
                if (oldPwd.isEmpty() || pwd.isEmpty() || rePwd.isEmpty()) {
                    Toast.makeText(getActivity(), R.string.pwd_not_null, Toast.LENGTH_SHORT).show();
                    return;
                }

                // From here on the variables hold the strings MD5.getMD5 returns, so the
                // comparisons below are between those results and the listener never receives the
                // typed text.
                oldPwd = MD5.getMD5(oldPwd);
                pwd = MD5.getMD5(pwd);
                rePwd = MD5.getMD5(rePwd);

                // Equal inputs give equal hashes, so this rejects reusing the old password. It
                // runs before the repeat check, so entering "a", "a", "b" reports old-equals-new
                // rather than a mismatch.
                if (oldPwd.equals(pwd)) {
                    Toast.makeText(getActivity(), R.string.old_not_be_new, Toast.LENGTH_SHORT).show();
                } else if (!pwd.equals(rePwd)) {
                    Toast.makeText(getActivity(), R.string.two_not_same, Toast.LENGTH_SHORT).show();
                } else {
                    if (mOnPwdSelectListener != null) {
                        // Both arguments are hashed values, with the old password first.
                        mOnPwdSelectListener.pwdSelect(oldPwd, pwd);
                    }
                    dismiss();
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * 构造回调接口
     */
    public interface onPwdSelectListener {
        void pwdSelect(String oldPwd, String pwd);
    }

    /**
     * Without a listener, a valid entry still closes the dialog but nothing is reported.
     */
    public void setOnPwdSelectListener(onPwdSelectListener onPwdSelectListener) {
        mOnPwdSelectListener = onPwdSelectListener;
    }
}
