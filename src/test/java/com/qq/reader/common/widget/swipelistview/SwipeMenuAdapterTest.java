/*
 * Wraps a two-item ArrayAdapter in SwipeMenuAdapter, builds row 0, then asks for row 1 with that
 * row passed as the view to reuse. It checks that the wrapped SwipeMenuLayout's content view now
 * shows the second item.
 */
package com.qq.reader.common.widget.swipelistview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The swipe list's rows, new and reused. */
@RunWith(RobolectricTestRunner.class)
public class SwipeMenuAdapterTest {

    @Test
    public void aReusedRowShowsItsNewItem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SwipeMenuListView listView = new SwipeMenuListView(activity);
        SwipeMenuAdapter adapter = new SwipeMenuAdapter(activity,
                new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[]{"first", "second"}));
        SwipeMenuLayout row = (SwipeMenuLayout) adapter.getView(0, null, listView);
        // Passing row as convertView takes the reuse path, so the content must be rebound to
        // position 1 instead of keeping "first".
        SwipeMenuLayout reused = (SwipeMenuLayout) adapter.getView(1, row, listView);
        assertEquals("second", ((TextView) reused.getContentView()).getText().toString());
    }
}
