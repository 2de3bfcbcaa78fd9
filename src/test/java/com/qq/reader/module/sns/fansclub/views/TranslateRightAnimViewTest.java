/*
 * Inflates the fans club layout and lays out its task bar at 200 by 60 pixels. It then hides the
 * task bar and the submit button with animation, runs the paused main looper for 500 ms, and shows
 * both without animation. The bar must end visible with zero horizontal translation, and the
 * button must end at full alpha.
 */
package com.qq.reader.module.sns.fansclub.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;

import com.xx.reader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The fans club's task bar and submit button, slid and faded away, come back in full when shown at once. */
@RunWith(RobolectricTestRunner.class)
public class TranslateRightAnimViewTest {

    @Test
    public void aHiddenTaskBarShownAtOnceIsInPlace() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View club = LayoutInflater.from(activity).inflate(R.layout.nativebookstore_fansclub_layout, null);
        TranslateRightAnimView taskBar = club.findViewById(R.id.fansclub_today_task_group);
        AlphaAnimView submit = club.findViewById(R.id.fansclub_submit);
        // The inflated layout is never attached to a window, so the bar is measured and laid out
        // by hand; without this its width would stay 0.
        taskBar.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        taskBar.layout(0, 0, 200, 60);

        taskBar.hide(true);
        submit.hide(true);
        // Running the paused main looper for 500 ms lets the hide animations advance, so
        // show(false) starts from a hidden or half-hidden state rather than the initial one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        taskBar.show(false);
        submit.show(false);

        assertEquals(View.VISIBLE, taskBar.getVisibility());
        assertEquals(0f, taskBar.getTranslationX(), 0f);
        assertEquals(1f, submit.getAlpha(), 0f);
    }
}
