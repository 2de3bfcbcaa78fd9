package com.xx.reader;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.ixlefen.networking.http.ServerSetting;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the servers' stand-in (stubs/server, answering from stubs/server/data) and points the app's server setting at
 * it, then starts the app from its manifest and saves its first screen as target/screenshots/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreenshot {
    @Test
    public void start() throws Exception {
        try (server.StandInServer stand = new server.StandInServer(0, new File("stubs/server/data"))) {
            System.setProperty(ServerSetting.PROPERTY, stand.address());
            screenshot(StartTest.startLauncher());
        } finally {
            System.clearProperty(ServerSetting.PROPERTY);
        }
    }

    private static void screenshot(Activity activity) throws Exception {
        // the shelf's lists come from the stand-in on the app's executors
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        View decor = activity.getWindow().getDecorView();
        int w = decor.getWidth(), h = decor.getHeight();
        assertTrue("decor has size " + w + "x" + h, w > 0 && h > 0);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/start.png");
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, os));
        }
        System.out.println("screenshot " + w + "x" + h + " -> " + out.getAbsolutePath());
    }
}
