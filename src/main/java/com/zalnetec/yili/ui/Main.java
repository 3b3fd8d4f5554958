/*
 * Hosts the app's five tabbed screens in one container and switches between them from a bottom
 * bar. The visible tab is kept as an index from 0 to 4; it follows the order of the class-name
 * list built in processLogic and the cases in initFragment, and it survives recreation through the
 * saved bundle. Each switch hides all five fragments and then shows the one for the index through
 * switchFragment. processLogic also registers the user's account as the push alias and posts the
 * push registration ID to the server. Back exits only on a second press within one second.
 */
package com.zalnetec.yili.ui;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.zalnetec.yili.R;
import com.zalnetec.yili.common.CommonData;
import com.zalnetec.yili.http.NormalCallBack;
import com.zalnetec.yili.http.UrlHelp;
import com.zalnetec.yili.http.VHttp;
import com.zalnetec.yili.ui.main.MainFragment;
import com.zalnetec.yili.ui.menses.MensesFragment;
import com.zalnetec.yili.ui.mine.MineFragment;
import com.zalnetec.yili.ui.news.NewsFragment;
import com.zalnetec.yili.ui.sports.HypnographFragment;
import com.zalnetec.yili.widget.BottomView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * APP主界面
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class Main extends BaseActivity {

    private static final String SHOWINDEX = "showIndex";
    private BottomView mBottomView;

    /**
     * Tab index from 0 to 4, restored in onCreate with 0 as the default and saved in
     * onSaveInstanceState.
     */
    private int showIndex = 0;

    private Fragment mCurrentFragment;
    /**
     * Time of the last back press in ms; it stays 0 until the first press, so the first press
     * always shows the toast.
     */
    private long mTouchTime;
    private IntentFilter mIntentFilter = new IntentFilter();
    private BluetoothAdapter adapter;
    private final static int REQUEST_ENABLE_BT = 1;
    private List<String> fragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (savedInstanceState != null) {
            showIndex = savedInstanceState.getInt(SHOWINDEX, 0);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(SHOWINDEX, showIndex);
    }

    @Override
    protected void getExtraParams() {
    }

    @Override
    protected void initComponents() {
        mBottomView = (BottomView) findViewById(R.id.f1_bottom_view);
    }

    @Override
    protected void processLogic() {
        // The list is cleared first so a repeated call does not add duplicate names; the order of
        // the additions fixes which tab index maps to which fragment.
        fragments.clear();
        fragments.add(MainFragment.class.getName());
        fragments.add(MensesFragment.class.getName());
        fragments.add(HypnographFragment.class.getName());
        fragments.add(NewsFragment.class.getName());
        fragments.add(MineFragment.class.getName());
        // All five names go to hideAllFragment before initFragment shows the fragment for the
        // restored or default index.
        hideAllFragment(fragments);
        initFragment();
        sendJPushID();
    }

    @Override
    protected void setListener() {
        mBottomView.setOnItemClickListener(new BottomView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                // Positions outside 0 to 4 leave showIndex as it was, so the current tab is hidden
                // and then shown again.
                switch (pos) {
                    case 0:
                        showIndex = 0;
                        break;
                    case 1:
                        showIndex = 1;
                        break;
                    case 2:
                        showIndex = 2;
                        break;
                    case 3:
                        showIndex = 3;
                        break;
                    case 4:
                        showIndex = 4;
                        break;
                    default:
                        break;
                }
                hideAllFragment(fragments);
                Main.this.initFragment();
            }
        });
    }

    public int getShowIndex() {
        return showIndex;
    }

    /**
     * Passes the current fragment and the class name for showIndex to switchFragment and keeps the
     * returned fragment as current; an index outside 0 to 4 changes nothing.
     */
    private void initFragment() {
        switch (showIndex) {
            case 0:
                mCurrentFragment = switchFragment(R.id.fl_container, mCurrentFragment, MainFragment.class.getName());
                break;
            case 1:
                mCurrentFragment = switchFragment(R.id.fl_container, mCurrentFragment, MensesFragment.class.getName());
                break;
            case 2:
                mCurrentFragment = switchFragment(R.id.fl_container, mCurrentFragment, HypnographFragment.class.getName());
                break;
            case 3:
                mCurrentFragment = switchFragment(R.id.fl_container, mCurrentFragment, NewsFragment.class.getName());
                break;
            case 4:
                mCurrentFragment = switchFragment(R.id.fl_container, mCurrentFragment, MineFragment.class.getName());
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Example: a press at t=5000 shows the toast, and a press at t=5600 (600 < 1000) exits;
        // had the second come at t=6200, the gap of 1200 would show the toast again.
        if (System.currentTimeMillis() - mTouchTime < 1000) {
            super.onBackPressed();
        } else {
            Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
        }
        mTouchTime = System.currentTimeMillis();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void sendJPushID() {
        try {
            // The alias is the stored account; the callback logs response code 0 as success and
            // any other code as failure.
            JPushInterface.setAlias(this, CommonData.getAccount(this), new TagAliasCallback() {
                @Override
                public void gotResult(int responseCode, String alias, Set<String> tags) {
                    Log.d("SEND_JPSH", responseCode == 0 ? "成功" : "失败");
                }
            });
            final String id = JPushInterface.getRegistrationID(this);
            Log.d("JPush", "" + id);
            // The map is filled with jpushid before the emptiness check; an empty or null ID shows
            // a toast and posts nothing.
            Map<String, String> map = VHttp.getReqBase(this);
            map.put("jpushid", id);
            if (TextUtils.isEmpty(id)) {
                Toast.makeText(this, "JPush id 获取失败", Toast.LENGTH_SHORT).show();
                return;
            }
            VHttp.post(UrlHelp.SETTING_JPUSHID_URL, map, new NormalCallBack<Object>(this) {
                @Override
                public void onSuccess(Object data) {
                    Log.d("SEND_JPSH", "" + data);
                }

                @Override
                public void onFailure(String reason, Throwable exception) {
                    Log.d("SEND_JPSH", "" + reason);
                }
            });
        } catch (Throwable e) {
            // Any Throwable from the push library or from setting up the request is printed here,
            // so it does not propagate out of processLogic.
            e.printStackTrace();
        }
    }

    /**
     * 复制单个文件
     *
     * @param oldPath String 原文件路径
     * @param newPath String 复制后路径
     * @return 复制完成时为true
     */
    public boolean copyFile(String oldPath, String newPath) {
        try {
            int bytesum = 0;
            int byteread = 0;
            // A missing source file copies nothing and gives false. An existing file at newPath
            // is overwritten; a copy that fails part way leaves no part of it.
            File oldfile = new File(oldPath);
            if (oldfile.exists()) { //文件存在时
                // Both streams are closed however the copy ends.
                try (InputStream inStream = new FileInputStream(oldPath); //读入原文件
                     FileOutputStream fs = new FileOutputStream(newPath)) {
                    // Reads up to 1444 bytes at a time; if every read filled the buffer, a
                    // 3000-byte file would print running totals 1444, 2888 and 3000.
                    byte[] buffer = new byte[1444];
                    try {
                        while ((byteread = inStream.read(buffer)) != -1) {
                            bytesum += byteread; //字节数 文件大小
                            System.out.println(bytesum);
                            fs.write(buffer, 0, byteread);
                        }
                    } catch (Exception e) {
                        // The partial target is deleted, then the error is rethrown so the outer
                        // catch reports it and the method returns false.
                        new File(newPath).delete();
                        throw e;
                    }
                }
                // True is returned only after the try-with-resources has closed both streams
                // without error.
                return true;
            }
        } catch (Exception e) {
            // Errors while opening either stream end here too and give false, e.g. the
            // FileNotFoundException when the parent directory of newPath is missing.
            System.out.println("复制单个文件操作出错");
            e.printStackTrace();

        }
        return false;

    }

}
