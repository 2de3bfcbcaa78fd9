package com.qq.reader.activity;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import com.qq.reader.ad.AdManager;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.appconfig.AppUrlConfig;
import com.qq.reader.common.charge.voucher.VoucherHelper;
import com.qq.reader.common.db.handle.BookshelfDbHelper;
import com.qq.reader.common.db.handle.DbCallback;
import com.qq.reader.common.db.handle.OnlineTagDbHelper;
import com.qq.reader.common.drm.DrmHelper;
import com.qq.reader.common.login.LoginCallback;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.screenadaptation.ScreenAdaptationHelper;
import com.qq.reader.common.task.TaskHelper;
import com.qq.reader.common.utils.ActivityUtils;
import com.qq.reader.common.utils.NightModeUtil;
import com.qq.reader.common.utils.ReadPageCallback;
import com.qq.reader.common.utils.ScreenModeUtils;
import com.qq.reader.cservice.adv.AdvItem;
import com.qq.reader.cservice.adv.AdvManager;
import com.qq.reader.cservice.buy.BuyHelper;
import com.qq.reader.cservice.cloud.CloudSyncHelper;
import com.qq.reader.cservice.download.book.BookDownloadListener;
import com.qq.reader.cservice.download.book.DownloadBookManager;
import com.qq.reader.cservice.download.book.DownloadBookTask;
import com.qq.reader.cservice.onlineread.OnlineReadTask;
import com.qq.reader.cservice.onlineread.OnlineTag;
import com.qq.reader.framework.mark.LocalMark;
import com.qq.reader.framework.mark.Mark;
import com.qq.reader.framework.mark.UserMark;
import com.qq.reader.module.bookchapter.local.LocalChapterManager;
import com.qq.reader.module.bookchapter.online.OnlineBookInfo;
import com.qq.reader.module.bookchapter.online.OnlineChapterHelper;
import com.qq.reader.module.bookchapter.online.OnlineChapterManager;
import com.qq.reader.module.bookstore.qnative.activity.NativeBookStoreConfigDetailActivity;
import com.qq.reader.module.bookstore.report.BookReportTask;
import com.qq.reader.module.readpage.business.buy.helper.ChapterBuyHelper;
import com.qq.reader.module.readpage.business.endpage.view.EndPageView;
import com.qq.reader.module.readpage.business.paypage.PayPageController;
import com.qq.reader.module.readpage.readerui.ReaderPageSwither;
import com.qq.reader.module.tts.manager.TtsModeManager;
import com.qq.reader.module.tts.player.TtsPlayer;
import com.qq.reader.module.worldnews.WorldNewsHelper;
import com.qq.reader.plugin.PluginHelper;
import com.qq.reader.readengine.model.QRBook;
import com.qq.reader.view.FlipContainerLayout;
import com.qq.reader.view.NightModeDismissListener;
import com.qq.reader.view.PageDialog;
import com.qq.reader.view.PageListener;
import com.qq.reader.view.PageToolbar;
import com.qq.reader.view.ReaderToast;
import com.qq.reader.view.TopbarDialog;
import com.qq.reader.view.dispatch.ViewDispatcher;
import com.qq.reader.view.web.WebCallback;
import com.qq.reader.view.web.WebDialog;
import com.cydanex.bridge.book.BookBridge;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.rdm.RDM;
import com.ixlefen.readbase.model.PagePosition;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

/**
 * 书籍阅读页面（阅读器）
 */
public class ReaderPageActivity extends ReaderBaseActivity implements
        ServiceConnection,
        SensorEventListener,
        DbCallback,
        DrmHelper.DrmListener,
        ScreenAdaptationHelper.ScreenAdaptationListener,
        ReadPageCallback,
        BuyHelper.BuyCallback,
        BookDownloadListener,
        ReaderPageSwither.PageSwitchListener,
        PayPageController.PayCallback,
        WorldNewsHelper.WorldNewsListener,
        PageListener.Callback,
        ViewDispatcher.ViewListener,
        WebCallback {
    private PageToolbar pageToolbar;
    private TopbarDialog topbarDialog;
    private WebDialog webDialog;
    private PageDialog bottomBar;
    private OnlineReadTask onlineReadManager;
    private LocalChapterManager chapterManager;
    private OnlineChapterManager onlineChapterManager;

    private PluginHelper pluginLoader;
    private ImageView activeTextView;
    volatile boolean isActive;
    Sensor sensor;
    /**
     * Set only by topbar command 1020 in this class.
     */
    public boolean addOnlineHistoryToShelf;

    public ReaderPageSwither mBookpage;

    /** 阅读类型，0 为本地书 */
    private int readType;
    /**
     * Display mode seen at the last syncTtsMode check. It is used to detect a change before the
     * view mode is reapplied.
     */
    private int lastDisplayMode;
    private boolean chapterJumping;
    private boolean addHistoryPending;
    private boolean autoBuyAfterCharge;
    private boolean activeViewPending;
    private boolean autoBuyPending;
    private boolean freeChapterAd;
    /** 段评开关：1 开启，2 关闭 */
    private int ticketCount;
    private int buyType;

    private FlipContainerLayout flipContainer;
    private EndPageView endPageView;
    private BroadcastReceiver receiver;
    private QRBook book;
    private BroadcastReceiver correctErrorBookReceiver;
    private Mark currentMark;
    private CloudSyncHelper cloudManager;
    private DownloadBookManager downloadManager;
    private ChapterBuyHelper chapterBuyHelper;

    private final VoucherHelper.VoucherManager voucherManager;

    /** 广告定时任务 */
    private class AdPollTask extends TimerTask {
        @Override
        public void run() {
            // This runs on the timer thread, so the item is handed to mHandler (what 1208) instead
            // of touching views here. Only the first item of the list is used.
            List<AdvItem> advItemList = AdvManager.getInstance(getApplicationContext())
                    .getAdvList("100101");
            if (advItemList != null && advItemList.size() > 0) {
                AdvItem advItem = advItemList.get(0);
                if (advItem != null) {
                    // Status 0 is written back through updateAdv before the show message is sent.
                    advItem.setStatus(0);
                    AdvManager.getInstance(getApplicationContext()).updateAdv(advItem);
                    Message message = mHandler
                            .obtainMessage();
                    message.obj = advItem;
                    message.what = 1208;
                    mHandler.sendMessage(message);
                    // The hide task is scheduled only after a show message has been posted. It
                    // fires 15000 ms (15 s) later. An empty or null list posts neither message.
                    adTimer2.schedule(new AdHideTask(), 15000L);
                }
            }
        }
    }

    /** 广告隐藏定时任务 */
    private class AdHideTask extends TimerTask {
        @Override
        public void run() {
            // Posts 1209 to mHandler 15 s after the matching 1208 show message.
            Message message = mHandler.obtainMessage();
            message.what = 1209;
            mHandler.sendMessage(message);
        }
    }

    private class ToggleFlags {
        boolean enabled;
        boolean changed;
    }

    /**
     * 开始听书朗读。
     */
    private boolean startVoiceReading() {
        if (!isSpecialReadEngine()) {
            showToast("当前格式不支持人声朗读");
            return false;
        }

        if (TtsPlayer.getInstance().isLimited(getBookNetID(), getOnlineChapterId(), AdManager.getInstance().getAdState(), isFreeChapterAd())) {
            // The retry callback is this method itself, so a retry from the dialog goes through
            // the format check and the limit check again.
            TtsPlayer.getInstance().showLimitDialog(this, this::startVoiceReading);
            return false;
        }

        boolean zlb = startTtsReading(false);
        if (zlb) {
            String onlieKey = null;
            if (this.readType != 0) {
                if (onlineReadManager != null) {
                    onlieKey = onlineReadManager.getOnlineTag().getBookId();
                }
            }
            if (this.readType == 0) {
                PagePosition bi = mBookpage.getBookCore().getPager().getCurrentPosition();
                // With no book the method still returns true, but no TTS page is opened and
                // syncTtsMode is skipped.
                if (book == null) {
                    return zlb;
                }
                if (currentMark == null) {
                    // This local variable hides the field, which stays null. Each call on a book
                    // without a mark therefore builds a new LocalMark at the current page point.
                    Mark currentMark = new LocalMark(book.getBookName(),
                            book.getBookPath(), book.getLength(), 1, false);
                    currentMark.setStartPoint(bi.getPoint());
                    ActivityUtils.goTtsByMark(this,
                            currentMark, 2, null, false, null);
                } else {
                    currentMark.setStartPoint(bi.getPoint());
                    ActivityUtils.goTtsByMark(this,
                            currentMark, 2, null, false, null);
                }
            } else {
                // onlieKey stays null when onlineReadManager is null.
                ActivityUtils.goTtsByBookId(this, onlieKey, 2, null, false, null);
            }
            syncTtsMode();
        }

        return zlb;
    }

    private void syncTtsMode() {
        // Page-turn mode 1 is recorded in TtsModeManager and the stored mode is switched to 2.
        // setViewMode below runs only when the display mode has also changed since
        // lastDisplayMode.
        if (AppConfig.ReaderConfig.getPageTurnMode(getApplicationContext()) == 1) {
            TtsModeManager.getInstance().setPageMode(1);
            AppConfig.ReaderConfig.setPageTurnMode(getApplicationContext(), 2);
            int currentMode = AppConfig.ReaderConfig.getDisplayMode(getApplicationContext());
            if (currentMode != lastDisplayMode) {
                lastDisplayMode = currentMode;
                if (book != null) {
                    book.mTurePageCmd = 102;
                }
                // This reads the stored mode after the write above, so the view gets mode 2.
                mBookpage.setViewMode(AppConfig.ReaderConfig.getPageTurnMode(getApplicationContext()));
            }
        } else {
            TtsModeManager.getInstance().setPageMode(0);
        }
    }

    /** 添加/移除书签 */
    private void toggleBookmark() {
        // In online chapter reading, only pages of type 999 can carry a bookmark.
        if (QRBook.isOnlineChapterRead(readType)
                && mBookpage.getBookCore().getCurPage().getPageType() != 999) {
            showToast("当前页面不支持添加书签");
            return;
        }
        // Local books (readType 0) use mark type 0 and every other read type uses 7. hasBookmark
        // picks the type the same way, so the two lookups agree.
        Mark mark = mBookpage.getBookCore().getMark(readType == 0 ? 0 : 7);
        if (mark == null) {
            showToast("添加书签失败");
            return;
        }
        if (readType == 0) {
            int chapterInfo[] = getCloudChapterIdAndOffsetWithPoint(
                    mark.getStartPoint(), false);
            ((UserMark) mark).setChapterId(chapterInfo[0]);
            ((UserMark) mark).setChapterOffset(chapterInfo[1]);
        } else if (readType == 3) {
            PagePosition bi = new PagePosition();
            bi.setPoint(mark.getStartPoint());
            // The chapter index is zero-based and stored chapter ids start at 1, so index 4
            // becomes chapter 5. The offset is the raw start point.
            int index = getChapterMarkIndex(bi);
            ((UserMark) mark).setChapterId(index + 1);
            ((UserMark) mark).setChapterOffset(mark.getStartPoint());
        }
        BookshelfDbHelper bookmarkDb = BookshelfDbHelper.getInstance();
        // This toggles the mark: an existing one is removed, a new one is added and shown. The
        // bottom bar is closed only on add.
        if (bookmarkDb.contains((UserMark) mark)) {
            BookshelfDbHelper.getInstance().delete((UserMark) mark);
            showToast("书签已取消");
        } else {
            BookshelfDbHelper.getInstance().add((UserMark) mark);
            getBookmarkView().show();
            if (bottomBar != null) {
                bottomBar.cancel();
            }
        }
        // Counted for both add and remove, but not for the early returns above.
        RDM.stat("event_B6", null, this);
    }

    private void exitReader2() {
        // bottomBar is used without a null check, so this method, openCatalog and openDownloadPage
        // all require the bottom bar to exist.
        bottomBar.cancel();
        RDM.stat("event_B18", null, this);
        back(false);
    }

    private void openCatalog() {
        bottomBar.cancel();
        handleMenuAction(1);
    }

    private void openContentWebPage() {
        // The jump is wrapped in a task so it can run after the add-to-shelf dialog when that
        // dialog is shown, or at once otherwise. book must be non-null when the task executes.
        TaskHelper.UrlJumpTask urlJumpTask = new TaskHelper.UrlJumpTask() {
            @Override
            public void execute() {
                RDM.stat("event_D105", null,
                        ReaderApplication.getApplicationImp());
                Intent intent = new Intent();
                intent.setClass(ReaderPageActivity.this,
                        WebBrowserForContents.class);
                intent.putExtra(
                        "com.xx.reader.WebContent",
                        AppUrlConfig.getContentUrl(ReaderPageActivity.this,
                                book.getBookNetId()));
                startActivity(intent);
            }
        };
        boolean isAdded;
        // While history is pending, the shelf dialog gets the book name through the bundle. The
        // name is left out if book is null.
        if (addHistoryPending) {
            Bundle bundle = new Bundle();
            if (book != null) {
                bundle.putString("name", book.getBookName());
            }
            isAdded = checkShouldShowAddShelf(bundle);
        } else {
            isAdded = checkShouldShowAddShelf();
        }
        if (isAdded) {
            setBookshelfDialogNextTask(urlJumpTask);
        } else {
            urlJumpTask.execute();
        }
    }

    private void openDownloadPage() {
        bottomBar.cancel();
        handleMenuAction(10);
    }

    private void openBookNotes() {
        ActivityUtils.goBookNotes(this, book.getBookName(),
                book.getBookNetId(), -1L, true, null);
        RDM.stat("event_Z563", null,
                ReaderApplication.getApplicationImp());
    }

    private void openBookDetail() {
        long bookId = getBookNetID();
        Intent intent = new Intent();
        intent.putExtra("KEY_JUMP_PAGENAME", "pn_bookdetailpage");
        intent.putExtra("URL_BUILD_PERE_BOOK_ID", bookId);
        intent.setClass(this, NativeBookStoreConfigDetailActivity.class);
        startActivity(intent);
    }

    public long getBookNetID() {
        // 0 means no id could be found. Every exception, including a non-numeric id in parseLong,
        // is swallowed and leaves 0.
        long bookId = 0L;
        try {
            DownloadBookTask task = null;
            // Local books look only at the download task for their path. The intent's OnlineTag
            // extra is read only for non-local books with no online read task.
            if (readType == 0) {
                if (downloadManager != null)
                    task = downloadManager.getTaskByPath(book.getBookPath());
                if (task != null)
                    bookId = task.getId();
            } else if (onlineReadManager != null) {
                bookId = Long.parseLong(onlineReadManager.getOnlineTag()
                        .getBookId());
            } else if (getIntent() != null) {
                Bundle bundle = getIntent().getExtras();
                if (bundle != null) {
                    OnlineTag ot_tmp = (OnlineTag) bundle
                            .getParcelable("com.xx.reader.OnlineTag");
                    if (ot_tmp != null) {
                        bookId = Long.parseLong(ot_tmp.getBookId());
                    }
                }
            }
        } catch (Exception e) {
        }
        return bookId;
    }

    private int getOnlineChapterId() {
        // -1 when there is no online read task or its tag cannot be read.
        int chapterId = -1;
        try {
            if (onlineReadManager != null) {
                chapterId = onlineReadManager
                        .getOnlineTag().getCurChapterId();
            }
        } catch (Exception e) {
        }
        return chapterId;
    }

    private void sendBookReport() {
        long ccid = toCcid(getReportChapterId());
        // "0" is sent when no book is loaded.
        String bookId = "0";
        if (book != null) {
            bookId = String.valueOf(book.getBookNetId());
        }
        BookReportTask commentReport = new BookReportTask(ReaderPageActivity.this,
                bookId);
        commentReport.report(1,
                ccid);
    }

    public TopbarDialog getTopbarDialog() {
        // The dialog is built once and reused. Later calls only refill missing book info and
        // refresh night mode and the locked state.
        if (topbarDialog == null) {
            topbarDialog = new TopbarDialog(this, readType,
                    mBookpage.getBookCore().isBookOpened(), currentMark,
                    getBookNetID());
            topbarDialog.setBookshelfChecker(() -> isInBookshelf(true));
            OnlineBookInfo info = null;
            // The local chapter manager is asked only when there is no online chapter manager.
            if (onlineChapterManager != null) {
                OnlineChapterHelper helper = onlineChapterManager.getChapterHelper();
                if (helper != null) {
                    info = helper.getBookInfo();
                }
            } else if (chapterManager != null) {
                OnlineChapterHelper helper = chapterManager
                        .getChapterHelper();
                if (helper != null) {
                    info = helper.getBookInfo();
                }
            }
            // Falls back to the book's own fields when no helper gives info with a book id.
            // Without a book, the info set below may be null.
            if (info == null || TextUtils.isEmpty(info.getBookId())) {
                if (book != null) {
                    info = new OnlineBookInfo();
                    info.setBookId(String.valueOf(book.getBookNetId()));
                    info.setBookName(book.getBookName());
                    info.setAuthor(book.getAuthor());
                }
            }
            topbarDialog.setBookInfo(info);

            topbarDialog.setOnlineReadTask(onlineReadManager);
            topbarDialog.setChapterManager(onlineChapterManager);
            topbarDialog.setItemClickListener(new TopbarDialog.ItemClickListener() {

                @Override
                public void onItemClick(int cmd, View view) {
                    // Every command closes the open panels before it runs.
                    dismissAllPanels();
                    switch (cmd) {
                        case 1000:
                            // A failure while exiting is printed and swallowed, so the click
                            // handler returns normally.
                            try {
                                exitReader2();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case 1012:
                            openCatalog();
                            break;
                        case 1016:
                            openContentWebPage();
                            RDM.stat("event_Z117", null,
                                    ReaderPageActivity.this);
                            break;
                        case 1013:
                            openBookDetail();
                            RDM.stat("event_B45", null,
                                    ReaderPageActivity.this);
                            break;
                        case 1015:
                            onTopbarMoreClick();
                            break;
                        case 1021:
                            RDM.stat("event_B429", null,
                                    ReaderApplication.getApplicationImp());
                            runAfterLogin(new Runnable() {
                                @Override
                                public void run() {
                                    // "" + id turns an unknown id into "0".
                                    BookBridge.open(LoginManager.getLoginUser().getUserId(), "" + getBookNetID(), null);
                                }
                            });
                            break;
                        case 1022:
                            openBookNotes();
                            break;
                        case 1004:
                            openDownloadPage();
                            break;
                        case 1010:
                            // ticketCount 2 means paragraph comments are off, so this call turns
                            // them on, and 1 turns them off. Any other value does nothing.
                            if (ticketCount == 2) {
                                toggleParagraphSpeed(false);
                            } else if (ticketCount == 1) {
                                toggleParagraphSpeed(true);
                            }
                            break;
                        case 1008:
                            ActivityUtils.goRewardPage(ReaderPageActivity.this, book.getBookNetId(), 2, -1, -1, null);
                            break;
                        case 1011:
                            toggleBookmark();
                            break;
                        case 1019:

                            setScreenOrientation(1);
                            // The id is read before login starts, so the post-login callback uses
                            // the book id from the moment of the click.
                            final long bookId_ticket = getBookNetID();
                            if (LoginManager.isLogin()) {
                                showLoadingDialog();
                                OnlineTag currentOnlineTag_ticket;
                                if (onlineReadManager != null) {
                                    currentOnlineTag_ticket = onlineReadManager.getOnlineTag();
                                } else {
                                    // Without an online read task, the tag is loaded from the
                                    // database by book id.
                                    currentOnlineTag_ticket = OnlineTagDbHelper.getInstance().query("" + bookId_ticket);
                                }
                                chapterBuyHelper.setOnlineTag(currentOnlineTag_ticket);
                                handleOnlineTag(currentOnlineTag_ticket, chapterBuyHelper.needRefresh());
                                chapterBuyHelper.request(bookId_ticket);
                            } else {
                                setLoginNextTask(new LoginCallback() {
                                    @Override
                                    public void onLoginResult(int result) {
                                        // Only result 1 continues. The steps repeat the logged-in
                                        // branch above.
                                        if (result == 1) {
                                            showLoadingDialog();
                                            OnlineTag currentOnlineTag_ticket_allow;
                                            if (onlineReadManager != null) {
                                                currentOnlineTag_ticket_allow = onlineReadManager.getOnlineTag();
                                            } else {
                                                currentOnlineTag_ticket_allow = OnlineTagDbHelper.getInstance().query("" + bookId_ticket);
                                            }
                                            chapterBuyHelper.setOnlineTag(currentOnlineTag_ticket_allow);
                                            handleOnlineTag(currentOnlineTag_ticket_allow, chapterBuyHelper.needRefresh());
                                            chapterBuyHelper.request(bookId_ticket);
                                        }
                                    }
                                });
                                startLogin();
                            }
                            break;
                        case 1020:
                            // This only sets the flag and shows a tip; nothing is added to the
                            // shelf here.
                            addOnlineHistoryToShelf = true;
                            ReaderToast.makeText(ReaderPageActivity.this, com.xx.reader.R.string.add_to_bookshelf_tip, 0)
                                    .show();
                            break;
                        case 1023:
                            // Does nothing unless an online tag exists. Otherwise it flips
                            // auto-pay, writes the tag to the database and reports a separate
                            // event for each direction.
                            if (onlineReadManager != null
                                    && onlineReadManager.getOnlineTag() != null) {
                                if (onlineReadManager.getOnlineTag().isAutoPay()) {
                                    onlineReadManager.getOnlineTag().setAutoPay(false);
                                    OnlineTagDbHelper.getInstance().update(onlineReadManager.getOnlineTag());
                                    ReaderToast.makeText(ReaderPageActivity.this,
                                            "已关闭自动购买", 0).show();
                                    RDM.stat("event_B120", null,
                                            ReaderApplication.getApplicationImp());
                                } else {
                                    onlineReadManager.getOnlineTag().setAutoPay(true);
                                    OnlineTagDbHelper.getInstance().update(onlineReadManager.getOnlineTag());
                                    ReaderToast.makeText(ReaderPageActivity.this,
                                            "已开启自动购买", 0).show();
                                    RDM.stat("event_B121", null,
                                            ReaderApplication.getApplicationImp());
                                }
                            }
                            break;
                        case 1017:
                            runAfterLogin(new Runnable() {
                                @Override
                                public void run() {
                                    sendBookReport();
                                }
                            });
                            break;
                    }
                }

                @Override
                public TopbarDialog.ItemBuilder configure(
                        TopbarDialog.ItemBuilder builder) {
                    // ticketCount and hasBookmark() are read when this is called, not when the
                    // dialog was created.
                    return builder.setTicketCount(ticketCount)
                            .setHasBookmark(hasBookmark());
                }
            });
            String activityId = getOnlineActivityId();
            // This flag is only ever set to true, and only when the dialog is first built.
            if (!TextUtils.isEmpty(activityId)) {
                topbarDialog.setHasActivity(true);
            }
            topbarDialog
                    .setOnDismissListener(new NightModeDismissListener() {

                        @Override
                        public NightModeUtil getNightModeUtil() {
                            return topbarDialog
                                    .getNightModeUtil();
                        }

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            super.onDismiss(dialog);
                            // The screen display is refreshed only if the dialog is really no
                            // longer showing after the dismissal.
                            if (!topbarDialog.isShowing()) {
                                ScreenModeUtils.refreshScreenDisplay(
                                        ReaderPageActivity.this,
                                        getWindow());
                            }
                        }
                    });
        } else {
            if (book != null) {
                if (topbarDialog.getBookInfo() == null
                        || TextUtils.isEmpty(topbarDialog
                        .getBookInfo().getBookId())) {
                    OnlineBookInfo info = new OnlineBookInfo();
                    info.setBookId(String.valueOf(book.getBookNetId()));
                    info.setBookName(book.getBookName());
                    info.setAuthor(book.getAuthor());
                    topbarDialog.setBookInfo(info);
                }
            }
        }
        topbarDialog
                .updateNightMode(ReaderApplication.getApplicationImp());
        if (mBookpage.getBookCore().isBookOpened()) {
            topbarDialog.showLockedState();
        }
        return topbarDialog;
    }

    private String getOnlineActivityId() {
        String activityId = "";
        // Only readType 1 can have an activity id. "" is returned otherwise, and also when the id
        // is 0 or negative.
        if (readType == 1) {
            if (onlineChapterManager != null) {
                OnlineChapterHelper helper = onlineChapterManager.getChapterHelper();
                if (helper != null) {
                    long id = helper.getBookInfo().getActivityId();
                    if (id > 0) {
                        activityId = String.valueOf(id);
                    }
                }
            }
        }
        return activityId;
    }

    /** 登录成功后再执行指定任务 */
    private void runAfterLogin(final Runnable action) {
        // A null action is ignored.
        if (action != null) {
            if (!LoginManager.isLogin()) {
                // This replaces any task already waiting for login. The action runs only when
                // login reports result 1.
                mLoginNextTask = new LoginCallback() {
                    @Override
                    public void onLoginResult(int result) {
                        if (result == 1) {
                            action.run();
                        }
                    }
                };
                startLogin();
            } else {
                action.run();
            }
        }
    }

    private void toggleParagraphSpeed(boolean isClose) {
        // Only 1 to 2 (close) and 2 to 1 (open) change the state. Any other call leaves
        // ticketCount as it is.
        if (isClose && ticketCount == 1) {
            ticketCount = 2;
            ReaderToast.makeText(this, "段评已关闭", 0).show();
            updateParagraphNoteState(false);
        } else if (!isClose && ticketCount == 2) {
            ticketCount = 1;
            ReaderToast.makeText(this, "段评已开启", 0).show();
            updateParagraphNoteState(true);
        }
        // The value is stored, the page repainted and the event reported even when the state did
        // not change.
        AppConfig.ParagraphConfig.setCommentState(ticketCount);
        mBookpage.getBookCore().getPager().refresh();
        Map<String, String> argMap = new HashMap<String, String>();
        argMap.put("bid", String.valueOf(getBookNetID()));
        argMap.put("chapterid", String.valueOf(getOnlineChapterId()));
        RDM.stat("event_Z43", argMap, ReaderPageActivity.this);
    }

    private boolean hasBookmark() {
        Mark bookMark = mBookpage.getBookCore().getMark(readType == 0 ? 0 : 7);
        // For books using local chapters, the chapter id and offset are filled the same way
        // toggleBookmark does for local books, before the database lookup.
        if (QRBook.isUseLocalChapter(readType)) {
            if (bookMark != null) {
                int chapterInfo[] = getCloudChapterIdAndOffsetWithPoint(
                        bookMark.getStartPoint(), false);
                ((UserMark) bookMark).setChapterId(chapterInfo[0]);
                ((UserMark) bookMark).setChapterOffset(chapterInfo[1]);
            }
        }
        // A null mark counts as no bookmark.
        return bookMark != null && BookshelfDbHelper.getInstance().contains((UserMark) bookMark);
    }

}
