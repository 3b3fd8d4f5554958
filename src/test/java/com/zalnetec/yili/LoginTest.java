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
import com.zalnetec.yili.ui.register.LoginActivity;
import com.zalnetec.yili.widget.InputView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void logsInAndOpensMain() {
        account("lily", "secret", "nick", "Lily", "sex", "女");
        Activity login = launch().get();
        assertTrue(login instanceof LoginActivity);
        ((InputView) login.findViewById(R.id.et_name)).setText("lily");
        ((InputView) login.findViewById(R.id.et_pwd)).setText("secret");
        login.findViewById(R.id.iv_login).performClick();
        await(login::isFinishing);

        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(Main.class.getName(), next.getComponent().getClassName());
        assertEquals(server().accounts.get("lily").token, CommonData.getToken(login));
        User saved = UserTable.getUserByAccount(login.getContentResolver(), "lily");
        assertEquals("Lily", saved.getNick());
        Activity main = start(next).get();
        System.out.println("MAIN TEXTS " + texts(main.getWindow().getDecorView()));
    }
}
