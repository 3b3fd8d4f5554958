/*
 * Drives the sign-up screens against the server returned by AppFlow.server(): login, choice of
 * sex, the account form, the profile screen for that sex and the sport target. It then checks what
 * the server, the cached login and the local user table hold. Other tests check the form's input
 * checks, the two date dialogs and the wheel on their own. The helpers at the end act only through
 * views, by taps, InputView text and WheelView touch events, and most of them run idle afterwards
 * so posted work and dialogs settle before the next assertion. Each test builds its account name
 * from System.nanoTime, so repeated runs do not reuse a name.
 */
package com.zalnetec.yili;

import static com.zalnetec.yili.AppFlow.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.zalnetec.yili.common.CommonData;
import com.zalnetec.yili.db.UserTable;
import com.zalnetec.yili.entity.response.User;
import com.zalnetec.yili.ui.Main;
import com.zalnetec.yili.ui.register.BoyRefisterActivity;
import com.zalnetec.yili.ui.register.GirlRegisterActivity;
import com.zalnetec.yili.ui.register.RegisterActivity;
import com.zalnetec.yili.ui.register.SetSportTargetActivity;
import com.zalnetec.yili.util.ObjectCacheUtil;
import com.zalnetec.yili.widget.InputView;
import com.zalnetec.yili.widget.MessageView;
import com.zalnetec.yili.widget.dialog.DateDialog;
import com.zalnetec.yili.widget.dialog.YearDateDialog;
import com.zalnetec.yili.widget.wheelview.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    /**
     * Saved in setUp and restored in tearDown, because TimeZone.setDefault changes the zone for
     * the whole JVM.
     */
    private TimeZone zone;

    @Before
    public void setUp() {
        // the screens build dates in GMT+8 and print them in the device's zone: a device of GMT+8
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
        server();
        // Each test starts with no saved token in the app's data.
        CommonData.clearToken(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void womanSignsUpAndLandsInMain() {
        // The server's accounts map is keyed by this name, as the lookup at the end of the test
        // shows.
        String name = "w" + System.nanoTime();
        Activity login = launch().get();
        login.findViewById(R.id.tv_register).performClick();
        Activity sex = next(login).get();
        // Boy is tapped before girl, so the test checks that the last choice is the one
        // iv_sex_selected confirms, which leads to GirlRegisterActivity.
        sex.findViewById(R.id.iv_boy).performClick();
        sex.findViewById(R.id.iv_girl).performClick();
        sex.findViewById(R.id.iv_sex_selected).performClick();
        Activity reg = next(sex).get();
        fill(reg, "Mei", name, "pw1", "pw1");
        reg.findViewById(R.id.bt_next).performClick();
        // The form finishes only after registration, so the wait comes before the toast is read.
        await(reg::isFinishing);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.register_success),
                ShadowToast.getTextOfLatestToast());

        Activity girl = next(reg).get();
        assertTrue(girl instanceof GirlRegisterActivity);
        Calendar now = Calendar.getInstance();
        View d = open(girl, R.id.mv_age, "age");
        // The year wheel opens 25 years back, as the boy test's default birthday shows, so this
        // many steps lands on 1990. For example, in 2025 it opens on 2000 and the spin is −10.
        // Four steps from January and from day 1 give May 5, that is 1990-05-05.
        spin(d, R.id.wv_year_selector, 1990 - (now.get(Calendar.YEAR) - 25));
        spin(d, R.id.wv_month_selector, 4);
        spin(d, R.id.wv_day_selector, 4);
        ok(d);
        d = open(girl, R.id.mv_constellation, "constellation");
        // One step past the default sign gives the second sign asserted below.
        spin(d, R.id.wv_constellation_selector, 1);
        ok(d);
        d = open(girl, R.id.mv_menses_interval, "cycle");
        // Eight steps on the cycle wheel land on the 28 asserted below.
        spin(d, R.id.wv_cycle_selector, 8);
        ok(d);
        d = open(girl, R.id.mv_menses_when, "date");
        // The month wheel opens on the current month, so −1 picks last month. Nine steps from day
        // 1 give day 10, which matches lastdate built below.
        spin(d, R.id.wv_month_selector, -1);
        spin(d, R.id.wv_day_selector, 9);
        ok(d);
        Calendar last = Calendar.getInstance();
        last.add(Calendar.MONTH, -1);
        // Built like the dialog's choice: one calendar month back, day 10, with the month
        // zero-padded. For example, March of this year gives year-03-10, and January gives
        // December of the year before.
        String lastdate = String.format("%d-%02d-10", last.get(Calendar.YEAR), last.get(Calendar.MONTH) + 1);
        // Each MessageView row shows the value its dialog picked, and these are checked before
        // Next sends them.
        assertEquals(Arrays.asList("1990-05-05", "金牛座", "28", lastdate), Arrays.asList(msg(girl, R.id.mv_age),
                msg(girl, R.id.mv_constellation), msg(girl, R.id.mv_menses_interval), msg(girl, R.id.mv_menses_when)));
        girl.findViewById(R.id.bt_next).performClick();

        Activity target = next(girl).get();
        // One step on the sport wheel gives the 8000 target; the boy test leaves the wheel at its
        // default and gets 7000.
        spin(target.getWindow().getDecorView(), R.id.wv_sport_selector, 1);
        target.findViewById(R.id.bt_next).performClick();
        await(target::isFinishing);
        Intent main = shadowOf(target).getNextStartedActivity();
        assertEquals(Main.class.getName(), main.getComponent().getClassName());

        // The server's record, the cached token and account, and the local user row must all agree
        // with what the screens entered.
        AppServer.Account a = server().accounts.get(name);
        assertEquals(a.token, ObjectCacheUtil.readObject(target, "token"));
        assertEquals(name, CommonData.getAccount(target));
        Map<String, String> p = a.profile;
        assertEquals(Arrays.asList("Mei", "女", "1990-05-05", "金牛座", "28", lastdate, "8000"), Arrays.asList(
                p.get("nick"), p.get("sex"), p.get("birthday"), p.get("clt"), p.get("gap"), p.get("lastdate"), p.get("target")));
        User u = UserTable.getUserByAccount(target.getContentResolver(), name);
        assertEquals(Arrays.asList("Mei", "女", "1990-05-05", "金牛座", "28", lastdate, "8000"), Arrays.asList(
                u.getNick(), u.getSex(), u.getBirthday(), u.getConstellation(), u.getGap(), u.getLastdate(), u.getTarget()));
        // The captured intent is started to check that Main builds with the new login saved.
        assertTrue(start(main).get() instanceof Main);
    }

    @Test
    public void manIsAskedOnlyAgeAndConstellation() {
        String name = "m" + System.nanoTime();
        // withClick returns the same activity, so next reads what that tap started.
        Activity sex = next(withClick(launch().get(), R.id.tv_register)).get();
        sex.findViewById(R.id.iv_boy).performClick();
        sex.findViewById(R.id.iv_sex_selected).performClick();
        ActivityController<Activity> regCtl = next(sex);
        Activity reg = regCtl.get();
        fill(reg, "Lei", name, "pw", "pw");
        // the app left while the server has not answered yet
        leaveBeforeAnswer(regCtl, () -> reg.findViewById(R.id.bt_next).performClick());
        await(reg::isFinishing);
        Activity boy = next(reg).get();
        assertTrue(boy instanceof BoyRefisterActivity);
        // The boy's screen has no cycle row, so findViewById returns null.
        assertNull(boy.findViewById(R.id.mv_menses_interval));
        // Confirming both dialogs untouched keeps their defaults, which are checked below.
        ok(open(boy, R.id.mv_age, "age"));
        ok(open(boy, R.id.mv_constellation, "constellation"));
        Activity target = next(withClick(boy, R.id.bt_next)).get();
        target.findViewById(R.id.bt_next).performClick();
        await(target::isFinishing);
        Map<String, String> p = server().accounts.get(name).profile;
        // Default birthday: January 1, 25 years before this year; in 2025 that gives 2000-01-01.
        String born = (Calendar.getInstance().get(Calendar.YEAR) - 25) + "-01-01";
        // A man's profile carries no gap or lastdate, so those keys read null.
        assertEquals(Arrays.asList("男", born, "白羊座", "7000", null, null), Arrays.asList(
                p.get("sex"), p.get("birthday"), p.get("clt"), p.get("target"), p.get("gap"), p.get("lastdate")));
        assertEquals("7000", UserTable.getUserByAccount(target.getContentResolver(), name).getTarget());
    }

    @Test
    public void wrongInputToastsAndSendsNothing() {
        String taken = "t" + System.nanoTime();
        // taken is set up as an existing account with password pw, for the last form case.
        account(taken, "pw");
        Activity reg = start(new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class)).get();
        // Each case holds nick, account, password, repeat and the expected toast: an empty nick,
        // an empty account, empty passwords and mismatched passwords.
        String[][] cases = {{"", "a1", "pw", "pw", "昵称不能为空"}, {"N", "", "pw", "pw", "账号或密码不能为空"},
                {"N", "a1", "", "", "账号或密码不能为空"}, {"N", "a1", "pw", "px", "两次输入的密码不一致"}};
        for (String[] c : cases) {
            fill(reg, c[0], c[1], c[2], c[3]);
            reg.findViewById(R.id.bt_next).performClick();
            idle();
            assertEquals(c[4], ShadowToast.getTextOfLatestToast());
            // No fragment tagged register is added while the form is invalid.
            assertNull(reg.getFragmentManager().findFragmentByTag("register"));
        }
        fill(reg, "N", taken, "pw", "pw");
        reg.findViewById(R.id.bt_next).performClick();
        // When the server rejects the name, the form stays open and starts nothing.
        await(() -> "该账号已被注册".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(reg.isFinishing());
        assertNull(shadowOf(reg).getNextStartedActivity());

        // the girl's Next with any of the four missing; the boy's with either of two
        Activity girl = start(new Intent(RuntimeEnvironment.getApplication(), GirlRegisterActivity.class)).get();
        int[] rows = {R.id.mv_age, R.id.mv_constellation, R.id.mv_menses_interval, R.id.mv_menses_when};
        // On the first pass all four rows are empty and on the last pass one is; each refused Next
        // is followed by filling one more row, so after the loop all four are set.
        for (int row : rows) {
            // Reset so the assertion sees this pass's toast and not one left from an earlier step.
            ShadowToast.reset();
            girl.findViewById(R.id.bt_next).performClick();
            assertEquals("请完善所有信息", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(girl).getNextStartedActivity());
            // With tag null, open accepts whichever dialog the row opened.
            ok(open(girl, row, null));
        }
        assertEquals(SetSportTargetActivity.class.getName(),
                shadowOf(withClick(girl, R.id.bt_next)).getNextStartedActivity().getComponent().getClassName());
        // With only age set the boy is still refused, because constellation is the second of his
        // two rows.
        Activity boy = start(new Intent(RuntimeEnvironment.getApplication(), BoyRefisterActivity.class)).get();
        ok(open(boy, R.id.mv_age, "age"));
        boy.findViewById(R.id.bt_next).performClick();
        assertEquals("请完善所有信息", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(boy).getNextStartedActivity());
    }

    @Test
    public void dateWheelsFollowTheCalendar() {
        Activity girl = start(new Intent(RuntimeEnvironment.getApplication(), GirlRegisterActivity.class)).get();
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR), month = now.get(Calendar.MONTH) + 1, today = now.get(Calendar.DATE);
        int[] got = new int[3];

        // birthday: a leap day kept, Feb of a common year cut to 28, this year only up to today
        YearDateDialog age = new YearDateDialog();
        // Feb 29 2000 is a real leap day, so the day wheel keeps 29 days with 29 selected. One
        // step on, 2001 has 28 days and the selection drops to 28, as the listener reports below.
        age.setItem("2000", "02", "29");
        age.setOnYearDateSelectListener((y, m, d) -> { got[0] = y; got[1] = m; got[2] = d; });
        View d = show(girl, age);
        assertEquals("2000", selected(d, R.id.wv_year_selector));
        assertEquals(29, items(d, R.id.wv_day_selector).size());
        assertEquals("29", selected(d, R.id.wv_day_selector));
        spin(d, R.id.wv_year_selector, 1);
        assertEquals(28, items(d, R.id.wv_day_selector).size());
        ok(d);
        assertArrayEquals(new int[]{2001, 2, 28}, got);
        d = show(girl, new YearDateDialog());
        // 101 years are listed. Moving 100 steps reaches the year whose months stop at this month,
        // so the wheel runs from 100 years back to this year.
        assertEquals(101, items(d, R.id.wv_year_selector).size());
        spin(d, R.id.wv_year_selector, 100);
        assertEquals(month, items(d, R.id.wv_month_selector).size());
        // Eleven steps clamp at the last month, which is this month, and there the days run only
        // up to today. For example, in May there are 5 months and the 11 steps stop on May.
        spin(d, R.id.wv_month_selector, 11);
        assertEquals(today, items(d, R.id.wv_day_selector).size());

        // last period: this month and the two before it, the days of the month shown, none after today
        DateDialog date = new DateDialog();
        Calendar before = Calendar.getInstance();
        before.add(Calendar.MONTH, -2);
        int m2 = before.get(Calendar.MONTH) + 1;
        // Day 31 is asked of the month two back. It stays selected only when that month has 31
        // days; otherwise the selection falls to 1.
        date.setItem(String.valueOf(m2), "31");
        date.setOnDateSelectListener((y, m, dd) -> { got[0] = y; got[1] = m; got[2] = dd; });
        d = show(girl, date);
        // The three months are the month two back, the month after it and this month; (m2 % 12) +
        // 1 wraps 12 to 1, so m2 = 12 gives 12, 1, 2.
        assertEquals(Arrays.asList(String.valueOf(m2), String.valueOf((m2 % 12) + 1), String.valueOf(month)),
                items(d, R.id.wv_month_selector));
        int len = before.getActualMaximum(Calendar.DAY_OF_MONTH);
        assertEquals(len, items(d, R.id.wv_day_selector).size());
        assertEquals(len == 31 ? "31" : "1", selected(d, R.id.wv_day_selector));
        spin(d, R.id.wv_month_selector, 2);
        // Two steps reach this month, whose days stop at today.
        assertEquals(today, items(d, R.id.wv_day_selector).size());
        spin(d, R.id.wv_month_selector, -2);
        // −40 clamps at day 1. The listener gets that month's own year, which is last year when
        // the three months cross January.
        spin(d, R.id.wv_day_selector, -40);
        ok(d);
        assertArrayEquals(new int[]{before.get(Calendar.YEAR), m2, 1}, got);

        // the wheel: clamps at its ends, reports where it settles, keeps its place over new data
        WheelView w = new WheelView(girl);
        new android.widget.FrameLayout(girl).addView(w);
        List<String> seen = new ArrayList<>();
        w.setOnSelectListener(new WheelView.OnSelectListener() {
            public void endSelect(int id, String text) { seen.add(id + ":" + text); }
            public void selecting(int id, String text) { }
        });
        w.setData(Arrays.asList("a", "b", "c", "d"));
        // setDefault selects c without calling the listener. Dragging 5 from index 2 clamps at d,
        // index 3, and dragging back 1 settles on c. Only these settled positions reach endSelect,
        // as id:text.
        w.setDefault(2);
        assertEquals("c", w.getSelectedText());
        drag(w, 5);
        drag(w, -1);
        assertEquals(Arrays.asList("3:d", "2:c"), seen);
        w.resetData(Arrays.asList("x", "y"));
        // The old index 2 is beyond the two new items, so the selection lands on the last item, y.
        assertEquals("y", w.getSelectedText());
    }

    // ---- helpers ----

    private static Activity withClick(Activity a, int id) {
        // Returns the same activity, so the call can sit inside next(...) or shadowOf(...).
        a.findViewById(id).performClick();
        idle();
        return a;
    }

    /**
     * All four fields are set, even to empty strings, so each case overwrites the one before.
     */
    private static void fill(Activity reg, String nick, String account, String pwd, String repwd) {
        ((InputView) reg.findViewById(R.id.ipv_name)).setText(nick);
        ((InputView) reg.findViewById(R.id.ipv_account)).setText(account);
        ((InputView) reg.findViewById(R.id.ipv_pwd)).setText(pwd);
        ((InputView) reg.findViewById(R.id.ipv_repwd)).setText(repwd);
    }

    private static String msg(Activity a, int id) {
        // Reads the text of the row's message part, where a dialog's picked value is shown.
        return ((MessageView) a.findViewById(id)).getMessageInstance().getText().toString();
    }

    /** Taps a row of the screen and returns the view of the dialog it opens. */
    private static View open(Activity a, int row, String tag) {
        a.findViewById(row).performClick();
        idle();
        List<android.app.Fragment> shown = new ArrayList<>();
        // Exactly one of the four dialog tags must be present (only the given tag counts when one
        // is passed), so a tap that opens no dialog fails here.
        for (String t : new String[]{"age", "constellation", "cycle", "date"}) {
            android.app.Fragment f = a.getFragmentManager().findFragmentByTag(t);
            if (f != null && (tag == null || tag.equals(t))) shown.add(f);
        }
        assertEquals(1, shown.size());
        return shown.get(0).getView();
    }

    private static View show(Activity a, DialogFragment dialog) {
        // The tag test is outside open's four tags. The idle call lets the dialog build its view
        // before it is returned.
        dialog.show(a.getFragmentManager(), "test");
        idle();
        return dialog.getView();
    }

    private static View ok(View dialog) {
        // Returns the dialog view, so the call can wrap open(...) and be used inline.
        dialog.findViewById(R.id.btn_ok).performClick();
        idle();
        return dialog;
    }

    private static String selected(View parent, int id) {
        return ((WheelView) parent.findViewById(id)).getSelectedText();
    }

    /** The items of a wheel, read by moving it from end to end. */
    private static List<String> items(View parent, int id) {
        WheelView w = (WheelView) parent.findViewById(id);
        String keep = w.getSelectedText();
        List<String> out = new ArrayList<>();
        w.setDefault(0);
        // Moves the selection from index 0 upward until the text repeats, which happens because
        // setDefault clamps at the last item. For items a, b, c the loop reads a, b, c, then c
        // again, and stops.
        for (int i = 0; out.isEmpty() || !w.getSelectedText().equals(out.get(out.size() - 1)); i++) {
            out.add(w.getSelectedText());
            w.setDefault(i + 1);
        }
        // Puts back the selection the wheel had before the walk.
        w.setDefault(out.indexOf(keep));
        return out;
    }

    private static void spin(View parent, int id, int steps) {
        drag((WheelView) parent.findViewById(id), steps);
    }

    /** Drags the wheel by a finger, slowly, {@code steps} items onward (up) or back (down). */
    private static void drag(WheelView w, int steps) {
        // Zero steps would move nothing, so no events are sent.
        if (steps == 0) return;
        // One item is taken as 40 dp, converted to pixels. A positive step count moves the finger
        // up: with density 1 and 3 steps, y goes from 100 to −20.
        float unit = 40 * w.getResources().getDisplayMetrics().density;
        float y0 = 100, y1 = y0 - steps * unit;
        long t = SystemClock.uptimeMillis();
        w.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y0, 0));
        w.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, y1, 0));
        // A second move at the same spot 1.9 s later leaves no speed at the lift, so the wheel
        // settles where dragged instead of running on.
        w.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_MOVE, 50, y1, 0));
        w.dispatchTouchEvent(MotionEvent.obtain(t, t + 2100, MotionEvent.ACTION_UP, 50, y1, 0));
        idle();
    }
}
