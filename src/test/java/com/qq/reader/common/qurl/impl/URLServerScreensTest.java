/*
 * Checks that qurls for the user's own screens open the right activity on the right tab. A shared
 * helper executes a qurl from a fresh FragmentActivity and returns the intent it started. The
 * message center's tabs come from a local server, so that test waits until the pager has its three
 * pages before it checks which one is selected. The comment tabs are checked to be built, laid out
 * and on their first tab.
 */
package com.qq.reader.common.qurl.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.qq.reader.common.qurl.URLCenter;
import com.xx.reader.R;
import com.xx.reader.main.usercenter.comment.XXCommentTabsActivity;
import com.xx.reader.main.usercenter.mymsg.XXMyMsgTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import server.StandIn;

/** Qurls of the user's own screens open them, on the tab the qurl names. */
@RunWith(RobolectricTestRunner.class)
public class URLServerScreensTest {

    /**
     * Each call sets up a new host activity, so the intent read back can only be this qurl's.
     */
    private static Intent open(String qurl) throws Exception {
        Activity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        assertTrue(URLCenter.excuteURL(host, qurl));
        return Shadows.shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void interactionsQurlOpensTheMessageCenterOnItsReplyTab() throws Exception {
        Intent next = open("uniteqqreader://nativepage/message/interactions");
        assertEquals(XXMyMsgTabActivity.class.getName(), next.getComponent().getClassName());
        try (StandIn server = new StandIn()) {
            XXMyMsgTabActivity page = Robolectric.buildActivity(XXMyMsgTabActivity.class, next).setup().get();
            ViewPager pager = page.findViewById(R.id.tab_viewpager);
            // The pager's adapter is set asynchronously, so the test waits until it exists and
            // holds three pages.
            StandIn.await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
            assertEquals(3, pager.getAdapter().getCount());
            // The interactions qurl selects the second tab, index 1.
            assertEquals(1, pager.getCurrentItem());
        }
    }

    @Test
    public void myPostsQurlOpensTheCommentTabs() throws Exception {
        Intent next = open("uniteqqreader://nativepage/userBehavior/comment");
        assertEquals(XXCommentTabsActivity.class.getName(), next.getComponent().getClassName());
        XXCommentTabsActivity page = Robolectric.buildActivity(XXCommentTabsActivity.class, next).setup().get();
        assertTrue(!page.isFinishing());
        ViewPager pager = page.findViewById(R.id.common_tab_viewpager);
        assertTrue(pager.getAdapter().getCount() > 0);
        assertEquals(0, pager.getCurrentItem());
        // A height above zero shows that the pager was laid out by setup().
        assertTrue(pager.getHeight() > 0);
    }
}
