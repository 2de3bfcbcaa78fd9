package com.qq.reader.activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.ServiceConnection;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.qq.reader.ad.AdHelper;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.db.handle.BookshelfDbHelper;
import com.qq.reader.common.db.handle.CopyrightDbHelper;
import com.qq.reader.common.db.handle.DbHandler;
import com.qq.reader.common.db.handle.DbCallback;
import com.qq.reader.common.db.handle.OnlineTagDbHelper;
import com.qq.reader.common.utils.BundleUtil;
import com.qq.reader.common.utils.NetworkUtil;
import com.qq.reader.common.utils.PathUtil;
import com.qq.reader.common.utils.ReaderEventHub;
import com.qq.reader.common.utils.ReadPageCallback;
import com.qq.reader.component.download.task.state.TaskStateEnum;
import com.qq.reader.cservice.adv.AdvItem;
import com.qq.reader.cservice.adv.AdvManager;
import com.qq.reader.cservice.buy.pay.BuyResult;
import com.qq.reader.cservice.download.book.BookDownloadListener;
import com.qq.reader.cservice.onlineread.OnlineReadState;
import com.qq.reader.cservice.onlineread.OnlineTag;
import com.qq.reader.framework.mark.Mark;
import com.qq.reader.module.batDownload.view.BatDownloadBuyView;
import com.qq.reader.module.bookchapter.ChapterDataManager;
import com.qq.reader.module.bookchapter.online.OnlineBookManager;
import com.qq.reader.module.bookchapter.online.OnlineChapterHelper;
import com.qq.reader.module.readpage.business.note.NoteManager;
import com.qq.reader.module.readpage.business.paragraphcomment.ParagraphCommentUrls;
import com.qq.reader.module.readpage.business.paypage.PayPage;
import com.qq.reader.module.readpage.ReadingTimeTracker;
import com.qq.reader.module.readpage.readerui.PageFooter;
import com.qq.reader.module.readpage.readerui.ReaderPageSwither;
import com.qq.reader.module.readpage.readerui.ReaderTextPageView;
import com.qq.reader.module.tts.listener.TtsStateCallback;
import com.qq.reader.module.tts.manager.TtsManager;
import com.qq.reader.module.tts.manager.TtsStartParams;
import com.qq.reader.module.vip.VipManager;
import com.qq.reader.plugin.PluginManager;
import com.qq.reader.plugin.audiobook.core.AudioBookPlayer;
import com.qq.reader.readengine.kernel.epublib.EpubBookParser;
import com.qq.reader.readengine.layout.LayoutCache;
import com.qq.reader.readengine.model.QRBook;
import com.qq.reader.view.HelpScrollLayout;
import com.qq.reader.view.PageListener;
import com.qq.reader.view.LoadingDialog;
import com.qq.reader.view.ToastView;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.util.WeakReferenceHandler;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.rdm.RDM;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.component.task.ordinal.ReaderDBTask;
import com.ixlefen.pagebenchmark.PageBenchmark;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

public class ReaderPageActivity extends ReaderBaseActivity implements
        ServiceConnection, SensorEventListener, DbCallback,
        com.qq.reader.common.drm.DrmManager.DrmCallback,
        com.qq.reader.common.screenadaptation.ScreenAdaptation.ScreenCallback, ReadPageCallback,
        com.qq.reader.cservice.buy.pay.BuyCallback, BookDownloadListener,
        PayPage.PayCallback, ReaderPageSwither.PageSwitchListener,
        com.qq.reader.module.worldnews.WorldNewsManager.NewsCallback, PageListener.Callback,
        com.qq.reader.view.dialog.ReaderDialog.DialogCallback, com.qq.reader.view.web.WebViewCallback {
    private ProgressDialog downloadProgressDialog;
    private BroadcastReceiver networkReceiver;
    private BroadcastReceiver localReceiver;
    private BroadcastReceiver chapterUpdateReceiver;
    private BroadcastReceiver adActionReceiver;
    private ReadingTimeTracker mReadPageHelper;
    private BookDownloadListener bookDownloadListener;
    private com.qq.reader.module.readpage.business.note.NoteFetcher mParagraphNoteFetcher;
    private NoteManager mNoteHelper;
    private int pendingState;
    private int lastDisplayMode;
    private OnlineBookManager onlineChapterManager;
    private com.qq.reader.module.bookchapter.loader.ChapterLoader chapterManager;
    private OnlineChapterHelper mChapterHelper;
    private BroadcastReceiver correctErrorBookReceiver;
    private View bottomBarView;
    private BatDownloadBuyView batDownloadBuyView;
    private com.qq.reader.module.batDownload.manager.BatDownloadManager batDownloadManager;
    private int batDownloadCount;
    private com.qq.reader.readengine.turnpage.PageBuildListener mTurnPageController;
    private com.qq.reader.cservice.adv.AdvBannerView advBannerView;
    private ToastView readerToast;
    private com.qq.reader.module.readpage.business.helper.page.PageAssistHelper pageAssistHelper;
    private com.qq.reader.common.dialog.DialogHolder progressDialogHolder;
    private LoadingDialog infoDialog;
    public PageFooter mPageFooter;
    private com.qq.reader.cservice.onlineread.OnlineReadTask onlineReadManager;
    private volatile com.qq.reader.readengine.fileparse.BookParser bookParser;
    private HelpScrollLayout helpScrollLayout;
    private QRBook book;
    private int errorCode;
    public ReaderPageSwither mBookpage;
    private Mark currentMark;
    volatile boolean isBookLoaded;
    private BroadcastReceiver batteryListener;
    private BroadcastReceiver loginClientReceiver;
    Sensor sensor;
    private int readType;
    private com.qq.reader.cservice.download.book.BookDownloadManager downloadManager;
    private com.qq.reader.module.readpage.ReadPageHelper mReadPageHelper2;
    private final PageBenchmark pageBenchmark;
    private boolean isLandscape;
    private int pendingAction;
    private boolean immersiveFlag;
    private boolean chapterDownloadOk;
    private boolean pendingRefresh;
    private boolean endPageInitialized;
    private com.qq.reader.component.download.task.DownloadTaskListener downloadCallback;
    private BroadcastReceiver shareReceiver;
    private Runnable mTouchEndRunnable;
    private Mark[] chapterMarks;
    private boolean isFontChanged;
    private int pendingFontSize;

    private void refreshPageIfNeeded() {
        // Only redraws when the top page already has content; getTopPage must not return null.
        if (mBookpage != null && mBookpage.getTopPage().hasContent()) {
            mBookpage.invalidate();
            mBookpage.refreshDisplay();
        }
    }

    /**
     * The loader's chapter helper wins over the online manager's. With no helper or no book info,
     * there is no restriction.
     */
    private boolean hasBookTtsRestriction() {
        OnlineChapterHelper chapter = null;
        if (chapterManager != null && chapterManager.getChapterHelper() != null) {
            chapter = chapterManager.getChapterHelper();
        } else if (onlineChapterManager != null && onlineChapterManager.getChapterHelper() != null) {
            chapter = onlineChapterManager.getChapterHelper();
        }
        if (chapter != null && chapter.getBookInfo() != null) {
            return chapter.getBookInfo().isTtsForbidden();
        }
        return false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        CrashReport.setUserSceneTag(this, 193867);
        // Resources are released only when the activity is actually going away. An ordinary stop,
        // such as going to the background, keeps the book, TTS and receivers alive.
        if (isFinishing()) {
            releaseOnExit();
        }
    }

    /**
     * Runs at most once per activity. The flag is set before any cleanup, so a second call while
     * finishing does nothing and receivers are never unregistered twice.
     */
    private void releaseOnExit() {
        if (!isFontChanged) {
            isFontChanged = true;
            clearTtsAndPageState();
            releaseAllResources();
        }
    }

    /**
     * Detaches every TTS hook that points back at this activity, so a running TTS engine cannot
     * call into a finished page.
     */
    private void clearTtsAndPageState() {
        TtsManager.getInstance().removeHandler(mHandler);
        TtsManager.getInstance().setPlayListener(null);
        TtsManager.getInstance().setEngine(null);
        TtsManager.getInstance().setCallback(null);
        ReaderEventHub.getInstance().unregister(this);
        chapterMarks = null;
        currentMark = null;
        mHandler.removeCallbacks(mTouchEndRunnable);
        if (mBookpage != null) {
            // sLastPageIndex is static and survives this activity. It is reset to -1 so the next
            // reader does not start from a stale page index.
            ReaderTextPageView.sLastPageIndex = -1;
        }
    }

    /**
     * Each unregisterReceiver call has its own try block because Android throws
     * IllegalArgumentException for a receiver that was never registered. One failure must not skip
     * the rest of the teardown.
     */
    private void releaseAllResources() {
        if (readerToast != null) {
            readerToast.cancel();
        }
        try {
            unregisterReceiver(shareReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            unregisterObservers();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            unregisterReceiver(batteryListener);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            unregisterReceiver(loginClientReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(
                    localReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(
                    adActionReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            unregisterReceiver(networkReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ReaderEventHub.getInstance().unregister(this);

        // The chapter data and layout caches are process-wide singletons. They outlive this
        // activity unless they are released and reset here.
        ChapterDataManager.getInstance().release(true);
        ChapterDataManager.reset();
        LayoutCache.reset();

        // The chapter-update and error-correction receivers are only unregistered for online
        // chapter reading, and each only when it is non-null.
        if (QRBook.isOnlineChapterRead(readType)) {
            try {
                if (chapterUpdateReceiver != null)
                    LocalBroadcastManager.getInstance(this).unregisterReceiver(
                            chapterUpdateReceiver);
                if (correctErrorBookReceiver != null)
                    LocalBroadcastManager.getInstance(this).unregisterReceiver(correctErrorBookReceiver);
            } catch (Throwable throwable) {
            }
        }
        if (bookParser instanceof EpubBookParser) {
            // epub parsers are released under the class lock
            synchronized (ReaderPageActivity.class) {
                bookParser.release();
            }
        } else if (bookParser != null)
            bookParser.release();

        PluginManager.release();

        AppConfig.Settings.clearKey(getApplicationContext(), AppConfig.timestampKey);

        // This is a static flag, so it stays true across activities unless it is cleared here.
        OnlineReadState.running = false;
        ChapterDataManager.getInstance().clear();

        // Passing null removes every pending message and runnable. Nothing queued earlier is
        // handled after teardown.
        mHandler.removeCallbacksAndMessages(null);
        clearAdState();
        if (downloadManager != null) {
            // Every TaskStateEnum value is passed so the callback is removed from all task states
            // at once.
            downloadManager.unregister(TaskStateEnum.values(), downloadCallback);
        }
        AdHelper.getInstance().release();
        VipManager.getInstance().release();
        if (progressDialogHolder != null) {
            progressDialogHolder.dismiss();
            progressDialogHolder = null;
        }
        if (mReadPageHelper != null) {
            mReadPageHelper.stop();
        }
        if (advBannerView != null) {
            advBannerView.onDestroy();
        }
        if (mNoteHelper != null) {
            mNoteHelper.release();
        }
        ParagraphCommentUrls.clear();
        releaseLayers();
        DbHandler.getInstance().close();

        if (mReadPageHelper2 != null) {
            mReadPageHelper2.release();
        }
        syncBookNameToDb();
        System.gc();
    }

    /**
     * Only runs for online books that have a chapter helper. The write happens only when the shelf
     * database already holds a non-empty name that differs from the current one. An empty id or
     * name skips it, and any exception is swallowed.
     */
    private void syncBookNameToDb() {
        try {
            String bookName;
            if (onlineChapterManager != null) {
                final OnlineChapterHelper chapterHelper = onlineChapterManager.getChapterHelper();
                if (chapterHelper == null) {
                    return;
                }
                final String bookId = chapterHelper.getBookInfo().getBookId();
                bookName = chapterHelper.getBookInfo().getBookName();
                if (TextUtils.isEmpty(bookId) || TextUtils.isEmpty(bookName)) {
                    return;
                }
                String bookNameInDb = BookshelfDbHelper.getInstance().getBookName(bookId);
                if (!TextUtils.isEmpty(bookNameInDb) && !bookNameInDb.equals(bookName)) {
                    final String finalBookName = bookName;
                    // The database update runs as a ReaderDBTask instead of blocking the teardown
                    // thread.
                    ReaderTaskHandler.getInstance().addTask(new ReaderDBTask() {
                        @Override
                        public void run() {
                            super.run();
                            BookshelfDbHelper.getInstance().updateBookName("" + bookId, finalBookName);
                            OnlineTag chapterTag = OnlineTagDbHelper.getInstance().getTag("" + bookId);
                            if (chapterTag != null) {
                                chapterTag.setBookName(finalBookName);
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean startTts(boolean withParams) {
        if (book != null) {
            long bookNetId = book.getBookNetId();
            if (!CopyrightDbHelper.getInstance().isTtsAllowed(this, bookNetId) || hasBookTtsRestriction()) {
                showToast("版权限制，本书不支持人声朗读");
                return false;
            }
        }
        try {
            initTts(withParams);
            return true;
        } catch (Exception e) {
            // On a start failure the stored voice is set back to "xiaohou" before the error toast
            // is shown.
            AppConfig.Settings.setTtsVoice(this, "xiaohou");
            showToast("人声朗读启动出错，请退出重试，或跟客服联系");
            e.printStackTrace();
            return false;
        }
    }

    /**
     * With withParams true, a fresh session is built from the page currently on screen. With
     * false, an existing session only gets this handler and page controller attached again. In
     * both cases mBookpage must be non-null.
     */
    private void initTts(boolean withParams) {
        // The page-turn animation is stopped and audio-book playback is halted before TTS starts,
        // so the starting page is settled and two audio sources never play together.
        mBookpage.abortAnimation();
        AudioBookPlayer.stop(this);
        if (withParams) {
            TtsStartParams params = new TtsStartParams();
            params.pageController = mBookpage.getBookCore().getPageController();
            params.currentPage = mBookpage.getBookCore().getPageController().getCurrentPage();
            if (onlineReadManager != null) {
                params.readInfo = onlineReadManager.getReadInfo();
                // The read info is overwritten with the visible page's chapter index and offset,
                // so speech starts where the reader is looking.
                params.readInfo.setChapterIndex(params.currentPage.getChapterIndex());
                params.readInfo.setChapterOffset(params.currentPage.getChapterOffset());
                params.readInfo.setChapterName(mChapterHelper.getChapterName(params.readInfo.getChapterIndex()));
            }
            if (onlineChapterManager != null) {
                OnlineChapterHelper chapterHelper = onlineChapterManager.getChapterHelper();
                if (chapterHelper != null) {
                    params.chapterList = chapterHelper.getChapterList();
                }
            }
            params.input = mBookpage.getBookCore().getInput();
            params.mark = currentMark;
            params.readType = readType;
            params.marks = chapterMarks;
            params.handler = getHandler();
            TtsManager.getInstance().start(params);
        } else {
            TtsManager.getInstance().addHandler(mHandler);
            TtsManager.getInstance().attachPageController(mBookpage.getBookCore().getPageController());
        }
        // Only acts when the TTS state is 1. It then forces display mode 3, and it reapplies the
        // view mode only when the screen mode differs from the last one recorded.
        TtsStateCallback callback = () -> {
            if (TtsManager.getInstance().getState() == 1) {
                AppConfig.Settings.setDisplayMode(getApplicationContext(), 3);
                int screenMode = AppConfig.Settings.getScreenMode(getApplicationContext());
                if (screenMode != lastDisplayMode) {
                    lastDisplayMode = screenMode;
                    if (book != null) {
                        book.mTurePageCmd = 102;
                    }
                    mBookpage.setViewMode(AppConfig.Settings.getViewMode(getApplicationContext()));
                }
            }
        };
        TtsManager.getInstance().setCallback(callback);
        // The listener is registered at most once, so repeated TTS starts do not stack duplicate
        // rebuild listeners.
        ensureTurnPageListener();
    }

    private void ensureTurnPageListener() {
        if (mTurnPageController == null) {
            // restarts TTS whenever the pages around it are rebuilt
            mTurnPageController = new com.qq.reader.readengine.turnpage.PageBuildListener() {
                @Override
                public void onPageRebuilt(com.ixlefen.readbase.page.ReadPage page) {
                    // Any rebuild while TTS runs restarts it with its stored start params, keeping
                    // speech in step with the new pages.
                    if (ReaderPageActivity.this.isTtsRunning()) {
                        TtsManager.getInstance().log("REBUILD", "pageHasRebuid");
                        TtsManager.getInstance().start(TtsManager.getInstance().getStartParams());
                    }
                }

                @Override
                public void onNextPageReady(com.ixlefen.readbase.page.ReadPage page) {
                    if (ReaderPageActivity.this.isTtsRunning()) {
                        TtsManager.getInstance().log("REBUILD", "pageHasNext");
                        TtsManager.getInstance().start(TtsManager.getInstance().getStartParams());
                    }
                }

                @Override
                public void onLastPageReady(com.ixlefen.readbase.page.ReadPage page) {
                    if (ReaderPageActivity.this.isTtsRunning()) {
                        TtsManager.getInstance().log("REBUILD", "pageHasLast");
                        TtsManager.getInstance().start(TtsManager.getInstance().getStartParams());
                    }
                }
            };
            mBookpage.getBookCore().getPageController().addPageBuildListener(mTurnPageController);
        }
    }

    /**
     * With no pay page the status is 999, which is not in the list below, so the footer shows book
     * info. Any listed pay status clears the footer.
     */
    private void updateFooterInfo() {
        PayPage payPage = mBookpage.getBookCore().getPayPage();
        int status;
        if (payPage != null) {
            status = payPage.getPayInfo().getStatus();
        } else {
            status = 999;
        }
        String emptyInfo = "";
        if (status != 1000 && status != 1008 && status != 1001 && status != 10042 && status != 1005 && status != 1003
                && status != 10038 && status != 10039 && status != 1004) {
            // Read type 1 requires onlineReadManager to be non-null. Read type 0 falls back to the
            // file name when the short name is blank. Other read types leave the footer unchanged.
            if (book != null && book.getReadType() == 1) {
                int chapterIndex = onlineReadManager.getReadInfo().getChapterIndex();
                mPageFooter.setmFootInfo(getChapterFootInfo(chapterIndex));
            } else if (book != null && book.getReadType() == 0) {
                String bookShortName = book.getBookShortName();
                if (bookShortName == null || bookShortName.trim().length() == 0) {
                    bookShortName = PathUtil.getFileName(book.getBookPath());
                }
                mPageFooter.setmFootInfo(bookShortName != null ? bookShortName : emptyInfo);
            }
        } else {
            mPageFooter.setmFootInfo("");
        }
    }

    private void _loadOnlineBook(OnlineTag tag) {
        initOnlineBook(tag, mHandler);
    }

    /**
     * A null tag does nothing. The manager is created once with the first tag's book id, and later
     * calls reuse it even for a different tag.
     */
    private void initOnlineBook(OnlineTag tag, WeakReferenceHandler handler) {
        if (tag == null) {
            return;
        }
        if (onlineChapterManager == null) {
            onlineChapterManager = new OnlineBookManager(getApplicationContext(), tag.getBookId());
        }
        onlineChapterManager.setHandler(handler);
        // On Wi-Fi the Wi-Fi prefetch mode is enabled; on any other connection the plain prefetch
        // mode is used.
        if (NetworkUtil.isWifiConnected(this)) {
            onlineChapterManager
                    .enableWifiPrefetch(true);
        } else {
            onlineChapterManager.enablePrefetch(true);
        }

        // While endPageInitialized is true, only the handler and prefetch setup above take effect.
        if (endPageInitialized) {
            return;
        }

        boolean isEnd = false;
        if (onlineChapterManager != null && onlineChapterManager.getChapterHelper() != null
                && onlineReadManager != null && onlineReadManager.getReadInfo() != null) {
            // Before the last chapter, the ad helper decides. At or past the chapter count, only
            // pay mode 1 sets the flag.
            if (onlineReadManager.getReadInfo().getChapterIndex() < onlineChapterManager.getChapterHelper().getBookInfo().getChapterCount()) {
                isEnd = AdHelper.getInstance().shouldShowAd();
            } else if (onlineReadManager.getReadInfo().getPayMode() == 1) {
                isEnd = true;
            }
        }
        // The display-mode switch applies only when the current view mode is 1.
        if (isEnd && AppConfig.Settings.getViewMode(getApplicationContext()) == 1) {
            AppConfig.Settings.setDisplayMode(getApplicationContext(), 2);
            if (book != null) {
                book.mTurePageCmd = 102;
            }
            mBookpage.setViewMode(AppConfig.Settings.getViewMode(getApplicationContext()));
        }
    }

    @Override
    public void onPaySuccess(BuyResult obj) {
        // A null result is ignored. Otherwise the stat is recorded with style "1" and message 1218
        // carries the result to the handler.
        if (obj != null) {
            Map<String, String> arg = new HashMap<>();
            arg.put("bid", obj.getBookId());
            arg.put("word", "0");
            arg.put("style", "1");
            RDM.stat("event_P138", arg, ReaderApplication.getApplicationImp());
            Message message = Message.obtain();
            message.what = 1218;
            message.obj = obj;
            mHandler.sendMessage(message);
        }
    }


    @Override
    public void onPayFailed(BuyResult obj) {
        Map<String, String> arg = new HashMap<>();
        arg.put("bid", obj.getBookId());
        arg.put("word", "0");
        // Same stat as on success but with style "0". Failures post message 1219.
        arg.put("style", "0");
        RDM.stat("event_P138", arg, ReaderApplication.getApplicationImp());
        Message message = Message.obtain();
        message.what = 1219;
        message.obj = obj;
        mHandler.sendMessage(message);
    }

    private void showBuyingDialog() {
        // Only one buying dialog is shown at a time; a visible one is kept as it is. Touches
        // outside it do not cancel it.
        if (downloadProgressDialog == null || !downloadProgressDialog.isShowing()) {
            downloadProgressDialog = ProgressDialog.show(this, "", "正在购买，请稍候...", true);
            downloadProgressDialog.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Returns true only if a visible dialog was cancelled. Any exception is treated as nothing
     * dismissed.
     */
    private boolean dismissBuyingDialog() {

        try {
            if (downloadProgressDialog != null && downloadProgressDialog.isShowing()) {
                downloadProgressDialog.cancel();

                return true;
            }
        } catch (Exception e) {

        }
        return false;
    }


    public void doFinish() {
        if (QRBook.isOnlineChapterRead(readType)) {
            // An online book that is not downloaded shows dialog 305 instead of leaving. The kapai
            // URL is added when getBookKapaiInfo returns something.
            if (isBookNotDownloaded()) {
                if (getBookKapaiInfo() != null) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("getBookKapaiInfo", true);
                    bundle.putString("kapaiUrl", getBookKapaiInfo().getUrl());
                    showFragmentDialog(305, bundle);
                } else
                    showFragmentDialog(305);
            } else {
                backToMainActivity();
            }
        } else {
            backToMainActivity();
        }
    }

    private void backToMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP reuses an existing MainActivity and clears activities above it.
        // Then this one finishes.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    // the result is cached: -1 not checked yet, 1 Meizu M3s, 0 any other device
    private boolean isMeizuM3s() {
        // pendingFontSize must hold -1 before the first call, or the cached value is used without
        // checking the device. BRAND and BOARD are compared case-sensitively.
        if (pendingFontSize != -1) return pendingFontSize == 1;
        String str = Build.BRAND;
        String str2 = Build.BOARD;
        if (str.equals("Meizu") && str2.equals("M3s")) {
            pendingFontSize = 1;
        } else {
            pendingFontSize = 0;
        }
        return pendingFontSize == 1;
    }

    private boolean dismissBookInfoDialog() {
        try {
            if (infoDialog != null && infoDialog.isShowing()) {
                infoDialog.cancel();
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    private void fetchOnlineTagFromIntent() {
        // The fetched tag is written back into the intent so later reads of the intent see it. The
        // boolean selects message 1235 or 1224, and errors post 1225.
        BundleUtil.fetchFromBundle(getIntent().getExtras(), new BundleUtil.BundleCallback() {
            @Override
            public void onResult(OnlineTag onlineTag, boolean d) {
                getIntent().putExtra("com.xx.reader.OnlineTag", onlineTag);
                getIntent().putExtra("com.xx.reader.OnlineTag.web.chapter", true);
                Message msg = Message.obtain();
                msg.obj = onlineTag;
                if (d) {
                    msg.what = 1235;
                } else {
                    msg.what = 1224;
                }
                mHandler.sendMessage(msg);
            }

            @Override
            public void onError(Exception e) {
                mHandler.sendEmptyMessage(1225);
            }
        });
    }

    private void showBookInfoDialog() {
        // The dialog is created once and then reused; the user can cancel it.
        if (infoDialog == null) {
            infoDialog = new LoadingDialog(this);
            infoDialog.setCancelable(true);
        }
        infoDialog.setMessage("正在拉取书籍信息...");
        infoDialog.show();
    }

    private class StateFlags {
        boolean visible;
        boolean loaded;
    }

    /**
     * Runs on the Timer's thread, so UI work goes through mHandler. Only the first ad in the
     * "100101" list is used. Its status is set to 0 and saved before message 1208 is posted.
     */
    private class AdPollTask extends TimerTask {

        @Override
        public void run() {
            List<AdvItem> list = AdvManager.getInstance(getApplicationContext()).getAdvList("100101");
            if (list != null && list.size() > 0) {
                AdvItem obj = list.get(0);
                if (obj != null) {
                    obj.setStatus(0);
                    AdvManager.getInstance(getApplicationContext()).updateAdv(obj);
                    Message msg = mHandler.obtainMessage();
                    msg.obj = obj;
                    msg.what = 1208;
                    mHandler.sendMessage(msg);

                    // Schedules message 1209 15000 ms (15 s) after the ad is shown.
                    adTimer2.schedule(new AdHideTask(), 15000L);
                }
            }
        }

    }

    private class AdHideTask extends TimerTask {

        @Override
        public void run() {
            Message msg = mHandler.obtainMessage();
            msg.what = 1209;
            mHandler.sendMessage(msg);
        }

    }

}
