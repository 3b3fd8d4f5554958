package com.zalnetec.yili;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalnetec.yili.common.CommonData;
import com.zalnetec.yili.util.MD5;
import com.zalnetec.yili.widget.InputView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.AppServer;

/**
 * What the tests share: the replacement server, the app's start as Android does it, and waiting
 * for answers that Volley delivers on the main looper.
 */
public class AppFlow {

    public static AppServer server() {
        try {
            return AppServer.start();
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** An account the server knows, with the profile fields given as name, value pairs. */
    public static AppServer.Account account(String account, String password, String... profile) {
        AppServer s = server();
        s.api("/v1/user/register", map("account", account, "password", MD5.getMD5(password)));
        AppServer.Account a = s.accounts.get(account);
        for (int i = 0; i < profile.length; i += 2) {
            a.profile.put(profile[i], profile[i + 1]);
        }
        return a;
    }

    public static java.util.Map<String, String> map(String... kv) {
        java.util.Map<String, String> m = new java.util.HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    /** Starts the launcher activity that the package manager names, as a tap on the app icon does. */
    public static ActivityController<Activity> launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(intent);
    }

    /** Logged out, the app started from its icon, the account typed in and logged in: the Main it opens. */
    public static <T extends Activity> ActivityController<T> login(String account, String password) {
        CommonData.clearToken(RuntimeEnvironment.getApplication());
        Activity login = launch().get();
        ((InputView) login.findViewById(R.id.et_name)).setText(account);
        ((InputView) login.findViewById(R.id.et_pwd)).setText(password);
        login.findViewById(R.id.iv_login).performClick();
        await(login::isFinishing);
        return next(login);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> start(Intent intent) {
        try {
            Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> ac = Robolectric.buildActivity(c, intent).setup();
            idle();
            return ac;
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Starts the activity that {@code from} started last. */
    public static <T extends Activity> ActivityController<T> next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) throw new AssertionError("no activity started by " + from);
        return start(intent);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void await(BooleanSupplier condition) {
        await(AppFlow::idle, condition);
    }

    /** Takes the step until the condition holds (10 s at most). */
    public static void await(Runnable step, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            step.run();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in time");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Runs what sends a request while the server is held, then leaves the app (the activity paused
     * and stopped, its state saved); only then may the server answer.
     */
    public static void leaveBeforeAnswer(ActivityController<?> ctl, Runnable request) {
        synchronized (server()) {
            request.run();
            ctl.pause().saveInstanceState(new Bundle()).stop();
        }
    }

    /** The texts of every visible TextView under the view. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }
}
