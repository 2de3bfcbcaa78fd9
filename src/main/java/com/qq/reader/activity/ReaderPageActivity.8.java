package com.qq.reader.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import com.qq.reader.common.config.AppConstants;
import com.qq.reader.common.db.handle.DbCallback;
import com.qq.reader.common.db.handle.OnlineTagDbHelper;
import com.qq.reader.common.drm.DrmManager;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.login.model.LoginUser;
import com.qq.reader.common.protocol.ReadOnline;
import com.qq.reader.common.screenadaptation.adapter.ScreenAdaptationListener;
import com.qq.reader.common.utils.ReadPageCallback;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.cservice.adv.AdvItem;
import com.qq.reader.cservice.adv.AdvManager;
import com.qq.reader.cservice.buy.handler.BuyResultListener;
import com.qq.reader.cservice.download.book.BookDownloadListener;
import com.qq.reader.cservice.onlineread.OnlineChapterDownloadTask;
import com.qq.reader.cservice.onlineread.OnlineReadListener;
import com.qq.reader.cservice.onlineread.OnlineReadTask;
import com.qq.reader.cservice.onlineread.OnlineTag;
import com.qq.reader.cservice.onlineread.helper.OnlineReadHelper;
import com.qq.reader.module.bookchapter.online.OnlineBookManager;
import com.qq.reader.module.bookchapter.online.OnlineCacheVerifyResult;
import com.qq.reader.module.bookchapter.online.OnlineChapterHelper;
import com.qq.reader.module.readpage.business.paypage.controller.PayPageListener;
import com.qq.reader.module.readpage.loading.ChapterLoadParam;
import com.qq.reader.module.readpage.readerui.PageFooter;
import com.qq.reader.module.readpage.readerui.ReaderPageSwither;
import com.qq.reader.module.worldnews.banner.WorldNewsListener;
import com.qq.reader.readengine.fileparse.BookFileParser;
import com.qq.reader.readengine.fileparse.BookParser;
import com.qq.reader.readengine.kernel.PageIndex;
import com.qq.reader.readengine.kernel.epublib.EpubParser;
import com.qq.reader.readengine.model.QRBook;
import com.qq.reader.utils.ErrorInfoBuilder;
import com.qq.reader.view.BookmarkView;
import com.qq.reader.view.PageDialog;
import com.qq.reader.view.PageFixedBottomView;
import com.qq.reader.view.ReaderPopup;
import com.qq.reader.view.dialog.ReaderDialog;
import com.qq.reader.view.web.WebCallback;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.rdm.RDM;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.component.task.ordinal.ReaderIOTask;
import com.ixlefen.readbase.model.ReadPoint;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.TimerTask;

/**
 * Reading page activity. It implements many listener interfaces and routes most asynchronous
 * results through its handler as numbered messages.
 */
public class ReaderPageActivity extends ReaderBaseActivity implements ServiceConnection,
        SensorEventListener, DbCallback, DrmManager.DrmListener,
        ScreenAdaptationListener, ReadPageCallback, BuyResultListener, BookDownloadListener, PayPageListener,
        ReaderPageSwither.PageSwitchListener,
        WorldNewsListener, ReaderPopup.PopupListener, ReaderDialog.DialogListener, WebCallback {
    private final String pageTag;
    private QRBook book;
    public PageFooter mPageFooter;
    private BookmarkView bookmarkView;

    public ReaderPageSwither mBookpage;
    private PageFixedBottomView fixedBottomView;
    private BroadcastReceiver correctErrorBookReceiver;
    private BroadcastReceiver chapterUpdateReceiver;
    private OnlineBookManager onlineChapterManager;
    private OnlineReadTask onlineReadManager;
    private OnlineChapterHelper onlineChapterLoader;
    private OnlineReadListener onlineListener;
    private PageDialog bottomBar;
    /** bookParser 阅读书籍数据提供类 */
    private volatile BookParser bookParser;
    private ProgressDialog downloadProgressDialog;

    private int readType ;

    private int errorCode;
    private boolean isChapterSwitching;
    private OnlineReadHelper mOnlineReadHandler;
    private boolean endPageFlipping = false;

    private boolean isFirstOnlineLoad;
    private long fetchStartTime;
    private boolean isBookLoaded;

    Sensor sensor;
    volatile boolean isActive;

    /**
     * Lazily created receiver. "updatecount" forwards the new chapter count (-1 when missing) as
     * message 100002. "updatefilelist" marks new chapter files, but only for the book open in the
     * controller and only when the parser is a BookFileParser with chapter files.
     */
    public BroadcastReceiver getChapterUpdateReceiver() {
        if (this.chapterUpdateReceiver == null) {
            this.chapterUpdateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if ("com.xx.reader.chapter.updatecount".equals(action)) {
                        int totalChapterCount = intent.getIntExtra("book_max_chapter", -1);
                        String bookId = intent.getStringExtra("bookId");
                        Message message = Message.obtain();
                        message.what = 100002;
                        message.arg1 = totalChapterCount;
                        message.obj = bookId;
                        getHandler().sendMessage(message);
                    } else if ("com.xx.reader.chapter.updatefilelist".equals(action)) {
                        String bookId = intent.getStringExtra("bookId");
                        OnlineTag tag = null;
                        if (onlineReadManager != null) {
                            tag = onlineReadManager.getOnlineTag();
                            String bookId2 = tag.getBookId();
                            if (bookId != null && bookId.equals(bookId2)) {
                                List<ReadOnline.ReadOnlineFile> fileList = (List<ReadOnline.ReadOnlineFile>) intent
                                        .getExtras().getSerializable("chapter_file_list");
                                if (bookParser instanceof BookFileParser) {
                                    if (((BookFileParser) bookParser).getChapterFiles() != null) {
                                        for (ReadOnline.ReadOnlineFile file : fileList) {
                                            int chapterId = OnlineTagDbHelper.getChapterIdByCcId(
                                                    onlineReadManager.getOnlineTag(), file.getCcId());
                                            if (chapterId < 0) {
                                                Logger.e("ReadPageLog", "getChapterUpdateReceiver chapterId: "
                                                        + chapterId + " < 0", true);
                                            }
                                            ((BookFileParser) bookParser).getChapterFiles()
                                                    .findNewFile(chapterId);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            };
        }
        return this.chapterUpdateReceiver;
    }

    /**
     * Lazily created receiver for chapter sync broadcasts. Any throwable is caught and printed, so
     * none leaves onReceive.
     */
    private BroadcastReceiver getCorrectErrorBookReceiver() {
        if (this.correctErrorBookReceiver == null) {
            this.correctErrorBookReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    try {
                        String action = intent.getAction();
                        if (action != null) {
                            Logger.w("ReadPageLog",
                                    Logger.formatLogMsg("getCorrectErrorBookReceiver", "ChapterSync",
                                            "correctErrBookReceiver action :" + action));
                        }
                        if (AppConstants.ACTION_SYNC_RESULT.equals(action)) {
                            final OnlineCacheVerifyResult verifyResult = (OnlineCacheVerifyResult) intent
                                    .getSerializableExtra("syncresult");
                            if (verifyResult == null || onlineChapterManager == null) {
                                return;
                            }
                            long receiverTimeStamp = verifyResult.mChapterListTimeStamp;
                            long mTimeStamp = onlineChapterManager.getChapterList().getTimeStamp();
                            // Timestamps are compared only when both are positive; otherwise
                            // nothing is posted.
                            if (receiverTimeStamp > 0 && mTimeStamp > 0) {
                                if (mTimeStamp != receiverTimeStamp) {
                                    // On a mismatch the chapter list is reloaded off the main
                                    // thread. It is then posted as 21000 before 21102, so the
                                    // handler sees the new list first. 21102 waits 500 ms on both
                                    // paths.
                                    ReaderIOTask task = new ReaderIOTask() {
                                        @Override
                                        public void run() {
                                            super.run();
                                            // Rechecked because the task runs later and the field
                                            // may be null by then.
                                            if (onlineChapterManager == null) {
                                                return;
                                            }
                                            onlineChapterManager.getChapterList().reload();
                                            if (mHandler != null) {
                                                Message toChainHandler = Message.obtain();
                                                toChainHandler.what = 21000;
                                                toChainHandler.obj = onlineChapterManager
                                                        .getChapterList();
                                                mHandler.sendMessage(toChainHandler);
                                                Message handlerSync = Message.obtain();
                                                handlerSync.what = 21102;
                                                handlerSync.obj = verifyResult;
                                                mHandler.sendMessageDelayed(
                                                        handlerSync, 500L);
                                            }
                                        }
                                    };
                                    ReaderTaskHandler.getInstance().addTask(task);
                                } else {
                                    Message message = Message.obtain();
                                    message.what = 21102;
                                    message.obj = verifyResult;
                                    mHandler.sendMessageDelayed(message, 500L);
                                }
                            }
                        } else if (AppConstants.ACTION_SYNC_BOOK_SET.equals(action)) {
                            HashSet<String> bidSet = (HashSet<String>) intent
                                    .getSerializableExtra("bidset");
                            if (bidSet == null) {
                                return;
                            }
                            if (onlineChapterManager == null) {
                                return;
                            }
                            // Reacts only when the set holds the book of the current chapter list.
                            if (bidSet.contains(onlineChapterManager.getChapterList().getBookId())) {
                                if (mHandler != null) {
                                    // 1248 is sent only if one is not already queued, so repeated
                                    // broadcasts collapse into one.
                                    if (!mHandler.hasMessages(1248)) {
                                        mHandler.sendEmptyMessage(1248);
                                    }
                                }
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            };
        }
        return this.correctErrorBookReceiver;
    }

    /**
     * Opens a chapter of an online book. index is either a chapter index or one of three
     * sentinels: -11 for the previous chapter, -10 for the next, and -12 to also copy onlineTag
     * into the controller. Returns 0 when no chapter file is known, 1 when a local file was
     * handled (loaded or reported as failed), and 2 when the chapter must be fetched or the book
     * reloaded.
     */
    public int readOnlineBook(final OnlineTag onlineTag, int index) {
        ReadPoint conentPoint;
        Logger.i("ReadPageLog",
                Logger.formatLogMsg("readOnlineBook", "readOnlineBook type :" + index,
                        "cid:" + onlineTag.getChapterIndex() + " fetchCid:" + onlineTag.getFetchChapterIndex()), true);
        this.onlineReadManager = getOrCreateOnlineController(onlineTag);
        // The controller is built only once, so on later calls the tag passed in is ignored unless
        // updateTag copies it in.
        if (index == -12) {
            this.onlineReadManager.updateTag(onlineTag);
        }
        this.onlineReadManager.getOnlineTag().setReading(true);
        File ccFile;
        boolean isPurChapter = false;
        // In readType 3 the prev/next sentinels are resolved to a real chapter index through the
        // parser's chapter points, starting from the page core's current point.
        if (this.readType == 3) {
            conentPoint = null;
            int chapterIndex = index;
            if (index == -11) {
                try {
                    conentPoint = ((BookFileParser) this.bookParser)
                            .getPrevChapterPoint(this.mBookpage
                                    .getBookCore().getCurrentPoint());
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        if (bookParser instanceof EpubParser) {
                            HashMap<String, String> dataMaps = new HashMap<String, String>();
                            dataMaps.put("bid",
                                    bookParser.getBookInfo().getBookNetId() + "");
                            dataMaps.put("curchapter", onlineTag.getChapterIndex() + "");
                            RDM.stat("event_readpage_epub_error",
                                    dataMaps, ReaderApplication.getApplicationImp());
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                    conentPoint = null;
                }
                // If no point was found, chapterIndex keeps the value of index.
                if (conentPoint != null) {
                    chapterIndex = conentPoint.getChapterIndex();
                }
            } else if (index == -10) {
                try {
                    conentPoint = ((BookFileParser) this.bookParser)
                            .getNextChapterPoint(this.mBookpage
                                    .getBookCore().getCurrentPoint());
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        if (bookParser instanceof EpubParser) {
                            HashMap<String, String> dataMaps = new HashMap<String, String>();
                            dataMaps.put("bid",
                                    bookParser.getBookInfo().getBookNetId() + "");
                            dataMaps.put("curchapter", onlineTag.getChapterIndex() + "");
                            RDM.stat("event_readpage_epub_error",
                                    dataMaps, ReaderApplication.getApplicationImp());
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                    conentPoint = null;
                }
                if (conentPoint != null) {
                    chapterIndex = conentPoint.getChapterIndex();
                }
            }
            if (conentPoint != null) {
                onlineTag.setStartPoint(conentPoint.getAbsoluteOffset());
            }
            // With fromChapterStart false, the start point set above is used instead of offset 0.
            onlineTag.setFromChapterStart(false);
            ccFile = this.onlineReadManager.getChapterFile(chapterIndex);
        } else {
            ccFile = this.onlineReadManager.getChapterFile(index);
            if (this.mOnlineReadHandler != null) {
                isPurChapter = this.mOnlineReadHandler
                        .isPurchaseChapter(onlineTag, this.bookParser);
            }
            conentPoint = null;
        }
        // Tells the page handling which side the chapter lands on: previous for -11, next for -10,
        // and current otherwise.
        PageIndex currentPageInex = PageIndex.current;
        if (index == -11) {
            currentPageInex = PageIndex.previous;
        } else if (index == -10) {
            currentPageInex = PageIndex.next;
        }
        if (ccFile == null) {
            return 0;
        } else if (ccFile.exists() && ccFile.length() > 0 && !isPurChapter) {
            final boolean isNextChapter;
            if (index == -11) {
                isNextChapter = false;
            } else if (index == -10) {
                isNextChapter = true;
            } else {
                // For a direct jump the text counts as moving forward unless the start point sits
                // exactly at the end of the file. For example, start 2048 in a 2048-byte file
                // gives false.
                isNextChapter = onlineTag.getStartPoint() != ccFile.length();
            }
            // Loading works on a copy aimed at the fetch chapter, so onlineTag keeps its own
            // chapter until the load succeeds.
            final OnlineTag fetchTag = onlineTag.copy();
            fetchTag.setChapterIndex(onlineTag.getFetchChapterIndex());
            fetchTag.setChapterInfo(this.onlineChapterLoader.getChapterInfo(fetchTag.getChapterIndex()));
            // A saved start point is carried over only when the tag does not ask for the chapter
            // start; otherwise reading begins at offset 0.
            if (!onlineTag.isFromChapterStart()) {
                fetchTag.setStartPoint(onlineTag.getStartPoint());
            } else {
                fetchTag.setStartPoint(0L);
            }
            final boolean flag = inputOnlineBook(fetchTag);
            // After one load the saved start point is used up, and both tags are flagged to begin
            // at the chapter start from now on.
            if (!(onlineTag.isFromChapterStart())) {
                fetchTag.setFromChapterStart(true);
                onlineTag.setFromChapterStart(true);
            }
            if (flag) {
                try {
                    // Only the first successful online load sets the benchmark state, based on
                    // whether it opened beyond chapter 0.
                    if (this.isFirstOnlineLoad) {
                        this.isFirstOnlineLoad = false;
                        setBenchmarkInactive(onlineTag.getFetchChapterIndex() > 0);
                    }
                    onlineTag.setChapterIndex(fetchTag.getChapterIndex());
                    onlineTag.setChapterInfo(this.onlineChapterLoader.getChapterInfo(onlineTag.getChapterIndex()));
                    onlineTag.setChapterExtra(fetchTag.getChapterExtra());
                    // On a move to the next chapter, the tag is stored with start point 0 so a
                    // reopen begins at that chapter's start. The in-memory tag keeps its offset.
                    if (index == -10) {
                        OnlineTag clearTag = onlineTag.copy();
                        clearTag.setStartPoint(0L);
                        this.onlineReadManager.saveTag(clearTag);
                    }
                    final boolean cleanfoot;
                    // Only a direct chapter jump also rewrites the controller's own tag and clears
                    // the footer. Sentinel moves leave both alone and pass false to setText.
                    if(index!=-12&&index!=-10&&index!=-11){
                        cleanfoot=true;
                    }else{
                        cleanfoot=false;
                    }
                    if (cleanfoot) {
                        this.onlineReadManager.getOnlineTag().setChapterIndex(fetchTag.getChapterIndex());
                        this.onlineReadManager.getOnlineTag().setChapterInfo(this.onlineChapterLoader
                                .getChapterInfo(this.onlineReadManager.getOnlineTag().getChapterIndex()));
                        this.onlineReadManager.getOnlineTag().setChapterExtra(fetchTag.getChapterExtra());
                        this.mBookpage.clearFooter();
                    }
                    // readType 1 only updates the footer with the chapter name. Other types move
                    // the page core to the tag's start point, with the third argument false only
                    // when going back.
                    if (this.readType == 1) {
                        this.mPageFooter.setmFootInfo(getChapterName(onlineTag.getChapterIndex()));
                    } else {
                        ReadPoint point = new ReadPoint();
                        point.setAbsoluteOffset(onlineTag.getStartPoint());
                        point.setExtraInfo(onlineTag.getPointInfo());
                        this.mBookpage.getBookCore().jumpToPoint(point, false, index != -11, false);
                    }
                    this.mBookpage.setText(this.bookParser, isNextChapter, cleanfoot);
                    this.mBookpage.getTopPage().postInvalidate();
                    finishPayChapter();
                } catch (Exception e) {
                    Logger.e("ReadPageLog",
                            Logger.formatLogMsg("readOnlineBook", "UnsupportedEncodingException",
                                    e.toString()));
                }
            }
            // A failed load is shown as error 1001 at the fetch chapter and start point. The
            // social pay option is added only if this was the first online load.
            if (!flag) {
                ReadPoint pointMark = new ReadPoint();
                pointMark.setPosition(fetchTag.getChapterIndex(), fetchTag.getStartPoint());
                updatePayInfo(1001, pointMark, "", -1, getResources()
                        .getString(com.xx.reader.R.string.vy),
                        "获取章节失败！", currentPageInex, "", null);
                if (this.isFirstOnlineLoad) {
                    this.isFirstOnlineLoad = false;
                    addSocialPayOption(ErrorInfoBuilder.build(-1, "获取章节失败！", false));
                }
            }
            return 1;
        } else {
            // A fetch index past the parser's chapter count with fetch type 1 reloads the whole
            // book rather than fetching a single chapter.
            if (onlineTag.getFetchChapterIndex() > ((BookFileParser) this.bookParser)
                    .getChapterCount() && onlineTag.getFetchType() == 1) {
                this.loadBookWithOptions(false, true);
            } else {
                // isBookLoaded is set here only on the first online load.
                if (this.isFirstOnlineLoad) {
                    this.isBookLoaded = true;
                }
                this.fetchOnlineChapter(onlineTag, currentPageInex);
            }
            return 2;
        }
    }

    /**
     * Sets the controller tag's start point, then starts the chapter load. The chapter position
     * uses the fetch chapter index, not the tag's chapter index.
     */
    private void fetchOnlineChapter(OnlineTag fetchTag, PageIndex currentPageInex) {
        this.fetchStartTime = System.currentTimeMillis();
        if (fetchTag.isFromChapterStart()) {
            this.onlineReadManager.getOnlineTag().setStartPoint(0L);
        } else {
            this.onlineReadManager.getOnlineTag().setStartPoint(fetchTag.getStartPoint());
            this.onlineReadManager.getOnlineTag().setFromChapterStart(false);
        }
        int platformId = fetchTag.getFetchChapterIndex();
        ReadPoint point = new ReadPoint();
        point.setAbsoluteOffset(this.onlineReadManager.getOnlineTag().getStartPoint());
        point.setPosition(
                platformId,
                this.onlineReadManager.getOnlineTag().getStartPoint());
        // Off the main thread the load is posted as message 1129 with arg1 1000. On the main
        // thread handleChapterRead runs directly with the same 1000, so both routes carry the same
        // parameters.
        if (!Thread.currentThread().equals(Looper.getMainLooper().getThread())) {
            ChapterLoadParam data = new ChapterLoadParam();
            data.pageIndex = currentPageInex;
            data.point = point;
            Message msg = Message.obtain();
            msg.what = 1129;
            msg.obj = data;
            msg.arg1 = 1000;
            this.getHandler().sendMessage(msg);
            Logger.i("ReadPageLog", Logger.formatLogMsg("fetchOnlineChapter",
                    "send MESSAGE_OPEN_ONLINE_TXT_LOADING", "AbsoluteOffset is " + point.getAbsoluteOffset()
                            + "current index is " + currentPageInex), true);
        } else {
            Logger.i("ReadPageLog", Logger.formatLogMsg("fetchOnlineChapter", "switchChapter",
                    "AbsoluteOffset is " + point.getAbsoluteOffset() + "current index is " + currentPageInex), true);
            handleChapterRead(null, point, currentPageInex, 1000, "");
        }
        // Set on either route, after the load is posted or run, and before prefetch starts.
        this.isChapterSwitching = true;
        this.onlineReadManager.prefetch();
        this.refreshParagraphPublicNote();
    }

    /**
     * Creates the controller and attaches the listener only when none exists; notice is used only
     * on that first call.
     */
    private OnlineReadTask getOrCreateOnlineController(
            OnlineTag notice) {
        if (this.onlineReadManager == null) {
            this.onlineReadManager = new OnlineReadTask(getApplicationContext(),
                    notice);
            this.onlineReadManager.setListener(this.getOnlineListener());
        }
        return this.onlineReadManager;
    }

    /**
     * Lazily builds a single listener for the activity. Callbacks become handler messages: 1111
     * for failure, 1110 for success, 1207 for a serialized book, 1112 when pay or VIP is needed,
     * and 100002 for the chapter count.
     */
    public OnlineReadListener getOnlineListener() {
        final Context context = this.getApplicationContext();
        if (this.onlineListener == null) {
            this.onlineListener = new OnlineReadListener() {
                @Override
                public void getBookFailed(OnlineTag extra,
                        ReadOnline.ReadOnlineResult result, OnlineChapterDownloadTask downloadTask) {

                    Message msg = new Message();
                    msg.what = 1111;
                    msg.obj = result;
                    getHandler().sendMessage(msg);
                }

                @Override
                public void getBookSucces(OnlineTag tag,
                        OnlineChapterDownloadTask downloadTask, ReadOnline.ReadOnlineResult result) {
                    // Success carries the tag in obj, the result type in arg1, and the full result
                    // in the data bundle under "result".
                    Message msg = new Message();
                    msg.what = 1110;
                    msg.obj = tag;
                    msg.arg1 = result.getResultType();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("result", result);
                    msg.setData(bundle);
                    getHandler().sendMessage(msg);
                }

                @Override
                public void getBookIsSerialized(OnlineTag extra, ReadOnline.ReadOnlineResult result) {
                    Message message = getHandler().obtainMessage();
                    message.what = 1207;
                    message.arg1 = result.getErrorCode();
                    message.obj = result;
                    ReaderPageActivity.this.getHandler().sendMessage(message);
                }

                @Override
                public void getBookNeedVIPOrPay(OnlineTag extra,
                        ReadOnline.ReadOnlineResult result) {
                    int mChapterIndex = extra.getChapterIndex();
                    int mServerChapterIdex = extra.getFetchChapterIndex();
                    mBookpage.getBookCore().getPageCache().clear();
                    Message msg = new Message();
                    msg.what = 1112;
                    msg.arg1 = result.getErrorCode();
                    msg.obj = result;
                    // arg2 gives how the blocked fetch chapter relates to the tag's chapter: 3
                    // when they match, 6 when they are more than one apart, 2 when the fetch index
                    // is one below, and 1 when it is one above. With chapter 5: fetch 5 gives 3, 8
                    // gives 6, 4 gives 2, and 6 gives 1.
                    int getType = 1;
                    if (mChapterIndex == mServerChapterIdex) {
                        getType = 3;
                    } else if (Math.abs(mServerChapterIdex
                            - mChapterIndex) > 1) {
                        getType = 6;
                    } else if (mChapterIndex >= mServerChapterIdex) {
                        getType = 2;
                    }
                    msg.arg2 = getType;
                    getHandler().sendMessage(msg);
                }

                @Override
                public void loggingVip() {
                    LoginUser loginUser = LoginManager.getLoginUser();
                    // Login is refreshed only when a user exists and its login is no longer valid.
                    if (loginUser != null && !loginUser.isLoginValid(context)) {
                        loginUser.refreshLogin(context, true);
                    }
                }

                @Override
                public void updateChapterCount(OnlineTag info) {
                    // Uses the same message 100002 as the chapter update broadcast, so both
                    // sources go through one handler path.
                    Message message = Message.obtain();
                    message.what = 100002;
                    message.arg1 = info.getMaxChapter();
                    message.obj = info.getBookId();
                    getHandler().sendMessage(message);
                }

                @Override
                public void updateChapterFileList(List<ReadOnline.ReadOnlineFile> fileList) {
                    // Each ccId is mapped to a chapter id through the controller's tag before the
                    // parser is told of the new file.
                    for (ReadOnline.ReadOnlineFile file : fileList) {
                        int chapterId = OnlineTagDbHelper.getChapterIdByCcId(onlineReadManager.getOnlineTag(),
                                file.getCcId());
                        if (chapterId < 0) {
                            Logger.e("ReadPageLog", "updateChapterCount chapterId: " + chapterId + " < 0", true);
                        }
                        ((BookFileParser) bookParser).getChapterFiles().findNewFile(chapterId);
                    }
                }
            };
        }
        return this.onlineListener;
    }

    /**
     * Takes the first item of the ad list "100101", stores it with status 0, then posts 1208 and
     * schedules its hide 15 s later (15*1000 ms).
     */
    private class AdPollTask extends TimerTask  {
        @Override
        public void run() {
            List<AdvItem> showAdvItems = AdvManager.getInstance(getApplicationContext()).getAdvList("100101");
            if (showAdvItems != null && showAdvItems.size() > 0) {
                AdvItem advItem = showAdvItems.get(0);
                if (advItem != null){

                    advItem.setStatus(0);
                    AdvManager.getInstance(getApplicationContext()).updateAdv(advItem);

                    Message msg = mHandler.obtainMessage();
                    msg.obj = advItem;
                    msg.what = 1208;
                    mHandler.sendMessage(msg);
                    adTimer2.schedule(new AdHideTask(), 15*1000);
                }
            }
        }
    }

    /**
     * Posts 1209, scheduled by AdPollTask 15 s after an ad is shown.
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
        boolean visible = false;
        boolean loaded = false;
    }

}
