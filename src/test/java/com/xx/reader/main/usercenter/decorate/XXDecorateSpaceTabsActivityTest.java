package com.xx.reader.main.usercenter.decorate;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.qq.reader.common.qurl.URLCenter;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import server.StandIn;

/** The decorate space asks for the avatar dress types; an answer without types shows the failed view and its retry. */
@RunWith(RobolectricTestRunner.class)
public class XXDecorateSpaceTabsActivityTest {

    @Test
    public void anAnswerWithoutTypesShowsTheRetry() throws Exception {
        try (StandIn server = new StandIn()) {
            Activity from = Robolectric.buildActivity(Activity.class).setup().get();
            assertTrue(URLCenter.excuteURL(from, "uniteqqreader://nativepage/userCenter/decorateRoom?tab=0"));
            Intent next = Shadows.shadowOf(from).getNextStartedActivity();
            Activity space = Robolectric.buildActivity(XXDecorateSpaceTabsActivity.class, next).setup().get();
            assertNotNull(server.request("queryDressTypeList?type=0"));
            ArrayList<View> found = new ArrayList<>();
            StandIn.await(() -> {
                found.clear();
                space.getWindow().getDecorView().findViewsWithText(found, "点击重试", View.FIND_VIEWS_WITH_TEXT);
                return found.stream().anyMatch(v -> v.isShown() && v.getHeight() > 0);
            });
            assertTrue(found.stream().anyMatch(v -> v.isShown() && v.getHeight() > 0 && ((View) v.getParent()).getId() == com.xx.reader.R.id.loading_failed_layout));
        }
    }
}
