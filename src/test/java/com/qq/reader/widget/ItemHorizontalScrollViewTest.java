/*
 * Lays out a row 200 px wide around a 1000 px child, scrolls it before and after a ViewLocation is
 * set, and checks the scroll and the recorded offset.
 */
package com.qq.reader.widget;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;

import com.qq.reader.module.feed.model.ViewLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The row scrolls before a card has given it a location, and keeps the offsets once it has one. */
@RunWith(RobolectricTestRunner.class)
public class ItemHorizontalScrollViewTest {

    @Test
    public void scrollsBeforeALocationIsSet() {
        ItemHorizontalScrollView row = new ItemHorizontalScrollView(RuntimeEnvironment.getApplication());
        View books = new View(RuntimeEnvironment.getApplication());
        books.setMinimumWidth(1000);
        row.addView(books, new FrameLayout.LayoutParams(1000, 100));
        // The child is 800 px wider than the row, so offsets 300 and 500 both lie within the
        // scroll range.
        row.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        row.layout(0, 0, 200, 100);

        row.scrollTo(300, 0);
        assertEquals(300, row.getScrollX());

        ViewLocation location = new ViewLocation();
        row.setLocation(location);
        row.scrollTo(500, 0);
        // Once the location is set, the scroll offset is written into its locationX.
        assertEquals(500, location.locationX);
    }
}
