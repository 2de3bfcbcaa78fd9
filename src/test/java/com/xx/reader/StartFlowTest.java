/*
 * Drives the app's start under Robolectric as a new user meets it: the agreement and its trial
 * path, the tab bar, shelf actions, web screens, crash reporting and statistics upload. Tests that
 * need server answers run inside a StandIn server and check its recorded requests, bodies and
 * headers; the others start without one. Shelf tests clear and seed the bookmark database with
 * emptyShelf and book, then find rows by their text with row and top and wait for them with
 * StandIn.await. Login configuration, categories, dark mode and the default crash handler are set
 * back in finally blocks.
 */
package com.xx.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.qq.reader.activity.MainActivity;
import com.qq.reader.activity.VIPBrowser;
import com.qq.reader.activity.WebBrowser;
import com.qq.reader.activity.WebBrowserForContents;
import com.qq.reader.appconfig.Config;
import com.qq.reader.view.FixedWebView;
import com.xx.reader.app.TrailModeHandler;
import com.xx.reader.bookshelf.fragment.XXBookshelfFragment;
import com.xx.reader.bookshelf.db.BookmarkHandle;
import com.xx.reader.bookshelf.model.LocalMark;
import com.xx.reader.launch.CommonAgreementDialog;
import com.xx.reader.main.bookstore.BookstoreMainFragment;
import com.xx.reader.main.usercenter.XXUserCenterFragment;
import com.xx.reader.virtualcharacter.ui.VirtualCharacterFragment;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import server.StandIn;

/** The start as a new user meets it: the privacy agreement, the tabs, what runs after agreement. */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

    @Test
    public void firstStartShowsTheAgreementAndAgreeingKeepsItForTheNextStart() throws Exception {
        try (StandIn s = new StandIn()) {
            // Uses launch, after which the agreement dialog is left showing for the test to
            // answer.
            MainActivity main = (MainActivity) StartTest.launch();
            Dialog agreement = ShadowDialog.getLatestDialog();
            assertTrue(agreement instanceof CommonAgreementDialog);
            assertTrue(agreement.isShowing());
            assertEquals(View.VISIBLE, agreement.findViewById(R.id.rich_text_view).getVisibility());
            // the latest agreement text is asked for while it shows
            assertNotNull(s.request("user/adConfig"));
            assertFalse(Config.isProtocolAgreed());
            agreement.findViewById(R.id.agree).performClick();
            // The idle runs the dismissal and the work queued after the click before the agreed
            // state is checked.
            ShadowLooper.idleMainLooper();
            assertFalse(agreement.isShowing());
            assertTrue(Config.isProtocolAgreed());
            // after agreement the install attribution asks the server once
            assertNotNull(s.request("user/getDeepLink"));
            main.finish();
            StartTest.launch();
            // The second start showed no new dialog, so the latest dialog is still the first
            // agreement and the agreement is not asked again.
            assertSame(agreement, ShadowDialog.getLatestDialog());
        }
    }

    @Test
    public void refusingOffersTheTrialAndRefusingThatClosesTheApp() throws Exception {
        MainActivity main = (MainActivity) StartTest.launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.dont_agree).performClick();
        Dialog trial = ShadowDialog.getLatestDialog();
        assertTrue(trial.isShowing());
        trial.findViewById(R.id.dont_agree).performClick();
        assertTrue(main.isFinishing());
        assertFalse(Config.isProtocolAgreed());
        assertFalse(TrailModeHandler.INSTANCE.isTrailMode());
    }

    @Test
    public void eachTabOfTheTabBarShowsItsPageOverTheOthers() throws Exception {
        MainActivity main = (MainActivity) StartTest.startLauncher();
        ViewGroup bar = main.findViewById(R.id.main_tab_bar);
        // pages[i] is the fragment class expected behind tab i.
        Class<?>[] pages = {XXBookshelfFragment.class, BookstoreMainFragment.class, XXUserCenterFragment.class,
                VirtualCharacterFragment.class};
        // Ending on 0 checks a return to the first page after the other pages have covered it.
        for (int tab : new int[]{1, 2, 3, 0}) {
            bar.getChildAt(tab).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(tab, main.getmCurrentTabIndex());
            assertTrue(bar.getChildAt(tab).isSelected());
            Fragment page = main.getCurFragment();
            assertTrue(String.valueOf(page), pages[tab].isInstance(page));
            // Only fragments whose view sits in main_tab_content are tab pages, and each must be
            // on screen exactly when it is the current page; the fragment's text is the failure
            // message.
            for (Fragment other : main.getSupportFragmentManager().getFragments()) {
                if (other.getView() != null && other.getId() == R.id.main_tab_content) {
                    assertEquals(String.valueOf(other), other == page, shown(other.getView()));
                }
            }
        }
    }

    @Test
    public void theTrialDialogShowsItsPageFromTheAppsAssets() throws Exception {
        StartTest.launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.dont_agree).performClick();
        ShadowLooper.idleMainLooper();
        Dialog trial = ShadowDialog.getLatestDialog();
        // The app's WebView wraps a platform WebView, and it is that platform view whose
        // Robolectric shadow records the last loaded URL.
        android.webkit.WebView page = ((com.tencent.smtt.sdk.WebView) trial.findViewById(R.id.body_webview)).getSystemWebView();
        String url = Shadows.shadowOf(page).getLastLoadedUrl();
        assertEquals("file:///android_asset/terms/launch_trail_agreement.html", url);
        try (java.io.InputStream in = RuntimeEnvironment.getApplication().getAssets()
                .open(url.substring("file:///android_asset/".length()))) {
            assertTrue(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8).contains("试用"));
        }
    }

    @Test
    public void aShelfBookIsDeletedThroughTheDeleteDialogsButton() throws Exception {
        emptyShelf();
        BookmarkHandle.getInstance().addMark(book("/sdcard/a.txt", "甲书", 1000L, 1000L));
        BookmarkHandle.getInstance().addMark(book("/sdcard/b.txt", "乙书", 2000L, 2000L));
        signIn();
        try (StandIn s = new StandIn()) {
            MainActivity main = (MainActivity) StartTest.startLauncher();
            View list = main.findViewById(R.id.bookshelf_list);
            // Rows fill in asynchronously; top returns -1 until a TextView with that text is
            // shown.
            StandIn.await(() -> top(list, "甲书") >= 0 && top(list, "乙书") >= 0);
            row(list, "甲书").performLongClick();
            ShadowLooper.idleMainLooper();
            // The long press opens the more dialog, which is found by its fragment tag; its delete
            // item opens a confirm dialog, which is found the same way.
            androidx.fragment.app.DialogFragment more = (androidx.fragment.app.DialogFragment)
                    main.getSupportFragmentManager().findFragmentByTag("SingleBookMoreDialogFragment");
            more.getView().findViewById(R.id.ll_delete_book).performClick();
            ShadowLooper.idleMainLooper();
            androidx.fragment.app.DialogFragment confirm = (androidx.fragment.app.DialogFragment)
                    main.getSupportFragmentManager().findFragmentByTag("DeleteBookDialog");
            TextView delete = confirm.getView().findViewById(R.id.bs_dialog_delete_book_confirm);
            assertEquals("删除", delete.getText().toString());
            // A height above zero shows that the button was laid out and not only made visible.
            assertTrue(delete.isShown() && delete.getHeight() > 0);
            delete.performClick();
            // Deletion is asynchronous, so the test waits for the row to go, then requires the
            // book to be gone from the database while the other book stays in both the list and
            // the database.
            StandIn.await(() -> top(list, "甲书") < 0);
            assertEquals(-1, top(list, "甲书"));
            assertTrue(top(list, "乙书") >= 0);
            assertFalse(BookmarkHandle.getInstance().getAllMarks().stream().anyMatch(m -> "甲书".equals(m.getBookName())));
            assertTrue(BookmarkHandle.getInstance().getAllMarks().stream().anyMatch(m -> "乙书".equals(m.getBookName())));
        } finally {
            // Sets the login configuration back to signed out even when an assertion fails.
            signOut();
        }
    }

    @Test
    public void afterAgreementTheWebScreensOpenTheirPageAndRequestsCarryTheCommonHeaders() throws Exception {
        try (StandIn s = new StandIn()) {
            MainActivity main = (MainActivity) StartTest.startLauncher();
            // Both screens load the same page, which is served by the StandIn server.
            String page = s.server.address() + "/h5/vip/index.html";
            WebBrowser web = Robolectric.buildActivity(WebBrowser.class,
                    new Intent(main, WebBrowser.class).putExtra(WebBrowserForContents.WEB_CONTENT, page)).setup().get();
            VIPBrowser vip = Robolectric.buildActivity(VIPBrowser.class,
                    new Intent(main, VIPBrowser.class).putExtra("com.xx.reader.webbrowser.url", page)).setup().get();
            // The idle lets both screens start their loads before each last loaded URL is read.
            ShadowLooper.idleMainLooper();
            assertEquals(page, Shadows.shadowOf(web.mWebPage.getSystemWebView()).getLastLoadedUrl());
            FixedWebView vipPage = vip.findViewById(R.id.vip_webview);
            assertEquals(page, Shadows.shadowOf(vipPage.getSystemWebView()).getLastLoadedUrl());
            assertFalse(web.isFinishing() || vip.isFinishing());
            // the install attribution's request after agreement carries the common headers of the start's provider
            String request = s.request("user/getDeepLink");
            // s.headers is indexed like s.requests, so the position of the request string picks
            // its headers; indexOf takes the first equal entry.
            com.sun.net.httpserver.Headers headers = s.headers.get(s.requests.indexOf(request));
            assertEquals("android", headers.getFirst("platform"));
            assertEquals("0", headers.getFirst("youngerMode"));
            // Requires exactly 32 lowercase hex digits; the header's own value is the failure
            // message.
            assertTrue(headers.getFirst("qrsy"), headers.getFirst("qrsy").matches("[0-9a-f]{32}"));
            assertNotNull(headers.getFirst("traceId"));
        }
    }

    @Test
    public void shelfEditModeHidesTheTabBarUntilItIsDone() throws Exception {
        emptyShelf();
        BookmarkHandle.getInstance().addMark(book("/sdcard/a.txt", "甲书", 1000L, 1000L));
        signIn();
        try {
            MainActivity main = (MainActivity) StartTest.startLauncher();
            main.findViewById(R.id.bookshelf_menu).performClick();
            Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                    .findViewById(R.id.bookshelf_pop_menu_edit_book).performClick();
            assertEquals(View.GONE, main.findViewById(R.id.main_tab_bar).getVisibility());
            main.findViewById(R.id.bookshelf_edit_finish).performClick();
            assertEquals(View.VISIBLE, main.findViewById(R.id.main_tab_bar).getVisibility());
        } finally {
            signOut();
        }
    }

    /**
     * NATIVE graphics makes View.draw produce real pixels for drawsLight to read.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // the icons' pixels
    public void mineTabsNightSwitchBringsTheMainScreenBackInNightColours() throws Exception {
        emptyShelf();
        BookmarkHandle.getInstance().addMark(book("/sdcard/a.txt", "甲书", 1000L, 1000L));
        MainActivity main = (MainActivity) StartTest.startLauncher();
        main.goOtherTabWithOutUser("usercenter_tab");
        // a night switch recreates every screen AppCompat knows: forget those that earlier tests left behind
        java.lang.reflect.Field known = androidx.appcompat.app.AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        known.setAccessible(true);
        ((java.util.Collection<?>) known.get(null)).removeIf(ref -> ((java.lang.ref.WeakReference<?>) ref).get() != main.getDelegate());
        try {
            main.getCurFragment().getView().findViewById(R.id.nightmode_btn).performClick();
            // Advancing the main looper by 300 ms lets the posted recreation run, after which the
            // old screen is destroyed and the top activity is its replacement.
            ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
            assertTrue(main.isDestroyed());
            MainActivity night = (MainActivity) ReaderApplication.getApplicationImp().getTopAct();
            // The new screen comes back on tab index 2, the tab that the switch was pressed on.
            assertEquals(2, night.getmCurrentTabIndex());
            int bar = ((android.graphics.drawable.ColorDrawable) night.findViewById(R.id.main_tab_bar).getBackground()).getColor();
            assertEquals(night.getColor(R.color.start_main_tab_bar_bg), bar);
            // The bar colour must equal the start_main_tab_bar_bg resource and must not be opaque
            // white.
            assertTrue(bar != 0xFFFFFFFF);
            // the sun and the gear show light on the dark head
            assertTrue(drawsLight(night.findViewById(R.id.nightmode_btn)) && drawsLight(night.findViewById(R.id.setting_btn)));
            night.goOtherTabWithOutUser("bookstand_tab");
            // The search box's second child (index 1) is a TextView whose text colour must be
            // light.
            TextView search = (TextView) ((ViewGroup) night.findViewById(R.id.bookshelf_search)).getChildAt(1);
            assertTrue(android.graphics.Color.luminance(search.getCurrentTextColor()) > 0.5f);
            // and a row's more its light dots
            View list = night.findViewById(R.id.bookshelf_list);
            StandIn.await(() -> top(list, "甲书") >= 0);
            assertTrue(drawsLight(row(list, "甲书").findViewById(R.id.bookshelf_list_more)));
        } finally {
            // Turns dark mode back off whether or not the checks passed.
            com.xx.reader.darkmode.DarkModeManager.setDarkMode(false);
        }
    }

    @Test
    public void aTapOnAGroupRowOfTheListShelfOpensTheGroup() throws Exception {
        emptyShelf();
        LocalMark mark = book("/sdcard/a.txt", "甲书", 1000L, 1000L);
        BookmarkHandle.getInstance().addMark(mark);
        // Category id 7 is also used by the grid test, and each test deletes it in its finally
        // block.
        BookmarkHandle.getInstance().saveNewCategory(7, "甲组");
        BookmarkHandle.getInstance().moveMarksToCategory(java.util.Collections.singletonList(mark), 7);
        try {
            MainActivity main = (MainActivity) StartTest.startLauncher();
            View list = main.findViewById(R.id.bookshelf_list);
            StandIn.await(() -> top(list, "甲组") >= 0);
            // a new shelf shows its list mode
            assertTrue(((androidx.recyclerview.widget.RecyclerView) list).getChildViewHolder(row(list, "甲组"))
                    instanceof com.xx.reader.bookshelf.holder.BookshelfListViewHolder);
            row(list, "甲组").performClick();
            ShadowLooper.idleMainLooper();
            // The group opens as a dialog fragment found by its tag, and top searches that
            // fragment's view for the book.
            Fragment group = main.getSupportFragmentManager().findFragmentByTag("BSSingleCategoryDialogFragment");
            assertTrue(top(group.getView(), "甲书") >= 0);
        } finally {
            // emptyShelf deletes books only, so the category is removed here even when the test
            // fails.
            BookmarkHandle.getInstance().deleteCategory(7);
        }
    }

    @Test
    public void theGridShelfShowsEachCoverNameAndOneMore() throws Exception {
        emptyShelf();
        LocalMark mark = book("/sdcard/a.txt", "甲书", 1000L, 1000L);
        BookmarkHandle.getInstance().addMark(mark);
        BookmarkHandle.getInstance().addMark(book("/sdcard/b.txt", "乙书", 2000L, 2000L));
        BookmarkHandle.getInstance().saveNewCategory(7, "甲组");
        BookmarkHandle.getInstance().moveMarksToCategory(java.util.Collections.singletonList(mark), 7);
        try (StandIn s = new StandIn()) {
            MainActivity main = (MainActivity) StartTest.startLauncher();
            View list = main.findViewById(R.id.bookshelf_list);
            StandIn.await(() -> top(list, "甲组") >= 0);
            main.findViewById(R.id.bookshelf_menu).performClick();
            Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                    .findViewById(R.id.bookshelf_pop_menu_switch_display_mode).performClick();
            // The idle lets the switch lay the rows out as grid cells before row looks them up.
            ShadowLooper.idleMainLooper();
            View book = row(list, "乙书"), group = row(list, "甲组");
            // the cover in its frame, the group's covers in theirs, each cell with one more of three dots
            assertSame(book.findViewById(R.id.bookshelf_grid_cover_rl), book.findViewById(R.id.bookshelf_grid_cover).getParent());
            assertSame(group.findViewById(R.id.bookshelf_grid_group), group.findViewById(R.id.bookshelf_grid_group_3).getParent());
            assertTrue(shown(book.findViewById(R.id.bookshelf_grid_cover)) && shown(group.findViewById(R.id.bookshelf_grid_group_3)));
            android.widget.ImageView more = book.findViewById(R.id.bookshelf_grid_more);
            // A book cell shows only bookshelf_grid_more, with a width above zero; a group cell
            // shows only group_bookshelf_grid_more.
            assertTrue(more.isShown() && more.getWidth() > 0 && !book.findViewById(R.id.group_bookshelf_grid_more).isShown());
            assertTrue(group.findViewById(R.id.group_bookshelf_grid_more).isShown() && !group.findViewById(R.id.bookshelf_grid_more).isShown());
            // getCurrent resolves a state drawable to the one in use, and the check requires that
            // this is not a GradientDrawable.
            assertFalse(more.getDrawable().getCurrent() instanceof android.graphics.drawable.GradientDrawable);
        } finally {
            BookmarkHandle.getInstance().deleteCategory(7);
        }
    }

    @Test
    public void crashAfterAgreementReachesTheLogUploadService() throws Exception {
        // The runner's handler is saved here and restored in finally, so later tests get it back.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        try {
            // A do-nothing default handler is set before the start; afterwards the test calls
            // whichever handler is then the default directly, instead of throwing.
            Thread.setDefaultUncaughtExceptionHandler((t, e) -> { });
            StartTest.startLauncher();
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("x"));
            // The crash must start a service whose Intent has the crash_uploadlog action and an
            // uploadlog taskName extra.
            Intent upload = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertEquals("com.xx.reader.crash_uploadlog", upload.getAction());
            assertEquals("uploadlog", upload.getStringExtra("taskName"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void statisticsRecordsGoToTheServerAfterAgreement() throws Exception {
        // a fresh process: the data reporter keeps no reporter of an earlier test's start
        java.lang.reflect.Field reporters = com.ixlefen.dataReporter.YWDataReporter.class.getDeclaredField("reporters");
        // reporters is a private map on the reporter singleton; it is emptied before this start.
        reporters.setAccessible(true);
        ((java.util.Map<?, ?>) reporters.get(com.ixlefen.dataReporter.YWDataReporter.getInstance())).clear();
        try (StandIn s = new StandIn()) {
            StartTest.startLauncher();
            com.qq.reader.common.stat.commstat.StatisticsManager.getInstance().reportEvent("event_start_test", null, 0, true);
            // the reporter sends a batch of ten records at a time: wake it until ours has gone
            StandIn.await(() -> {
                // Each poll wakes the reporters again and then searches the request bodies for the
                // event name.
                com.ixlefen.dataReporter.YWDataReporter.getInstance().wakeUpReporters();
                return s.bodies.stream().anyMatch(b -> b.contains("event_start_test"));
            });
            // The request list is the failure message, so a miss shows what was sent.
            assertTrue(s.requests.toString(), s.requests.stream().anyMatch(r -> r.contains("user/guest/log")));
            assertTrue(s.bodies.stream().anyMatch(b -> b.contains("event_start_test")));
        }
    }

    @Test
    public void signedOutShelfShowsLocalBooksInTheChosenOrder() throws Exception {
        // With mode 2, 甲书 was read earlier (1000 vs 2000) but updated later (2000 vs 1000); the
        // final check passes only if mode 2 puts the later update first, because ordering by read
        // time would put 乙书 first.
        com.xx.reader.bookshelf.config.XXBookShelfConfig.Companion.setSortMode(2);
        emptyShelf();
        LocalMark older = book("/sdcard/b.txt", "乙书", 2000L, 1000L);
        LocalMark newer = book("/sdcard/a.txt", "甲书", 1000L, 2000L);
        BookmarkHandle.getInstance().addMark(older);
        BookmarkHandle.getInstance().addMark(newer);
        MainActivity main = (MainActivity) StartTest.startLauncher();
        View list = main.findViewById(R.id.bookshelf_list);
        StandIn.await(() -> top(list, "甲书") >= 0 && top(list, "乙书") >= 0);
        // top ranks by y first, so the smaller value is the higher row.
        assertTrue(top(list, "甲书") < top(list, "乙书"));
    }

    @Test
    public void localBooksMoreDialogShowsItsNameWithoutAskingTheServer() throws Exception {
        emptyShelf();
        BookmarkHandle.getInstance().addMark(book("/sdcard/a.txt", "甲书", 1000L, 1000L));
        signIn();
        try (StandIn s = new StandIn()) {
            MainActivity main = (MainActivity) StartTest.startLauncher();
            View list = main.findViewById(R.id.bookshelf_list);
            StandIn.await(() -> top(list, "甲书") >= 0);
            // the row's more button shows its three dots, not the placeholder square
            assertFalse(((android.widget.ImageView) row(list, "甲书").findViewById(R.id.bookshelf_list_more)).getDrawable().getCurrent() instanceof android.graphics.drawable.GradientDrawable);
            row(list, "甲书").performLongClick();
            ShadowLooper.idleMainLooper();
            androidx.fragment.app.DialogFragment more = (androidx.fragment.app.DialogFragment)
                    main.getSupportFragmentManager().findFragmentByTag("SingleBookMoreDialogFragment");
            assertEquals("甲书", ((TextView) more.getView().findViewById(R.id.tv_book_name)).getText().toString());
            // A request that never arrives cannot be awaited, so the test waits a fixed 500 ms
            // before checking that no detail request came.
            Thread.sleep(500);
            assertFalse(s.requests.toString(), s.requests.stream().anyMatch(r -> r.contains("bookshelf/detail")));
        } finally {
            signOut();
        }
    }

    /** A fresh install's shelf: the shelf database outlives a test's app, so books of earlier tests go. */
    private static void emptyShelf() {
        BookmarkHandle.getInstance().deleteBooks(new ArrayList<>(BookmarkHandle.getInstance().getAllMarks()));
    }

    /** Signs in as the sign-in tests do: a login type and key that the login server keeps. */
    private static void signIn() {
        com.ixlefen.reader.login.server.impl.LoginServerConfig.setLoginType(52);
        com.ixlefen.reader.login.server.impl.LoginServerConfig.setLoginKey("key");
        // updateLoginHelper runs after both values are set.
        com.ixlefen.reader.login.server.impl.LoginServerManger.getInstance().updateLoginHelper();
    }

    private static void signOut() {
        com.ixlefen.reader.login.server.impl.LoginServerConfig.setLoginKey("");
        com.ixlefen.reader.login.server.impl.LoginServerConfig.setLoginType(-1);
        com.ixlefen.reader.login.server.impl.LoginServerManger.getInstance().updateLoginHelper();
    }

    /**
     * Climbs from the first view with the text up to the list's direct child, which is the row;
     * with no match, get(0) throws.
     */
    private static View row(View list, String text) {
        ArrayList<View> found = new ArrayList<>();
        list.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        View v = found.get(0);
        while (v.getParent() != list) {
            v = (View) v.getParent();
        }
        return v;
    }

    /**
     * readTime becomes the latest operate time and updateTime the last update time, the two values
     * that the order tests set against each other; every seeded book gets category -100.
     */
    private static LocalMark book(String file, String name, long readTime, long updateTime) {
        LocalMark mark = new LocalMark(name, file, 10L, 1, false);
        mark.setCategoryID(-100L);
        mark.setLatestOperateTime(readTime);
        mark.setLastUpdateTime(updateTime);
        return mark;
    }

    /**
     * Returns y*10000+x for the first shown TextView with the text; for example x 40 and y 300
     * give 3000040, so comparing values orders by row and then by column while x stays under
     * 10000; it returns -1 when none is shown.
     */
    private static int top(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (v instanceof TextView && v.isShown()) {
                int[] xy = new int[2];
                v.getLocationOnScreen(xy);
                return xy[1] * 10000 + xy[0];
            }
        }
        return -1;
    }

    /** Whether the view draws a light opaque pixel. */
    private static boolean drawsLight(View v) {
        // ARGB_8888 keeps per-pixel alpha for the check below; createBitmap throws for a zero
        // width or height, so the view must already be laid out.
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(v.getWidth(), v.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        v.draw(new android.graphics.Canvas(b));
        for (int x = 0; x < b.getWidth(); x++) {
            for (int y = 0; y < b.getHeight(); y++) {
                // Both conditions must hold: opaque white (alpha 255, luminance 1) counts, but
                // half-transparent white (alpha 128) or opaque grey below 0.5 luminance does not.
                if (android.graphics.Color.alpha(b.getPixel(x, y)) > 200 && android.graphics.Color.luminance(b.getPixel(x, y)) > 0.5f) return true;
            }
        }
        return false;
    }

    private static boolean shown(View v) {
        // isShown needs the view and all its ancestors visible and attached, and
        // getGlobalVisibleRect adds that some part of the view is not clipped away.
        return v.isShown() && v.getGlobalVisibleRect(new android.graphics.Rect());
    }
}
