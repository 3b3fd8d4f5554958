/*
 * Feeds JSON text straight into GsonRequest.deliverResponse, with no network, and records in got
 * what the callback receives: the parsed object or list, or the error message. Each callback is
 * built on a LoginActivity that activity() creates logged out, and the lost-login case acts on
 * that activity. The last test checks MD5.getMD5 against two known digests.
 */
package com.zalnetec.yili.http;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.android.volley.Request;
import com.zalnetec.yili.common.CommonData;
import com.zalnetec.yili.entity.response.News;
import com.zalnetec.yili.entity.response.User;
import com.zalnetec.yili.ui.register.LoginActivity;
import com.zalnetec.yili.util.MD5;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The rules every answer of the app's server passes through: result codes, the list shape, the empty data rewrite. */
@RunWith(RobolectricTestRunner.class)
public class GsonRequestTest {

    /**
     * JUnit builds a new instance for each test, so the list starts empty each time. Entries
     * follow the order of the deliver calls, and the index-based assertions rely on that order.
     */
    private final List<Object> got = new ArrayList<>();

    private Activity activity() {
        // Clears any saved token before building the activity, so each test starts logged out.
        CommonData.clearToken(org.robolectric.RuntimeEnvironment.getApplication());
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void deliver(AbsDataCallback<?> cb, JsonType type, String json) {
        // Calls deliverResponse directly with the text, so the callback sees the body as it would
        // after a network answer. The JsonType chooses how the body is parsed.
        new GsonRequest<>(Request.Method.POST, "http://127.0.0.1/", null, null, cb, type).deliverResponse(json);
    }

    private NormalCallBack<User> userCallback(Activity a) {
        return new NormalCallBack<User>(a) {
            @Override
            public void onSuccess(User data) {
                got.add(data);
            }

            @Override
            public void onFailure(String errMsg, Throwable e) {
                got.add(errMsg);
            }
        };
    }

    @Test
    public void normalAnswersByResult() {
        Activity a = activity();
        // result 1 with an object: onSuccess gets a User with its fields filled.
        deliver(userCallback(a), JsonType.NORMAL, "{\"result\":1,\"msg\":\"\",\"data\":{\"account\":\"amy\",\"nick\":\"Amy\"}}");
        assertEquals("Amy", ((User) got.get(0)).getNick());
        assertEquals("amy", ((User) got.get(0)).getAccount());

        // result 2: onFailure gets the server's msg.
        deliver(userCallback(a), JsonType.NORMAL, "{\"result\":2,\"msg\":\"账号或密码错误\",\"data\":\"\"}");
        assertEquals("账号或密码错误", got.get(1));

        deliver(userCallback(a), JsonType.NORMAL, "{\"result\":1,\"msg\":\"\",\"data\":\"\"}");
        assertNotNull("an empty data string is read as an empty object", got.get(2));

        // Text that is not JSON reaches onFailure with the app's fixed parse-error message.
        deliver(userCallback(a), JsonType.NORMAL, "not json");
        assertEquals("解析数据失败", got.get(3));
    }

    @Test
    public void lostLoginClearsTokenAndGoesToLogin() {
        Activity a = activity();
        CommonData.setAccountToken(a, "amy", "old-token");
        // result 3: neither callback method runs. Instead the token is cleared, the activity
        // finishes and LoginActivity is started.
        deliver(userCallback(a), JsonType.NORMAL, "{\"result\":3,\"msg\":\"\",\"data\":\"\"}");
        assertTrue(got.isEmpty());
        assertNull(CommonData.getToken(a));
        assertTrue(a.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void listAnswersReachTheListCallback() {
        Activity a = activity();
        ListCallBack<News> cb = new ListCallBack<News>(a) {
            @Override
            public void onSuccess(List<News> data) {
                got.add(data);
            }

            @Override
            public void onFailure(String errMsg, Throwable e) {
                got.add(errMsg);
            }
        };
        // With JsonType.LIST, the data array is parsed into a list of News.
        deliver(cb, JsonType.LIST, "{\"result\":1,\"msg\":\"\",\"data\":[{\"_id\":\"n1\",\"title\":\"T\"}]}");
        assertEquals("n1", ((List<News>) got.get(0)).get(0).get_id());
        // A failing result in a list answer still reaches onFailure with its msg.
        deliver(cb, JsonType.LIST, "{\"result\":2,\"msg\":\"失败\",\"data\":[]}");
        assertEquals("失败", got.get(1));
    }

    @Test
    public void md5IsLowercaseHexOfUtf8() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.getMD5("abc"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5.getMD5(""));
    }
}
