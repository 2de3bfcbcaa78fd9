/*
 * Installs a static ReplyActivity.listener that records onCancel, launches ReplyActivity with
 * SUPPORT_BR_KEY set to false, and sets text containing a space and a newline into its ReplyView.
 * The shown text is expected with both removed. One ACTION_DOWN is then dispatched to the decor
 * view in the blank area above the box, and the test expects the listener to have been cancelled,
 * the activity finishing and the static listener cleared.
 */
package com.qq.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.common.emotion.ReplyView;
import com.xx.reader.R;

import java.lang.ref.WeakReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The reply input screen keeps one line without spaces, and a tap outside the box cancels and closes it. */
@RunWith(RobolectricTestRunner.class)
public class ReplyActivityTest {

    @Test
    public void typedTextLosesSpacesAndNewlinesAndTheMaskCancels() {
        // A one-element array lets the anonymous listener set a flag the test reads afterwards; a
        // plain local boolean could not be assigned inside it.
        final boolean[] cancelled = {false};
        ReplyActivity.listener = new ReplyActivity.OnSendClickListener() {
            @Override
            public boolean onSend(String content, WeakReference<Activity> activityRef) {
                return true;
            }

            @Override
            public void onCancel() {
                cancelled[0] = true;
            }
        };
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReplyActivity.class)
                .putExtra(ReplyActivity.SUPPORT_BR_KEY, false);
        ReplyActivity screen = Robolectric.buildActivity(ReplyActivity.class, intent).setup().get();
        ReplyView reply = screen.findViewById(R.id.view_reply);
        reply.setText("好 书\n推荐");
        // The expected text has both the space and the newline removed, with SUPPORT_BR_KEY set to
        // false.
        assertEquals("好书推荐", ((TextView) reply.findViewById(R.id.common_reply_wrapper_tv)).getText().toString());

        long now = SystemClock.uptimeMillis();
        // a tap on the blank area above the box, as the user taps it
        View window = screen.getWindow().getDecorView();
        // The touch lands at half the width and a quarter of the height of the decor view. Only a
        // DOWN is sent, with no UP, so the cancel must come from the down event alone.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, window.getWidth() / 2f, window.getHeight() / 4f, 0));
        assertTrue(cancelled[0]);
        assertTrue(screen.isFinishing());
        // The listener is static, so it is checked here to make sure closing the screen releases
        // it.
        assertNull(ReplyActivity.listener);
    }
}
