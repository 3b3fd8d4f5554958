/*
 * Checks Main and its home tab through real logins against the AppFlow test server: which tab is
 * shown after login, clicks and recreation, the push registration id reaching the server, the
 * double-back exit, and the home tab's figures. City and weather are steered through the
 * yili.location.city system property, which the @After step clears so no test inherits another's
 * city. Step history is seeded through the app's content provider before login or before
 * recreating Main. Tab visibility is read by looking up the fragment tags in TABS.
 */
package com.zalnetec.yili;

import static com.zalnetec.yili.AppFlow.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentValues;
import android.view.View;
import android.widget.TextView;

import com.zalnetec.yili.db.StepTable;
import com.zalnetec.yili.db.TodayTable;
import com.zalnetec.yili.ui.Main;
import com.zalnetec.yili.ui.main.MainFragment;
import com.zalnetec.yili.ui.menses.MensesFragment;
import com.zalnetec.yili.ui.menses.MensesReportAct;
import com.zalnetec.yili.ui.mine.MineFragment;
import com.zalnetec.yili.ui.news.NewsFragment;
import com.zalnetec.yili.ui.sports.HypnographFragment;
import com.zalnetec.yili.ui.sports.SportsFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/** Main (tabs, push id, back) and its home tab (steps, cycle, location, weather, tips). */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

    /**
     * Tags of the five tab fragments in bottom-bar order; shownTab returns an index into this
     * array, and the tab test pairs each index with the tab button at the same position.
     */
    private static final String[] TABS = {MainFragment.class.getName(), MensesFragment.class.getName(),
            HypnographFragment.class.getName(), NewsFragment.class.getName(), MineFragment.class.getName()};

    @After
    public void noCity() {
        System.clearProperty("yili.location.city");
    }

    /** Logs in through the login screen, as a user does, and returns the Main it opens. */
    private static ActivityController<Main> login(String name, String... profile) {
        account(name, "pw", profile);
        return AppFlow.login(name, "pw");
    }

    /** Index of the one tab shown; fails when none or more than one is. */
    private static int shownTab(Activity main) {
        // Stays -1 when no tab fragment exists or all are hidden, so callers comparing it with a
        // real index fail in that case too.
        int shown = -1;
        for (int i = 0; i < TABS.length; i++) {
            Fragment f = main.getFragmentManager().findFragmentByTag(TABS[i]);
            if (f != null && !f.isHidden()) {
                assertEquals("more than one tab shown", -1, shown);
                shown = i;
            }
        }
        return shown;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    @Test
    public void mainOpensOnHomeAndSendsPushId() {
        // Right after login the home tab, index 0, must be the only one shown.
        Main main = login("main_push").get();
        assertEquals(0, shownTab(main));
        String id = cn.jpush.android.api.JPushInterface.getRegistrationID(main);
        assertFalse(id.isEmpty());
        // The id read from the push SDK on the device must reach the server record for this
        // account; the upload is awaited.
        await(() -> id.equals(server().accounts.get("main_push").jpushid));
    }

    @Test
    public void homeShowsStepsCycleCityWeatherAndTips() {
        System.setProperty("yili.location.city", "上海市");
        // last week (the 7 days to last Saturday): 10500 steps score 50
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        // Seven days back always lands in the previous week, whatever today's weekday; noon in
        // GMT+8 keeps the row well inside that day.
        c.add(Calendar.DAY_OF_MONTH, -7);
        c.set(Calendar.HOUR_OF_DAY, 12);
        ContentValues step = new ContentValues();
        step.put(StepTable.Structure.ACCOUNT, "home_sh");
        step.put(StepTable.Structure.STEP, 10500);
        step.put(StepTable.Structure.TIME, c.getTimeInMillis());
        RuntimeEnvironment.getApplication().getContentResolver().insert(StepTable.Structure.CONTENT_URI, step);
        // Profile pairs: lastdate today and a 28-day gap, so the next period is 28 days away and
        // today counts as one of the period's first days.
        Main main = login("home_sh", "lastdate", today(), "gap", "28").get();
        View home = main.findViewById(R.id.fl_container);
        await(() -> "小雨".equals(text(home, R.id.tv_weather)));
        List<String> texts = texts(home);
        assertEquals("上海", text(home, R.id.tv_city));
        assertEquals("8~4", text(home, R.id.tv_temperature));
        assertTrue(texts.contains("天气较凉，建议穿厚外套。"));
        assertTrue(texts.contains("紫外线弱，无需特别防护。"));
        assertEquals("60 %", text(home, R.id.tv_sensitivity)); // cold + rain
        assertTrue(texts.contains("距离下次月经还有：28天"));
        assertTrue(texts.contains("大姨妈头2天，得特别注意保暖和休息。"));
        assertTrue(texts.contains("50分"));
        // No row for today exists yet, so today's count reads 0.
        assertTrue(texts.contains("0步"));

        // a today row inserted through the provider shows at once
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        ContentValues row = new ContentValues();
        row.put(TodayTable.Structure.ACCOUNT, "home_sh");
        row.put(TodayTable.Structure.TOTAL, 4321);
        row.put(TodayTable.Structure.TIME, midnight.getTimeInMillis());
        // Today's row is stamped at local midnight; the count must change without reopening Main,
        // once idle() has run pending work.
        main.getContentResolver().insert(TodayTable.Structure.CONTENT_URI, row);
        idle();
        assertTrue(texts(home).contains("4321步"));

        // the tiles: cycle tab, report, news, sports
        home.findViewById(R.id.messageView_remaining).performClick();
        idle();
        assertEquals(1, shownTab(main));
        home.findViewById(R.id.messageView_health).performClick();
        assertEquals(MensesReportAct.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.messageView_messageCount).performClick();
        idle();
        assertEquals(3, shownTab(main));
        home.findViewById(R.id.messageView_exercise).performClick();
        idle();
        assertEquals(2, shownTab(main));
    }

    /** A weather reply without a PM2.5 value, in the period's first days: the tip counts it as 0. */
    @Test
    public void weatherWithoutPm25() {
        System.setProperty("yili.location.city", "昆明市");
        Main main = login("home_km", "lastdate", today()).get();
        View home = main.findViewById(R.id.fl_container);
        await(() -> "晴".equals(text(home, R.id.tv_weather)));
        assertEquals("30 %", text(home, R.id.tv_sensitivity));
    }

    /** Last week's steps are graded within each range, the ranges meet, the most active score high. */
    @Test
    public void weeklyScoreIsGraded() {
        ActivityController<Main> ac = login("home_score");
        int total = 0;
        // Cumulative weekly totals with expected scores. Rows inserted are the differences, 10503,
        // then 3497, then 21000 steps, so last week sums to 10503, 14000 and 35000 in turn,
        // scoring 50, 87 and then 80.
        for (int[] sumScore : new int[][]{{10503, 50}, {14000, 87}, {35000, 80}}) {
            Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
            c.add(Calendar.DAY_OF_MONTH, -7);
            c.set(Calendar.HOUR_OF_DAY, 12);
            ContentValues step = new ContentValues();
            step.put(StepTable.Structure.ACCOUNT, "home_score");
            step.put(StepTable.Structure.STEP, sumScore[0] - total);
            step.put(StepTable.Structure.TIME, c.getTimeInMillis());
            RuntimeEnvironment.getApplication().getContentResolver().insert(StepTable.Structure.CONTENT_URI, step);
            total = sumScore[0];
            // Recreating Main makes the home tab read the rows inserted so far; the score is
            // checked after each insert.
            View home = ac.recreate().get().findViewById(R.id.fl_container);
            idle();
            assertTrue(texts(home).contains(sumScore[1] + "分"));
        }
    }

    @Test
    public void noCityFailsAndUnknownCityFallsBack() {
        // No city property is set here, so location fails and no weather is shown.
        Main main = login("home_nocity", "lastdate", today()).get();
        View home = main.findViewById(R.id.fl_container);
        assertEquals("定位失败", text(home, R.id.tv_city));
        assertEquals("获取天气失败", text(home, R.id.tv_weather));

        System.setProperty("yili.location.city", "拉萨市");
        // Tapping the weather view retries location and weather with the city now set; the
        // sensitivity text filling in marks the end of that retry.
        home.findViewById(R.id.weaterInfoView).performClick();
        await(() -> !text(home, R.id.tv_sensitivity).isEmpty());
        assertEquals("拉萨", text(home, R.id.tv_city));
        assertEquals("获取天气失败", text(home, R.id.tv_weather));
        assertEquals("30 %", text(home, R.id.tv_sensitivity)); // fallback: 25 degrees, fine, pm2.5 0
    }

    @Test
    public void sensitivityIndex() throws Exception {
        server(); // MainFragment reads the weather address when its class loads
        // buildSensitivity is private, so it is reached by reflection with its three strings:
        // temperature range, PM2.5 value and weather text.
        Method m = MainFragment.class.getDeclaredMethod("buildSensitivity", String.class, String.class, String.class);
        m.setAccessible(true);
        MainFragment f = new MainFragment();
        // one factor gives 30 %, two give 60 %: each rule is tried beside pm2.5 over 150
        assertEquals("30 %", m.invoke(f, "10~20", "151", "晴"));
        // 9 as the first temperature adds a factor where 10 above did not.
        assertEquals("60 %", m.invoke(f, "9~20", "151", "晴"));
        // 40 as the first value adds a factor, while 30 below does not.
        assertEquals("60 %", m.invoke(f, "40~31", "151", "晴"));
        assertEquals("30 %", m.invoke(f, "30~35", "151", "晴"));
        assertEquals("60 %", m.invoke(f, "20~15", "151", "阵雨"));
        // PM2.5 of 150 adds nothing and 151 does, so that factor needs a value above 150.
        assertEquals("30 %", m.invoke(f, "20~15", "150", "阵雨"));
        assertEquals("60 %", m.invoke(f, "20~15", "151", "小雪"));
        // Cold, mixed precipitation and PM2.5 together give three factors, 75 %.
        assertEquals("75 %", m.invoke(f, "-1~-5", "151", "雨夹雪"));
        // Dropping PM2.5 leaves the two weather factors, 60 %.
        assertEquals("60 %", m.invoke(f, "-1~-5", "0", "雨夹雪"));
        assertEquals("30 %", m.invoke(f, "5℃", "0", "雨")); // unreadable temperature counts as 25
    }

    @Test
    public void eachTabShowsAloneAndSurvivesRecreation() {
        ActivityController<Main> ac = login("main_tabs");
        Main main = ac.get();
        // Clicks the tabs in a mixed order; the trailing 0, 0 taps the shown home tab again, which
        // must keep it the only one shown.
        for (int i : new int[]{3, 1, 4, 2, 0, 0}) {
            main.findViewById(new int[]{R.id.iv_tabbar_item_1, R.id.iv_tabbar_item_2, R.id.iv_tabbar_item_3,
                    R.id.iv_tabbar_item_4, R.id.iv_tabbar_item_5}[i]).performClick();
            idle();
            assertEquals(i, shownTab(main));
        }
        main.findViewById(R.id.iv_tabbar_item_4).performClick();
        idle();
        // After recreation both the stored index and the visible fragment must still be index 3.
        main = ac.recreate().get();
        idle();
        assertEquals(3, main.getShowIndex());
        assertEquals(3, shownTab(main));
    }

    @Test
    public void backTwiceWithinASecondLeaves() throws InterruptedException {
        Main main = login("main_back").get();
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        // The first press only toasts; after more than a second the next press counts as a first
        // press again, so only the third, right after it, finishes Main.
        Thread.sleep(1100); // the app reads the wall clock
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void sportsPageShows() {
        Main main = login("sports_page").get();
        // commitNow attaches the fragment synchronously, so its view can be searched at once
        // without idle().
        main.getFragmentManager().beginTransaction().add(R.id.fl_container, new SportsFragment(), "s").commitNow();
        assertTrue(texts(main.getFragmentManager().findFragmentByTag("s").getView()).contains("运动"));
    }
}
