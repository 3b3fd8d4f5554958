/*
 * Shows a QR code for the signed-in account's pairing id, with a countdown after which the screen
 * closes. On creation a timer starts from twenty minutes, or from the remainder saved earlier.
 * Each tick stores the remainder in time and writes it to the expiry label, and
 * onSaveInstanceState saves that remainder. processLogic asks the server for the user id of the
 * stored account, shows a progress dialog during the request, and draws the id plus a suffix as a
 * QR bitmap.
 */
package com.zalnetec.yili.ui.mine;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnetec.yili.R;
import com.zalnetec.yili.application.App;
import com.zalnetec.yili.common.CommonData;
import com.zalnetec.yili.entity.response.ResPartner;
import com.zalnetec.yili.http.NormalCallBack;
import com.zalnetec.yili.http.UrlHelp;
import com.zalnetec.yili.http.VHttp;
import com.zalnetec.yili.ui.BaseFragment;
import com.zalnetec.yili.util.CommonUtil;
import com.zalnetec.yili.widget.dialog.PorgressDialog;

import java.util.Map;

/**
 * Title: BoyBindFragment
 * Description: 男士配对Fragment
 */
public class BoyBindFragment extends BaseFragment{
    private ImageButton ivbReturn;
    private ImageView ivQRCode;
    private BindCountDown bindCountDown;
    private TextView tvExpire;
    /**
     * Remaining validity in milliseconds: 20*60*1000 = 1,200,000 at the start, then lowered on
     * every tick.
     */
    private long time=20*60*1000;
    private PorgressDialog dialog;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(savedInstanceState!=null)
        {
            time=savedInstanceState.getLong("time");
        }
        // Started in onCreate, before any view exists, so onTick must check tvExpire for null;
        // ticks come every 1000 ms.
        bindCountDown=new BindCountDown(time,1000);
        bindCountDown.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView=inflater.inflate(R.layout.boy_bind_fragment,container,false);
        return mContentView;
    }

    @Override
    protected void getExtraParams() {

    }

    @Override
    protected void initComponents(View view) {
        ivbReturn = (ImageButton) view.findViewById(R.id.ivb_return);
        ivQRCode = (ImageView) view.findViewById(R.id.ivQRCode);
        tvExpire = (TextView) view.findViewById(R.id.tvExpire);
    }

    @Override
    protected void setListener() {
        super.setListener();
        ivbReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(bindCountDown!=null){
                    bindCountDown.cancel();
                }
                getActivity().finish();
            }
        });
    }

    @Override
    protected void processLogic() {
        super.processLogic();
        getUserId();
    }

    private void showDialog() {
        FragmentManager fg = getFragmentManager();
        // Any dialog already under this tag is removed in the same transaction that shows the new
        // one, so repeated calls leave a single dialog.
        Fragment f = fg.findFragmentByTag("获取二维码");
        FragmentTransaction ft = fg.beginTransaction();
        if (f != null) {
            ft.remove(f);
        }
        dialog = new PorgressDialog();
        dialog.setCancelable(false);
        dialog.setMessage("正在获取二维码");
        dialog.show(ft, "获取二维码");
    }

    private void dismissDialog() {
        if (dialog != null && dialog.getShowsDialog()) {
            // Allowing state loss lets the dialog close even when the response arrives after the
            // fragment's state was saved, where a plain dismiss would throw.
            dialog.dismissAllowingStateLoss();
        }
    }

    /**
     * 获取配对用户id，并生成二维码
     */
    private void getUserId(){
        showDialog();
        Map<String,String> maps=VHttp.getReqBase(getActivity());
        maps.put("account", CommonData.getAccount(getActivity()));
        VHttp.post(UrlHelp.GET_USERID_URL, maps, new NormalCallBack<ResPartner>(getActivity()) {
            @Override
            public void onSuccess(ResPartner data) {
                // The response can arrive after the user has left, so nothing is touched when the
                // activity is gone or finishing.
                if(null==getActivity()||getActivity().isFinishing())
                {
                    return;
                }
                dismissDialog();
                if(null==data) {
                    Toast.makeText(getActivity(),"数据为空，请重试",Toast.LENGTH_SHORT).show();
                }
                else {
                    // The QR payload is the user id plus the suffix that the scanning side checks
                    // for, e.g. id 42 gives "42#yili". It is drawn 200 dp square, converted to
                    // pixels.
                    Bitmap bmp =CommonUtil.createQRBitmap(data.getUserid() + "#yili",
                            CommonUtil.dip2px(App.getApp(), 200),CommonUtil.dip2px(App.getApp(), 200));
                    ivQRCode.setImageBitmap(bmp);
                }
            }

            @Override
            public void onFailure(String reason, Throwable throwable) {
                if(null==getActivity()||getActivity().isFinishing())
                {
                    return;
                }
                dismissDialog();
                Toast.makeText(getActivity(),"获取失败，请重试",Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A recreated screen starts its own timer from the saved time.
        bindCountDown.cancel();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("time",time);
    }

    private class BindCountDown extends CountDownTimer
    {
        public BindCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            if(null==getActivity()||getActivity().isFinishing())
            {
                return;
            }
            // When the full time runs out, the whole activity closes, not only this fragment.
            getActivity().finish();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Keeping the remainder here is what lets onSaveInstanceState resume the countdown
            // where it stopped.
            time=millisUntilFinished;
            if(tvExpire!=null){
                tvExpire.setText("剩余有效期:"+convertTime(millisUntilFinished));
            }
        }
    }

    private String convertTime(long time)
    {
        long hour=0,min=0,sec = 0;
        // Only whole seconds count. For example, 3,725,000 ms gives ts 3725, min 62 and sec 5,
        // then hour 1 and min 2, shown as 1 hour 2 minutes 5 seconds. 1,200,000 ms gives 20
        // minutes 0 seconds with no hour part.
        long ts=time/1000;
        min=ts/60;
        sec=ts%60;
        if(min>=60)
        {
            hour=min/60;
            min=min%60;
        }
        return  hour>0?hour+"小时"+min+"分钟"+sec+"秒":min+"分钟"+sec+"秒";
    }
}
