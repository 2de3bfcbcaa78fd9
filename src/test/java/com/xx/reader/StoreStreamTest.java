/*
 * Checks the bookstore fragment's recycler list under Robolectric. One test counts the index
 * cards, scrolls to the end and reads the recommend-stream books appended after those cards. The
 * other test saves a reading record and a last-read book id before opening the tab, then checks
 * that the bottom bar offers to continue that book. store locates the fragment by searching the
 * fragment tree, because it can sit under a child fragment manager.
 */
package com.xx.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qq.reader.activity.MainActivity;
import com.xx.reader.bookreader.ContentKVConfig;
import com.xx.reader.bookshelf.db.OnlineTagHandle;
import com.xx.reader.bookshelf.model.OnlineTag;
import com.xx.reader.main.bookstore.view.ContinueLastReadView;
import com.xx.reader.main.bookstore.BookstoreFragment;
import com.xx.reader.main.bookstore.bean.BookInfo;
import com.xx.reader.main.bookstore.item.InfoStreamSingleBookViewBindItem;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import server.StandIn;

/**
 * The store tab's index page, scrolled to its end by the user, asks for the recommend stream and shows its books after
 * the index cards; the book read last is offered to continue at the bottom.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreStreamTest {

    /**
     * Depth-first search over each fragment and its child fragments. It returns the first
     * BookstoreFragment found, or null when none is attached.
     */
    private static BookstoreFragment store(FragmentManager manager) {
        for (Fragment fragment : manager.getFragments()) {
            BookstoreFragment found = fragment instanceof BookstoreFragment ? (BookstoreFragment) fragment : store(fragment.getChildFragmentManager());
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void scrollingToTheEndOfTheIndexLoadsTheStream() throws Exception {
        try (StandIn server = new StandIn()) {
            MainActivity main = (MainActivity) StartTest.startLauncher();
            main.goOtherTabWithOutUser("bookweb_recommend_tab");
            ShadowLooper.idleMainLooper();
            BookstoreFragment store = store(main.getSupportFragmentManager());
            StandIn.await(() -> store.mAdapter.getData().size() > 0);
            // Number of cards present before any scrolling; the stream's books are appended after
            // this position.
            int index = store.mAdapter.getData().size();
            // The stream must not be requested before the user scrolls.
            assertFalse(server.requests.stream().anyMatch(r -> r.contains("recommend/query")));

            RecyclerView list = store.mPageFrameView.recyclerView;
            // Ten steps of 300 px, about 3000 px in all, each followed by draining the main looper
            // so that scroll listeners run.
            for (int i = 0; i < 10; i++) {
                list.scrollBy(0, 300);
                ShadowLooper.idleMainLooper();
            }
            server.request("/xxsy/bookstore/recommend/query?type=1");
            StandIn.await(() -> store.mAdapter.getData().size() >= index + 3);
            // Each of the first three appended items is cast to the single-book stream item. Any
            // other item type there throws ClassCastException and fails the test.
            List<String> stream = store.mAdapter.getData().stream().skip(index)
                    .map(item -> ((BookInfo) ((InfoStreamSingleBookViewBindItem) item).getItemData()).getBookName())
                    .limit(3).collect(Collectors.toList());
            assertEquals(List.of("长河落日", "风起青萍", "灯下书"), stream);
        }
    }

    @Test
    public void theBookReadLastIsOfferedToContinue() throws Exception {
        OnlineTag tag = new OnlineTag("880003", "", 1000L).setBookName("长河落日");
        try (StandIn server = new StandIn()) {
            MainActivity main = (MainActivity) StartTest.startLauncher();
            // The record and the last-read id are stored after the launcher starts and before the
            // tab opens, so both are in place when the tab first builds.
            OnlineTagHandle.getInstance().saveTag(tag);
            ContentKVConfig.INSTANCE.setLastReadOrTtsBookId("880003");
            main.goOtherTabWithOutUser("bookweb_recommend_tab");
            ShadowLooper.idleMainLooper();
            BookstoreFragment store = store(main.getSupportFragmentManager());
            FrameLayout bar = store.mPageFrameView.getBottomBarContainer();
            // Advances the main looper's clock by one second, so work posted with a delay of up to
            // that long runs before the bar is checked.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertTrue(bar.getChildAt(0) instanceof ContinueLastReadView);
            assertEquals(View.VISIBLE, bar.getVisibility());
        } finally {
            // Deletes the saved tag even when an assertion throws, so the stored record does not
            // carry into other tests.
            OnlineTagHandle.getInstance().deleteTag(tag);
        }
    }
}
