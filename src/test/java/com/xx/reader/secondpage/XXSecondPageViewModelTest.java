/*
 * Opens the second page the way the app does, through MainBridge.jumpToSecondPage, and captures
 * the intent it starts. CommonPageFrameActivity is then launched with that intent while a StandIn
 * server records requests. The request to the secondPage path must ask for page 1 with a page size
 * of 20.
 */
package com.xx.reader.secondpage;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.qq.reader.pageframe.CommonPageFrameActivity;
import com.xx.reader.MainBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import server.StandIn;

/** The second page, opened as the app opens it, asks the server for its first page. */
@RunWith(RobolectricTestRunner.class)
public class XXSecondPageViewModelTest {

    @Test
    public void theFirstLoadAsksForPageOne() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        MainBridge.jumpToSecondPage(from, "二级页", true, false, null, null, null);
        // The intent is taken from the shadow of the launching activity, so the page is built from
        // exactly the extras the bridge set.
        Intent open = Shadows.shadowOf(from).getNextStartedActivity();
        try (StandIn server = new StandIn()) {
            Robolectric.buildActivity(CommonPageFrameActivity.class, open).setup();
            String request = server.request("book/select/secondPage");
            // The request text is passed as the failure message, so a mismatch shows what was
            // actually sent.
            assertTrue(request, request.contains("page=1&pageSize=20"));
        }
    }
}
