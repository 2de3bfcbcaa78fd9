/*
 * Drives the store's secondary screens end to end under Robolectric. Each test starts the launcher
 * and reaches a screen by tapping a store entry or running an app URL, then checks what the
 * StandIn server fed that screen. A tap only records an Intent, so open turns that Intent into a
 * resumed Activity before anything is read. The texts helpers collect the strings of visible
 * TextViews so the checks can match by substring.
 */
package com.xx.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qq.reader.activity.MainActivity;
import com.qq.reader.activity.WebBrowserForContents;
import com.qq.reader.common.qurl.URLCenter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import server.StandIn;

/** The store's rank, category and library pages, the book list square and the topic list, opened as a user opens them, show the servers' items and their title bars' pictures; a help question opens its help page. */
@RunWith(RobolectricTestRunner.class)
public class StorePagesTest {

    /**
     * Depth-first walk that returns at any view that is not VISIBLE, so text inside hidden or gone
     * subtrees never reaches the list. It appends each TextView's text in child order.
     */
    private static void texts(View view, List<String> into) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            into.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }

    private static List<String> texts(Activity activity) {
        List<String> all = new ArrayList<>();
        texts(activity.getWindow().getDecorView(), all);
        return all;
    }

    /**
     * Substring match, so a title still counts when a row shows it with other words around it.
     */
    private static boolean shows(Activity activity, String part) {
        return texts(activity).stream().anyMatch(text -> text.contains(part));
    }

    /** Opens the store tab and taps its navigation entry with the text; the screen it starts. */
    private static Activity tapStoreEntry(String entry) throws Exception {
        MainActivity main = (MainActivity) StartTest.startLauncher();
        main.goOtherTabWithOutUser("bookweb_recommend_tab");
        // Waits until the entry's text is on screen before searching for it, since it may not be
        // drawn right after the tab switch.
        StandIn.await(() -> shows(main, entry));
        ArrayList<View> found = new ArrayList<>();
        main.getWindow().getDecorView().findViewsWithText(found, entry, View.FIND_VIEWS_WITH_TEXT);
        View tapped = found.get(0);
        // The matched view is often a bare label, so this climbs parents to the first view with a
        // click listener, the one a finger tap would reach.
        while (!tapped.hasOnClickListeners()) {
            tapped = (View) tapped.getParent();
        }
        tapped.performClick();
        return open(main);
    }

    private static Activity open(Activity from) throws Exception {
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        // Robolectric does not launch started activities itself, so this takes the Intent the last
        // tap or URL queued. It builds the class that Intent names, and setup drives it through
        // create, start and resume.
        Activity shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // Runs work posted to the main thread during setup, such as the first layout, before the
        // caller inspects the screen.
        ShadowLooper.idleMainLooper();
        return shown;
    }

    @Test
    public void rankEntryShowsTheBoardsAndTheFirstBoardsBooks() throws Exception {
        // StandIn is closed when the block ends, whether the assertions pass or throw.
        try (StandIn server = new StandIn()) {
            Activity rank = tapStoreEntry("排行");
            StandIn.await(() -> shows(rank, "山海长歌"));
            List<String> shown = texts(rank);
            // Passing the whole text list as the message shows what was on screen when the check
            // fails.
            assertTrue(shown.toString(), shown.contains("男生") && shown.contains("新书榜") && shows(rank, "山海长歌") && shows(rank, "青石巷"));
            // A non-null result for the rank path with cId=41, tabId=1 and pagestamp=1 shows that
            // the first board's first page was asked for.
            assertTrue(server.request("/rank/listDispatch?cId=41&tabId=1&pagestamp=1") != null);
        }
    }

    @Test
    public void categoryEntryAndLibraryShowTheirBooksAndCategories() throws Exception {
        try (StandIn server = new StandIn()) {
            Activity category = tapStoreEntry("分类");
            StandIn.await(() -> shows(category, "云上书院"));
            assertTrue(texts(category).toString(), shows(category, "星河旅人") && shows(category, "云上书院"));
            assertTrue(server.request("/book/stack/search?action=tagV2&actionId=1") != null);
            // getCurrent resolves a state-list drawable to its active layer. A GradientDrawable
            // there would be a plain shape instead of the back button's picture.
            assertFalse(((ImageView) category.findViewById(R.id.profile_header_left_back)).getDrawable().getCurrent() instanceof GradientDrawable);

            // The library screen is started from the category page, so open reads the queued
            // Intent from that activity, not from main.
            MainBridge.jumpToBookLibrary(category);
            Activity library = open(category);
            StandIn.await(() -> shows(library, "都市"));
            assertTrue(texts(library).toString(), shows(library, "幻想") && shows(library, "都市"));
        }
    }

    @Test
    public void bookListEntryOpensTheSquareWithItsTitleBackAndSearch() throws Exception {
        try (StandIn server = new StandIn()) {
            Activity square = tapStoreEntry("书单");
            assertEquals("书单广场", ((TextView) square.findViewById(R.id.profile_header_title)).getText().toString());
            for (int id : new int[] {R.id.profile_header_left_back, R.id.profile_header_right_collect, R.id.profile_header_right_image}) {
                assertFalse(((ImageView) square.findViewById(id)).getDrawable().getCurrent() instanceof GradientDrawable);
            }
        }
    }

    @Test
    public void aHelpQuestionOpensTheHelpCentresPageOfThatQuestion() throws Exception {
        MainActivity main = (MainActivity) StartTest.startLauncher();
        // excuteURL must report the scheme URL as handled, and its qid=3 must become the web
        // page's id=3.
        assertTrue(URLCenter.excuteURL(main, "uniteqqreader://nativepage/helpcenter/detail?qid=3"));
        WebBrowserForContents web = (WebBrowserForContents) open(main);
        assertEquals("https://h5.web.example/helpCenter/detail?id=3", Shadows.shadowOf(web.mWebPage.getSystemWebView()).getLastLoadedUrl());
    }

    @Test
    public void topicListLoadsItsSecondPageOnceAndStops() throws Exception {
        try (StandIn server = new StandIn()) {
            MainActivity main = (MainActivity) StartTest.startLauncher();
            assertTrue(URLCenter.excuteURL(main, "uniteqqreader://nativepage/topic/replylist?tid=7&ctype=8"));
            Activity topics = open(main);
            StandIn.await(() -> shows(topics, "书里的城市"));
            // the list rests at its end: no further page is asked for
            for (int i = 0; i < 40; i++) {
                // Forty rounds of 50 ms give about two seconds of real time, and the main looper
                // is drained after each round. A late extra page request would therefore be
                // recorded before the requests are counted.
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            List<String> asked = new ArrayList<>();
            server.requests.stream().filter(r -> r.contains("topic/comment/topic/list")).forEach(asked::add);
            // Exactly two list requests are expected: the first has no pagestamp and the second
            // asks for pagestamp=2. A third request would mean paging did not stop.
            assertEquals(asked.toString(), 2, asked.size());
            assertTrue(asked.toString(), !asked.get(0).contains("pagestamp") && asked.get(1).contains("pagestamp=2"));
            ListView list = topics.findViewById(R.id.list_layout);
            // The adapter count includes header and footer views, so subtracting both leaves only
            // the topic rows.
            assertEquals(4, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        }
    }
}
