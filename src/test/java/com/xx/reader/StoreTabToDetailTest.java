/*
 * Exercises the store tab's cards and the book detail page under Robolectric, with StandIn serving
 * the data. Tests find cards by searching the window for known texts, then climb parents to a
 * clickable view or to the row directly under the RecyclerView. They scroll as a user would and
 * drain the main looper after each step so that binding and requests finish. storeRow and showsAll
 * are shared by the card tests: the first brings a card's row to the top of the list, and the
 * second requires each text to be actually shown, not merely present in the view tree.
 */
package com.xx.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qq.reader.activity.MainActivity;
import com.qq.reader.pageframe.QuickRecyclerViewAdapter;
import com.xx.reader.bookstore.detail.BookDetailActivity;
import com.xx.reader.bookstore.detail.items.CommonBookClubListItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import server.StandIn;

/** The store tab shows its cards with the stand-in's books, and a book opens its own detail page. */
@RunWith(RobolectricTestRunner.class)
public class StoreTabToDetailTest {

    @Test
    public void storeTabShowsTheDataBooksAndABookOpensItsDetail() throws Exception {
        try (StandIn server = new StandIn()) {
            MainActivity main = (MainActivity) StartTest.startLauncher();
            main.goOtherTabWithOutUser("bookweb_recommend_tab");
            ArrayList<View> found = new ArrayList<>();
            // findViewsWithText appends without clearing the list. await stops at the first poll
            // that finds a match, so found holds only that poll's matches.
            StandIn.await(() -> {
                main.getWindow().getDecorView().findViewsWithText(found, "星河旅人", View.FIND_VIEWS_WITH_TEXT);
                return !found.isEmpty();
            });
            assertNotNull(server.request("/xxsy/bookstore/index"));
            // The title must appear exactly once across the window at that moment.
            assertEquals(1, found.size());

            ((View) found.get(0).getParent()).performClick();
            // The title's parent is treated as the book cell. Its click only queues an Intent,
            // which must name BookDetailActivity.
            Intent next = Shadows.shadowOf(main).getNextStartedActivity();
            assertEquals(BookDetailActivity.class.getName(), next.getComponent().getClassName());
            Activity detail = Robolectric.buildActivity(BookDetailActivity.class, next).setup().get();
            StandIn.await(() -> detail.findViewById(R.id.book_detail_base_book_title) != null);
            assertNotNull(server.request("/xxsy/book/detail?cbid=1001"));
            assertEquals("星河旅人", ((TextView) detail.findViewById(R.id.book_detail_base_book_title)).getText().toString());
            assertEquals("林舟", ((TextView) detail.findViewById(R.id.book_detail_base_book_author)).getText().toString());

            // the detail is one page: scrolled to its end, it shows its rows once and asks for the detail once
            RecyclerView list = detail.findViewById(R.id.book_detail_list_layout);
            // Waits until a book club row is in the adapter, so the rows are counted only after
            // the detail's data has been bound.
            StandIn.await(() -> ((QuickRecyclerViewAdapter) list.getAdapter()).getData().stream().anyMatch(row -> row instanceof CommonBookClubListItem));
            int rows = list.getAdapter().getItemCount();
            // Ten scrolls of 2000 px with real-time pauses give any load-more trigger both the
            // scroll distance and the time to fire. The row count must still be unchanged and the
            // detail must have been requested exactly once.
            for (int i = 0; i < 10; i++) {
                list.scrollBy(0, 2000);
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            assertEquals(rows, list.getAdapter().getItemCount());
            assertEquals(1, server.requests.stream().filter(r -> r.contains("/xxsy/book/detail?cbid=1001")).count());
        }
    }

    @Test
    public void theLimitCardPrintsEachBooksPrice() throws Exception {
        try (StandIn server = new StandIn()) {
            MainActivity main = (MainActivity) StartTest.startLauncher();
            main.goOtherTabWithOutUser("bookweb_recommend_tab");
            ArrayList<View> lists = new ArrayList<>();
            StandIn.await(() -> {
                main.getWindow().getDecorView().findViewsWithText(lists, "新书抢先", View.FIND_VIEWS_WITH_TEXT);
                return !lists.isEmpty();
            });
            View row = lists.get(0);
            // Climbs from the text to the direct child of a RecyclerView, so the list holding the
            // index cards is found without knowing its id.
            while (!(row.getParent() instanceof RecyclerView)) {
                row = (View) row.getParent();
            }
            RecyclerView list = (RecyclerView) row.getParent();
            // the limit card is the index's last card
            list.scrollToPosition(list.getAdapter().getItemCount() - 2);
            ShadowLooper.idleMainLooper();
            List<String> prices = new ArrayList<>();
            // A price counts only when its first match is shown on screen, so a price that is
            // bound but off-screen fails. The result keeps the array's order, so the equality
            // check requires all four prices.
            for (String price : new String[]{"560币", "420币", "380币", "300币"}) {
                ArrayList<View> found = new ArrayList<>();
                list.findViewsWithText(found, price, View.FIND_VIEWS_WITH_TEXT);
                if (!found.isEmpty() && found.get(0).isShown()) {
                    prices.add(price);
                }
            }
            assertEquals(List.of("560币", "420币", "380币", "300币"), prices);
        }
    }

    /** The store tab's row (a child of its list) that holds the text, scrolled into view as a user scrolls. */
    private static View storeRow(MainActivity main, String text) throws Exception {
        ArrayList<View> found = new ArrayList<>();
        StandIn.await(() -> {
            // The new-book card's title only serves to find the index list; the requested text is
            // searched for afterwards.
            main.getWindow().getDecorView().findViewsWithText(found, "新书抢先", View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        });
        View row = found.get(0);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        RecyclerView list = (RecyclerView) row.getParent();
        // Tries up to 60 steps of 50 px, about 3000 px in all. If the text never appears, found
        // stays empty and get(0) below throws, which fails the test.
        for (int i = 0; i < 60; i++) {
            found.clear();
            list.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                break;
            }
            list.scrollBy(0, 50);
            ShadowLooper.idleMainLooper();
        }
        row = found.get(0);
        // Climbs to the list's direct child, which is the card's row.
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        // Scrolling by the row's top offset moves the row to the list's top edge, so the whole
        // card is laid out for later checks.
        list.scrollBy(0, row.getTop());
        ShadowLooper.idleMainLooper();
        return row;
    }

    private static boolean showsAll(View row, String... texts) {
        for (String text : texts) {
            ArrayList<View> found = new ArrayList<>();
            row.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            // isShown requires every ancestor to be visible, so a text in a hidden part of the row
            // counts as missing. With no texts given, the method returns true.
            if (found.isEmpty() || !found.get(0).isShown()) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void theRankCardShowsTheBooksOfBothBoards() throws Exception {
        try (StandIn server = new StandIn()) {
            MainActivity main = (MainActivity) StartTest.startLauncher();
            main.goOtherTabWithOutUser("bookweb_recommend_tab");
            View card = storeRow(main, "畅销榜");
            StandIn.await(() -> showsAll(card, "山海长歌", "青石巷", "北境来信", "少年游"));
            assertTrue(showsAll(card, "山海长歌", "青石巷", "北境来信", "少年游"));
            ArrayList<View> tab = new ArrayList<>();
            card.findViewsWithText(tab, "新书榜", View.FIND_VIEWS_WITH_TEXT);
            // Switching to the other board's tab should rebind the same card with that board's
            // four books.
            tab.get(0).performClick();
            StandIn.await(() -> showsAll(card, "夜航船", "云上书院", "海潮之声", "长河落日"));
            assertTrue(showsAll(card, "夜航船", "云上书院", "海潮之声", "长河落日"));
        }
    }

    @Test
    public void theLimitCardShowsItsCountdownOnAReusedRow() throws Exception {
        try (StandIn server = new StandIn()) {
            MainActivity main = (MainActivity) StartTest.startLauncher();
            main.goOtherTabWithOutUser("bookweb_recommend_tab");
            View newBook = storeRow(main, "新书抢先");
            // with no view cache a row scrolled away goes straight to the pool, so the limit card takes the
            // new-book card's row (both cards have the same layout), whose countdown was hidden until now
            ((RecyclerView) newBook.getParent()).setItemViewCacheSize(0);
            View limit = storeRow(main, "限时免费");
            // assertSame proves the limit card is bound onto the exact View object the new-book
            // card used. Any visibility state left over from that binding would therefore show up
            // here.
            assertSame(newBook, limit);
            View time = limit.findViewById(R.id.timeView);
            // The countdown must be shown and have a non-zero height, so a countdown left hidden
            // or collapsed by the earlier binding fails.
            assertTrue(time.isShown() && time.getHeight() > 0);
            StringBuilder shown = new StringBuilder();
            // Joins day number, day label, hour number, hour label, minute number and minute label
            // in that order. A two-day countdown gives 2天0时0分.
            for (int id : new int[]{R.id.day_num, R.id.day, R.id.hour_num, R.id.hour, R.id.min_num, R.id.min}) {
                shown.append(((TextView) time.findViewById(id)).getText());
            }
            assertEquals("2天0时0分", shown.toString());
        }
    }

    @Test
    public void aBooksWeChatShareReachesWeChatWithItsCover() throws Exception {
        try (StandIn server = new StandIn()) {
            MainActivity main = (MainActivity) StartTest.startLauncher();
            main.goOtherTabWithOutUser("bookweb_recommend_tab");
            ArrayList<View> found = new ArrayList<>();
            StandIn.await(() -> {
                main.getWindow().getDecorView().findViewsWithText(found, "星河旅人", View.FIND_VIEWS_WITH_TEXT);
                return !found.isEmpty();
            });
            ((View) found.get(0).getParent()).performClick();
            Activity detail = Robolectric.buildActivity(BookDetailActivity.class, Shadows.shadowOf(main).getNextStartedActivity()).setup().get();
            StandIn.await(() -> detail.findViewById(R.id.book_detail_base_book_title) != null
                    && "星河旅人".equals(((TextView) detail.findViewById(R.id.book_detail_base_book_title)).getText().toString()));
            // The title bar's more button opens the share sheet as a dialog, which is read back as
            // the latest dialog Robolectric recorded.
            detail.findViewById(R.id.book_detail_title_more).performClick();
            android.app.Dialog sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            ArrayList<View> weChat = new ArrayList<>();
            sheet.getWindow().getDecorView().findViewsWithText(weChat, "微信好友", View.FIND_VIEWS_WITH_TEXT);
            View way = weChat.get(0);
            // Climbs from the 微信好友 label to its first ancestor with a click listener, the tappable
            // share option.
            while (!way.hasOnClickListeners()) {
                way = (View) way.getParent();
            }
            way.performClick();
            // the share downloads the book's cover (a failed download ends in 出错了), then hands the share to WeChat,
            // which is not installed here
            TextView[] toast = {null};
            // The one-slot array lets the polling lambda pass the found TextView out, because a
            // lambda can only capture effectively final locals.
            StandIn.await(() -> {
                android.widget.Toast shown = org.robolectric.shadows.ShadowToast.getLatestToast();
                // The message is read from the toast's toast_msg view. A toast without that view
                // yields null, so polling continues.
                toast[0] = shown == null ? null : shown.getView().findViewById(R.id.toast_msg);
                return toast[0] != null;
            });
            assertEquals("未安装微信或微信版本过低，无法分享", toast[0].getText().toString());
        }
    }
}
