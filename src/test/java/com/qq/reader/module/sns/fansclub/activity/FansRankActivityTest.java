package com.qq.reader.module.sns.fansclub.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.qq.reader.common.qurl.URLCenter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import server.StandIn;

/** The fans rank qurl opens the rank screen, whose shown tab asks for its rank and lists the readers of the answer; its back shows its picture. */
@RunWith(RobolectricTestRunner.class)
public class FansRankActivityTest {

    private static List<String> shown(Activity screen, String... texts) {
        List<String> shown = new ArrayList<>();
        for (String text : texts) {
            ArrayList<View> found = new ArrayList<>();
            screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (found.stream().anyMatch(View::isShown)) {
                shown.add(text);
            }
        }
        return shown;
    }

    @Test
    public void theWeekTabListsTheReadersOfItsRank() throws Exception {
        try (StandIn server = new StandIn()) {
            Activity from = Robolectric.buildActivity(Activity.class).setup().get();
            assertTrue(URLCenter.excuteURL(from, "uniteqqreader://nativepage/fansclub/fansRankList?bid=1001&ranktype=0&ctype=0"));
            Intent next = Shadows.shadowOf(from).getNextStartedActivity();
            Activity rank = Robolectric.buildActivity(FansRankActivity.class, next).setup().get();
            // the pager loads its shown tab a moment after it shows it
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            StandIn.await(() -> shown(rank, "小满").size() == 1);
            assertTrue(server.requests.toString(), server.requests.contains("GET /fans/club/fans/rank?rt=0&bid=1001"));
            // the top three in their card, the fourth in the first row
            assertEquals(List.of("青柠", "南山", "夜航人", "小满"), shown(rank, "青柠", "南山", "夜航人", "小满"));
            assertFalse(((android.widget.ImageView) rank.findViewById(com.qq.reader.ad.R.id.profile_header_left_back)).getDrawable().getCurrent() instanceof android.graphics.drawable.GradientDrawable);
        }
    }
}
