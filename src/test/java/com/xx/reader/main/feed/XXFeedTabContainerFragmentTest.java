/*
 * Adds the feed container fragment to a host activity while StandIn answers its requests, then
 * steps it through the first page, a load more and two clicks on the same ceiling tag. After each
 * step it waits on the adapter, or on the request log and the loading view. It then checks the
 * query strings sent and the item types at positions 0 to 2.
 */
package com.xx.reader.main.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.xx.reader.R;
import com.xx.reader.main.feed.item.FeedBookViewBindItem;
import com.xx.reader.main.feed.item.FeedCardViewBindItem;
import com.xx.reader.main.feed.item.FeedTagRowViewBindItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StandIn;

/**
 * The feed tab loads its first screen, then its info stream with the tag list between the two; a
 * tag picked at the top loads that tag's stream below the tag list, and picking it again takes it back.
 */
@RunWith(RobolectricTestRunner.class)
public class XXFeedTabContainerFragmentTest {

    @Test
    public void theFeedShowsItsCardsThenTheTagsAndTheStreamOfThePickedTag() throws Exception {
        try (StandIn server = new StandIn()) {
            FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            XXFeedTabContainerFragment fragment = new XXFeedTabContainerFragment();
            fragment.setArguments(new Bundle());
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
            // First load: a feedList request with page=1 must be sent, and position 0 must hold a
            // card item.
            StandIn.await(() -> fragment.mAdapter.getData().size() > 0);
            assertTrue(server.requests.toString(), server.requests.stream().anyMatch(r -> r.contains("book/select/feedList?page=1")));
            assertTrue(fragment.mAdapter.getData().get(0) instanceof FeedCardViewBindItem);

            // Load more is called directly; waiting for exactly 3 items expects one tag row and
            // one book to follow the card.
            fragment.onLoadMoreRequested();
            StandIn.await(() -> fragment.mAdapter.getData().size() == 3);
            // A tagList request with an empty actionTag and pagestamp=1 shows the stream was first
            // asked for without a tag.
            assertTrue(server.requests.toString(), server.requests.stream().anyMatch(r -> r.contains("book/select/tagList?action=tag&actionTag=&pagestamp=1")));
            assertTrue(fragment.mAdapter.getData().get(1) instanceof FeedTagRowViewBindItem);
            assertTrue(fragment.mAdapter.getData().get(2) instanceof FeedBookViewBindItem);
            // The ceiling container must hold two children, with 都市 at index 1; index 0 is not
            // checked.
            LinearLayout ceiling = fragment.requireView().findViewById(R.id.llCellingTabContainer);
            assertEquals(2, ceiling.getChildCount());
            assertEquals("都市", ((TextView) ceiling.getChildAt(1)).getText().toString());

            // The request count before the click marks where the requests caused by that click
            // begin.
            int asked = server.requests.size();
            ceiling.getChildAt(1).performClick();
            assertTrue(ceiling.getChildAt(1).isSelected());
            // Waits both for a new request and for the loading view to be gone, so the list is
            // read only after the tag's stream has come in.
            StandIn.await(() -> server.requests.size() > asked && fragment.mPageFrameView.loadingView.getVisibility() == View.GONE);
            assertTrue(server.requests.toString(), server.requests.subList(asked, server.requests.size()).stream().anyMatch(r -> r.contains("actionTag=8&pagestamp=1")));
            // The size stays 3 and the tag row stays at 1, so only the stream below the tags was
            // replaced; that stream was asked for with actionTag=8.
            assertEquals(3, fragment.mAdapter.getData().size());
            assertTrue(fragment.mAdapter.getData().get(1) instanceof FeedTagRowViewBindItem);

            // A second click on the picked tag takes the pick back: the stream without a tag loads below the tags.
            int again = server.requests.size();
            ceiling.getChildAt(1).performClick();
            assertFalse(ceiling.getChildAt(1).isSelected());
            StandIn.await(() -> server.requests.size() > again && fragment.mPageFrameView.loadingView.getVisibility() == View.GONE);
            // An empty actionTag again, looked for only among the requests made after the second
            // click.
            assertTrue(server.requests.toString(), server.requests.subList(again, server.requests.size()).stream().anyMatch(r -> r.contains("actionTag=&pagestamp=1")));
            assertEquals(3, fragment.mAdapter.getData().size());
        }
    }
}
