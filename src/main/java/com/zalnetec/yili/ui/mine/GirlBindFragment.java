/*
 * Scans a partner's QR code with the camera and links the signed-in account to the partner id it
 * holds, under the same countdown as the code-showing side. Each decoded text is checked for the
 * suffix. The first valid one sets read, stops the preview and is posted as a message to
 * ScanHandler, which calls correlationUser to post both ids to the server. Success closes the
 * activity half a second later; failure clears read and restarts the preview so scanning resumes.
 * A missing camera is also routed through the handler and closes the screen.
 */
package com.zalnetec.yili.ui.mine;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.zalnetec.yili.R;
import com.zalnetec.yili.common.CommonData;
import com.zalnetec.yili.http.NormalCallBack;
import com.zalnetec.yili.http.UrlHelp;
import com.zalnetec.yili.http.VHttp;
import com.zalnetec.yili.ui.BaseFragment;
import com.zalnetec.yili.widget.dialog.PorgressDialog;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Title: GirlBindFragment
 * Description: 女士配对Fragment
 */
public class GirlBindFragment extends BaseFragment
        implements QRCodeReaderView.OnQRCodeReadListener {

    private static final int CODE_READ = 0;
    private static final int CAMERA_NOTFOUND = -1;
    private ImageButton ivbReturn;
    private FrameLayout flQrCode;
    private BindCountDown bindCountDown;
    private TextView tvExpire;
    /**
     * Remaining time in milliseconds, lowered on each tick and saved across recreation, the same
     * as on the showing side.
     */
    private long time = 20 * 60 * 1000;
    private PorgressDialog dialog;
    /*扫描线对象*/
    private ImageView mQrLineView;
    /*扫描线动画对象*/
    private TranslateAnimation mAnimation;
    private QRCodeReaderView mydecoderview;
    /**
     * Created in onCreate on the main thread, so the no-argument Handler constructor binds it to
     * the main looper and its messages run there.
     */
    private ScanHandler mHandler;

    /*读取后缀*/
    private static String suffix = "#yili";

    /**
     * Set once a code with the right suffix is accepted, so only one correlation request is sent.
     * A failed correlation clears it, so scanning goes on.
     */
    private boolean read = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            time = savedInstanceState.getLong("time");
        }
        mHandler = new ScanHandler(this);
        // Started before the views exist, so onTick checks tvExpire for null.
        bindCountDown = new BindCountDown(time, 1000);
        bindCountDown.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.girl_bind_fragment, container, false);
        return mContentView;
    }

    @Override
    protected void getExtraParams() {

    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // The reader's camera manager may be null, so it is checked first; any preview error
            // is only printed, so resuming never crashes.
            if(mydecoderview.getCameraManager()!=null)
            {
                mydecoderview.getCameraManager().startPreview();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            if(mydecoderview.getCameraManager()!=null)
            {
                // The preview is stopped while the fragment is not in front and started again in
                // onResume.
                mydecoderview.getCameraManager().stopPreview();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void initComponents(View view) {
        ivbReturn = (ImageButton) view.findViewById(R.id.ivb_return);
        flQrCode = (FrameLayout) view.findViewById(R.id.FlQRCode);
        tvExpire = (TextView) view.findViewById(R.id.tvExpire);

        mydecoderview =(QRCodeReaderView)view.findViewById(R.id.qrdecoderview);
        // This fragment receives each decode result through onQRCodeRead.
        mydecoderview.setOnQRCodeReadListener(this);
        /*扫描动画*/
        mQrLineView = (ImageView) view.findViewById(R.id.capture_scan_line);
        // The scan line moves along Y only, from the parent's top to 90% of its height, taking 1.5
        // s each way, reversing and repeating forever at constant speed.
        mAnimation = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0.0f,TranslateAnimation.ABSOLUTE, 0.0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,TranslateAnimation.RELATIVE_TO_PARENT,0.9f);
        mAnimation.setDuration(1500);
        mAnimation.setRepeatCount(TranslateAnimation.INFINITE);
        mAnimation.setRepeatMode(TranslateAnimation.REVERSE);
        mAnimation.setInterpolator(new LinearInterpolator());
        mQrLineView.setAnimation(mAnimation);
    }

    @Override
    protected void setListener() {
        super.setListener();
        ivbReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bindCountDown != null) {
                    bindCountDown.cancel();
                }
                getActivity().finish();
            }
        });
    }

    @Override
    protected void processLogic() {
        super.processLogic();
    }

    private void showDialog() {
        FragmentManager fg = getFragmentManager();
        Fragment f = fg.findFragmentByTag("关联");
        FragmentTransaction ft = fg.beginTransaction();
        if (f != null) {
            ft.remove(f);
        }
        dialog = new PorgressDialog();
        dialog.setCancelable(false);
        dialog.setMessage("正在关联");
        dialog.show(ft, "关联");
    }

    private void dismissDialog() {
        if (dialog != null && dialog.getShowsDialog()) {
            dialog.dismissAllowingStateLoss();
        }
    }

    /**
     * Shows the dialog, then posts the own account and the scanned id; both outcomes are ignored
     * if the activity is gone or finishing.
     */
    private void correlationUser(String selfAccount,String partnerId){
        showDialog();
        Map<String,String> maps=VHttp.getReqBase(getActivity());
        maps.put("account", selfAccount);
        maps.put("userid", partnerId);
        VHttp.post(UrlHelp.USER_CORRELATION_URL, maps, new NormalCallBack<Object>(getActivity()) {
            @Override
            public void onSuccess(Object data) {
                if(null==getActivity()||getActivity().isFinishing())
                {
                    return;
                }
                dismissDialog();
                Toast.makeText(getActivity(),"关联成功",Toast.LENGTH_SHORT).show();
                // Closes the activity 500 ms after success, checking again that it still exists
                // because it may have gone in the meantime.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(getActivity()!=null){
                            getActivity().finish();
                        }
                    }
                },500);
            }

            @Override
            public void onFailure(String reason, Throwable throwable) {
                if(null==getActivity()||getActivity().isFinishing())
                {
                    return;
                }
                dismissDialog();
                Toast.makeText(getActivity(),"关联失败",Toast.LENGTH_SHORT).show();
                // Clearing read lets onQRCodeRead accept the next valid code, and restarting the
                // preview resumes decoding; errors here are swallowed.
                read = false;
                try {
                    if(mydecoderview.getCameraManager()!=null)
                    {
                        mydecoderview.getCameraManager().startPreview();
                    }
                } catch (Exception ex) {

                }
            }
        });
    }

    private class BindCountDown extends CountDownTimer {
        public BindCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            if (null == getActivity() || getActivity().isFinishing()) {
                return;
            }
            getActivity().finish();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Stores the remainder for onSaveInstanceState and shows it; for example, 59,999 ms
            // shows as 0 minutes 59 seconds.
            time = millisUntilFinished;
            if (tvExpire != null) {
                tvExpire.setText("剩余有效期:" + convertTime(millisUntilFinished));
            }
        }
    }

    private String convertTime(long time) {
        long hour = 0, min = 0, sec = 0;
        // Same split as on the showing side: whole seconds, then minutes, then hours once minutes
        // reach 60. For example, 3,600,000 ms gives 1 hour 0 minutes 0 seconds.
        long ts = time / 1000;
        min = ts / 60;
        sec = ts % 60;
        if (min >= 60) {
            hour = min / 60;
            min = min % 60;
        }
        return hour > 0 ? hour + "小时" + min + "分钟" + sec + "秒" : min + "分钟" + sec + "秒";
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
        outState.putLong("time", time);
    }

    @Override
    public void onQRCodeRead(String text, PointF[] points) {

        // Decodes are ignored once read is set or when the activity is gone, so a code held in
        // view does not send repeated requests.
        if (null != getActivity() && !getActivity().isFinishing() && !read) {
            // Appending an empty string turns a null text into "null", which fails the suffix test
            // and gets the invalid-account toast instead of throwing.
            if (!(text +"").endsWith(suffix)) {
                Toast.makeText(getActivity(),"非法的账号",Toast.LENGTH_SHORT).show();
            } else {
                read = true;
                // The id is everything before the first occurrence of the suffix: "12345#yili"
                // gives "12345", and "a#yilib#yili" gives "a".
                String partnerId = (text).substring(0,(text).indexOf(suffix));
                Log.d("QR", partnerId +"");

                //扫描成功后停止预览，结束扫描
                try {
                    if(mydecoderview.getCameraManager()!=null)
                    {
                        mydecoderview.getCameraManager().stopPreview();
                    }
                } catch (Exception ex) {
                }

                // The link request goes through the handler rather than straight from the reader
                // callback, so it runs on the main thread.
                Message msg = mHandler.obtainMessage();
                msg.what = CODE_READ;
                msg.obj = partnerId;
                mHandler.sendMessage(msg);
            }
        }
    }

    @Override
    public void cameraNotFound() {
        // Routed through the handler so that the toast and finish run on the main thread.
        mHandler.sendEmptyMessage(CAMERA_NOTFOUND);
    }

    @Override
    public void QRCodeNotFoundOnCamImage() {

    }

    /**
     * Static with a weak reference, so pending messages do not keep the fragment from being
     * collected.
     */
    static class ScanHandler extends Handler {
        WeakReference<GirlBindFragment> mFragment;
        public ScanHandler(GirlBindFragment fragment) {
            mFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Without a camera the screen cannot scan, so it shows a toast and closes the
                // whole activity.
                case CAMERA_NOTFOUND: {
                    GirlBindFragment fragment = mFragment.get();
                    if (null != fragment.getActivity() && !fragment.getActivity().isFinishing()) {
                        Toast.makeText(fragment.getActivity(),"没有发现摄像头",Toast.LENGTH_SHORT).show();
                        fragment.getActivity().finish();
                    }

                }
                break;
                case CODE_READ: {
                    GirlBindFragment fragment = mFragment.get();
                    if (null != fragment.getActivity() && !fragment.getActivity().isFinishing()) {
                        // Reads the own account when the message is handled and passes it with the
                        // scanned id to correlationUser.
                        String selfAccount = CommonData.getAccount(fragment.getActivity());
                        String partnerId = (String)msg.obj;
                        fragment.correlationUser(selfAccount, partnerId);
                    }
                }
            }
        }
    }
}
