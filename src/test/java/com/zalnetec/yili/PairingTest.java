/*
 * Tests pairing between a man's BindActivity (sex extra 0), which draws a QR code bitmap, and a
 * woman's (sex 1), whose QRCodeReaderView is fed bitmaps through decodePicture. After each scan
 * the server's Account.partner links and detail answers are checked. bind stores the account and
 * token before starting the screen, so that screen's requests carry that account. Delayed
 * behaviour, such as the close after a successful pairing and the man's 20-minute countdown, is
 * driven by advancing the main looper with later. The last test checks DecoderActivity alone: a
 * decoded text is both returned as the result and broadcast.
 */
package com.zalnetec.yili;

import static com.zalnetec.yili.AppFlow.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.zalnetec.yili.common.CommonData;
import com.zalnetec.yili.ui.DecoderActivity;
import com.zalnetec.yili.ui.mine.BindActivity;
import com.zalnetec.yili.util.CommonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class PairingTest {

    /** Leaves the account logged in as LoginActivity does, then opens the bind screen as Mine's partner row does. */
    private static ActivityController<BindActivity> bind(AppServer.Account a, int sex) {
        Context app = RuntimeEnvironment.getApplication();
        // The token must be stored before start, since the screen's requests are made for the
        // stored account.
        CommonData.setAccountToken(app, a.account, a.token);
        return start(new Intent(app, BindActivity.class).putExtra(BindActivity.SEX, sex));
    }

    /** The man's screen once his code is drawn. */
    private static Bitmap manCode(Activity boy) {
        ImageView iv = boy.findViewById(R.id.ivQRCode);
        // The code is drawn asynchronously, so the test waits for a drawable before reading its
        // bitmap.
        await(() -> iv.getDrawable() != null);
        return ((BitmapDrawable) iv.getDrawable()).getBitmap();
    }

    private static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String expire(Activity a) {
        return ((TextView) a.findViewById(R.id.tvExpire)).getText().toString();
    }

    /** The partner's nick as /v1/user/detail, which Mine shows, gives it. */
    private static Object partnerNick(AppServer.Account a) {
        // partnerNick is read from the data map of the detail answer.
        return ((java.util.Map<?, ?>) server().api("/v1/user/detail", map("account", a.account, "token", a.token))
                .get("data")).get("partnerNick");
    }

    @Test
    public void hisCodeReadByHerScannerPairsThem() {
        AppServer.Account him = account("bind_tom", "pw", "nick", "Tom", "sex", "男");
        AppServer.Account her = account("bind_amy", "pw", "nick", "Amy", "sex", "女");
        // The bitmap drawn on his screen is exactly what her scanner decodes.
        Bitmap code = manCode(bind(him, 0).get());

        Activity girl = bind(her, 1).get();
        assertTrue(((QRCodeReaderView) girl.findViewById(R.id.qrdecoderview)).decodePicture(code));
        await(() -> "关联成功".equals(ShadowToast.getTextOfLatestToast()));
        // The success toast comes first. The screen finishes later, and 500 ms of looper time is
        // enough for that.
        later(500);
        assertTrue(girl.isFinishing());
        assertSame(her, him.partner);
        assertSame(him, her.partner);
        // Each side's detail names the other's nick.
        assertEquals("Amy", partnerNick(him));
        assertEquals("Tom", partnerNick(her));
    }

    @Test
    public void herScannerKeepsOnlyCodesEndingInYiliAndScansOnAfterAFailure() {
        AppServer.Account him = account("bind_ben", "pw", "nick", "Ben", "sex", "男");
        AppServer.Account her = account("bind_eve", "pw", "nick", "Eve", "sex", "女");
        Activity girl = bind(her, 1).get();
        QRCodeReaderView scanner = girl.findViewById(R.id.qrdecoderview);

        // his id without the suffix: refused, nothing sent, the scanner goes on
        assertTrue(scanner.decodePicture(CommonUtil.createQRBitmap(him.userid, 200, 200)));
        idle();
        assertEquals("非法的账号", ShadowToast.getTextOfLatestToast());
        // After a refused code the camera keeps previewing, so scanning goes on.
        assertTrue(scanner.getCameraManager().isPreviewing());
        assertNull(her.partner);

        // the suffix on an id the server does not know: the pairing fails, the scanner goes on
        assertTrue(scanner.decodePicture(CommonUtil.createQRBitmap("99999#yili", 200, 200)));
        await(() -> "关联失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(girl.isFinishing());
        assertTrue(scanner.getCameraManager().isPreviewing());

        // then the right code pairs them
        assertTrue(scanner.decodePicture(CommonUtil.createQRBitmap(him.userid + "#yili", 200, 200)));
        await(() -> "关联成功".equals(ShadowToast.getTextOfLatestToast()));
        assertSame(him, her.partner);
    }

    @Test
    public void answersArrivingAfterLeavingTheAppStillShowAndPair() {
        AppServer.Account him = account("bind_leo", "pw", "nick", "Leo", "sex", "男");
        AppServer.Account her = account("bind_mia", "pw", "nick", "Mia", "sex", "女");
        Context app = RuntimeEnvironment.getApplication();
        CommonData.setAccountToken(app, him.account, him.token);
        ActivityController<BindActivity> boy = Robolectric.buildActivity(BindActivity.class,
                new Intent(app, BindActivity.class).putExtra(BindActivity.SEX, 0));
        // create, start and resume run under leaveBeforeAnswer, so the code request is answered
        // after the screen was left. The code is still drawn.
        leaveBeforeAnswer(boy, boy::setup);
        Bitmap code = manCode(boy.get());

        ActivityController<BindActivity> girl = bind(her, 1);
        QRCodeReaderView scanner = girl.get().findViewById(R.id.qrdecoderview);
        // The scan and its request start before leaving, and the pairing completes anyway.
        leaveBeforeAnswer(girl, () -> {
            scanner.decodePicture(code);
            idle();
        });
        await(() -> "关联成功".equals(ShadowToast.getTextOfLatestToast()));
        assertSame(her, him.partner);
    }

    @Test
    public void hisCountdownTicksSurvivesRecreationAndClosesTheScreenAtZero() {
        AppServer.Account him = account("bind_sam", "pw", "nick", "Sam", "sex", "男");
        ActivityController<BindActivity> c = bind(him, 0);
        manCode(c.get());
        // The countdown starts at 1200 s, or 1199 if a second passed before the text was read.
        int start = secondsLeft(c.get());
        assertTrue(start + "", start == 20 * 60 || start == 20 * 60 - 1);
        // For example, 1200 − 61 = 1139 s, shown as 18分钟59秒.
        later(61 * 1000);
        assertEquals(start - 61, secondsLeft(c.get()));
        assertEquals("剩余有效期:" + (start - 61) / 60 + "分钟" + (start - 61) % 60 + "秒", expire(c.get()));

        // After recreation the countdown continues from the same point, with one second of drift
        // allowed.
        c.recreate();
        idle();
        int resumed = secondsLeft(c.get());
        assertTrue(resumed + "", resumed == start - 61 || resumed == start - 62);
        // The looper advances until 1 second is left and the screen is still open. Two more
        // seconds pass zero and the screen finishes.
        later((resumed - 1) * 1000L);
        assertEquals("剩余有效期:0分钟1秒", expire(c.get()));
        assertFalse(c.get().isFinishing());
        later(2000);
        assertTrue(c.get().isFinishing());
    }

    /** The seconds the countdown text shows ("剩余有效期:M分钟S秒"). */
    private static int secondsLeft(Activity a) {
        // For example, 剩余有效期:18分钟59秒 becomes "18 59", and then 18 × 60 + 59 = 1139.
        String[] ms = expire(a).replaceAll("剩余有效期:(\\d+)分钟(\\d+)秒", "$1 $2").split(" ");
        return Integer.parseInt(ms[0]) * 60 + Integer.parseInt(ms[1]);
    }

    @Test
    public void decoderReturnsAndBroadcastsTheTextItRead() {
        List<String> heard = new ArrayList<>();
        // The receiver listens for the decoder's action, registered as not exported, and records
        // each CONTENT extra it gets.
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getStringExtra("CONTENT"));
            }
        }, new IntentFilter("yili.ACTION.QRCODE"), Context.RECEIVER_NOT_EXPORTED);
        Activity decoder = start(new Intent(RuntimeEnvironment.getApplication(), DecoderActivity.class)).get();
        QRCodeReaderView scanner = decoder.findViewById(R.id.qrdecoderview);

        // An all-white bitmap holds no code: decodePicture returns false and the decoder stays
        // open.
        Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        assertFalse(scanner.decodePicture(blank));
        idle();
        assertFalse(decoder.isFinishing());

        // A read text finishes the decoder with QR_RESULT and a CONTENT extra. The same text is
        // broadcast exactly once, as the one-element list shows.
        assertTrue(scanner.decodePicture(CommonUtil.createQRBitmap("hello yili", 200, 200)));
        idle();
        assertTrue(decoder.isFinishing());
        assertEquals(DecoderActivity.QR_RESULT, shadowOf(decoder).getResultCode());
        assertEquals("hello yili", shadowOf(decoder).getResultIntent().getStringExtra("CONTENT"));
        assertEquals(List.of("hello yili"), heard);
    }
}
