/*
 * goBookListWithBook builds an Intent for the bookstore second page, and the test builds
 * NativeBookStoreSecondpageActivity from it inside a StandIn block. The activity's current
 * fragment holds the page, which loads through the server. The test waits until that page holds
 * two cards, then checks the request parameters, the page's type and its first card.
 */
package com.qq.reader.module.bookstore.qnative.page.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.module.booklist.square.card.BookListSquareCommonCard;
import com.qq.reader.module.bookstore.qnative.activity.NativeBookStoreSecondpageActivity;
import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StandIn;

/** The book-list-with-book opener (qurl booklist/bookListWithIt) opens the page of the book lists that hold the book and fills it from the server. */
@RunWith(RobolectricTestRunner.class)
public class NativeServerBookListIncludeThisBookPageTest {

    private static final String ANSWER = "{\"booksheetInfos\":{\"pagestamp\":5,\"bookSheet\":["
            + "{\"id\":201,\"sheetName\":\"夜读\",\"sheetIntro\":\"好书\",\"creator\":{\"name\":\"甲\",\"icon\":\"\"},"
            + "\"storeNum\":\"3\",\"bookNum\":2,\"bids\":[{\"bid\":11,\"type\":1},{\"bid\":12,\"type\":1}]},"
            + "{\"id\":202,\"sheetName\":\"晨读\",\"sheetIntro\":\"\",\"creator\":{\"name\":\"乙\",\"icon\":\"\"},"
            + "\"storeNum\":\"0\",\"bookNum\":1,\"bids\":[{\"bid\":11,\"type\":1}]}]}}";

    /**
     * Returns null while the current fragment is missing or not a NativePageFragment, so the wait
     * below can call it before the fragment exists.
     */
    private static NativePageFragment shownPage(NativeBookStoreSecondpageActivity screen) {
        Fragment fragment = screen.getCurFragment();
        return fragment instanceof NativePageFragment ? (NativePageFragment) fragment : null;
    }

    @Test
    public void theOpenerShowsTheBookListsThatHoldTheBook() throws Exception {
        try (StandIn server = new StandIn()) {
            Activity from = Robolectric.buildActivity(Activity.class).setup().get();
            // The arguments are the book ID 11, then 1 and 2; the request checked below must carry
            // bid=11 and dataType=2.
            assertTrue(JumpActivityUtil.goBookListWithBook(from, "11", "1", "2", null));
            Intent intent = shadowOf(from).getNextStartedActivity();
            final NativeBookStoreSecondpageActivity screen =
                    Robolectric.buildActivity(NativeBookStoreSecondpageActivity.class, intent).setup().get();

            // shownPage is called again for each check, as the fragment and its held page may not
            // exist yet; the condition holds only once both exist and the page has two cards.
            StandIn.await(() -> shownPage(screen) != null && shownPage(screen).mHoldPage != null
                    && shownPage(screen).mHoldPage.getCards().size() == 2);
            // The request list is the failure message, so a miss shows every request the server
            // saw; at least one request must hold the path, bid=11 and dataType=2.
            assertTrue(server.requests.toString(), server.requests.stream().anyMatch(
                    r -> r.contains("book/list/include/this/book") && r.contains("bid=11") && r.contains("dataType=2")));
            NativePageFragment page = shownPage(screen);
            assertTrue(page.mHoldPage instanceof NativeServerBookListIncludeThisBookPage);
            assertEquals(2, page.mHoldPage.getCards().size());
            assertTrue(page.mHoldPage.getCards().get(0) instanceof BookListSquareCommonCard);
            // The first card's ID must be 201, compared as a String.
            assertEquals("201", page.mHoldPage.getCards().get(0).getCardId());
        }
    }
}
