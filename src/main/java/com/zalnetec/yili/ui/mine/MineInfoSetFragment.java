/*
 * Lets the user change four profile rows: password, constellation, birthday and target. A row
 * click opens a chooser dialog, and the dialog's listener stores the choice in a select field and
 * then posts it, so that field keeps the last chosen value even when the server rejects it. The
 * three profile fields share update, which adds one key and value to the base request map and
 * writes the value into the row only on success. The password goes through changePwd instead.
 * Failures on either path show the server's reason in a toast.
 */
package com.zalnetec.yili.ui.mine;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zalnetec.yili.R;
import com.zalnetec.yili.entity.response.ResUpdatedetail;
import com.zalnetec.yili.http.NormalCallBack;
import com.zalnetec.yili.http.UrlHelp;
import com.zalnetec.yili.http.VHttp;
import com.zalnetec.yili.ui.BaseFragment;
import com.zalnetec.yili.util.DateUtil;
import com.zalnetec.yili.widget.MessageView;
import com.zalnetec.yili.widget.dialog.ConstellationChooseDialog;
import com.zalnetec.yili.widget.dialog.PasswordDialog;
import com.zalnetec.yili.widget.dialog.TargetChooseDialog;
import com.zalnetec.yili.widget.dialog.YearDateDialog;

import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;

/**
 * Settings screen whose rows each send one changed field to the user-detail URL, the password to
 * the change-password URL. A row's text changes only after the server accepts the change.
 */
public class MineInfoSetFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Set in initComponents; they must exist before setListener wires the clicks and before any
     * network callback writes text into them.
     */
    private MessageView mvPwd, mvConstellation, mvTarget, mvBirthday;
    private String selectPwd;
    private String selectOldPwd;
    private String selectConstellation;
    private String selectAge;
    private String selectTarget;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void getExtraParams() {

    }

    @Override
    protected void initComponents(View view) {
        // Each cast assumes the layout id belongs to a MessageView; any other view type throws
        // ClassCastException here.
        mvPwd = ((MessageView) view.findViewById(R.id.mv_pwd));
        mvConstellation = ((MessageView) view.findViewById(R.id.mv_constellation));
        mvBirthday = ((MessageView) view.findViewById(R.id.mv_birthday));
        mvTarget = ((MessageView) view.findViewById(R.id.mv_target));
    }

    public void setData() {

    }

    @Override
    protected void setListener() {
        super.setListener();
        // The fragment itself handles all four clicks and tells them apart by view id in onClick.
        mvPwd.setOnClickListener(this);
        mvConstellation.setOnClickListener(this);
        mvBirthday.setOnClickListener(this);
        mvTarget.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any id other than the four rows falls through with no action.
        switch (v.getId()) {
            case R.id.mv_constellation:
                showConstellationDialog();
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
        }
    }

    private void showPwdDialog() {
        PasswordDialog dialog = new PasswordDialog();
        dialog.show(getActivity().getFragmentManager(), "pwd");
        // The listener is attached right after show; the listener must be set before the user
        // confirms, or the choice would be lost.
        dialog.setOnPwdSelectListener(new PasswordDialog.onPwdSelectListener() {
            @Override
            public void pwdSelect(String oldPwd, String pwd) {
                // Both passwords are kept only for changePwd, which posts them as newpwd and
                // oldpwd.
                selectPwd = pwd;
                selectOldPwd = oldPwd;
                changePwd();
            }
        });
    }

    protected void showConstellationDialog() {
        ConstellationChooseDialog dialog = new ConstellationChooseDialog();
        dialog.show(getActivity().getFragmentManager(), "constellation");
        dialog.setOnConstellationSelectListener(new ConstellationChooseDialog.onConstellationSelectListener() {
            @Override
            public void constellationSelect(String constellation) {
                selectConstellation = constellation;
                // Sent under the key clt; on success the row shows the dialog's string unchanged.
                update(mvConstellation, "clt", selectConstellation);
            }
        });
    }

    protected void showAgeDialog() {
        YearDateDialog dateDialog = new YearDateDialog();
        dateDialog.show(getActivity().getFragmentManager(), "age");
        dateDialog.setOnYearDateSelectListener(new YearDateDialog.onYearDateSelectListener() {
            @Override
            public void dateSelect(int year, int month, int day) {
                // Only the date fields are replaced below, so the hour and minute of the current
                // moment stay in the Calendar.
                Calendar calendar = Calendar.getInstance();
                // The zone is set before set(), so the year, month and day are read as GMT+8
                // dates.
                calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                // The dialog gives a 1-based month while Calendar months are 0-based: picking
                // 1990, 3, 15 sets Calendar month 2, which is March 15.
                calendar.set(year, month - 1, day);
                // The formatted string, not the Date, is both sent to the server and shown in the
                // row.
                selectAge = DateUtil.yymmddFormat(calendar.getTime());
                update(mvBirthday, "birthday", selectAge);
            }
        });
    }

    protected void showTargetDialog() {
        TargetChooseDialog targetChooseDialog = new TargetChooseDialog();
        targetChooseDialog.show(getActivity().getFragmentManager(), "target");
        targetChooseDialog.setOnTargetSelectListener(new TargetChooseDialog.onTargetSelectListener() {
            @Override
            public void targetSelect(int target) {
                // The int is sent and shown as its decimal text, so 3 becomes "3".
                selectTarget = String.valueOf(target);
                update(mvTarget, "target", selectTarget);
            }
        });
    }

    /**
     * Builds a fresh base map for each call and posts it to the user-detail URL. mv and value are
     * final because the anonymous callback reads them after this method returns. The response body
     * is never read; success alone triggers the text change.
     */
    private void update(final MessageView mv, String key, final String value) {
        Map<String, String> maps = VHttp.getReqBase(getActivity());
        maps.put(key, value);
        VHttp.post(UrlHelp.USER_UPDATEDETAIL_URL, maps, new NormalCallBack<ResUpdatedetail>(getActivity()) {
            @Override
            public void onSuccess(ResUpdatedetail data) {
                mv.getMessageInstance().setText(value);
            }

            @Override
            public void onFailure(String reason, Throwable throwable) {
                // On failure the row keeps its previous text.
                Toast.makeText(getActivity(), reason, Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Sends the old and new password together to the change-password URL; the row shows a mask,
     * never the password.
     */
    private void changePwd() {
        // Uses the same response type as update; its content is not read either.
        Map<String, String> maps = VHttp.getReqBase(getActivity());
        maps.put("newpwd", selectPwd);
        maps.put("oldpwd", selectOldPwd);
        VHttp.post(UrlHelp.USER_CHANGE_PWD_URL, maps, new NormalCallBack<ResUpdatedetail>(getActivity()) {
            @Override
            public void onSuccess(ResUpdatedetail data) {
                mvPwd.getMessageInstance().setText("***********");
            }

            @Override
            public void onFailure(String reason, Throwable throwable) {
                Toast.makeText(getActivity(), reason, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
