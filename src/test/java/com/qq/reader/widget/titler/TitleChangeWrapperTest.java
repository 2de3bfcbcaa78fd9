/*
 * Gives the title wrapper an invisible shadow view and a subclass that records which style hook
 * runs, then reports a first progress of 0.5. Exactly one call of the scrolled style is expected,
 * and the shadow must become visible.
 */
package com.qq.reader.widget.titler;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The first progress a list reports picks a title style, even when the list opens mid-scroll. */
@RunWith(RobolectricTestRunner.class)
public class TitleChangeWrapperTest {

    @Test
    public void aListOpenedMidScrollGetsTheScrolledStyle() {
        final StringBuilder styles = new StringBuilder();
        View shadow = new View(RuntimeEnvironment.getApplication());
        shadow.setVisibility(View.INVISIBLE);
        TitleChangeWrapper wrapper = new TitleChangeWrapper(new View(RuntimeEnvironment.getApplication()), shadow,
                new TitleChangeWrapper.Config(Color.WHITE, Color.BLACK), false) {
            @Override
            protected void onScrolledTitleStyle(int expandedColor, LightingColorFilter colorFilter) {
                styles.append("scrolled ");
            }

            @Override
            protected void onTopTitleStyle(int collapsedColor, LightingColorFilter colorFilter) {
                styles.append("top ");
            }
        };

        // 0.5 is past the top, as for a list that opens already scrolled, and no earlier progress
        // has been reported.
        wrapper.setProgress(0.5f);

        assertEquals("scrolled ", styles.toString());
        assertEquals(View.VISIBLE, shadow.getVisibility());
    }
}
