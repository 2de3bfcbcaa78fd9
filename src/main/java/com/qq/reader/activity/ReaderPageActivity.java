package com.qq.reader.activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import com.qq.reader.ad.ClickActionHandler;
import com.qq.reader.common.db.handle.BookshelfDbHelper;
import com.qq.reader.common.db.handle.DbCallback;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.mission.MissionInfo;
import com.qq.reader.common.mission.MissionListener;
import com.qq.reader.common.mission.readtime.ReadTimeMissionManager;
import com.qq.reader.common.utils.ReadPageCallback;
import com.qq.reader.component.download.task.DownloadTaskChangedInfo;
import com.qq.reader.component.download.task.DownloadTaskListener;
import com.qq.reader.component.download.task.state.TaskStateEnum;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.cservice.adv.AdvBannerView;
import com.qq.reader.cservice.adv.AdvItem;
import com.qq.reader.cservice.adv.AdvLoader;
import com.qq.reader.cservice.adv.AdvManager;
import com.qq.reader.cservice.cloud.CloudSyncHelper;
import com.qq.reader.cservice.download.book.DownloadBookManager;
import com.qq.reader.cservice.download.book.DownloadBookTask;
import com.qq.reader.cservice.download.book.BookDownloadListener;
import com.qq.reader.framework.mark.DownloadMark;
import com.qq.reader.framework.mark.Mark;
import com.qq.reader.login.client.api.LoginBroadcast;
import com.qq.reader.module.batDownload.view.BatDownloadBuyView;
import com.qq.reader.module.readpage.business.addanmu.AdDanmuHandler;
import com.qq.reader.module.readpage.business.endpage.task.ShareNetTask;
import com.qq.reader.module.readpage.business.endpage.view.EndPageView;
import com.qq.reader.module.readpage.business.note.NoteManager;
import com.qq.reader.module.readpage.business.note.ParagraphNoteFetcher;
import com.qq.reader.module.readpage.ReadingTimeTracker;
import com.qq.reader.module.readpage.readerui.PageFooter;
import com.qq.reader.module.readpage.readerui.ReaderPageSwither;
import com.qq.reader.module.tts.manager.TtsManager;
import com.qq.reader.plugin.PluginHelper;
import com.qq.reader.plugin.tts.model.TtsInputHolder;
import com.qq.reader.readengine.model.BookFileUtils;
import com.qq.reader.readengine.model.QRBook;
import com.qq.reader.view.AlertDialog;
import com.qq.reader.view.BookmarkView;
import com.qq.reader.view.BottomMenuView;
import com.qq.reader.view.FlipContainerLayout;
import com.qq.reader.view.HelpScrollLayout;
import com.qq.reader.view.MoreSettingDialog;
import com.qq.reader.view.PageAdvertismentView;
import com.qq.reader.view.PageFixedBottomView;
import com.qq.reader.view.PageToolbar;
import com.qq.reader.view.TopbarDialog;
import com.qq.reader.view.PageDialog;
import com.qq.reader.view.PageListener;
import com.qq.reader.view.ReaderToast;
import com.qq.reader.view.LoadingDialog;
import com.qq.reader.view.CommonView;
import com.qq.reader.view.PageView;
import com.qq.reader.view.ReaderSurfaceView;
import com.qq.reader.view.reader.PageHeader;
import com.qq.reader.view.reader.ReaderPageReadTimeMissionView;
import com.qq.reader.view.ToastView;
import com.qq.reader.view.web.WebCallback;
import com.qq.reader.view.web.WebDialog;
import com.qq.reader.view.web.WebPopupHelper;
import com.qq.reader.view.web.WebView;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.businesstask.ordinal.NetTaskListener;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.pagebenchmark.PageBenchmark;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import org.json.JSONObject;

public class ReaderPageActivity extends ReaderBaseActivity implements ServiceConnection,
        SensorEventListener, DbCallback, com.qq.reader.common.drm.DrmHelper.DrmCallback,
        com.qq.reader.common.screenadaptation.core.ScreenAdaptationListener, ReadPageCallback,
        com.qq.reader.cservice.buy.core.BuyResultListener,
        BookDownloadListener, com.qq.reader.module.readpage.business.paypage.controller.PayPageListener,
        ReaderPageSwither.PageSwitchListener, com.qq.reader.module.worldnews.controller.WorldNewsListener,
        PageListener.Callback, com.qq.reader.view.dialog.ReaderDialogManager.Callback, WebCallback {
    public static final int BUYBOOK_FROM_ONE_PRICE_POS = 100;
    public static final String URL_BD_TTS_PLUGIN = "http://static.cdn.example/bd/20170308/bdttsplugin.zip";
    public static boolean isReading = false;
    private MoreSettingDialog moreSettingDialog;
    private BottomMenuView bottomMenuView;
    private PageToolbar bdView;

    private PageView brightnessView;
    private ProgressDialog progressDialog;

    private LoadingDialog loadingDialog;
    private LoadingDialog buyDialog;
    private ProgressDialog downloadProgressDialog;

    private ReaderSurfaceView surfaceView;

    private ToastView toastView;

    private com.qq.reader.cservice.onlineread.OnlineReadListener onlineListener;
    private CommonView pageMenu;

    private TopbarDialog topbarDialog;

    private BroadcastReceiver networkReceiver, extraReceiver,
            batteryReceiver, chapterUpdateReceiver, adActionReceiver,
            decoBgReceiver;

    private IntentFilter intentFilter;
    private CloudSyncHelper cloudManager;
    private int buyType;
    private boolean emptyBook;

    private String bookShortName;
    private ReadingTimeTracker mReadPageHelper;
    private AlertDialog alertDialog;
    private boolean autoBuyFlag;

    private ImageView coverImage;

    private BookDownloadListener bookDownloadHandler;
    private WebView mRookieView;

    private com.qq.reader.common.urljump.UrlJumpHelper.UrlJumpTask bookshelfDialogNextTask;
    private com.qq.reader.module.readpage.business.note.NoteCenter.Callback mNoteManager;
    private int chapterTicketCount;
    public static final int FROMPAGE_NULL = 11000;
    public static final int FROMPAGE_BOOKSHELF = 11001;
    public static final int FROMPAGE_CATEGORY = 11002;
    public static final int FROMPAGE_WEB = 11003;
    private int explicitSwitchState;
    private ParagraphNoteFetcher mParagraphNoteFetcher;
    private NoteManager mNoteHelper;
    private Intent launchIntent;
    private int currentChapterIndex;
    private String currentChapterId;
    private PageAdvertismentView mAdvertismentView;
    private Timer adTimer, adTimer2;
    private int mCurrentAdvIndex;
    private int pageHeight;
    private int lastDisplayMode;
    private com.qq.reader.view.dialog.ReaderDialogManager endPageDialog;
    private com.qq.reader.module.bookchapter.online.OnlineBookManager onlineChapterManager;
    private com.qq.reader.module.bookchapter.local.LocalChapterLoader localChapterLoader;
    private com.qq.reader.module.bookchapter.online.OnlineChapterHelper onlineChapterLoader;
    private boolean isOnlineChapterReady;
    private FlipContainerLayout flipContainer;
    private EndPageView endPageView;
    private ImageView activeTextView;
    private boolean activeTextShown;
    private BroadcastReceiver correctErrorBookReceiver;
    private View batDownloadContainer;
    private BatDownloadBuyView batDownloadBuyView;
    private com.qq.reader.module.batDownload.buy.BatDownloadBuyHelper batDownloadBuyHelper;
    private int batDownloadCount;
    private String pendingChapterIds;
    private boolean worldNewsShown;
    private com.qq.reader.module.worldnews.controller.WorldNewsListener worldNewsListener;
    private long worldNewsTime;
    private com.qq.reader.module.readpage.business.endpage.data.recommend.RecommendLoader recommendLoader;
    private com.qq.reader.module.readpage.business.endpage.data.card.EndPageCard endPageCard;
    private com.qq.reader.cservice.onlineread.auth.ChapterAuthHelper chapterAuthHelper;
    private long lastAuthTime;
    private com.qq.reader.utils.brightness.BrightnessHelper brightnessHelper;
    private com.qq.reader.readengine.turnpage.TurnPageController turnPageController;
    private long lastTurnPageTime;
    private AdvLoader advLoader;
    private AdvLoader.Callback advLoaderCallback;
    private AdvBannerView advBanner;
    private com.qq.reader.common.dialog.readpage.ReadPageDialogManager dialogManager;
    private com.qq.reader.common.dialog.readpage.ReadPageDialog pendingDialog;
    private com.qq.reader.common.dialog.DialogController dialogController;
    private long lastToastTime;
    private com.qq.reader.module.tts.player.TtsPlayerListener ttsListener;
    private PluginHelper pluginHelper;
    private com.qq.reader.module.readpage.business.tips.view.ReadTipsController readTipsController;
    private Runnable pendingRunnable;
    private PageListener pageListener;
    private boolean pageListenerShown;
    private com.qq.reader.common.dialog.GuideDialog guideDialog;
    private WebPopupHelper webPopup;
    private LoadingDialog chargeLoadingDialog;
    private String pendingUrl;
    private boolean pendingUrlHandled;
    int lastPageIndex;
    public QRBook.VoteInfo mBookVoteInfo;
    public PageFooter mPageFooter;
    private com.qq.reader.cservice.onlineread.OnlineReadTask onlineReadTask;
    private PageDialog pageDialog;
    private PageFixedBottomView fixedBottomView;
    /**
     * This is volatile so that a parser assigned on one thread is visible to others without
     * locking.
     */
    private volatile com.qq.reader.readengine.fileparse.BookFileParser bookParser;
    private HelpScrollLayout helpScrollLayout;
    private ImageView helpImage;
    private QRBook currentBook;
    private BookmarkView bookmarkView;
    private int screenWidth;
    private int screenHeight;
    private PageHeader pageHeader;
    private ReaderPageReadTimeMissionView readTimeMissionView;
    private final String pageTag;
    private DownloadBookManager downloadManager = null;
    private WebDialog webDialog = null;
    private final com.qq.reader.common.charge.voucher.task.VoucherManager voucherManager = new com.qq.reader.common.charge.voucher.task.VoucherManager();
    private boolean addHistoryPending = false;
    private long lastShowTime = 0L;
    private boolean changeChapterShown = false;
    private int[] mAccountHintFlags = new int[2];

    private boolean isChapterReady = false;

    private boolean autoBuyAfterCharge = true;

    private final ClickActionHandler adClickHandler = new ClickActionHandler();
    public final AdDanmuHandler mAdDanmuHandler = new AdDanmuHandler();
    private boolean endPageFlipping = false;
    private boolean isSyncing = false;
    private int adStatusCode = 0;
    private com.qq.reader.module.readpage.ReadPageStatHelper mReadPageHelper2 = new com.qq.reader.module.readpage.ReadPageStatHelper();
    private final PageBenchmark pageBenchmark = new PageBenchmark("readpage", 10000L, this);
    private boolean isFirstOnlineLoad = false;
    private boolean isBookLoaded = false;
    private int lastChapterId = -1;
    private boolean isLandscape = false;
    private boolean bookFreeCodeHandled = false;
    private boolean isMenuVisible = false;
    private boolean immersiveFlag = false;
    private boolean chapterDownloadOk = true;

    private boolean needRefresh = false;

    private boolean fullFreeBlack = false;
    public boolean isFullLimitFreeBlackBook = true;
    private boolean endPageInitialized = false;
    private final com.qq.reader.module.readpage.readerui.theme.ReaderUiListener pageColorHelper = (type, extra) -> {
        // Only event type 1 forwards a page message. Every other type is ignored.
        if (type == 1) {
            dispatchPageMessage();
        }
    };

    private long adLayerLastShowTime = 0L;

    boolean isCloudSyncing = false;

    boolean adPending = false;

    //阅读时长类任务
    private MissionInfo missionHelper = null;
    private final MissionListener mReadTimeListener = new MissionListener() {
        @Override
        public void onMissionsLoaded(List<MissionInfo> missionInfoList) {
            if (missionInfoList == null) {
                return;
            }
            // Only status 2 entries that come before the first status 0 or 1 entry are collected.
            // Any other status is skipped without stopping the scan.
            List<MissionInfo> serializableList = new ArrayList<>(missionInfoList.size());
            for (MissionInfo info : missionInfoList) {
                if (info.getStatus() == 2) {
                    serializableList.add(info);
                } else if (info.getStatus() == 0 || info.getStatus() == 1) {
                    break;
                }
            }
            if (!serializableList.isEmpty()) {
                // The mission dialog is shown only when at least one status 2 entry was collected.
                ReadTimeMissionManager.showMissions(ReaderPageActivity.this,
                        serializableList.toArray(new MissionInfo[0]));
            }
            // The read timer restarts for every non-null list, even when nothing was shown.
            // Posting to the view runs it on the UI thread.
            readTimeMissionView.post(() -> readTimeMissionView.startReadTimer(true));
        }

        @Override
        public void onError(Exception e) {
            // On error the trace is printed and the read timer is not restarted here.
            e.printStackTrace();
        }
    };
    boolean initDataFinished = false;
    private long fetchStartTime = 0L;
    private String cacheKey = "";
    private DownloadTaskListener downloadCallback = new DownloadTaskListener() {
        @Override
        public void onTaskStateChanged(DownloadTaskChangedInfo changedInfo) {
            TaskStateEnum newState = changedInfo.getNewState();
            TaskStateEnum oldState = changedInfo.getOldState();
            DownloadBookTask task = (DownloadBookTask) changedInfo.getTask();
            if (task == null) {
                return;
            }
            // Events for other books are dropped. With no current mark every task passes this
            // check, but only the install branch below acts without one.
            if (currentMark != null && task.getId() != currentMark.getBookId()) {
                return;
            }
            // A trial copy is recognised only by the exact format string "trial".
            boolean isTrial = "trial".equals(task.getBookFormat());
            if (newState == TaskStateEnum.Started) {
                int percent = 0;
                if (task.getSize() > 0L) {
                    // The percentage is computed in float and truncated, e.g. 512000 of 2048000
                    // bytes gives 25. When the size is 0 or unknown it stays 0, so there is no
                    // division by zero.
                    percent = (int) ((task.getCurrentSize() * 100f) / task.getSize());
                }
                // Progress is posted only while the current mark is a download mark. Other mark
                // types never see message 8001.
                if (currentMark != null && currentMark instanceof DownloadMark) {
                    Message msg = Message.obtain();
                    msg.what = 8001;
                    msg.arg1 = 1;
                    msg.obj = percent;
                    mHandler.sendMessage(msg);
                }
            } else if (newState == TaskStateEnum.Installing && oldState != TaskStateEnum.Installing) {
                if (isTrial && currentMark != null) {
                    //如果是试读本, 则需要改变下 markid
                    if (BookFileUtils.isTrialFile(currentMark.getId())) {
                        BookshelfDbHelper.getInstance().deleteMark(currentMark.getId());

                        currentMark.setBookName(task.getFullName());
                        currentMark.setId(task.getFilePath());
                        // The order is to update the shelf path, then add the mark under its new
                        // id, then save it. All of this happens before 8003 is posted, so the
                        // handler sees the renamed mark.
                        BookshelfDbHelper.getInstance().updateBookPath(task.getId(), task.getFilePath());
                        BookshelfDbHelper.getInstance().addMark((Mark) currentMark);
                        BookshelfDbHelper.getInstance().saveMark(currentMark, true);
                    }
                }
                // This is set for every installing task, trial or not, even when there is no
                // current mark.
                cacheKey = task.getFilePath();
                Message msg = Message.obtain();
                msg.what = 8003;
                // arg1 tells the handler whether the installed file was a trial copy (1) or not
                // (0).
                msg.arg1 = isTrial ? 1 : 0;
                msg.obj = task.getId();
                mHandler.sendMessage(msg);
            } else if ((newState == TaskStateEnum.Failed && oldState != TaskStateEnum.Failed)
                    || (newState == TaskStateEnum.DeactivePrepared && oldState != TaskStateEnum.DeactivePrepared)
                    || (newState == TaskStateEnum.DeactiveStarted && oldState != TaskStateEnum.DeactiveStarted)) {
                // Failures and deactivations are reported only on the transition into the state,
                // not on repeats of the same state.
                Message msg = Message.obtain();
                msg.what = 8018;
                msg.arg1 = 1; //标记异常消息来自书籍下载
                mHandler.sendMessage(msg);
            }
        }
    };
    private boolean chapterJumping = false;
    private ReaderToast chapterDownloadHolder = null;
    private boolean hasInitialized = false;
    private boolean hardCoverLoginPending = false;
    public String CLOUD_SYN_TASK_RESULT_BOOKID = "CLOUD_SYN_TASK_RESULT_BOOKID";
    public String CLOUD_SYN_TASK_RESULT_CHAPTERID = "CLOUD_SYN_TASK_RESULT_CHAPTERID";
    public String CLOUD_SYN_TASK_RESULT_OFFSET = "CLOUD_SYN_TASK_RESULT_OFFSET";

    /**
     * This requires mBookpage to be set, and it starts out null.
     */
    private void dispatchPageMessage() {
        final Message msg = Message.obtain();
        msg.what = 80000015;
        // The message is handed to the page switcher rather than to mHandler.
        mBookpage.dispatchReaderMessage(msg);
    }
    private BroadcastReceiver chapterDownloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            String action = intent.getAction();
            // Actions are matched ignoring case. Results are only forwarded to the handler, so
            // chapter handling runs on the handler's thread.
            if ("com.xx.reader.chapter.DownloadSucess".equalsIgnoreCase(action)) {
                getHandler()
                        .obtainMessage(21007)
                        .sendToTarget();
            } else if ("com.xx.reader.chapter.DownloadFailed"
                    .equalsIgnoreCase(action)) {
                getHandler()
                        .obtainMessage(21008)
                        .sendToTarget();
            }
        }
    };

    private BroadcastReceiver shareReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.xx.reader.share.respon".equals(action)) {
                // A missing "success" extra reads as 0 and is treated as failure.
                int flag = intent.getIntExtra("success", 0);
                if (flag == 1) {
                    // The share reward is requested only while addHistoryPending is set and the
                    // end page still offers the reward.
                    if (addHistoryPending) {
                        if (!ReaderPageActivity.this.endPageView.isShareRewardAvailable()) {
                            return;
                        }
                        ShareNetTask shareTask = new ShareNetTask(getBookNetID(),
                                new NetTaskListener() {
                                    @Override
                                    public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask, String result, long bufferSize) {
                                        try {
                                            final JSONObject json = new JSONObject(result);
                                            // A missing retCode defaults to -1, which counts as
                                            // failure. A missing giftcnt defaults to 0, which
                                            // means no toast.
                                            final int retCode = json.optInt("retCode", -1);
                                            final int coupon = json.optInt("giftcnt");
                                            if (retCode == 0 && coupon != 0) {
                                                // This is a network callback, so the end page view
                                                // and the toast are touched only on the UI thread.
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        endPageView.showShareReward();
                                                        ReaderToast.makeText(getApplicationContext(),
                                                                "\u83b7\u5f97" + coupon + "\u4e66\u5238",
                                                                0).show();
                                                    }
                                                });
                                            }
                                        } catch (Exception e) {
                                        }
                                        // JSON errors are swallowed above, so this log line runs
                                        // whether parsing succeeded or not.
                                        Logger.i(
                                                pageTag,
                                                Logger.formatLogMsg("shareBroadcastReceiver.onReceive",
                                                        "shareTask.onConnectionRecieveData", "")
                                        );
                                    }

                                    @Override
                                    public void onConnectionError(ReaderProtocolTask task, Exception e) {
                                        Logger.e(
                                                pageTag,
                                                Logger.formatLogMsg("shareBroadcastReceiver.onReceive",
                                                        "shareTask.onConnectionError", e.getMessage())
                                        );
                                    }


                                });

                        // The request goes through the shared task handler, and its callbacks
                        // arrive off the UI thread.
                        ReaderTaskHandler.getInstance().addTask(shareTask);
                    }
                }
            }
        }
    };

    private boolean isTouchDown = false;
    private Runnable mTouchEndRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                TtsInputHolder inputHolder = TtsManager.getInstance().getInputHolder();
                // TTS starts only when the TTS range is visible and no selection is active.
                // Otherwise the touch end does nothing.
                if (!isTtsRangeVisible(inputHolder) || !isSelectionInactive()) {
                    return;
                }
                // Selection mode is left before playback starts on the top page.
                mBookpage.exitSelectMode();
                mBookpage.getTopPage().getTtsModeController().startTts(inputHolder);
            } catch (Exception e) {
                // Any exception is printed and swallowed, so this runnable never throws to whoever
                // posted it.
                e.printStackTrace();
            }
        }
    };

    private Mark[] chapterMarks = null;

    boolean isCoverShown = false;

    private boolean isFontChanged = false;

    private int pendingFontSize = -1;

    private int chargeAmount = 0;

    boolean buyPending = false;

    boolean isSwitching = false;

    int onePriceAmount = 0;

    int payRetryCount = 0;

    boolean isPayPageShown = false;

    public int mRecBookControlCount = 0;

    public ReaderPageActivity() {
        // pageTag is final and assigned only here. It is the tag for the share request logs.
        pageTag = "ReadPageLog";

    }

    public final int MENU_ID_MARK_DIR = 0;
    public final int MENU_ID_TEXT_SEARCH = 1;
    public final int MENU_ID_JUMP = 2;
    public final int MENU_ID_LIGHT = 3;
    public final int MENU_ID_BACK = 4;
    public final int MENU_ID_BACKGROUND = 5;
    public final int MENU_ID_FONT_ZOOM = 6;
    public final int MENU_ID_AUTOREAD = 7;
    public final int MENU_ID_BACK_LAST = 8;
    public final int MENU_ID_SETTING = 9;
    public final int MENU_ID_DOWNLOAD_ALL = 10;
    public final int MENU_ID_WEB_DIR = 11;
    public final int MENU_ID_ORITATION = 12;
    @Deprecated
    public final int MENU_ID_VOTE = 13;
    public final int MENU_ID_COMMENT = 14;
    public final int MENU_ID_SKIP_AUTHOR_RELEVANT = 15;
    public boolean isJumpOk = false;
    private int errorCode = -1;
    public ReaderPageSwither mBookpage = null;
    public EndPageView readerEndPager = null;
    private boolean areaClickEnabled = true;
    private boolean bookChanged = false;
    private boolean isChapterSwitching = false;
    private Mark currentMark = null;
    private int bookType = 0;
    /**
     * This is volatile so that a write from one thread is seen by reads on other threads.
     */
    volatile boolean isActive = false;
    private BroadcastReceiver batteryListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every broadcast this receiver gets triggers a new mission request, and the result
            // goes to mReadTimeListener.
            ReadTimeMissionManager.requestMissions(0L, mReadTimeListener);
        }
    };

    private BroadcastReceiver loginClientReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Message message;
            if (LoginBroadcast.ACTION_LOGIN.equals(action)) {
                // A login broadcast alone is not enough. Message 1285 is sent only when
                // LoginManager confirms a logged-in state.
                if (LoginManager.isLogin()) {
                    message = mHandler.obtainMessage(1285);
                    mHandler.sendMessage(message);
                }
            }
        }
    };
    private int mReadFrom = 0;
    private int openSource = 0;
    private final int ACTION_NONE = 0;
    private final int ACTION_NEXT = 1;
    private final int ACTION_PREV = 2;
    public boolean addOnlineHistoryToShelf = false;
    private boolean hasFocusedOnce = false;
    Sensor sensor = null;
    private int readType = 0;
    private int requestCode = -1;
    private final int REQUEST_LOGIN = 10001;
    private final int REQUEST_BUY = 10002;
    private boolean isFirstResume = true;

    class StateFlags {
        boolean visible;
        boolean loaded;
    }

    // Shows the first pending advertisement and schedules hiding it
    private class AdvShowTask extends TimerTask {
        @Override
        public void run() {
            // This runs on a Timer thread and uses only the first item for this position. Views
            // are changed only through mHandler messages.
            List<AdvItem> list = AdvManager.getInstance(ReaderPageActivity.this.getApplicationContext())
                    .getAdvsByPosition("100101");
            if (list != null && list.size() > 0) {
                AdvItem item = list.get(0);
                if (item != null) {
                    // The item's status is set to 0 and persisted before the show message is
                    // posted.
                    item.setStatus(0);
                    AdvManager.getInstance(ReaderPageActivity.this.getApplicationContext()).update(item);
                    Message message = ReaderPageActivity.this.mHandler.obtainMessage();
                    message.obj = item;
                    message.what = 1208;
                    ReaderPageActivity.this.mHandler.sendMessage(message);
                    // The hide is scheduled 15000 ms (15 s) after the show, on adTimer2. adTimer2
                    // must already exist when this task runs.
                    ReaderPageActivity.this.adTimer2.schedule(new AdvHideTask(), 15000L);
                }
            }
        }
    }

    private class AdvHideTask extends TimerTask {
        @Override
        public void run() {
            // This also runs on a Timer thread, so hiding is done by the handler on receipt of
            // 1209.
            Message message = ReaderPageActivity.this.mHandler.obtainMessage();
            message.what = 1209;
            ReaderPageActivity.this.mHandler.sendMessage(message);
        }
    }

}
