/*
 * Opens NativeBookStoreTwoLevelActivity with the boy and then the girl feed page name and checks,
 * for each, that the current fragment is FeedBGFragment and that the page asks for its own
 * channel.
 */
package com.qq.reader.module.feed.subtab.rbgp;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.qq.reader.module.bookstore.qnative.activity.NativeBookStoreTwoLevelActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandIn;

/** The boy and girl feed pages, named by the screen that hosts a page, show in FeedBGFragment and ask for their own channel. */
@RunWith(RobolectricTestRunner.class)
public class FeedBGFragmentTest {

    /**
     * The page is chosen only by the KEY_JUMP_PAGENAME extra, and setup takes the activity through
     * its start so the fragment is in place when the method returns.
     */
    private static NativeBookStoreTwoLevelActivity open(String pageName) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NativeBookStoreTwoLevelActivity.class)
                .putExtra("KEY_JUMP_PAGENAME", pageName);
        return Robolectric.buildActivity(NativeBookStoreTwoLevelActivity.class, intent).setup().get();
    }

    @Test
    public void boyAndGirlFeedPagesShowInTheirFragmentAndAskForTheirChannel() throws Exception {
        try (StandIn server = new StandIn()) {
            assertTrue(open("pn_feed_boy").getCurFragment() instanceof FeedBGFragment);
            StandIn.await(() -> server.requests.stream().anyMatch(r -> r.contains("selectMale?tabtype=1")));
            assertTrue(server.requests.toString(), server.requests.stream().anyMatch(r -> r.contains("selectMale?tabtype=1")));
            // Clearing the log keeps the boy page's request from satisfying the checks made for
            // the girl page.
            server.requests.clear();
            assertTrue(open("pn_feed_girl").getCurFragment() instanceof FeedBGFragment);
            StandIn.await(() -> server.requests.stream().anyMatch(r -> r.contains("selectFemale?tabtype=2")));
            assertTrue(server.requests.toString(), server.requests.stream().anyMatch(r -> r.contains("selectFemale?tabtype=2")));
            // The girl page must not ask for the boy channel, so each page keeps to its own
            // channel.
            assertTrue(server.requests.toString(), server.requests.stream().noneMatch(r -> r.contains("selectMale")));
        }
    }
}
