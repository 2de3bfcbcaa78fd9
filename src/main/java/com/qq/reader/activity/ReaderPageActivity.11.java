package com.qq.reader.activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ServiceConnection;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import com.qq.reader.ad.AdHelper;
import com.qq.reader.appconfig.AppConfigTimestamp;
import com.qq.reader.common.db.handle.BookshelfDbHelper;
import com.qq.reader.common.db.handle.DbCallback;
import com.qq.reader.common.drm.DrmManager;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.mission.ReadTimeListener;
import com.qq.reader.common.screenadaptation.adapter.ScreenAdaptationListener;
import com.qq.reader.common.theme.skin.SkinHolder;
import com.qq.reader.common.utils.BookCoverUtil;
import com.qq.reader.common.utils.ReadPageCallback;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.cservice.adv.AdvItem;
import com.qq.reader.cservice.adv.AdvManager;
import com.qq.reader.cservice.buy.callback.BuyListener;
import com.qq.reader.cservice.download.book.BookDownloadListener;
import com.qq.reader.cservice.onlineread.OnlineTag;
import com.qq.reader.framework.mark.Mark;
import com.qq.reader.module.bookchapter.online.ChapterLoader;
import com.qq.reader.module.readpage.business.paypage.PayPageController;
import com.qq.reader.module.readpage.readerui.ReaderPageSwither;
import com.qq.reader.module.rookie.model.RookieSlot;
import com.qq.reader.module.rookie.presenter.RookiePresenter;
import com.qq.reader.module.worldnews.callback.WorldNewsListener;
import com.qq.reader.readengine.cache.PageCache;
import com.qq.reader.readengine.config.EngineOptions;
import com.qq.reader.readengine.fileparse.BookFileParser;
import com.qq.reader.readengine.fileparse.BookParser;
import com.qq.reader.readengine.kernel.PageIndex;
import com.qq.reader.readengine.model.QRBook;
import com.qq.reader.readengine.model.QREPubBook;
import com.qq.reader.readengine.model.QRTxtBook;
import com.qq.reader.readengine.model.QRUmdBook;
import com.qq.reader.readengine.turnpage.animation.AnimationProvider;
import com.qq.reader.view.CommonView;
import com.qq.reader.view.FlipContainerLayout;
import com.qq.reader.view.LoadingDialog;
import com.qq.reader.view.PageDialog;
import com.qq.reader.view.PageFixedBottomView;
import com.qq.reader.view.PageListener;
import com.qq.reader.view.PageView;
import com.qq.reader.view.ReaderToast;
import com.qq.reader.view.SeekBarDialog;
import com.qq.reader.view.dialog.DialogHost;
import com.qq.reader.view.web.WebCallback;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.businesstask.ordinal.NetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.readbase.mark.QBookMarkPoint;
import java.util.List;
import java.util.TimerTask;

public class ReaderPageActivity extends ReaderBaseActivity implements
        ServiceConnection, SensorEventListener, DbCallback,
        DrmManager.DrmListener, ScreenAdaptationListener,
        ReadPageCallback, BuyListener,
        BookDownloadListener,
        PayPageController.PayListener,
        ReaderPageSwither.SwitchListener,
        WorldNewsListener,
        PageListener.Listener,
        DialogHost.DialogListener,
        WebCallback {

    private Mark currentMark;

    private volatile BookParser bookParser;
    public ReaderPageSwither mBookpage;
    private boolean hasInitialized;
    private BroadcastReceiver adActionReceiver;
    private BroadcastReceiver systemEventReceiver;

    private QRBook book;
    private int bookmarkHeight;
    private Mark[] chapterMarks;
    private CommonView pageMenu;
    private PageDialog bottomBar;
    private PageFixedBottomView pageFixedBottomView;
    volatile boolean isActive;
    Sensor sensor;
    private boolean autoBuyFlag;
    private LoadingDialog loadingDialog;
    private PageView brightnessView;
    private SeekBarDialog bottomMenuView;
    private FlipContainerLayout flipContainer;

    private int readType;
    private int errorCode;
    private final String pageTag;
    private BroadcastReceiver chapterUpdateReceiver;
    private BroadcastReceiver decoBgReceiver;
    // [0]: vip end time hint shown, [1]: limited free hint shown
    private int[] mAccountHintFlags;
    private final ReadTimeListener mReadTimeListener;
    private ChapterLoader chapterManager;

    /**
     * Runs on the timer thread, so the UI is reached only through messages on mHandler.
     */
    private class AdPollTask extends TimerTask {
        @Override
        public void run() {
            List<AdvItem> advLst = AdvManager.getInstance(
                    ReaderPageActivity.this.getApplicationContext())
                    .getAdvList("100101");
            // A null or empty list, or a null first item, leaves the timer with nothing scheduled.
            if (advLst != null && advLst.size() > 0) {
                AdvItem info = advLst.get(0);
                if (info != null) {
                    // The show count is reset and persisted before the item is posted for display.
                    info.setShowCount(0);
                    AdvManager.getInstance(
                            ReaderPageActivity.this.getApplicationContext())
                            .updateAdvItem(info);
                    Message msg = ReaderPageActivity.this.mHandler
                            .obtainMessage();
                    msg.obj = info;
                    msg.what = 1208;
                    ReaderPageActivity.this.mHandler.sendMessage(msg);
                    // Every shown ad gets its own hide task 15 seconds later.
                    ReaderPageActivity.this.adTimer.schedule(
                            new AdHideTask(),
                            15000L);
                }
            }
        }
    }

    /**
     * Only posts message 1209; the handler does the hiding.
     */
    private class AdHideTask extends TimerTask {
        @Override
        public void run() {
            Message msg = ReaderPageActivity.this.mHandler.obtainMessage();
            msg.what = 1209;
            ReaderPageActivity.this.mHandler.sendMessage(msg);
        }
    }

    public int mRecBookControlCount;

    private void requestChapterBuyInfo() {
        if (currentMark != null) {
            String newIdStr = String.valueOf(currentMark.getBookId());
            // String.valueOf on the book id never returns null.
            if (!TextUtils.isEmpty(newIdStr)) {
                OnlineTag newOnlineTag = new OnlineTag(newIdStr, "", 0L);
                // The loader is created only once. Later calls reuse it and only replace its
                // handler and listener.
                if (chapterManager == null) {
                    chapterManager = new ChapterLoader(getApplicationContext(), newOnlineTag);
                }
                chapterManager.setHandler(mHandler);
                chapterManager.setTaskListener(new NetTaskListener() {
                    @Override
                    public void onConnectionRecieveData(ReaderProtocolTask protocaltask,
                            String responsemsg, long sequence) {
                        if (chapterManager != null) {
                            if (chapterManager.getBookInfo() != null) {
                                currentMark.setLimitFreeEndTime(chapterManager.getBookInfo().getLimitFreeEndTime());
                                currentMark.setDiscount(chapterManager.getBookInfo().getDiscount());
                                // vipstate counts two conditions: 1 if the logged-in user is VIP,
                                // plus 1 if the stored mark is VIP-free. Only 2, both true, leads
                                // to the VIP end-time hint.
                                int vipstate = 0;
                                if (LoginManager.getLoginUser() != null) {
                                    if (LoginManager.getLoginUser().isVip(ReaderApplication.getApplicationImp())) {
                                        vipstate = 1;
                                    }
                                }
                                currentMark.setVipEndTime(chapterManager.getBookInfo().getVipEndTime());

                                // The stored shelf mark gets the new VIP end time and is written
                                // back. Its VIP-free state also feeds vipstate.
                                Mark mark = BookshelfDbHelper.getInstance()
                                        .getMarkById(currentMark.getId());
                                if (mark != null) {
                                    mark.setVipEndTime(chapterManager.getBookInfo().getVipEndTime());
                                    BookshelfDbHelper.getInstance().updateMark(mark,
                                            true);
                                    if (mark.isVipFree()) {
                                        vipstate += 1;
                                    }
                                }
                                // The limited-free hint takes priority. When the book is
                                // limited-free, the VIP hint is not considered in this response.
                                if (chapterManager.getBookInfo().isLimitFree()) {
                                    // Each flag is set on the callback's thread before the toast
                                    // is posted, so each hint is requested at most once per
                                    // activity.
                                    if (mAccountHintFlags[1] == 0) {
                                        mAccountHintFlags[1] = 1;
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                String str = BookCoverUtil.formatDate(
                                                        chapterManager.getBookInfo().getLimitFreeEndTime());
                                                // No toast is shown when the end time formats to an
                                                // empty string.
                                                if (!TextUtils.isEmpty(str)) {
                                                    ReaderToast.makeText(
                                                            ReaderPageActivity.this,
                                                            getResources()
                                                                    .getString(R.string.ws)
                                                                    + str,
                                                            0).show();
                                                }
                                            }
                                        });
                                    }

                                } else if (vipstate == 2) {

                                    if (mAccountHintFlags[0] == 0) {
                                        mAccountHintFlags[0] = 1;
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                String str = BookCoverUtil.formatDate(
                                                        chapterManager.getBookInfo().getVipEndTime());
                                                if (!TextUtils.isEmpty(str)) {
                                                    ReaderToast.makeText(
                                                            ReaderPageActivity.this,
                                                            getResources()
                                                                    .getString(R.string.wt)
                                                                    + str,
                                                            0).show();
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onConnectionError(ReaderProtocolTask task, Exception e) {

                    }
                });
            }
        }
    }

    private void openBookFromBundle(Bundle mBundle) {
        // readType is reset to 0 for every book opened from a bundle.
        this.readType = 0;
        String path = mBundle.getString("filepath");
        String name = mBundle.getString("filename");
        String author = mBundle.getString("fileauthor");
        // A bundle without an author gets a fixed default name.
        if (author == null) {
            author = "匿名";
        }
        // Missing extras fall back to encoding -1 and encryption 2.
        int enCoding = mBundle.getInt("fileencode", -1);
        int fileEncrypt = mBundle.getInt("fileencrypt", 2);
        String md5 = mBundle.getString("fileid");
        int treasureId = mBundle.getInt("key_treasure_id", -1);
        int chapterId = mBundle.getInt("book_chapterid", -1);
        // The chapter download starts only when both ids are positive, and it starts before the
        // book itself is opened.
        if (treasureId > 0 && chapterId > 0) {
            startChapterDownloadTask(chapterId, treasureId);
        }
        openBook(path, name, author, enCoding, fileEncrypt, md5);
    }

    protected void applyReaderSettings() {
        Context context = getApplicationContext();
        // The skin and colours are kept in static fields, so every reader that reads them sees
        // these values.
        SkinHolder.skin = SkinHolder.loadSkin(context);

        // Page mode and text size go to the page switcher before the colour settings are
        // refreshed.
        final int mode = AppConfigTimestamp.settings.getPageTurnMode(context);
        mBookpage.applyPageMode(mode);
        float fontSize = AppConfigTimestamp.settings.getTextSize(context);
        mBookpage.setTextSize(fontSize);
        AppConfigTimestamp.settings.bgColor = AppConfigTimestamp.settings
                .getBgColor(context);
        AppConfigTimestamp.settings.textColor = AppConfigTimestamp.settings
                .getTextColor(context);
        AppConfigTimestamp.brightnessMode = AppConfigTimestamp.settings
                .getBrightnessMode(context);
        // The font family is read with the application instance, not the local context.
        EngineOptions.setFontFamily(AppConfigTimestamp.settings
                .getFontFamily(ReaderApplication.getApplicationImp()));
    }

    /**
     * Created on first use and reused afterwards.
     */
    private PageView getSettingsPanel() {
        if (brightnessView == null) {
            brightnessView = new PageView(this, this.mBookpage);
        }
        return brightnessView;
    }

    @Override
    public boolean onSearchRequested() {
        // Returns true so the system search is never started; the search goes through menu action
        // 1.
        handleMenuAction(1);
        return true;
    }

    /**
     * Built once and cached. Later ad-free changes do not alter the text of the cached view.
     */
    public CommonView getBottomGiftDialog() {
        if (pageMenu != null) {
            return pageMenu;
        }

        RookieSlot slot = RookiePresenter.getInstance().getSlot(47, "p9");
        // Ad-free users see the slot's title, others its subtitle.
        String strAction = AdHelper.getInstance().isAdFree() ? slot.content.title : slot.content.subtitle;

        pageMenu = new CommonView(this, 1, strAction,
                getBookNetID(), getHandler());
        return pageMenu;
    }

    /**
     * The listener and readType are fixed when the dialog is first built. init runs on every call.
     */
    private SeekBarDialog getSeekBarDialog() {
        if (bottomMenuView == null) {
            bottomMenuView = new SeekBarDialog(this, R.string.r6, readType);
            bottomMenuView.setListener(new SeekBarDialog.SeekBarListener() {

                @Override
                public void onProgressChanged(double progress) {
                    // Unlike onPrevChapter, a flip container in any state other than 101 only gets
                    // a posted layout reset; the seek still goes ahead.
                    if (flipContainer.getCurrentState() != 101) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                flipContainer.resetLayout();
                            }
                        });

                    }
                    long totalLength = mBookpage.getBookCore().getTotalLength();
                    // Offset is progress scaled to the book's length, truncated: progress 0.25 of
                    // 80000 gives 20000. At progress 1.0 it equals totalLength, which the
                    // end-of-book checks below compare against.
                    long offset = (long) (progress * totalLength);
                    QBookMarkPoint mark = mBookpage.getBookCore().getPointByProgress(progress);
                    QBookMarkPoint startPoint = mBookpage.getBookCore().getCurrentPoint();
                    AnimationProvider animationProvider = mBookpage.getTopPage().getAnimationProvider();
                    // Nothing moves, animates or updates the edge state when the seek resolves to
                    // the point already shown.
                    if (!startPoint.equals(mark)) {

                        // With brightness mode 0 and auto-scroll on, the core is moved directly
                        // and the page cache is rebuilt by hand, rather than going through
                        // jumpToPoint and the chapter-jump check.
                        if (AppConfigTimestamp.settings.getBrightnessMode(getApplicationContext()) == 0
                                && AppConfigTimestamp.settings.isAutoScroll(getApplicationContext())
                                ) {
                            try {
                                mBookpage.getBookCore().gotoPoint(mark, true, false, false);
                                mBookpage.reloadPage();
                                // A reload is forced only when the seek went to the very end and
                                // the resolved point sits exactly on that end offset.
                                if (offset >= totalLength && mark.getOffset() == offset) {
                                    mBookpage.getBookCore().reload();
                                }
                                PageCache cache = mBookpage.getTopPage().getmPageCache();
                                cache.reset();
                                cache.invalidate(PageIndex.previous_left);
                                cache.invalidate(PageIndex.current_left);
                                cache.invalidate(PageIndex.next_left);

                                int pageMode = mBookpage.getBookCore().getPageMode();
                                // Left slots are always invalidated. Right slots are invalidated
                                // in page modes 0 and 1 and cleared in every other mode.
                                switch (pageMode) {
                                    case 0:
                                    case 1:
                                        cache.invalidate(PageIndex.previous_right);
                                        cache.invalidate(PageIndex.current_right);
                                        cache.invalidate(PageIndex.next_right);
                                        break;
                                    default:
                                        cache.clear(PageIndex.previous_right);
                                        cache.clear(PageIndex.current_right);
                                        cache.clear(PageIndex.next_right);
                                        break;
                                }
                                mBookpage.getBookCore().reload();
                            } catch (Exception e) {
                                Logger.e("ReadPageLog",
                                        Logger.formatLogMsg("getSeekBarDialog",
                                                "ReaderPage onTurnSeekBar", "exp : "
                                                        + e.getMessage()));
                            }
                        } else {
                            // Only online chapter reads can refuse the jump through
                            // checkChapterJump. Every other read type always jumps.
                            boolean isJump = QRBook.isOnlineChapterRead(readType) ? checkChapterJump(startPoint, mark) : true;
                            if (isJump) {
                                if (book != null) {
                                    // The turn command is set on the book before jumping, so the
                                    // jump runs with it in place.
                                    book.mTurePageCmd = 101;
                                }
                                jumpToPoint(mark, false, true, false);
                                // If the jump left the reader where it started, the seek either
                                // reloads at the exact end or, when not yet at the end, retries
                                // with an explicit point at totalLength.
                                if (isSamePoint(startPoint, mark)) {
                                    if (progress >= 1 && mark.getOffset() == offset) {
                                        mBookpage.getBookCore().reload();
                                        mBookpage.invalidateAll();
                                        restartTts();
                                    } else if (!mBookpage.getBookCore().isAtEnd()) {
                                        QBookMarkPoint endPoint = new QBookMarkPoint();
                                        endPoint.setOffset(totalLength);
                                        jumpToPoint(endPoint, false, true, false);
                                        mBookpage.getBookCore().reload();
                                        mBookpage.invalidateAll();
                                        restartTts();
                                    }
                                }
                            }
                        }
                        final int width = mBookpage.getWidth();
                        final int height = mBookpage.getHeight();
                        // Forward seeks animate from four fifths of the width and scroll left.
                        // Backward seeks start at one fifth and scroll right. With width 1080 the
                        // start x is 864 or 216. Both take 500 ms.
                        if (startPoint.compareTo(mark) < 0) {
                            animationProvider.setStartPoint(width * 4 / 5, height / 2);
                            animationProvider.startScrolling(width, 0, -width, height, AnimationProvider.Mode.ForceScrolling, 500);
                        } else if (startPoint.compareTo(mark) > 0) {
                            animationProvider.setStartPoint(width / 5, height / 2);
                            animationProvider.startScrolling(-width, 0, width, height, AnimationProvider.Mode.ForceScrolling, 500);

                        }
                        mBookpage.getTopPage().invalidate();
                        StateFlags state = new StateFlags();
                        shouldShowBuyPrompt(state);
                        bottomMenuView.setEdgeState(state.loaded, state.visible);
                    }

                }

                @Override
                public void onNextChapter() {
                    if (QRBook.isOnlineChapterRead(readType)) {
                        QBookMarkPoint startPoint = mBookpage.getBookCore().getCurrentPoint();
                        // The target point is built from scratch: a chapter index for readType 1,
                        // or an offset plus its chapter for the other types.
                        QBookMarkPoint current = new QBookMarkPoint();
                        // Nothing happens on a page of type 1000.
                        if (mBookpage.getBookCore().getCurrentPage().getType() == 1000) {
                            return;
                        }
                        if (readType == 1) {
                            int currentIndex = getCurrentChapterIndex();
                            // With readType 1, chapter indexes start at 1, so the last chapter is
                            // reached when the current index reaches the chapter count.
                            if (currentIndex >= ((BookFileParser) bookParser)
                                    .getChapterCount()) {
                                showToast("已到最后一章");
                                bottomMenuView.setEdgeState(true, false);
                                return;
                            }
                            // The next chapter is opened at its start, offset 0.
                            current.setChapter(currentIndex + 1, 0L);

                        } else {
                            // Other online read types locate chapters through chapterMarks
                            // offsets, and the index into that array decides the edge.
                            int index = getChapterMarkIndex(startPoint);
                            if (index == chapterMarks.length - 1) {
                                showToast("已到最后一章");
                                bottomMenuView.setEdgeState(true, false);
                                return;
                            }
                            current.setOffset(chapterMarks[index + 1]
                                    .getStartPoint());
                            current.setChapter(
                                    ((BookFileParser) bookParser)
                                            .getChapterIndexOf(current),
                                    current.getOffset());
                        }
                        // When the jump is refused, the current page is only redrawn and the
                        // position stays put.
                        boolean isJump = checkChapterJump(startPoint, current);
                        if (isJump) {
                            jumpToPoint(current, false, false, false);
                        } else {
                            mBookpage.refreshPage();
                            mBookpage.getTopPage().invalidate();
                        }

                        StateFlags state = new StateFlags();
                        shouldShowBuyPrompt(state);
                        bottomMenuView.setEdgeState(state.loaded, state.visible);
                        bottomMenuView.refreshProgress();
                    }
                }

                @Override
                public void onPrevChapter() {
                    // Unlike onProgressChanged, a flip container in any state other than 101 makes
                    // this a no-op apart from the posted layout reset.
                    if (flipContainer.getCurrentState() != 101) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                flipContainer.resetLayout();
                            }
                        });

                        return;
                    }
                    if (QRBook.isOnlineChapterRead(readType)) {
                        QBookMarkPoint startPoint = mBookpage.getBookCore().getCurrentPoint();
                        QBookMarkPoint current = new QBookMarkPoint();
                        if (mBookpage.getBookCore().getCurrentPage().getType() == 1000) {
                            return;
                        }
                        if (readType == 1) {
                            // The first chapter is index 1 here, so index 1 or lower stops the
                            // move.
                            if (getCurrentChapterIndex() <= 1) {
                                showToast("已到第一章");
                                bottomMenuView.setEdgeState(false, true);
                                return;
                            }
                            current.setChapter(getCurrentChapterIndex() - 1, 0L);
                        } else {
                            int index = getChapterMarkIndex(startPoint);
                            if (index == 0) {
                                showToast("已到第一章");
                                bottomMenuView.setEdgeState(false, true);
                                return;
                            }
                            current.setOffset(chapterMarks[index - 1]
                                    .getStartPoint());
                            current.setChapter(
                                    ((BookFileParser) bookParser)
                                            .getChapterIndexOf(current),
                                    current.getOffset());
                        }
                        boolean isJump = checkChapterJump(startPoint, current);
                        if (isJump) {
                            jumpToPoint(current, false, false, false);
                        } else {
                            mBookpage.refreshPage();
                            mBookpage.getTopPage().invalidate();
                        }

                        StateFlags state = new StateFlags();
                        shouldShowBuyPrompt(state);
                        bottomMenuView.setEdgeState(state.loaded, state.visible);
                        bottomMenuView.refreshProgress();
                        // Only moving to a previous chapter refreshes the recommendation control.
                        updateRecBookControl(mRecBookControlCount, false);
                    }
                }

                @Override
                public Double currentProgress() {
                    return mBookpage.getBookCore().getReadProgress();
                }

                // Online reads name the chapter by index for readType 1, otherwise by offset.
                // Local TXT, EPUB and UMD books name it by offset. Any other book returns null.
                @Override
                public String currentTitle() {
                    if (QRBook.isOnlineChapterRead(readType)) {
                        if (readType == 1) {
                            int currentIndex = getCurrentChapterIndex();
                            return getChapterName(currentIndex);
                        } else {
                            long offset = mBookpage.getBookCore().getCurrentPoint()
                                    .getOffset();
                            return getChapterNameByPoint(offset);
                        }
                    }
                    if (book instanceof QRTxtBook
                            || book instanceof QREPubBook
                            || book instanceof QRUmdBook) {
                        long offset = mBookpage.getBookCore().getCurrentPoint()
                                .getOffset();
                        return getChapterNameByPoint(offset);
                    }
                    return null;
                }

                // Same rules as currentTitle, but for the point at the given progress, without
                // moving the reader.
                @Override
                public String previewTitle(double progress) {

                    if (QRBook.isOnlineChapterRead(readType)) {
                        if (readType == 1) {
                            QBookMarkPoint startPoint = mBookpage.getBookCore().getPointByProgress(progress);
                            int currentIndex = startPoint.getChapterIndex();
                            return getChapterName(currentIndex);
                        } else {
                            long offset = mBookpage.getBookCore().getPointByProgress(progress)
                                    .getOffset();
                            return getChapterNameByPoint(offset);
                        }
                    }
                    if (book instanceof QRTxtBook
                            || book instanceof QREPubBook
                            || book instanceof QRUmdBook) {
                        long offset = mBookpage.getBookCore().getPointByProgress(progress)
                                .getOffset();
                        return getChapterNameByPoint(offset);
                    }

                    return null;
                }
            });
        }
        bottomMenuView.init(ReaderApplication.getApplicationImp());
        return bottomMenuView;
    }

    /**
     * Out-parameters filled by shouldShowBuyPrompt and passed straight to setEdgeState.
     */
    private class StateFlags {
        boolean loaded;
        boolean visible;
    }
}
