package com.xx.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.xx.reader.bookshelf.SortBy;
import com.xx.reader.bookshelf.config.XXBookShelfConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandIn;

/** The shelf's sort control shows outside the new user's free period, and its popup changes and keeps the order. */
@RunWith(RobolectricTestRunner.class)
public class ShelfSortTest {

    @Test
    public void theShelfsSortPopupSortsByUpdate() throws Exception {
        try (StandIn s = new StandIn()) {
            Activity main = StartTest.startLauncher();
            TextView sort = main.findViewById(R.id.tv_sort_type);
            // the stand-in gives no free period, so the shelf hides the free-time row's container
            StandIn.await(() -> main.findViewById(R.id.bookshelf_filter_ll).getVisibility() == View.GONE);
            assertEquals(View.GONE, main.findViewById(R.id.bookshelf_filter_ll).getVisibility());
            assertTrue(main.findViewById(R.id.ll_sort_type).isShown());
            assertEquals("最近阅读", sort.getText().toString());

            main.findViewById(R.id.ll_sort_type).performClick();
            org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_recently_update).performClick();
            assertEquals("最近更新", sort.getText().toString());
            assertEquals(SortBy.LATEST_UPDATE.getValue(), XXBookShelfConfig.getSortMode());
        }
    }
}
