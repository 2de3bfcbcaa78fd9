package com.qq.reader.rewardvote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.ixlefen.reader.login.server.impl.LoginServerConfig;
import com.qq.reader.common.qurl.URLCenter;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import server.StandIn;

/** The recommend ticket of the reward panel shows the tickets the answer leaves and votes them. */
@RunWith(RobolectricTestRunner.class)
public class RewardVoteActivityTest {

    @After
    public void signOut() {
        LoginServerConfig.setLoginKey("");
        com.qq.reader.login.client.impl.LoginClientManager.getInstance().logout(false, "");
    }

    @Test
    public void theRecommendTicketShowsItsCountAndVotesThem() throws Exception {
        LoginServerConfig.setLoginType(2);
        LoginServerConfig.setLoginUin("42");
        LoginServerConfig.setLoginKey("key42");
        // the signed-in panel and the vote's answer
        try (StandIn server = new StandIn("src/test/server-data")) {
            Activity from = Robolectric.buildActivity(Activity.class).setup().get();
            assertTrue(URLCenter.excuteURL(from, "uniteqqreader://nativepage/client/recommend?bid=1001&cid=4&isFrom=1"));
            RewardVoteActivity panel = Robolectric.buildActivity(RewardVoteActivity.class, Shadows.shadowOf(from).getNextStartedActivity()).setup().get();
            ArrayList<View> found = new ArrayList<>();
            StandIn.await(() -> {
                found.clear();
                panel.getWindow().getDecorView().findViewsWithText(found, "推荐票", View.FIND_VIEWS_WITH_TEXT);
                return !found.isEmpty();
            });
            View gift = found.get(0);
            while (!gift.hasOnClickListeners()) {
                gift = (View) gift.getParent();
            }
            gift.performClick();
            View tab = gift;
            while (tab.findViewById(R.id.actionButton) == null) {
                tab = (View) tab.getParent();
            }
            assertEquals("当前可用2张", ((TextView) tab.findViewById(R.id.tvTag1)).getText().toString());
            TextView vote = tab.findViewById(R.id.actionButton);
            assertEquals("投2张", vote.getText().toString());
            vote.performClick();
            assertEquals("GET /rticket/send?bid=1001&cid=4&count=2&origin=1", server.request("/rticket/send"));
        }
    }
}
