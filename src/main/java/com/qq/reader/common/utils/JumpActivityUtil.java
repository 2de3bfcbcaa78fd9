/*
 * Opens app screens by building an Intent for a class name or route. Most public methods fill a
 * Bundle with bundle() and hand it to start(), or go through one of a few shared openers:
 * openBookDetailPage, openReaderPage, openPersonalPage, openAuthorPage, openMainTab,
 * openSecondPage, fansClub and openRewardVote. The extra keys each screen reads are therefore set
 * in these few places. start() applies the JumpActivityParameter's flags and request code, and
 * returns false for a null context or a screen that does not resolve. Addresses go through runUrl,
 * which gives qurls to URLCenter and everything else to the web screen. Some jumps use MainBridge,
 * BookSquareBridge, XxTtsPlayManager or the comment tabs screen instead, and report true without a
 * launch result.
 */
package com.qq.reader.common.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.qq.reader.audio.player.QRAudioActivity;
import com.qq.reader.common.qurl.JumpActivityParameter;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.module.booksquare.BookSquareBridge;
import com.qq.reader.module.bookstore.qnative.item.FeedVideoItem;
import com.xx.reader.MainBridge;
import com.xx.reader.api.tts.TtsStartParams;
import com.xx.reader.appconfig.ServerUrl;
import com.xx.reader.bookshelf.model.Mark;
import com.xx.reader.reader.api.StartParams;
import com.xx.reader.ttsplay.XxTtsPlayManager;

import org.json.JSONObject;

/**
 * Opens the app's screens from the old common layer: book detail, reader, web pages, user and
 * author pages, the main tabs, and the native second pages. Screens are started by class name, so
 * this layer does not depend on the modules that own them.
 */
public class JumpActivityUtil {

    /**
     * Log tag for failed launches, qurl errors and unparsable ids logged below.
     */
    private static final String TAG = "JumpActivityUtil";

    /**
     * Fully qualified screen class names. start() passes them to Intent.setClassName(Context,
     * String), which takes the package from the context. A class that is renamed or moved
     * therefore fails at run time: start logs and returns false, and the build still succeeds.
     */
    static final String MAIN = "com.qq.reader.activity.MainActivity";
    static final String WEB = "com.qq.reader.activity.WebBrowserForContents";
    static final String BOOK_DETAIL = "com.xx.reader.bookstore.detail.BookDetailActivity";
    static final String READER = "com.xx.reader.read.ui.ReaderActivity";
    static final String PERSONAL_PAGE = "com.xx.reader.personalpage.XxPersonalPageActivity";
    static final String PAGE_FRAME = "com.qq.reader.pageframe.CommonPageFrameActivity";
    static final String BOOK_LIST_DETAIL = "com.qq.reader.module.booklist.detail.activity.BookListDetailActivity";
    /** The page name (PageManager) of the book list detail page that BookListDetailActivity loads. */
    static final String BOOK_LIST_DETAIL_PAGE = "BookListDetailPage";
    static final String BOOK_LIST_EDIT = "com.qq.reader.module.booklist.editbooklist.view.BookListEditActivity";
    static final String BOOK_LIST_TOPIC = "com.qq.reader.module.booklist.detail.activity.BookListTopicActivity";
    static final String MY_BOOK_LIST = "com.qq.reader.module.booklist.mybooklist.NativeMyBookListActivity";
    static final String BOOK_LIST_SQUARE = "com.qq.reader.module.booklist.square.view.NativeBookListSquareActivity";
    /** The page name (PageManager) of the book list square's tab pages; the tab to open on is its KEY_ACTIONTAG. */
    static final String BOOK_LIST_SQUARE_PAGE = "pn_booklist";
    static final String FANS_CLUB = "com.qq.reader.module.sns.fansclub.activity.NativeBookstoreFansClubActivity";
    static final String REWARD_VOTE = "com.qq.reader.rewardvote.RewardVoteActivity";
    static final String FANS_RANK = "com.qq.reader.module.sns.fansclub.activity.FansRankActivity";
    static final String SECOND_PAGE = "com.qq.reader.module.bookstore.qnative.activity.NativeBookStoreSecondpageActivity";
    static final String SECOND_PAGE_TAB = "com.qq.reader.module.bookstore.qnative.activity.NativeBookStoreSecondpageTabActivity";
    static final String COMMENT_SQUARE = "com.qq.reader.module.sns.bookcomment.activity.NewBookCommentSquareActivity";
    static final String USER_INFO_EDITOR = "com.qq.reader.activity.UserInfoEditorActivity";
    static final String PROFILE_LEVEL = "com.qq.reader.module.usercenter.activity.ProfileGrowLevelActivity";
    static final String MEDAL_HALL = "com.qq.reader.module.bookstore.qnative.activity.MedalHallActivity";
    static final String MEDAL_DETAIL = "com.qq.reader.module.bookstore.qnative.activity.MedalDetailActivity";
    static final String ACCOUNT = "com.qq.reader.activity.ProfileAccountActivity";
    static final String MY_MESSAGE = "com.xx.reader.main.usercenter.mymsg.XXMyMsgTabActivity";
    static final String AUDIO_MAIN = "com.qq.reader.activity.AudioMainPageActivity";
    static final String QA_LISTEN = "com.qq.reader.activity.QaAndListenActivity";
    static final String FAMOUS_AUTHOR = "com.qq.reader.module.feed.activity.FamousAuthorActivity";
    static final String VIDEO_PLAY = "com.qq.reader.module.videoplay.WebViewVideoPlayActivity";
    static final String ROLE = "com.xx.reader.ugc.role.RoleActivity";
    static final String ROLE_LIST = "com.xx.reader.ugc.role.RoleListActivity";
    static final String POST_DETAIL = "com.xx.reader.ugc.bookclub.PostDetailActivity";
    static final String BOOK_CLUB_CIRCLE = "com.xx.reader.ugc.bookclub.BookClubCircleActivity";
    static final String PERSONAL_EDIT = "com.xx.reader.personalpage.XXPersonalPageEditActivity";
    static final String DECORATE = "com.xx.reader.main.usercenter.decorate.XXDecorateSpaceTabsActivity";
    static final String ENJOY_CARD_DETAIL = "com.xx.reader.main.enjoycard.EnjoyCardDetailActivity";
    static final String KEEP_ALIVE = "com.xx.reader.ttsplay.keepAliveGuide.KeepAliveGuideActivity";

    /** The main screen reads the tab to show from this extra. */
    public static final String EXTRA_MAIN_TAB = "main_tab";
    /**
     * Values for EXTRA_MAIN_TAB. openMainTab puts one of them and the main screen picks its tab
     * from it; a null tab leaves the extra out, because bundle() drops null values.
     */
    public static final String TAB_BOOKSHELF = "bookstand_tab";
    public static final String TAB_BOOKSTORE = "bookweb_recommend_tab";
    public static final String TAB_USER_CENTER = "usercenter_tab";
    public static final String TAB_VIRTUAL_CHARACTER = "virtual_character_tab";
    /** The web screen reads the address from this extra. */
    public static final String EXTRA_WEB_CONTENT = "com.xx.reader.WebContent";
    /**
     * Key under which the page-frame screen reads its route path, such as "/author/homepage_info"
     * for openAuthorPage or "/mian_page/book_search" for openSearchPage.
     */
    private static final String PAGE_FRAME_PATH = "PAGE_FRAME_FRAGMENT_PATH";
    /** The native second pages read their page name and title from these. */
    public static final String KEY_JUMP_PAGENAME = "KEY_JUMP_PAGENAME";
    /**
     * The title extra that the native second pages read. openSecondPage fills it from a plain
     * "title" entry when the caller gave none, and a few openers below set it directly.
     */
    public static final String KEY_TITLE = "LOCAL_STORE_IN_TITLE";
    /**
     * The purchase and sign-in screens, started by class name like the ones above; the goOpenVip
     * and login methods below add paySource for them.
     */
    static final String PAY_VIP = "com.xx.pay.activity.PayVipActivity";
    static final String LOGIN = "com.qq.reader.common.login.view.PhoneLoginActivity";

    // ---------------------------------------------------------------- core

    private static boolean start(Context context, String cls, Bundle extras, JumpActivityParameter p) {
        // With no context nothing can be started, so openers built on start() return false for a
        // null screen instead of throwing.
        if (context == null) {
            return false;
        }
        // The intent names its target by class only, with the package taken from the context, so
        // the target must be a screen of this app.
        Intent intent = new Intent();
        intent.setClassName(context, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // -1 means no result is wanted. With no parameter, or a parameter whose request code is
        // negative, the screen is started with plain startActivity.
        int requestCode = -1;
        if (p != null) {
            // A zero flag means none was set. A non-zero value is OR-ed into the intent's flags,
            // for example openMainTab's CLEAR_TOP|SINGLE_TOP.
            if (p.getFlag() != 0) {
                intent.addFlags(p.getFlag());
            }
            requestCode = p.getRequestCode();
        }
        try {
            // Only an Activity can receive a result, so the request code counts only on this
            // branch; from any other context it is dropped.
            if (context instanceof Activity) {
                // For example, openRewardVote called without a parameter gets request code 60001
                // and lands here, so the opening screen's onActivityResult sees 60001.
                if (requestCode >= 0) {
                    ((Activity) context).startActivityForResult(intent, requestCode);
                } else {
                    context.startActivity(intent);
                }
            } else {
                // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity
                // context, such as the application or a service; without it the launch throws.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
            // True only means the intent was handed to the system; the target screen's own checks
            // on its extras are not reflected here.
            return true;
        } catch (ActivityNotFoundException e) {
            // Only ActivityNotFoundException is caught, for a class name that no longer resolves;
            // any other exception thrown by the launch reaches the caller.
            Log.e(TAG, "no screen " + cls, e);
            return false;
        }
    }

    /**
     * Builds extras from alternating key/value arguments on top of base's entries. Strings,
     * Integers, Longs and Booleans keep their type, a Bundle value is merged whole with its key
     * ignored, and anything else is stored as its String.valueOf text. Null values are skipped, so
     * the key stays absent rather than holding null. A trailing key without a value is ignored,
     * and a later pair overwrites an earlier one or a base entry. For example, bundle(null, "a",
     * 1, "b", null, "c") gives {a=int 1}.
     */
    private static Bundle bundle(Bundle base, Object... kv) {
        // base itself is not written to: the result is a new Bundle holding base's mappings, so a
        // caller's extras bundle keeps its own contents.
        Bundle b = base != null ? new Bundle(base) : new Bundle();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            // Keys must be Strings; any other object at an even position throws
            // ClassCastException.
            String k = (String) kv[i];
            Object v = kv[i + 1];
            if (v == null) {
                continue;
            }
            if (v instanceof String) {
                b.putString(k, (String) v);
            } else if (v instanceof Integer) {
                // A primitive int argument is boxed to Integer and stored with putInt, and a long
                // with putLong. The target must read with the matching getInt or getLong; for
                // example, goBookListDetail's id is a long extra.
                b.putInt(k, (Integer) v);
            } else if (v instanceof Long) {
                b.putLong(k, (Long) v);
            } else if (v instanceof Boolean) {
                b.putBoolean(k, (Boolean) v);
            } else if (v instanceof Bundle) {
                // A nested Bundle is flattened into the result. To keep it nested, put it with
                // putBundle afterwards, as goUserUpgrade does.
                b.putAll((Bundle) v);
            } else {
                // Any other type, such as a List, keeps only its text here. This is why
                // goSearchTagList puts its list with putSerializable instead of passing it through
                // bundle().
                b.putString(k, String.valueOf(v));
            }
        }
        return b;
    }

    /**
     * Lenient parse for ids that arrive as text. Null, empty or non-numeric input gives 0, and
     * surrounding spaces are trimmed: " 42 " gives 42, "4a" gives 0. openReaderPage and
     * openChapterComment treat 0 or below as no book.
     */
    private static long toLong(String s) {
        try {
            return Long.parseLong(s == null ? "" : s.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /** Runs a qurl through URLCenter, or opens any other address in the web screen. */
    public static boolean runUrl(Activity activity, String url, JumpActivityParameter p) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // Qurls are the app's own routed addresses, which URLCenter resolves to screens. Its
        // exceptions are logged and reported as false, so a broken qurl does not fall through to
        // the web screen.
        if (URLCenter.isMatchQURL(url)) {
            try {
                return URLCenter.excuteURL(activity, url, p);
            } catch (Exception e) {
                Log.e(TAG, "runUrl " + url, e);
                return false;
            }
        }
        // Anything not matched as a qurl, including ordinary web addresses, opens in the app's web
        // screen with the address under EXTRA_WEB_CONTENT.
        return openWebPage(activity, url, p);
    }

    public static boolean openWebPage(Context context, String url, JumpActivityParameter p) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return start(context, WEB, bundle(null, EXTRA_WEB_CONTENT, url), p);
    }

    public static boolean openBookDetailPage(Activity activity, String bid, String alias, boolean similarBook,
                                             String statParams, Bundle extras, JumpActivityParameter p) {
        if (TextUtils.isEmpty(bid)) {
            return false;
        }
        // The book id goes as "cbid". A null alias or statParams is left out and similarBook
        // always goes in. The caller's extras lie underneath, so a "cbid" already in them is
        // replaced by bid.
        return start(activity, BOOK_DETAIL, bundle(extras, "cbid", bid, "book_alias", alias,
                "similarBook", similarBook, "stat_params", statParams), p);
    }

    /** Opens the reader on the book; a chapter below 1 or an offset below 0 keeps the saved progress. */
    public static boolean openReaderPage(Context context, String bid, int chapter, long offset, JumpActivityParameter p) {
        // bid is parsed with toLong, so "0", "abc" and null all return false before any screen is
        // started.
        long bookId = toLong(bid);
        if (bookId <= 0) {
            return false;
        }
        StartParams params = new StartParams();
        params.setBookId(bookId);
        // Chapters count from 1 here: 0 or below leaves the chapter unset.
        if (chapter > 0) {
            params.setChapterSeq(chapter);
        }
        // The offset is only set together with a chapter. Chapter 0 with offset 500 sends the book
        // id alone; chapter 3 with offset 0 sends chapter 3 at offset 0.
        if (offset >= 0 && chapter > 0) {
            params.setOffset(offset);
        }
        Bundle b = new Bundle();
        // The reader takes its StartParams as one Serializable extra under
        // "bundle_key_start_params", not as separate keys.
        b.putSerializable("bundle_key_start_params", params);
        return start(context, READER, b, p);
    }

    /** The personal page of a user (by guid), or of an author when only the author id is known. */
    public static boolean openPersonalPage(Activity activity, boolean isAuthor, String uid, String authorId,
                                           String icon, String nick, JumpActivityParameter p) {
        // A usable guid wins; "0", null and empty all count as no user.
        if (!TextUtils.isEmpty(uid) && !"0".equals(uid)) {
            // The author id, icon and nick ride along with the guid, null ones dropped, and "from"
            // is fixed to "old_page".
            return start(activity, PERSONAL_PAGE, bundle(null, "see_current_guid", uid, "from", "old_page",
                    "authorId", authorId, "icon", icon, "nick", nick), p);
        }
        if (!TextUtils.isEmpty(authorId)) {
            // With no user, the author homepage is tried next; openAuthorPage takes the name
            // before the icon.
            return openAuthorPage(activity, authorId, nick, icon, p);
        }
        // Neither id given: nothing opens and the caller gets false.
        return false;
    }

    public static boolean openAuthorPage(Activity activity, String authorId, String name, String icon, JumpActivityParameter p) {
        if (TextUtils.isEmpty(authorId)) {
            return false;
        }
        // The author homepage is a page-frame route. authorId goes as a long parsed by toLong, so
        // a non-numeric id still opens the page, with authorId 0. Name and icon are optional.
        return start(activity, PAGE_FRAME, bundle(null, PAGE_FRAME_PATH, "/author/homepage_info",
                "authorId", toLong(authorId), "authorName", name, "authorIcon", icon), p);
    }

    /** The main screen on one of its tabs. */
    public static boolean openMainTab(Activity activity, String tab, Bundle extras, JumpActivityParameter p) {
        // The caller's extras lie beneath main_tab; a null tab leaves main_tab out.
        Bundle b = bundle(extras, EXTRA_MAIN_TAB, tab);
        // When the caller sets no flags, CLEAR_TOP|SINGLE_TOP is used. An existing main screen
        // then comes to the front and receives the intent through onNewIntent, and the screens
        // above it close, instead of a second main screen being stacked. A caller's parameter with
        // flag 0 is changed in place.
        JumpActivityParameter jp = p != null ? p : new JumpActivityParameter();
        if (jp.getFlag() == 0) {
            jp.setFlag(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        return start(activity, MAIN, b, jp);
    }

    private static boolean openStoreTab(Activity activity, JumpActivityParameter p, boolean refresh, String pageId, int index) {
        // A null page_id is dropped, while refresh and index always go in, so index 0 is sent
        // explicitly.
        return openMainTab(activity, TAB_BOOKSTORE, bundle(null, "refresh", refresh, "page_id", pageId, "index", index), p);
    }

    private static boolean openSearchPage(Activity activity, String key, String from, int type, JumpActivityParameter p) {
        // The search page is a page-frame route. A null key becomes "", so the field is empty
        // rather than absent, while a null "from" is left out. search_type is passed as given: the
        // callers below pass 0, 2, 3 or their own type.
        return start(activity, PAGE_FRAME, bundle(null, PAGE_FRAME_PATH, "/mian_page/book_search",
                "KEY", key == null ? "" : key, "EVENT", from, "search_type", type), p);
    }

    /** A native second page, named by its page name (KEY_JUMP_PAGENAME) and its arguments. */
    private static boolean openSecondPage(Activity activity, String pageName, Bundle args, JumpActivityParameter p) {
        // A null pageName leaves any KEY_JUMP_PAGENAME already in args in place; openPageByBundle
        // relies on this.
        Bundle b = bundle(args, KEY_JUMP_PAGENAME, pageName);
        // Many callers pass "title" while the second page reads KEY_TITLE, so the title is copied
        // unless KEY_TITLE is already set. For example, {title="Hot"} becomes {title="Hot",
        // LOCAL_STORE_IN_TITLE="Hot"}.
        if (b.containsKey("title") && !b.containsKey(KEY_TITLE)) {
            b.putString(KEY_TITLE, b.getString("title"));
        }
        return start(activity, SECOND_PAGE, b, p);
    }

    // ---------------------------------------------------------------- web

    public static boolean goWebPage(Activity a, String url, JumpActivityParameter p) {
        // goWebPage and the aliases down to goEditBookList all resolve through runUrl, so qurls
        // and web addresses are handled the same way whichever name is called.
        return runUrl(a, url, p);
    }

    /** The software licence and service agreement page. */
    public static boolean openUserAgreement(Activity a) {
        // The address comes from the configured ServerUrl.H5 values and goes through runUrl with
        // no parameter, so no flags or request code are set.
        return goWebPage(a, ServerUrl.H5.softwareAgreementUrl, null);
    }

    /** The personal information and privacy policy page. */
    public static boolean openPrivacyPolicy(Activity a) {
        return goWebPage(a, ServerUrl.H5.privacyAgreementUrl, null);
    }

    public static boolean jumpToWebPage(Activity a, String url, JumpActivityParameter p) {
        return runUrl(a, url, p);
    }

    public static boolean openUrl(Activity a, String url, JumpActivityParameter p) {
        return runUrl(a, url, p);
    }

    public static boolean goToUrl(Activity a, String url, JumpActivityParameter p) {
        return runUrl(a, url, p);
    }

    public static boolean jumpByUrl(Activity a, String url, String title, Bundle extras, JumpActivityParameter p) {
        return runUrl(a, url, p);
    }

    public static boolean jumpToUrl(Activity a, String url, int chapter, long offset, JumpActivityParameter p) {
        return runUrl(a, url, p);
    }

    public static boolean jumpToUrl(Activity a, String url, JumpActivityParameter p) {
        return runUrl(a, url, p);
    }

    /** An ad's landing address: qurls run in the app, other addresses open in the web screen. */
    public static boolean j(Context context, String url) {
        // Only an Activity goes through runUrl. From any other context the address goes straight
        // to the web screen, with NEW_TASK added by start, so a qurl there is opened as a web
        // address.
        if (context instanceof Activity) {
            return runUrl((Activity) context, url, null);
        }
        return openWebPage(context, url, null);
    }

    public static boolean goEditBookList(Activity a, String editUrl, JumpActivityParameter p) {
        return runUrl(a, editUrl, p);
    }

    public static boolean jumpToCheckNetwork(Activity a, JumpActivityParameter p) {
        // Opens the system's wireless settings screen. A null activity, or a device without that
        // screen, ends in the catch and returns false.
        Intent intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
        try {
            a.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // ---------------------------------------------------------------- book detail

    public static boolean goBookDetail(Activity a, String bid, String statParams, Bundle extras, JumpActivityParameter p) {
        // The book-detail aliases below all land in openBookDetailPage; they differ only in which
        // of alias, similarBook, statParams, extras and parameter they supply.
        return openBookDetailPage(a, bid, null, false, statParams, extras, p);
    }

    public static boolean goBookDetail(Activity a, String bid) {
        return openBookDetailPage(a, bid, null, false, null, null, null);
    }

    public static boolean openBookDetail(Activity a, String bid, String statParams, Bundle extras, JumpActivityParameter p) {
        return openBookDetailPage(a, bid, null, false, statParams, extras, p);
    }

    public static boolean openBookDetail(Activity a, String bid, String alias, int from, String statParams, boolean similarBook) {
        // from goes in as an int extra in a bundle of its own; no caller extras or parameter are
        // passed.
        return openBookDetailPage(a, bid, alias, similarBook, statParams, bundle(null, "from", from), null);
    }

    public static boolean openBook(Activity a, String bid, String statParams, Bundle extras, JumpActivityParameter p) {
        return openBookDetailPage(a, bid, null, false, statParams, extras, p);
    }

    public static boolean M(Activity a, String bid, String statParams, Bundle extras, JumpActivityParameter p) {
        return openBookDetailPage(a, bid, null, false, statParams, extras, p);
    }

    public static boolean jumpToBookDetail(Activity a, String bid) {
        return openBookDetailPage(a, bid, null, false, null, null, null);
    }

    public static boolean jumpToBookDetail(Activity a, String bid, String statParams, String alias, Bundle extras, JumpActivityParameter p) {
        return openBookDetailPage(a, bid, alias, false, statParams, extras, p);
    }

    /** The book detail page, as the end-of-book recommendations open it (the four numbers are unused). */
    public static boolean jumpToBookDetail(Activity a, String bid, int from, int position, int column, int origin,
                                           Bundle extras, JumpActivityParameter p) {
        return openBookDetailPage(a, bid, null, false, null, extras, p);
    }

    public static boolean jumpToDetail(Activity a, Long bid, JumpActivityParameter p) {
        // A null id returns false. Otherwise the number is turned into text for
        // openBookDetailPage, so an id of 0 still opens the page.
        return bid != null && openBookDetailPage(a, String.valueOf(bid), null, false, null, null, p);
    }

    /** An audio book (a recording, by its media id) opens in the audio player, which shows the recording's detail. */
    public static boolean goAudioBookDetail(Activity a, String mediaId, String statParams, Bundle extras, JumpActivityParameter p) {
        // An empty media id opens nothing. The player screen is named by its class object and
        // takes the id under QRAudioActivity.REAL_ID, with the caller's extras beneath.
        return !TextUtils.isEmpty(mediaId)
                && start(a, QRAudioActivity.class.getName(), bundle(extras, QRAudioActivity.REAL_ID, mediaId, "stat_params", statParams), p);
    }

    // ---------------------------------------------------------------- reader

    public static boolean openReader(Activity a, String bid, int chapter, long offset, JumpActivityParameter p) {
        // The reader aliases down to openByOrigin all end in openReaderPage with their arguments
        // unchanged.
        return openReaderPage(a, bid, chapter, offset, p);
    }

    public static boolean jumpToReader(Activity a, String bid, int chapter, long offset, JumpActivityParameter p) {
        return openReaderPage(a, bid, chapter, offset, p);
    }

    public static boolean openBookReader(Activity a, String bid, int chapter, long offset, JumpActivityParameter p) {
        return openReaderPage(a, bid, chapter, offset, p);
    }

    public static boolean openReaderPage(Activity a, String bid, int chapter, long offset, JumpActivityParameter p) {
        // The cast selects openReaderPage(Context, ...); without it, this overload would call
        // itself.
        return openReaderPage((Context) a, bid, chapter, offset, p);
    }

    public static boolean openBookDetail(Activity a, String bid, int chapter, long offset, JumpActivityParameter p) {
        // Despite its name, this overload opens the reader, not the book detail page.
        return openReaderPage(a, bid, chapter, offset, p);
    }

    public static boolean readBook(Activity a, String bid, int chapter, long offset, JumpActivityParameter p) {
        return openReaderPage(a, bid, chapter, offset, p);
    }

    public static boolean goReader(Activity a, String bid, int chapter, long offset, JumpActivityParameter p) {
        return openReaderPage(a, bid, chapter, offset, p);
    }

    public static boolean goReadBook(Activity a, String bid, int chapter, long offset, JumpActivityParameter p) {
        return openReaderPage(a, bid, chapter, offset, p);
    }

    public static boolean goReaderPage(Activity a, String bid, int chapter, long offset, JumpActivityParameter p) {
        return openReaderPage(a, bid, chapter, offset, p);
    }

    public static boolean goToReader(Activity a, String bid, int chapter, long offset, JumpActivityParameter p) {
        return openReaderPage(a, bid, chapter, offset, p);
    }

    public static boolean startReadBook(Activity a, String bid, int chapter, long offset, JumpActivityParameter p) {
        return openReaderPage(a, bid, chapter, offset, p);
    }

    public static boolean jumpToBook(Activity a, String bid, int chapter, long offset, JumpActivityParameter p) {
        return openReaderPage(a, bid, chapter, offset, p);
    }

    public static boolean openByOrigin(Activity a, String bid, int chapter, long offset, JumpActivityParameter p) {
        return openReaderPage(a, bid, chapter, offset, p);
    }

    // ---------------------------------------------------------------- users and authors

    public static boolean goUserHomePage(Activity a, boolean isAuthor, String id, String icon, String nick) {
        // isAuthor decides how the single id is read: as an author id for the author homepage, or
        // as a user guid with no author id. In the second case, an id of "0" or an empty id
        // returns false.
        return isAuthor ? openAuthorPage(a, id, nick, icon, null) : openPersonalPage(a, false, id, null, icon, nick, null);
    }

    public static boolean goUserHomePage(Activity a, boolean isAuthor, String uid, String authorId, String icon, String nick) {
        // The six-argument forms pass both ids to openPersonalPage, which prefers the guid and
        // falls back to the author id.
        return openPersonalPage(a, isAuthor, uid, authorId, icon, nick, null);
    }

    public static boolean goUserHomePage(Activity a, String authorId, String name, String icon, JumpActivityParameter p) {
        return openAuthorPage(a, authorId, name, icon, p);
    }

    public static boolean goUserCenter(Activity a, boolean isAuthor, String uid, String authorId, String icon, String nick) {
        return openPersonalPage(a, isAuthor, uid, authorId, icon, nick, null);
    }

    public static boolean goUserCenter(Activity a, boolean isAuthor, String id, String icon, String nick) {
        return goUserHomePage(a, isAuthor, id, icon, nick);
    }

    public static boolean openUserCenter(Activity a, boolean isAuthor, String uid, String authorId, String icon, String nick) {
        return openPersonalPage(a, isAuthor, uid, authorId, icon, nick, null);
    }

    public static boolean openUserPage(Activity a, boolean isAuthor, String authorId, String uid, String icon, String nick) {
        // Takes the author id before the user id, the reverse of its neighbours, and reorders them
        // for openPersonalPage.
        return openPersonalPage(a, isAuthor, uid, authorId, icon, nick, null);
    }

    public static boolean goFansUserCenter(Activity a, boolean isAuthor, String uid, String authorId, String icon, String nick) {
        return openPersonalPage(a, isAuthor, uid, authorId, icon, nick, null);
    }

    public static boolean goUserProfile(Activity a, boolean isAuthor, String id, String icon, String nick) {
        return goUserHomePage(a, isAuthor, id, icon, nick);
    }

    public static boolean jumpToUserCenter(Activity a, boolean isAuthor, String id, String icon, String nick) {
        return goUserHomePage(a, isAuthor, id, icon, nick);
    }

    public static boolean jumpToUserCenter(Activity a, String authorId, String name, String icon, JumpActivityParameter p) {
        return openAuthorPage(a, authorId, name, icon, p);
    }

    public static boolean goAuthorPage(Activity a, String authorId, String name, String icon, JumpActivityParameter p) {
        return openAuthorPage(a, authorId, name, icon, p);
    }

    public static boolean jumpToAuthorPage(Activity a, String authorId, String name, String icon, JumpActivityParameter p) {
        return openAuthorPage(a, authorId, name, icon, p);
    }

    public static boolean goAuthorMainPage(Activity a, String authorId, String name, String icon, JumpActivityParameter p) {
        return openAuthorPage(a, authorId, name, icon, p);
    }

    public static boolean goAuthorHomePage(Activity a, String authorId, String name, String icon, JumpActivityParameter p) {
        return openAuthorPage(a, authorId, name, icon, p);
    }

    public static boolean goToAuthorHomePage(Activity a, boolean isAuthor, String authorId, String name, String icon) {
        return openAuthorPage(a, authorId, name, icon, null);
    }

    public static boolean goAuthorBookList(Activity a, String authorId, JumpActivityParameter p) {
        // Opens the book-list screen with the author id as a String extra, unlike the long
        // authorId of the author homepage.
        return start(a, MY_BOOK_LIST, bundle(null, "authorId", authorId), p);
    }

    public static boolean goAuthorAllBooks(Activity a, String authorId, String bookId) {
        // The author pages below are native second pages chosen by page name; their arguments go
        // as extras next to KEY_JUMP_PAGENAME.
        return openSecondPage(a, "author_all_books", bundle(null, "authorId", authorId, "bookId", bookId), null);
    }

    public static boolean goAuthorIndex(Activity a, String authorId, int tab, JumpActivityParameter p) {
        return openSecondPage(a, "author_index", bundle(null, "authorId", authorId, "tab", tab), p);
    }

    public static boolean goBindWeixin(Activity a, String authorId) {
        return openSecondPage(a, "author_bind_weixin", bundle(null, "authorId", authorId), null);
    }

    public static boolean openAuthorAsk(Activity a, long authorId) {
        // authorId is a long extra here, as in goToAuthorQuestionPage.
        return start(a, QA_LISTEN, bundle(null, "authorId", authorId), null);
    }

    public static boolean goToAuthorQuestionPage(Activity a, long authorId) {
        return start(a, QA_LISTEN, bundle(null, "authorId", authorId), null);
    }

    public static boolean goUserInfoEditor(Activity a, Bundle extras, JumpActivityParameter p) {
        // The caller's extras are passed as given, not rebuilt through bundle().
        return start(a, USER_INFO_EDITOR, extras, p);
    }

    public static boolean G2(Activity a, Bundle extras, JumpActivityParameter p) {
        return goUserInfoEditor(a, extras, p);
    }

    public static boolean goUserDecoration(Activity a, Bundle extras, JumpActivityParameter p) {
        return start(a, DECORATE, extras, p);
    }

    public static boolean goUserUpgrade(Activity a, JumpActivityParameter p, boolean fromDialog) {
        // the level screen shows the tabs of its "info": one tab, the user's grow level
        java.util.ArrayList<com.qq.reader.widget.TabInfo> tabs = new java.util.ArrayList<>();
        // The level screen is a generic tab screen fed with a list of tab entries (fragment class,
        // tag, title); here the list holds one entry.
        tabs.add(new com.qq.reader.widget.TabInfo(com.qq.reader.module.usercenter.fragment.UserCenterGrowLevelFragment.class, "grow_level", "成长等级", null));
        Bundle info = bundle(null, "title", "成长等级", "select", 0);
        info.putSerializable("tablist", tabs);
        Bundle extras = bundle(null, "fromDialog", fromDialog);
        // info is nested with putBundle, because passing it through bundle() would flatten it into
        // the top level.
        extras.putBundle("info", info);
        return start(a, PROFILE_LEVEL, extras, p);
    }

    public static boolean goUserMedalPage(Activity a, String from, String userId) {
        return start(a, MEDAL_HALL, bundle(null, "from", from, "userId", userId), null);
    }

    /** The medal hall of userId, opened on tab (a decimal string). */
    public static boolean openHonorMedalHall(Activity a, String tab, String userId) {
        // tab is sent as a String under the key the medal hall reads as its tab index.
        return start(a, MEDAL_HALL, bundle(null, "LOCAL_STORE_IN_TAB_INDEX", tab, "userId", userId), null);
    }

    public static boolean openMedalDetail(Activity a, String userId, String medalId) {
        // The medal id travels under LOCAL_STORE_IN_TAB_INDEX, the same key that
        // openHonorMedalHall uses for its tab.
        return start(a, MEDAL_DETAIL, bundle(null, "LOCAL_STORE_IN_TAB_INDEX", medalId, "userId", userId), null);
    }

    public static boolean openEditProfile(Activity a) {
        return start(a, PERSONAL_EDIT, null, null);
    }

    public static boolean openPersonalSpace(Activity a, String guid, String from) {
        // The guid is not checked here: an empty guid or "0" is still sent, and only a null guid
        // is left out.
        return start(a, PERSONAL_PAGE, bundle(null, "see_current_guid", guid, "from", from), null);
    }

    public static boolean goAccountInfo(Activity a, JumpActivityParameter p) {
        return start(a, ACCOUNT, null, p);
    }

    public static boolean goMessage(Activity a, int tab, JumpActivityParameter p) {
        // The tab is sent as an int under "tab_Index", with a capital I.
        return start(a, MY_MESSAGE, bundle(null, "tab_Index", tab), p);
    }

    // ---------------------------------------------------------------- main tabs

    public static boolean openBookStore(Activity a, JumpActivityParameter p) {
        // The tab openers below differ only in the tab value. goMain and goBackToMain open the
        // bookshelf, openMine the user center, openVirtualCharacter its own tab, and goHome,
        // goNewHome, openSelectionPage and openBookStore the bookstore.
        return openMainTab(a, TAB_BOOKSTORE, null, p);
    }

    public static boolean openVirtualCharacter(Activity a, JumpActivityParameter p) {
        return openMainTab(a, TAB_VIRTUAL_CHARACTER, null, p);
    }

    public static boolean goHome(Activity a, JumpActivityParameter p) {
        return openMainTab(a, TAB_BOOKSTORE, null, p);
    }

    public static boolean goNewHome(Activity a, JumpActivityParameter p) {
        return openMainTab(a, TAB_BOOKSTORE, null, p);
    }

    public static boolean goMain(Activity a, JumpActivityParameter p) {
        return openMainTab(a, TAB_BOOKSHELF, null, p);
    }

    public static boolean goBackToMain(Activity a, JumpActivityParameter p, boolean finishSelf) {
        // The calling screen is finished only after a successful start, so a failed launch leaves
        // the user where they were.
        boolean ok = openMainTab(a, TAB_BOOKSHELF, null, p);
        if (ok && finishSelf && a != null) {
            a.finish();
        }
        return ok;
    }

    public static boolean openMine(Activity a, JumpActivityParameter p) {
        return openMainTab(a, TAB_USER_CENTER, null, p);
    }

    public static boolean openSelectionPage(Activity a, JumpActivityParameter p) {
        return openMainTab(a, TAB_BOOKSTORE, null, p);
    }

    public static boolean jumpToFreeBooks(Activity a) {
        // Opens the bookstore tab on page id "100002" at index 0 without refresh; goFreeTab sends
        // the same page id together with a table id.
        return openStoreTab(a, null, false, "100002", 0);
    }

    public static boolean goBookStore(Activity a, JumpActivityParameter p, boolean refresh, String pageId, int index) {
        // The bookstore-tab aliases down to goToRecommendPage pass their arguments straight to
        // openStoreTab; the page shown is the caller's pageId.
        return openStoreTab(a, p, refresh, pageId, index);
    }

    public static boolean goToBookstore(Activity a, JumpActivityParameter p, boolean refresh, String pageId, int index) {
        return openStoreTab(a, p, refresh, pageId, index);
    }

    public static boolean openFeedTab(Activity a, JumpActivityParameter p, boolean refresh, String pageId, int index) {
        return openStoreTab(a, p, refresh, pageId, index);
    }

    public static boolean goInfoStream(Activity a, JumpActivityParameter p, boolean refresh, String pageId, int index) {
        return openStoreTab(a, p, refresh, pageId, index);
    }

    /** The recommend page of the bookstore tab (page "100001"), what the end-of-book recommendations link to. */
    public static boolean jumpToRecommendPage(Activity a, JumpActivityParameter p, boolean refresh, String pageId, int index) {
        return openStoreTab(a, p, refresh, pageId, index);
    }

    public static boolean openRecommendPage(Activity a, JumpActivityParameter p, boolean refresh, String pageId, int index) {
        return openStoreTab(a, p, refresh, pageId, index);
    }

    public static boolean goToRecommendPage(Activity a, JumpActivityParameter p, boolean refresh, String pageId, int index) {
        return openStoreTab(a, p, refresh, pageId, index);
    }

    public static boolean goFreeTab(Activity a, String tableId, JumpActivityParameter p) {
        // Sends page_id and table_id but no refresh or index keys, unlike openStoreTab.
        return openMainTab(a, TAB_BOOKSTORE, bundle(null, "page_id", "100002", "table_id", tableId), p);
    }

    public static boolean openMonthlyTab(Activity a, JumpActivityParameter p, int index, String anchor) {
        // A null anchor is dropped, while index always goes in.
        return openMainTab(a, TAB_BOOKSTORE, bundle(null, "page_id", "100008", "index", index, "anchor", anchor), p);
    }

    public static boolean openAudioHome(Activity a, JumpActivityParameter p) {
        // The audio home is a screen of its own, not a main tab.
        return start(a, AUDIO_MAIN, null, p);
    }

    // ---------------------------------------------------------------- search

    public static boolean goSearch(Activity a, String key) {
        // Among the search entries, goAudioSearch passes search type 3, goComicSearch 2, and the
        // book and plain searches 0. goProductSearch and goPublisherList pass the caller's type.
        return openSearchPage(a, key, null, 0, null);
    }

    public static boolean goSearch(Activity a, String key, String from) {
        return openSearchPage(a, key, from, 0, null);
    }

    public static boolean goBookSearch(Activity a, String key) {
        return openSearchPage(a, key, null, 0, null);
    }

    public static boolean goAudioSearch(Activity a, String key) {
        return openSearchPage(a, key, null, 3, null);
    }

    public static boolean goAudioSearch(Activity a, String key, String from) {
        return openSearchPage(a, key, from, 3, null);
    }

    public static boolean goComicSearch(Activity a, String key, String from) {
        return openSearchPage(a, key, from, 2, null);
    }

    public static boolean goProductSearch(Activity a, String key, int type, JumpActivityParameter p) {
        return openSearchPage(a, key, null, type, p);
    }

    public static boolean goPublisherList(Activity a, String key, int type, JumpActivityParameter p) {
        return openSearchPage(a, key, null, type, p);
    }

    public static boolean goSearchToolPage(Activity a, JumpActivityParameter p) {
        // The tool entry opens an empty search with from set to "tool".
        return openSearchPage(a, null, "tool", 0, p);
    }

    public static boolean Q2(Activity a, String title, String condition, boolean fromTool, JumpActivityParameter p) {
        // The tool's result list; openSecondPage also copies its title into KEY_TITLE.
        return openSecondPage(a, "search_tool_result", bundle(null, "title", title, "condition", condition, "fromTool", fromTool), p);
    }

    public static boolean goSearchActionTag(Activity a, String actionId, String code, String name, String lv3,
                                            Bundle extras, JumpActivityParameter p) {
        // The caller's extras lie beneath. The four tag values overwrite any same-named extras,
        // and null ones are left out.
        return openSecondPage(a, "search_action_tag", bundle(extras, "actionId", actionId, "code", code, "name", name, "lv3", lv3), p);
    }

    public static boolean goSearchTagList(Activity a, String title, String action, String actionId, String origActionTag,
                                          String fromTab,
                                          java.util.ArrayList<com.qq.reader.module.bookstore.search.SearchTabInfo.SearchActionTagLv3InitialDataModel> lv3s,
                                          Bundle extras, JumpActivityParameter p) {
        // The action id and the original action tag go under the KEY_ACTIONID and KEY_ACTIONTAG
        // keys. The level-3 list needs putSerializable below, because bundle() would reduce a list
        // to its text.
        Bundle b = bundle(extras, "title", title, "actionTag", action, "KEY_ACTIONID", actionId,
                "KEY_ACTIONTAG", origActionTag, "fromTab", fromTab);
        if (lv3s != null) {
            b.putSerializable("lv3s", lv3s);
        }
        return openSecondPage(a, "search_tag_list", b, p);
    }

    public static boolean goStackTagBookList(Activity a, String tagName, String actionTag, String actionId, String params,
                                             String tagId, int tabId, String lv3, Bundle extras, JumpActivityParameter p) {
        // tagName goes as "title", and so also into KEY_TITLE; tabId is an int extra.
        return openSecondPage(a, "stack_tag_book_list", bundle(extras, "title", tagName, "actionTag", actionTag,
                "actionId", actionId, "params", params, "tagId", tagId, "tabId", tabId, "lv3", lv3), p);
    }

    public static boolean goStackTagMore(Activity a, String pageKey, String classId) {
        return openSecondPage(a, "stack_tag_more", bundle(null, "pageKey", pageKey, "classId", classId), null);
    }

    public static boolean goRecommendLabel(Activity a, String itemId, String tagName, JumpActivityParameter p) {
        return openSecondPage(a, "recommend_label", bundle(null, "itemId", itemId, "title", tagName), p);
    }

    public static boolean openHotTagSecondPage(Activity a, String bid, String tagId, String tagName, JumpActivityParameter p) {
        // The tag id is sent twice, as "tagId" and under KEY_JUMP_PAGEDID.
        return openSecondPage(a, "hot_tag", bundle(null, "bid", bid, "tagId", tagId, "KEY_JUMP_PAGEDID", tagId, "title", tagName), p);
    }

    public static boolean goRankPage(Activity a, String actionTag, String actionId, String title, JumpActivityParameter p) {
        // The rank entries below all reduce to openRank with a single id.
        return openRank(a, actionId);
    }

    public static boolean openRankList(Activity a, String rankType, String rankId, String cbid, int from, JumpActivityParameter p) {
        return openRank(a, rankId);
    }

    public static boolean jumpToRankList(Activity a, String rankType, String rankId, long cbid, int from, JumpActivityParameter p) {
        // The numeric book id is turned into text for openRankList's String parameter.
        return openRankList(a, rankType, rankId, String.valueOf(cbid), from, p);
    }

    public static boolean openRankBoard(Activity a, String cid, String tabId, String tabName) {
        return openRank(a, cid);
    }

    /** The rank page of the bookstore ({@link MainBridge#jumpToRank}); a numeric id picks its column. */
    private static boolean openRank(Activity a, String cId) {
        if (a == null) {
            return false;
        }
        // Only 1 to 9 digits are parsed, which keeps the value within int range. "12" gives 12,
        // while "-3", "abc" or a 10-digit id give null, which is passed on as is.
        MainBridge.jumpToRank(a, cId != null && cId.matches("\\d{1,9}") ? Integer.valueOf(cId) : null, null);
        // Returns true once an activity is given, since MainBridge reports nothing back.
        return true;
    }

    public static boolean goFindBook(Activity a, JumpActivityParameter p) {
        // No arguments: the page name alone selects the page.
        return openSecondPage(a, "find_book", null, p);
    }

    public static boolean goKeepAlive(Activity a, JumpActivityParameter p) {
        return start(a, KEEP_ALIVE, null, p);
    }

    public static boolean goVirtualRecommend(Activity a, Bundle extras, JumpActivityParameter p) {
        return openSecondPage(a, "virtual_recommend", extras, p);
    }

    public static boolean goEnjoyCardRightsDetail(Activity a, java.util.Map<String, String> params) {
        Bundle b = new Bundle();
        if (params != null) {
            // Each map entry becomes a String extra with the same key; a null map opens the screen
            // with no extras.
            for (java.util.Map.Entry<String, String> e : params.entrySet()) {
                b.putString(e.getKey(), e.getValue());
            }
        }
        return start(a, ENJOY_CARD_DETAIL, b, null);
    }

    // ---------------------------------------------------------------- book lists

    public static boolean goBookListDetail(Activity a, long bookListId, JumpActivityParameter p) {
        // The detail screen loads its page through PageManager, so it needs both the id, as a long
        // extra, and BOOK_LIST_DETAIL_PAGE as the page name.
        return start(a, BOOK_LIST_DETAIL, bundle(null, "key_booklist_id", bookListId, KEY_JUMP_PAGENAME, BOOK_LIST_DETAIL_PAGE), p);
    }

    public static boolean goBookListDetail(Activity a, long bookListId, String statParams, JumpActivityParameter p) {
        return start(a, BOOK_LIST_DETAIL, bundle(null, "key_booklist_id", bookListId, KEY_JUMP_PAGENAME, BOOK_LIST_DETAIL_PAGE, "stat_params", statParams), p);
    }

    public static boolean openBookListDetail(Activity a, long bookListId, JumpActivityParameter p) {
        return goBookListDetail(a, bookListId, p);
    }

    public static boolean goBookListComment(Activity a, long bookListId, int floorIndex, int floorNext, JumpActivityParameter p) {
        // floorNext travels under "next"; the second overload adds "type" as an int.
        return start(a, BOOK_LIST_TOPIC, bundle(null, "bookListId", bookListId, "floorIndex", floorIndex, "next", floorNext), p);
    }

    public static boolean goBookListComment(Activity a, long bookListId, int floorIndex, int floorNext, int type, JumpActivityParameter p) {
        return start(a, BOOK_LIST_TOPIC, bundle(null, "bookListId", bookListId, "floorIndex", floorIndex, "next", floorNext, "type", type), p);
    }

    public static boolean goBookListReward(Activity a, long bookListId) {
        // The same detail screen and page, with "reward" set to true.
        return start(a, BOOK_LIST_DETAIL, bundle(null, "key_booklist_id", bookListId, KEY_JUMP_PAGENAME, BOOK_LIST_DETAIL_PAGE, "reward", true), null);
    }

    public static boolean goBookListSquare(Activity a, String tabIndex, String sex, JumpActivityParameter p) {
        // tabIndex is sent twice: as KEY_ACTIONTAG, which picks the square's tab, and as
        // "tabIndex". The title is fixed text under KEY_TITLE.
        return start(a, BOOK_LIST_SQUARE, bundle(null, KEY_JUMP_PAGENAME, BOOK_LIST_SQUARE_PAGE, "KEY_ACTIONTAG", tabIndex, "tabIndex", tabIndex, "sex", sex, KEY_TITLE, "书单广场"), p);
    }

    public static boolean goMyBookList(Activity a, JumpActivityParameter p) {
        return start(a, MY_BOOK_LIST, null, p);
    }

    public static boolean goCollectedBookList(Activity a, int tab, JumpActivityParameter p) {
        // tab is an int extra, and collected is always true.
        return start(a, MY_BOOK_LIST, bundle(null, "tab", tab, "collected", true), p);
    }

    public static boolean goHisBookList(Activity a, String uin, JumpActivityParameter p) {
        return start(a, MY_BOOK_LIST, bundle(null, "uin", uin), p);
    }

    /** The book-shortage square (the book square's topic list, whose requests are the shortage ones). */
    public static boolean goBookShortageList(Activity a, JumpActivityParameter p) {
        return openTopicList(a);
    }

    /** The book lists' topics (NativeServerPageOfBookListTopicList), its tab tag from tabIndex. */
    public static boolean goTopicList(Activity a, String tabIndex, JumpActivityParameter p) {
        // The same double tab key as goBookListSquare, this time on a second page.
        return openSecondPage(a, "pn_booklist_topic_list", bundle(null, "KEY_ACTIONTAG", tabIndex, "tabIndex", tabIndex), p);
    }

    /** The book lists that hold a book (NativeServerBookListIncludeThisBookPage, its page name pn_secondpage_booklist). */
    public static boolean goBookListWithBook(Activity a, String bookId, String bookType, String tabIndex, JumpActivityParameter p) {
        // The book id goes as "_id" and tabIndex as "data_type".
        return openSecondPage(a, "pn_secondpage_booklist", bundle(null, "_id", bookId, "book_type", bookType, "data_type", tabIndex), p);
    }

    public static boolean toRecommendedBookList(Activity a, String bookId, String title, JumpActivityParameter p) {
        return openSecondPage(a, "recommended_book_list", bundle(null, "bookId", bookId, "title", title), p);
    }

    public static boolean goRoleRelatedBookList(Activity a, String name, String searchFrom) {
        return openSecondPage(a, "role_related_book_list", bundle(null, "name", name, "from", searchFrom), null);
    }

    public static boolean openBookListDraftEdit(Activity a, int maxBookNum, JumpActivityParameter p) {
        // Opens the editor in draft mode with a maximum book count and no list id.
        return start(a, BOOK_LIST_EDIT, bundle(null, "bookListMaxNum", maxBookNum, "draft", true), p);
    }

    /** Opens the book-list editor for a new list: its largest book count, and whether it goes on to "my book lists". */
    public static boolean S(Activity a, int maxBookNum, JumpActivityParameter p, boolean needJumpBookList) {
        return start(a, BOOK_LIST_EDIT, bundle(null, "bookListMaxNum", maxBookNum, "needJumpBookList", needJumpBookList), p);
    }

    // ---------------------------------------------------------------- topics and comments

    public static boolean goTopicDetail(Activity a, String topicId, String title, String plateId, String algoInfo, JumpActivityParameter p) {
        // This overload takes the topic id before the title and sends algoInfo as "algInfo". The
        // next overload takes the title first, plus an int origin.
        return openSecondPage(a, "topic_detail", bundle(null, "topic_comment_id", topicId, "title", title, "plateId", plateId, "algInfo", algoInfo), p);
    }

    public static boolean goTopicDetail(Activity a, String title, String topicId, int from, JumpActivityParameter p) {
        // The origin goes as topic_comment_origin_from, an int.
        return openSecondPage(a, "topic_detail", bundle(null, "topic_comment_id", topicId, "title", title, "topic_comment_origin_from", from), p);
    }

    public static boolean goTopic(Activity a, String title, String topicId, int from, JumpActivityParameter p) {
        return goTopicDetail(a, title, topicId, from, p);
    }

    public static Intent getTopicDetailIntent(Context context, String title, String topicId, int from) {
        // Builds the same extras as goTopicDetail(title, topicId, from, p) without starting
        // anything, for callers that start the intent themselves. The page name is put directly,
        // so "title" is not copied into KEY_TITLE as openSecondPage would do, and no flags are
        // added.
        Intent intent = new Intent();
        intent.setClassName(context, SECOND_PAGE);
        intent.putExtras(bundle(null, KEY_JUMP_PAGENAME, "topic_detail", "topic_comment_id", topicId, "title", title, "topic_comment_origin_from", from));
        return intent;
    }

    public static boolean goTopicHotComments(Activity a, String topicId, String title, int type, JumpActivityParameter p) {
        return openSecondPage(a, "topic_hot_comments", bundle(null, "topicId", topicId, "title", title, "type", type), p);
    }

    public static boolean goTopicReplyList(Activity a, String reviewId, String replyId, JumpActivityParameter p) {
        // Sends the review id and the reply id; null ones are left out.
        return openSecondPage(a, "topic_reply_list", bundle(null, "reviewId", reviewId, "replyId", replyId), p);
    }

    public static boolean goAggTopicDetail(Activity a, String title, String topicId, int fromOrigin, JumpActivityParameter p) {
        // fromOrigin goes as "origin".
        return openSecondPage(a, "agg_topic_detail", bundle(null, "topicId", topicId, "title", title, "origin", fromOrigin), p);
    }

    public static boolean goCommentZone(Activity a, Bundle extras, JumpActivityParameter p) {
        // The caller's extras are passed as given.
        return start(a, COMMENT_SQUARE, extras, p);
    }

    public static boolean jumpToDefaultPage(Activity a, int tab, int index, JumpActivityParameter p) {
        // tab and index are int extras.
        return start(a, COMMENT_SQUARE, bundle(null, "tab", tab, "index", index), p);
    }

    public static boolean goCommentDetail(Activity a, long bookId, String commentId, int type, String uid, int floor,
                                          int pageSize, boolean showReply, int from, JumpActivityParameter p) {
        // The reply page gets the book id as a long under URL_BUILD_PERE_BOOK_ID, together with
        // COMMENT_ID, CTYPE and the commenter's uid.
        return openSecondPage(a, "bookclubreply", bundle(null, "URL_BUILD_PERE_BOOK_ID", bookId, "COMMENT_ID", commentId,
                "CTYPE", type, "PARA_TYPE_COMMENT_UID", uid), p);
    }

    public static boolean goBookCommentDetail(Activity a, long bookId, String commentId, int type, String uid, int floor,
                                              int pageSize, boolean showReply, int from, JumpActivityParameter p) {
        // Same call as goCommentDetail, as is openCommentDetail.
        return goCommentDetail(a, bookId, commentId, type, uid, floor, pageSize, showReply, from, p);
    }

    public static boolean openCommentDetail(Activity a, long bookId, String commentId, int type, String uid, int floor,
                                            int pageSize, boolean showReply, int from, JumpActivityParameter p) {
        return goCommentDetail(a, bookId, commentId, type, uid, floor, pageSize, showReply, from, p);
    }

    public static boolean goFundCommentSecondPage(Activity a, long bid, String rid, String fid, int style, JumpActivityParameter p) {
        // The style value goes under floor_index, and the book id as a long.
        return openSecondPage(a, "fund_comment", bundle(null, "URL_BUILD_PERE_BOOK_ID", bid, "REPLY_ID", rid,
                "CROWDFUNDING_ID", fid, "floor_index", style), p);
    }

    /** The book square's post page (qurl bookshortage/postdetail): topic id, post id and the reply floor to show. */
    public static boolean openPostDetail(Activity a, String tid, String pid, int floorIndex) {
        // Null ids become "" for the bridge. The bridge returns nothing, so this always returns
        // true.
        BookSquareBridge.jumpToPostMain(a, tid == null ? "" : tid, pid == null ? "" : pid, null, floorIndex);
        return true;
    }

    /** The book square's topic list (qurl bookshortage/topiclist). */
    public static boolean openTopicList(Activity a) {
        BookSquareBridge.jumpToTopicList(a);
        return true;
    }

    public static boolean openMyPosts(Activity a, int tab, String title) {
        // "My posts" is the comment tabs screen (as the user center's item opens it); the personal page needs a guid.
        com.xx.reader.main.usercenter.comment.XXCommentTabsActivity.jumpToCommentTabPage(a, title, tab);
        // Returns whether an activity was given; the tabs screen's own launch result is not known
        // here.
        return a != null;
    }

    // ---------------------------------------------------------------- question and answer

    public static boolean goAudioQuestionDetail(Activity a, String qid, boolean autoPlay, int index, int next) {
        // The question screen entries share QA_LISTEN; they differ in which of qid, authorId and
        // book data they send.
        return start(a, QA_LISTEN, bundle(null, "qid", qid, "autoPlay", autoPlay, "index", index, "next", next), null);
    }

    public static boolean goAudioQuestionList(Activity a, long authorId, String bookName, long bookId) {
        // authorId and bookId are long extras; a null bookName is dropped.
        return start(a, QA_LISTEN, bundle(null, "authorId", authorId, "bookName", bookName, "bookId", bookId), null);
    }

    public static boolean goToQuestionDetail(Activity a, String qid) {
        return start(a, QA_LISTEN, bundle(null, "qid", qid), null);
    }

    public static boolean openQuestionDetail(Activity a, String qid) {
        return goToQuestionDetail(a, qid);
    }

    public static boolean goToFamousAuthorSayHome(Activity a, int tab, int index, JumpActivityParameter p) {
        // tab and index are int extras.
        return start(a, FAMOUS_AUTHOR, bundle(null, "tab", tab, "index", index), p);
    }

    public static boolean goToFamousAuthorSayList(Activity a, String title, int position, JumpActivityParameter p, String askerIds) {
        // position goes as key_from and the asker ids as KEY_EXTRA_INFO; the title also becomes
        // KEY_TITLE.
        return openSecondPage(a, "famous_author_say_second", bundle(null, "title", title, "key_from", position, "KEY_EXTRA_INFO", askerIds), p);
    }

    public static boolean openFamousAuthorSayList(Activity a, String title, int position, JumpActivityParameter p, String askerIds) {
        return goToFamousAuthorSayList(a, title, position, p, askerIds);
    }

    /** A help question: the help centre's web page of that question (the reward panel's help links' helpCenter/detail). */
    public static boolean goHelpCenterDetail(Activity a, int qid) {
        // The id is appended as the query to ServerUrl.webBaseUrl. The result always goes straight
        // to the web screen, without runUrl's qurl check.
        return openWebPage(a, ServerUrl.webBaseUrl + "helpCenter/detail?id=" + qid, null);
    }

    // ---------------------------------------------------------------- fans club

    public static boolean goFansRank(Activity a, int tab, int index, JumpActivityParameter p) {
        // The fans rank screen is opened with several different key sets. This overload sends tab
        // and index as ints; the next sends rankType, bid and sourceBid as Strings.
        return start(a, FANS_RANK, bundle(null, "tab", tab, "index", index), p);
    }

    public static boolean goFansRank(Activity a, String rankType, String bid, String sourceBid, JumpActivityParameter p) {
        return start(a, FANS_RANK, bundle(null, "rankType", rankType, "bid", bid, "sourceBid", sourceBid), p);
    }

    public static boolean goFansRankList(Activity a, String rankType, String bid, int pageType, JumpActivityParameter p) {
        return start(a, FANS_RANK, bundle(null, "rankType", rankType, "bid", bid, "pageType", pageType), p);
    }

    public static boolean openFansRankList(Activity a, String rankType, long bid, int ctype, JumpActivityParameter p) {
        // This overload uses the action_tag and action_bid keys, with a long bid and an int CTYPE.
        return start(a, FANS_RANK, bundle(null, "action_tag", rankType, "action_bid", bid, "CTYPE", ctype), p);
    }

    public static boolean goFansRankPage(Activity a, String bid, int index, int from, long userId, JumpActivityParameter p) {
        return start(a, FANS_RANK, bundle(null, "bid", bid, "index", index, "from", from, "userId", userId), p);
    }

    public static boolean jumpToFansList(Activity a, String rankType, String bid, int pageType, JumpActivityParameter p) {
        return goFansRankList(a, rankType, bid, pageType, p);
    }

    public static boolean goFansList(Activity a, String rankType, String bid, int pageType, JumpActivityParameter p) {
        return goFansRankList(a, rankType, bid, pageType, p);
    }

    public static boolean goBookFansList(Activity a, long bookId, JumpActivityParameter p) {
        // Sends only action_bid, as a long.
        return start(a, FANS_RANK, bundle(null, "action_bid", bookId), p);
    }

    /** The fans club screen of a book (its header, feed, hot and fans tabs), opened on the given tab. */
    public static boolean goFansClubMain(Activity a, long bid, int tab, String title, String author, int ctype,
                                         int isFrom, JumpActivityParameter p) {
        // fansClubTabs reads the tab titles from the activity's resources, so a null activity is
        // turned away first.
        if (a == null) {
            return false;
        }
        // bid goes as a long under URL_BUILD_PERE_BOOK_ID and the tab to show under
        // local_tab_defaultindex; a null title or author is left out.
        Bundle b = bundle(null, "URL_BUILD_PERE_BOOK_ID", bid, "local_tab_defaultindex", tab,
                "PARA_TYPE_BOOK_NAME", title, "PARA_TYPE_AUTHOR_NAME", author, "CTYPE", ctype, "isfrom", isFrom);
        return start(a, FANS_CLUB, fansClubTabs(a, b), p);
    }

    /** The fans club screen's extras with its tab list, and the book id of a sub-page opener's "bid". */
    private static Bundle fansClubTabs(Activity a, Bundle b) {
        // Openers that go through fansClub give "bid" as a String or a long; it is converted to
        // the long URL_BUILD_PERE_BOOK_ID the screen reads. For example, "123" or 123L gives 123L,
        // while "abc" is logged and the key stays absent. A URL_BUILD_PERE_BOOK_ID that is already
        // present is kept.
        if (!b.containsKey("URL_BUILD_PERE_BOOK_ID") && b.get("bid") != null) {
            try {
                b.putLong("URL_BUILD_PERE_BOOK_ID", Long.parseLong(String.valueOf(b.get("bid"))));
            } catch (NumberFormatException e) {
                Log.e(TAG, "fans club bid " + b.get("bid"));
            }
        }
        // The screen's three tabs (feed, hot, fans), each a native page named for PageManager.
        java.util.ArrayList<com.qq.reader.module.sns.fansclub.activity.TabInfom> tabs = new java.util.ArrayList<>();
        tabs.add(new com.qq.reader.module.sns.fansclub.activity.TabInfom(a.getString(com.xx.reader.R.string.fansclub_tab_feed), "fansclub_feed"));
        tabs.add(new com.qq.reader.module.sns.fansclub.activity.TabInfom(a.getString(com.xx.reader.R.string.fansclub_tab_hot), "fansclub_hot"));
        tabs.add(new com.qq.reader.module.sns.fansclub.activity.TabInfom(a.getString(com.xx.reader.R.string.fansclub_tab_fans), "fansclub_fans"));
        // The tab list goes in as a Parcelable ArrayList; putParcelableArrayList only accepts it
        // because TabInfom is Parcelable.
        b.putParcelableArrayList("local_tab_info", tabs);
        return b;
    }

    private static boolean fansClub(Activity a, String page, Bundle b, JumpActivityParameter p) {
        // Fans-club sub-pages take the caller's arguments plus a "page" name, then the standard
        // tab list and book id. A null activity returns false before any resource is read.
        return a != null && start(a, FANS_CLUB, fansClubTabs(a, bundle(b, "page", page)), p);
    }

    public static boolean goFansTaskPage(Activity a, long bid, int ctype, int scroll, JumpActivityParameter p) {
        // The two goFansTaskPage families differ. This int-scroll one opens the fans club screen
        // on page "task"; the String scrollTo one below opens the "fans_task" second page.
        return fansClub(a, "task", bundle(null, "bid", bid, "ctype", ctype, "scroll", scroll), p);
    }

    /** The task tab scrolled to the part named by scrollTo (NativeFragmentOfFansTask.SCROLL_DAY_TASK). */
    public static boolean goFansTaskPage(Activity a, long bid, int ctype, String scrollTo, JumpActivityParameter p) {
        // from_component_name is the calling screen's class name; with a null activity it is left
        // out, and start then returns false.
        return openSecondPage(a, "fans_task", bundle(null, "URL_BUILD_PERE_BOOK_ID", bid, "CTYPE", ctype,
                "type_scroll_to", scrollTo, "from_component_name", a == null ? null : a.getClass().getName()), p);
    }

    public static boolean goFansTaskPage(Activity a, long bid, int ctype, JumpActivityParameter p) {
        // The String overload with no scroll target, so type_scroll_to is left out.
        return goFansTaskPage(a, bid, ctype, (String) null, p);
    }

    public static boolean goFansTask(Activity a, long bid, int ctype, int scroll, JumpActivityParameter p) {
        return goFansTaskPage(a, bid, ctype, scroll, p);
    }

    public static boolean goFansTask(Activity a, String bid, String from, JumpActivityParameter p) {
        // bid stays a String here; fansClubTabs parses it into the long key.
        return fansClub(a, "task", bundle(null, "bid", bid, "from", from), p);
    }

    public static boolean openFansTask(Activity a, long bid, int ctype, String position, JumpActivityParameter p) {
        return fansClub(a, "task", bundle(null, "bid", bid, "ctype", ctype, "position", position), p);
    }

    public static boolean goFansActiveRecord(Activity a, String bid, String tag, JumpActivityParameter p) {
        return fansClub(a, "record", bundle(null, "bid", bid, "tag", tag), p);
    }

    public static boolean openFansRecord(Activity a, long bid, String tag, JumpActivityParameter p) {
        return fansClub(a, "record", bundle(null, "bid", bid, "tag", tag), p);
    }

    public static boolean goFansGiftDetail(Activity a, String bid, String giftId, String giftName, int type,
                                           JumpActivityParameter p, String from) {
        // Gift pages carry the gift id and name, with null ones left out; type is an int.
        return fansClub(a, "gift_detail", bundle(null, "bid", bid, "giftId", giftId, "giftName", giftName, "type", type, "from", from), p);
    }

    public static boolean openGiftDetail(Activity a, String bid, String giftId, String giftName, int ctype, JumpActivityParameter p) {
        return fansClub(a, "gift_detail", bundle(null, "bid", bid, "giftId", giftId, "giftName", giftName, "ctype", ctype), p);
    }

    public static boolean goFansGiftList(Activity a, String bid, int type, JumpActivityParameter p) {
        return fansClub(a, "gift_list", bundle(null, "bid", bid, "type", type), p);
    }

    public static boolean openGiftList(Activity a, String bid, int ctype, JumpActivityParameter p) {
        return fansClub(a, "gift_list", bundle(null, "bid", bid, "ctype", ctype), p);
    }

    public static boolean goFansGiftCommentList(Activity a, String bid, String giftId, String giftName, int type,
                                                JumpActivityParameter p, int sortType) {
        // sortType goes as "sort".
        return fansClub(a, "gift_comments", bundle(null, "bid", bid, "giftId", giftId, "giftName", giftName, "type", type, "sort", sortType), p);
    }

    public static boolean openBookClubReward(Activity a, long bid, int ctype, JumpActivityParameter p) {
        return fansClub(a, "reward", bundle(null, "bid", bid, "ctype", ctype), p);
    }

    public static boolean goVote(Activity a, String bid, String medalId, int type, int from, JumpActivityParameter p) {
        // Votes open on the fans club page "vote", with the medal id and the type and from ints.
        return fansClub(a, "vote", bundle(null, "bid", bid, "medalId", medalId, "type", type, "from", from), p);
    }

    public static boolean showVoteDialog(Activity a, String bid, String from, int type, int index, JumpActivityParameter p) {
        // The vote panel needs a numeric book id: a null or non-numeric bid is logged and returns
        // false.
        long bookId;
        try {
            bookId = Long.parseLong(bid);
        } catch (Exception e) {
            Log.e(TAG, "showVoteDialog bid " + bid, e);
            return false;
        }
        // index is passed in openRewardVote's cid position, and from is parsed with parseFrom, so
        // a non-numeric from becomes -1.
        return openRewardVote(a, bookId, index, type, parseFrom(from), p);
    }

    public static boolean goRewardPage(Activity a, long bid, int type, int from, long ccid, JumpActivityParameter p) {
        // ccid becomes the panel's cid, and type picks the tab.
        return openRewardVote(a, bid, ccid, type, from, p);
    }

    /**
     * The reward/vote panel of the book (RewardVoteActivity): the vote of the given kind (0 reward, 1 recommend ticket,
     * 2 month ticket) opens on its tab, the gifts (with the recommend tickets) or the month tickets.
     */
    public static boolean openRewardVote(Activity a, long bid, long cid, int type, int from, JumpActivityParameter p) {
        // showTab maps the vote kind to the panel's two tabs: type 2 gives 1, and anything else
        // (0, 1 or any other value) gives 0.
        return start(a, REWARD_VOTE, bundle(null, "bid", bid, "cid", cid, "showTab", type == 2 ? 1 : 0, "isFrom", from),
                rewardVoteParameter(p));
    }

    /** The screens that open the panel hear its result (result_need_refresh; 18 from its share button) as request 60001. */
    private static JumpActivityParameter rewardVoteParameter(JumpActivityParameter p) {
        // A caller's parameter is used as is, with its own request code; 60001 is set only when
        // none is given.
        return p != null ? p : new JumpActivityParameter().setRequestCode(60001);
    }

    /**
     * Turns text into the panel's isFrom int: null, empty or non-numeric text gives -1.
     */
    private static int parseFrom(String from) {
        try {
            return Integer.parseInt(from);
        } catch (Exception e) {
            return -1;
        }
    }

    public static boolean openRewardPage(Activity a, long bid, int type, int from, long ccid, JumpActivityParameter p) {
        return goRewardPage(a, bid, type, from, ccid, p);
    }

    // ---------------------------------------------------------------- roles

    public static boolean openRoleHome(Activity a, String roleId, String tab, int from) {
        // from is an int extra; a null role id or tab id is left out.
        return start(a, ROLE, bundle(null, "PARAM_ROLE_ID", roleId, "PARAM_TAB_ID", tab, "PARAM_FROM", from), null);
    }

    public static boolean openRoleBookList(Activity a, String cbid) {
        return start(a, ROLE_LIST, bundle(null, "PARAM_CBID", cbid), null);
    }

    public static boolean openBookRoleList(Context context, String cbid) {
        // Context form for callers that are not screens; start adds NEW_TASK for them.
        return start(context, ROLE_LIST, bundle(null, "PARAM_CBID", cbid), null);
    }

    public static boolean openRoleGiftPage(Activity a, String cbid, int tab, String from, long ccid, boolean vote,
                                           String roleId, JumpActivityParameter p) {
        long bookId;
        try {
            // The book id must parse: a null or non-numeric cbid is logged and returns false.
            bookId = Long.parseLong(cbid);
        } catch (Exception e) {
            Log.e(TAG, "openRoleGiftPage cbid " + cbid, e);
            return false;
        }
        return openRoleRewardVote(a, bookId, tab, parseFrom(from), ccid, vote, roleId, p);
    }

    /**
     * The reward/vote panel given to a role of the book (RewardVoteActivity with the role): its hand-heart tab (0) or
     * its gifts (1); vote: the thank-you dialog shows after a gift.
     */
    public static boolean openRoleRewardVote(Activity a, long cbid, int voteType, int from, long ccid, boolean vote,
                                             String roleId, JumpActivityParameter p) {
        // Unlike openRewardVote, voteType is passed unmapped as showTab. give_to_role is always
        // true, and ROLE_ID names the role.
        return start(a, REWARD_VOTE, bundle(null, "bid", cbid, "cid", ccid, "showTab", voteType, "isFrom", from,
                "need_show_dialog", vote, "give_to_role", true, "ROLE_ID", roleId), rewardVoteParameter(p));
    }

    public static boolean openRoleRewardVote(Activity a, String cbid, int voteType, String from, long ccid, boolean vote,
                                             String roleId, JumpActivityParameter p) {
        // The String form parses cbid and from by way of openRoleGiftPage.
        return openRoleGiftPage(a, cbid, voteType, from, ccid, vote, roleId, p);
    }

    // ---------------------------------------------------------------- video

    public static boolean goVideoPlayList(Activity a, String tabIndex, String video, long position, String list, String sourceVideoId) {
        // The web player plays the url of the video item that it is handed ("videourl" of its ext_info).
        FeedVideoItem item = new FeedVideoItem();
        try {
            // The video description must be JSON that FeedVideoItem can parse; anything else is
            // logged and nothing opens.
            item.parseData(new JSONObject(video));
        } catch (Exception e) {
            Log.e(TAG, "goVideoPlayList " + video, e);
            return false;
        }
        // The parsed address is sent as "url", left out when the item has none, and the raw JSON
        // goes along whole as "video"; position is a long extra.
        return start(a, VIDEO_PLAY, bundle(null, "url", item.videourl, "tabIndex", tabIndex, "video", video, "position", position, "list", list,
                "sourceVideoId", sourceVideoId), null);
    }

    public static boolean goVideoPlayer(Activity a, String from, String video, long position, String list, String sourceVideoId) {
        // These aliases pass their first text argument, whether named from or tabIndex, as
        // tabIndex.
        return goVideoPlayList(a, from, video, position, list, sourceVideoId);
    }

    public static boolean goToVideoPlayer(Activity a, String from, String video, long position, String list, String sourceVideoId) {
        return goVideoPlayList(a, from, video, position, list, sourceVideoId);
    }

    public static boolean goVideoListPage(Activity a, String tabIndex, String video, long position, String list, String sourceVideoId) {
        return goVideoPlayList(a, tabIndex, video, position, list, sourceVideoId);
    }

    public static boolean goFeedVideoList(Activity a, String tabIndex, String video, long position, String list, String sourceVideoId) {
        return goVideoPlayList(a, tabIndex, video, position, list, sourceVideoId);
    }

    // ---------------------------------------------------------------- vip, login, pages by name

    /** The VIP purchase screen; the pay source names the entry for the order's statistics. */
    public static boolean goOpenVip(Activity a, String paySource) {
        // A null paySource is left out.
        return start(a, PAY_VIP, bundle(null, "paySource", paySource), null);
    }

    public static boolean goOpenVip(Activity a, JumpActivityParameter p, boolean refresh, String pageId, int index) {
        // This overload opens the bookstore tab through openStoreTab, not the purchase screen;
        // openVipPage has the same split between its two overloads.
        return openStoreTab(a, p, refresh, pageId, index);
    }

    public static boolean goOpenVipPage(Activity a, String paySource) {
        return goOpenVip(a, paySource);
    }

    public static boolean openVipPage(Activity a, String paySource) {
        return goOpenVip(a, paySource);
    }

    public static boolean openVipPage(Activity a, JumpActivityParameter p, boolean refresh, String pageId, int index) {
        return openStoreTab(a, p, refresh, pageId, index);
    }

    public static boolean jumpToOpenVip(Activity a, String paySource) {
        return goOpenVip(a, paySource);
    }

    public static boolean openVipMonthlyPage(Activity a, String paySource) {
        return goOpenVip(a, paySource);
    }

    public static boolean goOpenVipWithMonths(Activity a, int months, boolean autoRenew, String paySource, boolean fromVipZone) {
        // months is an int extra, and autoRenew and fromVipZone are booleans.
        return start(a, PAY_VIP, bundle(null, "paySource", paySource, "months", months, "autoRenew", autoRenew,
                "fromVipZone", fromVipZone), null);
    }

    public static boolean goCardFacePage(Activity a, String paySource, boolean fromDialog, int cardType) {
        // The card face is the same purchase screen, with fromDialog and cardType set.
        return start(a, PAY_VIP, bundle(null, "paySource", paySource, "fromDialog", fromDialog, "cardType", cardType), null);
    }

    public static boolean jumpToPage(Activity a, String paySource, boolean fromDialog, int cardType) {
        return goCardFacePage(a, paySource, fromDialog, cardType);
    }

    /** Sign-in, remembering where it was asked for. */
    public static boolean jumpWithPaySource(Activity a, String source) {
        return start(a, LOGIN, bundle(null, "paySource", source), null);
    }

    public static boolean goLogin(Activity a, JumpActivityParameter p) {
        // Plain sign-in with no extras; openLogin makes the same call.
        return start(a, LOGIN, null, p);
    }

    public static boolean openLogin(Activity a, JumpActivityParameter p) {
        return start(a, LOGIN, null, p);
    }

    public static boolean openPageByBundle(Activity a, Bundle pageArgs, JumpActivityParameter p) {
        // The page name comes from the bundle itself. With no bundle the name is null, and the
        // second page opens with no page name.
        String name = pageArgs == null ? null : pageArgs.getString(KEY_JUMP_PAGENAME);
        return openSecondPage(a, name, pageArgs, p);
    }

    public static boolean openPageById(Activity a, int pageId) {
        // pageId is an int extra under the "pn_thirdpage" page name.
        return openSecondPage(a, "pn_thirdpage", bundle(null, "pageId", pageId), null);
    }

    public static boolean jumpByType(Activity a, int type, JumpActivityParameter p) {
        // type is an int extra.
        return openSecondPage(a, "authorAllNews", bundle(null, "type", type), p);
    }

    public static boolean goCouponList(Activity a, JumpActivityParameter p) {
        // The coupon and voucher lists are second pages with no arguments.
        return openSecondPage(a, "page_name_coupon_list", null, p);
    }

    public static boolean goDeductionVoucherList(Activity a, JumpActivityParameter p) {
        return openSecondPage(a, "page_name_voucher_list", null, p);
    }

    public static boolean goBookSurrounding(Activity a, long bookId, String bookName, JumpActivityParameter p) {
        // The book id goes twice, as the long "bid" and as text under KEY_ACTIONID; the book name
        // becomes title and KEY_TITLE.
        return openSecondPage(a, "book_surrounding", bundle(null, "bid", bookId, "KEY_ACTIONID", String.valueOf(bookId), "title", bookName), p);
    }

    public static boolean goBookManagerList(Activity a, String bid, String ctype, JumpActivityParameter p) {
        // The manager pages are fans-club pages; bid and ctype stay Strings here.
        return fansClub(a, "manager_list", bundle(null, "bid", bid, "ctype", ctype), p);
    }

    public static boolean goBookManagerAuthority(Activity a, String bid, String ctype, JumpActivityParameter p) {
        return fansClub(a, "manager_authority", bundle(null, "bid", bid, "ctype", ctype), p);
    }

    public static boolean goBookListEdit(Activity a, Object bookList, long bookListId, JumpActivityParameter p) {
        // The editor opens the list by its id, a long extra.
        return start(a, BOOK_LIST_EDIT, bundle(null, "bookListId", bookListId), p);
    }

    public static boolean openBookListEdit(Activity a, Object bookList, long bookListId, JumpActivityParameter p) {
        return goBookListEdit(a, bookList, bookListId, p);
    }

    public static boolean goGeneDetail(Activity a, JumpActivityParameter p) {
        return openSecondPage(a, "read_gene_detail", null, p);
    }

    public static boolean goGeneEdit(Activity a, boolean isNewUser, JumpActivityParameter p) {
        // goGeneEdit and goChangeGene open the same page, with isNewUser or change as the boolean.
        return openSecondPage(a, "read_gene_edit", bundle(null, "isNewUser", isNewUser), p);
    }

    public static boolean goChangeGene(Activity a, boolean change) {
        return openSecondPage(a, "read_gene_edit", bundle(null, "change", change), null);
    }

    public static boolean goGameMainPage(Activity a, JumpActivityParameter p) {
        return openSecondPage(a, "game_main", null, p);
    }

    public static boolean goGameCategory(Activity a, JumpActivityParameter p, String categoryId) {
        // The category id and the column id share the key cId.
        return openSecondPage(a, "game_category", bundle(null, "cId", categoryId), p);
    }

    public static boolean goGameColumn(Activity a, JumpActivityParameter p, String columnId) {
        return openSecondPage(a, "game_column", bundle(null, "cId", columnId), p);
    }

    // ---------------------------------------------------------------- older reader screen

    static final String CHAPTER_COMMENT_AREA = "com.qq.reader.module.sns.chaptercomment.activity.ChapterCommentAreaActivity";

    /**
     * Reads a store book aloud in the TTS player (from: where the call came from); finishSelf closes
     * the calling screen once the player is up.
     */
    public static boolean goTtsByBookId(Activity a, String bookId, int from, Bundle extras, boolean finishSelf,
                                        JumpActivityParameter p) {
        // bookId is parsed with toLong, so a non-numeric id returns false; no offset is given.
        return startTts(a, toLong(bookId), null, finishSelf);
    }

    /**
     * Reads the book of a shelf mark aloud from the mark's read position: a store book in the TTS player; an
     * imported book (no book id) in the audio player screen, which takes the mark itself.
     */
    public static boolean goTtsByMark(Activity a, Mark mark, int from, Bundle extras, boolean finishSelf,
                                      JumpActivityParameter p) {
        if (mark == null) {
            return false;
        }
        // A book id of 0 or below marks an imported book. It goes to the audio screen with the
        // whole mark as a Serializable extra and from under JUMP_FROM, with the caller's extras
        // beneath.
        if (mark.getBookId() <= 0) {
            Bundle b = bundle(extras, QRAudioActivity.JUMP_FROM, from);
            b.putSerializable(QRAudioActivity.LOCAL_MARK, mark);
            boolean started = start(a, QRAudioActivity.class.getName(), b, p);
            if (started && finishSelf) {
                // The caller is closed only after the audio screen was started.
                a.finish();
            }
            return started;
        }
        // A store book is read from the mark's start point.
        return startTts(a, mark.getBookId(), mark.getStartPoint(), finishSelf);
    }

    private static boolean startTts(Activity a, long bookId, Long offset, boolean finishSelf) {
        if (a == null || bookId <= 0) {
            return false;
        }
        TtsStartParams params = new TtsStartParams();
        params.setBookId(bookId);
        // An offset that is null, 0 or below leaves the start position unset.
        if (offset != null && offset > 0) {
            params.setOffset(offset);
        }
        // The player manager is not asked for a result, so this returns true once an activity and
        // a positive id are given; the caller is finished after the start call when asked.
        XxTtsPlayManager.INSTANCE.start(a, params);
        if (finishSelf) {
            a.finish();
        }
        return true;
    }

    /** The feedback page about a book (type: what the feedback is about), in the web screen. */
    public static boolean jumpToFeedback(Activity a, Long bookId, String bookName, int chapterId, boolean isLocal,
                                         int type, JumpActivityParameter p) {
        StringBuilder url = new StringBuilder(ServerUrl.Feedback.feedbackUrl);
        // The separator depends on whether the configured address already has a query.
        url.append(url.indexOf("?") >= 0 ? "&" : "?");
        // For example, type 2, bookId 5, no name, chapter 0 and not local give
        // base?type=2&bid=5&local=0. A name is percent-encoded with Uri.encode, and bid and cid
        // appear only when above 0.
        url.append("type=").append(type);
        if (bookId != null && bookId > 0) {
            url.append("&bid=").append(bookId);
        }
        if (!TextUtils.isEmpty(bookName)) {
            url.append("&bookName=").append(android.net.Uri.encode(bookName));
        }
        if (chapterId > 0) {
            url.append("&cid=").append(chapterId);
        }
        url.append("&local=").append(isLocal ? 1 : 0);
        return openWebPage(a, url.toString(), p);
    }

    /** The help and feedback page, opened from a reader panel (from: the panel's code). */
    public static boolean reportClick(Activity a, String from) {
        String url = ServerUrl.Feedback.feedbackUrl;
        // from is percent-encoded; a null from becomes an empty value, leaving "from=" with
        // nothing after it.
        url += (url.indexOf('?') >= 0 ? "&" : "?") + "from=" + android.net.Uri.encode(from == null ? "" : from);
        return openWebPage(a, url, null);
    }

    /**
     * The chapter's comment area (tab 0 chapter comments, 1 ideas) for a chapter of a book; the
     * remaining values go along as its extras.
     */
    public static boolean openChapterComment(Activity a, int tab, String bookName, String bookId, String chapterId,
                                             String chapterUuid, boolean lastReadChapter, boolean fromReader,
                                             int maxCount, int pageSize, JumpActivityParameter p) {
        // The book id must parse to above 0. The chapter id is parsed and then cast to int, so a
        // non-numeric chapter becomes 0 and a value beyond int range wraps.
        long bid = toLong(bookId);
        if (bid <= 0) {
            return false;
        }
        // bookName fills both book_name and KEY_TITLE, and a null bookName leaves both out; the
        // chapter uuid is a long.
        Bundle b = bundle(null, "LOCAL_STORE_IN_TAB_INDEX", tab, "URL_BUILD_PERE_BOOK_ID", bid,
                "URL_BUILD_PERE_CHAPTER_ID", (int) toLong(chapterId), "URL_BUILD_PERE_CHAPTER_UUID", toLong(chapterUuid),
                "book_name", bookName, KEY_TITLE, bookName, "last_read_chapter", lastReadChapter,
                "from_reader", fromReader, "max_count", maxCount, "page_size", pageSize);
        return start(a, CHAPTER_COMMENT_AREA, b, p);
    }

    /** The book's notes: the ideas tab of the chapter's comment area (for a chapter of 0 or less, the book's first). */
    public static boolean goBookNotes(Activity a, String bookName, long bookId, long chapterId, boolean fromReader,
                                      JumpActivityParameter p) {
        if (bookId <= 0) {
            return false;
        }
        // Always opens the ideas tab (1). A chapter id of 0 or below is sent as 0, and the cast to
        // int wraps values beyond int range.
        Bundle b = bundle(null, "LOCAL_STORE_IN_TAB_INDEX", 1, "URL_BUILD_PERE_BOOK_ID", bookId,
                "URL_BUILD_PERE_CHAPTER_ID", (int) Math.max(chapterId, 0L), "book_name", bookName, KEY_TITLE, bookName,
                "from_reader", fromReader);
        return start(a, CHAPTER_COMMENT_AREA, b, p);
    }

    /** The red packets of a book (and chapter), on the red packet square page in the web screen. */
    public static boolean openRedPacket(Activity a, String title, long bookId, long chapterId, boolean fromOnline,
                                        JumpActivityParameter p) {
        if (bookId <= 0) {
            return false;
        }
        // The query holds bid, cid (sent even when 0), online as 1 or 0, and an encoded title only
        // when one is given.
        String url = com.qq.reader.appconfig.OldServerUrl.RedPacketUrl.RED_PACKET_SQUARE_URL + "?bid=" + bookId
                + "&cid=" + chapterId + "&online=" + (fromOnline ? 1 : 0)
                + (TextUtils.isEmpty(title) ? "" : "&title=" + android.net.Uri.encode(title));
        return openWebPage(a, url, p);
    }
}
