/*
 * Follows the comment square from JumpActivityUtil.goCommentZone to the
 * NewBookCommentSquareActivity it starts, and builds that activity from the captured intent with a
 * StandIn server running. It finds the CommentSquareFeedStreamFragment among the activity's
 * fragments. It then polls until the fragment's list shows two rows, not counting headers and
 * footers, and checks the request sent and the cards the page holds.
 */
package com.qq.reader.module.sns.bookcomment.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.module.sns.bookcomment.card.CommentSquareAuthorSayNewCard;
import com.xx.reader.R;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import server.StandIn;

/** The comment square that the discover qurl and the find page open asks for its stream and lists the cards the stream's styles name. */
@RunWith(RobolectricTestRunner.class)
public class CommentSquareTest {

    @Test
    public void commentSquareListsTheStreamsCards() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // goCommentZone with two null arguments returns true; Robolectric records the started
        // intent instead of launching it, and the test reads it back.
        assertTrue(JumpActivityUtil.goCommentZone(from, null, null));
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals(NewBookCommentSquareActivity.class.getName(), next.getComponent().getClassName());
        // The server is opened before the square is built, so the stream request made while it
        // loads is answered.
        try (StandIn server = new StandIn()) {
            NewBookCommentSquareActivity square = Robolectric.buildActivity(NewBookCommentSquareActivity.class, next).setup().get();
            // the tab pager loads its shown page a moment after it is laid out
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            CommentSquareFeedStreamFragment feed = null;
            // If several fragments match, the last one wins; the assertion message lists all
            // fragments when none do.
            for (Fragment f : square.getSupportFragmentManager().getFragments()) {
                if (f instanceof CommentSquareFeedStreamFragment) {
                    feed = (CommentSquareFeedStreamFragment) f;
                }
            }
            assertTrue(square.getSupportFragmentManager().getFragments().toString(), feed != null);
            final CommentSquareFeedStreamFragment page = feed;
            ListView list = page.getView().findViewById(R.id.list_layout);
            // Rows are the adapter count minus header and footer views, so 2 means exactly two
            // card rows.
            StandIn.await(() -> list.getAdapter() != null
                    && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);
            // The first page is asked for with cursor 0 and page position 0,0,0.
            assertTrue(server.requests.toString(), server.requests.stream()
                    .anyMatch(r -> r.contains("book/comment/square/?cursor=0&pageposition=0,0,0")));
            // the entry of style 0, which no card takes, makes none
            assertEquals(2, page.mHoldPage.getCards().size());
            // The first card is the author-say card, built from the stream's first style.
            assertTrue(page.mHoldPage.getCards().get(0) instanceof CommentSquareAuthorSayNewCard);
            assertEquals(View.VISIBLE, list.getVisibility());
            assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        }
    }
}
