/*
 * Shows a live camera QR scanner with a scan line that sweeps up and down, and returns the first
 * code it reads. Camera preview runs between onResume and onPause. A read or a missing camera does
 * not act directly; it posts a message to ScanHandler, which holds the activity only weakly. On a
 * read, the handler broadcasts the text, sets it as the activity result and finishes. With no
 * camera, it shows a toast and finishes.
 */
package com.zalnetec.yili.ui;

import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.zalnetec.yili.R;

import java.lang.ref.WeakReference;

/*
  二维码识别界面
 */
public class DecoderActivity extends BaseActivity implements QRCodeReaderView.OnQRCodeReadListener {
    public static final int QR_RQEUST = 2;//扫描二维码
    /**
     * Result code passed to setResult on a successful read; the value 1 equals
     * Activity.RESULT_FIRST_USER, and the CONTENT extra travels with it.
     */
    public static final int QR_RESULT = 1;//二维码内容

    private ImageButton ivbReturn;// 返回按钮
    private QRCodeReaderView mydecoderview;    // 扫描组件
    private ImageView mQrLineView;
    private TranslateAnimation mAnimation;
    private ScanHandler mHandler;
    /**
     * Message codes for ScanHandler: -1 is posted only by cameraNotFound and 0 only by
     * onQRCodeRead.
     */
    private static final int CAMERA_NOTFOUND = -1;
    private static final int CODE_READ = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_decoder);
        // Built with the no-argument Handler constructor while onCreate runs, so its messages are
        // handled on the UI thread's looper.
        mHandler = new ScanHandler(this);
    }

    @Override
    protected void getExtraParams() {
    }

    @Override
    protected void initComponents() {
        ivbReturn = (ImageButton) findViewById(R.id.ivb_return);
        mydecoderview = (QRCodeReaderView) findViewById(R.id.qrdecoderview);
        mydecoderview.setOnQRCodeReadListener(this);
        mQrLineView = (ImageView) findViewById(R.id.capture_scan_line);
        // The line never moves sideways; vertically it travels from the parent's top to 90% of its
        // height, e.g. 0 to 540 px in a 600 px tall parent.
        mAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0f,
                Animation.ABSOLUTE, 0f, Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0.9f);
        mAnimation.setDuration(1500);
        // Infinite repeats with REVERSE make the line sweep down for 1500 ms, then back up for
        // 1500 ms, at constant speed from the linear interpolator.
        mAnimation.setRepeatCount(Animation.INFINITE);
        mAnimation.setRepeatMode(Animation.REVERSE);
        mAnimation.setInterpolator(new LinearInterpolator());
        mQrLineView.setAnimation(mAnimation);
    }


    @Override
    protected void onResume() {
        super.onResume();
        try {
            // The preview runs only while the activity is in the foreground and is stopped again
            // in onPause; a camera error is printed instead of crashing the screen.
            mydecoderview.getCameraManager().startPreview();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            mydecoderview.getCameraManager().stopPreview();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void processLogic() {
    }

    @Override
    protected void setListener() {
        ivbReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onQRCodeRead(String text, PointF[] points) {
        Log.d("QR", "" + text);
        Toast.makeText(getApplicationContext(), "扫描到:" + text, Toast.LENGTH_SHORT).show();
        // The preview stops on the first read, and the result is handed to ScanHandler rather than
        // delivered from inside this callback.
        mydecoderview.getCameraManager().stopPreview();
        Message msg = mHandler.obtainMessage();
        msg.what = CODE_READ;
        msg.obj = text;
        mHandler.sendMessage(msg);
    }

    /**
     * A static nested class that holds only a WeakReference, so a queued message does not keep a
     * destroyed activity reachable; each case drops its message if the activity is gone or already
     * finishing.
     */
    static class ScanHandler extends Handler {

        WeakReference<DecoderActivity> mActivity;

        public ScanHandler(DecoderActivity activity) {
            mActivity = new WeakReference<DecoderActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CAMERA_NOTFOUND:
                    final DecoderActivity activity = mActivity.get();
                    if (activity != null) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        Toast.makeText(activity, "没有发现摄像头", Toast.LENGTH_SHORT).show();
                        activity.finish();
                    }
                    break;
                case CODE_READ:
                    final DecoderActivity activity1 = mActivity.get();
                    if (activity1 != null) {
                        // If two codes are read before the first message is handled, the first
                        // finishes the activity and the second returns here without a second
                        // broadcast.
                        if (activity1.isFinishing()) {
                            return;
                        }
                        final Intent intent = new Intent();
                        intent.setAction("yili.ACTION.QRCODE");
                        // Concatenating with an empty string turns a null text into the string
                        // "null" rather than a missing extra.
                        intent.putExtra("CONTENT", "" + msg.obj);
                        // One intent serves both routes: it is broadcast with action
                        // yili.ACTION.QRCODE and set as the result with QR_RESULT, so receivers
                        // and the caller both get CONTENT.
                        activity1.sendBroadcast(intent);
                        activity1.setResult(QR_RESULT,intent);
                        activity1.finish();
                    }
                    break;
            }
        }
    }

    @Override
    public void cameraNotFound() {
        // The handler shows a toast and finishes, unless the activity is already finishing.
        mHandler.sendEmptyMessage(CAMERA_NOTFOUND);
    }

    @Override
    public void QRCodeNotFoundOnCamImage() {
    }
}
