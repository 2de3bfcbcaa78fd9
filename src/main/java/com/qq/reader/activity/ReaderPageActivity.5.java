package com.qq.reader.activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.ImageView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.qq.reader.common.db.handle.DbHandleListener;
import com.qq.reader.common.db.handle.OnlineTagHandle;
import com.qq.reader.common.utils.AudioFloatingHelper;
import com.qq.reader.common.utils.UtilsCallback;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.cservice.cloud.CloudManager;
import com.qq.reader.cservice.download.book.BookDownloadListener;
import com.qq.reader.cservice.onlineread.OnlineTag;
import com.qq.reader.framework.mark.DownloadMark;
import com.qq.reader.framework.mark.Mark;
import com.qq.reader.module.readpage.readerui.PageFooter;
import com.qq.reader.module.readpage.readerui.ReaderPageSwither;
import com.qq.reader.plugin.tts.TtsFacade;
import com.qq.reader.readengine.kernel.PageIndex;
import com.qq.reader.readengine.model.QRBook;
import com.qq.reader.statistics.hook.view.HookImageView;
import com.qq.reader.view.BottomMenuView;
import com.qq.reader.view.BrightnessView;
import com.qq.reader.view.FlipContainerLayout;
import com.qq.reader.view.HelpScrollLayout;
import com.qq.reader.view.MenuPopupView;
import com.qq.reader.view.MoreSettingDialog;
import com.qq.reader.view.ReaderPopupView;
import com.qq.reader.view.reader.PageHeader;
import com.qq.reader.view.reader.ReaderPageReadTimeMissionView;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.rdm.RDM;
import java.util.List;
import java.util.TimerTask;

/**
 * Reading screen that is its own listener for services, downloads, purchases, dialogs and page
 * switches. The text path (initTxtDataFinished) and the EPUB path (initEpubDataFinished) both go
 * through initRest. All three finish paths end in TTS setup.
 */
public class ReaderPageActivity extends ReaderBaseActivity implements ServiceConnection, SensorEventListener, DbHandleListener, com.qq.reader.common.drm.DrmManager.DrmListener, com.qq.reader.common.screenadaptation.ScreenAdaptation.AdaptationListener, UtilsCallback, com.qq.reader.cservice.buy.BuyService.BuyListener, BookDownloadListener, com.qq.reader.module.readpage.business.paypage.PayPageLayer.PayPageListener, ReaderPageSwither.PageSwitchListener, com.qq.reader.module.worldnews.WorldNewsManager.WorldNewsListener, ReaderPopupView.PopupListener, com.qq.reader.view.dialog.ReaderDialog.OnDialogListener, com.qq.reader.view.web.WebViewListener {
    private MoreSettingDialog moreSettingDialog;
    private BottomMenuView bottomMenuView;
    private MenuPopupView menuPopupView;
    private BrightnessView brightnessView;
    private ProgressDialog progressDialog;
    private ProgressDialog loadingDialog;
    private BroadcastReceiver localReceiver;
    private IntentFilter intentFilter;
    private CloudManager cloudManager;
    private boolean emptyBook;
    private Intent launchIntent;
    private com.qq.reader.module.bookchapter.online.OnlineChapterLoader onlineChapterLoader;
    private FlipContainerLayout flipContainer;
    private com.qq.reader.module.readpage.business.endpage.view.EndPageView endPageView;
    private ImageView activeTextView;
    private com.qq.reader.module.batDownload.controller.BatchDownloadController batchDownloadController;
    private long lastTimestamp;
    private com.qq.reader.readengine.turnpage.TurnPageController turnPageController;
    public PageFooter mPageFooter;
    private com.qq.reader.cservice.onlineread.OnlineReadManager onlineReadManager;
    private volatile com.qq.reader.readengine.fileparse.BookFileParser bookParser;
    private HelpScrollLayout helpScrollLayout;
    private QRBook book;
    private int positionX;
    private PageHeader pageHeader;
    private ReaderPageReadTimeMissionView readTimeMissionView;
    private final String logTag;
    private int errorCode;
    public ReaderPageSwither mBookpage;
    private boolean areaClickEnabled;
    private boolean isChapterSwitching;
    private boolean bookChanged;
    private Mark currentMark;
    volatile boolean loadingFlag;
    private BroadcastReceiver batteryListener;
    Sensor sensor;
    private int readType;
    private int requestCode;
    private boolean payFlag;
    private int pageState;
    private boolean cacheFlag;
    private boolean endPageInitialized;
    private final com.qq.reader.common.mission.MissionHandler missionHandler;
    boolean initDataFinished;
    private boolean chapterJumping;

    /**
     * Full setup runs only while initDataFinished is false. This method sets it true only on the
     * endPageInitialized branch, so other paths can run the setup again on a later call.
     */
    private void initRest() {
        Logger.i("ReadPageLog", Logger.formatLogMsg("initRest", "start", "initDataFinished is " + this.initDataFinished), true);
        if (!this.initDataFinished) {
            this.readTimeMissionView.attachPageSwitcher(this.mBookpage);
            restoreChapterPosition();
            if (this.mBookpage.getBookCore().getLayoutType() == 2) {
                this.pageHeader.setVisibility(8);
            }
            initPageFooterType();
            setupReaderViews();
            // The view post waits until the decor view is attached. The inner handler post then
            // queues behind messages already pending. Together they move help view, end page and
            // preloading past the first layout instead of running them inside initRest.
            getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    ReaderPageActivity.this.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            Logger.i("ReadPageLog", Logger.formatLogMsg("initRest", "post--start", ""), true);
                            ReaderPageActivity.this.initHelpView();
                            ReaderApplication.timeLog.addSplit("ReaderPageActivity ReaderEndPager s");
                            ReaderPageActivity.this.endPageView.init();
                            ReaderPageActivity.this.flipContainer.setRightView(ReaderPageActivity.this.endPageView.getView());
                            ReaderApplication.timeLog.addSplit("ReaderPageActivity ReaderEndPager e");
                            // Book info and reloading the read settings and reader config need a
                            // book. With no book they are skipped, but the select controller below
                            // still initializes.
                            if (!(ReaderPageActivity.this.book == null || ReaderPageActivity.this.endPageView == null)) {
                                ReaderApplication.timeLog.addSplit("ReaderPageActivity setBookInfo s");
                                ReaderPageActivity.this.endPageView.setBookInfo(ReaderPageActivity.this.book);
                                Context appContext = ReaderPageActivity.this.getApplicationContext();
                                com.qq.reader.common.setting.cache.ReadSettingCache.current = com.qq.reader.common.setting.cache.ReadSettingCache.load(appContext);
                                com.qq.reader.appconfig.AppConfig.ReaderConfig.load(appContext);
                                ReaderApplication.timeLog.addSplit("ReaderPageActivity setBookInfo e");
                            }
                            // The audio floating state is pushed only once the parser has opened
                            // the file and only while the menu is not yet ready.
                            if (ReaderPageActivity.this.bookParser != null && ReaderPageActivity.this.bookParser.isOpened() && !ReaderPageActivity.this.isMenuReady()) {
                                ReaderApplication.timeLog.addSplit("ReaderPageActivity menu s");
                                ReaderPageActivity.this.onAudioFloatingStateChange(3, AudioFloatingHelper.getInstance().getPlayState(), AudioFloatingHelper.getInstance().getBookId(), AudioFloatingHelper.getInstance().getCoverUrl());
                                ReaderApplication.timeLog.addSplit("ReaderPageActivity menu e");
                            }
                            ReaderApplication.timeLog.addSplit("ReaderPageActivity obtainSelectControll s");
                            ReaderPageActivity.this.mBookpage.getTopPage().getSelectController().init();
                            ReaderApplication.timeLog.addSplit("ReaderPageActivity obtainSelectControll e");
                            // Card and page-layer preloading and the read-time mission check run
                            // only on the first setup, before the end page is marked initialized.
                            if (!ReaderPageActivity.this.endPageInitialized) {
                                ReaderApplication.timeLog.addSplit("ReaderPageActivity kapai s");
                                com.cydanex.card.loader.CardPreloader.preload(null);
                                ReaderApplication.timeLog.addSplit("ReaderPageActivity kapai e");
                                ReaderApplication.timeLog.addSplit("ReaderPageActivity pre_load_layer s");
                                ReaderPageActivity.this.mBookpage.getPageLayers().preload();
                                ReaderApplication.timeLog.addSplit("ReaderPageActivity pre_load_layer e");
                                com.qq.reader.common.mission.readtime.ReadTimeMissionChecker.check(ReaderPageActivity.this);
                                ReaderApplication.timeLog.dumpToLog();
                                Logger.i("ReadPageLog", Logger.formatLogMsg("initRest", "post--end", ""), true);
                            }
                        }
                    });
                }
            });
            if (com.qq.reader.common.constant.CommonConstant.SHOW_ACTIVE_ICON) {
                this.activeTextView = new HookImageView(this);
                this.activeTextView.setImageResource(com.xx.reader.R.drawable.aek);
            }
            // Chapter-update and error-correction receivers matter only for online chapter
            // reading. Local books never register them.
            if (QRBook.isOnlineChapterRead(this.readType)) {
                BroadcastReceiver receiver = getChapterUpdateReceiver();
                LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("com.xx.reader.chapter.updatecount"));
                LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("com.xx.reader.chapter.updatefilelist"));
                IntentFilter intentFilter2 = new IntentFilter(com.qq.reader.common.constant.CommonConstant.ACTION_ERROR_CORRECT_SUBMIT);
                intentFilter2.addAction(com.qq.reader.common.constant.CommonConstant.ACTION_ERROR_CORRECT_SUCCESS);
                intentFilter2.addAction(com.qq.reader.common.constant.CommonConstant.ACTION_ERROR_CORRECT_FAIL);
                LocalBroadcastManager.getInstance(this).registerReceiver(getCorrectErrorBookReceiver(), intentFilter2);
            }
            // On a repeated setup only message 1282 is scheduled. The activation link and messages
            // 1221, 1222 and 1286 are skipped.
            if (this.endPageInitialized) {
                this.mHandler.sendEmptyMessageDelayed(1282, 500L);
                this.initDataFinished = true;
                return;
            }
            Intent intent = getIntent();
            if (intent != null) {
                String actionLink = intent.getStringExtra("book_activate");
                // An activation link takes the place of the usual follow-up messages, vote info
                // and book info. This return also leaves initDataFinished false.
                if (actionLink != null && actionLink.length() > 0) {
                    RDM.stat("event_A148", null, ReaderApplication.getApplicationImp());
                    Message msg = Message.obtain();
                    msg.what = 1229;
                    msg.obj = actionLink;
                    this.mHandler.sendMessageDelayed(msg, 500L);
                    Logger.i("ReadPageLog", Logger.formatLogMsg("initRest", "send MESSAGE_SHOW_BOOK_ACTIVATE", "linkUrl is " + actionLink), true);
                    return;
                }
            }
            this.mHandler.sendEmptyMessageDelayed(1221, 500L);
            this.mHandler.sendEmptyMessageDelayed(1222, 500L);
            this.mHandler.sendEmptyMessageDelayed(1286, 500L);
            loadVoteInfo();
            sendBookInfoMessage(this.book);
            Logger.i("ReadPageLog", Logger.formatLogMsg("initRest", "finish ", ""), true);
        }
        // TTS sync runs on every call, including after setup has already finished. It needs TTS
        // active, TTS mode on and the same book as this one.
        if (com.qq.reader.module.tts.manager.TtsManager.getInstance().isActive() && TtsFacade.myFacade().isTtsMode() && com.qq.reader.module.tts.manager.TtsManager.getInstance().isSameBook(this.book)) {
            this.mBookpage.syncTtsState();
        }
    }

    private void restoreChapterPosition() {
        com.ixlefen.readbase.model.ReadPoint pendingPoint;
        if (isFreeReadable() && (pendingPoint = getPendingParagraph()) != null) {
            jumpToPoint(pendingPoint, false, false, false);
        }
    }

    private com.ixlefen.readbase.model.ReadPoint getPendingParagraph() {
        Intent intent = this.launchIntent;
        // -1 is both the default and the value written back once used, so it means no paragraph
        // was requested.
        int startParagraphIndex = intent.getIntExtra("book_chapter_paragraph_index", -1);
        if (startParagraphIndex == -1) {
            return null;
        }
        com.qq.reader.readengine.kernel.BookCore bookCore = this.mBookpage.getBookCore();
        if (bookCore instanceof com.qq.reader.readengine.kernel.epubcore.EpubBookCore) {
            format.epub.view.TextArea[] parts = bookCore.getTextCursor().findParagraphAreas(startParagraphIndex);
            // Only an EPUB core can resolve the index. When nothing is found the extra is left in
            // place, so a later call can try again.
            if (parts != null && parts[0] != null) {
                // consume the paragraph index so it is applied only once
                intent.putExtra("book_chapter_paragraph_index", -1);
                return parts[0].getStartPoint();
            }
        }
        return null;
    }

    private boolean isFreeReadable() {
        int i;
        com.qq.reader.module.readpage.business.paypage.PayPageLayer curlayer;
        com.qq.reader.readengine.kernel.BookCore bookCore = this.mBookpage.getBookCore();
        // Anything other than an EPUB core, or a core without a pay layer, counts as freely
        // readable.
        if (!(bookCore instanceof com.qq.reader.readengine.kernel.epubcore.EpubBookCore) || (curlayer = bookCore.getPayPageLayer()) == null) {
            return true;
        }
        com.qq.reader.module.readpage.business.paypage.PayPageLayer.PayPageBusiness payPageBusiness = curlayer.getPayPageBusiness();
        // 999 is the same status that both online and EPUB loading set through updatePayInfo
        // before showing content.
        if (payPageBusiness == null || (i = payPageBusiness.getPayStatus()) == 999) {
            return true;
        }
        return false;
    }

    private void loadChapter(boolean enableLoading) {
        // requestCode records which variant started the active view: 10001 with UI, 10002 silent.
        this.requestCode = 10001;
        showActiveView(true, enableLoading);
    }

    private void loadChapterSilently() {
        this.requestCode = 10002;
        showActiveView(false, false);
    }

    private void initTxtDataFinished() {
        Bundle bundle;
        ReaderApplication.timeLog.addSplit("ReaderPageActivity initTxtDataFinished start");
        Mark mark = this.currentMark;
        // A download mark ends here. This also skips the timing dump and initTtsPlayback at the
        // end of this method.
        if (mark != null && (mark instanceof DownloadMark)) {
            return;
        }
        try {
            boolean loaded = this.areaClickEnabled;
            // areaClickEnabled serves as the loaded flag. readType 3 with a loaded book does
            // nothing in this block.
            if (loaded && this.readType != 3) {
                if (this.bookChanged) {
                    showFragmentDialog(400);
                    Logger.i("ReadPageLog", Logger.formatLogMsg("initTxtDataFinished", "showFragmentDialog", "DIALOG_BOOK_CHANGE"), true);
                } else {
                    // The inner isChapterSwitching check keeps setText and the page-cache reset
                    // from running again on repeated calls. The flag is then set on both branches.
                    if (!this.emptyBook && !this.isChapterSwitching) {
                        ReaderApplication.timeLog.addSplit("ReaderPageActivity mBookpage.setText s");
                        this.mBookpage.setText(this.bookParser);
                        ReaderApplication.timeLog.addSplit("ReaderPageActivity mBookpage.setText e");
                        this.mBookpage.getTopPage().getmPageCache().reset();
                        this.isChapterSwitching = true;
                        setBenchmarkActive(true);
                        Logger.i("ReadPageLog", Logger.formatLogMsg("initTxtDataFinished", "mBookpage setText and mBookpage reset", "id is " + this.bookParser.getBook().getBookNetId() + ",name is " + this.bookParser.getBook().getBookName()), true);
                    }
                    this.isChapterSwitching = true;
                    ReaderApplication.timeLog.addSplit("ReaderPageActivity initRest s");
                    initRest();
                }
            } else if (!loaded) {
                // No network overrides whatever errorCode was set before, so the error dialog
                // reports 1006.
                if (!com.qq.reader.common.utils.NetworkStateChecker.isAvailable()) {
                    this.errorCode = 1006;
                }
                // Error 1008 does not show a dialog. It re-fetches the online tag after layout,
                // using the same double post as initRest.
                if (this.errorCode == 1008) {
                    getWindow().getDecorView().post(new Runnable() {
                        @Override
                        public void run() {
                            ReaderPageActivity.this.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    ReaderPageActivity.this.fetchOnlineTagFromIntent();
                                }
                            });
                        }
                    });
                } else {
                    Logger.e("ReadPageLog", Logger.formatLogMsg("initTxtDataFinished", "read text failed", "read_error_type : " + this.errorCode));
                    Bundle bundle2 = new Bundle();
                    bundle2.putInt("read_error_type", this.errorCode);
                    showFragmentDialog(500, bundle2);
                }
            }
        } catch (Exception ex) {
            com.qq.reader.common.monitor.report.ExceptionReporter.report(ex);
            // A failure here leaves the book marked not loaded and reports error 1005 in the
            // dialog.
            this.areaClickEnabled = false;
            this.errorCode = 1005;
            bundle = new Bundle();
            bundle.putInt("read_error_type", this.errorCode);
            Logger.e("ReadPageLog", Logger.formatLogMsg("initTxtDataFinished", "ERROR_TYPE_ONLINE_ERROR_5", ex.getMessage()));
            showFragmentDialog(500, bundle);
        }
        // Kept in its own try so a failure while logging cannot skip initTtsPlayback.
        try {
            ReaderApplication.timeLog.addSplit("ReaderPageActivity initTxtDataFinished end");
            ReaderApplication.timeLog.dumpToLog();
        } catch (Exception e) {
            e.printStackTrace();
        }
        initTtsPlayback();
    }

    /**
     * Always returns true. Success or failure is shown through the pay page state, not the return
     * value.
     */
    private boolean initOnlineTxtDataFinished(OnlineTag oe) {
        if (!isSpecialBookType()) {
            Logger.i("ReadPageLog", Logger.formatLogMsg("initOnlineTxtDataFinished", "cancelOnlineProgress", ""), true);
            return true;
        }
        PageIndex pageIndex = this.mBookpage.getBookCore().getPayPageLayer().getPayPageBusiness().getPageIndex();
        // The pay page is reset to status 999 before loading. The failure branch below can replace
        // it with 1001.
        updatePayInfo(999, null, "", 0, "", "", pageIndex, "", null);
        boolean issuccess = false;
        try {
            if (QRBook.isOnlineChapterRead(this.readType)) {
                boolean issuccess2 = inputOnlineBook(oe);
                Logger.i("ReadPageLog", Logger.formatLogMsg("initOnlineTxtDataFinished", "inputOnlineBook", "issuccessed is " + issuccess2), true);
                if (issuccess2) {
                    if (this.readType == 3) {
                        com.ixlefen.readbase.model.ReadPoint position = new com.ixlefen.readbase.model.ReadPoint();
                        long offset;
                        // For an EPUB with a chapter path, the position is rebuilt from three
                        // parts: the file index taken from the last read point, plus the catalog
                        // item's paragraph and element indices, with character offset 0. If the
                        // catalog or item is missing, both indices stay 0, so the jump lands at
                        // the start of that file.
                        if (!TextUtils.isEmpty(oe.getChapterPath()) && (this.bookParser instanceof com.qq.reader.readengine.kernel.epublib.EpubFileParser)) {
                            int fileIndex = format.epub.common.utils.EpubPositionUtils.getFileIndex(oe.getLastReadPoint());
                            format.epub.common.book.EpubCatalog catalog = ((com.qq.reader.readengine.kernel.epublib.EpubFileParser) this.bookParser).getCatalog();
                            int fileOrder = 0;
                            int id = 0;
                            if (catalog != null) {
                                format.epub.common.book.TocTree.Item item = catalog.findItem(oe.getChapterPath());
                                if (item != null) {
                                    fileOrder = item.paragraphIndex;
                                    id = item.elementIndex;
                                }
                            }
                            offset = format.epub.common.utils.EpubPositionUtils.makePosition(fileIndex, fileOrder, id, 0);
                        } else {
                            offset = oe.getLastReadPoint();
                        }
                        position.setOffset(offset);
                        this.mBookpage.getBookCore().gotoPosition(position, false, oe.getOpenFlag(), false);
                        Logger.i("ReadPageLog", Logger.formatLogMsg("initOnlineTxtDataFinished", "epub gotoPosition", "last point is" + oe.getLastReadPoint()), true);
                    }
                    this.mPageFooter.setmFootInfo(getChapterName(oe.getCurChapterId()));
                    this.mBookpage.setText(this.bookParser, oe.getOpenFlag(), false);
                    this.isChapterSwitching = true;
                    this.areaClickEnabled = true;
                    this.mBookpage.getTopPage().invalidate();
                    setBenchmarkActive(false);
                    Logger.i("ReadPageLog", Logger.formatLogMsg("initOnlineTxtDataFinished", "mBookpage setText and invalidate", "cur chapter is" + oe.getCurChapterId()), true);
                    // Runs after setText so that a paragraph index passed at launch wins over the
                    // restored read point.
                    restoreChapterPosition();
                }
                issuccess = issuccess2;
            } else {
                issuccess = true;
            }
        } catch (Exception ex) {
            Logger.e("ReadPageLog", Logger.formatLogMsg("initOnlineTxtDataFinished", "readonline failed!", ex.toString()));
        }
        if (!issuccess) {
            // On failure the pay page carries the requested chapter id and read point, so a retry
            // from that page can target the same place.
            this.chapterJumping = true;
            com.ixlefen.readbase.model.ReadPoint point = new com.ixlefen.readbase.model.ReadPoint();
            point.setPosition(oe.getCurChapterId(), oe.getLastReadPoint());
            updatePayInfo(1001, point, "", -1, getResources().getString(com.xx.reader.R.string.vy), "获取章节失败！", pageIndex, "", null);
            Logger.i("ReadPageLog", Logger.formatLogMsg("initOnlineTxtDataFinished", "inputOnlineBook error, changePayPageStatus", "cur chapter id " + oe.getCurChapterId() + "last read point is " + oe.getLastReadPoint()), true);
        } else {
            this.onlineReadManager.getCurrentTag().setCurChapterId(oe.getCurChapterId());
            this.onlineReadManager.getCurrentTag().setChapterIndex(this.onlineChapterLoader.getChapterIndex(oe.getCurChapterId()));
            this.onlineReadManager.getCurrentTag().setChapterName(oe.getChapterName());
            // The chapter list is built here only when the cloud manager has no last sync
            // recorded.
            if (this.cloudManager.getLastSync() == null) {
                initChapterList((Object) this.onlineReadManager.getCurrentTag());
                Logger.i("ReadPageLog", Logger.formatLogMsg("initOnlineTxtDataFinished", "inputOnlineBook success, initChapterList", "cur chapter id " + oe.getCurChapterId() + "chapter name is " + oe.getChapterName()), true);
            }
            finishPayChapter();
        }
        try {
            // If TTS is already playing this book, its playback state is left alone. Otherwise TTS
            // is set up for the new text.
            if (com.qq.reader.module.tts.manager.TtsManager.getInstance().isActive() && com.qq.reader.module.tts.manager.TtsManager.getInstance().isSameBook(this.book) && com.qq.reader.module.tts.manager.TtsManager.getInstance().getPlayingInfo() != null) {
                com.qq.reader.module.tts.manager.TtsManager.getInstance().getPlayingInfo();
            } else {
                initTtsPlayback();
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return true;
    }

    private void initEpubDataFinished() {
        // The pay state is reset and any saved mark applied before the page is rebuilt, so the
        // first drawn page already reflects both.
        updatePayInfo(999, null, "", 0, "", "", PageIndex.current, "", null);
        Mark mark = this.currentMark;
        if (mark != null) {
            applyMark(mark);
        }
        this.mBookpage.resetPage();
        this.mBookpage.updatePage();
        restartTts();
        this.mBookpage.getTopPage().invalidate();
        Logger.i("ReadPageLog", Logger.formatLogMsg("initEpubDataFinished", "page refresh", "index is" + PageIndex.current), true);
        QRBook currentBook = this.book;
        // Only books with a positive net id clear their cache and schedule the font check, message
        // 1228, 800 ms later.
        if (currentBook != null && currentBook.getBookNetId() > 0L) {
            deleteBookCache();
            this.mHandler.sendEmptyMessageDelayed(1228, 800L);
            Logger.i("ReadPageLog", Logger.formatLogMsg("initEpubDataFinished", "send MESSAGE_CHECK_EPUB_FONT", ""), true);
        }
        initRest();
        initTtsPlayback();
        // The link touch receiver is installed last, once the page and TTS are ready. Link taps go
        // through checkEpubJump.
        this.mBookpage.getTopPage().setTouchEventReceiver(new com.qq.reader.module.readpage.touch.EpubLinkTouchReceiver(this, point -> checkEpubJump(point)));
    }

    private boolean checkEpubJump(com.ixlefen.readbase.model.ReadPoint point) {
        // Link jumps are handled only for readType 3 with an EPUB parser. Returning false lets the
        // touch go elsewhere.
        if (this.readType != 3 || !(this.bookParser instanceof com.qq.reader.readengine.kernel.epublib.EpubFileParser)) {
            return false;
        }
        long offset = point.getOffset();
        // The offset is kept and only the chapter index is recomputed from the point, so the jump
        // lands in the chapter that holds it.
        point.setPosition(((com.qq.reader.readengine.kernel.epublib.EpubFileParser) this.bookParser).findChapterIndex(point), offset);
        point.setNeedJump(true);
        jumpToPoint(point, false, true, false);
        return true;
    }

    private void initTtsPlayback() {
        if (isTtsActive()) {
            com.qq.reader.module.tts.manager.TtsManager.getInstance().setTextCursor(this.mBookpage.getBookCore().getTextCursor());
            com.qq.reader.module.tts.manager.TtsManager.getInstance().setHandler(this.mHandler);
            ensureTurnPageListener();
        }
        // The page refresh runs whether or not TTS is active.
        refreshPageIfNeeded();
    }

    public void preLoadData() {
        Intent intent = null;
        // The stored launch intent takes precedence over the one the activity currently holds.
        if (this.launchIntent == null) {
            intent = getIntent();
        } else {
            intent = this.launchIntent;
        }
        Bundle extras = null;
        try {
            extras = intent.getExtras();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("ReadPageLog", Logger.formatLogMsg("preLoadData", "get bundle error", "Exception is " + e.getMessage()));
        }
        // Missing extras close the screen. A null intent also ends here, because its
        // NullPointerException is caught above.
        if (extras == null) {
            Logger.e("ReadPageLog", "preLoadData bundle is null");
            finish();
        } else if (!extras.getBoolean("com.xx.reader.fromonline")) {
            initData(false);
        } else {
            String bid = extras.getString("filepath");
            Parcelable oe = extras.getParcelable("com.xx.reader.OnlineTag");
            // The online tag is resolved in order: the parcel in the extras, then the stored tag
            // for the file path, then a new tag.
            if (oe == null) {
                oe = OnlineTagHandle.getInstance().getTag(bid);
            }
            if (oe == null) {
                OnlineTag oe2 = new OnlineTag(bid, "", 0L);
                // Missing chapter id or offset extras default to 0.
                int chapterId = extras.getInt("book_chapterid");
                long offset = extras.getLong("book_chapter_offset");
                oe2.setCurChapterId(chapterId);
                oe2.setLastReadPoint(offset);
                oe = oe2;
            }
            Message msg = Message.obtain();
            msg.what = 1214;
            msg.obj = oe;
            // The resolved tag is handed to the handler as message 1214 instead of being loaded
            // here.
            getHandler().sendMessage(msg);
        }
    }

    /**
     * Runs on a timer thread and reaches the UI only through mHandler messages. Only the first ad
     * in the list is used.
     */
    private class AdPollTask extends TimerTask {
        @Override
        public void run() {
            List<com.qq.reader.cservice.adv.Advertisement> list = com.qq.reader.cservice.adv.AdvertisementHandler.getInstance(ReaderPageActivity.this.getApplicationContext()).getAdvList("100101");
            if (list != null && list.size() > 0) {
                com.qq.reader.cservice.adv.Advertisement entity = list.get(0);
                if (entity != null) {
                    // The ad's state is changed and saved before it is shown. Hiding is scheduled
                    // 15000 ms after the show message.
                    entity.setState(0);
                    com.qq.reader.cservice.adv.AdvertisementHandler.getInstance(ReaderPageActivity.this.getApplicationContext()).updateAdv(entity);
                    Message msg = ReaderPageActivity.this.mHandler.obtainMessage();
                    msg.obj = entity;
                    msg.what = 1208;
                    ReaderPageActivity.this.mHandler.sendMessage(msg);
                    ReaderPageActivity.this.adTimer.schedule(new AdHideTask(), 15000L);
                }
            }
        }
    }

    private class AdHideTask extends TimerTask {
        @Override
        public void run() {
            Message msg = ReaderPageActivity.this.mHandler.obtainMessage();
            msg.what = 1209;
            ReaderPageActivity.this.mHandler.sendMessage(msg);
        }
    }

    private class StateFlags {
        boolean loaded;
        boolean visible;
    }
}
