package com.qq.reader.activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.ServiceConnection;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import com.qq.reader.ad.ReaderAdManager;
import com.qq.reader.appconfig.FlavorConfig;
import com.qq.reader.common.db.handle.BookAuthorHandler;
import com.qq.reader.common.db.handle.ChapterDbHandler;
import com.qq.reader.common.db.handle.DbCallback;
import com.qq.reader.common.db.handle.OnlineTagDbHelper;
import com.qq.reader.common.db.handle.ReadRecordHandler;
import com.qq.reader.common.monitor.crash.CrashReporter;
import com.qq.reader.common.protocol.ReadOnline;
import com.qq.reader.common.utils.OnlineBookBuilder;
import com.qq.reader.common.utils.ReadPageCallback;
import com.qq.reader.common.utils.StringUtils;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.cservice.adv.AdvBannerView;
import com.qq.reader.cservice.adv.AdvItem;
import com.qq.reader.cservice.adv.AdvManager;
import com.qq.reader.cservice.bookfollow.BookFollowEngineHelp;
import com.qq.reader.cservice.download.book.BookDownloadListener;
import com.qq.reader.cservice.onlineread.OnlineFileHelper;
import com.qq.reader.cservice.onlineread.OnlineReadListener;
import com.qq.reader.cservice.onlineread.OnlineReadTask;
import com.qq.reader.cservice.onlineread.OnlineTag;
import com.qq.reader.framework.mark.LocalMark;
import com.qq.reader.framework.mark.Mark;
import com.qq.reader.module.bookchapter.online.LimitFreeInfo;
import com.qq.reader.module.bookchapter.online.OnlineBookManager;
import com.qq.reader.module.bookchapter.online.OnlineChapterHelper;
import com.qq.reader.module.readpage.ReadTimeHelper;
import com.qq.reader.module.readpage.business.paypage.PayPageController;
import com.qq.reader.module.readpage.readerui.PageFooter;
import com.qq.reader.module.readpage.readerui.ReaderPageSwither;
import com.qq.reader.readengine.fileparse.BookFileParser;
import com.qq.reader.readengine.fileparse.BookParser;
import com.qq.reader.readengine.fileparse.EpubBookParser;
import com.qq.reader.readengine.fileparse.OnlineTxtParser;
import com.qq.reader.readengine.kernel.PageIndex;
import com.qq.reader.readengine.kernel.epublib.EpubInput;
import com.qq.reader.readengine.model.QRBook;
import com.qq.reader.readengine.model.QRTxtBook;
import com.qq.reader.view.BookmarkView;
import com.qq.reader.view.HelpScrollLayout;
import com.qq.reader.view.LoadingDialog;
import com.qq.reader.view.PageListener;
import com.qq.reader.view.PageToolbar;
import com.xx.reader.R;
import com.xx.reader.stat.report.StatHelper;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.component.task.ordinal.ReaderShortTask;
import com.ixlefen.readbase.model.ReadPosition;

import format.epub.common.chapter.EPubChapter;
import format.epub.common.page.PageRangeTable;
import format.epub.common.utils.EpubPositionUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Reading page activity for online books. It builds the book and its parser from an OnlineTag,
 * loads chapters, drives the pay page states and rotates pooled ads on a Timer.
 */
public class ReaderPageActivity extends ReaderBaseActivity implements
    ServiceConnection, SensorEventListener, DbCallback,
    com.qq.reader.common.drm.DrmHelper.DrmCallback,
    com.qq.reader.common.screenadaptation.ScreenAdaptation.AdaptationListener, ReadPageCallback,
    com.qq.reader.cservice.buy.BuyHelper.BuyListener, BookDownloadListener,
    PayPageController.PayPageListener, ReaderPageSwither.PageSwitchListener,
    com.qq.reader.module.worldnews.WorldNewsHelper.NewsListener,
    PageListener.PageCallback, com.qq.reader.view.popup.PopupHelper.PopupListener,
    com.qq.reader.view.web.WebCallback {
    private PageToolbar pageToolbar;
    private ProgressDialog progressDialog;
    private LoadingDialog loadingDialog;
    private OnlineReadListener onlineListener;
    private BroadcastReceiver networkReceiver;
    private Intent launchIntent;
    private Timer adTimer2;
    private OnlineBookManager onlineChapterManager;
    private OnlineChapterHelper onlineChapterLoader;
    private boolean autoBuyPending;
    private long lastReadTime;
    private AdvBannerView adManager2;
    public PageFooter mPageFooter;
    private OnlineReadTask onlineReadManager;
    /**
     * Volatile because buildOnlineBook may run off the main looper (see its Looper check) while
     * the main thread reads and posts the parser.
     */
    private volatile BookParser bookParser;
    private HelpScrollLayout helpScrollLayout;
    private QRBook book;
    private BookmarkView bookmarkView;
    private final String pageTag;
    private int errorCode;
    public ReaderPageSwither mBookpage;
    private Mark currentMark;
    volatile boolean isActive;
    Sensor sensor;
    private int readType;
    private ReadTimeHelper mReadPageHelper2;
    private boolean endPageInitialized;
    private long adLayerLastShowTime;

    // Shows the first pooled ad and schedules hiding it again.
    private class AdPollTask extends TimerTask {
        @Override
        public void run() {

            List<AdvItem> mPoolAds = AdvManager
                    .getInstance(getApplicationContext()).getAdvList(
                            "100101");

            if (mPoolAds != null && mPoolAds.size() > 0) {
                AdvItem advItem = mPoolAds.get(0);
                if (advItem != null) {
                    advItem.setStatus(0);
                    AdvManager
                            .getInstance(getApplicationContext())
                            .updateAdv(advItem);
                    Message msg = mHandler.obtainMessage();
                    msg.obj = advItem;
                    msg.what = 1208;
                    mHandler.sendMessage(msg);
                    // The hide is scheduled on the same Timer 15000 ms (15 s) after the show.
                    // Timer.schedule throws IllegalStateException if adTimer2 has already been
                    // cancelled.
                    ReaderPageActivity.this.adTimer2.schedule(new AdHideTask(), 15000L);
                }
            }
        }
    }

    /**
     * Posts message 1209 so the handler can hide the banner on its own thread.
     */
    private class AdHideTask extends TimerTask {
        @Override
        public void run() {
            Message msg = mHandler.obtainMessage();
            msg.what = 1209;
            mHandler.sendMessage(msg);
        }
    }

    private class StateFlags {
        boolean loaded;
        boolean visible;
    }

    /**
     * Swaps in a new book and parser for the tag. The old parser is released before the
     * isFinishing check, so a finishing activity returns with bookParser left null rather than
     * keeping the old one.
     */
    private void buildOnlineBook(final OnlineTag tag) {
        if (bookParser != null) {
            bookParser.release();
            bookParser = null;
        }
        if (isFinishing()) {
            return;
        }
        OnlineBookBuilder.Result result = OnlineBookBuilder.build(tag,
                getIntent() != null ? getIntent().getExtras() : null);
        book = result.book;
        bookParser = result.parser;
        // A LocalMark is created only for formats other than 1, and only once; a mark that already
        // exists keeps its start point. Long.parseLong throws NumberFormatException for a
        // non-numeric book id.
        if (tag.getBookFormat() != 1) {
            if (currentMark == null) {
                currentMark = new LocalMark(book.getBookName(),
                        book.getBookPath(), book.getLength(), 4, true);
                currentMark.setId(tag.getBookId());
                currentMark.setBookId(
                        Long.parseLong(tag.getBookId()));
                currentMark.setStartPoint(tag.getReadPoint());

            }
            Logger.i("ReadPageLog",
                    Logger.formatLogMsg("buildOnlineBook",
                            "init BookEPub and ReadOnlineEPubInput",
                            "file path is " + tag.getFilePath()), true);
        }
        // Refreshes the saved ccid list off the main thread, for limit-free books or for books
        // that have a chapter record and a valid id.
        ReaderTaskHandler.getInstance().addTask(new ReaderShortTask() {
            @Override
            public void run() {
                super.run();
                OnlineTag tag_temp = tag;
                if(tag_temp == null){
                    return;
                }
                String bookid = tag_temp.getBookId();
                ChapterDbHandler chapterDbHandler = ChapterDbHandler.getInstance(bookid);


                if (chapterDbHandler.isLimitFreeBook(bookid)) {
                    List<Integer> downloadChapterList = ChapterDbHandler.getInstance(tag.getBookId()).getDownloadChapterList(bookid);
                    List<Long> ids = toCcidList(downloadChapterList);
                    ChapterDbHandler.getInstance(tag.getBookId()).saveCcidList(bookid, ids);
                } else if(chapterDbHandler.hasChapterRecord(bookid) && StringUtils.isValidBookId(bookid)) {
                    List<Integer> downloadChapterList = ChapterDbHandler.getInstance(tag.getBookId()).getDownloadChapterList(bookid);
                    List<Long> ids = toCcidList(downloadChapterList);
                    ChapterDbHandler.getInstance(tag.getBookId()).saveCcidList(bookid, ids);
                }

            }
        });
        if (onlineChapterLoader != null) {
            // Posted, so handleOnlineChapterOk runs after this method has finished setting the
            // parser on the page.
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    handleOnlineChapterOk();
                }
            });
        }

        // endPageInitialized gates the per-book requests (author, ad-free countdown, ad control,
        // VIP info, votes, book ads) so that rebuilding the same book does not repeat them.
        if (!endPageInitialized) {
            BookAuthorHandler.queryAuthor(tag.getBookId(),
                    book.getAuthorId(), getHandler());
            Logger.i("ReadPageLog", "buildOnlineBook", true);
            startAdFreeCountdown();

            requestAdvDisplayControlData();
            fetchVipPayInfo();

        }

        // The simple detail layer always starts at position (0, 0). The cast assumes a QRTxtBook
        // comes with an OnlineTxtParser. setText is posted when not on the main looper, and called
        // directly otherwise.
        if (FlavorConfig.showSimpleDetailLayer && book.isShowSimpleDetailLayer()
                && book instanceof QRTxtBook) {
            try {
                ReadPosition point = new ReadPosition();
                point.set(0, 0L);
                ((OnlineTxtParser) bookParser).seek(point);
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                mBookpage.setText(bookParser, true,
                                        false);
                            } catch (UnsupportedEncodingException e1) {
                                e1.printStackTrace();
                            }
                        }
                    });
                } else {
                    mBookpage.setText(bookParser, true, false);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            mBookpage.setInput(bookParser);
        }

        if (!endPageInitialized) {
            loadVoteInfo();
            loadBookAdv();
        }

        // setCanShow is applied before the footer refresh, so the refresh uses the current ad
        // permission.
        adManager2.setCanShow(shouldShowAdv());



        if (mPageFooter != null) {
            mPageFooter.setAdvBannerView(adManager2);
            adManager2.refresh();
        }

        HashMap<String,String> map = new HashMap<>();
        map.put("x2","0");
        map.put("x5","{\"bid\":"+getBookNetID()+"}");
        StatHelper.onEvent("event_A18", map);
    }

    /**
     * Applies the paragraph index from the launch intent once. The extra is reset to -1 before
     * use, so a later call does nothing even when the parser is not EPUB. Chapter ids are 1-based
     * here; for example, chapter 3 reads list index 2.
     */
    private void adjustParagraphIndex(final OnlineTag tag) {
        if (tag.getReadPoint() == 0L && tag.getCurChapterId() != 0
                && launchIntent.getIntExtra("book_chapter_paragraph_index", -1) != -1) {
            int paragraphIndex = launchIntent.getIntExtra("book_chapter_paragraph_index", -1);
            if (paragraphIndex != -1) {
                launchIntent.putExtra("book_chapter_paragraph_index", -1);
                BookParser parser = bookParser;
                if (parser instanceof EpubInput) {
                    EpubInput epubBookParser = (EpubInput) parser;
                    EPubChapter chapter = (EPubChapter) epubBookParser.getEpubBook()
                            .getChapterList().get(tag.getCurChapterId() - 1);

                    final int htmlIndex = chapter.getHtmlIndex();
                    tag.setReadPoint(EpubPositionUtils.makePosition(htmlIndex, paragraphIndex, 0, 0));
                }

            }
        }
    }

    /**
     * Moves the tag to the chapter and offset of point, loads the chapter file for online chapter
     * reads, then shows the page state given by what (1001, 1000 or 1004).
     */
    private void handleChapterRead(String filePath, ReadPosition point, PageIndex pageIndex,
            int what, String bookOnlineTicket) {
        OnlineTag tag = onlineReadManager.getOnlineTag();
        tag.setCurChapterId(point.getChapterIndex());
        tag.setReadChapterId(point.getChapterIndex());
        tag.setReadPoint(point.getChapterOffset());
        int chapterId = tag.getCurChapterId();

        // onlineChapterLoader must be set before this is called.
        tag.setChapterName(onlineChapterLoader.getChapterName(chapterId));

        if (QRBook.isOnlineChapterRead(readType)) {
            try {
                if (bookParser != null) {

                    // The page cache is cleared before loadChapter so pages from the previous
                    // chapter are not reused.
                    mBookpage.getBookCore().getPageController().clearCache();
                    ((BookFileParser) bookParser).loadChapter(filePath, point);
                    // Only readType 3 fetches a ticket, and only when none was passed in.
                    if (TextUtils.isEmpty(bookOnlineTicket) && readType == 3) {
                        bookOnlineTicket = reportReadBookOnline(point.getChapterUuid());
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        updateFooterInfo();
        if (what == 1001) {

            updatePayInfo(what, point, "", 0,  getString(R.string.pay_page_buy_title),
                    "", pageIndex, bookOnlineTicket, null);

        } else if (what == 1000) {
            ReadOnline.ReadOnlineResult readOnlineResult = null;
            PayPageController payPageController = mBookpage.getBookCore().getPayPageController();

            String topText ;

            if (payPageController != null) {

                readOnlineResult = payPageController.getPayState().getReadOnlineResult();
                if (onlineReadManager != null) {
                    OnlineTag onlineTag = onlineReadManager.getOnlineTag();
                    if (onlineTag != null) {
                        payPageController.getPayState().setChapterId(onlineReadManager.getOnlineTag().getCurChapterId());

                    }
                }
            }
            // Outside auto-buy, the pay tip is cleared so the free title is shown without it.
            if (autoBuyPending) {
                topText = getString(R.string.pay_page_auto_buy_title);
            } else {
                topText = getString(R.string.pay_page_free_title);

                if(readOnlineResult != null){
                    readOnlineResult.setPayTip("");
                }
            }
            updatePayInfo(what, point, "", 0, topText, "", pageIndex, bookOnlineTicket, readOnlineResult);
        } else if (what == 1004) {



            String topText;
            String bottomText = "";
            String buyText ;
            if (tag.getBookStatus() == 1) {
                topText = getString(R.string.chapter_unknown_finished_title);
                buyText = getResources().getString(R.string.chapter_unknown_finished_button);
            } else {
                if (BookFollowEngineHelp.isFollowed(tag.getBookId())) {
                    topText = getString(R.string.chapter_unknown_followed_title);
                    bottomText = getResources().getString(R.string.chapter_unknown_followed_desc);
                } else {
                    topText = getResources().getString(R.string.chapter_unknown_title);
                }
                buyText = getString(R.string.chapter_unknown_button);

            }
            // For 1004 the button text goes in the ticket argument, and the price argument is -1.
            updatePayInfo(1004, point, "", -1,
                    topText, bottomText, pageIndex, buyText, null);
        }
    }

    /**
     * Runs off the main thread. A limit-free book that is not on the shelf gets its ccid list
     * rewritten, the ad manager's limit-free flag turned off and ad control requested again.
     */
    private void deleteLimitFree(final int curCid) {

        if (onlineChapterManager != null && onlineReadManager != null) {
            ReaderShortTask delTask = new ReaderShortTask() {
                @Override
                public void run() {
                    super.run();

                    boolean isNeedRemove =
                            !onlineChapterManager.getBookInfo().isInBookshelf() && ChapterDbHandler.getInstance(
                                    onlineReadManager.getOnlineTag().getBookId()).isLimitFreeBook(
                                    onlineReadManager.getOnlineTag()
                                            .getBookId());
                    if (isNeedRemove) {
                        List<Integer> downloadChapterList = ChapterDbHandler.getInstance(
                                onlineReadManager.getOnlineTag().getBookId()).getDownloadChapterList(
                                onlineReadManager.getOnlineTag().getBookId());

                        List<Long> ids = toCcidList(downloadChapterList);
                        ChapterDbHandler.getInstance(onlineReadManager
                                .getOnlineTag().getBookId()).saveCcidList(onlineReadManager.getOnlineTag().getBookId(), ids);

                        ReaderAdManager.getInstance().setLimitFreeBook(false);
                        Logger.i("ReadPageLog", "delteLimitFree()", true);
                        requestAdvDisplayControlData();
                    }

                }
            };
            ReaderTaskHandler.getInstance().addTask(delTask);
        }
    }

    /**
     * Off the main thread, deletes the chapter record of a limit-free book (pay status 0, free
     * type 1) that was added but is not on the shelf. Any missing manager, book info or tag ends
     * the task without action.
     */
    private void cleanupOnlineBook() {
        ReaderShortTask releaseTask = new ReaderShortTask() {
            @Override
            public void run() {
                super.run();
                if (onlineChapterManager == null ||
                        onlineChapterManager.getBookInfo() == null ||
                        onlineReadManager == null)
                    return;
                if (onlineReadManager.getOnlineTag() == null)
                    return;
                LimitFreeInfo preChapterInfo = onlineChapterManager.getBookInfo().getLimitFreeInfo();
                if (preChapterInfo != null && preChapterInfo.isValid()) {
                    if (preChapterInfo.getPayStatus() == 0 &&
                            preChapterInfo.getFreeType() == 1) {
                        String bookId = onlineReadManager.getOnlineTag().getBookId();
                        onlineReadManager.getOnlineTag().getCurChapterId();
                        boolean shouldDeletingTempBook = !onlineChapterManager.getBookInfo()
                                .isInBookshelf();
                        boolean isBookAdded = StringUtils.isBookAdded(bookId);
                        if (shouldDeletingTempBook && isBookAdded)
                            ChapterDbHandler.getInstance(bookId).deleteBookRecord(bookId);
                    }
                }
            }
        };

        ReaderTaskHandler.getInstance().addTask(releaseTask);
    }

    /**
     * Returns true only for format 1 after a successful read. Sets errorCode to 1008 for a null
     * tag, 1002 for a failed read, 1003 for a missing file and 1004 for any other exception. Any
     * other format returns false and leaves errorCode unchanged.
     */
    protected boolean inputOnlineBook(final OnlineTag tag) {
        try {

            if (tag == null) {
                errorCode = 1008;
                Logger.e("ReadPageLog", Logger
                        .formatLogMsg("inputOnlineBook", "ERROR_TYPE_ONLINE_ERROR_8",
                                "tag == null"));
                return false;
            }
            Logger.i("ReadPageLog", Logger
                    .formatLogMsg("inputOnlineBook", "inputOnlineBook start",
                            "cid:" + tag.getCurChapterId() + " lastRead:" + tag.getReadPoint() + "  anchor:" + tag.getAnchor()),
                    true);

            File f = OnlineTagDbHelper.getInstance().getChapterFile(tag);

            // The first chapter starts read-time tracking. Later chapters switch it and pass the
            // footer's reading time.
            if (this.mReadPageHelper2 != null) {
                if (this.mReadPageHelper2.getChapterCount() == 0) {
                    this.mReadPageHelper2.setBookId(tag.getBookId());
                    this.mReadPageHelper2.startChapter(tag.getCurChapterId());
                } else {
                    if (mPageFooter != null && tag != null) {
                        this.mReadPageHelper2.switchChapter(tag.getCurChapterId(),
                                mPageFooter.getCurrentReadingTime());
                    }
                }
            }

            // Queued in the background, so it does not delay opening the chapter.
            deleteLimitFree(tag.getCurChapterId());

            if (!endPageInitialized) {
                updateAdStateByTag(tag);
            }

            boolean isSucces = false;
            if (tag.getBookFormat() == 1) {
                Logger.d("ReadPageLog", "inputOnlineBook f: " + f.getPath(), true);

                // Stays empty when the chapter file is missing, and the parser is opened with the
                // empty path.
                String filePath = "";

                if (f != null) {
                    if (f.exists()) {
                        filePath = OnlineFileHelper.getChapterFilePath(getApplicationContext(), tag);
                        Logger.d("ReadPageLog", "inputOnlineBook filePath: " + filePath, true);

                    }
                }
                ReadPosition point = new ReadPosition();
                point.set(tag.getCurChapterId(), 0L);
                ((OnlineTxtParser) bookParser).open(filePath, point);

                // Resumes at the saved offset only when it is valid and lies inside the file;
                // otherwise reading starts from the chapter end.
                if (tag.isLastReadValid() && f.length() > tag.getReadPoint()) {

                    ReadPosition lastReadPoint = new ReadPosition();
                    lastReadPoint.set(tag.getCurChapterId(), tag.getReadPoint());
                    lastReadPoint.setAnchor(tag.getAnchor());
                    tag.setChapterName("");

                    // An unchecked tag asks readNext to check the content.
                    if (!tag.isChecked()) {
                        isSucces = ((EpubBookParser) bookParser)
                                .readNext(lastReadPoint, true);
                        Logger.i("ReadPageLog",
                                Logger.formatLogMsg("inputOnlineBook", "readNext",
                                        "isSucces is " + isSucces
                                                + ",isNeedCheck is true"),
                                true);
                    } else {
                        isSucces = ((EpubBookParser) bookParser)
                                .readNext(lastReadPoint, false);
                        Logger.i("ReadPageLog",
                                Logger.formatLogMsg("inputOnlineBook", "readNext",
                                        "isSucces is " + isSucces
                                                + ",isNeedCheck is false"),
                                true);
                    }
                } else {
                    isSucces = ((EpubBookParser) bookParser).readFromEnd();
                    Logger.e("ReadPageLog",
                            Logger.formatLogMsg("inputOnlineBook", "readFromEnd",
                                    "isSucces is " + isSucces));
                }

                // Success resets the pay state to 999, saves the read chapter and pulls the
                // paragraph notes.
                if (isSucces) {
                    updatePayInfo(999, null, "", 0, "", "", PageIndex.current, "", null);

                    int cid = tag.getCurChapterId();

                    ReadRecordHandler.getInstance().saveReadChapter(tag.getBookName(),
                            tag.getBookId(), cid, getChapterUUID(cid), false, mHandler);
                    pullParagraphPublicNote(tag.getCurChapterId(),  1, tag.getBookFormat(), true);
                    return true;
                } else {
                    errorCode = 1002;
                    Logger.e("ReadPageLog", Logger
                            .formatLogMsg("inputOnlineBook", "ERROR_TYPE_ONLINE_ERROR_2",
                                    "read Buff error"));
                    return false;
                }
            }
        } catch (FileNotFoundException e) {
            Logger.e("ReadPageLog", Logger
                    .formatLogMsg("inputOnlineBook", "ReadFile failed ERROR_TYPE_ONLINE_ERROR_3",
                            e.toString()));
            e.printStackTrace();
            errorCode = 1003;

            CrashReporter.report(e);
        } catch (Exception e) {
            Logger.e("ReadPageLog", Logger
                    .formatLogMsg("inputOnlineBook", "ReadFile failed ERROR_TYPE_ONLINE_ERROR_4",
                            e.toString()));

            e.printStackTrace();
            errorCode = 1004;

            CrashReporter.report(e);
        }
        return false;
    }

    /**
     * Returns null for chapter 1, when there is no read manager, or when no page range table
     * exists.
     */
    private int[] getPageRange(int chapterId, int ppageIndex) {
        if(onlineReadManager != null && chapterId != 1){
            PageRangeTable pageManager = onlineReadManager.getPageRangeTable();
            if (pageManager != null) {
                return pageManager.getPageRange(ppageIndex);
            }
        }
        return null;
    }
}
