/*
 * Drives the login screen under Robolectric against the AppFlow test server. Each test registers
 * an account, types into the two input views, clicks the login button and checks the outcome.
 * Success must finish the login activity, start Main and keep both the server's token and the
 * user's profile locally. Failures must leave the activity open with a toast. The @Before step
 * clears the saved token because, as the last test shows, a saved token makes the launch screen go
 * straight to Main.
 */
package com.zalnetec.yili;

import static com.zalnetec.yili.AppFlow.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.zalnetec.yili.common.CommonData;
import com.zalnetec.yili.db.UserTable;
import com.zalnetec.yili.entity.response.User;
import com.zalnetec.yili.ui.Main;
import com.zalnetec.yili.ui.main.MainFragment;
import com.zalnetec.yili.ui.register.LoginActivity;
import com.zalnetec.yili.widget.InputView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void loggedOut() {
        CommonData.clearToken(org.robolectric.RuntimeEnvironment.getApplication());
    }

    /**
     * Launches the app and fills both fields; the instanceof check proves no saved token
     * redirected the launch. Returns right after the click without waiting for any reply.
     */
    private static Activity typeAndLogin(String account, String password) {
        Activity login = launch().get();
        assertTrue(login instanceof LoginActivity);
        ((InputView) login.findViewById(R.id.et_name)).setText(account);
        ((InputView) login.findViewById(R.id.et_pwd)).setText(password);
        login.findViewById(R.id.iv_login).performClick();
        return login;
    }

    @Test
    public void logsInSavesTokenAndUserAndOpensMain() {
        account("lily", "secret", "nick", "Lily", "sex", "女");
        Activity login = typeAndLogin("lily", "secret");
        await(login::isFinishing);

        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(Main.class.getName(), next.getComponent().getClassName());
        // The token kept locally must equal the one the server holds for this account.
        assertEquals(server().accounts.get("lily").token, CommonData.getToken(login));
        User saved = UserTable.getUserByAccount(login.getContentResolver(), "lily");
        assertEquals("Lily", saved.getNick());
        Activity main = start(next).get();
        assertNotNull(main.getFragmentManager().findFragmentByTag(MainFragment.class.getName()));
    }

    @Test
    public void emptyFieldOrWrongPasswordToastsAndStaysOnLogin() {
        account("rose", "right");
        Activity login = typeAndLogin("rose", "");
        // The empty-field toast is asserted straight after the click with no wait, while the
        // wrong-password toast below is awaited.
        assertEquals("账号或密码不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());

        login = typeAndLogin("rose", "wrong");
        await(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void answerArrivingAfterLeavingTheAppStillOpensMain() {
        account("iris", "secret");
        ActivityController<Activity> ctl = launch();
        Activity login = ctl.get();
        ((InputView) login.findViewById(R.id.et_name)).setText("iris");
        ((InputView) login.findViewById(R.id.et_pwd)).setText("secret");
        // The click runs through leaveBeforeAnswer with the activity's controller, which the test
        // name describes as leaving the app before the answer; Main must still open afterwards.
        leaveBeforeAnswer(ctl, () -> login.findViewById(R.id.iv_login).performClick());
        await(login::isFinishing);
        assertEquals(Main.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void savedTokenGoesStraightToMain() {
        CommonData.setAccountToken(org.robolectric.RuntimeEnvironment.getApplication(), "saved", "token-1");
        Activity login = launch().get();
        // Finishing is asserted at once after launch, with no await and no login request.
        assertTrue(login.isFinishing());
        assertEquals(Main.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
