/*
 * Launches SplashADVActivity, passes a 214 message straight to handleMessageImp instead of through
 * the looper, and expects it to be handled and a 200 message to be left queued.
 */
package com.qq.reader.activity;

import static org.junit.Assert.assertTrue;

import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The ad splash's handler: the delayed dismiss (214) of its base queues the dismiss (200). */
@RunWith(RobolectricTestRunner.class)
public class SplashADVActivityTest {

    @Test
    public void delayedDismissReachesTheBaseHandling() {
        SplashADVActivity splash = Robolectric.buildActivity(SplashADVActivity.class).setup().get();
        Message msg = splash.getHandler().obtainMessage(214);
        assertTrue(splash.handleMessageImp(msg));
        // The main looper is never idled, so the queued 200 is still pending when hasMessages
        // checks for it.
        assertTrue(splash.getHandler().hasMessages(200));
    }
}
