package com.zalnetec.yili;

import static com.zalnetec.yili.AppFlow.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.zalnetec.yili.ble.BleIO;
import com.zalnetec.yili.ble.BluetoothLeService;
import com.zalnetec.yili.ble.common.BluetoothIO;
import com.zalnetec.yili.ble.common.ParamsUtils;
import com.zalnetec.yili.ble.model.Sleep;
import com.zalnetec.yili.ble.model.Step;
import com.zalnetec.yili.ble.model.Today;
import com.zalnetec.yili.ble.parser.SleepParser;
import com.zalnetec.yili.ble.parser.StepParser;
import com.zalnetec.yili.ble.parser.TodayParser;
import com.zalnetec.yili.common.CommonData;
import com.zalnetec.yili.db.SleepTable;
import com.zalnetec.yili.db.StepTable;
import com.zalnetec.yili.db.TodayTable;
import com.zalnetec.yili.engine.SleepEngine;
import com.zalnetec.yili.ui.sports.HypnographFragment;
import com.zalnetec.yili.widget.dialog.BleListDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import band.Band;

@RunWith(RobolectricTestRunner.class)
public class BandSyncTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The fragment's loads read the tables a quarter hour at a time, thousands of queries, which a
     * busy machine may not finish within a wait of the tests. On the main looper, after the message
     * that starts them, they always have.
     */
    @Before
    public void loadsOnTheMainLooper() {
        ShadowPausedAsyncTask.overrideExecutor(r -> new Handler(Looper.getMainLooper()).post(r));
    }

    @Test
    public void pullDownPicksTheBandSyncsAndCharts() {
        Activity main = openSportsTab("bandsync");
        View fragment = main.getFragmentManager().findFragmentByTag(HypnographFragment.class.getName()).getView();
        View refresh = fragment.findViewById(R.id.BGARefreshLayout);
        BarChart chart = fragment.findViewById(R.id.bc_view);
        // the tab scans by itself; no band near yet
        run(15000);
        assertTrue(ShadowToast.showedToast("没有搜到手环"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        Band band = new Band("YL-Band", "C0:FF:EE:00:00:01", true);
        band.step(day(0)[0], day(0)[1], day(0)[2], 0, 500);
        band.step(day(0)[0], day(0)[1], day(0)[2], 1, 8000);   // over 7300 in an hour: running
        band.step(day(1)[0], day(1)[1], day(1)[2], 23, 100);   // up after the night below
        band.step(day(2)[0], day(2)[1], day(2)[2], 10, 3000);
        int[][] night = {{22, 0, 10}, {22, 15, 2}, {22, 30, 50}, {22, 45, 8}, {23, 0, 10}};
        for (int[] n : night) band.sleep(day(1)[0], day(1)[1], day(1)[2], n[0], n[1], n[2]);
        pull(refresh);
        band.advertise();
        assertTrue(texts(refresh).contains("已搜到：1个手环"));
        run(15000);
        ListView list = ((BleListDialog) main.getFragmentManager().findFragmentByTag("BleList")).getView().findViewById(R.id.ble_listView);
        assertEquals("YL-Band", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tvBle)).getText());
        list.performItemClick(null, 0, 0);
        run(5000);
        assertTrue(ShadowToast.showedToast("同步完成"));
        assertTrue(ShadowToast.showedToast("计步校验结果:true"));
        assertEquals(4, count(StepTable.Structure.CONTENT_URI, "bandsync"));
        assertEquals(5, count(SleepTable.Structure.CONTENT_URI, "bandsync"));
        assertEquals(8500, TodayTable.getToadyData(app.getContentResolver(), "bandsync").getAll());
        assertEquals(0xa3, band.received.get(0)[0] & 0xff);   // the band's clock was set first

        await(() -> bar(chart, 4) == 500);
        assertEquals(Arrays.asList(0f, 0f, 3000f, 100f, 500f), bars(chart));
        assertEquals("8500步", text(fragment, R.id.tv2Val));
        tap(chart, 3);
        assertEquals("100步", text(fragment, R.id.tv2Val));
        fragment.findViewById(R.id.iv_add).performClick();
        assertEquals(500 + (since(Calendar.DAY_OF_WEEK) >= 1 ? 100 : 0) + (since(Calendar.DAY_OF_WEEK) >= 2 ? 3000 : 0), bar(chart, 4), 0);
        fragment.findViewById(R.id.iv_add).performClick();
        assertEquals(500 + (since(Calendar.DAY_OF_MONTH) >= 1 ? 100 : 0) + (since(Calendar.DAY_OF_MONTH) >= 2 ? 3000 : 0), bar(chart, 4), 0);
        assertEquals(monthLabels(), chart.getData().getXVals());
        fragment.findViewById(R.id.iv_run).performClick();   // sleep, by month: the nights' average
        assertEquals(45, bar(chart, 4), 0);
        assertEquals(monthLabels(), chart.getData().getXVals());
        fragment.findViewById(R.id.iv_minus).performClick();
        fragment.findViewById(R.id.iv_minus).performClick();
        assertEquals(45, bar(chart, 4), 0);
        assertEquals(Arrays.asList("0:45", "0:15", "0:30", "22:00", "23:15", "0:15"), Arrays.asList(text(fragment, R.id.tv1Val),
                text(fragment, R.id.tv2Val), text(fragment, R.id.tv3Val), text(fragment, R.id.tv4Val), text(fragment, R.id.tv5Val), text(fragment, R.id.tv6Val)));

        // the next pull syncs the remembered band straight away
        fragment.findViewById(R.id.iv_run).performClick();
        band.step(day(0)[0], day(0)[1], day(0)[2], 2, 600);
        int commands = band.received.size();
        pull(refresh);
        run(5000);
        await(() -> bar(chart, 4) == 1100);
        assertNull(main.getFragmentManager().findFragmentByTag("BleList"));
        assertEquals(Arrays.asList(0xb2, 0xb3, 0xb1), Arrays.asList(band.received.get(commands)[0] & 0xff,
                band.received.get(commands + 1)[0] & 0xff, band.received.get(commands + 2)[0] & 0xff));
        assertEquals(9100, TodayTable.getToadyData(app.getContentResolver(), "bandsync").getAll());
    }

    @Test
    public void aBandWithoutTheServiceIsNotSupported() {
        Activity main = openSportsTab("noservice");
        new Band("Other", "C0:FF:EE:00:00:02", false).advertise();
        run(15000);
        ListView list = ((BleListDialog) main.getFragmentManager().findFragmentByTag("BleList")).getView().findViewById(R.id.ble_listView);
        list.performItemClick(null, 0, 0);
        run(3000);
        assertTrue(ShadowToast.showedToast("不支持此设备"));
        assertFalse(BluetoothLeService.isSyncStatus());
    }

    @Test
    public void framesAndTheirXorCheck() {
        byte[] step = {(byte) 0xb2, 0x07, (byte) 0xea, 12, 17, 9, 0x01, (byte) 0xf4};
        Step s = StepParser.buildStep(step);
        assertEquals("2026-12-17 9h 500", s.getYear() + "-" + s.getMonth() + "-" + s.getDay() + " " + s.getHour() + "h " + s.getStep());
        assertNull(StepParser.buildStep(Arrays.copyOf(step, 7)));
        Sleep sl = SleepParser.buildSleep(new byte[]{(byte) 0xb3, 0x07, (byte) 0xea, 12, 16, 23, 45, 0x01, 0x02});
        assertEquals("23:45 258", sl.getHour() + ":" + sl.getMinute() + " " + sl.getRoll_over());
        assertNull(SleepParser.buildSleep(new byte[8]));
        byte[] today = {(byte) 0xb1, 0x07, (byte) 0xea, 12, 17, 9, 0x01, (byte) 0xf4, 0, 1, 0, 0};
        assertEquals(65536, TodayParser.buildToday(today).getAll());
        assertNull(TodayParser.buildToday(Arrays.copyOf(today, 11)));

        List<Step> steps = Arrays.asList(s, StepParser.buildStep(new byte[]{(byte) 0xb2, 0x07, (byte) 0xea, 12, 17, 10, 0x12, 0x34}));
        assertTrue(StepParser.verificationCRC(new byte[]{(byte) 0xb2, 2, (byte) (0x01 ^ 0xf4 ^ 0x12 ^ 0x34)}, steps));
        assertFalse(StepParser.verificationCRC(new byte[]{(byte) 0xb2, 2, 0}, steps));
        assertFalse(StepParser.verificationCRC(new byte[]{(byte) 0xb2, 0, 0}, new ArrayList<Step>()));
        assertFalse(StepParser.verificationCRC(new byte[]{(byte) 0xb2, 0}, steps));
        assertTrue(SleepParser.verificationCRC(new byte[]{(byte) 0xb3, 1, 0x03}, Arrays.asList(sl)));
        assertFalse(SleepParser.verificationCRC(new byte[]{(byte) 0xb3, 1, 0x02}, Arrays.asList(sl)));
    }

    /** The 3-byte end frame saves the batch whatever the check says, and always finishes it. */
    @Test
    public void endFrameSavesChecksAndFinishes() {
        CommonData.setAccountToken(app, "endframe", "t");
        startService();
        Band band = new Band("YL-Band", "C0:FF:EE:00:00:03", true);
        assertTrue(BluetoothLeService.connect("C0:FF:EE:00:00:03"));
        run(200);
        assertTrue(BluetoothLeService.enableNotification());
        band.step(2026, 12, 1, 8, 700);
        band.sleep(2026, 12, 1, 1, 0, 3);
        BluetoothLeService.read7dayStep();
        run(500);
        assertTrue(ShadowToast.showedToast("计步校验结果:true"));
        band.wrongCheck = true;
        band.step(2026, 12, 1, 9, 800);
        BluetoothLeService.read7dayStep();
        BluetoothLeService.readSleepAll();
        run(500);
        assertTrue(ShadowToast.showedToast("计步校验结果:false"));
        assertTrue(ShadowToast.showedToast("睡眠校验结果:false"));
        assertEquals(2, count(StepTable.Structure.CONTENT_URI, "endframe"));
        assertEquals(1, count(SleepTable.Structure.CONTENT_URI, "endframe"));
        band.steps.clear();
        BluetoothLeService.read7dayStep();
        run(500);
        assertTrue(ShadowToast.showedToast("没有计步数据"));
        int finished = 0;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (BluetoothLeService.ACTION_7DAY_READ_FINISH.equals(i.getAction())) finished++;
        }
        assertEquals(3, finished);
    }

    /** Day, week (from Sunday) and month windows in GMT+8, split at 7300 steps an hour, one account only. */
    @Test
    public void dayWeekAndMonthSums() {
        CommonData.setAccountToken(app, "sums", "t");
        ContentResolver cr = app.getContentResolver();
        int sunday = since(Calendar.DAY_OF_WEEK), first = since(Calendar.DAY_OF_MONTH);
        int[][] rows = {{sunday, 0, 7300}, {sunday + 1, 23, 7301}, {first, 1, 10}, {first + 1, 22, 20}, {0, 5, 1}};
        int[] dayWalk = new int[5], weekWalk = new int[5], weekRun = new int[5], monthWalk = new int[5];
        for (int[] r : rows) {
            int[] d = day(r[0]);
            Step s = new Step(d[0], d[1], d[2], r[1], r[2], new byte[2]);
            s.setAccount("sums");
            StepTable.save2DB(cr, s);
            int week = 4 - (r[0] <= sunday ? 0 : (r[0] - sunday - 1) / 7 + 1);
            if (r[0] < 5 && r[2] <= 7300) dayWalk[4 - r[0]] += r[2];
            if (week >= 0) (r[2] > 7300 ? weekRun : weekWalk)[week] += r[2];
            if (r[2] <= 7300) monthWalk[r[0] <= first ? 4 : 3] += r[2];   // both month rows lie within the last two months
        }
        Step other = new Step(day(0)[0], day(0)[1], day(0)[2], 5, 999, new byte[2]);
        other.setAccount("someone else");
        StepTable.save2DB(cr, other);
        assertArrayEquals(dayWalk, walk(StepTable.getRangeData2(cr, 5, "sums")));
        List<StepTable.StepSum> weeks = StepTable.getRangeWeekSum2(cr, 5, true, "sums");
        assertArrayEquals(weekWalk, walk(weeks));
        assertEquals(weekRun[3], weeks.get(3).run);
        assertArrayEquals(monthWalk, walk(StepTable.getRangeMonthSum2(cr, 5, "sums")));
    }

    /** A week's sleep counts its Saturday; a month's, only the nights ending within it. */
    @Test
    public void sleepWeeksAndMonths() {
        CommonData.setAccountToken(app, "sleepweek", "t");
        night("sleepweek", since(Calendar.DAY_OF_WEEK) + 1);   // last week's Saturday
        assertArrayEquals(new int[]{0, 0, 0, 1, 0}, nights(SleepTable.getRangeWeekSum(app, 5, true, "sleepweek")));
        CommonData.setAccountToken(app, "sleepmonth", "t");
        Calendar first = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        first.set(Calendar.DATE, 1);
        for (int m = 0; m < 4; m++) {   // nights ending on the 1st of this and the three months before
            night("sleepmonth", (int) Duration.between(first.toInstant(), Calendar.getInstance().toInstant()).toDays());
            first.add(Calendar.MONTH, -1);
        }
        assertArrayEquals(new int[]{0, 1, 1, 1, 1}, nights(SleepTable.getRangeMonthSum(app, 5, "sleepmonth")));
    }

    /** Weeks from Monday hold seven days each, this week from its Monday, in steps, band totals and sleep. */
    @Test
    public void weeksFromMonday() {
        CommonData.setAccountToken(app, "monday", "t");
        ContentResolver cr = app.getContentResolver();
        int monday = (since(Calendar.DAY_OF_WEEK) + 6) % 7;
        for (int[] r : new int[][]{{monday, 1}, {monday + 1, 10}}) {   // this week's Monday, the Sunday before it
            int[] d = day(r[0]);
            Step s = new Step(d[0], d[1], d[2], 0, r[1], new byte[2]);
            s.setAccount("monday");
            StepTable.save2DB(cr, s);
            total("monday", r[0], r[1]);
            night("monday", r[0]);
        }
        int[] weeks = {0, 0, 0, 10, 1};
        assertArrayEquals(weeks, ints(StepTable.getRangeWeekSum(cr, 5, false, "monday")));
        assertArrayEquals(weeks, walk(StepTable.getRangeWeekSum2(cr, 5, false, "monday")));
        assertArrayEquals(weeks, ints(TodayTable.getRangeWeekSum(cr, 5, false, "monday")));
        assertArrayEquals(new int[]{0, 0, 0, 1, 1}, nights(SleepTable.getRangeWeekSum(app, 5, false, "monday")));
    }

    /** The band's day totals, kept at midnight, count in the week from Sunday and the month they start. */
    @Test
    public void bandTotalsOnAWeeksOrMonthsFirstDay() {
        ContentResolver cr = app.getContentResolver();
        total("firstday", since(Calendar.DAY_OF_WEEK), 1);   // this week's Sunday
        assertArrayEquals(new int[]{0, 0, 0, 0, 1}, ints(TodayTable.getRangeWeekSum(cr, 5, true, "firstday")));
        Calendar first = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        first.set(Calendar.DATE, 1);
        for (int m = 0; m < 4; m++) {   // the 1st of this and the three months before
            total("firstmonth", (int) Duration.between(first.toInstant(), Calendar.getInstance().toInstant()).toDays(), 1);
            first.add(Calendar.MONTH, -1);
        }
        assertArrayEquals(new int[]{0, 1, 1, 1, 1}, ints(TodayTable.getRangeMonthSum(cr, 5, "firstmonth")));
    }

    /** The hourly scan: a busy hour before sleep adds nothing to the night, and sleep time is in minutes. */
    @Test
    public void hourlyScanAfterABusyEvening() {
        CommonData.setAccountToken(app, "hourly", "t");
        ContentResolver cr = app.getContentResolver();
        Step walk = new Step(2026, 3, 9, 20, 100, new byte[2]);
        walk.setAccount("hourly");
        StepTable.save2DB(cr, walk);
        for (int u = 0; u < 9; u++) {   // 20:00 to 22:00 by quarters: 5 rolls in the busy hour, 2 after
            Sleep s = new Sleep(2026, 3, 9, 20 + u / 4, u % 4 * 15, u < 4 ? 5 : 2, new byte[2]);
            s.setAccount("hourly");
            SleepTable.save2DB(cr, s);
        }
        Calendar morning = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        morning.clear();
        morning.set(2026, Calendar.MARCH, 10);
        SleepEngine engine = new SleepEngine(app);
        engine.caculateSleep(morning.getTime());
        assertEquals(0, engine.soberSleepTime);
        assertEquals(120, engine.sleepTime);
    }

    /** The deprecated callback finds the service, turns notifications on and logs what the band sends. */
    @Test
    public void bluetoothIoLogsTheBandsFrames() {
        ShadowLog.clear();
        Band band = new Band("YL-Band", "C0:FF:EE:00:00:04", true);
        BluetoothGatt gatt = band.device.connectGatt(app, false, new BluetoothIO());
        run(100);
        BluetoothGattCharacteristic write = gatt.getService(Band.SERVICE).getCharacteristic(Band.WRITE);
        write.setValue(new byte[]{(byte) 0xa1});
        gatt.writeCharacteristic(write);
        run(100);
        assertTrue(ShadowLog.getLogsForTag("BluetoothIO").stream().anyMatch(l -> l.msg.equals("读取蓝牙端版本号:V1.0")));
    }

    /** One read request, one answer. */
    @Test
    public void oneReadGetsOneAnswer() {
        Band band = new Band("Other", "C0:FF:EE:00:00:05", false);
        BleIO io = new BleIO(app, new Handler(Looper.getMainLooper()));
        assertTrue(io.initialize());
        assertTrue(io.connect(band.device.getAddress()));
        run(100);
        BluetoothGattCharacteristic level = io.getBluetoothGatt().getService(Band.BATTERY).getCharacteristics().get(0);
        level.setValue(new byte[]{80});
        int[] answers = {0};
        io.setOnDataAvailableListener(new BleIO.OnDataAvailableListener() {
            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
                answers[0]++;
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c) {
            }
        });
        assertTrue(io.readCharacteristic(level));
        run(100);
        assertEquals(1, answers[0]);
    }

    /** Connecting to another band closes the connection held, and the service's end closes the last one. */
    @Test
    public void heldConnectionsAreClosed() {
        Band first = new Band("YL-Band", "C0:FF:EE:00:00:06", true), second = new Band("YL-Band", "C0:FF:EE:00:00:07", true);
        ServiceController<BluetoothLeService> service = Robolectric.buildService(BluetoothLeService.class).create();
        assertTrue(BluetoothLeService.connect(first.device.getAddress()));
        run(100);
        assertTrue(BluetoothLeService.connect(second.device.getAddress()));
        run(100);
        assertTrue(shadowOf(shadowOf(first.device).getBluetoothGatts().get(0)).isClosed());
        assertFalse(shadowOf(shadowOf(second.device).getBluetoothGatts().get(0)).isClosed());
        service.destroy();
        assertTrue(shadowOf(shadowOf(second.device).getBluetoothGatts().get(0)).isClosed());
    }

    /** The deprecated callback passes over a band without the service, and writes and closes through the connection it got. */
    @Test
    public void bluetoothIoUsesItsConnection() {
        ShadowLog.clear();
        new Band("Other", "C0:FF:EE:00:00:08", false).device.connectGatt(app, false, new BluetoothIO());
        run(100);   // discovery finds no service 000055ff: nothing to turn on
        BluetoothIO io = new BluetoothIO();
        BluetoothGatt gatt = new Band("YL-Band", "C0:FF:EE:00:00:09", true).device.connectGatt(app, false, io);
        run(100);
        io.writeCharacteristic(ParamsUtils.UUID_SERVICE_WRITE, new byte[]{(byte) 0xa1});
        run(100);
        assertTrue(ShadowLog.getLogsForTag("BluetoothIO").stream().anyMatch(l -> l.msg.equals("读取蓝牙端版本号:V1.0")));
        io.closeAllConnect();
        assertTrue(shadowOf(gatt).isClosed());
    }

    /**
     * Tapped before the first load from the tables ends, the week charts show empty figures; while
     * a reload after a sync reads the tables on its worker, the charts drawn meanwhile keep their bars.
     */
    @Test
    public void chartsBeforeAndWhileTheTablesLoad() {
        List<Runnable> loads = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        night("loading", 0);
        View fragment = sportsPage("loading");
        BarChart chart = fragment.findViewById(R.id.bc_view);
        fragment.findViewById(R.id.iv_run).performClick();   // sleep
        fragment.findViewById(R.id.iv_add).performClick();   // by week
        tap(chart, 2);
        assertEquals("-:--", text(fragment, R.id.tv1Val));
        fragment.findViewById(R.id.iv_run).performClick();   // steps by week
        tap(chart, 2);
        assertEquals("0步", text(fragment, R.id.tv2Val));

        fragment.findViewById(R.id.iv_run).performClick();   // sleep by month
        fragment.findViewById(R.id.iv_add).performClick();
        loads.remove(0).run();
        idle();
        List<Float> shown = bars(chart);
        assertTrue(shown.get(4) > 0);
        BluetoothLeService.setSyncStatus(true);   // a sync ends
        app.sendBroadcast(new Intent(BluetoothLeService.ACTION_TODAY_READ_FINISH));
        idle();
        Thread reload = new Thread(loads.remove(0));
        reload.start();
        while (reload.isAlive()) {
            fragment.findViewById(R.id.iv_minus).performClick();
            fragment.findViewById(R.id.iv_add).performClick();
            assertEquals(shown, bars(chart));
        }
        idle();
        assertEquals(shown, bars(chart));
    }

    /** Leaving the app while the sports tab still loads: the load ends without the screen. */
    @Test
    public void leavingWhileTheTabLoads() {
        List<Runnable> loads = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        account("leaving", "pw");
        ActivityController<Activity> ac = login("leaving", "pw");
        ac.get().findViewById(R.id.iv_tabbar_item_3).performClick();
        idle();
        ac.get().onBackPressed();
        ac.get().onBackPressed();
        assertTrue(ac.get().isFinishing());
        ac.pause().stop().destroy();
        loads.remove(0).run();
        idle();
    }

    /** A week's figures average the nights' bedtimes in minutes: 22:00 and 23:00 give 22:30. */
    @Test
    public void weekFiguresAverageTheNights() {
        night("bedtimes", since(Calendar.DAY_OF_WEEK) + 1, 22);   // last week's Saturday
        night("bedtimes", since(Calendar.DAY_OF_WEEK) + 2, 23);   // and Friday
        View fragment = sportsPage("bedtimes");
        BarChart chart = fragment.findViewById(R.id.bc_view);
        await(() -> chart.getData() != null);   // the first load from the tables
        fragment.findViewById(R.id.iv_run).performClick();
        fragment.findViewById(R.id.iv_add).performClick();
        tap(chart, 3);
        assertEquals("22:30", text(fragment, R.id.tv4Val));
    }

    /** A later pull while still connected, whose service discovery never comes, times out and frees the sync. */
    @Test
    public void laterPullWithoutDiscoveryTimesOut() {
        Activity main = openSportsTab("rediscover");
        BarChart chart = main.findViewById(R.id.bc_view);
        Band band = new Band("YL-Band", "C0:FF:EE:00:00:05", true);
        band.step(day(0)[0], day(0)[1], day(0)[2], 0, 500);
        band.advertise();   // the tab scans by itself when it opens
        run(15000);
        ListView list = ((BleListDialog) main.getFragmentManager().findFragmentByTag("BleList")).getView().findViewById(R.id.ble_listView);
        list.performItemClick(null, 0, 0);
        run(5000);
        await(() -> bar(chart, 4) == 500);   // synced and reloaded
        BluetoothGatt gatt = shadowOf(band.device).getBluetoothGatts().get(0);
        shadowOf(gatt).removeDiscoverableService(gatt.getService(Band.SERVICE));
        pull(main.findViewById(R.id.BGARefreshLayout));
        run(10000);
        assertTrue(ShadowToast.showedToast("连接超时"));
        assertFalse(BluetoothLeService.isSyncStatus());
    }

    // ---- helpers

    /** Logged in on the login screen, the started service created as Android would, Bluetooth LE on, the sports tab open. */
    private Activity openSportsTab(String user) {
        account(user, "pw");
        startService();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Activity main = login(user, "pw").get();
        main.findViewById(R.id.iv_tabbar_item_3).performClick();
        idle();
        BarChart chart = main.findViewById(R.id.bc_view);
        await(() -> chart.getData() != null);   // the first load from the tables
        return main;
    }

    /** Logged in on the login screen, the sports tab open, no Bluetooth: the tab's view. */
    private View sportsPage(String user) {
        account(user, "pw");
        Activity main = login(user, "pw").get();
        main.findViewById(R.id.iv_tabbar_item_3).performClick();
        idle();
        return main.getFragmentManager().findFragmentByTag(HypnographFragment.class.getName()).getView();
    }

    private void startService() {
        BluetoothLeService.setSyncStatus(false);
        Robolectric.buildService(BluetoothLeService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    }

    /** year, month, day of the day that many days back, in GMT+8 */
    private static int[] day(int daysAgo) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        c.add(Calendar.DATE, -daysAgo);
        return new int[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE)};
    }

    /** days since the first day of the current week (Sunday) or month, in GMT+8 */
    private static int since(int field) {
        return Calendar.getInstance(TimeZone.getTimeZone("GMT+8")).get(field) - 1;
    }

    /** The labels of the five months up to this one, in GMT+8. */
    private static List<String> monthLabels() {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        List<String> out = new ArrayList<>();
        for (int i = 4; i >= 2; i--) {
            out.add((c.get(Calendar.MONTH) - i + 12) % 12 + 1 + "月");
        }
        out.addAll(Arrays.asList("上月", "本月"));
        return out;
    }

    /** A night's records on the evening before the day that many days back, which ends the night. */
    private void night(String account, int daysAgo) {
        night(account, daysAgo, 22);
    }

    /** The same, the records in the given hour. */
    private void night(String account, int daysAgo, int hour) {
        int[] d = day(daysAgo + 1);
        int[][] night = {{0, 10}, {15, 2}, {30, 50}, {45, 8}};
        for (int[] n : night) {
            Sleep s = new Sleep(d[0], d[1], d[2], hour, n[0], n[1], new byte[2]);
            s.setAccount(account);
            SleepTable.save2DB(app.getContentResolver(), s);
        }
    }

    /** A band day total on the day that many days back. */
    private void total(String account, int daysAgo, int all) {
        int[] d = day(daysAgo);
        Today t = new Today(d[0], d[1], d[2], 23, all, all);
        t.setAccount(account);
        TodayTable.save2DB(app.getContentResolver(), t);
    }

    private static int[] ints(List<Integer> sums) {
        return sums.stream().mapToInt(Integer::intValue).toArray();
    }

    private static int[] nights(List<List<SleepEngine.SleepSumInfo>> sums) {
        return sums.stream().mapToInt(List::size).toArray();
    }

    private static void run(long ms) {
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private static void pull(View layout) {
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 60; y <= 700; y += 80) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 700, 0));
    }

    /** A tap in the middle of bar i's column (the chart leaves 10 dp around the plot). */
    private static void tap(BarChart chart, int i) {
        float pad = 10 * chart.getResources().getDisplayMetrics().density;
        float x = pad + (chart.getWidth() - 2 * pad) / 5 * (i + 0.5f), y = pad * 3;
        long t = SystemClock.uptimeMillis();
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static float bar(BarChart chart, int i) {
        List<Float> bars = bars(chart);
        return i < bars.size() ? bars.get(i) : -1;
    }

    private static List<Float> bars(BarChart chart) {
        List<Float> out = new ArrayList<>();
        chart.getData().getDataSetByIndex(0).getYVals().forEach(e -> out.add(e.getVal()));
        return out;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static int[] walk(List<StepTable.StepSum> sums) {
        return sums.stream().mapToInt(s -> s.walk).toArray();
    }

    private int count(Uri uri, String account) {
        try (Cursor c = app.getContentResolver().query(uri, null, "account=?", new String[]{account}, null)) {
            return c.getCount();
        }
    }
}
