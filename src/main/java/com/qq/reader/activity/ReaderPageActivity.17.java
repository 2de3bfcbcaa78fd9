package com.qq.reader.activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.ServiceConnection;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.widget.ImageView;
import com.qq.reader.ad.ReaderAdManager;
import com.qq.reader.appconfig.AppConfigTimestamp;
import com.qq.reader.common.db.handle.ChapterDbHandler;
import com.qq.reader.common.db.handle.DbCallback;
import com.qq.reader.common.drm.DrmManager;
import com.qq.reader.common.login.LoginCallback;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.mission.MissionListener;
import com.qq.reader.common.mission.readtime.ReadTimeMissionManager;
import com.qq.reader.common.monitor.crash.CrashReporter;
import com.qq.reader.common.qurl.JumpActivityParameter;
import com.qq.reader.common.screenadaptation.adapter.ScreenAdaptationListener;
import com.qq.reader.common.stat.commstat.StatisticsManager;
import com.qq.reader.common.utils.ActivityUtils;
import com.qq.reader.common.utils.ReadPageCallback;
import com.qq.reader.common.utils.ScreenModeUtils;
import com.qq.reader.cservice.adv.AdvItem;
import com.qq.reader.cservice.adv.AdvManager;
import com.qq.reader.cservice.adv.feed.AdSlot;
import com.qq.reader.cservice.buy.task.BuyCallback;
import com.qq.reader.cservice.download.book.BookDownloadListener;
import com.qq.reader.cservice.onlineread.OnlineReadTask;
import com.qq.reader.cservice.onlineread.OnlineTag;
import com.qq.reader.framework.mark.Mark;
import com.qq.reader.module.bookchapter.online.OnlineBookManager;
import com.qq.reader.module.bookchapter.online.OnlineChapter;
import com.qq.reader.module.readpage.ReadingTimeTracker;
import com.qq.reader.module.readpage.business.endpage.model.welfare.MonthTicketHelper;
import com.qq.reader.module.readpage.business.endpage.model.welfare.WelfareRefreshInfo;
import com.qq.reader.module.readpage.business.note.NoteManager;
import com.qq.reader.module.readpage.business.paypage.PayPageController;
import com.qq.reader.module.readpage.readerui.PageFooter;
import com.qq.reader.module.readpage.readerui.ReaderPageSwither;
import com.qq.reader.module.replyboard.ReplyBoard;
import com.qq.reader.module.tts.manager.TtsManager;
import com.qq.reader.module.worldnews.listener.WorldNewsListener;
import com.qq.reader.plugin.tts.TtsFacade;
import com.qq.reader.readengine.fileparse.BookFileParser;
import com.qq.reader.readengine.fileparse.BookParser;
import com.qq.reader.readengine.kernel.epublib.EpubBookCore;
import com.qq.reader.readengine.model.BookFileUtils;
import com.qq.reader.readengine.model.OnlineChapterModel;
import com.qq.reader.readengine.model.QRBook;
import com.qq.reader.readengine.textselect.SelectionController;
import com.qq.reader.view.AlertDialog;
import com.qq.reader.view.FlipContainerLayout;
import com.qq.reader.view.PageFixedBottomView;
import com.qq.reader.view.PageListener;
import com.qq.reader.view.PageToolbar;
import com.qq.reader.view.ReaderToast;
import com.qq.reader.view.SeekBarDialog;
import com.qq.reader.view.dialog.ReaderDialogHelper;
import com.qq.reader.view.web.WebCallback;
import com.xx.reader.R;
import com.xx.reader.chapter.XXDirectoryBottomSheetDialog;
import com.ixlefen.component.rdm.RDM;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.component.task.ordinal.ReaderShortTask;
import com.ixlefen.readbase.point.ReadPoint;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

/**
 * Reading screen activity; it also receives the results of the screens it starts and the callbacks
 * of the interfaces it implements.
 */
public class ReaderPageActivity extends ReaderBaseActivity implements ServiceConnection, SensorEventListener, DbCallback, DrmManager.DrmListener, ScreenAdaptationListener, ReadPageCallback, BuyCallback, BookDownloadListener, PayPageController.PayPageListener, ReaderPageSwither.PageSwitchListener, WorldNewsListener, PageListener.ActionListener, ReaderDialogHelper.DialogListener, WebCallback {
    private final String pageTag;
    /**
     * Single toast reused by toAutoMode, so repeated refusals update one toast.
     */
    private ReaderToast chapterDownloadHolder;
    private boolean activeViewPending;

    private QRBook book;
    private int bookType;
    private Mark currentMark;
    /**
     * Volatile, so the flag written on one thread is seen by reads on others.
     */
    volatile boolean isActive;
    public boolean isJumpOk;
    private int mCurrentOrientation;
    public ReaderPageSwither mBookpage;
    Sensor sensor;

    private int readType;

    private PageToolbar bdView;

    private OnlineBookManager onlineChapterManager;
    private OnlineReadTask onlineReadManager;
    /**
     * Volatile, so a new parser assigned on one thread is seen by reads on others.
     */
    private volatile BookParser bookParser;

    private boolean isTtsPlaying;
    private AlertDialog alertDialog;
    private boolean autoBuyFlag;

    private BroadcastReceiver decoBgReceiver;

    private FlipContainerLayout flipContainer;

    private MonthTicketHelper endPageController2;
    private ImageView coverImage;
    private AdSlot adLoader;

    private boolean isSubDirPage;

    private Mark[] chapterMarks;

    private final MissionListener mReadTimeListener;
    private PageListener backPopup;

    private class AdHideTask extends TimerTask {

        @Override
        public void run() {
            // Runs on the timer thread, so hiding is handed to mHandler as message 1209.
            Message msg = ReaderPageActivity.this.mHandler.obtainMessage();
            msg.what = 1209;
            ReaderPageActivity.this.mHandler.sendMessage(msg);
        }
    }
    private ReadingTimeTracker mReadPageHelper;
    public PageFooter mPageFooter;
    private PageFixedBottomView fixedBottomView;
    public int mRecBookControlCount;
    private SeekBarDialog bottomMenuView;

    private class AdPollTask extends TimerTask {

        @Override
        public void run() {
            // Only the first item of the list is used. A null or empty list, or a null first item,
            // posts nothing and schedules no hide.
            List<AdvItem> items = AdvManager.getInstance(getApplicationContext()).getAdvList("100101");
            if (items != null && items.size() > 0) {
                AdvItem item = items.get(0);
                if (item != null) {
                    // The status is set to 0 and stored before the item is handed to the handler.
                    item.setStatus(0);
                    AdvManager.getInstance(getApplicationContext()).update(item);
                    Message msg = ReaderPageActivity.this.mHandler.obtainMessage();
                    msg.obj = item;
                    msg.what = 1208;
                    ReaderPageActivity.this.mHandler.sendMessage(msg);
                    // AdHideTask on adTimer2 hides the ad 15000 ms (15 s) after it is shown.
                    ReaderPageActivity.this.adTimer2.schedule(new AdHideTask(), 15000L);
                }
            }
        }
    }

    private boolean endPageInitialized;

    protected boolean handleMenuAction(int resId) {
        switch (resId) {
            case 1: {
                RDM.stat("event_B32", null, ReaderPageActivity.this);
                StatisticsManager.getInstance().statEvent("event_B32", null);
                // The popup is created once, and the parser and listener are bound only then.
                // refresh and show run on every call.
                if (backPopup == null){
                    backPopup = new PageListener(this);
                    backPopup.setBookParser(bookParser);
                    backPopup.setActionListener(this);
                }
                backPopup.refresh();
                backPopup.show();
                return true;

            }
            case 0:
            case 11:
                // The toolbar is dismissed before the directory sheet opens.
                if (bdView != null && bdView.isShowing()) {
                    bdView.cancel();
                }
                isTtsPlaying = true;
                XXDirectoryBottomSheetDialog.show(getSupportFragmentManager(), onlineReadManager.getOnlineTag(), "from_read_page");
                return true;
            case 2: {
                double progress = mBookpage.getBookCore().getReadPercent();
                // The read percent is scaled by 100 for the seek bar, e.g. 0.375 becomes 37.5.
                getSeekBarDialog().setProgress(progress * 100.0d);
                if (QRBook.isOnlineChapterRead(readType))
                    getSeekBarDialog().setChapterInfo(((BookFileParser) bookParser).getReadChapterInfo());
                StateFlags flags = new StateFlags();
                // shouldShowBuyPrompt fills the flags, which then set the bottom menu state.
                shouldShowBuyPrompt(flags);
                bottomMenuView.updateState(flags.loaded, flags.visible);
                RDM.stat("event_B9", null, ReaderPageActivity.this);
                return true;
            }

            case 4:
                finish();
                return true;
            // Finishes and then falls through to return true; 5 and 6 return true without doing
            // anything.
            case 8:
                finish();
                // falls through
            case 5:
            case 6:
                return true;
            case 9:
                getCommonSettingDialog().show();
                RDM.stat("event_B39", null, this);
                // Breaks instead of returning, so the method reports false for this action, as it
                // does for 10.
                break;
            case 10:
                Map<String, String> statMap = new HashMap<>();
                statMap.put("bid", String.valueOf(book.getBookNetId()));
                RDM.stat("event_B34", statMap, this);
                if (LoginManager.isLoggedIn()) {
                    refreshAfterPay();
                } else {
                    // The callback is registered before startLogin so it is in place when login
                    // completes. refreshAfterPay is posted to mHandler only for login state 1.
                    setLoginNextTask(new LoginCallback() {

                        @Override
                        public void onLoginFinished(final int loginState) {

                            if (loginState == 1) {
                                mHandler.post(new Runnable() {

                                    @Override
                                    public void run() {

                                        refreshAfterPay();

                                    }

                                });
                            }
                        }

                    });
                    startLogin();
                }
                break;
            case 12:
                switchScreenOrientation();
                return true;
            case 14:
                RDM.stat("event_B44", null, this);
                ActivityUtils.jumpToFeedback(this, Long.valueOf(book.getBookNetId()), book.getBookName(), 0, false, 6, new JumpActivityParameter().setRequestCode(-1));
                return true;
            default:
                break;
        }

        return false;
    }

    private void switchScreenOrientation() {
        if (book != null) {
            book.mTurePageCmd = 102;
        }
        isJumpOk = true;
        // 0 while the screen is wider than tall, 1 otherwise
        int orientation;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // For example, 1920 by 1080 gives 0, so arg1 and the saved orientation are both 1. The
        // message always asks for the opposite of the current shape.
        if (dm.widthPixels > dm.heightPixels) {
            orientation = 0;
        } else {
            orientation = 1;
        }
        Message msg = mHandler.obtainMessage();
        msg.what = 1114;
        if (orientation == 0) {
            msg.arg1 = 1;
            AppConfigTimestamp.ReaderConfig.setOrientation(getContext(), 1);
        } else {
            msg.arg1 = 0;
            AppConfigTimestamp.ReaderConfig.setOrientation(getContext(), 0);
        }
        mHandler.sendMessage(msg);
        RDM.stat("event_B10", null, this);
        ScreenModeUtils.initReaderPageBezelLess(ReaderPageActivity.this, mPageFooter);

    }

    private boolean isTtsPlaying() {
        // True only when TTS is enabled and the facade also reports playback.
        return TtsManager.getInstance().isEnabled() && TtsFacade.myFacade().isPlaying();
    }

    public void toAutoMode() {
        // Auto reading is refused while TTS is playing.
        if (isTtsPlaying()) {
            ReaderToast.makeText(getApplicationContext(), "人声朗读中无法开启自动阅读模式", 0).showToast();
            return;
        }
        PayPageController.PageInfo cPage = mBookpage.getBookCore().getPayPageController().getCurrentPage();
        int pageType = cPage.getPageType();
        // Auto reading starts only on page type 999. On any other page one toast instance is
        // reused: it is created with a 1500 duration the first time and only re-texted afterwards.
        if (pageType != 999) {
            if (chapterDownloadHolder == null) {
                chapterDownloadHolder = ReaderToast.makeText(getApplicationContext(), "当前页面下无法开启自动阅读模式", 1500);
            } else {
                chapterDownloadHolder.setText("当前页面下无法开启自动阅读模式");
            }
            chapterDownloadHolder.showToast();
        } else {
            boolean epub = mBookpage.getBookCore() instanceof EpubBookCore;
            // The flag passed is false for EPUB cores and while an ad page is showing.
            mBookpage.startAutoRead(!epub && !ReaderAdManager.getInstance().isAdPageShowing());
        }
    }

    public void stopAutoMode() {
        mBookpage.stopAutoRead(true);
    }

    public void SendSMS(String message) {
        // ACTION_SENDTO opens an SMS composer with the body filled in; sending is left to the
        // user.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:13800138000"));
        intent.putExtra("sms_body", message);
        startActivity(intent);
    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
        super.onOptionsMenuClosed(menu);
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {

            // Notes load off the main thread. The book info, page refresh and redraw are posted
            // back to mHandler once loading ends.
            ReaderShortTask task = new ReaderShortTask() {
                @Override
                public void run() {
                    super.run();
                    NoteManager.getInstance()
                            .loadNotes(mBookpage.getBookCore(), book, chapterMarks, bookType);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mBookpage.getTopPage().setBookInfo(book, readType, bookType);
                            mBookpage.refreshPages();
                            mBookpage.getTopPage().invalidate();
                        }
                    });
                }
            };

            ReaderTaskHandler.getInstance().addTask(task);
            // Redraws at once with the data already in memory; the task above redraws again after
            // the notes load.
            mBookpage.refreshPages();

            mBookpage.getTopPage().invalidate();
            // The selection controller sees every result before the request-specific handling
            // below.
            mBookpage.getTopPage().getSelectionController().onActivityResult(requestCode, resultCode, data);
            switch (requestCode) {
                case 60001: {
                    if(resultCode == RESULT_OK){
                        int chapterId = getCurrentChapterIndex();
                        if (LoginManager.isLoggedIn()) {
                            OnlineChapter oc = ChapterDbHandler.getInstance().getChapter(String.valueOf(book.getBookNetId()),
                                    chapterId);
                            if (data != null && oc != null) {
                                boolean isdownLoad = false;
                                // Both counts default to -1 when absent, and only a positive count
                                // updates the chapter. Any update reloads the current chapter info
                                // through mHandler.
                                int tmpCount = data.getIntExtra("result_r_ticket_count", -1);
                                if (tmpCount > 0) {
                                    oc.setSurplusRecommend(tmpCount);
                                    isdownLoad = true;
                                }
                                tmpCount = data.getIntExtra("result_m_ticket_count", -1);
                                if (tmpCount > 0) {
                                    oc.setSurplusMonthTicket(tmpCount);
                                    isdownLoad = true;
                                }
                                if (isdownLoad && onlineReadManager != null) {
                                    OnlineTag curtag = onlineReadManager.getOnlineTag();
                                    int cid = curtag.getCurChapter();
                                    ChapterDbHandler.getInstance().loadChapterInfo(curtag.getBookId(),
                                            curtag.getTitle(), cid, getChapterUUID(cid), false, mHandler);
                                }
                            }
                        }
                    }
                    // Runs for every result code, not only RESULT_OK.
                    if (onlineReadManager != null && endPageController2 != null) {
                        WelfareRefreshInfo wri = new WelfareRefreshInfo();
                        wri.setOnlineTag(onlineReadManager.getOnlineTag());
                        wri.setChapterTag(getChapterTag(getCurrentChapterIndex()));
                        endPageController2.refreshWelfare(wri);
                    }
                }
                break;
                case 20001:
                case 20007: {
                    // Only a cancelled result reloads. Force reload is cleared again right after
                    // the call, so it applies to this readOnlineBook only, while auto-buy stays
                    // set on the tag.
                    if (resultCode == RESULT_CANCELED) {
                        OnlineTag tag = onlineReadManager.getOnlineTag();
                        tag.setForceReload(true);
                        tag.setAutoBuy(true);
                        readOnlineBook(tag, tag.getCurChapter());
                        onlineReadManager.getOnlineTag().setForceReload(false);
                    }
                }
                break;
                case 1: {
                    // Returning here also skips the read-time mission restart at the end of the
                    // method.
                    if (getHandler() == null) return;
                    getHandler().sendEmptyMessage(80000012);
                }
                break;
                case 11007: {
                    // Set for this request whatever the result code, as it is for 11006.
                    activeViewPending = true;
                    if (onlineReadManager != null) {
                        OnlineTag tag = onlineReadManager.getOnlineTag();
                        int cid = tag.getCurChapter();
                        ChapterDbHandler.getInstance().loadChapterInfo(tag.getBookId(),
                                tag.getTitle(), cid, getChapterUUID(cid), false, mHandler);
                        Message msg = Message.obtain();
                        msg.arg1 = tag.getCurChapter();
                        // The book page is told the chapter data changed, with the current chapter
                        // in arg1.
                        mBookpage.onChapterDataUpdated(msg);
                    }
                }
                break;
                case 11006:
                    activeViewPending = true;
                    if (resultCode == 1001) {
                        doFinish();
                    }
                    break;
                case 11008: {
                    if (resultCode == 1) {
                        if (mBookpage == null || onlineReadManager == null) {
                            break;
                        }
                        PayPageController.PageInfo page = mBookpage.getBookCore().getPayPageController().getCurrentPage();
                        OnlineTag tag = onlineReadManager.getOnlineTag();
                        tag.setJumpChapter(page.getPayInfo().getChapterId());
                        tag.setAutoBuy(page.getPayInfo().isAutoBuy());
                        // Result 1 jumps to the chapter of the current pay page and carries over
                        // its auto-buy setting.
                        readOnlineBook(tag, tag.getJumpChapter());
                    }
                }
                break;
                case 11009:
                    if (resultCode == RESULT_OK && data != null) {
                        String action = data.getStringExtra("operation_comment_action");
                        if (action != null && (action
                                .equals("operation_comment_action_edit")
                                || action.equals("operation_comment_action_del") || action
                                .equals("operation_comment_action_del_reply"))) {
                            // Deleting a comment only shows a toast; edits and reply deletions
                            // pull the paragraph notes again.
                            if (action.equals("operation_comment_action_del")) {
                                ReaderToast.makeText(this, "已删除", 0).showToast();
                            } else {
                                refreshParagraphPublicNote();
                            }

                        }
                    }
                    break;
                case 11013: {
                    // A resultCode of -1 is RESULT_OK. Any other code, a null intent, or an
                    // already initialized end page leaves this result unhandled.
                    if (endPageInitialized || -1 != resultCode || null == data) {
                        break;
                    }
                    Bundle bundle = data.getExtras();
                    if (null != bundle && null != onlineReadManager) {
                        // Types 1 and 2 refresh the welfare info, 0 reloads the current chapter,
                        // and any other value does nothing.
                        switch (bundle.getInt("refresh_type")) {
                            case 1:
                            case 2:
                                WelfareRefreshInfo wri = new WelfareRefreshInfo();
                                wri.setOnlineTag(onlineReadManager.getOnlineTag());
                                wri.setChapterTag(getChapterTag(getCurrentChapterIndex()));
                                endPageController2.refreshWelfare(wri);
                                break;
                            case 0:
                                OnlineTag tag = onlineReadManager.getOnlineTag();
                                readOnlineBook(tag, tag.getCurChapter());
                                break;

                        }
                    }
                }
                break;
                case 11000: {
                    if (-1 == resultCode && data != null) {
                        Bundle extras = data.getExtras();
                        if (extras != null) {
                            if (readType == 0) {
                                Mark mark = currentMark;
                                // A missing "resultChapterFree" extra counts as free, so only an
                                // explicit false starts the hardcover download.
                                if (mark != null && mark.getBookId() > 0L
                                        && BookFileUtils.isHardCoverBook(currentMark.getId())
                                        && !extras.getBoolean("resultChapterFree", true)) {
                                    downLoadHardCoverBook(currentMark);
                                    // Returning here leaves the menu open and skips the
                                    // recommendation update and the read-time mission restart
                                    // below.
                                    return;
                                }
                                // A negative bookmark, including the default -1 when the extra is
                                // absent, means none was given. The target is then built from
                                // chapter and offset instead.
                                long bookMarkPoint = extras.getLong("resultBookmark", -1L);
                                long targetPoint = bookMarkPoint < 0L
                                        ? getCloudPointWithChapterIdAndOffset(extras.getInt("resultBookChapter"),
                                        extras.getInt("resultBookOffset")) : bookMarkPoint;
                                ReadPoint point = new ReadPoint();
                                point.setCloudPoint(targetPoint);
                                if (book != null) {
                                    book.mTurePageCmd = 101;
                                }
                                jumpToPoint(point, false, false, true);
                            } else {
                                final OnlineTag onlineTag = extras.getParcelable("resultOnlinetag");
                                if (onlineTag != null) {
                                    // Kept so the same jump is repeated after a later login that
                                    // finishes with state 1. The jump below still runs right away.
                                    mLoginNextTask = new LoginCallback() {

                                        @Override
                                        public void onLoginFinished(int loginState) {
                                            if (loginState == 1) {
                                                onlineTag.setRelocate(false);
                                                ReadPoint jumppoint = new ReadPoint();
                                                jumppoint.setOnline(true);
                                                jumppoint.setChapterAndOffset(onlineTag.getJumpChapter(),
                                                        onlineTag.getChapterOffset());
                                                jumpToPoint(jumppoint, false,
                                                        true, false);
                                            }
                                        }
                                    };
                                    onlineTag.setRelocate(false);

                                    ReadPoint jumppoint = new ReadPoint();
                                    if (readType == 3) {
                                        long offset;
                                        // With the relative flag the offset is inside the chapter
                                        // and is converted to a whole-book cloud point; otherwise
                                        // it is used as one already. The chapter index is then
                                        // derived from that point.
                                        if (extras.getBoolean("result_onlinetag_offset_relative", false)) {
                                            offset = getCloudPointWithChapterIdAndOffset(
                                                    onlineTag.getJumpChapter(),
                                                    (int) onlineTag.getChapterOffset());
                                        } else {
                                            offset = onlineTag.getChapterOffset();
                                        }
                                        ReadPoint bookPoint = new ReadPoint();
                                        bookPoint.setCloudPoint(offset);
                                        jumppoint.setChapterAndOffset(((BookFileParser) bookParser).getChapterIndex(bookPoint), offset);
                                        jumppoint.setParagraphInfo(onlineTag.getParagraphInfo());
                                    } else {
                                        jumppoint.setChapterAndOffset(onlineTag.getJumpChapter(),
                                                onlineTag.getChapterOffset());
                                    }
                                    jumppoint.setOnline(true);
                                    jumpToPoint(jumppoint, false, true, false);
                                }
                            }
                            // Unless the container reports state 101, closing the menu is posted
                            // to mHandler.
                            if (flipContainer.getCurrentState() != 101) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        flipContainer.closeMenu();
                                    }
                                });
                            }
                            updateRecBookControl(mRecBookControlCount, false);
                        }
                    }
                }
                break;
                case 11001:
                    if (resultCode == RESULT_OK) {
                        mHandler.sendEmptyMessage(1200);
                    }
                    break;
                case 60003: {
                    PayPageController payPageController = mBookpage.getBookCore().getPayPageController();
                    // Downloads only when logged in and the current pay page has type 1005.
                    if (LoginManager.isLoggedIn() && payPageController.getCurrentPage().getPageType() == 1005) {
                        downloadChapter();
                    }
                }
                break;

                default:
                    break;
            }
        } catch (Exception e) {
            CrashReporter.report(e);
        }
        // Runs after the try block even when a case threw and was reported. It does not run after
        // the early returns in cases 1 and 11000. The pending flag is cleared before the restart,
        // so one pending request gives one restart.
        if (ReadTimeMissionManager.isMissionOpen() && ReadTimeMissionManager.isPendingRestart()) {
            ReadTimeMissionManager.setPendingRestart(false);
            ReadTimeMissionManager.restart(0L, mReadTimeListener);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SelectionController sc = mBookpage.getTopPage().getSelectionController();
        // Forwarded only when both a selection controller and a reply board exist.
        if (sc != null) {
            ReplyBoard replyBoard = sc.getReplyBoard();
            if (replyBoard != null) {
                replyBoard.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }

    }

    public void refreshParagraphPublicNote() {
        if (onlineReadManager != null) {
            OnlineTag tag = onlineReadManager.getOnlineTag();
            // Read mode 1 pulls notes for the current chapter alone, with a count of 1.
            if (tag.getReadMode() == 1) {
                pullParagraphPublicNote(tag.getCurChapter(), 1, tag.getReadMode(), false);
            } else {
                // For example, pages {4, 5, 6} pull notes starting at 4 with a count of 3. A null
                // or empty range pulls nothing.
                int[] pages = getPageRange(tag.getReadMode(), tag.getCurChapter());
                if (pages != null && pages.length > 0) {
                    pullParagraphPublicNote(pages[0], pages.length, tag.getReadMode(), false);
                }
            }
        }
    }



    private void setBookReadProgress(int progress) {
        // Does nothing unless the parser is an online chapter model.
        if (bookParser instanceof OnlineChapterModel) {
            ((OnlineChapterModel) bookParser).setReadProgress(progress);
        }
    }

    /**
     * Returns 0 for any other parser, so callers cannot tell that case from a real index of 0.
     */
    private int getCurrentChapterIndex() {
        if (bookParser instanceof OnlineChapterModel) {
            return ((OnlineChapterModel) bookParser).getCurChapterIndex();
        }
        return 0;
    }

    private void showOnlineChapterBuyDialog() {
        // Does nothing outside online chapter reading.
        if (QRBook.isOnlineChapterRead(readType)) {
            PayPageController.PageInfo cPage = mBookpage.getBookCore().getPayPageController().getCurrentPage();
            String buyDes = getString(R.string.vu);
            if (!cPage.isBatchBuy()) {
                buyDes = getString(R.string.vr);
            }
            String leftBtn = getString(R.string.w5);
            if (cPage.isBatchBuy()) {
                leftBtn = getString(R.string.w3);
            }

            OnlineBookManager mng = onlineChapterManager;
            if (mng != null) {
                // A VIP book overrides both texts, whatever the batch flag.
                if (onlineChapterManager.getBookInfo().isVip()) {
                    buyDes = getString(R.string.vt);
                    leftBtn = getString(R.string.w4);
                }
            }

            updatePayInfo(1003, cPage.getPayInfo(),
                cPage.getPrice(), cPage.getBalance(), buyDes,
                leftBtn, cPage.getDiscountInfo(), "", cPage.getTipText());

            // The current pay page is posted as message 1212, with arg1 and arg2 both 100, after a
            // 150 ms delay.
            Message msg = Message.obtain();
            msg.what = 1212;
            msg.obj = mBookpage.getBookCore().getPayPageController().getCurrentPage();
            msg.arg1 = 100;
            msg.arg2 = 100;
            mHandler.sendMessageDelayed(msg, 150);
        }
    }

    /**
     * Out-parameters filled by shouldShowBuyPrompt.
     */
    private class StateFlags {
        boolean loaded;
        boolean visible;
    }

}
