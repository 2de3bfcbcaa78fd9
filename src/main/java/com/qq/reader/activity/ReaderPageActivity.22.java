package com.qq.reader.activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.os.Message;
import com.qq.reader.appconfig.AppConfigTimestamp;
import com.qq.reader.appconfig.AppUrlConfig;
import com.qq.reader.common.config.ScreenConfig;
import com.qq.reader.common.db.handle.ChapterDbHandler;
import com.qq.reader.common.db.handle.DbCallback;
import com.qq.reader.common.db.handle.OnlineChapterDbHelper;
import com.qq.reader.common.db.handle.OnlineTagDbHelper;
import com.qq.reader.common.db.handle.ReadStyleSyncer;
import com.qq.reader.common.dialog.exit.BookExitDialog;
import com.qq.reader.common.drm.DrmManager;
import com.qq.reader.common.monitor.BookStatusMonitor;
import com.qq.reader.common.protocol.ReadOnline;
import com.qq.reader.common.qurl.JumpActivityParameter;
import com.qq.reader.common.screenadaptation.ScreenAdaptation;
import com.qq.reader.common.utils.ActivityUtils;
import com.qq.reader.common.utils.PackageUtils;
import com.qq.reader.common.utils.ReadPageCallback;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.cservice.adv.AdvItem;
import com.qq.reader.cservice.adv.AdvManager;
import com.qq.reader.cservice.buy.payment.PayListener;
import com.qq.reader.cservice.buy.payment.PayResult;
import com.qq.reader.cservice.download.book.BookDownloadListener;
import com.qq.reader.cservice.download.book.DownloadUrlResult;
import com.qq.reader.cservice.onlineread.OnlineReadTask;
import com.qq.reader.cservice.onlineread.OnlineTag;
import com.qq.reader.cservice.onlineread.OnlineTagState;
import com.qq.reader.framework.mark.Mark;
import com.qq.reader.module.bookchapter.online.OnlineBookManager;
import com.qq.reader.module.bookchapter.online.OnlineChapter;
import com.qq.reader.module.readpage.business.endpage.view.EndPageView2;
import com.qq.reader.module.readpage.business.note.NoteManager;
import com.qq.reader.module.readpage.business.paypage.PayPageController;
import com.qq.reader.module.readpage.excerpt.ExcerptSource;
import com.qq.reader.module.readpage.readerui.PageFooter;
import com.qq.reader.module.readpage.readerui.ReaderPageSwither;
import com.qq.reader.module.rookie.presenter.RookiePresenter;
import com.qq.reader.module.sns.chaptercomment.manager.ChapterCommentManager;
import com.qq.reader.module.worldnews.WorldNewsManager;
import com.qq.reader.readengine.fileparse.BookFileParser;
import com.qq.reader.readengine.fileparse.BookParser;
import com.qq.reader.readengine.kernel.PageIndex;
import com.qq.reader.readengine.model.NoteData;
import com.qq.reader.readengine.model.QRBook;
import com.qq.reader.readengine.search.SearchResult;
import com.qq.reader.view.BookmarkView;
import com.qq.reader.view.CommonView;
import com.qq.reader.view.FlipContainerLayout;
import com.qq.reader.view.LoadingDialog;
import com.qq.reader.view.MoreSettingDialog;
import com.qq.reader.view.PageCallback;
import com.qq.reader.view.PageFixedBottomView;
import com.qq.reader.view.PageView;
import com.qq.reader.view.TopbarDialog;
import com.qq.reader.view.popup.PopupHelper;
import com.qq.reader.view.web.WebCallback;
import com.qq.reader.wxapi.WXApiManager;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.component.task.ordinal.ReaderDBTask;
import com.ixlefen.readbase.model.Point;
import com.ixlefen.util.StatusBarUtil;
import java.util.List;
import java.util.TimerTask;

/**
 * Reading screen that hosts the page switcher and answers DRM, payment, download, pop-up and web
 * callbacks. Many callbacks only post a message to mHandler, so their work runs on that handler's
 * thread.
 */
public class ReaderPageActivity extends ReaderBaseActivity implements ServiceConnection, SensorEventListener, DbCallback,
        DrmManager.IdentifyListener, ScreenAdaptation.OnAdaptListener, ReadPageCallback,
        PayListener, BookDownloadListener, PayPageController.PayPageListener, ReaderPageSwither.SwitcherCallback,
        WorldNewsManager.NewsListener, PageCallback.PageListener, PopupHelper.PopupListener, WebCallback {
    private MoreSettingDialog moreSettingDialog;
    private PageView brightnessView;
    private ProgressDialog progressDialog;
    private LoadingDialog loadingDialog;
    private LoadingDialog buyDialog;
    private CommonView pageMenu;
    private TopbarDialog topbarDialog;
    private BroadcastReceiver networkReceiver;
    private BroadcastReceiver receiver;
    private boolean autoBuyFlag;
    private boolean autoBuyAfterCharge;
    private NoteManager mNoteHelper;
    private Intent launchIntent;
    private int currentChapterIndex;
    private String currentChapterId;
    private int lastDisplayMode;
    private OnlineBookManager onlineChapterManager;
    private FlipContainerLayout flipContainer;
    private EndPageView2 endPageView;
    private BookExitDialog bookExitDialog;
    private PageCallback backPopup;
    private boolean isTtsPlaying;
    public PageFooter mPageFooter;
    private OnlineReadTask onlineReadManager;
    private PageFixedBottomView fixedBottomView;
    private volatile BookParser bookParser;
    private QRBook book;
    private BookmarkView bookmarkView;
    private int errorCode;
    public ReaderPageSwither mBookpage;
    private boolean areaClickEnabled;
    private boolean isChapterSwitching;
    private Mark currentMark;
    volatile boolean isActive;
    Sensor sensor;
    private int readType;
    private boolean activeViewPending;
    private int[] mAccountHintFlags;
    private boolean isChapterReady;
    private boolean emptyBook;
    private int lastChapterId;

    /**
     * Takes only the first ad in the list. It is marked with display state 0 and saved before the
     * show message goes out, and every ad shown this way schedules its own hide task.
     */
    private class AdPollTask extends TimerTask {
        @Override
        public void run() {
            List<AdvItem> advItemList = AdvManager.getInstance(getApplicationContext()).getAdvs("100101");

            if (advItemList != null && advItemList.size() > 0) {
                AdvItem ad = advItemList.get(0);
                if (ad != null) {

                    ad.setDisplayState(0);
                    AdvManager.getInstance(getApplicationContext()).update(ad);

                    Message msg = mHandler.obtainMessage();
                    msg.obj = ad;
                    msg.what = 1208;
                    mHandler.sendMessage(msg);

                    // 15 * 1000 ms, so the hide message 1209 follows the show message 1208 after
                    // 15 seconds.
                    adTimer2.schedule(new AdHideTask(), 15 * 1000);
                }

            }
        }

    }

    /**
     * Only posts message 1209. The hide itself happens in the handler.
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
     * Runs at most once per pending request, because the flag is cleared before any work. Any
     * exception is swallowed, so a failure leaves the view as it was and the flag still cleared.
     */
    private void showActiveView(boolean isSingleChapter, boolean issetLastReadChapterId) {
        Logger.i("ReadPageLog", Logger.formatLogMsg("showActiveView", "", "isSingleChapter " + isSingleChapter));
        if (!this.activeViewPending) {
            return;
        }
        this.activeViewPending = false;
        try {
            if (this.mBookpage != null && this.mBookpage.getBookCore().isReady()) {
                // The book counts as finished unless this is online chapter reading with a missing
                // tag or a finish flag other than 1.
                boolean isFinish = true;
                OnlineTag onlineTag = null;
                if (QRBook.isOnlineChapterRead(readType)) {
                    OnlineReadTask onlineReadTask = onlineReadManager;
                    if (onlineReadTask != null) {
                        onlineTag = onlineReadTask.getOnlineTag();
                        if (onlineTag == null || onlineTag.getFinishFlag() != 1) {
                            isFinish = false;
                        }
                    }
                }

                if (isSingleChapter) {
                    long bookIdGlobal = this.book.getBookNetId();
                    // Stays 0 unless readType is 1 and a tag was found, so other read types open
                    // comments with chapter id 0.
                    long chapterId = 0;
                    long chapterNo = this.getChapterUUID(this.onlineReadManager.getOnlineTag().getCurChapterId());
                    JumpActivityParameter param = new JumpActivityParameter();
                    param.setRequestCode(11007);
                    if (this.readType == 1 && onlineTag != null) {
                        chapterId = this.onlineReadManager.getOnlineTag().getCurChapterId();
                    }
                    ExcerptSource.getInstance().setSource(this.bookParser, ExcerptSource.SOURCE_READER);
                    int curChapterIndex = this.getCurrentChapterIndex();
                    OnlineChapter onlineChapter = OnlineChapterDbHelper.getInstance().getChapter(String.valueOf(this.book.getBookNetId()), curChapterIndex);
                    // The comment tab value is 1 only when comments are not disabled for this book
                    // and chapter, the chapter row exists and its comment tab switch is on.
                    // Otherwise it is 0.
                    ActivityUtils.openChapterComment(this, !ChapterCommentManager.getInstance().isCommentDisabled(bookIdGlobal, chapterId) && onlineChapter != null && onlineChapter.isChapterCommentTabSwitch() ? 1 : 0, book.getBookShortName(), String.valueOf(bookIdGlobal), String.valueOf(chapterId), String.valueOf(chapterNo), issetLastReadChapterId, true, 2147473647, 20, param);
                } else {
                    this.refreshPageIfNeeded();
                    this.flipContainer.resetState();
                    if (this.book != null) {
                        this.book.setFinish(isFinish);
                    }
                    BookStatusMonitor.reportFinishState(this.book.getBookNetId(), isFinish);
                    // Refreshed again after setFinish, so the page shows the finish state that was
                    // just set.
                    this.refreshPageIfNeeded();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Every launch from this activity comes through here, openVipPage included, and each one sets
     * isTtsPlaying.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        isTtsPlaying = true;
    }

    /**
     * The style is applied to the page before it is stored. The server sync runs only when a book
     * is open. Failures are printed and not rethrown.
     */
    public void onStyleChange(int style) {
        try {
            if (this.mBookpage != null) {
                this.mBookpage.applyStyle(style);
            }
            AppConfigTimestamp.ReaderConfig.setReadStyle(getContext().getApplicationContext(), style);
            if (this.book != null) {
                ReadStyleSyncer.sync(String.valueOf(this.book.getBookNetId()), getHandler());
            }
            if (this.endPageView != null) {
                this.endPageView.onStyleChanged(style);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setScreenOrientation(int orientation) {
        // The global copy is written before the request, so readers of it already see the new
        // value while the activity reconfigures.
        AppConfigTimestamp.screenOrientation = orientation;
        setRequestedOrientation(orientation);
    }

    private void openVipPage() {
        Intent intent2 = new Intent();
        intent2.setClass(getApplicationContext(), VIPBrowser.class);
        intent2.putExtra("com.xx.reader.webbrowser.url", AppUrlConfig.getVipUrl(this));
        intent2.putExtra("com.xx.reader.webbrowser.title", com.xx.reader.R.string.md);
        this.startActivity(intent2);
    }

    private boolean isInputReady() {
        return bookParser != null;
    }

    private void dismissTransientViews() {
        PageView view = brightnessView;
        if (view != null && view.isShowing()) {
            brightnessView.cancel();
        }
        BookmarkView markView = bookmarkView;
        // 0 is View.VISIBLE.
        if (markView != null && markView.getVisibility() == 0) {
            bookmarkView.hide();
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration config) {
        // The overlays are closed while their references still exist. After the fields are nulled
        // below, nothing here can close them.
        this.dismissTransientViews();
        try {
            this.bookmarkView = null;
            this.brightnessView = null;
            this.mBookpage.relayout(true);
            this.refreshPageIfNeeded();
        } catch (Exception e) {
            Logger.e("ReadPageLog", Logger.formatLogMsg("onConfigurationChanged", "error", e.getMessage()));
            this.areaClickEnabled = false;
            this.errorCode = 1009;
            Bundle b = new Bundle();
            b.putInt("read_error_type", errorCode);
            this.showFragmentDialog(500, b);
        }
        ScreenConfig.screenWidth = StatusBarUtil.getScreenWidth();
        ScreenConfig.screenHeight = StatusBarUtil.getScreenHeight();

        // Posted so the size update runs after the page has laid out in the new configuration. In
        // landscape the flip container is reset unless its state is 101.
        this.mBookpage.post(new Runnable() {
            @Override
            public void run() {
                updateRightSize();
                if (flipContainer.getCurrentState() != 101 && config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    flipContainer.resetState();
                }
            }
        });
        // The end page is told about the change two hops later, after work already queued on the
        // decor view and then on the handler. Its failures are only logged.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {

                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            endPageView.onConfigurationChanged(config);
                        } catch (Exception e) {
                            Logger.i("ReadPageLog", Logger.formatLogMsg("onConfigurationChanged", "run mReaderEndPage.onConfigurationChanged", e.getMessage()));
                        }
                    }

                });
            }

        });
        try {
            this.mBookpage.getPageLayers().getLayerHandler().sendEmptyMessage(1000513);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        if (this.fixedBottomView != null) {
            this.fixedBottomView.relayout();
        }
        if (this.mPageFooter != null) {
            this.mPageFooter.updateLayout();
        }
        // The superclass is called last, after every view here has been relaid out.
        super.onConfigurationChanged(config);
    }

    /**
     * The dialog and its listeners are created once. init runs on every call, so the dialog always
     * reflects the current readType, managers and showAll flag.
     */
    public MoreSettingDialog getSettingDialog(boolean showAll) {
        if (moreSettingDialog == null) {
            moreSettingDialog = new MoreSettingDialog();
            moreSettingDialog.setOnMenuDismissListener(() -> onSettingMenuDismiss());
            // The line spacing is handed to the handler as message 1216, with the value in arg1.
            moreSettingDialog.setOnLineSpaceChangeListener(lineSpace -> {
                Message msg = new Message();
                msg.what = 1216;
                msg.arg1 = lineSpace;
                mHandler.sendMessage(msg);
            });
        }
        moreSettingDialog.init(this, onlineReadManager, showAll, readType, onlineChapterManager);
        moreSettingDialog.initBezelLess();
        return moreSettingDialog;
    }

    private void onSettingMenuDismiss() {
        getReaderMenu().dismiss();
        int displayMode = AppConfigTimestamp.ReaderConfig.getDisplayMode(getApplicationContext());
        // The view mode is reapplied only when the display mode changed while the menu was open.
        // The page-turn command is set to 102 first.
        if (displayMode != lastDisplayMode) {
            lastDisplayMode = displayMode;
            if (this.book != null) {
                this.book.mTurePageCmd = 102;
            }
            this.mBookpage.setViewMode(AppConfigTimestamp.ReaderConfig.getViewMode(getApplicationContext()));
        }
        // Posted so the size is recomputed after any view-mode change has laid out.
        this.mBookpage.post(new Runnable() {
            @Override
            public void run() {
                updateRightSize();
            }
        });
    }

    /**
     * Maps the identify codes -3, -2, -1, 2 and 3 to handler messages. Any other code still sends
     * a message, with what left at its default of 0.
     */
    @Override
    public void onIdentifyError(int code) {
        Logger.e("ReadPageLog", Logger.formatLogMsg("onIdentifyError", "error", "errorCode:" + code));
        resetLoadState();
        Message msg = this.mHandler.obtainMessage();
        switch (code) {
            case -3:
                msg.what = 1123;
                break;
            case -2:
                msg.what = 1122;
                break;
            case -1:
                msg.what = 1121;
                break;
            case 2:
                msg.what = 1124;
                break;
            case 3:
                msg.what = 1120;
                break;
        }
        this.mHandler.sendMessage(msg);
    }

    @Override
    public void onIdentifySuccess() {
        if (this.readType == 3) {
            this.loadOnlineBookPage();
        } else {
            this.mBookpage.getBookCore().openAtMark(this.currentMark);
        }
    }

    private void closePage() {
        finish();
    }

    @Override
    public void jumpToSearchResult(final SearchResult result) {

        final long pos = result.getPosition();
        NoteData info = new NoteData(result.getContent(), result.getStartOffset(), this.book.getBookNetId(), result.getChapterIndex(), result.getContent(), result.getChapterIndex(), result.getStartOffset(), result.getEndOffset());
        info.setAuthor(book.getAuthor());
        info.setOnline(readType == 1);
        // Earlier search marks are cleared, so only the current result stays highlighted.
        this.mBookpage.getTopPage().getNoteManager().clearSearchMarks();
        this.mBookpage.getTopPage().getNoteManager().addSearchMark(info);

        if (this.backPopup != null) {
            this.backPopup.cancel();
        }

        this.mBookpage.refreshPages();
        this.mBookpage.getTopPage().invalidate();

        // readType 0 and 3 jump by absolute position. For 3 the chapter position is also filled
        // in, which relies on bookParser being a BookFileParser. Other read types jump by chapter
        // and offset in chapter mode.
        if (readType == 0 || readType == 3) {
            Point readPoint = new Point();
            readPoint.setPosition(pos);
            if (readType == 3) {
                readPoint.setChapterPosition(((BookFileParser) bookParser).getChapterIndex(readPoint), readPoint.getPosition());
            }

            if (book != null) {
                // Page-turn command 101 is set only on the absolute-position path.
                book.mTurePageCmd = 101;
            }
            jumpToPoint(readPoint, false, true, false);
        } else {
            Point point = new Point();
            point.setChapterPosition(result.getChapterIndex(), result.getPosition());
            point.setChapterMode(true);
            jumpToPoint(point, false, true, false);
        }
    }

    /**
     * Returns false and defers initRest when the parser and the book core are ready. Otherwise it
     * finishes the activity and returns true.
     */
    public boolean judgeShouldFinish() {
        if (this.bookParser != null && this.mBookpage.getBookCore().isReady()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    initRest();
                }
            });
            Logger.i("ReadPageLog", Logger.formatLogMsg("judgeShouldFinish", "post initRest", ""), true);
            return false;

        } else {
            finish();
            Logger.w("ReadPageLog", Logger.formatLogMsg("judgeShouldFinish", "finish", "mReaderInput == null || !mBookpage.getBookCore().isReady()"));
            return true;
        }

    }

    public void onPayDone(int result, String resource) {
        // Success needs a non-blank resource. It is stored as pay info on the tag and saved before
        // the whole-book download starts. Without an online manager the hard-cover book at
        // currentMark is downloaded instead.
        if (result == 1 && resource != null && resource.trim().length() > 0) {
            if (this.onlineReadManager != null) {
                OnlineTag tag = this.onlineReadManager.getOnlineTag();
                tag.setPayInfo(resource);
                OnlineTagDbHelper.getInstance().updateTag(tag);

                downLoadWholeBook(tag);
            } else {
                this.downLoadHardCoverBook(this.currentMark);
            }
        } else if (result == 2) {
            OnlineTag tag = this.onlineReadManager.getOnlineTag();
            if (tag != null) {
                tag.setDownloadState(OnlineTagState.INITIAL);
            }
        }
        // Message 1202 is sent for every result, including ones that match neither branch.
        this.mHandler.sendEmptyMessage(1202);
    }

    /**
     * Fills the pay page of the book core for the given pay state.
     */
    private void updatePayPage(int payState, Point point, String message, int code, String tip, String notice,
            PageIndex pageIndex, String chapterTitle, ReadOnline.ReadOnlineResult result) {
        // Notice, tip and result are set for every state, even for states the switch below
        // ignores.
        PayPageController controller = this.mBookpage.getBookCore().getPayPageController();
        controller.getPayInfo().setNotice(notice);
        controller.getPayInfo().setTip(tip);
        controller.getPayInfo().setReadOnlineResult(result);
        switch (payState) {
            case 1003:
            case 1009:
                controller.getPayInfo().setMessage(message);
                controller.getPayInfo().setErrorCode(code);
                if (chapterTitle != null && chapterTitle.length() > 0) {
                    controller.getPayInfo().setChapterTitle(chapterTitle);
                }
                // Only 1003, 1009, 10038 and 10039 call onPayPageUpdated.
                controller.setPayState(payState);
                onPayPageUpdated();
                break;
            case 10042:
                controller.setPayState(payState);
                break;
            case 10038:
            case 10039:
                if (chapterTitle != null && chapterTitle.length() > 0) {
                    controller.getPayInfo().setChapterTitle(chapterTitle);
                }
                controller.setPayState(payState);
                onPayPageUpdated();
                break;
            case 999:
                controller.setPayState(payState);
                // 999 is the only state that refreshes the controller explicitly.
                controller.refresh();
                break;
            case 1000:
            case 1001:
                // Code 10000 keeps the page index and an optional title but ignores point.
                if (code == 10000) {
                    controller.getPayInfo().setPageIndex(pageIndex);
                    if (chapterTitle != null && chapterTitle.length() > 0) {
                        controller.getPayInfo().setChapterTitle(chapterTitle);
                    }
                } else {
                    controller.getPayInfo().setPageIndex(pageIndex);
                    if (point != null) {
                        controller.getPayInfo().setPoint(point);
                    }
                    if (chapterTitle != null && chapterTitle.length() > 0) {
                        controller.getPayInfo().setChapterTitle(chapterTitle);
                    } else if (readType == 1) {
                        if (point != null) {
                            int chapterIndex = point.getChapterIndex();
                            OnlineChapter chapter = null;
                            if (this.bookParser instanceof BookFileParser) {
                                chapter = (OnlineChapter) ((BookFileParser) this.bookParser).getChapterManager().getChapterInfo(chapterIndex);
                            }
                            if (chapter != null) {
                                controller.getPayInfo().setChapterTitle(chapter.getChapterName());
                            } else {
                                controller.getPayInfo().setChapterTitle("\u7b2c" + chapterIndex + "\u7ae0");
                            }
                        }
                    } else {
                        Point currentPoint = this.mBookpage.getBookCore().getCurrentPoint();
                        if (currentPoint != null) {
                            String chapterName = getChapterNameByPoint(currentPoint.getPosition());
                            controller.getPayInfo().setChapterTitle(chapterName);
                        } else {
                            // Reached only when the title is null or empty, so the title set here
                            // is null or empty as well.
                            controller.getPayInfo().setChapterTitle(chapterTitle);
                        }
                    }
                }
                controller.setPayState(payState);
                break;
            case 1004: {
                boolean isFinish = true;
                if (QRBook.isOnlineChapterRead(readType)) {
                    OnlineReadTask onlineReadTask = this.onlineReadManager;
                    if (onlineReadTask != null) {
                        OnlineTag tag = onlineReadTask.getOnlineTag();
                        if (tag == null || tag.getFinishFlag() != 1) {
                            isFinish = false;
                        }
                    }
                }
                if (this.book != null) {
                    BookStatusMonitor.reportFinishState(this.book.getBookNetId(), isFinish);
                }
                // The old pay info is cleared first, so nothing from an earlier pay page carries
                // into the finish state.
                controller.resetPayInfo();
                controller.getPayInfo().setPageIndex(pageIndex);
                controller.getPayInfo().setPoint(point);
                controller.getPayInfo().setChapterTitle(chapterTitle);
                controller.setPayState(payState);
                break;
            }
            case 1005:
                controller.getPayInfo().setPageIndex(pageIndex);
                // Sharing is offered only when feature 21 is off, no activity info came back, and
                // the QQ or WeChat app is installed.
                if (!RookiePresenter.getInstance().isFeatureOn(21)
                        && (result == null || result.getActivityInfo() == null)) {
                    if (PackageUtils.isInstalled(getApplicationContext(), "com.tencent.mobileqq")) {
                        controller.getPayInfo().setShareEnabled(true);
                    } else if (WXApiManager.getInstance(this).isWXinstalled()) {
                        controller.getPayInfo().setShareEnabled(true);
                    }
                }
                controller.setPayState(payState);
                break;
            case 1006:
                controller.getPayInfo().setPageIndex(pageIndex);
                controller.setPayState(payState);
                break;
            // Any other state leaves the controller's pay state unchanged.
            default:
                break;
        }
    }

    public void onPayCancel() {
        this.mHandler.sendEmptyMessage(1211);
    }

    public void resumeReadForPayDone(final PayResult result) {
        if (readType == 1) {
            // mode stays -1 when there is no chapter manager, so nothing is downloaded.
            int mode = -1;
            boolean readTrial = false;
            if (this.onlineChapterManager != null) {
                mode = this.onlineChapterManager.getDownloadMode();
                readTrial = (this.onlineChapterManager != null && this.onlineChapterManager.getBuyInfo().isTrialRead());
                // Batch mode 2 without trial reading stops here.
                if (mode == 2 && !readTrial) {
                    return;
                }
            }
            if (mode == 1) {
                OnlineTag tag = this.onlineReadManager.getOnlineTag();
                tag.setPayInfo(result.getPayInfo());
                OnlineTagDbHelper.getInstance().updateTag(tag);

                downLoadWholeBook(tag);
            }
        } else if (readType == 0) {
            this.downLoadHardCoverBook(this.currentMark);
        } else if (readType == 2) {
            // readType is switched to 0 before the task runs, so code that reads it in the
            // meantime already sees 0.
            readType = 0;
            // The chapter ids are read and saved on the task handler. Only initData(true) is
            // posted back to mHandler once the save is done.
            ReaderTaskHandler.getInstance().addTask(new ReaderDBTask() {
                @Override
                public void run() {
                    super.run();
                    List<Integer> ccidList = ChapterDbHandler.getInstance("" + book.getBookNetId()).queryChapterIds("" + book.getBookNetId());
                    List chapterList = toCcidList(ccidList);
                    ChapterDbHandler.getInstance("" + book.getBookNetId()).saveChapters("" + book.getBookNetId(), chapterList);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            initData(true);
                        }
                    });
                }
            });
        } else if (readType == 3) {
            // For readType 3, batch download opens only when the pay status is not 1 and the
            // chapter manager is in download mode 2.
            if (result.getStatus() != 1) {
                if (this.onlineChapterManager != null && this.onlineChapterManager.getDownloadMode() == 2) {
                    if (onlineReadManager != null) {
                        this.openChapterBatchDownload(this.onlineReadManager.getOnlineTag());
                    }
                }

            }
        }

    }

    /**
     * This is true while the progress dialog is showing.
     */
    public boolean isLoadingNext() {
        return (this.progressDialog != null && this.progressDialog.isShowing());
    }

    @Override
    public void getDownloadUrlSuccess(DownloadUrlResult result) {
        mHandler.obtainMessage(1203, result).sendToTarget();
    }

    @Override
    public void getDownloadUrlFailed(DownloadUrlResult result) {
        mHandler.obtainMessage(1204, result).sendToTarget();
    }

    @Override
    public void getDownloadUrlNeedBuy(DownloadUrlResult result) {
        mHandler.obtainMessage(1205, result).sendToTarget();
    }

    /**
     * The dialog is created once and shown only if it is not already showing. Cancelling it also
     * cancels the online chapter manager.
     */
    private void showWaitDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setCancelable(true);
            loadingDialog.setMessage(getResources()
                    .getString(com.xx.reader.R.string.q3));
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    if (onlineChapterManager != null) {
                        onlineChapterManager.cancel();
                    }
                }
            });
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * Same as showWaitDialog but a separate instance with a fixed message, so the two dialogs can
     * be shown and dismissed independently.
     */
    private void showLoadingDialog() {
        if (buyDialog == null) {
            buyDialog = new LoadingDialog(this);
            buyDialog.setCancelable(true);
            buyDialog.setMessage("加载中");
            buyDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    if (onlineChapterManager != null) {
                        onlineChapterManager.cancel();
                    }
                }
            });
        }
        if (!buyDialog.isShowing()) {
            buyDialog.show();
        }
    }
}
