/*
 * Checks the message center's tabbed screen. Opened through MainBridge with tab 1, it lands on
 * that tab and lists the two reply texts from StandIn's answer. Opened with a bare intent, it
 * shows three tabs starting at the first. The collect helper walks the view tree of the current
 * page and keeps only reply texts that are visible and laid out, so the wait ends only when both
 * rows are on screen.
 */
package com.xx.reader.main.usercenter.mymsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ixlefen.reader.login.server.impl.LoginServerConfig;
import com.xx.reader.MainBridge;
import com.xx.reader.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import server.StandIn;

/** My messages opened on its reply tab shows the replies of the server's answer in the tab's page. */
@RunWith(RobolectricTestRunner.class)
public class XXMyMsgTabActivityTest {

    @Test
    public void theReplyTabShowsTheTwoReplies() throws Exception {
        LoginServerConfig.setLoginType(2);
        LoginServerConfig.setLoginUin("42");
        LoginServerConfig.setLoginKey("key42");
        try (StandIn s = new StandIn()) {
            Activity from = Robolectric.buildActivity(Activity.class).setup().get();
            // The jump starts an activity from the plain host; the parameter 1 is the tab the
            // screen must open on, as asserted below.
            MainBridge.jumpToMyMessage(from, new MyMessageParam(1));
            XXMyMsgTabActivity screen = Robolectric.buildActivity(XXMyMsgTabActivity.class,
                    Shadows.shadowOf(from).getNextStartedActivity()).setup().get();
            s.request("msgCenter/comment");
            ViewPager pages = screen.findViewById(R.id.tab_viewpager);
            List<String> replies = new ArrayList<>();
            // The list is cleared on each attempt because await calls the lambda again until it
            // returns true, and old entries would otherwise pile up.
            StandIn.await(() -> {
                replies.clear();
                collect(pages.getChildAt(pages.getCurrentItem()), replies);
                return replies.size() == 2;
            });
            assertEquals(1, pages.getCurrentItem());
            assertEquals("[写得真好，等更新, 同感，结局出乎意料]", replies.toString());
            // A height above zero shows the pager was laid out, not just filled.
            assertTrue(pages.getHeight() > 0);
        } finally {
            LoginServerConfig.setLoginKey("");
            com.qq.reader.login.client.impl.LoginClientManager.getInstance().logout(false, "");
        }
    }

    @Test
    public void openedWithoutExtrasShowsTheNoticeTab() throws Exception {
        // No login is set here; only the pager's tabs and starting page are checked, after waiting
        // for the adapter to exist.
        try (StandIn s = new StandIn()) {
            Activity from = Robolectric.buildActivity(Activity.class).setup().get();
            XXMyMsgTabActivity screen = Robolectric.buildActivity(XXMyMsgTabActivity.class,
                    new Intent(from, XXMyMsgTabActivity.class)).setup().get();
            ViewPager pages = screen.findViewById(R.id.tab_viewpager);
            StandIn.await(() -> pages.getAdapter() != null);
            assertEquals(3, pages.getAdapter().getCount());
            assertEquals(0, pages.getCurrentItem());
        }
    }

    /**
     * Depth-first, pre-order walk: a view counts only if it is the reply content view, is shown
     * and has a nonzero height, so rows not yet laid out or hidden are left out. The loop
     * condition fails for non-groups, so leaves end the recursion.
     */
    private static void collect(View view, List<String> replies) {
        if (view != null && view.getId() == R.id.my_msg_reply_content && view.isShown() && view.getHeight() > 0) {
            replies.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), replies);
        }
    }
}
