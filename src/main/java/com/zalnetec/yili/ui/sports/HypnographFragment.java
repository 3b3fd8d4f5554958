/*
 * Shows the bound account's step or sleep history as a five-bar chart with six detail fields, and
 * syncs a wristband over Bluetooth LE when the list is pulled down. dataPro reads every table on a
 * worker thread, swaps the fresh lists into the fields, and then firstData, setDataTips and
 * setChart redraw the screen. Two fields, isSportTyp and cycle, decide which of the six lists is
 * drawn and which caption set is shown. A sync runs as a chain: trunOnBle scans or connects, and
 * each broadcast from BluetoothLeService starts the next delayed step: services, optional clock
 * write, seven-day steps, sleep, today, then a reload. The static status and scaning fields are
 * shared with the timeout and scan callbacks, and endSync closes every path.
 */
package com.zalnetec.yili.ui.sports;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.zalnetec.yili.R;
import com.zalnetec.yili.application.App;
import com.zalnetec.yili.ble.AbsLeScanCallback;
import com.zalnetec.yili.ble.BluetoothLeService;
import com.zalnetec.yili.ble.common.CommonUtils;
import com.zalnetec.yili.ble.model.Sleep;
import com.zalnetec.yili.ble.model.Step;
import com.zalnetec.yili.common.CommonData;
import com.zalnetec.yili.common.Constant;
import com.zalnetec.yili.db.SleepTable;
import com.zalnetec.yili.db.StepTable;
import com.zalnetec.yili.engine.SleepEngine;
import com.zalnetec.yili.ui.BaseFragment;
import com.zalnetec.yili.util.CommonUtil;
import com.zalnetec.yili.util.DateUtil;
import com.zalnetec.yili.util.SpHelper;
import com.zalnetec.yili.widget.BGARefresh.BGANormalRefreshViewHolder;
import com.zalnetec.yili.widget.BGARefresh.BGARefreshLayout;
import com.zalnetec.yili.widget.TitleView;
import com.zalnetec.yili.widget.dialog.BaseDialog;
import com.zalnetec.yili.widget.dialog.BleListDialog;
import com.zalnetec.yili.widget.dialog.PorgressDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Jelly Bean MR2 is the API level that added the Bluetooth LE classes used by the sync code. The
 * refresh delegate makes a pull-down start a sync rather than reload the tables.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class HypnographFragment extends BaseFragment implements BGARefreshLayout.BGARefreshLayoutDelegate{


    /**
     * Styled once in initChart; its data is rebuilt by setChart whenever the mode, period or
     * selected bar changes.
     */
    private BarChart bcView;
    /**
     * Kept so dismissLoadingDialog can close the dialog that showLoadingDialog created; null until
     * that first happens.
     */
    private PorgressDialog dialog;
    private TextView tvSynchroStatus;
    private TextView tvTips;
    /**
     * Caption views. setDataTips switches their text between the step set and the sleep set.
     */
    private TextView tv1;
    private TextView tv2;
    private TextView tv3;
    private TextView tv4;
    private TextView tv5;
    private TextView tv6;

    /**
     * Value views paired with tv1 to tv6, written by setStepDataVal or setSleepDataVal.
     */
    private TextView tv1Val;
    private TextView tv2Val;
    private TextView tv3Val;
    private TextView tv4Val;
    private TextView tv5Val;
    private TextView tv6Val;

    /**
     * Running figures, written only by setStepDataVal from the run step count.
     */
    private TextView tv_run_dis;
    private TextView tv_run_time;
    private TextView tv_run_cost;

    /**
     * Visible in step mode and gone in sleep mode, as set by setDataTips.
     */
    private LinearLayout llExtraPart;
    /**
     * ivRun toggles isSportTyp; ivAdd and ivMinus move cycle up or down, within the range 1 to 3.
     */
    private ImageView ivRun;
    private ImageView ivAdd;
    private ImageView ivMinus;
    /**
     * Its right-hand button clears the bound band address; see setListener.
     */
    private TitleView titleView;

    /**
     * Read once in onCreate, and passed to every table query in getData so that only this
     * account's rows are loaded.
     */
    private String account;


    /**
     * Result of the last chart build; setChart replaces it on each call.
     */
    private BarData barData;
    /**
     * true draws steps and false draws sleep; the run icon flips it.
     */
    private boolean isSportTyp = true;
    /**
     * 1 selects days, 2 selects weeks, and any other value selects months. The plus and minus
     * listeners keep it between 1 and 3.
     */
    private int cycle = 1;

    /**
     * Actions are added in setIntenerFilter each time onResume runs.
     */
    private IntentFilter mIntentFilter = new IntentFilter();
    /**
     * Request code sent with the enable-Bluetooth intent and checked in onActivityResult.
     */
    private static final int REQUEST_ENABLE_BT = 1;

    /**
     * Values 3, 4 and 5 lie above DISCOVERED (2), so the connect timeout treats a sync that has
     * reached these steps as progressed and leaves it alone.
     */
    private static final int SYNC_RECENT_SLEEP = 4;  //同步睡眠数据
    private static final int SYNC_RECENT_STEP = 3;  //同步最近7天的计步数据

    private static final int SYNC_TODAY = 5;   //同步今天的实时数据

    /**
     * Log tag for the sync steps.
     */
    private static final String TAG = "HypnographFragment";

    /**
     * Fetched from BluetoothLeService in trunOnBle, then handed to the scan callback in
     * sacnLeDevice.
     */
    private BluetoothAdapter bleAdapter;
    /**
     * Bands found while scanning. onLeScan adds to it on the UI thread, and contains() keeps each
     * device once. The list dialog is built from it.
     */
    private List<BluetoothDevice> mDevices = new ArrayList<BluetoothDevice>();
    //5天数据
    private List<StepTable.StepSum> fiveStepDataList = new ArrayList<StepTable.StepSum>();
    //周数据  7天为单位,从　当前周往前推算5周的数据
    private List<StepTable.StepSum> weekStepDataList = new ArrayList<StepTable.StepSum>();
    //月数据 从当前月往前推算　5个月的数据
    private List<StepTable.StepSum> monthStepDataList = new ArrayList<StepTable.StepSum>();

    /**
     * One summary per day, oldest first. The chart draws its sleepTotalTime, and index 4 is today.
     */
    private List<SleepEngine.SleepSumInfo> fiveSleepDataList = new ArrayList<SleepEngine.SleepSumInfo>();
    /**
     * Per week, the list of nightly summaries. calculateSleep averages a week's nights for the
     * detail fields, and the week chart builder averages them for a bar.
     */
    private List<List<SleepEngine.SleepSumInfo>> weekSleepDataList = new ArrayList<List<SleepEngine.SleepSumInfo>>();
    /**
     * Same shape as the weekly list, grouped by month.
     */
    private List<List<SleepEngine.SleepSumInfo>> monthSleepDataList = new ArrayList<List<SleepEngine.SleepSumInfo>>();

    /**
     * Address of the bound band. When it is empty, trunOnBle scans for devices instead of
     * connecting.
     */
    private String mAddress;
    /**
     * Set when the user declines to enable Bluetooth, so that trunOnBle does nothing on later
     * resumes. A pull-to-refresh clears it.
     */
    private boolean isCancelOpenBle = false;

    //刷新相关
    private BGANormalRefreshViewHolder mNormalRefreshViewHolder;
    /**
     * Its refreshing state mirrors a running sync: setSyncTips starts it and endSync stops it.
     */
    private BGARefreshLayout mRefreshLayout;
    /**
     * Milliseconds since the epoch. It is reloaded from SpHelper by setSynTimeTips and stored
     * after a full sync.
     */
    private long last_sync_time;  //上次同步的时间

    /**
     * Each period list holds five entries, oldest at index 0 and the current period at index 4.
     * firstData and setChart rely on that order.
     */
    private static final int DATA_DAY_RANGE = 5;
    private static final int DATA_WEEK_RANGE = 5;
    private static final int DATA_MONTH_RANGE = 5;

    /**
     * The only message what the handler acts on; its handling depends on dataPre.
     */
    private static final int HANDLE_DATA_PREPARE = 10086;

    /**
     * Delay in milliseconds before each sync step talks to the band, applied in setBleTime,
     * sync7DayStep, syncSleep and syncToday.
     */
    private static final int DATA_DELAYED = 500;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAddress = SpHelper.getBindBleAddress();
        account = CommonData.getAccount(App.getApp());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.hypnograph_fragment, container, false);
        return mContentView;
    }

    @Override
    protected void getExtraParams() {

    }

    @Override
    protected void initComponents(View view) {


        // A pull-down calls onBGARefreshLayoutBeginRefreshing, which starts a Bluetooth sync.
        mRefreshLayout = (BGARefreshLayout) view.findViewById(R.id.BGARefreshLayout);

        // 使用 BGANormalRefreshViewHolder
        mNormalRefreshViewHolder = new BGANormalRefreshViewHolder(getActivity(), true);

        // 设置下拉刷新文本
        mNormalRefreshViewHolder.setPullDownRefreshText("下拉 同步手环数据");
        // 设置释放刷新文本
        mNormalRefreshViewHolder.setReleaseRefreshText("松开 立即同步");
        // 设置下拉刷新和上拉加载更多的风格
        mRefreshLayout.setRefreshViewHolder(mNormalRefreshViewHolder);
        // 设置刷新中的文本
        mNormalRefreshViewHolder.setRefreshingText("正在同步");

        // 设置 header 下拉刷新可以使用
        mRefreshLayout.setPullDownRefreshEnable(true);
        // 设置 Footer 上拉以后可以使用
        mRefreshLayout.setIsShowLoadingMoreView(true);

        // 设置下拉刷新监听器
        mRefreshLayout.setDelegate(this);


        bcView = (BarChart) view.findViewById(R.id.bc_view);
        tvSynchroStatus = (TextView) view.findViewById(R.id.tv_synchro_status);
        tvTips = (TextView) view.findViewById(R.id.tv_tips);
        tv1 = (TextView) view.findViewById(R.id.tv1);
        tv2 = (TextView) view.findViewById(R.id.tv2);
        tv3 = (TextView) view.findViewById(R.id.tv3);
        tv4 = (TextView) view.findViewById(R.id.tv4);
        tv5 = (TextView) view.findViewById(R.id.tv5);
        tv6 = (TextView) view.findViewById(R.id.tv6);

        tv1Val = (TextView) view.findViewById(R.id.tv1Val);
        tv2Val = (TextView) view.findViewById(R.id.tv2Val);
        tv3Val = (TextView) view.findViewById(R.id.tv3Val);
        tv4Val = (TextView) view.findViewById(R.id.tv4Val);
        tv5Val = (TextView) view.findViewById(R.id.tv5Val);
        tv6Val = (TextView) view.findViewById(R.id.tv6Val);

        tv_run_dis = (TextView) view.findViewById(R.id.tv_run_dis);
        tv_run_time = (TextView) view.findViewById(R.id.tv_run_time);
        tv_run_cost = (TextView) view.findViewById(R.id.tv_run_cost);

        llExtraPart = (LinearLayout) view.findViewById(R.id.ll_extra_part);
        ivRun = (ImageView) view.findViewById(R.id.iv_run);
        ivAdd = (ImageView) view.findViewById(R.id.iv_add);
        ivMinus = (ImageView) view.findViewById(R.id.iv_minus);

        // Runs asynchronously, so the chart configured by initChart below is styled before any
        // data is set on it.
        dataPro();

        // Shows the saved last-sync time straight away, before any sync runs.
        setSynTimeTips();
        initTitle(view);
        initChart();
    }

    /**
     * 数据提取从数据库
     */
    private  void dataPro(){
       // Database reads run on a worker thread into fresh lists. onPostExecute hands them to the
       // fragment on the main thread and draws them, so no list is refilled while it is drawn.
       new AsyncTask<Void,Void,Void>(){
           final List<StepTable.StepSum> fiveStep = new ArrayList<StepTable.StepSum>();
           final List<StepTable.StepSum> weekStep = new ArrayList<StepTable.StepSum>();
           final List<StepTable.StepSum> monthStep = new ArrayList<StepTable.StepSum>();
           final List<SleepEngine.SleepSumInfo> fiveSleep = new ArrayList<SleepEngine.SleepSumInfo>();
           final List<List<SleepEngine.SleepSumInfo>> weekSleep = new ArrayList<List<SleepEngine.SleepSumInfo>>();
           final List<List<SleepEngine.SleepSumInfo>> monthSleep = new ArrayList<List<SleepEngine.SleepSumInfo>>();

           @Override
           protected Void doInBackground(Void... params) {
               // Fills the task's own lists. The fragment fields are replaced only in
               // onPostExecute.
               getData(fiveStep, weekStep, monthStep, fiveSleep, weekSleep, monthSleep);
               // Written on the worker thread before onPostExecute posts HANDLE_DATA_PREPARE, so
               // that message always finds it true and dismisses the loading dialog.
               dataPre =true;
               return null;
           }

           @Override
           protected void onPostExecute(Void aVoid) {
               // The screen may have been left while the tables were read.
               if (getActivity() == null) {
                   return;
               }
               // Reassigns the fields rather than clearing and refilling them, so a chart built
               // earlier still holds its own list.
               fiveStepDataList = fiveStep;
               weekStepDataList = weekStep;
               monthStepDataList = monthStep;
               fiveSleepDataList = fiveSleep;
               weekSleepDataList = weekSleep;
               monthSleepDataList = monthSleep;
               // firstData fills the values of the newest period. setDataTips then sets the
               // captions and redraws the chart.
               firstData();
               setDataTips();
               // Closes the loading dialog if the band list dialog opened it while this load was
               // still running.
               mHander.sendEmptyMessage(HANDLE_DATA_PREPARE);
           }
       }.execute();
    }

    /**
     * Created with the fragment, and used to run the delayed sync steps and the connect timeout as
     * well as the data-ready message.
     */
    private   Handler mHander = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                // Sent from onPostExecute and when the band list dialog closes. Before the first
                // load finishes it shows the loading dialog; after that it dismisses it.
                case HANDLE_DATA_PREPARE:
                    if(!dataPre){
                        showLoadingDialog();
                    }else{
                        dismissLoadingDialog();
                    }
                    break;

            }
        }
    };

    /**
     * false until getData has run once. No code in this class sets it back to false.
     */
    private boolean dataPre =false;

    /**
     * 显示dialog
     */
    private void showLoadingDialog() {
        FragmentManager fg = getFragmentManager();
        Fragment f = fg.findFragmentByTag("dataPro");
        FragmentTransaction ft = fg.beginTransaction();

        if (f != null) {
            ft.remove(f);
        }

        dialog = new PorgressDialog();
        dialog.setCancelable(false);
        dialog.setMessage("正在加载数据");
        dialog.show(ft, "dataPro");
    }

    /**
     * 取消dialog
     */
    private void dismissLoadingDialog() {
        if (dialog != null && dialog.getShowsDialog()) {
            dialog.dismiss();
        }
    }

    /**
     * Fills the fresh lists given with five periods each, oldest first and newest at index 4, for
     * the bound account. It reads through the application, which outlives the screen.
     */
    private void getData(List<StepTable.StepSum> fiveStep, List<StepTable.StepSum> weekStep, List<StepTable.StepSum> monthStep,
            List<SleepEngine.SleepSumInfo> fiveSleep, List<List<SleepEngine.SleepSumInfo>> weekSleep, List<List<SleepEngine.SleepSumInfo>> monthSleep){
        // The day, week and month step lists come from StepTable, and the three sleep lists from
        // SleepTable, each with a range of five.
        fiveStep.addAll(StepTable.getRangeData2(App.getApp().getContentResolver(), DATA_DAY_RANGE,account));
        weekStep.addAll(StepTable.getRangeWeekSum2(App.getApp().getContentResolver(), DATA_WEEK_RANGE, true,account));
        monthStep.addAll(StepTable.getRangeMonthSum2(App.getApp().getContentResolver(), DATA_MONTH_RANGE,account));
        fiveSleep.addAll(SleepTable.getRangeData(App.getApp(), DATA_DAY_RANGE,account));
        weekSleep.addAll(SleepTable.getRangeWeekSum(App.getApp(),DATA_WEEK_RANGE,true,account));
        monthSleep.addAll(SleepTable.getRangeMonthSum(App.getApp(),DATA_MONTH_RANGE,account));
    }

    /**
     *最底部提示
     */
    private void setTips(String prifix){
        if(isSportTyp){
            //活动
            ivRun.setImageResource(R.drawable.moon);
            tvTips.setText(prifix+getString(R.string.sport_record_tips));
        }else{
            //睡觉
            ivRun.setImageResource(R.drawable.run_icon);
            tvTips.setText(prifix+getString(R.string.sleep_record_tips));

        }
    }

    /**
     * Sets the six captions and the running part for the current mode, then calls setChart.
     * setChart calls setTips again with the caption of the current period, which replaces the
     * today caption set here.
     */
    private void setDataTips() {
        setTips(getString(R.string.today_tips));
        if(isSportTyp){
            llExtraPart.setVisibility(View.VISIBLE);
            tv1.setText(R.string.all_dis);
            tv2.setText(R.string.all_step);
            tv3.setText(R.string.all_cost);
            tv4.setText(R.string.walk_dis);
            tv5.setText(R.string.walk_time);
            tv6.setText(R.string.walk_cost);

        }else{
            //睡觉
            llExtraPart.setVisibility(View.GONE);
            tv1.setText(R.string.sleep_time);
            tv2.setText(R.string.deep_sleep_time);
            tv3.setText(R.string.shallow_sleep_time);
            tv4.setText(R.string.go_sleep_time);
            tv5.setText(R.string.wake_up_time);
            tv6.setText(R.string.sober_time);
        }
        setChart();
    }
    @Deprecated
    private void setDataVal(){
        if(isSportTyp){
            //活动
            if(fiveStepDataList.size()>=5 ){
                StepTable.StepSum stepSum = fiveStepDataList.get(0);
                double km_m = Constant.PER_STEP_LENGHT*stepSum.walk;
                int k_cal = (int) (Constant.PER_STEP_CONSUME * stepSum.walk);
                if(km_m<Constant.KM){
                    tv1Val.setText((int)km_m+getString(R.string.metre));
                    tv4Val.setText((int)km_m+getString(R.string.metre));
                }else{
                    tv1Val.setText(String.format("%.2f",km_m/Constant.KM)+getString(R.string.kilometre));
                    tv4Val.setText(String.format("%.2f",km_m/Constant.KM)+getString(R.string.kilometre));
                }

                tv2Val.setText(stepSum.walk+getString(R.string.step));

                tv3Val.setText(k_cal+getString(R.string.kilocalorie));

                //走路的运动时间
                int walkTimeToMinute = (int) (stepSum.walk*Constant.PERT_STEP_TIME/Constant.MINUTE);
                tv5Val.setText(walkTimeToMinute+getString(R.string.minute));
                //走路消耗的热量
                int walkKcal = k_cal;
                tv6Val.setText(walkKcal+getString(R.string.kilocalorie));

            }else{
                tv1Val.setText("0"+getString(R.string.metre));
                tv4Val.setText("0"+getString(R.string.metre));
                tv2Val.setText("0"+getString(R.string.step));
                tv3Val.setText("0"+getString(R.string.kilocalorie));
                tv5Val.setText("0"+getString(R.string.minute));
                tv6Val.setText("0"+getString(R.string.kilocalorie));
            }

        }else{
            //睡觉
             tv1Val.setText("0:00");
            tv1Val.setText("0:00");
            tv1Val.setText("0:00");
            tv1Val.setText("0:00");
            tv4Val.setText("0:00");

        }
    }
    /**
     * tv1 to tv3 show totals of walking plus running steps, tv4 to tv6 show walking only, and the
     * run fields show running only. A distance under Constant.KM is shown in whole metres;
     * otherwise it is divided by Constant.KM and formatted with two decimals.
     */
    private void setStepDataVal(StepTable.StepSum stepSum){
        if(stepSum!=null){
            //走路和跑步的总距离
            double km_m = Constant.PER_STEP_LENGHT*(stepSum.walk+stepSum.run);
            //走路和跑步的总消耗热量
            int k_cal = (int)(Constant.PER_STEP_CONSUME*(stepSum.walk+stepSum.run));

            if(km_m<Constant.KM){
                tv1Val.setText((int)km_m+ getString(R.string.metre));
            }else{
                tv1Val.setText(String.format("%.2f",km_m/Constant.KM)+getString(R.string.kilometre));
            }

            // The additions run left to right as int before the string is joined, so walk 3000 and
            // run 500 give "3500" followed by the step unit.
            tv2Val.setText(stepSum.walk+stepSum.run+getString(R.string.step));

            tv3Val.setText(k_cal+getString(R.string.kilocalorie));

            // The distance, calories and time are recomputed from the walking count alone for the
            // second row of fields.
            km_m = Constant.PER_STEP_LENGHT*stepSum.walk;
            k_cal = (int) (Constant.PER_STEP_CONSUME*stepSum.walk);
            //计算走路的时间
            int walkTimeToMinute = (int) (stepSum.walk*Constant.PERT_STEP_TIME/Constant.MINUTE);
            if(km_m<Constant.KM){
                tv4Val.setText((int)km_m+getString(R.string.metre));
            }else{
                tv4Val.setText(String.format("%.2f",km_m/Constant.KM)+getString(R.string.kilometre));
            }

            tv5Val.setText(walkTimeToMinute+getString(R.string.minute));
            int walkKcal = k_cal;
            tv6Val.setText(walkKcal+getString(R.string.kilocalorie));

            // The same variable is reused for running time, computed the same way from the run
            // count.
            walkTimeToMinute = (int) (stepSum.run*Constant.PERT_STEP_TIME/Constant.MINUTE);

            //跑步的距离
             km_m = Constant.PER_STEP_LENGHT*stepSum.run;
            //跑步的热量消耗
            k_cal = (int) (Constant.PER_STEP_CONSUME*stepSum.run);

            if(km_m<Constant.KM){
                tv_run_dis.setText((int)km_m+getString(R.string.metre));
            }else{
                tv_run_dis.setText(String.format("%.2f",km_m/Constant.KM)+getString(R.string.kilometre));
            }
            tv_run_time.setText(walkTimeToMinute+getString(R.string.minute));
            tv_run_cost.setText(k_cal+getString(R.string.kilocalorie));


        }else{
            tv1Val.setText("0" + getString(R.string.metre));
            tv4Val.setText("0" + getString(R.string.metre));
            tv2Val.setText("0" + getString(R.string.step));
            tv3Val.setText("0" + getString(R.string.kilocalorie));
            tv5Val.setText("0" + getString(R.string.minute));
            tv6Val.setText("0" + getString(R.string.kilocalorie));
        }
    }
    /**
     * A null or invalid summary shows placeholders in all six fields. The start and end times are
     * displayed as the strings they are stored as.
     */
    private void setSleepDataVal(SleepEngine.SleepSumInfo info){
        if(info!=null&&info.valid){
            tv1Val.setText(CommonUtil.convertMinuteToHour(info.sleepTotalTime));
            tv2Val.setText(CommonUtil.convertMinuteToHour(info.deepSleepTime));
            tv3Val.setText(CommonUtil.convertMinuteToHour(info.lightSleepTime));
            tv4Val.setText(info.beginSleepTime);
            tv5Val.setText(info.endSleep);
            tv6Val.setText(CommonUtil.convertMinuteToHour(info.soberTime));

        }else{
            tv1Val.setText("-:--");
            tv2Val.setText("-:--");
            tv3Val.setText("-:--");
            tv4Val.setText("-:--");
            tv5Val.setText("-:--");
            tv6Val.setText("-:--");
        }
    }
    /**
     *显示表格中最近一项的数据
     */
    private void firstData(){
        if(isSportTyp){
            //运动
            if(cycle==1){
                if(fiveStepDataList.size()>=5){
                    setStepDataVal(fiveStepDataList.get(4));
                }else{
                    setStepDataVal(null);
                }
            }
            else if(cycle==2){
                if(weekStepDataList.size()>=5){
                    setStepDataVal(weekStepDataList.get(4));
                }else{
                    setStepDataVal(null);
                }
            }else{
                if(monthStepDataList.size()>=5){
                    setStepDataVal(monthStepDataList.get(4));
                }else{
                    setStepDataVal(null);
                }
            }

        }else{
            //睡觉
            if(cycle==1){
                if(fiveSleepDataList.size()>=5){
                    setSleepDataVal(fiveSleepDataList.get(4));
                }else{
                    setSleepDataVal(null);
                }

            }
            else if(cycle==2){
                //周数据
                List<SleepEngine.SleepSumInfo> list = weekSleepDataList.size()>=5 ? weekSleepDataList.get(4) : null;
                SleepEngine.SleepSumInfo info =calculateSleep(list);
                setSleepDataVal(info);

            }else{
                //月数据
                List<SleepEngine.SleepSumInfo> list = monthSleepDataList.size()>=5 ? monthSleepDataList.get(4) : null;
                SleepEngine.SleepSumInfo info =calculateSleep(list);
                setSleepDataVal(info);
            }

        }
    }

    /**
     * Returns null for no nights. Otherwise it returns a new summary whose four durations and two
     * clock times are averages over the nights. Integer division truncates each average.
     */
    private SleepEngine.SleepSumInfo calculateSleep( List<SleepEngine.SleepSumInfo> list){
        if(list==null||list.isEmpty()){
            return null;
        }
        SleepEngine.SleepSumInfo info = new SleepEngine.SleepSumInfo();
        int beghour=0,begminute=0,endhour=0,endminute=0;
        for (SleepEngine.SleepSumInfo sumInfo:list){
            info.deepSleepTime += sumInfo.deepSleepTime;
            info.lightSleepTime+=sumInfo.lightSleepTime;
            info.sleepTotalTime+=sumInfo.sleepTotalTime;
            info.soberTime+=sumInfo.soberTime;

            // Each night's times must be "H:M" strings. A null, a missing colon or a non-number
            // throws here and is not caught.
            String[] split = sumInfo.beginSleepTime.split(":");
            int tmpHour = Integer.parseInt(split[0]);
            int tmpMinute = Integer.parseInt(split[1]);
            begminute += tmpMinute;
            beghour += tmpHour;
            // Hours before noon are counted as the next day (plus 24), so a night starting at 1:00
            // sorts after one starting at 23:00. For example, 23:00 and 1:00 give 23 + 25 = 48
            // hours, which is 2880 minutes; divided by 2 this is 1440 minutes, which wraps to 0:0.
            if(0 <= tmpHour && tmpHour < 12){
                beghour += 24;
            }
            split = sumInfo.endSleep.split(":");
            tmpHour = Integer.parseInt(split[0]);
            tmpMinute = Integer.parseInt(split[1]);
            endminute += tmpMinute;
            endhour += tmpHour;
            if(0 <= tmpHour && tmpHour < 12){
                endhour += 24;
            }
        }

        // len is at least 1, since an empty or null list returned early. The divisions below
        // therefore cannot divide by zero. The times are averaged in minutes, so 23:00 and 0:00
        // give 23:30.
        int len = list.size();
        int tmp = (beghour * 60 + begminute) / len;
        begminute = tmp % 60;
        beghour = (tmp / 60) % 24;

        tmp = (endhour * 60 + endminute) / len;
        endminute = tmp % 60;
        endhour = (tmp / 60) % 24;

        // Minutes are not zero-padded, so an average of 7 hours 5 minutes is stored as "7:5".
        info.beginSleepTime = beghour + ":" + begminute;
        info.endSleep = endhour + ":" + endminute;

        info.deepSleepTime /= len;
        info.lightSleepTime/=len;
        info.sleepTotalTime/=len;
        info.soberTime/=len;

        return info;

    }
    /**
     * Sets only the title text and the label of the right-hand button; the button's click action
     * is registered in setListener.
     */
    private void initTitle(View view) {
        titleView = (TitleView) view.findViewById(R.id.title_view);
        titleView.setContent(getString(R.string.sport_record_tips));
        titleView.setRightTxt("解绑");
    }

    /**
     * Hides both y axes, the legend and the description, and draws x labels below the bars.
     * Dragging stays on while zoom is off.
     */
    private  void initChart() {
        //整个背景是否支持拖动 缩放
        bcView.setTouchEnabled(true);
        //关闭缩放
        bcView.setScaleEnabled(false);
        //设置是否可以拖拽图表
        bcView.setDragEnabled(true);
        //画外面的框
        bcView.setDrawBorders(false);
        //是否绘制柱状图背景
        bcView.setDrawBarShadow(false);
        bcView.setDrawGridBackground(false);//在直方图下面显示一个矩形颜色
        //不允许两手同时放大缩小
        bcView.setDoubleTapToZoomEnabled(false);
        //底部额外的偏移量
        bcView.setExtraBottomOffset(15);
        bcView.setDescription("");
        bcView.setBackgroundColor(getResources().getColor(R.color.bg_barchart));

        YAxis axisLeft = bcView.getAxisLeft();
        YAxis axisRight = bcView.getAxisRight();

        axisLeft.setEnabled(false);
        axisRight.setEnabled(false);

        //X轴
        XAxis xAxis =bcView.getXAxis();
        //不绘制网格线
        xAxis.setDrawGridLines(false);
        //设置X轴字体间的距离
        xAxis.setYOffset(15);
        //字体的颜色
        xAxis.setTextColor(getResources().getColor(R.color.bg_barchart_text));
        //文本排到X轴的哪个位置
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        //图例不显示
        Legend l = bcView.getLegend();
        l.setEnabled(false);
    }

    /**
     * Chooses the builder from cycle and isSportTyp, sets the period caption, and highlights x
     * index 4, the current period. The data passed in is the list held in the fields at the time
     * of the call.
     */
    private void setChart(){
        if(cycle==1){
            //天
            setTips(getString(R.string.today_tips));
            if(isSportTyp){
                //活动
                barData = createRealStepData(fiveStepDataList);
            }else{
                //睡觉
                barData = createRealSleepData(fiveSleepDataList);
            }
        }else if(cycle==2){
            //周
            setTips(getString(R.string.present_week_tips));
            if(isSportTyp){
                //活动
                barData = createRealStepWeekData(weekStepDataList);
            }else{
                //睡觉
                barData = createRealSleepWeekData(weekSleepDataList);
            }
        }else{
            //月
            setTips(getString(R.string.present_month_tips));
            if(isSportTyp){
                //活动
                barData = createRealStepMonthData(monthStepDataList);
            }else{
                //睡觉
                barData = createRealSleepMonthData(monthSleepDataList);
            }
        }
        bcView.setData(barData);
        bcView.highlightValue(4, 0);
    }

    /**
     * Same as setChart(), but highlights bar highlightIndex instead of the newest bar.
     */
    private void setChart(int highlightIndex){
        if(cycle==1){
            //天
            setTips(getString(R.string.today_tips));
            if(isSportTyp){
                //活动
                barData = createRealStepData(fiveStepDataList);
            }else{
                //睡觉
                barData = createRealSleepData(fiveSleepDataList);
            }
        }else if(cycle==2){
            //周
            setTips(getString(R.string.present_week_tips));
            if(isSportTyp){
                //活动
                barData = createRealStepWeekData(weekStepDataList);
            }else{
                //睡觉
                barData = createRealSleepWeekData(weekSleepDataList);
            }
        }else{
            //月
            setTips(getString(R.string.present_month_tips));
            if(isSportTyp){
                //活动
                barData = createRealStepMonthData(monthStepDataList);
            }else{
                //睡觉
                barData = createRealSleepMonthData(monthSleepDataList);
            }
        }
        bcView.setData(barData);
        bcView.highlightValue(highlightIndex,0);
    }
    @Override
    protected void setListener() {
        ivRun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setDataTips switches captions and redraws the chart for the new mode, and
                // firstData then shows the current period's values in that mode.
                isSportTyp=!isSportTyp;
                setDataTips();
                firstData();
            }
        });

        ivAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops at 3 (months). Below, the minus handler stops at 1 (days). Each move
                // refreshes the values and the chart together.
                if(cycle!=3){
                    cycle++;
                    firstData();
                    setChart();
                }
            }
        });

        ivMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(cycle!=1){
                    cycle--;
                    firstData();
                    setChart();
                }
            }
        });
        titleView.setOnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the clock-set flag for the old address before mAddress is emptied. A band
                // bound later is looked up under its own address, so its clock is written again on
                // its first sync.
                SpHelper.saveBindBLeAddress("");
                SpHelper.saveSetTime(mAddress, false);
                mAddress = "";
                Toast.makeText(getActivity(), "已解除绑定", Toast.LENGTH_SHORT).show();
            }
        });

        bcView.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
                // The bar's x index is used directly as a list index. Week and month charts always
                // draw five bars, so a bar without a row shows empty fields.
                int index = h.getXIndex();
                // Week and month lists are bounds-checked and return null past their end. The day
                // list is read directly at the bar index.
                if(isSportTyp){
                    //设置运动数据
                    if(cycle==1){
                        setStepDataVal(fiveStepDataList.get(index));
                    }else if(cycle==2){
                        setStepDataVal(index<weekStepDataList.size() ? weekStepDataList.get(index) : null);

                    }else {
                        setStepDataVal(index<monthStepDataList.size() ? monthStepDataList.get(index) : null);
                    }
                }else{
                    if(cycle==1){
                        setSleepDataVal(fiveSleepDataList.get(index));
                    }else if(cycle==2){
                        List<SleepEngine.SleepSumInfo> list = index<weekSleepDataList.size() ? weekSleepDataList.get(index) : null;
                        SleepEngine.SleepSumInfo info =calculateSleep(list);
                        setSleepDataVal(info);

                    }else {
                        List<SleepEngine.SleepSumInfo> list = index<monthSleepDataList.size() ? monthSleepDataList.get(index) : null;
                        SleepEngine.SleepSumInfo info =calculateSleep(list);
                        setSleepDataVal(info);
                    }
                }
                // setDataTips redraws the chart with bar 4 highlighted. setChart(index) then
                // rebuilds it and moves the highlight to the tapped bar.
                setDataTips();
                setChart(index);
            }

            @Override
            public void onNothingSelected() {

            }
        });
    }

    //按天生成计步柱状图数据
    BarData createRealStepData(  List<StepTable.StepSum> stepLists){
        ArrayList<String> xVals = new ArrayList<String>();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        xVals.add(0,getString(R.string.today_tips));//今天
        xVals.add(0,getString(R.string.yesterday_tips));//昨天
        // Calendar is lenient by default, so on 1 January a DAY_OF_YEAR of 0 rolls to the last day
        // of the previous year.
        calendar.set(Calendar.DAY_OF_YEAR,calendar.get(Calendar.DAY_OF_YEAR)-1);
        for(int i =1;i<=DATA_DAY_RANGE-2;i++){
            calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) - 1);
            String back = DateUtil.mmddFormat(calendar.getTime());
            xVals.add(0,back);
        }

        //y轴数据源
        List<BarEntry> yVals = new ArrayList<>();
        // At most five bars, with bar i drawn from list entry i. A null entry draws 0. A shorter
        // list gives fewer bars than labels.
        for(int i =0;i<DATA_DAY_RANGE&&i<stepLists.size();i++){
            int val = 0;
            StepTable.StepSum step = stepLists.get(i);
            if(step!=null){
                val = step.walk;
            }
            yVals.add(new BarEntry(val,i));
        }

        BarDataSet set = new BarDataSet(yVals,"");
        //隐藏数值
        set.setDrawValues(false);
        //设置高亮颜色
        set.setHighLightColor(getResources().getColor(R.color.select_barchart));
        //设置所有列的颜色
        int[] colors =new int[5];
        colors[0] = getResources().getColor(R.color.normal_barchart);
        colors[1] = getResources().getColor(R.color.normal_barchart);
        colors[2] = getResources().getColor(R.color.normal_barchart);
        colors[3] = getResources().getColor(R.color.normal_barchart);
        colors[4] = getResources().getColor(R.color.normal_barchart);
        set.setColors(colors);
        set.setHighlightEnabled(true);
        BarData barData = new BarData(xVals,set);
        return barData;
    }

    /**
     * Same labels and layout as the step day chart, but the calendar uses the device's default
     * time zone. Bar height is the night's total sleep.
     */
    BarData createRealSleepData(  List<SleepEngine.SleepSumInfo> sleepLists){
        ArrayList<String> xVals = new ArrayList<String>();
        Calendar calendar = Calendar.getInstance();
        xVals.add(0,getString(R.string.today_tips));//今天
        xVals.add(0,getString(R.string.yesterday_tips));//昨天
        calendar.set(Calendar.DAY_OF_YEAR,calendar.get(Calendar.DAY_OF_YEAR)-1);
        for(int i =1;i<=DATA_DAY_RANGE-2;i++){
            calendar.set(Calendar.DAY_OF_YEAR,calendar.get(Calendar.DAY_OF_YEAR)-1);
            String back = DateUtil.mmddFormat(calendar.getTime());
            xVals.add(0,back);
        }
        //y轴数据源
        List<BarEntry> yVals = new ArrayList<>();
        for(int i =0;i<sleepLists.size()&&i<DATA_DAY_RANGE;i++){
            int val = 0;
            SleepEngine.SleepSumInfo sleep = sleepLists.get(i);
            if(sleep!=null){
                val = sleep.sleepTotalTime;
            }
            yVals.add(new BarEntry(val,i));
        }

        BarDataSet set = new BarDataSet(yVals,"");
        //隐藏数值
        set.setDrawValues(false);
        //设置高亮颜色
        set.setHighLightColor(getResources().getColor(R.color.select_barchart));
        //设置所有列的颜色
        int[] colors =new int[5];
        colors[0] = getResources().getColor(R.color.normal_barchart);
        colors[1] = getResources().getColor(R.color.normal_barchart);
        colors[2] = getResources().getColor(R.color.normal_barchart);
        colors[3] = getResources().getColor(R.color.normal_barchart);
        colors[4] = getResources().getColor(R.color.normal_barchart);
        set.setColors(colors);
        set.setHighlightEnabled(true);
        BarData barData = new BarData(xVals,set);
        return barData;
    }

    /**
     * DAY_OF_WEEK is 1 on Sunday to 7 on Saturday. On a Wednesday (4) the calendar moves back 4 +
     * 6 = 10 days. The loop then labels day ranges 17 to 11, 24 to 18 and 31 to 25 days ago, each
     * inserted before the present and preceding week labels.
     */
    BarData createRealStepWeekData(List<StepTable.StepSum> weekDatas){
        ArrayList<String> xVals = new ArrayList<String>();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        //获取当前星期的天数
        int presentWeekDayCount = calendar.get(Calendar.DAY_OF_WEEK);
        xVals.add(0,getString(R.string.present_week_tips));
        xVals.add(0,getString(R.string.preceding_week_tips));

        calendar.set(Calendar.DAY_OF_YEAR,calendar.get(Calendar.DAY_OF_YEAR)-presentWeekDayCount-6);
        for(int i =1;i<=DATA_WEEK_RANGE-2;i++){
            calendar.set(Calendar.DAY_OF_YEAR,calendar.get(Calendar.DAY_OF_YEAR)-1);
            String back = DateUtil.mmddFormat(calendar.getTime());
            calendar.set(Calendar.DAY_OF_YEAR,calendar.get(Calendar.DAY_OF_YEAR)-6);
            String front = DateUtil.mmddFormat(calendar.getTime());

            xVals.add(0,front+"-"+back);
        }

        //y轴数据源
        List<BarEntry> yVals = new ArrayList<>();
        // Always five bars. A missing week reads 0, so the x indexes always match the five labels.
        for(int i =0;i<DATA_WEEK_RANGE;i++){
            int val = 0;
            if(i<=weekDatas.size()-1){
                val = weekDatas.get(i).walk;
            }
            yVals.add(new BarEntry(val,i));
        }

        BarDataSet set = new BarDataSet(yVals,"");
        //隐藏数值
        set.setDrawValues(false);
        //设置高亮颜色
        set.setHighLightColor(getResources().getColor(R.color.select_barchart));
        //设置所有列的颜色
        int[] colors =new int[5];
        colors[0] = getResources().getColor(R.color.normal_barchart);
        colors[1] = getResources().getColor(R.color.normal_barchart);
        colors[2] = getResources().getColor(R.color.normal_barchart);
        colors[3] = getResources().getColor(R.color.normal_barchart);
        colors[4] = getResources().getColor(R.color.normal_barchart);
        set.setColors(colors);
        set.setHighlightEnabled(true);
        BarData barData = new BarData(xVals,set);
        return barData;
    }

    /**
     * Week labels are built as in the step week chart. Each bar averages that week's nights.
     */
    BarData createRealSleepWeekData(List<List<SleepEngine.SleepSumInfo>> weekDatas){
        ArrayList<String> xVals = new ArrayList<String>();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        //获取当前星期的天数
        int presentWeekDayCount = calendar.get(Calendar.DAY_OF_WEEK);
        xVals.add(0,getString(R.string.present_week_tips));
        xVals.add(0,getString(R.string.preceding_week_tips));

        calendar.set(Calendar.DAY_OF_YEAR,calendar.get(Calendar.DAY_OF_YEAR)-presentWeekDayCount-6);
        for(int i =1;i<=DATA_WEEK_RANGE-2;i++){
            calendar.set(Calendar.DAY_OF_YEAR,calendar.get(Calendar.DAY_OF_YEAR)-1);
            String back = DateUtil.mmddFormat(calendar.getTime());
            calendar.set(Calendar.DAY_OF_YEAR,calendar.get(Calendar.DAY_OF_YEAR)-6);
            String front = DateUtil.mmddFormat(calendar.getTime());

            xVals.add(0,front+"-"+back);
        }

        //y轴数据源
        List<BarEntry> yVals = new ArrayList<>();
        for(int i =0;i<DATA_WEEK_RANGE;i++){
            int val = 0;
            if(i<=weekDatas.size()-1){
                List<SleepEngine.SleepSumInfo> list = weekDatas.get(i);
                for (SleepEngine.SleepSumInfo sleepSumInfo:list){
                   val+=sleepSumInfo.sleepTotalTime;
                }
                // The bar shows the average of the week's recorded nights. Example: three nights of
                // 420 min give 1260 / 3 = 420.
                val/=Math.max(1,list.size());
            }
            yVals.add(new BarEntry(val,i));
        }

        BarDataSet set = new BarDataSet(yVals,"");
        //隐藏数值
        set.setDrawValues(false);
        //设置高亮颜色
        set.setHighLightColor(getResources().getColor(R.color.select_barchart));
        //设置所有列的颜色
        int[] colors =new int[5];
        colors[0] = getResources().getColor(R.color.normal_barchart);
        colors[1] = getResources().getColor(R.color.normal_barchart);
        colors[2] = getResources().getColor(R.color.normal_barchart);
        colors[3] = getResources().getColor(R.color.normal_barchart);
        colors[4] = getResources().getColor(R.color.normal_barchart);
        set.setColors(colors);
        set.setHighlightEnabled(true);
        BarData barData = new BarData(xVals,set);
        return barData;
    }

    /**
     * Calendar.MONTH counts from 0, so subtracting 1 gives the 1-based number of the month two
     * before the current one. In February (1) the labels read 10, 11, 12, the preceding month, and
     * the present month.
     */
    BarData createRealStepMonthData(List<StepTable.StepSum> monthDatas){
        ArrayList<String> xVals = new ArrayList<String>();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        xVals.add(0,getString(R.string.present_month_tips));
        xVals.add(0,getString(R.string.preceding_month_tips));
        int month = calendar.get(Calendar.MONTH);
        // The loop count uses DATA_WEEK_RANGE, which is equal to DATA_MONTH_RANGE, so three month
        // labels are added.
        for(int i =1;i<=DATA_WEEK_RANGE-2;i++){
            month-=1;
            // Wraps 0 and below to December and the months before it, so the labels stay between 1
            // and 12.
            if(month<=0){
                month += 12;
            }
            xVals.add(0,String.valueOf(month)+getString(R.string.month));

        }


        List<BarEntry> yVals = new ArrayList<>();

        for(int i =0;i<DATA_MONTH_RANGE;i++){
            int val = 0;
            if(i<=monthDatas.size()-1){
                val = monthDatas.get(i).walk;
            }
            yVals.add(new BarEntry(val,i));
        }

        BarDataSet set = new BarDataSet(yVals,"");
        //隐藏数值
        set.setDrawValues(false);
        //设置高亮颜色
        set.setHighLightColor(getResources().getColor(R.color.select_barchart));
        //设置所有列的颜色
        int[] colors =new int[5];
        colors[0] = getResources().getColor(R.color.normal_barchart);
        colors[1] = getResources().getColor(R.color.normal_barchart);
        colors[2] = getResources().getColor(R.color.normal_barchart);
        colors[3] = getResources().getColor(R.color.normal_barchart);
        colors[4] = getResources().getColor(R.color.normal_barchart);
        set.setColors(colors);
        set.setHighlightEnabled(true);
        BarData barData = new BarData(xVals,set);
        return barData;
    }

    /**
     * Month labels are built as in the step month chart, but with the device's default time zone.
     * Each bar averages the month's recorded nights.
     */
    BarData createRealSleepMonthData(List<List<SleepEngine.SleepSumInfo>> monthDatas){
        ArrayList<String> xVals = new ArrayList<String>();
        Calendar calendar = Calendar.getInstance();
        xVals.add(0,getString(R.string.present_month_tips));
        xVals.add(0,getString(R.string.preceding_month_tips));
        int month = calendar.get(Calendar.MONTH);
        for(int i =1;i<=DATA_WEEK_RANGE-2;i++){
            month-=1;
            if(month<=0){
                month += 12;
            }
            xVals.add(0,String.valueOf(month)+getString(R.string.month));

        }

        //y轴数据源
        List<BarEntry> yVals = new ArrayList<>();

        for(int i =0;i<DATA_MONTH_RANGE;i++){
            int val = 0;
            if(i<=monthDatas.size()-1){
                List<SleepEngine.SleepSumInfo> list = monthDatas.get(i);
                for (SleepEngine.SleepSumInfo sleepSumInfo:list){
                    val+=sleepSumInfo.sleepTotalTime;
                }
                // As in the weekly chart, the bar shows the average of the month's recorded nights.
                val/=Math.max(1,list.size());
            }
            yVals.add(new BarEntry(val,i));
        }

        BarDataSet set = new BarDataSet(yVals,"");
        //隐藏数值
        set.setDrawValues(false);
        //设置高亮颜色
        set.setHighLightColor(getResources().getColor(R.color.select_barchart));
        //设置所有列的颜色
        int[] colors =new int[5];
        colors[0] = getResources().getColor(R.color.normal_barchart);
        colors[1] = getResources().getColor(R.color.normal_barchart);
        colors[2] = getResources().getColor(R.color.normal_barchart);
        colors[3] = getResources().getColor(R.color.normal_barchart);
        colors[4] = getResources().getColor(R.color.normal_barchart);
        set.setColors(colors);
        set.setHighlightEnabled(true);
        BarData barData = new BarData(xVals,set);
        return barData;
    }


    /**
     * Writes one random step record per day for the 100 days before today (3 to 7302 steps) and
     * the 100 days after today (3 to 502 steps), under the current account.
     */
    private void ceateTestData() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        cal.setTime(new Date());
        for (int i = 100; i > 0; --i) {

            cal.setTime(new Date());
            cal.add(Calendar.DAY_OF_MONTH, -i);

            int YY = cal.get(Calendar.YEAR);
            int MM = cal.get(Calendar.MONTH) + 1;
            int DD = cal.get(Calendar.DAY_OF_MONTH);
            // Calendar.HOUR is the 12-hour field, so the stored hour is between 0 and 11.
            int HH = cal.get(Calendar.HOUR);
            Step step = new Step(YY, MM, DD, HH, (int) (Math.random() * 7300 + 3), new byte[2]);
            step.setAccount(CommonData.getAccount(getActivity()));
            StepTable.save2DB(getActivity().getContentResolver(), step);
        }
        cal.setTime(new Date());
        for (int i = 0; i < 100; i++) {
            cal.setTime(new Date());
            cal.add(Calendar.DAY_OF_MONTH, i);

            int YY = cal.get(Calendar.YEAR);
            int MM = cal.get(Calendar.MONTH) + 1;
            int DD = cal.get(Calendar.DAY_OF_MONTH);
            int HH = cal.get(Calendar.HOUR);
            Step step = new Step(YY, MM, DD, HH, (int) (Math.random() * 500 + 3), new byte[2]);
            step.setAccount(CommonData.getAccount(getActivity()));
            StepTable.save2DB(getActivity().getContentResolver(), step);
        }
    }

    /**
     * Writes 56 sleep samples, 15 minutes apart, starting at 18:15 today. 56 × 15 = 840 minutes,
     * so the last sample is at 8:00 the next day.
     */
    private void ceateSleepTestData(){
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date now = new Date();
        cal.setTime(now);
        cal.set(Calendar.HOUR_OF_DAY, 18);
        cal.set(Calendar.MINUTE,0);
        cal.set(Calendar.SECOND,0);
        for (int j =1;j<=56;j++){
            cal.add(Calendar.MINUTE, 15);
            int YY = cal.get(Calendar.YEAR);
            int MM = cal.get(Calendar.MONTH) + 1;
            int DD = cal.get(Calendar.DAY_OF_MONTH);
            int HH =cal.get(Calendar.HOUR_OF_DAY);
            int MIN = cal.get(Calendar.MINUTE);
            Log.e(TAG, ""+sf.format(cal.getTime()));
            // Random activity of 10 to 29, fixed at 0 in the 22:00 hour, 65 in the 7:00 hour and
            // 40 in the 8:00 hour.
            int roll = (int)(Math.random()*(  20)+10);
            if (HH == 22) {
                roll = 0;
            } else if (HH == 7) {
                roll = 65;
            } else if (HH == 8) {
                roll = 40;
            }

            Sleep sleep = new Sleep(YY, MM, DD,HH, MIN, roll,new byte[2]);
            sleep.setAccount(CommonData.getAccount(getActivity()));
            SleepTable.save2DB(getActivity().getContentResolver(),sleep);
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        setIntenerFilter();
        if(isVisible()){
            trunOnBle(true);
        }
        setSynTimeTips();
    }


    @Override
    public void onDestroy() {
        // Unregisters the receiver that setIntenerFilter registered in onResume.
        getActivity().unregisterReceiver(BleActionReceiver);
        super.onDestroy();
    }



    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode==REQUEST_ENABLE_BT&&resultCode==Activity.RESULT_CANCELED){
            isCancelOpenBle = true;
            endSync();
            Toast.makeText(getActivity(), "开启蓝牙失败！无法使用手环功能", Toast.LENGTH_SHORT).show();
        }else if(requestCode==REQUEST_ENABLE_BT){
            if (resultCode == Activity.RESULT_OK) {
                Toast.makeText(getActivity(), "成功开启蓝牙", Toast.LENGTH_SHORT).show();
                if(isVisible()){
                    if (TextUtils.isEmpty(mAddress)) {
                        setSyncTips("正在搜索手环");
                        sacnLeDevice();
                    } else {
                        connectBle(mAddress);
                    }
                }
            } else {
                endSync();
                Toast.makeText(getActivity(), "开启蓝牙失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Does nothing while the user has declined Bluetooth, or while BluetoothLeService already
     * reports a sync. A disabled adapter triggers an enable request; no bound address triggers a
     * scan. Otherwise a connected link goes to service discovery and a closed one is connected.
     */
    private void trunOnBle(boolean isCheckSyncTime){
        if (!isCancelOpenBle) {
            try {
                if (CommonUtils.checkBluetoothAvaliable(getActivity())) {
                    if (BluetoothLeService.initialize()) {
                        bleAdapter = BluetoothLeService.getBluetoothAdapter();
                        if (!bleAdapter.isEnabled()) {
                            //蓝牙未开启，请求开启
                            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                        } else {
                            if (TextUtils.isEmpty(mAddress)) {
                                setSyncTips("正在搜索手环");
                                sacnLeDevice();
                            } else {
                                if(isCheckSyncTime){
                                    // 5 × 60 × 1000 = 300000 ms. On the resume path, a sync done
                                    // within the last five minutes only stops the refresh spinner.
                                    if (System.currentTimeMillis() - SpHelper.getLastSyncTime() < 5 * 60 * 1000) {
                                        endSync();
                                    } else {
                                        if (!BluetoothLeService.isSyncStatus()) {
                                            if (BluetoothLeService.getConnectionState() != (BluetoothProfile.STATE_CONNECTED)) {
                                                connectBle(mAddress);
                                            } else {
                                                discoverServices();
                                            }
                                        }
                                    }
                                }else{
                                    if (!BluetoothLeService.isSyncStatus()) {
                                        if (BluetoothLeService.getConnectionState() != (BluetoothProfile.STATE_CONNECTED)) {
                                            connectBle(mAddress);
                                        } else {
                                            discoverServices();
                                        }
                                    }
                                }

                            }
                        }
                    } else {
                        Toast.makeText(getActivity(), "没有打开蓝牙！请重试", Toast.LENGTH_LONG).show();
                        Log.w("", "初始化蓝牙失败");
                        endSync();
                    }
                } else {
                    endSync();
                }
            } catch (Throwable e) {
                Toast.makeText(getActivity(), "没有打开蓝牙！无法使用手环相关功能", Toast.LENGTH_LONG).show();
                endSync();
            }
        }
    }

    private void bindingBle(String address) {
        SpHelper.saveBindBLeAddress(address);
    }

    /**
     * Binds the chosen band only when no address is bound yet, then connects to it. If an address
     * is already bound, the selection is ignored.
     */
    BleListDialog.ISelectBluetoothDevice SelectBluetoothDeviceListener = new BleListDialog.ISelectBluetoothDevice() {

        @Override
        public void onSelectedBluetoothDevice(BluetoothDevice bluetoothDevice) {
            if (TextUtils.isEmpty(mAddress)) {
                mAddress = bluetoothDevice.getAddress();
                bindingBle(mAddress);
                Toast.makeText(getActivity(), "已绑定当前选择的手环", Toast.LENGTH_SHORT).show();
                connectBle(bluetoothDevice.getAddress());
            }
        }
    };

    /**
     * 连接蓝牙设备
     */
    private void connectBle(String address) {
        // Marks the sync as running before connecting, so trunOnBle ignores further requests, and
        // arms the ten-second timeout.
        BluetoothLeService.setSyncStatus(true);
        mHander.postDelayed(RunConnectTimeout, CONNECT_TIMEOUT);
        setSyncTips("正在连接");
        BluetoothLeService.connect(address);
    }

    private void discoverServices() {
        // Still connected, but this attempt's services are not discovered yet, so the timeout
        // below acts if they never are, whatever an earlier sync left in status.
        status = CONNECTED;
        BluetoothLeService.setSyncStatus(true);
        mHander.postDelayed(RunConnectTimeout, CONNECT_TIMEOUT);
        BluetoothLeService.discoverServices();
    }

    /**
     * Fires CONNECT_TIMEOUT ms after a connect or discovery. If status is still below DISCOVERED
     * (DISCONNECTED or CONNECTED), it disconnects and ends the sync. Removing its own callbacks
     * also drops any other copy of it that is still pending.
     */
    final Runnable RunConnectTimeout = new Runnable() {

        @Override
        public void run() {

            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            if (status < DISCOVERED) {
                Toast.makeText(getActivity(), "连接超时", Toast.LENGTH_SHORT).show();
                BluetoothLeService.disconnect();
                endSync();
            }
            mHander.removeCallbacks(this);
        }
    };

    /**
     * Scan results arrive off the main thread, so the device list and the refreshing text are
     * updated through runOnUiThread.
     */
    final AbsLeScanCallback leScanCallback = new AbsLeScanCallback() {

        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {

            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!mDevices.contains(device)) {
                        mDevices.add(device);
                    }
                    mNormalRefreshViewHolder.setRefreshingText("已搜到：" + mDevices.size() + "个手环");
                }
            });
        }

        @Override
        public void onScanTimeout() {
            scaning = false;

            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            endSync();
            if (mDevices.isEmpty()) {
                Toast.makeText(getActivity(), "没有搜到手环", Toast.LENGTH_SHORT).show();
                showRetryDialog();
            } else {
                showBleListDialog();
            }
        }
    };

    private void sacnLeDevice() {
        // The static flag, checked and set under the lock, keeps a second call from starting a
        // second scan until the timeout or the retry dialog clears it.
        synchronized (this) {
            if (scaning) {
                return;
            }
            scaning = true;
        }
        // The scan stops itself after SCAN_TIMEOUT (15000 ms) and reports through onScanTimeout.
        leScanCallback.setLeScanTimeout(SCAN_TIMEOUT);
        leScanCallback.setLeBluetoothAdapter(bleAdapter);
        leScanCallback.startScan(true, null);
    }

    private void showRetryDialog() {
        Dialog d = new AlertDialog.Builder(getActivity()).setMessage("没有发现手环，要重新搜索吗?").setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Ends the old refresh, clears the scan flag so the guard in sacnLeDevice lets the
                // new scan through, then scans again.
                endSync();
                scaning = false;
                setSyncTips("正在搜索手环");
                sacnLeDevice();
            }
        }).setNegativeButton("取消", null).create();

        d.show();
    }

    /**
     * Removes an earlier dialog tagged BleList before showing a new one with the current devices.
     * Closing it sends HANDLE_DATA_PREPARE, which shows the loading dialog if the first table load
     * has not finished.
     */
    private void showBleListDialog() {
        if (mDevices.isEmpty()) {
            return;
        }
        FragmentManager fg = getFragmentManager();
        Fragment f = fg.findFragmentByTag("BleList");
        FragmentTransaction ft = fg.beginTransaction();

        if (f != null) {
            ft.remove(f);
        }
        BleListDialog mBleListDialog = BleListDialog.newInstance();
        mBleListDialog.setOnBluetoothDeviceListener(SelectBluetoothDeviceListener);
        mBleListDialog.setDismissListener(new BaseDialog.DismissListener() {
            @Override
            public void dismiss() {
                mHander.sendEmptyMessage(HANDLE_DATA_PREPARE);
            }
        });
        mBleListDialog.setDeviceList(mDevices);
        mBleListDialog.show(ft, "BleList");
    }

    private void setIntenerFilter() {
        // These strings must match the ones compared in BleActionReceiver, including the
        // services-discovered action's prefix, so both places change together.
        mIntentFilter.addAction("yili.ACTION_GATT_CONNECTED");
        mIntentFilter.addAction("yili.ACTION_GATT_DISCONNECTED");
        mIntentFilter.addAction("yilie.ACTION_GATT_SERVICES_DISCOVERED");
        mIntentFilter.addAction("yili.ACTION_DATA_AVAILABLE");
        mIntentFilter.addAction("yili.ACTION_TODAY_READ_FINISH");
        mIntentFilter.addAction("yili.ACTION_SLEEP_READ_FINISH");
        mIntentFilter.addAction("yili.ACTION_7DAY_READ_FINISH");
        mIntentFilter.addAction("yili.ACTION_NOT_SUPPORT_BLE");

        getActivity().registerReceiver(BleActionReceiver, mIntentFilter);
    }

    /**
     * Timeouts in milliseconds: 10 s for connect or discovery, 15 s for a scan.
     */
    private static final int CONNECT_TIMEOUT = 10 * 1000;
    private static final int SCAN_TIMEOUT = 15 * 1000;
    private static final int DISCONNECTED = -1;
    private static final int CONNECTED = 1;
    private static final int DISCOVERED = 2;
    /**
     * Static, so every instance of this fragment shares the connection state. It is ordered
     * DISCONNECTED (-1) < CONNECTED (1) < DISCOVERED (2) < the sync steps (3 to 5), and the
     * timeout compares against DISCOVERED.
     */
    private static int status = DISCONNECTED;
    private static boolean scaning = false;
    private static boolean request_cancel=false;

    /**
     * Runs the sync chain: each finish broadcast starts the next step, and a disconnect or
     * unsupported device ends the sync.
     */
    BroadcastReceiver BleActionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();
            if (action == null) {
                return;
            }
            if ("yili.ACTION_GATT_CONNECTED".equals(action)) {
                status = CONNECTED;
                setSyncTips("准备同步");
                Toast.makeText(getActivity(), "连接成功", Toast.LENGTH_SHORT).show();
            } else if ("yilie.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                status = DISCOVERED;
                if (BluetoothLeService.enableNotification()) {
                    if (SpHelper.getIsSetTime(mAddress)) {
                        sync7DayStep();
                    } else {
                        setBleTime();
                    }
                } else {
                    endSync();
                    Log.w(TAG, "开启通知失败");
                }
            } else if ("yili.ACTION_7DAY_READ_FINISH".equals(action)) {
                syncSleep();
            } else if ("yili.ACTION_SLEEP_READ_FINISH".equals(action)) {
                syncToday();
            } else if ("yili.ACTION_TODAY_READ_FINISH".equals(action)) {
                if (BluetoothLeService.isSyncStatus()) {
                    Log.d(TAG, "同步完成");
                    if (BluetoothLeService.isSyncStatus()) {
                        Toast.makeText(getActivity(), "同步完成", Toast.LENGTH_SHORT).show();
                    }
                    last_sync_time = System.currentTimeMillis();
                    SpHelper.saveSyncTime(last_sync_time);
                    endSync();
                    dataPro();
                    setChart();
                }
            } else if ("yili.ACTION_GATT_DISCONNECTED".equals(action)) {
                Toast.makeText(getActivity(), "连接已断开", Toast.LENGTH_SHORT).show();
                // Resetting status means a later resume or refresh connects again rather than only
                // rediscovering services.
                status = DISCONNECTED;
                endSync();
            } else if ("yili.ACTION_DATA_AVAILABLE".equals(action)) {

            } else if ("yili.ACTION_NOT_SUPPORT_BLE".equals(action)) {
                endSync();
                Toast.makeText(getActivity(), "不支持此设备", Toast.LENGTH_SHORT).show();
                BluetoothLeService.disconnect();
                status = DISCONNECTED;
            }
        }
    };

    /**
     * The single end path for every sync: it clears the running flag, stops the spinner and
     * refreshes the last-sync caption.
     */
    private void endSync() {
        BluetoothLeService.setSyncStatus(false);
        mNormalRefreshViewHolder.setRefreshingText("");
        mRefreshLayout.endRefreshing();
        setSynTimeTips();
    }

    /**
     * Also starts the refreshing state, so a sync started from onResume shows the spinner as well.
     */
    private void setSyncTips(String syncTips) {
        mNormalRefreshViewHolder.setRefreshingText(syncTips);
        mRefreshLayout.beginRefreshing();
    }

    /**
     * Buckets of elapsed time: up to 60000 ms reads just now; under one hour it shows whole
     * minutes; up to 24 h it shows whole hours; under 168000000 ms (46 h 40 min) it reads
     * yesterday; anything older shows the date. For example, 150000 ms shows 2 minutes, and
     * 5400000 ms shows 1 hour.
     */
    private void setSynTimeTips() {
        last_sync_time = SpHelper.getLastSyncTime();
        if (last_sync_time <= 0) {
            tvSynchroStatus.setText("未同步");
        } else {
            long now = System.currentTimeMillis();
            long diff = now - last_sync_time;//计算上次同步时间与当前时间差 单位：毫秒
            if (diff <= 60 * 1000) {
                tvSynchroStatus.setText("上次同步时间： 刚刚");
            } else if (diff >= 60 * 1000 && diff < 1000 * 60 * 60) {
                tvSynchroStatus.setText("上次同步时间：" + diff / (60 * 1000) + "分钟前");

            } else if (diff >= 1000 * 60 * 60 && diff <= 1000 * 60 * 60 * 24) {
                long hour = diff / (1000 * 60 * 60);
                tvSynchroStatus.setText("上次同步时间：" + hour + "小时前");

            } else if (diff > 1000 * 60 * 60 * 24 && diff < 168000000L) {
                tvSynchroStatus.setText("上次同步时间：昨天");

            } else {
                String lastSync = "";
                SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd   HH:mm");
                try {
                    lastSync = sf.format(new Date(last_sync_time));
                } catch (Exception e) {

                }
                tvSynchroStatus.setText("上次同步时间: " + lastSync);
            }

        }
    }

    private void setBleTime() {
        // After DATA_DELAYED ms it writes the current GMT+8 date and time, with MONTH raised by 1
        // to count from 1. Success stores the per-address flag and goes on to the step read;
        // failure ends the sync.
        mHander.postDelayed(new Runnable() {
            @Override
            public void run() {
                Calendar now = Calendar.getInstance();
                now.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                if (BluetoothLeService.writeTime(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DATE), now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE))) {
                    Log.d(TAG, "设置时间成功");
                    Toast.makeText(getActivity(), "设置手环时间成功", Toast.LENGTH_SHORT).show();
                    SpHelper.saveSetTime(mAddress, true);
                    sync7DayStep();
                } else {
                    Toast.makeText(getActivity(), "设置手环时间失败", Toast.LENGTH_SHORT).show();
                    endSync();
                    Log.w(TAG, "设置时间失败");
                }
            }
        }, DATA_DELAYED);
    }

    private void sync7DayStep() {
        // On a successful read request status becomes SYNC_RECENT_STEP. The band's seven-day
        // finish broadcast then calls syncSleep.
        mHander.postDelayed(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), "准备同步", Toast.LENGTH_SHORT).show();
                if (BluetoothLeService.read7dayStep()) {
                    status = SYNC_RECENT_STEP;
                    Log.d(TAG, "正在同步最近计步数据");
                    setSyncTips("正在同步最近计步数据");
                } else {
                    Toast.makeText(getActivity(), "同步计步数据失败", Toast.LENGTH_SHORT).show();
                    endSync();
                }
            }
        }, DATA_DELAYED);
    }

    private void syncSleep() {
        // The sleep finish broadcast that follows this read calls syncToday.
        mHander.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (BluetoothLeService.readSleepAll()) {
                    status = SYNC_RECENT_SLEEP;
                    Log.d(TAG, "正在同步睡眠数据");
                    setSyncTips("正在同步睡眠数据");
                } else {
                    Toast.makeText(getActivity(), "同步睡眠数据失败", Toast.LENGTH_SHORT).show();
                    endSync();
                }
            }
        }, DATA_DELAYED);
    }

    private void syncToday() {
        // The today finish broadcast completes the sync in the receiver, which saves the time and
        // reloads the tables.
        mHander.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (BluetoothLeService.readTodayStep()) {
                    status = SYNC_TODAY;
                    setSyncTips("正在同步今天的计步数据");
                    Log.d(TAG, "正在同步今天的计步数据");
                } else {
                    endSync();
                    Toast.makeText(getActivity(), "同步失败", Toast.LENGTH_SHORT).show();
                }
            }

        }, DATA_DELAYED);
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        isCancelOpenBle = false;
        trunOnBle(false);
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        return false;
    }
}
