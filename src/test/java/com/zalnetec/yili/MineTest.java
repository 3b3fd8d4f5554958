/*
 * Drives the mine tab end to end under Robolectric. Each test creates an account on AppServer,
 * logs in through the login screen, clicks the tab item iv_tabbar_item_5 and waits until the user
 * name row matches the nick the server stored. Later screens are launched by the test itself from
 * the intent that the shadow activity recorded for the previous click. Results are checked on both
 * sides: on the visible rows and toasts, and directly on the server's Account fields (profile,
 * settings, partner, password), after await or idle has let the answers arrive. The fields mainCtl
 * and main hold the logged-in activity for one test and are set only by openMine.
 */
package com.zalnetec.yili;

import static com.zalnetec.yili.AppFlow.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnetec.yili.common.CommonData;
import com.zalnetec.yili.entity.response.User;
import com.zalnetec.yili.http.UrlHelp;
import com.zalnetec.yili.ui.mine.BindActivity;
import com.zalnetec.yili.ui.mine.MineInfoSetActivity;
import com.zalnetec.yili.ui.mine.NoticeActivity;
import com.zalnetec.yili.ui.register.LoginActivity;
import com.zalnetec.yili.util.MD5;
import com.zalnetec.yili.widget.InputView;
import com.zalnetec.yili.widget.MessageCheckView;
import com.zalnetec.yili.widget.MessageView;
import com.zalnetec.yili.widget.wheelview.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.TimeZone;

import server.AppServer;

/** The mine tab, the profile editor and the reminders, from the app's start against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {

    /**
     * Controller of the activity that login returns. It is kept so editProfileChangesServerAndMine
     * can pause and resume that activity while an answer is still pending.
     */
    private ActivityController<Activity> mainCtl;
    private Activity main;

    /** The app's start, logged in through the login screen (password "pw"), then the mine tab. */
    private void openMine(String name) {
        // Looked up before logging in so that the wait below compares the row against the nick the
        // server holds. With an unknown name this is null, and reading a.profile fails.
        AppServer.Account a = server().accounts.get(name);
        mainCtl = login(name, "pw");
        main = mainCtl.get();
        main.findViewById(R.id.iv_tabbar_item_5).performClick();
        // The name row is filled asynchronously, so other rows are read only after it shows the
        // stored nick.
        await(() -> text(main, R.id.tv_userName).equals(a.profile.get("nick")));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * A MessageView row shows its label and value in one text, for example 昵称：Amelia. The text is
     * read from the view that getMessageInstance returns.
     */
    private static String row(Activity a, int id) {
        return ((MessageView) a.findViewById(id)).getMessageInstance().getText().toString();
    }

    /**
     * Runs pending main-looper work first. A click that shows a dialog commits its fragment
     * asynchronously, so without this findFragmentByTag would still return null.
     */
    private static DialogFragment dialog(Activity a, String tag) {
        idle();
        return (DialogFragment) a.getFragmentManager().findFragmentByTag(tag);
    }

    /** Opens the nick dialog, checks the nick it starts with, types the new one and taps OK. */
    private static void nick(Activity edit, String was, String now) {
        // The click shows the dialog tagged nick, and its input and button are looked up in that
        // fragment's view.
        edit.findViewById(R.id.mv_nick).performClick();
        View d = dialog(edit, "nick").getView();
        // Checking the prefilled value proves that each dialog starts from the last nick the
        // screen accepted.
        assertEquals(was, ((InputView) d.findViewById(R.id.ipv_nick)).getText());
        ((InputView) d.findViewById(R.id.ipv_nick)).setText(now);
        // The OK tap sends the update. Callers await the server or the row themselves.
        d.findViewById(R.id.btn_ok).performClick();
    }

    /**
     * Takes the next intent the shadow recorded, so each call consumes one started activity. A
     * second call for the same click fails on the null check.
     */
    private static Intent started(Activity a, Class<?> c) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertNotNull(i);
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    @Test
    public void mineShowsProfileAndExitLogsOut() {
        // After the name and password, account takes key/value pairs that later appear in the
        // Account profile, such as nick and sex.
        account("mine_boy", "pw", "nick", "Tom", "sex", "男");
        openMine("mine_boy");
        assertEquals("版本号:1.0", text(main, R.id.tvVersion));
        // The photo follows the sex: for 男 it is boy_icon. This is checked through the resource id
        // the drawable was created from.
        assertEquals(R.drawable.boy_icon, shadowOf(((ImageView) main.findViewById(R.id.iv_userPhoto))
                .getDrawable()).getCreatedFromResId());
        // With no partner the correlation row shows this prompt, and a click starts BindActivity
        // directly instead of asking first.
        assertTrue(texts(main.getWindow().getDecorView()).contains("请设置关联账号"));

        main.findViewById(R.id.messageView_correlation).performClick();
        // The sex extra is 0 for this male account. unpairAsksFirstThenRowAsksToPair sees 1 for a
        // female one.
        assertEquals(0, started(main, BindActivity.class).getIntExtra("sex", -1));

        // Exit finishes the activity, starts LoginActivity and clears the stored token. Because of
        // that, a new launch lands on the login screen and stays open there.
        main.findViewById(R.id.bt_exit).performClick();
        assertTrue(main.isFinishing());
        started(main, LoginActivity.class);
        assertNull(CommonData.getToken(main));
        Activity again = launch().get();
        assertTrue(again instanceof LoginActivity);
        assertFalse(again.isFinishing());
    }

    @Test
    public void editProfileChangesServerAndMine() {
        // The default zone is JVM-wide, so it is set for this test and restored in finally.
        // Otherwise it would leak into other tests.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+8")); // the app's birthday is a GMT+8 date
        try {
            // These are the values the edit screen starts from. The birthday is 1990-05-06 and the
            // target is 8000. clt 白羊座 comes back later as the User's constellation.
            AppServer.Account a = account("mine_edit", "pw", "nick", "Amy", "sex", "女",
                    "birthday", "1990-05-06", "target", "8000", "clt", "白羊座");
            openMine("mine_edit");
            main.findViewById(R.id.messageView_setup).performClick();
            // The request intent is kept so the editor's result can be handed back to main with
            // receiveResult near the end.
            Intent req = started(main, MineInfoSetActivity.class);
            ActivityController<MineInfoSetActivity> ctl = start(req);
            MineInfoSetActivity edit = ctl.get();
            assertEquals("账户：mine_edit", row(edit, R.id.mv_userName));
            assertEquals("生日：1990-05-06", row(edit, R.id.mv_birthday));

            nick(edit, "Amy", "Amelia");
            // Waits for both the server profile and the row, so the screen must reflect the
            // accepted change too.
            await(() -> "Amelia".equals(a.profile.get("nick")) && row(edit, R.id.mv_nick).equals("昵称：Amelia"));

            // changes the server refuses: none stays in the user, the same nick can be sent again
            String url = UrlHelp.USER_UPDATEDETAIL_URL;
            // The update URL is a static field, so pointing it at a path the server does not serve
            // makes every update in this block fail with 接口不存在. The finally block puts the URL
            // back.
            UrlHelp.USER_UPDATEDETAIL_URL = server().base + "/v1/user/none";
            try {
                // The dialog still starts from Amelia, the last nick that was accepted.
                nick(edit, "Amelia", "Bella");
                await(() -> "接口不存在".equals(ShadowToast.getTextOfLatestToast()));
                edit.findViewById(R.id.mv_constellation).performClick();
                View c = dialog(edit, "constellation").getView();
                ((WheelView) c.findViewById(R.id.wv_constellation_selector)).setDefault(3);
                // The toast is cleared so that the next await sees a fresh message, not the one
                // left by the refused nick.
                ShadowToast.reset();
                // After the wheel moves to index 3, OK sends a constellation update. The toast
                // awaited next shows that this update was refused as well.
                c.findViewById(R.id.btn_ok).performClick();
                await(() -> "接口不存在".equals(ShadowToast.getTextOfLatestToast()));
            } finally {
                UrlHelp.USER_UPDATEDETAIL_URL = url;
            }
            // The refused nick never reached the row.
            assertEquals("昵称：Amelia", row(edit, R.id.mv_nick));
            // Sending Bella again must go out and succeed, which shows the refused value was not
            // kept as the current nick.
            nick(edit, "Amelia", "Bella");
            await(() -> "Bella".equals(a.profile.get("nick")));

            edit.findViewById(R.id.mv_birthday).performClick();
            DialogFragment d = dialog(edit, "age");
            ((WheelView) d.getView().findViewById(R.id.wv_day_selector)).setDefault(19);
            d.getView().findViewById(R.id.btn_ok).performClick();
            await(() -> "1990-05-20".equals(a.profile.get("birthday")) && row(edit, R.id.mv_birthday).equals("生日：1990-05-20"));

            edit.findViewById(R.id.mv_target).performClick();
            View t = dialog(edit, "target").getView();
            WheelView wheel = t.findViewById(R.id.wv_target_selector);
            // The target wheel opens on the stored 8000, and index 5 gives 10000 as the wait below
            // expects.
            assertEquals("8000", wheel.getSelectedText());
            wheel.setDefault(5);
            // the app left while the server has not answered yet
            leaveBeforeAnswer(ctl, () -> t.findViewById(R.id.btn_ok).performClick());
            // The server and the row still take 10000 although the activity was left before the
            // answer came.
            await(() -> "10000".equals(a.profile.get("target")) && row(edit, R.id.mv_target).equals("运动目标：10000"));

            // Back finishes the editor with a result holding the User. Its constellation is still
            // 白羊座, so the refused wheel change was not kept.
            edit.onBackPressed();
            assertTrue(edit.isFinishing());
            assertEquals("白羊座", ((User) shadowOf(edit).getResultIntent().getSerializableExtra("user")).getConstellation());
            // The test delivers the editor's result to main by hand. Main is then paused and
            // resumed with its answer arriving after it was left, and it must still show the new
            // nick Bella.
            shadowOf(main).receiveResult(req, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
            leaveBeforeAnswer(mainCtl, () -> mainCtl.pause().resume());
            await(() -> text(main, R.id.tv_userName).equals("Bella"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void remindersLoadAndStoreChangesOnLeaving() {
        AppServer.Account a = account("mine_notice", "pw", "nick", "Ann", "sex", "女");
        // Only comed and him are turned off. The switch checks below show that 2 hours and sport
        // start on.
        a.settings.put("comed", 0);
        a.settings.put("him", 0);
        openMine("mine_notice");
        main.findViewById(R.id.messageView_notification).performClick();
        ActivityController<NoticeActivity> ctl = start(started(main, NoticeActivity.class));
        NoticeActivity notice = ctl.get();
        // The switches are set from the server's answer, so the test waits for one that must end
        // up checked.
        await(() -> sw(notice, R.id.mcv_2hours).isChecked());
        assertFalse(sw(notice, R.id.mcv_menses).isChecked());
        assertTrue(sw(notice, R.id.mcv_sport).isChecked());
        assertFalse(sw(notice, R.id.mcv_him).isChecked());

        // Menses turns on and sport turns off. The expected map below pairs them with comed
        // becoming 1 and target becoming 0.
        sw(notice, R.id.mcv_menses).performClick();
        sw(notice, R.id.mcv_sport).performClick();
        MessageCheckView row = notice.findViewById(R.id.mcv_him);
        // The background resource is set on the row and lands on its iv_bg child.
        row.setBackgroud(R.drawable.input_bg);
        assertNotNull(row.findViewById(R.id.iv_bg).getBackground());
        // the app left while the server has not answered yet
        leaveBeforeAnswer(ctl, notice::onBackPressed);
        // Finishing is awaited rather than asserted at once, because it may follow the save.
        await(notice::isFinishing);
        // The settings map is compared whole: twohour stays 1, him stays 0, comed becomes 1 and
        // target becomes 0.
        assertEquals(Map.of("twohour", 1, "comed", 1, "target", 0, "him", 0), a.settings);
    }

    private static CompoundButton sw(Activity a, int id) {
        // Each MessageCheckView row holds its switch under stb_check, so the lookup goes through
        // the row first.
        return a.findViewById(id).findViewById(R.id.stb_check);
    }

    @Test
    public void remindersUnchangedLeaveWithoutSending() {
        AppServer.Account a = account("mine_same", "pw", "nick", "Sue", "sex", "女");
        openMine("mine_same");
        main.findViewById(R.id.messageView_notification).performClick();
        NoticeActivity notice = (NoticeActivity) start(started(main, NoticeActivity.class)).get();
        // No setting was turned off for this account, so him loads as checked.
        await(() -> sw(notice, R.id.mcv_him).isChecked());
        // toggled and back again: nothing differs, so leaving sends nothing
        sw(notice, R.id.mcv_him).performClick();
        sw(notice, R.id.mcv_him).performClick();
        a.settings.put("twohour", 0); // changed elsewhere; a request would overwrite it
        notice.onBackPressed();
        assertTrue(notice.isFinishing());
        // Idle lets any pending request run. twohour staying 0 shows that no settings request was
        // sent.
        idle();
        assertEquals(0, (int) a.settings.get("twohour"));
    }

    @Test
    public void passwordDialogChecksThenServerDecides() {
        AppServer.Account a = account("mine_pwd", "pw", "nick", "Pat", "sex", "女");
        openMine("mine_pwd");
        main.findViewById(R.id.messageView_setup).performClick();
        MineInfoSetActivity edit = (MineInfoSetActivity) start(started(main, MineInfoSetActivity.class)).get();
        // Each case lists the old password, the new one, the repeat and the expected toast, where
        // null means success. The first three are refused by the dialog itself, bad is refused by
        // the server, and the last succeeds.
        String[][] cases = {
                {"", "new1", "new1", "密码不能为空"},
                {"pw", "pw", "pw", "新密码不能与旧密码相同"},
                {"pw", "new1", "new2", "两次输入的密码不一致"},
                {"bad", "new1", "new1", "修改失败"},
                {"pw", "new1", "new1", null}};
        for (String[] c : cases) {
            // The toast is reset per case so the latest toast belongs to this case.
            ShadowToast.reset();
            edit.findViewById(R.id.mv_pwd).performClick();
            DialogFragment d = dialog(edit, "pwd");
            View v = d.getView();
            ((InputView) v.findViewById(R.id.ipv_old_pwd)).setText(c[0]);
            ((InputView) v.findViewById(R.id.ipv_pwd)).setText(c[1]);
            ((InputView) v.findViewById(R.id.ipv_repwd)).setText(c[2]);
            v.findViewById(R.id.btn_ok).performClick();
            if (c[3] == null) {
                // On success the password row shows the masked text.
                await(() -> row(edit, R.id.mv_pwd).equals("***********"));
            } else {
                await(() -> ShadowToast.getTextOfLatestToast() != null);
                assertEquals(c[3], ShadowToast.getTextOfLatestToast());
                // After every refused case the server still holds the MD5 of pw.
                assertEquals(MD5.getMD5("pw"), a.password);
                // The dialog is dismissed so the next case finds a new dialog under the same tag.
                d.dismiss();
            }
        }
        // Logging in with the MD5 of new1 gives result 1, which shows the last case changed the
        // server password.
        assertEquals(1, server().api("/v1/user/login",
                map("account", "mine_pwd", "password", MD5.getMD5("new1"))).get("result"));
    }

    @Test
    public void unpairAsksFirstThenRowAsksToPair() {
        AppServer.Account her = account("mine_her", "pw", "nick", "Eve", "sex", "女");
        AppServer.Account him = account("mine_him", "pw", "nick", "Adam", "sex", "男");
        // The two accounts are paired through the server API before the app starts, so the mine
        // tab opens with a partner.
        server().api("/v1/user/partnermod", map("account", "mine_her", "token", her.token, "userid", him.userid));
        openMine("mine_her");
        assertTrue(texts(main.getWindow().getDecorView()).contains("Adam"));
        // The partner's nick is listed and the iv_message2 indicator is visible while a partner
        // exists.
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_message2).getVisibility());

        main.findViewById(R.id.messageView_correlation).performClick();
        // With a partner, the row asks first in a dialog tagged tips that carries the
        // cancel-correlation text.
        DialogFragment d = dialog(main, "tips");
        assertEquals(main.getString(R.string.cancel_Correlate_txt),
                ((TextView) d.getView().findViewById(R.id.textView2)).getText().toString());
        // Cancel leaves the pairing as it was and starts no activity.
        d.getView().findViewById(R.id.btnCancel).performClick();
        idle();
        assertSame(him, her.partner);
        assertNull(shadowOf(main).getNextStartedActivity());

        main.findViewById(R.id.messageView_correlation).performClick();
        // OK unpairs both accounts. The row returns to the prompt and the indicator is hidden.
        dialog(main, "tips").getView().findViewById(R.id.btnOK).performClick();
        await(() -> texts(main.getWindow().getDecorView()).contains("请设置关联账号"));
        assertNull(her.partner);
        assertNull(him.partner);
        assertEquals(View.GONE, main.findViewById(R.id.iv_message2).getVisibility());
        main.findViewById(R.id.messageView_correlation).performClick();
        // Now the row starts BindActivity, with sex 1 for this female account.
        assertEquals(1, started(main, BindActivity.class).getIntExtra("sex", -1));
    }
}
