/*
 * Parses a free channel tab, checks that FeedTabFragmentManager maps it to FeedFreeFragment, and
 * hosts that fragment in an activity against a StandIn server. After dispatchShow, one test waits
 * for the free-books request and for at least one card in the list. The other replaces the page's
 * cards with a first card, a book and a refresh card, then removes the book through doFunction and
 * expects only the first card to remain. Both depend on configureTab setting the tab's class and
 * arguments before the fragment is built.
 */
package com.qq.reader.module.feed.subtab.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qweb.fragment.BaseFragment;
import com.qq.reader.module.feed.activity.tabfragment.FeedTabInfo;
import com.qq.reader.module.feed.card.FeedInfoStreamSingleBookCard;
import com.qq.reader.module.feed.card.FeedRecommendRefreshCard;
import com.qq.reader.module.feed.loader.FeedTabFragmentManager;
import com.qq.reader.module.feed.loader.FeedTabInfoHandler;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import server.StandIn;

/**
 * A free channel of the feed's tab list (page type 7, tab type 3) opens FeedFreeFragment on the
 * page pn_feed_free, which loads the free books and shows the answer's styled entries as cards.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedFreeFragmentTest {


    /**
     * The list may wrap its adapter in a HeaderViewListAdapter; unwrapping it counts only cards,
     * not headers or footers, and a missing adapter counts as 0.
     */
    private static int cardCount(ListView list) {
        ListAdapter adapter = list.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter == null ? 0 : adapter.getCount();
    }

    @Test
    public void freeChannelLoadsTheFreeBooksIntoItsCards() throws Exception {
        List<FeedTabInfo> tabs = FeedTabInfoHandler.createDefaultParser().parseTabs(new JSONObject(
                "{\"feedTabs\":[{\"id\":\"100020\",\"title\":\"免费\",\"pageType\":7,\"tabType\":3,\"pageUrl\":\"free\"}]}"));
        FeedTabInfo tab = tabs.get(0);
        // configureTab must succeed, because it fills tab.cls and tab.args, which the fragment is
        // built from below.
        assertTrue(FeedTabFragmentManager.configureTab(tab));
        assertEquals(FeedFreeFragment.class, tab.cls);

        try (StandIn server = new StandIn()) {
            FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            // The fragment is created by reflection from the class the manager chose, as the feed
            // does, not by calling its constructor.
            BaseFragment fragment = (BaseFragment) tab.cls.newInstance();
            fragment.setHashArguments(tab.args);
            // commitNow adds the fragment synchronously, so its view exists on the next line.
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
            // Showing the fragment is what starts its load; without dispatchShow no request is
            // expected.
            fragment.dispatchShow();

            // The request goes out asynchronously, so the test waits for it and then asserts with
            // the request log as the failure message.
            StandIn.await(() -> server.requests.stream().anyMatch(r -> r.contains("select/newuserfree")));
            assertTrue(server.requests.toString(), server.requests.stream().anyMatch(r -> r.contains("select/newuserfree")));
            ListView list = fragment.getView().findViewById(com.xx.reader.R.id.list_layout);
            // Cards arrive after the answer is parsed, so the list is awaited again before
            // counting.
            StandIn.await(() -> cardCount(list) > 0);
            assertTrue(cardCount(list) > 0);
        }
    }

    @Test
    public void removingTheCardBeforeTheLastRefreshCardDropsThatRefreshCard() throws Exception {
        List<FeedTabInfo> tabs = FeedTabInfoHandler.createDefaultParser().parseTabs(new JSONObject(
                "{\"feedTabs\":[{\"id\":\"100020\",\"title\":\"免费\",\"pageType\":7,\"tabType\":3,\"pageUrl\":\"free\"}]}"));
        FeedTabInfo tab = tabs.get(0);
        assertTrue(FeedTabFragmentManager.configureTab(tab));

        try (StandIn server = new StandIn()) {
            FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            FeedFreeFragment fragment = (FeedFreeFragment) tab.cls.newInstance();
            fragment.setHashArguments(tab.args);
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
            fragment.dispatchShow();
            ListView list = fragment.getView().findViewById(com.xx.reader.R.id.list_layout);
            // Waiting for the first load keeps it from refilling the card list after the test has
            // replaced it.
            StandIn.await(() -> cardCount(list) > 0);

            // The user removes a book that sits between the first card and a refresh card.
            List<BaseCard> cards = fragment.mHoldPage.getCards();
            // The loaded first card is kept so the result can be compared with it by identity.
            BaseCard first = cards.get(0);
            FeedInfoStreamSingleBookCard book = new FeedInfoStreamSingleBookCard(fragment.mHoldPage, "book", 0, 0, 0);
            cards.clear();
            cards.add(first);
            cards.add(book);
            // The list is now first card, book, refresh card; the book is the card just before the
            // last refresh card.
            cards.add(new FeedRecommendRefreshCard(fragment.mHoldPage, ""));
            Bundle remove = new Bundle();
            // This action key tells doFunction to remove the card passed under "object".
            remove.putString("KEY_ACTION", "action_feed_recommend_info_flow_remove");
            remove.putSerializable("object", book);
            fragment.doFunction(remove);

            // Besides the book, the refresh card that followed it is gone too, leaving only the
            // first card.
            assertEquals(1, cards.size());
            assertEquals(first, cards.get(0));
        }
    }
}
