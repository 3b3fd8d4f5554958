/*
 * Shows four on/off reminder switches loaded from the server and saves them when the user leaves.
 * processLogic fetches the settings and stores each value twice, once in an old snapshot field and
 * once in a b working field, and sets the switches from the snapshot. The switch listeners change
 * only the b fields, as 0 or 1. onBackPressed compares the two sets: with no change it leaves at
 * once, otherwise it posts all four working values and finishes only after the server accepts
 * them. One loading dialog, tagged "loading", covers both requests.
 */
package com.zalnetec.yili.ui.mine;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.zalnetec.yili.R;
import com.zalnetec.yili.entity.response.ResSettingDetail;
import com.zalnetec.yili.http.NormalCallBack;
import com.zalnetec.yili.http.UrlHelp;
import com.zalnetec.yili.http.VHttp;
import com.zalnetec.yili.ui.BaseActivity;
import com.zalnetec.yili.widget.MessageCheckView;
import com.zalnetec.yili.widget.TitleView;
import com.zalnetec.yili.widget.dialog.PorgressDialog;

import java.util.Map;

public class NoticeActivity extends BaseActivity {
    private TitleView titleView;
    private MessageCheckView mcv2hours;
    private MessageCheckView mcvMenses;
    private MessageCheckView mcvSport;
    private MessageCheckView mcvHim;
    /**
     * Server values as loaded, compared against the b fields on back press; both sets stay 0 until
     * the load succeeds.
     */
    private int oldHours, oldMenses, oldSport, oldHim;
    /**
     * Working values, each 1 when its switch is checked and 0 otherwise.
     */
    private int bHours, bMenses, bSport, bHim;
    private PorgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notice_activity);
    }

    @Override
    protected void getExtraParams() {

    }

    @Override
    protected void initComponents() {
        // Each cast assumes the id belongs to a MessageCheckView.
        mcv2hours = ((MessageCheckView) findViewById(R.id.mcv_2hours));
        mcvMenses = ((MessageCheckView) findViewById(R.id.mcv_menses));
        mcvSport = ((MessageCheckView) findViewById(R.id.mcv_sport));
        mcvHim = ((MessageCheckView) findViewById(R.id.mcv_him));
        initTitle();
    }

    private void initTitle() {
        titleView = ((TitleView) findViewById(R.id.title_view));
        titleView.setLeftImg(R.drawable.return_icon);
        titleView.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleView.setContent("提醒设置");
    }

    @Override
    protected void processLogic() {
        reqSetting();
    }

    private void reqSetting() {
        showLoadingDialog("正在加载");
        Map<String, String> maps = VHttp.getReqBase(getApplicationContext());
        // An empty base map is enough here; only reqSettingMod adds fields.
        VHttp.post(UrlHelp.SETTINF_DETAIL_URL, maps, new NormalCallBack<ResSettingDetail>(this) {
            @Override
            public void onSuccess(ResSettingDetail data) {
                dismissLoadingDialog();
                // The chained assignment gives the snapshot and the working copy the same value,
                // so no change is seen until a switch moves. Server names differ from field names:
                // comed feeds menses and target feeds sport.
                oldHim = bHim = data.getHim();
                oldHours = bHours = data.getTwohour();
                oldMenses = bMenses = data.getComed();
                oldSport = bSport = data.getTarget();

                mcv2hours.setCheck(oldHours);
                mcvHim.setCheck(oldHim);
                mcvMenses.setCheck(oldMenses);
                mcvSport.setCheck(oldSport);
            }

            @Override
            public void onFailure(String reason, Throwable throwable) {
                dismissLoadingDialog();
                Toast.makeText(getApplicationContext(), reason, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void setListener() {
        mcv2hours.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Maps checked to 1 and unchecked to 0, the same encoding reqSettingMod sends.
                if (isChecked) {
                    bHours = 1;
                } else {
                    bHours = 0;
                }
            }
        });
        mcvMenses.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    bMenses = 1;
                } else {
                    bMenses = 0;
                }
            }
        });
        mcvSport.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    bSport = 1;
                } else {
                    bSport = 0;
                }
            }
        });
        mcvHim.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    bHim = 1;
                } else {
                    bHim = 0;
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // A change in any one of the four triggers a save. Toggling a switch on and back off
        // restores equality and leaves without a request.
        if (oldHours == bHours && oldMenses == bMenses && oldHim == bHim && oldSport == bSport) {
            super.onBackPressed();
        } else {
            reqSettingMod();
        }
    }

    /**
     * Sends all four values every time, changed or not, under the server's field names.
     */
    private void reqSettingMod() {
        showLoadingDialog("正在提交");
        Map<String, String> maps = VHttp.getReqBase(getApplicationContext());
        maps.put("comed", String.valueOf(bMenses));
        maps.put("him", String.valueOf(bHim));
        maps.put("target", String.valueOf(bSport));
        maps.put("twohour", String.valueOf(bHours));
        VHttp.post(UrlHelp.SETTINF_MOD_URL, maps, new NormalCallBack<Object>(this) {
            @Override
            public void onSuccess(Object data) {
                dismissLoadingDialog();
                // finish is used rather than onBackPressed, so the comparison does not run again
                // and cannot post a second time.
                finish();
            }

            @Override
            public void onFailure(String reason, Throwable throwable) {
                dismissLoadingDialog();
                // The screen stays open, and the next back press retries because the b fields
                // still differ from the snapshot.
                Toast.makeText(getApplicationContext(), reason, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showLoadingDialog(String msg) {
        FragmentManager fg = getFragmentManager();
        // An earlier dialog with the same tag is removed in the same transaction that shows the
        // new one, so only one is attached under "loading", and dialog points to the newest.
        Fragment f = fg.findFragmentByTag("loading");
        FragmentTransaction ft = fg.beginTransaction();
        if (f != null) {
            ft.remove(f);
        }
        dialog = new PorgressDialog();
        // The user cannot cancel it while a request runs; only dismissLoadingDialog closes it.
        dialog.setCancelable(false);
        dialog.setMessage(msg);
        dialog.show(ft, "loading");
    }

    private void dismissLoadingDialog() {
        // dialog stays null until the first showLoadingDialog call.
        if (dialog != null && dialog.getShowsDialog()) {
            // Allowing state loss avoids an exception when the callback arrives after the activity
            // has saved its state.
            dialog.dismissAllowingStateLoss();
        }
    }
}
