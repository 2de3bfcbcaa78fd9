/*
 * Checks the book honor qurl from start to finish against a local server. URLCenter starts
 * CommonPageFrameActivity, and building that activity sends the honor list request for the book
 * id. When the answer arrives, the page shows the book title and its medal count, and its header
 * shows the page title. Clicking the header's back button finishes the page.
 */
package com.qq.reader.common.qurl.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.pageframe.CommonPageFrameActivity;
import com.xx.reader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import server.StandIn;

/** The book honor qurl opens the honor page, which asks for that book's honors and shows the book and its medal count under its title bar, whose back closes it. */
@RunWith(RobolectricTestRunner.class)
public class URLServerOfHonorTest {

    @Test
    public void theHonorPageShowsTheHonorsOfItsBook() throws Exception {
        // The local server answers requests while this block runs and is closed at its end.
        try (StandIn server = new StandIn()) {
            Activity from = Robolectric.buildActivity(Activity.class).setup().get();
            assertTrue(URLCenter.excuteURL(from, "uniteqqreader://nativepage/bookHonor/list?cbid=1001"));
            CommonPageFrameActivity page = Robolectric.buildActivity(CommonPageFrameActivity.class,
                    Shadows.shadowOf(from).getNextStartedActivity()).setup().get();
            // Building the page must already have sent the honor list request for cbid 1001.
            assertNotNull(server.request("/book/honor/list?cbid=1001"));
            // The views appear only after the answer is handled, so the test waits for the title
            // view before reading it.
            StandIn.await(() -> page.findViewById(R.id.honor_info_title) != null);
            assertEquals("星河旅人", ((TextView) page.findViewById(R.id.honor_info_title)).getText().toString());
            assertEquals("共获得 2 枚勋章", ((TextView) page.findViewById(R.id.honor_info_desc)).getText().toString());
            assertEquals("作品荣誉", ((TextView) page.findViewById(R.id.profile_header_title)).getText().toString());
            // Clicking the header's back button must finish the activity.
            page.findViewById(R.id.profile_header_left_back).performClick();
            assertTrue(page.isFinishing());
        }
    }
}
