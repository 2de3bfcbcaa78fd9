/*
 * Builds a MonthAreaTabStrip with no titles set and sends it a down touch, expecting onTouchEvent
 * to return false so the event is not consumed and stays with the parent.
 */
package com.qq.reader.common.widget;

import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The month area's tab strip before its titles arrive. */
@RunWith(RobolectricTestRunner.class)
public class MonthAreaTabStripTest {

    @Test
    public void aTouchBeforeAnyTitlesIsLeftToTheParent() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MonthAreaTabStrip strip = new MonthAreaTabStrip(activity);
        long now = SystemClock.uptimeMillis();
        // A down event at (10, 10) with no meta state, using the current uptime as both its down
        // time and its event time.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0);
        assertFalse(strip.onTouchEvent(down));
    }
}
