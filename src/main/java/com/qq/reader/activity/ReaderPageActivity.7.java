package com.qq.reader.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.text.TextUtils;
import com.qq.reader.ad.ReaderAdManager;
import com.qq.reader.common.config.ReaderConfig;
import com.qq.reader.common.db.handle.BookChannelHandle;
import com.qq.reader.common.db.handle.DbCallback;
import com.qq.reader.common.db.handle.MarkHandle;
import com.qq.reader.common.db.handle.NoteStyleHandle;
import com.qq.reader.common.db.handle.OnlineBookHandle;
import com.qq.reader.common.drm.DrmManager;
import com.qq.reader.common.imageloader.ImageOptionsFactory;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.channel.BookChannel;
import com.qq.reader.common.screenadaptation.ScreenAdapter;
import com.qq.reader.common.stat.commstat.StatisticsManager;
import com.qq.reader.common.utils.DateFormatUtils;
import com.qq.reader.common.utils.ReadPageCallback;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.cservice.adv.Advertisement;
import com.qq.reader.cservice.adv.AdvertisementHandle;
import com.qq.reader.cservice.buy.BookBuyer;
import com.qq.reader.cservice.download.book.BookDownloadListener;
import com.qq.reader.cservice.onlineread.OnlineReadManager;
import com.qq.reader.framework.mark.Mark;
import com.qq.reader.module.bookchapter.online.ChapterInfo;
import com.qq.reader.module.bookchapter.online.OnlineChapterLoader;
import com.qq.reader.module.bookchapter.online.OnlineChapterManager;
import com.qq.reader.module.readpage.business.endpage.data.chapter.EndPageController;
import com.qq.reader.module.readpage.business.note.ParagraphNote;
import com.qq.reader.module.readpage.business.note.ParagraphNoteFetcher;
import com.qq.reader.module.readpage.business.paypage.PayPageController;
import com.qq.reader.module.readpage.business.vote.RoundBorderDrawable;
import com.qq.reader.module.readpage.readerui.ReaderPageSwither;
import com.qq.reader.module.worldnews.WorldNewsManager;
import com.qq.reader.readengine.fileparse.BookFileParser;
import com.qq.reader.readengine.fileparse.ChapterFileParser;
import com.qq.reader.readengine.fileparse.OnlineTxtParser;
import com.qq.reader.readengine.kernel.epublib.EpubLoadCallback;
import com.qq.reader.readengine.kernel.epublib.EpubLoader;
import com.qq.reader.readengine.model.NoteStyle;
import com.qq.reader.readengine.model.QRBook;
import com.qq.reader.utils.helper.ReaderPageHelper;
import com.qq.reader.view.BookmarkView;
import com.qq.reader.view.BottomMenuView;
import com.qq.reader.view.BrightnessView;
import com.qq.reader.view.ChapterDownloadTask;
import com.qq.reader.view.HelpScrollLayout;
import com.qq.reader.view.MoreSettingDialog;
import com.qq.reader.view.PageEvents;
import com.qq.reader.view.PageFixedBottomView;
import com.qq.reader.view.ReaderBaseDialog;
import com.qq.reader.view.ReaderBottomBar;
import com.qq.reader.view.ReaderTipView;
import com.qq.reader.view.ReaderToast;
import com.qq.reader.view.dialog.ReaderDialogHelper;
import com.qq.reader.view.web.WebInteractCallback;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.imageloader.ImageLoader;
import com.ixlefen.component.imageloader.strategy.DrawableLoadListener;
import com.ixlefen.component.rdm.RDM;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.component.task.ordinal.ReaderDBTask;
import com.ixlefen.pagebenchmark.PageBenchmark;
import com.ixlefen.pagebenchmark.model.YWPageBenchmarkReportModel;
import com.ixlefen.utils.DisplayUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

public class ReaderPageActivity extends ReaderBaseActivity implements ServiceConnection, SensorEventListener, DbCallback,
        DrmManager.DrmCallback, ScreenAdapter.ScreenAdaptCallback, ReadPageCallback,
        BookBuyer.BuyCallback, BookDownloadListener, PayPageController.PayCallback, ReaderPageSwither.PageSwitchCallback,
        WorldNewsManager.WorldNewsCallback, PageEvents.PageCallbacks, ReaderDialogHelper.ViewCallback, WebInteractCallback {

    private final PageBenchmark pageBenchmark;

    private BroadcastReceiver loginClientReceiver;

    private BroadcastReceiver batteryListener;

    private BroadcastReceiver systemReceiver;

    private BroadcastReceiver localReceiver;

    private MoreSettingDialog moreSettingDialog;

    private PageFixedBottomView fixedBottomView;

    private BottomMenuView bottomMenuView;

    private BrightnessView brightnessView;

    private ReaderTipView tipView;

    private HelpScrollLayout helpScrollLayout;

    private final String pageTag;

    private QRBook book;

    private volatile BookFileParser bookParser;

    private BookmarkView bookmarkView;

    public ReaderPageSwither mBookpage;

    private ReaderBottomBar bottomBar;

    private ProgressDialog progressDialog;

    private ReaderBaseDialog loadingDialog;

    private ReaderBaseDialog buyDialog;

    private Mark currentMark;

    private int currentChapterIndex;

    private String currentChapterId;

    private OnlineChapterManager onlineChapterManager;

    private OnlineChapterLoader onlineChapterLoader;

    private int downloadState;

    private EndPageController endPageController;

    private Mark[] chapterMarks;

    private boolean endPageInitialized;

    private OnlineReadManager onlineReadManager;

    private int[] mAccountHintFlags;

    private boolean autoBuyFlag;

    private ParagraphNoteFetcher mParagraphNoteFetcher;

    private int readType;

    private ReaderPageHelper readerPageHelper;

    private int pageMode;

    volatile boolean pageReady;

    Sensor sensor;

    private String lastBookId;

    /**
     * Takes only the first ad of the list, sets its display state to 0 and saves it before posting
     * message 1208 with the ad. The hide task is scheduled only when an ad was posted.
     */
    private class AdPollTask extends TimerTask {
        @Override
        public void run() {

            List<Advertisement> list = AdvertisementHandle.getInstance(getApplicationContext()).getAdvList("100101");
            if (list != null && list.size() > 0) {
                Advertisement ad = list.get(0);
                if (ad != null) {
                    ad.setDisplayState(0);
                    AdvertisementHandle.getInstance(getApplicationContext()).updateAdv(ad);

                    Message message = mHandler.obtainMessage();
                    message.obj = ad;
                    message.what = 1208;
                    mHandler.sendMessage(message);

                    // hide the ad again after 15 seconds
                    adTimer.schedule(new AdHideTask(), 15 * 1000);
                }
            }

        }
    }

    /**
     * Posts message 1209 with no payload. It is scheduled only by AdPollTask.
     */
    private class AdHideTask extends TimerTask {
        @Override
        public void run() {
            Message message = mHandler.obtainMessage();
            message.what = 1209;
            mHandler.sendMessage(message);

        }
    }

    private class StateFlags {
        boolean visible, loaded;
    }

    /**
     * Handles a finished online chapter load. Each of the four checks below ends the method
     * silently, so nothing is refreshed when any of those objects is missing.
     */
    private void handleOnlineChapterOk() {

        if (onlineReadManager == null) {
            return;
        }

        if (onlineChapterLoader == null) {
            return;
        }
        if (book == null) {
            return;
        }

        if (bookParser == null) {
            return;
        }

        int status = onlineChapterLoader.getReadResult();
        boolean cache = onlineChapterLoader.isFromCache();

        // The chapter index and id are taken from the loader before any status check, so they
        // change even when the read result is 3 and the content block is skipped.
        currentChapterIndex = onlineChapterLoader.getChapterIndex();
        currentChapterId = onlineChapterLoader.getChapterId();

        // The chapter list is copied so the book and the file list get a snapshot that later
        // changes to the loader's list cannot alter.
        ArrayList items = null;
        if (readType == 1 && onlineChapterLoader.getChapterList() != null) {
            items = new ArrayList<>(onlineChapterLoader.getChapterList());
            book.addChapters(items);
        }

        book.setBookTailInfo(onlineChapterLoader.getBookTailInfo());

        Message message = new Message();
        message.what = 80000017;
        message.obj = onlineChapterLoader.getBookTailInfo();
        mBookpage.handlePageMessage(message);

        int chapterSize = 0;
        // Any failure here, including a missing tail info, is swallowed, and chapterSize stays 0.
        // The online tag's max chapter is rewritten only for readType 1 and only when it differs.
        try {
            chapterSize = onlineChapterLoader.getBookTailInfo().getMaxChapter();
            if (readType == 1 && onlineReadManager.getOnlineTag().getMaxChapter() != chapterSize) {
                Logger.i("ReadPageLog", Logger.formatLogMsg("handleMessageImp", "MESSAGE_GET_ONLINE_CHAPTER_OK", "maxchapter:" + chapterSize), true);
                onlineReadManager.getOnlineTag().setMaxChapter(chapterSize);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The end-page and ad setup runs on every call for as long as endPageInitialized stays
        // false.
        if (!endPageInitialized) {
            if (readType == 1 && onlineChapterLoader.getChapterList() != null) {
                if (endPageController != null) {
                    endPageController.setChapterList(onlineChapterLoader.getChapterList());
                    endPageController.setOnlineTag(onlineReadManager.getOnlineTag());
                }
            }
            if (ReaderAdManager.getInstance().isAdEnabled() || ReaderAdManager.getInstance().getPendingAdConfig() != null) {

                loadReadPageAd(getBookNetID());
            }
        }

        // A read result of 3 skips all chapter, book-info and auto-buy updates. The page refresh
        // and buy-info handling below still run.
        if (status != 3) {
            if (QRBook.isOnlineChapterRead(readType)) {
                if (!cache) {
                    // File info is replaced only for network loads. A cached chapter keeps the
                    // file info the parser already has.
                    if (bookParser instanceof OnlineTxtParser) {
                        ((OnlineTxtParser) bookParser).setFileInfo(
                                onlineChapterLoader.getBookTailInfo().getFileInfo());
                    }
                }
                // For online chapter reads the parser must be a ChapterFileParser. The cast has no
                // instanceof guard, unlike the OnlineTxtParser one above. items is null unless
                // readType is 1 with a chapter list, and the second argument is true only for a
                // fresh, non-cached load.
                if (((ChapterFileParser) bookParser).getFileListManager() != null) {
                    ((ChapterFileParser) bookParser).getFileListManager().initFileList(items, !cache);
                }

                updateFooterInfo();

                ReaderAdManager.getInstance().setBookAdInfo(
                        onlineChapterManager.getOnlineBookInfo().getBookTailInfo().getAdInfo());

                updateOnlineTag(onlineReadManager.getOnlineTag());
                mBookpage.refreshPages();
                mBookpage.getTopPage().invalidate();

                if (onlineChapterManager != null && onlineChapterManager.getOnlineBookInfo() != null) {

                    if (onlineReadManager.getOnlineTag() != null) {
                        onlineReadManager.getOnlineTag().setAuthorSign(
                                onlineChapterManager.getOnlineBookInfo().getAuthorSign());
                        onlineReadManager.getOnlineTag().setSignTime(onlineChapterManager.getOnlineBookInfo().getSignTime());
                        onlineReadManager.getOnlineTag().setBookSex(onlineChapterManager.getOnlineBookInfo().getBookSex());
                        onlineReadManager.getOnlineTag().setBookForm(onlineChapterManager.getOnlineBookInfo().getBookForm());
                    }

                    if (book != null) {
                        book.setAuthorSign(onlineChapterManager.getOnlineBookInfo().getAuthorSign());
                        book.setSignTime(onlineChapterManager.getOnlineBookInfo().getSignTime());
                        book.setBookSex(onlineChapterManager.getOnlineBookInfo().getBookSex());
                        book.setBookForm(onlineChapterManager.getOnlineBookInfo().getBookForm());
                    }

                    // The bookmark is updated with the latest limit-free and VIP end times and
                    // saved before the tips are decided.
                    Mark mark = MarkHandle.getInstance().getMarkByBookId(onlineChapterManager.getOnlineBookInfo().getBookId());

                    if (mark != null) {
                        mark.setLimitFreeEndTime(onlineChapterManager.getOnlineBookInfo().getLimitFreeEndTime());
                        mark.setVipEndTime(onlineChapterManager.getOnlineBookInfo().getVipEndTime());
                        MarkHandle.getInstance().saveMark(mark, true);
                    }

                    if (mark != null) {

                        // Limit-free takes precedence: a book that is both limit-free and VIP-free
                        // only gets the limit-free handling. The VIP branch also needs a logged-in
                        // VIP user.
                        if (onlineChapterManager.getOnlineBookInfo().isLimitFree()) {
                            MarkHandle.getInstance().reloadMarks();
                            // the end-time tip is shown only once
                            if (mAccountHintFlags[1] == 0) {
                                // The flag is set before the end time is formatted, so an empty
                                // end time still uses up the single chance for this tip.
                                mAccountHintFlags[1] = 1;
                                String endTime;
                                if (!TextUtils.isEmpty(endTime = DateFormatUtils
                                        .formatEndTime(onlineChapterManager.getOnlineBookInfo().getLimitFreeEndDate()))) {
                                    Resources res = getResources();
                                    String showTip = res.getString(R.string.ws)
                                            + endTime;
                                    ReaderToast.makeText(ReaderPageActivity.this,
                                            showTip, 0).show();
                                }
                            }
                        } else if (onlineChapterManager.getOnlineBookInfo().isVipFree()
                                && LoginManager.getLoginUser() != null
                                && LoginManager.getLoginUser().isVip(ReaderApplication.getApplicationImp())) {
                            if (mAccountHintFlags[0] == 0) {
                                mAccountHintFlags[0] = 1;
                                String endTime;
                                if (!TextUtils.isEmpty(endTime = DateFormatUtils
                                        .formatEndTime(onlineChapterManager.getOnlineBookInfo().getVipEndTime()))) {
                                    Resources res = getResources();
                                    String showTip = res.getString(R.string.wt)
                                            + endTime;
                                    ReaderToast.makeText(ReaderPageActivity.this,
                                            showTip, 0).show();
                                }
                            }

                            try {
                                // Only vipFreeType 1 updates the stored pay info. The write runs
                                // as a DB task, and an empty VIP end time is stored as 0.
                                if (onlineChapterManager.getOnlineBookInfo().getVipFreeType() == 1) {
                                    ReaderDBTask readerDBTask = new ReaderDBTask() {
                                        @Override
                                        public void run() {
                                            super.run();
                                            String bookId = onlineChapterManager
                                                    .getOnlineBookInfo().getBookId();
                                            ChapterInfo chapterInfo = OnlineBookHandle.getInstance(
                                                    bookId).getPayInfo(bookId);
                                            if (chapterInfo != null) {
                                                chapterInfo.setVipFreeFlag(1);
                                                String str = onlineChapterManager
                                                        .getOnlineBookInfo().getVipEndTime();

                                                if(TextUtils.isEmpty(str)){
                                                	chapterInfo.setVipEndTime(0L);
                                                }else{
                                                	chapterInfo.setVipEndTime(DateFormatUtils.parseTime(str).longValue());
                                                }

                                                OnlineBookHandle.getInstance(bookId).savePayInfo(chapterInfo);
                                            }

                                        }
                                    };
                                    ReaderTaskHandler.getInstance().addTask(
                                            readerDBTask);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }

                    final String bannerUrl = onlineChapterManager.getOnlineBookInfo()
                            .getBookTailInfo().getAuthorIconUrl();
                    final String authorId = onlineChapterManager.getOnlineBookInfo()
                            .getBookTailInfo().getAuthorId();
                    if(book!=null){
                        book.setAuthorId(authorId);
                    }

                    if (!TextUtils.isEmpty(bannerUrl)) {
                        ImageLoader.loadImage(this, bannerUrl,
                                ImageOptionsFactory.getInstance().getAuthorIconOptions(), new DrawableLoadListener() {
                                    @Override
                                    public void onSuccess(Drawable drawable) {
                                        if (drawable instanceof BitmapDrawable) {
                                            BitmapDrawable mBitmapDrawable = (BitmapDrawable) drawable;
                                            if (mBitmapDrawable.getBitmap() != null) {
                                                RoundBorderDrawable dra = new RoundBorderDrawable(
                                                        mBitmapDrawable.getBitmap(),
                                                        DisplayUtils.dp2px(14.0F), 0x0FE5E5E5, 1,
                                                        true);
                                                // book is checked again because the icon arrives
                                                // asynchronously and the book may have been cleared
                                                // in the meantime. Only a BitmapDrawable with a
                                                // bitmap reaches this point.
                                                if (book != null) {
                                                    book.setAuthorIconDrawable(dra);
                                                    book.setAuthorId(authorId);
                                                    mBookpage.refreshPages();
                                                    mBookpage.getTopPage()
                                                            .invalidate();
                                                }

                                            }
                                        }

                                    }

                                    @Override
                                    public void onFail(String url) {
                                    }
                                });
                    }

                    applyChapterSwitchesViaOnline();
                }
                if (autoBuyFlag) {
                    // The task reads onlineReadManager and onlineChapterLoader when it runs, not
                    // when it is queued, so it sees whatever chapter is loaded by then.
                    ReaderDBTask checkAutoBuyTask = new ReaderDBTask() {
                        public void run() {
                            super.run();
                            if (onlineReadManager.getOnlineTag() != null) {
                                if (shouldShowBuyPrompt(onlineChapterLoader)) {

                                    List<Integer> chapterIds = OnlineBookHandle.getInstance(
                                            onlineReadManager.getOnlineTag().getBookId())
                                            .getAutoBuyChapterIds(onlineReadManager.getOnlineTag().getBookId());
                                    List<Long> autoBuyIds = toCcidList(chapterIds);
                                    OnlineBookHandle.getInstance(
                                            onlineReadManager.getOnlineTag().getBookId())
                                            .saveAutoBuyCcids(onlineReadManager
                                                            .getOnlineTag().getBookId(),
                                                    autoBuyIds);
                                }
                            }
                        }
                    };
                    ReaderTaskHandler.getInstance().addTask(checkAutoBuyTask);
                    // The daily VIP tip needs all three conditions: a new day since the last tip,
                    // a VIP user and chapter index 2.
                    if (ReaderConfig.currentDay > ReaderConfig.lastTipDay
                            && LoginManager.getLoginUser().isVip(this)
                            && currentChapterIndex == 2) {
                        showDailyVipTip();
                    }
                }

                // autoBuyFlag is never cleared in this method. The first successful online-chapter
                // pass with the flag false skips the auto-buy check and daily VIP tip, and every
                // later pass runs them.
                autoBuyFlag = true;
            }

        }

        if (fixedBottomView != null) {
            fixedBottomView.setDataStatus(2);
        }

        refreshPage();

        // status is reused here. From this point it holds the buy-info status rather than the read
        // result, so the 3 tested below is a different status from the 3 tested above.
        status = onlineChapterLoader.getBuyInfoStatus();

        if (status == 1) {
            // A download starts only while the loading dialog is still showing. If it was
            // dismissed or never created, the download info is dropped.
            if (loadingDialog == null || !loadingDialog.isShowing()) {
                return;
            }
            startBookDownload(onlineChapterLoader.getDownloadInfo());
        } else {
            // Pay, batch-download and error handling run only when cancelObtainProgress reports
            // true; otherwise the method ends here.
            if (!cancelObtainProgress()) {
                return;
            }
            // Buy status 2 asks for payment when the pay status is 2 and otherwise opens batch
            // download. Buy status 3 only shows a toast.
            if (status == 2) {
                if (onlineChapterLoader.getPayStatus() == 2) {
                    requestBookNeedPay(onlineChapterLoader,
                            onlineReadManager.getOnlineTag());
                } else {

                    openChapterBatchDownload(onlineReadManager.getOnlineTag());
                }
            } else if (status == 3) {
                ReaderToast.makeText(this, R.string.uz, 0).show();
            }
        }
    }

    private void setBenchmarkActive(boolean buildPagesFinished) {
        pageBenchmark.setBuildPagesFinished(buildPagesFinished);
    }

    private void setBenchmarkInactive(boolean buildPagesFinished) {
        pageBenchmark.setBuildPagesFinished(buildPagesFinished);
    }

    private void reportBenchmark(YWPageBenchmarkReportModel ywPageBenchmarkReportModel) {
        pageBenchmark.report(ywPageBenchmarkReportModel);
    }

    /**
     * The origin is added only when a channel is recorded for the book. The same params go to both
     * StatisticsManager and RDM.
     */
    private void reportReadBookOnline(final String bid) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("bid", bid);

        final BookChannel channel = BookChannelHandle.getInstance().getChannel(bid);

        StatisticsManager statisticsManager = StatisticsManager.getInstance();

        if(channel!=null){
            params.put("origin",channel.getOrigin());
            statisticsManager.forBook(bid).setOrigin(channel.getOrigin());
        }
        statisticsManager.setParams(params).addParam(
                "event", "event_readBookonline").setType(100).commit();

        RDM.stat("event_readBookonline",
            params, getApplicationContext());
    }

    /**
     * Each loader outcome is sent as a message to the activity handler, so the reaction runs on
     * that handler's thread. The return value is EpubLoader's own result.
     */
    private boolean loadEpubWithCallback(String path, String title, boolean isThirdPartNonVip) {

        return EpubLoader.load(path, title, isThirdPartNonVip,new EpubLoadCallback() {

            @Override
            public void onParsed() {
                Message.obtain(getHandler(),
                        1131).sendToTarget();
            }

            @Override
            public void onStartRead() {
                getHandler().sendEmptyMessage(
                        1133);
            }

            @Override
            public void onDrmError() {
                getHandler().sendEmptyMessage(1134);

            }

            @Override
            public void onParseError() {
                getHandler().sendEmptyMessage(
                        1135);

            }
        });
    }

    /**
     * The task is registered in the top page's download list. Success removes it and redraws,
     * while failure leaves it in the list and only shows a toast.
     */
    private void startChapterDownloadTask(int index, int localId) {
        final ChapterDownloadTask task = new ChapterDownloadTask(this,
                index, localId);
        task.setListener(new ChapterDownloadTask.Listener() {
            @Override
            public void onSuccess(final String str) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        mBookpage.getTopPage().getPagePaint().getDownloadTasks().remove(task);
                        mBookpage.refreshPages();
                        mBookpage.getTopPage().invalidate();
                        ReaderToast.makeText(ReaderPageActivity.this, str, 0).show();
                    }
                });
            }

            @Override
            public void onFailure(final String str) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ReaderToast.makeText(ReaderPageActivity.this, str, 0).show();
                    }
                });

            }
        });
        mBookpage.getTopPage().getPagePaint().getDownloadTasks().add(task);
    }

    /**
     * Loads notes for the whole book. It needs a positive net id and at least one chapter mark,
     * and the mark count is passed as the chapter count.
     */
    private void loadParagraphNotes() {
        if (book == null || book.getBookNetId() <= 0)
            return;
        if (chapterMarks == null || chapterMarks.length == 0)
            return;
        if (mParagraphNoteFetcher == null) {
            mParagraphNoteFetcher = new ParagraphNoteFetcher();
        }

        ParagraphNoteFetcher.FetchListener fetchListener = new ParagraphNoteFetcher.FetchListener() {
            @Override
            public void onFetched(List<ParagraphNote> paragraphNotes,
                                  final int chapterId, List<NoteStyle> style) {


                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // setBookNotes replaces all notes on the layer, whereas
                        // applyParagraphNotes adds them chapter by chapter.
                        mBookpage.getTopPage().getNoteLayer().setBookNotes(paragraphNotes);
                        mBookpage.refreshPages();
                        mBookpage.getTopPage().invalidate();
                    }
                });
            }

            @Override
            public void onFetchFailed(int chapterId) {
            }
        };
        // If the online tag or manager is missing, any exception leaves the note chapter id at 0.
        int chapId = 0;
        try {
            chapId = onlineReadManager.getOnlineTag().getNoteChapterId();
        } catch (Exception e) {
        }

        mParagraphNoteFetcher.fetchBookNotes(book.getBookNetId(),
                chapterMarks.length, 1, chapId, fetchListener);
    }

    /**
     * Fetches one chapter's public notes. Styles are saved and notes added on the fetch callback's
     * thread, before the UI refresh is posted.
     */
    private void pullParagraphPublicNote(int chapterId,
                                         final int count, final int resourceType, final boolean needPrefetch) {
        Logger.i("ReaderPageActivity", "pullParagraphPublicNote:chapterId" + chapterId + ",count:" + count + ",resourceType:" + resourceType);
        Logger.i("ReaderPageActivity", "mParagraphPublicNoteFetcher == null   " + (mParagraphNoteFetcher == null));
        if (mParagraphNoteFetcher == null) {
            mParagraphNoteFetcher = new ParagraphNoteFetcher();
        }

        final long ccid = toCcid(chapterId);

        ParagraphNoteFetcher.FetchListener fetchListener = new ParagraphNoteFetcher.FetchListener() {
            @Override
            public void onFetched(List<ParagraphNote> paragraphNotes,
                                  final int chapterId, final List<NoteStyle> styleList) {
                applyParagraphNotes(paragraphNotes, chapterId, styleList, resourceType);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A non-empty style id on the first style clears the page cache, so cached
                        // pages are re-laid out with the new style.
                        if (styleList != null && styleList.size() > 0
                                && !TextUtils.isEmpty(styleList.get(0).getStyleId())) {
                            mBookpage.getBookCore().getPageCache().clearCache();
                        }

                        refreshPage();
                        if (needPrefetch) {

                            // prefetch the notes of the neighbouring chapters once the UI is idle
                            Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                                @Override
                                public boolean queueIdle() {

                                    int prevChapterId = 0;
                                    int nextChapterId = 0;
                                    long prevCcid = 0;
                                    long nextCcid = 0;
                                    // Neighbours are prefetched only for resourceType 1. For
                                    // example, current chapter 5 fetches chapters 4 and 6, and
                                    // chapter 1 fetches only 2. For any other type both ids stay
                                    // at or below 0, so nothing is fetched.
                                    if (resourceType == 1) {
                                        prevChapterId = onlineReadManager.getOnlineTag().getCurChapterId() - 1;
                                        nextChapterId = onlineReadManager.getOnlineTag().getCurChapterId() + 1;
                                        prevCcid = toCcid(prevChapterId);
                                        nextCcid = toCcid(nextChapterId);
                                    } else {
                                        prevChapterId = -1;
                                    }

                                    // A neighbour is fetched only when both its chapter id and its
                                    // ccid are positive, one note batch each.
                                    if (book != null && prevChapterId > 0 && prevCcid > 0) {
                                        mParagraphNoteFetcher.fetchChapterNotes(book.getBookNetId(), prevChapterId, prevCcid, 1, resourceType, new ParagraphNoteFetcher.FetchListener() {
                                            @Override
                                            public void onFetched(List<ParagraphNote> paragraphNotes, int chapterId, List<NoteStyle> style) {
                                                applyParagraphNotes(paragraphNotes, chapterId, style, resourceType);
                                            }

                                            @Override
                                            public void onFetchFailed(int chapterId) {
                                            }
                                        });
                                    }

                                    if (book != null && nextChapterId > 0 && nextCcid > 0) {
                                        mParagraphNoteFetcher.fetchChapterNotes(book.getBookNetId(), nextChapterId, nextCcid, 1, resourceType, new ParagraphNoteFetcher.FetchListener() {
                                            @Override
                                            public void onFetched(List<ParagraphNote> paragraphNotes, int chapterId, List<NoteStyle> style) {
                                                applyParagraphNotes(paragraphNotes, chapterId, style, resourceType);
                                            }

                                            @Override
                                            public void onFetchFailed(int chapterId) {
                                            }
                                        });
                                    }
                                    // Returning false removes the idle handler, so the prefetch
                                    // runs once per fetch.
                                    return false;
                                }
                            });

                        }
                    }
                });

            }

            @Override
            public void onFetchFailed(int chapterId) {
                if (chapterId != onlineReadManager.getOnlineTag().getCurChapterId()) {
                }
            }
        };

        if (book != null) {
            mParagraphNoteFetcher.fetchChapterNotes(book.getBookNetId(), chapterId, ccid, count, resourceType, fetchListener);
        }
    }

    /**
     * Styles are saved only when both the book and the style list exist, but notes are added to
     * the layer regardless.
     */
    private void applyParagraphNotes(List<ParagraphNote> paragraphNotes,
                                     final int chapterId, final List<NoteStyle> styleList, final int resourceType) {
        if(book!=null&&styleList!=null){
            NoteStyleHandle.getInstance().saveNoteStyles(String.valueOf(book.getBookNetId())
                    , chapterId, styleList);
        }
        mBookpage.getTopPage().getNoteLayer().addChapterNotes(paragraphNotes);
    }


    /**
     * Only changes visibility; unlike updateParagraphNoteState it does not refresh or redraw the
     * pages.
     */
    private void setParagraphNoteVisible(boolean visible) {
        mBookpage.getTopPage().getNoteLayer().setNoteVisible(visible);
    }

    /**
     * Pages are refreshed after the state change so the top page redraws with the new note state.
     */
    private void updateParagraphNoteState(boolean visible) {
        mBookpage.getTopPage().getNoteLayer().setNoteState(visible);
        mBookpage.refreshPages();
        mBookpage.getTopPage().invalidate();
    }


}
