/*
 * Feeds seven items to the grid adapter with three columns, then checks the last row's cells and
 * what a click on one hands on.
 */
package com.qq.reader.view.metro;

import static org.junit.Assert.assertEquals;

import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xx.reader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The grid shows its items as rows of the given column count, and a tap hands on its item. */
@RunWith(RobolectricTestRunner.class)
public class MetroNormalAdapterTest {

    @Test
    public void showsSevenItemsAsThreeRowsOfThree() {
        List<MetroItem> items = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            items.add(new MetroItem(i + 1, "category " + i));
        }
        List<MetroItem> tapped = new ArrayList<>();
        MetroNormalAdapter adapter = new MetroNormalAdapter(RuntimeEnvironment.getApplication(), items, 3, tapped::add);
        // Seven items over three columns give ceil(7 / 3) = 3 rows.
        assertEquals(3, adapter.getCount());

        LinearLayout lastRow = (LinearLayout) adapter.getView(2, null,
                new FrameLayout(RuntimeEnvironment.getApplication()));
        // Row 2 starts at 2 × 3 = 6, so cell 0 holds item index 6; cells 1 and 2 fall past the
        // seventh item but stay in the row, blank.
        assertEquals(3, lastRow.getChildCount());
        assertEquals("category 6", ((TextView) lastRow.getChildAt(0).findViewById(R.id.category_name)).getText().toString());
        // The tag is 6, the item's list index, not the 7 passed to its constructor.
        assertEquals(6, lastRow.getChildAt(0).getTag());
        assertEquals("", ((TextView) lastRow.getChildAt(1).findViewById(R.id.category_name)).getText().toString());

        lastRow.getChildAt(0).performClick();
        assertEquals(items.subList(6, 7), tapped);
    }
}
