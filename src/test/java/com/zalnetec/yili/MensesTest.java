/*
 * Exercises the cycle calendar tab and the cycle report against the AppFlow test server, reading
 * private DateCell flags by reflection to tell period, predicted-period and ovulation days apart.
 * Dates are built from local midnight, and first is the first of the current month, so expected
 * marks are given as day offsets from it. Users reach Main either by a full login or, through
 * mainWith, with a token and local user saved beforehand. The profile's gap, begin date and
 * lastdate decide every mark checked.
 */
package com.zalnetec.yili;

import static com.zalnetec.yili.AppFlow.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.zalnetec.yili.ble.model.Step;
import com.zalnetec.yili.common.CommonData;
import com.zalnetec.yili.db.StepTable;
import com.zalnetec.yili.db.UserTable;
import com.zalnetec.yili.entity.response.User;
import com.zalnetec.yili.ui.menses.MensesFragment;
import com.zalnetec.yili.ui.menses.MensesReportAct;
import com.zalnetec.yili.ui.menses.MensesReportFragment;
import com.zalnetec.yili.widget.caldroid.DateCell;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import server.AppServer;

/** Jobs 6 and 7: the cycle calendar (MensesFragment) and the cycle report (MensesReportAct). */
@RunWith(RobolectricTestRunner.class)
public class MensesTest {

    static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd");
    Context ctx;
    /**
     * Colour values read from the app's resources in setUp; flag() results are compared against
     * them.
     */
    int menses, prediction, ovulate;
    /**
     * today is today at midnight; first is the first of this month at midnight.
     */
    Date today, first;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        // Cleared so launch() shows the login screen unless a test saves a token itself.
        CommonData.clearToken(ctx);
        menses = ctx.getResources().getColor(R.color.menses_color);
        prediction = ctx.getResources().getColor(R.color.prediction_menses_color);
        ovulate = ctx.getResources().getColor(R.color.ovulate_color);
        today = day(0);
        Calendar c = Calendar.getInstance();
        c.setTime(today);
        c.set(Calendar.DAY_OF_MONTH, 1);
        first = c.getTime();
    }

    @Test
    public void cycleTabMarksMonthsAndSavesTheChosenDay() {
        // Last period 28 days before the first with a 28-day gap puts the predicted period on the
        // first: prediction on first to first+6, ovulation on first+15 to first+19.
        account("cyc_flow", "pw", "sex", "女", "gap", "28", "lastdate", DAY.format(plus(first, -28)));
        Activity main = login("cyc_flow", "pw").get();
        View tab = cycleTab(main);

        String title = text(tab, R.id.tv_content);
        assertTrue(title.contains("" + year(first)));
        assertTrue(texts(tab).contains(year(first) + "年" + month(first) + "月"));
        for (int i = 0; i < 7; i++) assertEquals(prediction, flag(cell(tab, plus(first, i))));
        for (int i = 15; i < 20; i++) assertEquals(ovulate, flag(cell(tab, plus(first, i))));
        assertTrue(cell(tab, today) != null && is(cell(tab, today), "isEnableToday"));

        tab.findViewById(R.id.calendar_right_arrow).performClick();
        idle();
        // first+31 is always in the next month: 31 days from the 1st reach at least the next
        // month's 1st and, after February, at most its 4th.
        Date nextMonth = plus(first, 31);
        assertTrue(texts(tab).contains(year(nextMonth) + "年" + month(nextMonth) + "月"));
        assertNotEquals(title, text(tab, R.id.tv_content));
        assertTrue(text(tab, R.id.tv_content).contains("" + year(nextMonth)));
        // first+56, two 28-day gaps on, starts the prediction checked in the next month's view.
        for (int i = 56; i < 63; i++) assertEquals(prediction, flag(cell(tab, plus(first, i))));
        tab.findViewById(R.id.calendar_left_arrow).performClick();
        idle();

        // Tapping today opens the dialog tagged with its title; confirming it sends today as
        // lastdate to the server.
        tap(tab, today);
        DialogFragment dialog = (DialogFragment) main.getFragmentManager().findFragmentByTag("设置本月经期");
        dialog.getView().findViewById(R.id.btnOK).performClick();
        await(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(DAY.format(today), server().accounts.get("cyc_flow").profile.get("lastdate"));
        User local = UserTable.getUserByAccount(ctx.getContentResolver(), "cyc_flow");
        assertEquals(DAY.format(today), local.getLastdate());
        // Locally both lastdate and the begin date become today.
        assertEquals(DAY.format(today), local.getBeingDate());
        idle();
        assertTrue(is(cell(tab, today), "isFristDate"));
        assertEquals(menses, flag(cell(tab, today)));
        // With today as the new period start, the first of the month keeps the period colour only
        // when it is today; otherwise it has no mark.
        assertEquals(today.equals(first) ? menses : 0, flag(cell(tab, first)));
    }

    @Test
    public void reportShowsSmallCalendarAndFigures() {
        AppServer.Account a = account("cyc_report", "pw", "sex", "女", "gap", "28");
        Calendar c = Calendar.getInstance();
        // A step record for today, hour 0, with 5200 steps.
        Step step = new Step(year(today), month(today), c.get(Calendar.DAY_OF_MONTH), 0, 5200, new byte[2]);
        step.setAccount("cyc_report");
        StepTable.save2DB(ctx.getContentResolver(), step);
        // No begin date, and lastdate today.
        Activity main = mainWith(a, "", DAY.format(today));
        cycleTab(main).findViewById(R.id.messageView1).performClick();
        Activity report = next(main).get();
        assertTrue(report instanceof MensesReportAct);
        View root = report.getFragmentManager()
                .findFragmentByTag(MensesReportFragment.class.getName()).getView();

        View calendar = root.findViewById(R.id.calendarContainer);
        // Today and the five days after it carry the predicted-period colour in the report's small
        // calendar.
        for (int i = 0; i < 6; i++) assertEquals(prediction, flag(cell(calendar, plus(today, i))));
        assertEquals("5200 步", text(root, R.id.tv_count1Val));
        assertEquals("5200 步", text(root, R.id.tv_countAllVal));
        assertTrue(text(root, R.id.tvMensesTips).matches("(当前处于.*|距离下次月经还有：\\d+天)"));
        assertTrue(text(root, R.id.tv_tipContent).startsWith("辛苦的一天终于过去"));
        // No steps were stored for last week, so the score is 0.
        assertEquals("0分", text(root, R.id.tv_healthScore));
        root.findViewById(R.id.ivb_return).performClick();
        assertTrue(report.isFinishing());
    }

    /** The report grades last week's steps within each range, the ranges meet, the most active score high. */
    @Test
    public void reportGradesLastWeeksSteps() {
        // Only a token is saved, and the report is started directly without Main.
        CommonData.setAccountToken(ctx, "cyc_score", "t");
        int total = 0, hour = 8;
        for (int[] sumScore : new int[][]{{10503, 50}, {14000, 87}, {35000, 80}}) {
            Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
            c.add(Calendar.DATE, -7);
            // Each row gets its own hour, 8, 9 then 10, on the same day a week back, and holds the
            // difference from the previous total so the week sums to the listed total.
            Step step = new Step(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE), hour++, sumScore[0] - total, new byte[2]);
            step.setAccount("cyc_score");
            StepTable.save2DB(ctx.getContentResolver(), step);
            total = sumScore[0];
            // A new report is started each round so it reads all rows saved so far.
            Activity report = start(new Intent(ctx, MensesReportAct.class)).get();
            assertEquals(sumScore[1] + "分", text(report.getWindow().getDecorView(), R.id.tv_healthScore));
        }
    }

    @Test
    public void onlyDaysFromOneCycleBeforeThisMonthToTodayCanBeChosen() {
        AppServer.Account a = account("cyc_range", "pw", "sex", "女", "gap", "28");
        Activity main = mainWith(a, "", "");
        View tab = cycleTab(main);
        // Without dates the tab shows its no-data tip and the first of the month has no mark.
        assertEquals("未设置月经信息", text(tab, R.id.tv_mensesTips));
        assertEquals(0, flag(cell(tab, first)));

        // Tomorrow is rejected with a toast and no dialog.
        tap(tab, day(1));
        assertEquals("亲，你穿越了", ShadowToast.getTextOfLatestToast());
        assertNull(main.getFragmentManager().findFragmentByTag("设置本月经期"));

        tab.findViewById(R.id.calendar_left_arrow).performClick();
        idle();
        // One step back may not show first-29: from 1 March after a 28-day February, 29 days back
        // is 31 January, so the calendar goes back once more.
        if (cell(tab, plus(first, -29)) == null) {
            tab.findViewById(R.id.calendar_left_arrow).performClick();
            idle();
        }
        // Clears earlier toasts so the check below sees only the one from this tap.
        ShadowToast.reset();
        tap(tab, plus(first, -29));
        assertEquals("亲，你穿越了", ShadowToast.getTextOfLatestToast());
        // first-28, one gap before this month, is the earliest day allowed; the dialog opens but
        // is not confirmed, so the server's lastdate stays unset.
        tap(tab, plus(first, -28));
        idle();
        assertNotNull(main.getFragmentManager().findFragmentByTag("设置本月经期"));
        assertNull(server().accounts.get("cyc_range").profile.get("lastdate"));
    }

    @Test
    public void firstCycleIsRealTheRestPredictedWithOvulationDays() {
        AppServer.Account a = account("cyc_marks", "pw", "sex", "女", "gap", "28");
        // The begin date and lastdate are both 28 days before the first, so that day starts the
        // real period and, with the 28-day gap, first and first+28 start predicted ones.
        Date begin = plus(first, -28);
        View tab = cycleTab(mainWith(a, DAY.format(begin), DAY.format(begin)));
        for (int i = 0; i < 7; i++) assertEquals(prediction, flag(cell(tab, plus(first, i))));
        assertEquals(0, flag(cell(tab, plus(first, 7))));
        assertEquals(0, flag(cell(tab, plus(first, 14))));
        for (int i = 15; i < 20; i++) assertEquals(ovulate, flag(cell(tab, plus(first, i))));
        assertEquals(0, flag(cell(tab, plus(first, 20))));
        assertEquals(0, flag(cell(tab, plus(first, 27))));
        assertEquals(prediction, flag(cell(tab, plus(first, 28))));

        tab.findViewById(R.id.calendar_left_arrow).performClick();
        idle();
        assertTrue(texts(tab).contains(year(begin) + "年" + month(begin) + "月"));
        // The real start carries the first-day flag and seven days of the period colour; ovulation
        // comes 15 days after it, as in the predicted cycles.
        assertTrue(is(cell(tab, begin), "isFristDate"));
        for (int i = 0; i < 7; i++) assertEquals(menses, flag(cell(tab, plus(begin, i))));
        assertEquals(0, flag(cell(tab, plus(begin, 7))));
        assertEquals(ovulate, flag(cell(tab, plus(begin, 15))));
    }

    /** A saved token and local user, as a second start of the app finds them. */
    Activity mainWith(AppServer.Account a, String begindate, String lastdate) {
        // Saving a token and a local user first makes launch() skip login; next() then starts Main
        // from that launch.
        CommonData.setAccountToken(ctx, a.account, a.token);
        UserTable.save2DB(ctx.getContentResolver(), new User.Builder(a.account).sex("女").gap("28")
                .beginDate(begindate).lastdate(lastdate).build());
        return next(launch().get()).get();
    }

    /**
     * Shows the second tab and returns the view of the cycle fragment found by its class-name tag.
     */
    static View cycleTab(Activity main) {
        main.findViewById(R.id.iv_tabbar_item_2).performClick();
        idle();
        return main.getFragmentManager().findFragmentByTag(MensesFragment.class.getName()).getView();
    }

    /** The day's cell in the month shown, null when the grid does not show the day. */
    static DateCell cell(View root, Date d) {
        GridView grid = root.findViewById(R.id.calendar_gridview);
        for (int i = 0; i < grid.getCount(); i++) {
            // getItemAtPosition gives the adapter's date for position i, while child views exist
            // only for visible items, so the child index is offset by the first visible position;
            // Date.equals needs an exact match, hence the midnight dates from day().
            if (grid.getItemAtPosition(i).equals(d)) return (DateCell) grid.getChildAt(i - grid.getFirstVisiblePosition());
        }
        return null;
    }

    static void tap(View root, Date d) {
        GridView grid = root.findViewById(R.id.calendar_gridview);
        DateCell c = cell(root, d);
        // Turns the child back into an adapter position before clicking.
        int pos = grid.indexOfChild(c) + grid.getFirstVisiblePosition();
        grid.performItemClick(c, pos, pos);
        idle();
    }

    /** The colour of the cell's flag line, 0 when it draws none. */
    static int flag(DateCell c) {
        return is(c, "isEnableFlagLine") ? (Integer) field(c, "mFlagLineColor") : 0;
    }

    static boolean is(DateCell c, String name) {
        return (Boolean) field(c, name);
    }

    /**
     * Reads a private DateCell field; reflection failures become an AssertionError so they fail
     * the test.
     */
    static Object field(DateCell c, String name) {
        try {
            Field f = DateCell.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(c);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static Date day(int fromToday) {
        Calendar c = Calendar.getInstance();
        // Truncated to local midnight before adding days, so the result can equal grid dates
        // exactly.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DATE, fromToday);
        return c.getTime();
    }

    static Date plus(Date d, int days) {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        // Keeps the time of day of d, so midnight inputs give midnight results.
        c.add(Calendar.DATE, days);
        return c.getTime();
    }

    static int year(Date d) {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        return c.get(Calendar.YEAR);
    }

    static int month(Date d) {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        // Calendar months count from 0, so 1 is added to match the year-month titles.
        return c.get(Calendar.MONTH) + 1;
    }
}
