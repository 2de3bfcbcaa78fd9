/*
 * Checks that the three-cover row hides itself when it is given one cover. The same view must
 * become visible again when it later receives three covers, so a reused row does not stay hidden.
 */
package com.qq.reader.module.feed.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** The row of three book covers: hidden without three covers, shown again when they come. */
@RunWith(RobolectricTestRunner.class)
public class HorThreeBooksViewTest {

    @Test
    public void aReusedRowShowsAgainForThreeCovers() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HorThreeBooksView view = new HorThreeBooksView(activity);

        view.setBookCovers(new ArrayList<>(Arrays.asList("101")));
        assertEquals(View.GONE, view.getVisibility());

        // The view is the same instance as before: visibility has to be restored, not only set
        // once.
        view.setBookCovers(new ArrayList<>(Arrays.asList("101", "102", "103")));
        assertEquals(View.VISIBLE, view.getVisibility());
    }
}
