/*
 * Opens XXBookDetailActivity for book 43 and polls until the loading_failed_layout shows the error
 * text. It then checks that the detail request for cbid=43 was sent and that the layout is
 * visible.
 */
package com.xx.reader.bookdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.xx.reader.R;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandIn;

@RunWith(RobolectricTestRunner.class)
public class XXBookDetailFragmentTest {

    @Test
    public void aDetailAnswerWithoutACodeShowsTheErrorPage() throws Exception {
        // The stand-in answers an unknown book with {}: no code, so the detail goes to the error view.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), XXBookDetailActivity.class).putExtra("BID", 43L);
        try (StandIn server = new StandIn()) {
            Activity page = Robolectric.buildActivity(XXBookDetailActivity.class, intent).setup().get();
            View empty = page.findViewById(R.id.loading_failed_layout);
            ArrayList<View> error = new ArrayList<>();
            // findViewsWithText appends to the list, so it is cleared on every poll.
            StandIn.await(() -> {
                error.clear();
                empty.findViewsWithText(error, "出错啦,请稍后重试", View.FIND_VIEWS_WITH_TEXT);
                return !error.isEmpty();
            });
            // requests.toString() is the failure message, so a failure lists every request that
            // was sent.
            assertTrue(server.requests.toString(), server.requests.stream().anyMatch(r -> r.contains("book/bookinfo/detail?cbid=43")));
            assertTrue(!error.isEmpty());
            assertEquals(View.VISIBLE, empty.getVisibility());
        }
    }
}
