/*
 * Opens the book list square through JumpActivityUtil.goBookListSquare with "most_hot" and builds
 * the started intent into NativeBookListSquareActivity. The checks cover the three tabs, their
 * labels and the pager sitting on the third one. After letting the pager's delayed load run, the
 * test waits until the shown fragment's page holds two BookListSquareCommonCard cards from the
 * StandIn server. It then checks the tab request and the cards' ids in answer order.
 */
package com.qq.reader.module.booklist.square.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.module.booklist.square.card.BookListSquareCommonCard;
import com.xx.reader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import server.StandIn;

/** The book list square that goBookListSquare opens shows its three tabs, opens on the asked one and fills it with the server's book lists. */
@RunWith(RobolectricTestRunner.class)
public class NativeBookListSquareActivityTest {

    /**
     * Gives null while the current fragment is absent or of another type, so the await below can
     * poll it safely before the page is attached.
     */
    private static NativePageFragmentForBookListSquare shownPage(NativeBookListSquareActivity square) {
        Fragment fragment = square.getCurFragment();
        return fragment instanceof NativePageFragmentForBookListSquare ? (NativePageFragmentForBookListSquare) fragment : null;
    }

    @Test
    public void theSquareShowsItsTabsAndTheBookListsOfTheAskedTab() throws Exception {
        try (StandIn server = new StandIn()) {
            Activity from = Robolectric.buildActivity(Activity.class).setup().get();
            assertTrue(JumpActivityUtil.goBookListSquare(from, "most_hot", "", null));
            Intent intent = shadowOf(from).getNextStartedActivity();
            final NativeBookListSquareActivity square =
                    Robolectric.buildActivity(NativeBookListSquareActivity.class, intent).setup().get();

            assertEquals(3, square.mAdapter.getCount());
            assertEquals(View.VISIBLE, square.findViewById(R.id.common_tab_tabs_layout).getVisibility());
            // The tab strip's first child holds one view per tab, each with its own tab_text
            // label, so its child count must match the adapter's three pages.
            ViewGroup tabs = (ViewGroup) ((ViewGroup) square.findViewById(R.id.common_tab_tabs)).getChildAt(0);
            assertEquals(3, tabs.getChildCount());
            assertEquals("推荐", ((TextView) tabs.getChildAt(0).findViewById(R.id.tab_text)).getText().toString());
            assertEquals("最热", ((TextView) tabs.getChildAt(2).findViewById(R.id.tab_text)).getText().toString());
            // Pager index 2 is the third tab, labelled 最热, which is the one "most_hot" asked for.
            assertEquals(2, ((ViewPager) square.findViewById(R.id.common_tab_viewpager)).getCurrentItem());

            // The pager loads the shown tab's page a moment after it settles.
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            // The request check after this wait expects tab=3, the value that goes with pager
            // index 2; both cards must be present before their ids are read.
            StandIn.await(() -> shownPage(square) != null && shownPage(square).mHoldPage != null
                    && shownPage(square).mHoldPage.getCards().size() == 2);
            assertTrue(server.requests.toString(), server.requests.stream().anyMatch(r -> r.contains("book/list/square?tab=3")));
            NativePageFragmentForBookListSquare page = shownPage(square);
            assertEquals(2, page.mHoldPage.getCards().size());
            assertTrue(page.mHoldPage.getCards().get(0) instanceof BookListSquareCommonCard);
            // Card ids follow the order of the server's answer: 55 first, then 56.
            assertEquals("55", page.mHoldPage.getCards().get(0).getCardId());
            assertEquals("56", page.mHoldPage.getCards().get(1).getCardId());
        }
    }
}
