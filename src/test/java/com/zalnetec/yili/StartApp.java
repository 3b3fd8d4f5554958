package com.zalnetec.yili;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): boots the app as Android does, the manifest's Application and then
 * the launcher activity, with the replacement server running, prints the first screen's visible
 * texts and writes its picture to target/start.png. An example, not a test: the default test run
 * leaves it out. The location stand-in takes its city from -Dyili.location.city.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("server: " + AppFlow.server().base);
        Activity first = AppFlow.launch().get();
        View root = first.getWindow().getDecorView();
        System.out.println("screen: " + first.getClass().getSimpleName());
        for (String text : AppFlow.texts(root)) {
            System.out.println("  " + text);
        }
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + png.getAbsolutePath());
    }
}
