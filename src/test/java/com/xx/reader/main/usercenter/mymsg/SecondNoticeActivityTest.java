/*
 * Opens the notice screen with the bundle the message list hands over and checks its title, text
 * and time views. It then closes the screen with a touch on the title bar's back button. A second
 * screen opened with no bundle must finish by itself during setup.
 */
package com.xx.reader.main.usercenter.mymsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.xx.reader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** A notice opened from the message list shows its title, text and time; back closes it. */
@RunWith(RobolectricTestRunner.class)
public class SecondNoticeActivityTest {

    @Test
    public void noticeShowsWhatTheMessageListHandsOver() {
        // The three keys are the ones the screen reads to fill its title, content and time views.
        Bundle notice = new Bundle();
        notice.putString("title", "系统通知");
        notice.putString("content", "您的书架已同步");
        notice.putString("time", "2026-12-15");
        // the intent XXMyMsgNotificationViewItem builds for notice types 407, 4 and 5
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SecondNoticeActivity.class).putExtra("bundle", notice);
        SecondNoticeActivity activity = Robolectric.buildActivity(SecondNoticeActivity.class, intent).setup().get();
        assertEquals("系统通知", ((TextView) activity.findViewById(R.id.second_notice_title)).getText().toString());
        assertEquals("您的书架已同步", ((TextView) activity.findViewById(R.id.second_notice_item)).getText().toString());
        assertEquals("2026-12-15", ((TextView) activity.findViewById(R.id.second_notice_time)).getText().toString());
        // a tap on the back button at the title bar's left, as the user taps it
        View window = activity.getWindow().getDecorView();
        // 24 dp converted to pixels, so 24 at density 1 and 48 at density 2; the same value is
        // used for x and y, placing the tap near the top-left corner where the back button sits.
        float at = 24 * activity.getResources().getDisplayMetrics().density;
        long now = SystemClock.uptimeMillis();
        // A down followed by an up 50 ms later at the same point forms a tap, dispatched through
        // the decor view as a real touch would be.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at, at, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at, at, 0));
        // The click runs through the main looper, so it is idled before finishing is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());

        // Without the bundle extra there is nothing to show, and the screen must already be
        // finishing once setup returns.
        SecondNoticeActivity empty = Robolectric.buildActivity(SecondNoticeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SecondNoticeActivity.class)).setup().get();
        assertTrue(empty.isFinishing());
    }
}
