/*
 * Robolectric tests that boot the application from its manifest, check that the start wired the
 * app's modules, routes and services, and then drive pages the way a user or a deep link would.
 * startLauncher resolves the launcher activity through the package manager, builds it with setup,
 * idles the main looper and clicks through the first-start agreement dialog if one is showing;
 * most tests begin from the MainActivity it returns. Links are fired through URLCenter.excuteURL
 * or MainBridge. The intent for the next activity is read from the calling activity's shadow and
 * then built by Robolectric, because the shadow only records the intent and starts nothing. Tests
 * that load data open a StandIn in try-with-resources before building the page, expect the page's
 * requests to show up in server.requests, and hand StandIn.await a condition before asserting on
 * request strings or on counts of views filled in from the response.
 */
package com.xx.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.alibaba.android.arouter.facade.service.InterceptorService;
import com.ixlefen.component.router.YWRouter;
import com.qq.reader.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import server.StandIn;

/**
 * RobolectricTestRunner creates the application object from the manifest for each test, so every
 * test sees ReaderApplication's start run again before its body.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Starts the manifest's launcher activity and agrees to the first start's privacy agreement, as a user does. */
    static Activity startLauncher() throws Exception {
        Activity activity = launch();
        // ShadowDialog.getLatestDialog returns the last dialog shown, or null when none was; the
        // instanceof test also covers null and dialogs of other kinds.
        android.app.Dialog agreement = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // isShowing skips an agreement that is already dismissed, so when no agreement is on
        // screen the activity is returned untouched.
        if (agreement instanceof com.xx.reader.launch.CommonAgreementDialog && agreement.isShowing()) {
            agreement.findViewById(R.id.agree).performClick();
            // Idling the main looper runs whatever the click queued there before the activity goes
            // back to the caller.
            ShadowLooper.idleMainLooper();
        }
        return activity;
    }

    /** Starts the manifest's launcher activity, as the home screen does. */
    static Activity launch() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // An ACTION_MAIN intent with CATEGORY_LAUNCHER, limited to the app's own package, matches
        // the activity the manifest marks as the launcher, just as the home screen would ask for
        // it.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(launch, 0);
        // A null here means the manifest has no launcher entry; without this check the next line
        // would fail with a NullPointerException instead of a readable message.
        assertNotNull("the manifest names a launcher activity", info);
        // setClassName makes the intent explicit, so the built activity receives the same intent a
        // real launch would give it.
        launch.setClassName(app, info.activityInfo.name);
        // asSubclass throws ClassCastException if the resolved class is not an Activity, before
        // Robolectric tries to build it.
        Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // setup runs create, start, postCreate, resume and visible in order; the idle that follows
        // drains anything those callbacks posted to the main looper.
        Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void appStartsAndShowsMainScreen() throws Exception {
        // The runner instantiates the application class named in the manifest, and
        // ReaderApplication's static accessor must return that same instance.
        assertTrue(RuntimeEnvironment.getApplication() instanceof ReaderApplication);
        assertEquals(ReaderApplication.getApplicationImp(), RuntimeEnvironment.getApplication());
        // the router's tables came in through LogisticsCenter's register path
        assertNotNull(YWRouter.getProvider(InterceptorService.class));
        // the shelf reads younger mode through its module, which the start hands the service
        assertNotNull(com.xx.reader.bookshelf.impl.BookshelfModule.Companion.getYoungerModeService());
        // and the reader its services (ads, comments, read-aloud)
        assertEquals(com.xx.reader.advertise.BookAdServiceImpl.INSTANCE, com.xx.reader.read.ReaderModule.INSTANCE.getBookAdvService());
        assertEquals(com.xx.reader.ugc.UgcService.INSTANCE, com.xx.reader.read.ReaderModule.INSTANCE.getUgcService());
        assertEquals(com.xx.reader.ttsplay.XxTtsPlayManager.INSTANCE, com.xx.reader.read.ReaderModule.INSTANCE.getTtsService());
        // assertEquals compares with equals, so these pass when ReaderModule holds the very
        // singleton objects the start handed it.
        assertEquals(com.qq.reader.share.MiscService.INSTANCE, com.xx.reader.read.ReaderModule.INSTANCE.getMiscService());
        // the download framework has the book plugin that the start registers
        assertNotNull(com.qq.reader.component.download.task.TaskModuleCenter.getDelegate(com.qq.reader.cservice.download.book.TaskModuleTypeBook.class));
        // Every module check above runs before any activity exists, so those checks show that the
        // application's start alone did the wiring; the launcher is built only now.
        Activity activity = startLauncher();
        assertTrue(activity instanceof MainActivity);
        MainActivity main = (MainActivity) activity;
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_tab_bar).getVisibility());
        // Index 0 is the shelf tab; the next lines also require its fragment to be resumed, not
        // merely added.
        assertEquals(0, main.getmCurrentTabIndex());
        assertTrue(main.getCurFragment() instanceof com.xx.reader.bookshelf.fragment.XXBookshelfFragment);
        assertTrue(main.getCurFragment().isResumed());
        // no ad came: the shelf's ad slot shows nothing, not its close button alone
        assertTrue(!main.findViewById(R.id.bookshelf_advertisement_close).isShown());
        // goOtherTabWithOutUser switches by tab name, and usercenter_tab must land on index 2.
        main.goOtherTabWithOutUser("usercenter_tab");
        assertEquals(2, main.getmCurrentTabIndex());
        assertTrue(main.getCurFragment() instanceof com.xx.reader.main.usercenter.XXUserCenterFragment);
        // its night and settings buttons show pictures, not a bare square
        for (int id : new int[] {R.id.nightmode_btn, R.id.setting_btn}) {
            // getCurrent unwraps state-list and other container drawables to the one drawn in the
            // view's present state, so the check looks at what is actually on screen rather than
            // at the container.
            assertFalse(((android.widget.ImageView) main.findViewById(id)).getDrawable().getCurrent() instanceof android.graphics.drawable.GradientDrawable);
        }
    }

    @Test
    public void bookstoreTabShowsTheStorePagesThroughMainBridge() throws Exception {
        MainActivity main = (MainActivity) startLauncher();
        main.goOtherTabWithOutUser("bookweb_recommend_tab");
        // The idle lets any work queued by the tab switch run before the index, the fragment type
        // and its resumed state are read; bookweb_recommend_tab must give index 1.
        ShadowLooper.idleMainLooper();
        assertEquals(1, main.getmCurrentTabIndex());
        assertTrue(main.getCurFragment() instanceof com.xx.reader.main.bookstore.BookstoreMainFragment);
        assertTrue(main.getCurFragment().isResumed());
    }

    @Test
    public void jumpToMainTabOpensThatTab() {
        // the common layer's context is set at start
        assertEquals(RuntimeEnvironment.getApplication(), com.qq.reader.common.Init.application);
        // MainActivity is built straight from an intent here, without startLauncher, so the
        // EXTRA_MAIN_TAB extra alone decides the opening tab: usercenter_tab gives index 2.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(com.qq.reader.common.utils.JumpActivityUtil.EXTRA_MAIN_TAB, "usercenter_tab");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals(2, main.getmCurrentTabIndex());
    }

    @Test
    public void shelfHistoryButtonOpensTheHistoryPageThroughItsRoute() throws Exception {
        MainActivity main = (MainActivity) startLauncher();
        main.findViewById(R.id.bookshelf_history).performClick();
        // The click starts nothing under Robolectric; getNextStartedActivity takes the recorded
        // intent off the shadow's queue, and the test builds the page from it.
        Intent next = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(com.qq.reader.pageframe.CommonPageFrameActivity.class.getName(), next.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(com.qq.reader.pageframe.CommonPageFrameActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        // CommonPageFrameActivity holds its page under the tag "fragment", so this lookup tells
        // which fragment the history route chose.
        assertTrue(((androidx.fragment.app.FragmentActivity) page).getSupportFragmentManager().findFragmentByTag("fragment")
                instanceof com.xx.reader.profilehistory.XXProfileHistoryFragment);
        // The back arrow on the history page must also resolve to a real picture rather than a
        // GradientDrawable.
        assertFalse(((android.widget.ImageView) page.findViewById(R.id.profile_history_left_back)).getDrawable() instanceof android.graphics.drawable.GradientDrawable);
    }

    @Test
    public void virtualCharacterActionOpensTheCharactersTab() throws Exception {
        MainActivity main = (MainActivity) startLauncher();
        // the URL servers are registered at start: the qurl finds its server by name
        assertTrue(com.qq.reader.common.qurl.URLCenter.excuteURL(main, "uniteqqreader://nativepage/home/virtualCharacter"));
        Intent next = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
        MainActivity shown = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(shown.getCurFragment() instanceof com.xx.reader.virtualcharacter.ui.VirtualCharacterFragment);
    }

    @Test
    public void rankQurlOpensTheBookstoresRankPage() throws Exception {
        MainActivity main = (MainActivity) startLauncher();
        assertTrue(com.qq.reader.common.qurl.URLCenter.excuteURL(main, "uniteqqreader://nativepage/rank/list?actionId=7"));
        Intent next = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
        // The intent carries only a route in PAGE_FRAME_FRAGMENT_PATH; building
        // CommonPageFrameActivity from it must yield XXRankFragment.
        assertEquals("/bookstore/rank", next.getStringExtra("PAGE_FRAME_FRAGMENT_PATH"));
        Activity page = Robolectric.buildActivity(com.qq.reader.pageframe.CommonPageFrameActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(((androidx.fragment.app.FragmentActivity) page).getSupportFragmentManager().findFragmentByTag("fragment")
                instanceof com.xx.reader.rank.XXRankFragment);
    }

    @Test
    public void paraCommentQurlOpensTheParagraphCommentPage() throws Exception {
        MainActivity main = (MainActivity) startLauncher();
        // Only the resulting fragment type is checked; the cbid, ccid, offset and ugcId values in
        // the qurl are not read back.
        assertTrue(com.qq.reader.common.qurl.URLCenter.excuteURL(main,
                "uniteqqreader://nativepage/paracomment/paraCommentDetail?cbid=11&ccid=22&paragraphOffset=3&ugcId=u44"));
        Intent next = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(com.qq.reader.pageframe.CommonPageFrameActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(((androidx.fragment.app.FragmentActivity) page).getSupportFragmentManager().findFragmentByTag("fragment")
                instanceof com.xx.reader.paracomment.reply.XXParaCommentReplyFragment);
    }

    @Test
    public void bookListQurlOpensTheBookListDetailWhichLoadsIt() throws Exception {
        MainActivity main = (MainActivity) startLauncher();
        assertTrue(com.qq.reader.common.qurl.URLCenter.excuteURL(main, "uniteqqreader://nativepage/booklist/detail?bid=123"));
        Intent next = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals("com.qq.reader.module.booklist.detail.activity.BookListDetailActivity", next.getComponent().getClassName());
        // The StandIn is opened after the qurl has run but before the detail activity is built, so
        // the request that building it leads to is recorded.
        try (StandIn server = new StandIn()) {
            Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
            // The wait accepts any request containing bsid=123, and the assertion then also
            // demands the book/list/detail path; the requests list is the failure message, so a
            // failure shows what did arrive.
            StandIn.await(() -> server.requests.stream().anyMatch(r -> r.contains("bsid=123")));
            assertTrue(server.requests.toString(), server.requests.stream().anyMatch(r -> r.contains("book/list/detail") && r.contains("bsid=123")));
        }
    }

    @Test
    public void surroundingQurlListsTheBooksSurroundingsFromTheServer() throws Exception {
        MainActivity main = (MainActivity) startLauncher();
        assertTrue(com.qq.reader.common.qurl.URLCenter.excuteURL(main, "uniteqqreader://nativepage/book/surrounding?bookId=55&bname=b"));
        Intent next = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
        try (StandIn server = new StandIn()) {
            androidx.fragment.app.FragmentActivity page = (androidx.fragment.app.FragmentActivity) Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            // Two waits: first for any request at all, then for the surrounding fragment to hold
            // two cards from the response.
            StandIn.await(() -> !server.requests.isEmpty());
            // surroundingCards yields -1 while the fragment or its page is missing, so this
            // condition keeps failing until the data is bound.
            StandIn.await(() -> surroundingCards(page) == 2);
            // The bookId=55 from the qurl must reach the server as actionId=55.
            assertTrue(server.requests.toString(), server.requests.stream().anyMatch(r -> r.contains("actionId=55")));
            assertEquals(2, surroundingCards(page));
        }
    }

    /**
     * Finds the first NativePageFragmentForSurroundingAll among the activity's fragments and
     * returns the card count of its mHoldPage; -1 stands both for no such fragment and for a
     * fragment whose page is still null, which keeps both cases apart from a real page with zero
     * cards.
     */
    private static int surroundingCards(androidx.fragment.app.FragmentActivity page) {
        return page.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof com.qq.reader.module.bookstore.qnative.fragment.NativePageFragmentForSurroundingAll)
                .map(f -> ((com.qq.reader.module.bookstore.qnative.fragment.NativePageFragmentForSurroundingAll) f).mHoldPage)
                .mapToInt(holdPage -> holdPage == null ? -1 : holdPage.getCards().size())
                .findFirst().orElse(-1);
    }

    @Test
    public void rewardQurlOpensTheRewardVotePanelOnItsGiftTab() throws Exception {
        MainActivity main = (MainActivity) startLauncher();
        assertTrue(com.qq.reader.common.qurl.URLCenter.excuteURL(main, "uniteqqreader://nativepage/client/reward?bid=123&cid=4&isFrom=1"));
        Intent next = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(com.qq.reader.rewardvote.RewardVoteActivity.class.getName(), next.getComponent().getClassName());
        // bid=123 must arrive as a long extra named bid; getLongExtra falls back to the default 0
        // when the extra is missing or was stored with another type, so either case fails here.
        assertEquals(123L, next.getLongExtra("bid", 0));
        com.qq.reader.rewardvote.RewardVoteActivity panel =
                Robolectric.buildActivity(com.qq.reader.rewardvote.RewardVoteActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        com.qq.reader.rewardvote.view.RewardVoteViewDelegate panelViews = panel.getViewDelegate();
        assertTrue(!panel.isFinishing());
        // The pager's current item, looked up in the page adapter's tab info, gives the fragment
        // class shown first, and it must be GiftTabFragment.
        assertEquals(com.qq.reader.rewardvote.tab.GiftTabFragment.class,
                panelViews.getPageAdapter().getTabInfo(panelViews.getViewPager().getCurrentItem()).cls);
        // the strip shows each tab's title beside the other
        java.util.ArrayList<View> ticket = new java.util.ArrayList<>();
        panel.getWindow().getDecorView().findViewsWithText(ticket, "投月票", View.FIND_VIEWS_WITH_TEXT);
        // findViewsWithText can match several views; the check needs one of them to be the strip's
        // tab_text view with a laid-out width above zero.
        assertTrue(ticket.stream().anyMatch(title -> title.getId() == R.id.tab_text && title.getWidth() > 0));
    }

    @Test
    public void roleListQurlHandsTheBookIdToTheRoleList() throws Exception {
        MainActivity main = (MainActivity) startLauncher();
        assertTrue(com.qq.reader.common.qurl.URLCenter.excuteURL(main, "uniteqqreader://nativepage/role/list?cbid=123"));
        Intent next = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
        Activity roles = Robolectric.buildActivity(com.xx.reader.ugc.role.RoleListActivity.class, next).setup().get();
        // Only that the activity is not finishing after setup is checked, meaning it did not close
        // itself during its start.
        assertTrue(!roles.isFinishing());
    }

    @Test
    public void roleHomeQurlOpensTheRolePageWithItsRole() throws Exception {
        MainActivity main = (MainActivity) startLauncher();
        assertTrue(com.qq.reader.common.qurl.URLCenter.excuteURL(main, "uniteqqreader://nativepage/role/home?id=77&tab=0&from=1"));
        Intent next = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(com.xx.reader.ugc.role.RoleActivity.class.getName(), next.getComponent().getClassName());
        Activity role = Robolectric.buildActivity(com.xx.reader.ugc.role.RoleActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        // As with the role list, the role page must still be open after setup and the idle.
        assertTrue(!role.isFinishing());
    }

    @Test
    public void rolePagesArchiveTabShowsTheRolesArchiveRows() throws Exception {
        MainActivity main = (MainActivity) startLauncher();
        // The role id 501 decides which role data the page asks for; the rows checked below are
        // the ones the response fills in.
        assertTrue(com.qq.reader.common.qurl.URLCenter.excuteURL(main, "uniteqqreader://nativepage/role/home?id=501&tab=0&from=1"));
        Intent next = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
        try (StandIn server = new StandIn()) {
            Activity role = Robolectric.buildActivity(com.xx.reader.ugc.role.RoleActivity.class, next).setup().get();
            StandIn.await(() -> {
                android.view.ViewGroup rows = role.findViewById(R.id.role_file_view_info_list);
                // The wait needs the info list to exist and to hold exactly four rows before any
                // row's contents are read.
                return rows != null && rows.getChildCount() == 4;
            });
            android.view.ViewGroup rows = role.findViewById(R.id.role_file_view_info_list);
            assertEquals(4, rows.getChildCount());
            // Row 0 carries a description and a value, each compared with the exact strings the
            // response gives.
            assertEquals("身份", ((android.widget.TextView) rows.getChildAt(0).findViewById(R.id.role_file_single_info_view_desc)).getText().toString());
            assertEquals("书院讲师", ((android.widget.TextView) rows.getChildAt(0).findViewById(R.id.role_file_single_info_view_text)).getText().toString());
            // the related role's row shows that role's name
            View related = rows.getChildAt(3).findViewById(R.id.role_file_extra_role_instance_container);
            // The fourth row's related-role container must be visible, and its nickname view must
            // show the name from the response.
            assertEquals(View.VISIBLE, related.getVisibility());
            assertEquals("沈青", ((android.widget.TextView) related.findViewById(R.id.role_file_extra_role_instance_nickname)).getText().toString());
            // The extended info list is a separate container and must hold two children.
            assertEquals(2, ((android.view.ViewGroup) role.findViewById(R.id.role_file_view_extend_info_list)).getChildCount());
        }
    }

    @Test
    public void openVipQurlListsTheMonthOffersOfThePayInfo() throws Exception {
        MainActivity main = (MainActivity) startLauncher();
        assertTrue(com.qq.reader.common.qurl.URLCenter.excuteURL(main, "uniteqqreader://nativepage/vip/open?paySource=1"));
        Intent next = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
        try (StandIn server = new StandIn()) {
            Activity page = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            // The offers view is looked up once before waiting, because the await condition reads
            // it on every try.
            androidx.recyclerview.widget.RecyclerView offers = page.findViewById(com.xx.pay.R.id.list_layout);
            // RecyclerView children are the attached item views, so a count of 2 means both month
            // offers were bound.
            StandIn.await(() -> offers.getChildCount() == 2);
            assertTrue(server.requests.toString(), server.requests.stream().anyMatch(r -> r.contains("api/payInfo")));
            assertEquals(2, offers.getChildCount());
            assertEquals("1个月", ((android.widget.TextView) offers.getChildAt(0).findViewById(com.xx.pay.R.id.vip_item_title)).getText().toString());
            assertEquals("3个月", ((android.widget.TextView) offers.getChildAt(1).findViewById(com.xx.pay.R.id.vip_item_title)).getText().toString());
            // A positive height on the second item shows it was measured and laid out, not only
            // attached with zero size.
            assertTrue(offers.getChildAt(1).getHeight() > 0);
        }
    }

    @Test
    public void chatKitsQurlsRunThroughTheAppsBusinessApiSetAtStart() throws Exception {
        MainActivity main = (MainActivity) startLauncher();
        // The chat kit's business API is called directly instead of URLCenter; an intent for
        // RoleListActivity shows the start gave the kit an API that routes the same qurl as the
        // app does.
        com.tencent.qcloud.tuikit.tuichat.TUIChatService.getInstance().businessApi().executeQurl(main, "uniteqqreader://nativepage/role/list?cbid=123");
        Intent next = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(com.xx.reader.ugc.role.RoleListActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void topicReplyListQurlShowsTheTopicsReplyList() throws Exception {
        MainActivity main = (MainActivity) startLauncher();
        assertTrue(com.qq.reader.common.qurl.URLCenter.excuteURL(main, "uniteqqreader://nativepage/topic/replylist?tid=7&ctype=8"));
        Intent next = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
        androidx.fragment.app.FragmentActivity page = (androidx.fragment.app.FragmentActivity) Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        ShadowLooper.idleMainLooper();
        // The fragment list is the failure message, so a failure shows which fragments were added
        // instead.
        assertTrue(page.getSupportFragmentManager().getFragments().toString(), page.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof com.qq.reader.module.topiccomment.fragment.NativeFragemntOfTopicAllList));
    }

    @Test
    public void hotTagQurlOpensTheLabelPageWhichAsksForItsTag() throws Exception {
        MainActivity main = (MainActivity) startLauncher();
        assertTrue(com.qq.reader.common.qurl.URLCenter.excuteURL(main,
                "uniteqqreader://nativepage/feed/recommend_hotTag_secondPage?tagId=12&tagName=x&bid=34"));
        Intent next = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
        try (StandIn server = new StandIn()) {
            Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
            // The wait looks only for the path, so a request with the wrong parameters still ends
            // the wait; the assertion then needs tagid=12 and bid=34 from the qurl's tagId and
            // bid.
            StandIn.await(() -> server.requests.stream().anyMatch(r -> r.contains("getTagGatherSecondList")));
            assertTrue(server.requests.toString(), server.requests.stream().anyMatch(r -> r.contains("getTagGatherSecondList?tagid=12") && r.contains("bid=34")));
        }
    }

    @Test
    public void searchRouteOfTheRootTableOpensTheSearchPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.qq.reader.pageframe.CommonPageFrameActivity.class)
                .putExtra("PAGE_FRAME_FRAGMENT_PATH", "/mian_page/book_search");
        // No qurl or MainActivity is involved: the page frame is built straight from its route
        // extra.
        Activity page = Robolectric.buildActivity(com.qq.reader.pageframe.CommonPageFrameActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(((androidx.fragment.app.FragmentActivity) page).getSupportFragmentManager().findFragmentByTag("fragment")
                instanceof com.xx.reader.search.XXSearchFragment);
    }

    @Test
    public void fansRankQurlOpensTheFansRankScreen() throws Exception {
        MainActivity main = (MainActivity) startLauncher();
        assertTrue(com.qq.reader.common.qurl.URLCenter.excuteURL(main, "uniteqqreader://nativepage/fansclub/fansRankList?bid=1&ranktype=0&ctype=0"));
        Intent next = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(com.qq.reader.module.sns.fansclub.activity.FansRankActivity.class.getName(), next.getComponent().getClassName());
        com.qq.reader.module.sns.fansclub.activity.FansRankActivity rank =
                Robolectric.buildActivity(com.qq.reader.module.sns.fansclub.activity.FansRankActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(rank.getSupportFragmentManager().getFragments().toString(), rank.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof com.qq.reader.module.sns.fansclub.fragments.NativeFragmentOfFansRank));
    }

    @Test
    public void categoryRouteOpensTheCategoryPageWithItsList() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.qq.reader.pageframe.CommonPageFrameActivity.class)
                .putExtra("PAGE_FRAME_FRAGMENT_PATH", "/main_page/book_category");
        Activity page = Robolectric.buildActivity(com.qq.reader.pageframe.CommonPageFrameActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        androidx.fragment.app.Fragment category = ((androidx.fragment.app.FragmentActivity) page).getSupportFragmentManager().findFragmentByTag("fragment");
        assertTrue(category instanceof com.xx.reader.category.XXBookCategoryFragment);
        // Besides the fragment type, its view must contain list_layout, showing the fragment's
        // layout was inflated and not just the fragment added.
        assertNotNull(category.getView().findViewById(R.id.list_layout));
    }

    @Test
    public void authorHomePageRouteOpensItsPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.qq.reader.pageframe.CommonPageFrameActivity.class)
                .putExtra("PAGE_FRAME_FRAGMENT_PATH", "/author/homepage_info");
        Activity page = Robolectric.buildActivity(com.qq.reader.pageframe.CommonPageFrameActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(((androidx.fragment.app.FragmentActivity) page).getSupportFragmentManager().findFragmentByTag("fragment")
                instanceof com.xx.reader.author.XXAuthorHomePageFragment);
    }

    @Test
    public void logoutBroadcastClearsTheSignInThroughTheReceiversRegisteredAtStart() {
        com.qq.reader.login.client.api.define.LoginConfig.setUserId("u1");
        com.qq.reader.login.client.api.define.LoginConfig.setLoginToken("t1");
        // User id and token are set first so the broadcast has something to clear; the idle lets
        // the receivers registered at start handle it before both are read back.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.xx.reader.login.out"));
        ShadowLooper.idleMainLooper();
        assertEquals("", com.qq.reader.login.client.api.define.LoginConfig.getUserId());
        assertEquals("", com.qq.reader.login.client.api.define.LoginConfig.getLoginToken());
    }

    @Test
    public void myBookListQurlListsTheUsersBookListsFromTheServer() throws Exception {
        MainActivity main = (MainActivity) startLauncher();
        assertTrue(com.qq.reader.common.qurl.URLCenter.excuteURL(main, "uniteqqreader://nativepage/booklist/myBookList"));
        Intent next = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
        try (StandIn server = new StandIn()) {
            Activity page = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            android.widget.ListView list = page.findViewById(R.id.my_booklist_layout);
            // The adapter count includes header and footer views, so both are subtracted to get
            // the data rows; the null check comes first because the list has no adapter until the
            // page sets one.
            StandIn.await(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 3);
            assertTrue(server.requests.toString(), server.requests.stream().anyMatch(r -> r.contains("book/list/my/book/list")));
            assertEquals(View.VISIBLE, list.getVisibility());
            // the user's header card and the data's two book lists
            assertEquals(3, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        }
    }

    @Test
    public void newBookDetailPageAsksForTheBookAndShowsAnOffShelfBookWithoutRetry() throws Exception {
        // The book id goes in as the long extra BID and must reach the server as cbid=42 on
        // book/bookinfo/detail.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.xx.reader.bookdetail.XXBookDetailActivity.class).putExtra("BID", 42L);
        try (StandIn server = new StandIn()) {
            Activity page = Robolectric.buildActivity(com.xx.reader.bookdetail.XXBookDetailActivity.class, intent).setup().get();
            View empty = page.findViewById(R.id.loading_failed_layout);
            java.util.ArrayList<View> offShelf = new java.util.ArrayList<>();
            StandIn.await(() -> {
                // Each try appends to offShelf, so the wait ends once any view under the failure
                // layout shows the expected text.
                empty.findViewsWithText(offShelf, "本书已下架", View.FIND_VIEWS_WITH_TEXT);
                return !offShelf.isEmpty();
            });
            assertTrue(!offShelf.isEmpty());
            assertTrue(server.requests.toString(), server.requests.stream().anyMatch(r -> r.contains("book/bookinfo/detail?cbid=42")));
            assertEquals(View.VISIBLE, empty.getVisibility());
            // The failure layout must be visible and carry no click listener, so tapping it cannot
            // trigger a new load.
            assertTrue(!empty.hasOnClickListeners());
        }
    }

    @Test
    public void audioZoneQurlOpensTheAudioHomeWhichAsksForItsCards() throws Exception {
        MainActivity main = (MainActivity) startLauncher();
        assertTrue(com.qq.reader.common.qurl.URLCenter.excuteURL(main, "uniteqqreader://nativepage/feed/audio"));
        Intent next = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals("com.qq.reader.activity.AudioMainPageActivity", next.getComponent().getClassName());
        try (StandIn server = new StandIn()) {
            Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
            // The audio home must ask for listen/zone once it is built; the class was loaded by
            // name from the intent, as in the other tests here.
            StandIn.await(() -> server.requests.stream().anyMatch(r -> r.contains("listen/zone")));
            assertTrue(server.requests.toString(), server.requests.stream().anyMatch(r -> r.contains("listen/zone")));
        }
    }

    @Test
    public void bookCommentListOpensOnItsRouteAndAsksForTheBooksFirstPage() throws Exception {
        MainActivity main = (MainActivity) startLauncher();
        // MainBridge opens the list with book id 123 and an empty second value, recording an
        // intent for CommonPageFrameActivity.
        MainBridge.openBookCommentList(main, new com.xx.reader.bookcomment.list.BookCommentListTransferInfo("123", ""));
        Intent next = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
        try (StandIn server = new StandIn()) {
            Activity page = Robolectric.buildActivity(com.qq.reader.pageframe.CommonPageFrameActivity.class, next).setup().get();
            ShadowLooper.idleMainLooper();
            assertTrue(((androidx.fragment.app.FragmentActivity) page).getSupportFragmentManager().findFragmentByTag("fragment")
                    instanceof com.xx.reader.bookcomment.list.XXBookCommentListFragment);
            // The wait only needs "123?pageSize=", so a different query still ends it; the
            // assertion then demands page 1 of 10 with sortType 5.
            StandIn.await(() -> server.requests.stream().anyMatch(r -> r.contains("123?pageSize=")));
            assertTrue(server.requests.toString(), server.requests.stream().anyMatch(r -> r.contains("123?pageSize=10&page=1&sortType=5")));
        }
    }

    @Test
    public void fansClubMainQurlOpensTheClubWhoseTabAsksForTheBooksComments() throws Exception {
        MainActivity main = (MainActivity) startLauncher();
        assertTrue(com.qq.reader.common.qurl.URLCenter.excuteURL(main, "uniteqqreader://nativepage/fansclub/main?bid=12&title=t&author=a&ctype=0&tab=1"));
        Intent next = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(com.qq.reader.module.sns.fansclub.activity.NativeBookstoreFansClubActivity.class.getName(), next.getComponent().getClassName());
        // bid=12 from the qurl must arrive as the long extra URL_BUILD_PERE_BOOK_ID.
        assertEquals(12L, next.getLongExtra("URL_BUILD_PERE_BOOK_ID", 0));
        try (StandIn server = new StandIn()) {
            Activity club = Robolectric.buildActivity(com.qq.reader.module.sns.fansclub.activity.NativeBookstoreFansClubActivity.class, next).setup().get();
            // tab=1 from the qurl must show up on the comment/bookcomments request the club's tab
            // makes.
            StandIn.await(() -> server.requests.stream().anyMatch(r -> r.contains("comment/bookcomments?tab=1")));
            assertTrue(server.requests.toString(), server.requests.stream().anyMatch(r -> r.contains("comment/bookcomments?tab=1")));
            assertTrue(!club.isFinishing());
        }
    }

    @Test
    public void personalSpaceQurlOpensTheUsersPageAndEditNeedsASignIn() throws Exception {
        MainActivity main = (MainActivity) startLauncher();
        assertTrue(com.qq.reader.common.qurl.URLCenter.excuteURL(main, "uniteqqreader://nativepage/user/space?id=g9&from=1"));
        Intent next = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(com.xx.reader.personalpage.XxPersonalPageActivity.class.getName(), next.getComponent().getClassName());
        // The qurl's id=g9 must be passed on unchanged in the SEE_CURRENT_GUID extra.
        assertEquals("g9", next.getStringExtra(com.xx.reader.personalpage.XxPersonalPageActivity.SEE_CURRENT_GUID));
        Activity page = Robolectric.buildActivity(com.xx.reader.personalpage.XxPersonalPageActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(!page.isFinishing());
        // signed out, the profile editor stays shut
        assertTrue(!com.qq.reader.common.qurl.URLCenter.excuteURL(main, "uniteqqreader://nativepage/user/edit"));
        // A null here relies on the earlier getNextStartedActivity having already taken the
        // personal page's intent off the queue; otherwise that intent would be returned again.
        assertEquals(null, org.robolectric.Shadows.shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void searchPageAsksForHotWordsAndSendsOnlyANonEmptySearch() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.qq.reader.pageframe.CommonPageFrameActivity.class)
                .putExtra("PAGE_FRAME_FRAGMENT_PATH", "/mian_page/book_search");
        try (StandIn server = new StandIn()) {
            Activity page = Robolectric.buildActivity(com.qq.reader.pageframe.CommonPageFrameActivity.class, intent).setup().get();
            StandIn.await(() -> server.requests.stream().anyMatch(r -> r.contains("user/guest/hotWords")));
            assertTrue(server.requests.toString(), server.requests.stream().anyMatch(r -> r.contains("user/guest/hotWords")));
            android.widget.EditText edit = page.findViewById(R.id.et_xx_search);
            // The first click comes while the field is still empty and must send no search
            // request.
            page.findViewById(R.id.iv_xx_search).performClick();
            edit.setText("ab c");
            page.findViewById(R.id.iv_xx_search).performClick();
            StandIn.await(() -> server.requests.stream().anyMatch(r -> r.contains("book/search/result")));
            // After the text is entered, the second click must send exactly one book/search/result
            // request, so a request from the empty click would push the count to 2.
            assertEquals(server.requests.toString(), 1, server.requests.stream().filter(r -> r.contains("book/search/result")).count());
            // The space in "ab c" is sent form-encoded as a plus sign, so the key reads ab+c.
            assertTrue(server.requests.toString(), server.requests.stream().anyMatch(r -> r.contains("book/search/result?key=ab+c")));
        }
    }
}
