/*
 * Turns a bundle's page name into a native page instance. The constructor registers each known
 * page name against a fully qualified class name. createPage looks the name up, loads that class
 * by reflection and has newPage call the first of three constructor shapes the class declares,
 * then hands the page the event listener. Every failure along the way (no name, an unknown name, a
 * missing class or constructor, a constructor that throws) is logged and ends in null, so callers
 * must check the result.
 */
package com.qq.reader.module.bookstore.qnative;

import android.os.Bundle;

import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.bookstore.qnative.listener.IEventListener;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * Makes the page that a bundle names: KEY_JUMP_PAGENAME picks the page class, the page is built
 * from the bundle and gets the listener.
 */
public class PageManager {
    private static final String TAG = "PageManager";
    /**
     * Package prefix of the page classes in the qnative impl package; for example "find_book" maps
     * to QN + "NativeLocalSearchToolMainPage", which gives
     * "com.qq.reader.module.bookstore.qnative.page.impl.NativeLocalSearchToolMainPage".
     */
    private static final String QN = "com.qq.reader.module.bookstore.qnative.page.impl.";
    private static volatile PageManager instance;

    // 页面名 -> 页面类名
    private final Map<String, String> pageClasses = new HashMap<>();

    /**
     * Fills the map once for the singleton, and nothing changes it afterwards, so a page can be
     * opened by name only after its name is added here. Each class name must match the real class
     * exactly; a wrong one only shows up at createPage time, as a ClassNotFoundException.
     */
    private PageManager() {
        pageClasses.put("pn_month_area", QN + "NativeServerMonthAreaPage");
        pageClasses.put("pn_month_second_area", QN + "NativeServerMonthAreaSecondPage");
        pageClasses.put("page_name_appointed_book_list", QN + "NativeServerPageOfAppointedBookList");
        pageClasses.put("pn_bookdetailpage", QN + "NativeLocalDetailPage");
        pageClasses.put("pn_thirdpage", QN + "NativeServerPageOfThirdPage");
        pageClasses.put("author_all_books", QN + "NativeAuthorAllBooksPage");
        pageClasses.put("book_surrounding", QN + "NativeServerPageOfSurroundingAll");
        pageClasses.put("find_book", QN + "NativeLocalSearchToolMainPage");
        // 运营分类页（CategoryIdConverter.getOperationCategoryName 给出的页面名）
        pageClasses.put("pn_operation_category_boy", QN + "NativeLocalPageForOperationCategory");
        // Several names may map to one class; the name still reaches the page through newPage's
        // two- and three-argument constructors.
        pageClasses.put("pn_operation_category_girl", QN + "NativeLocalPageForOperationCategory");
        pageClasses.put("pn_operation_category_pub", QN + "NativeLocalPageForOperationCategory");
        pageClasses.put("stack_tag_more", QN + "NativeBookStackMoreTagPage");
        pageClasses.put("stack_tag_book_list", QN + "NativeServerPageOfStackTagsTab");
        // 标签书单（JumpActivityUtil.goSearchTagList：分类、标签与包月书库的 qurl）
        pageClasses.put("search_tag_list", QN + "NativeServerPageOfLabel");
        // Entries written without QN name classes in other packages and so carry their full name.
        pageClasses.put("BookListDetailPage", "com.qq.reader.module.booklist.detail.page.BookListDetailPage");
        pageClasses.put("MyBookListPage", "com.qq.reader.module.booklist.mybooklist.page.NativeServerPageOfMyBookList");
        pageClasses.put("pn_booklist", "com.qq.reader.module.booklist.square.page.NativeServerPageOfBookListSquare");
        pageClasses.put("pn_secondpage_booklist", QN + "NativeServerBookListIncludeThisBookPage");
        pageClasses.put("pn_booklist_topic_list", "com.qq.reader.module.booklist.detail.page.NativeServerPageOfBookListTopicList");
        pageClasses.put("Find_HomePage", "com.qq.reader.module.findpage.page.NativeServerPageOfFindPage");
        pageClasses.put("hot_tag", "com.qq.reader.module.feed.subtab.recommend.page.NativeServerPageOfFeedHotTag");
        pageClasses.put("pn_featured", "com.qq.reader.module.feed.subtab.dynamic.NativeServerPageOfFeedDynamic");
        pageClasses.put("pn_featured_feed", "com.qq.reader.module.feed.subtab.rbgp.FeedRecommendPage");
        pageClasses.put("pn_feed_boy", "com.qq.reader.module.feed.subtab.rbgp.FeedBoyPage");
        pageClasses.put("pn_feed_girl", "com.qq.reader.module.feed.subtab.rbgp.FeedGirlPage");
        pageClasses.put("pn_feed_publish", "com.qq.reader.module.feed.subtab.rbgp.FeedPublishPage");
        pageClasses.put("pn_featured_feed_flow", "com.qq.reader.module.feed.subtab.dynamic.NativeServerPageOfFeedDynamicRecommend");
        // 免费频道（FeedTabFragmentManager 给页面类型 7、tab 类型 3 的频道，FeedFreeFragment）
        pageClasses.put("pn_feed_free", "com.qq.reader.module.feed.subtab.free.FeedFreePage");
        pageClasses.put("pn_featured_audio", "com.qq.reader.module.audio.page.NativeServerPageOfAudioZone");
        pageClasses.put("page_fans_rank", "com.qq.reader.module.sns.fansclub.pages.NativeServerPageOfFansRankList");
        pageClasses.put("fansclub_feed", "com.qq.reader.module.sns.fansclub.pages.NativeServerPageOfFansClubTabFeed");
        pageClasses.put("fansclub_hot", "com.qq.reader.module.sns.fansclub.pages.NativeServerPageOfFansClubTabHot");
        pageClasses.put("fansclub_fans", "com.qq.reader.module.sns.fansclub.pages.NativeServerPageOfFansClubTabFans");
        pageClasses.put("fans_task", "com.qq.reader.module.sns.fansclub.pages.NativeServerPageOfFansTask");
        pageClasses.put("officialclub_feed", "com.qq.reader.module.sns.officialclub.page.NativeServerPageOfOfficialClubTabFeed");
        pageClasses.put("officialclub_hot", "com.qq.reader.module.sns.officialclub.page.NativeServerPageOfOfficialClubTabHot");
        pageClasses.put("famous_author_say", "com.qq.reader.module.sns.question.page.NativeFamousAuthorSayPage");
        pageClasses.put("famous_author_say_second", "com.qq.reader.module.sns.question.page.NativeFamousAuthorSaySecondPage");
        pageClasses.put("split_tag", "com.qq.reader.bookstore.page.NativeBookStackTagSplitPage");
        pageClasses.put("pn_rankboard_list", "com.qq.reader.bookstore.page.NativeServerRankDetailListBPage");
        pageClasses.put("PAGE_NAME_CHAPTER_COMMENT_PARAGRAPH_TAB", "com.qq.reader.module.sns.chaptercomment.paragraphtab.page.NativeServerPageOfParagraphTab");
        pageClasses.put("pn_chaptercomment", "com.qq.reader.module.sns.reply.page.NativeServerPageOfChapterEnd");
        pageClasses.put("pn_comment_square", "com.qq.reader.module.sns.bookcomment.page.NativeServerPageOfCommentSquare");
        pageClasses.put("bookclubreply", QN + "NativeServerPageOfReply");
        pageClasses.put("topic_detail", "com.qq.reader.module.topiccomment.page.NativeServerPageOfTopicDetail");
        pageClasses.put("topic_hot_comments", "com.qq.reader.module.topiccomment.page.NativeServerPageOfTopicHotList");
        pageClasses.put("topic_reply_list", "com.qq.reader.module.topiccomment.page.NativeServerPageOfTopicAllList");
        // 往期榜单（NativeBookStorePreviousJournalActivity，榜单页的“往期”入口 RankInfoSelectedView 打开）
        pageClasses.put("pn_previous_rank", "com.qq.reader.bookstore.page.NativeServerPreviousRankPage");
        // 作者的全部书评、回复与想法（KEY_ACTIONTAG 0/1/2，AUTHORPAGE_KEY_AUTHORID）
        pageClasses.put("author_all_comment", QN + "NativeServerAllCommentPage");
        // 搜索的人物直达（searchkey）
        pageClasses.put("search_role_direct", "com.qq.reader.module.bookstore.search.page.NativeServerPageOfRoleDirect");
        // 听书分类的书单（bookList）
        pageClasses.put("pn_audio_category_list", QN + "NativeServerAudioCategoryListPage");
        // The user centre page, also built from the qnative impl package.
        pageClasses.put("pn_mine", QN + "NativeHostUserCenterPage");
        pageClasses.put("page_follow_list", "com.qq.reader.module.usercenter.pages.NativeServerPageOfFollowList");
        // 众筹留言的二级页（qurl fundcomment/secondpage，JumpActivityUtil.goFundCommentSecondPage）
        pageClasses.put("fund_comment", "com.qq.reader.module.post.secondpage.page.NativeServerPageOfPostSecond");
    }

    /**
     * Double-checked locking: the volatile field lets a thread that sees a non-null instance also
     * see the filled map, and the lock keeps two threads from each building one.
     */
    public static PageManager getInstance() {
        if (instance == null) {
            synchronized (PageManager.class) {
                if (instance == null) {
                    instance = new PageManager();
                }
            }
        }
        return instance;
    }

    /**
     * Makes the page from the bundle. A page built on the device takes its page name as the key of
     * its card configuration (a (Bundle, String) constructor); the operation category page also
     * takes its category id, the bundle's KEY_ACTIONID (a (Bundle, String, String) constructor).
     */
    private static NativeBasePage newPage(Class<?> pageClass, Bundle bundle) throws Exception {
        String pageName = bundle.getString("KEY_JUMP_PAGENAME");
        Constructor<?> constructor;
        Object[] args;
        try {
            // getDeclaredConstructor also finds private and package-private constructors; the
            // setAccessible call below lets those be invoked.
            constructor = pageClass.getDeclaredConstructor(Bundle.class);
            args = new Object[]{bundle};
        } catch (NoSuchMethodException e) {
            try {
                constructor = pageClass.getDeclaredConstructor(Bundle.class, String.class);
                args = new Object[]{bundle, pageName};
            } catch (NoSuchMethodException e2) {
                // If the class declares none of the three shapes, this throws
                // NoSuchMethodException out of newPage, and createPage returns null.
                constructor = pageClass.getDeclaredConstructor(Bundle.class, String.class, String.class);
                args = new Object[]{bundle, pageName, bundle.getString("KEY_ACTIONID")};
            }
        }
        constructor.setAccessible(true);
        // An exception thrown inside the page's constructor arrives wrapped in
        // InvocationTargetException. A class that is not a NativeBasePage fails this cast with
        // ClassCastException. createPage catches both and returns null.
        return (NativeBasePage) constructor.newInstance(args);
    }

    /** The page the bundle names, or null when it names none that this app has. */
    public NativeBasePage createPage(Bundle bundle, IEventListener listener) {
        // A null bundle returns null before any lookup, so nothing is logged for it.
        if (bundle == null) {
            return null;
        }
        // A bundle without a page name looks up null, which no entry has, so it takes the same
        // path as an unknown name.
        String className = pageClasses.get(bundle.getString("KEY_JUMP_PAGENAME"));
        if (className == null) {
            Logger.e(TAG, "no page for " + bundle.getString("KEY_JUMP_PAGENAME"));
            return null;
        }
        try {
            // Class.forName resolves the registered name; a name registered above whose class the
            // app lacks fails here and is logged below.
            NativeBasePage page = newPage(Class.forName(className), bundle);
            // With a null listener, the page is returned without one.
            if (listener != null) {
                page.setEventListener(listener);
            }
            return page;
        } catch (Exception e) {
            Logger.e(TAG, "create " + className + " " + e);
            return null;
        }
    }
}
