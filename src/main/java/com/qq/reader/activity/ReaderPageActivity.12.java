package com.qq.reader.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.qq.reader.ad.AdHelper;
import com.qq.reader.appconfig.AppConfigTimestamp;
import com.qq.reader.common.db.handle.DbCallback;
import com.qq.reader.common.db.handle.OnlineTagDbHelper;
import com.qq.reader.common.devtools.config.DebugConfig;
import com.qq.reader.common.drm.DrmManager;
import com.qq.reader.common.login.LoginCallback;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.mission.readtime.ReadTimeMissionManager;
import com.qq.reader.common.screenadaptation.adapter.ScreenAdaptationListener;
import com.qq.reader.common.stat.commstat.CommStatUploader;
import com.qq.reader.common.stat.commstat.StatisticsManager;
import com.qq.reader.common.utils.AudioFloatingState;
import com.qq.reader.common.utils.BookCoverUtil;
import com.qq.reader.common.utils.NetworkUtil;
import com.qq.reader.common.utils.ReadPageCallback;
import com.qq.reader.common.utils.StatusBarHelper;
import com.qq.reader.common.utils.ViewFinder;
import com.qq.reader.cservice.adv.AdvItem;
import com.qq.reader.cservice.adv.AdvManager;
import com.qq.reader.cservice.buy.task.BuyTaskListener;
import com.qq.reader.cservice.cloud.CloudSyncHelper;
import com.qq.reader.cservice.download.book.BookDownloadListener;
import com.qq.reader.cservice.onlineread.OnlineReadTask;
import com.qq.reader.deeplink.DeeplinkHelper;
import com.qq.reader.module.batDownload.view.BatDownloadBuyView;
import com.qq.reader.module.bookchapter.online.OnlineBookManager;
import com.qq.reader.module.bookchapter.online.OnlineChapter;
import com.qq.reader.module.bookstore.qnative.listener.BookstoreClickListener;
import com.qq.reader.module.clipcode.limitfreecode.LimitFreeCodeHelper;
import com.qq.reader.module.clipcode.limitfreecode.LimitFreeResult;
import com.qq.reader.module.feed.loader.FeedLoader;
import com.qq.reader.module.readpage.ReadPageHelper;
import com.qq.reader.module.readpage.business.paypage.PayPageController;
import com.qq.reader.module.readpage.layout.PageBinder;
import com.qq.reader.module.readpage.readerui.PageFooter;
import com.qq.reader.module.readpage.readerui.ReaderPageSwither;
import com.qq.reader.module.tts.manager.TtsManager;
import com.qq.reader.module.worldnews.listener.WorldNewsListener;
import com.qq.reader.plugin.audiobook.core.AudioBookPlayer;
import com.qq.reader.plugin.tts.TtsFacade;
import com.qq.reader.readengine.fileparse.BookFileParser;
import com.qq.reader.readengine.fileparse.BookParser;
import com.qq.reader.readengine.fileparse.MultiFile;
import com.qq.reader.readengine.kernel.BookCore;
import com.qq.reader.readengine.kernel.online.OnlineBookCore;
import com.qq.reader.readengine.model.BookFileUtils;
import com.qq.reader.readengine.model.QRBook;
import com.qq.reader.view.AudioFloatingWindowView;
import com.qq.reader.view.HelpScrollLayout;
import com.qq.reader.view.PageDialog;
import com.qq.reader.view.PageFixedBottomView;
import com.qq.reader.view.PageListener;
import com.qq.reader.view.PageToolbar;
import com.qq.reader.view.ReaderToast;
import com.qq.reader.view.dialog.DialogHelper;
import com.qq.reader.view.reader.ReaderPageReadTimeMissionView;
import com.qq.reader.view.web.WebCallback;
import com.tencent.bugly.crashreport.CrashReport;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.rdm.RDM;
import com.ixlefen.baseutil.YWCommonUtil;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 阅读页
 */
public class ReaderPageActivity extends ReaderBaseActivity implements ServiceConnection, SensorEventListener,
        DbCallback, DrmManager.Callback, ScreenAdaptationListener, ReadPageCallback, BuyTaskListener, BookDownloadListener, PayPageController.Callback, ReaderPageSwither.PageSwitchListener, WorldNewsListener, PageListener.Callback, DialogHelper.Listener, WebCallback {
    private Intent launchIntent;
    private PageToolbar pageToolbar;
    private PageListener backPopup;
    private Timer adTimer;
    private Timer adTimer2;
    private ReadPageHelper mReadPageHelper2;
    private PageFixedBottomView fixedBottomView;
    private long lastShowTime;                          // 最近一次显示的时间

    private CloudSyncHelper cloudManager;         // 云数据同步管理
    private OnlineReadTask onlineReadManager;   // 在线阅读管理
    private OnlineBookManager onlineChapterManager; // 在线章节管理

    public PageFooter mPageFooter;


    private volatile BookParser bookParser;
    private QRBook book;                                // 阅读对象
    private int readType;                               // 阅读类型

    private boolean autoBuyFlag;
    private boolean bookFreeCodeHandled;                // 是否已经处理过书籍免费码
    private boolean endPageInitialized;




    private long lastReadTime;
    private long lastPayTime;


    public ReaderPageSwither mBookpage;                // 阅读view


    private ReaderPageReadTimeMissionView readTimeMissionView;
    private PageDialog bottomBar;


    private int mReadFrom;
    private BatDownloadBuyView batDownloadBuyView;      // 客户端批量购买控件
    private Runnable mTouchEndRunnable;



    private HelpScrollLayout helpScrollLayout;          // 新手引导



    volatile boolean isActive;



    private boolean hardCoverLoginPending;
    boolean adPending;



    private BroadcastReceiver chapterDownloadReceiver;
    private BroadcastReceiver loginClientReceiver;
    private BroadcastReceiver shareReceiver;
    private BroadcastReceiver batteryReceiver;
    private BroadcastReceiver updateReceiver;
    private BroadcastReceiver refreshReceiver;
    private IntentFilter intentFilter;
    Sensor sensor;

    @Override
    public void onAudioFloatingStateChange(final int state, final long time, final boolean isPlaying, final String title) {
        final PageDialog menu = getMenu();
        ViewGroup viewGroup = menu.getFloatingLayout();
        final AudioFloatingWindowView floatingView = (AudioFloatingWindowView) ViewFinder.find(viewGroup,
                R.id.img_audio_floating_container);
        final TextView jumpView = (TextView) ViewFinder.find(viewGroup, R.id.tts_jump);
        final TextView tipView = (TextView) ViewFinder.find(viewGroup, R.id.tv_tts_tip);
        menu.updateLayout();
        // Once the end page is set up, the whole floating group is hidden and the jump view is
        // left as it was.
        if (endPageInitialized) {
            viewGroup.setVisibility(View.GONE);
            return;
        }
        // Each call first resets the jump view to a 52dp square icon with no text. A previous call
        // may have turned the same view into the wider text button, and without this reset it
        // would stay that way.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) jumpView.getLayoutParams();
        layoutParams.width = YWCommonUtil.dpToPx(52.0F);
        layoutParams.height = layoutParams.width;
        jumpView.setMinWidth(layoutParams.width);
        jumpView.setBackgroundResource(R.drawable.ajm);
        jumpView.setText("");
        jumpView.setPadding(0, 0, 0, 0);
        jumpView.setVisibility(View.VISIBLE);
        if (TtsManager.getInstance().isPlaying()) {
            if (floatingView != null)
                BookCoverUtil.updateAudioFloating(state, this, floatingView, time, isPlaying, title);

            // The text-button mode applies only while TTS is reading this very book and the spoken
            // range is off screen. It is sized to its content, 48dp high, with 24dp padding on
            // each side.
            if (TtsFacade.myFacade().isTtsMode() && TtsManager.getInstance().isBookBound(book)) {
                if (isTtsRangeVisible(TtsManager.getInstance().getInputHolder())) {
                    jumpView.setVisibility(View.GONE);
                } else {
                    layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    layoutParams.height = YWCommonUtil.dpToPx(48.0F);
                    jumpView.setMinWidth(layoutParams.height);
                    jumpView.setBackgroundResource(R.drawable.b8);
                    jumpView.setText(getString(R.string.a6n));
                    jumpView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.uo));
                    jumpView.setPadding(YWCommonUtil.dpToPx(24.0F), 0, YWCommonUtil.dpToPx(24.0F), 0);
                }
                tipView.setVisibility(View.GONE);
            } else {
                // The TTS tip is shown at most once, because markShown is recorded here. It
                // appears only while the menu is showing.
                if (!AppConfigTimestamp.TtsTip.isShown() && menu.isShowing()) {
                    tipView.setVisibility(View.VISIBLE);
                    AppConfigTimestamp.TtsTip.markShown();
                }
            }
        } else if (AudioBookPlayer.playingInfo != null) {
            if (floatingView != null)
                BookCoverUtil.updateAudioFloating(state, this, floatingView, time, isPlaying, title);
            if (!AppConfigTimestamp.TtsTip.isShown() && menu.isShowing()) {
                tipView.setVisibility(View.VISIBLE);
                AppConfigTimestamp.TtsTip.markShown();
            }
        } else {
            if (floatingView != null) {
                floatingView.setVisibility(View.GONE);
            }
            if (!AppConfigTimestamp.TtsTip.isShown() && menu.isShowing()) {
                tipView.setVisibility(View.VISIBLE);
                AppConfigTimestamp.TtsTip.markShown();
            }
        }
        jumpView.setOnClickListener(new BookstoreClickListener() {
            @Override
            public void onClick(View v) {
                // The button's mode is read back from its displayed text. Any change to the
                // R.string.a6n text or to how it is set above must stay identical here, or clicks
                // fall through to voice reading.
                if (TextUtils.equals(jumpView.getText().toString(), getString(R.string.a6n))) {
                    startTtsReading(true);
                    BookCore bookCore = mBookpage.getBookCore();
                    if (bookCore instanceof OnlineBookCore) {
                        if (((OnlineBookCore) bookCore).isBuying()) {
                            mBookpage.switchToPage(false, 500);
                        }
                    }
                } else {
                    if (LoginManager.isLoggedIn()) {
                        startVoiceReading();
                    } else {
                        setLoginNextTask(new LoginCallback() {
                            @Override
                            public void onResult(int errStatus) {
                                // Only errStatus 1 is treated as a successful login. Any other
                                // result drops the pending voice reading.
                                if (errStatus == 1) {
                                    startVoiceReading();
                                }
                            }
                        });
                        startLogin();
                    }
                }
            }
        });
    }

    /**
     * cid 转换成 ccid
     */
    @Override
    public long toCcid(int cid) {
        // -1 means no online tag is available, so no mapping can be done.
        if (onlineReadManager != null && onlineReadManager.getOnlineTag() != null) {
            return OnlineTagDbHelper.getCcid(onlineReadManager.getOnlineTag(), cid);
        }
        return -1;
    }

    public List<Long> toCcidList(List<Integer> cidList) {
        List<Long> ccidList = new ArrayList<Long>();
        if (cidList != null && !cidList.isEmpty()) {
            int len = cidList.size();
            for (int i = 0; i < len; i++) {
                Integer val = cidList.get(i);
                if (val != null) {
                    long cid = toCcid(val);
                    // Null entries and results of 0 or below are dropped. The output can therefore
                    // be shorter than the input, and positions do not line up.
                    if (cid > 0) {
                        ccidList.add(cid);
                    }
                }
            }
        }
        return ccidList;
    }

    /**
     * ccid 转换成 cid
     */
    @Override
    public int tocid(long ccid) {
        if (onlineReadManager != null && onlineReadManager.getOnlineTag() != null) {
            return OnlineTagDbHelper.getCid(onlineReadManager.getOnlineTag(), ccid);
        }
        return -1;
    }

    public List<Integer> toCidList(List<Long> ccidList) {
        List<Integer> cidList = new ArrayList<Integer>();
        if (ccidList != null && !ccidList.isEmpty()) {
            int len = ccidList.size();
            for (int i = 0; i < len; i++) {
                Long val = ccidList.get(i);
                if (val != null) {
                    int cid = tocid(val);
                    // Null entries and non-positive cids are dropped, so indices between the input
                    // and output lists do not correspond.
                    if (cid > 0) {
                        cidList.add(cid);
                    }
                }
            }
        }
        return cidList;
    }


    private void shouldShowBuyPrompt(StateFlags firstChapter) {
        // Both flags start false and stay false unless this is an online chapter read backed by a
        // BookFileParser. loaded becomes true when the current chapter is not in the first file,
        // and visible when it is not in the last.
        firstChapter.loaded = false;
        firstChapter.visible = false;
        if (QRBook.isOnlineChapterRead(readType) && (bookParser instanceof BookFileParser)) {
            MultiFile multiFile = ((BookFileParser) bookParser).getMultiFile();
            if (multiFile != null && !multiFile.isFirstFile(getCurrentChapterIndex())) {
                firstChapter.loaded = true;
            }
            if (multiFile != null && !multiFile.isLastFile(getCurrentChapterIndex())) {
                firstChapter.visible = true;
            }
        }
    }


    private String getChapterName(int cid) {
        String chapterName;
        // Precondition: bookParser must be a BookFileParser with a MultiFile, since it is cast
        // without a check.
        BookFileParser bookFileParser = (BookFileParser) bookParser;
        OnlineChapter chapterInfo = (OnlineChapter) bookFileParser.getMultiFile().getChapterInfo(cid);
        if (chapterInfo != null) {
            chapterName = chapterInfo.getChapterName();
        } else {
            // Fallback name built from the number, for example cid 12 gives "第12章".
            chapterName = "第" + cid + "章";
        }
        return chapterName;
    }





    @Override
    protected void onStart() {
        // The time-log splits bracket super.onStart so its cost is measured.
        ReaderApplication.timeLog.addSplit("ReaderPageActivity onStart s");
        super.onStart();
        CrashReport.setUserSceneTag(this, 193864);
        ReaderApplication.timeLog.addSplit("ReaderPageActivity onStart e");
    }

    @Override
    public String getDynamicPageId() {
        String jumpPageId = getIntent().getStringExtra("KEY_JUMP_PAGEDID");
        // An empty extra, or the literal text "null" in any case, counts as missing. The book's
        // net id is tried next, and the "fileid" extra after that if the id is empty or "0". If
        // book is null, the extra is returned as it came.
        if (TextUtils.isEmpty(jumpPageId) || "null".equals(String.valueOf(jumpPageId).toLowerCase())) {
            QRBook qrBook = book;
            if (qrBook != null) {
                jumpPageId = String.valueOf(qrBook.getBookNetId());
                if (TextUtils.isEmpty(jumpPageId) || "0".equals(jumpPageId)) {
                    jumpPageId = getIntent().getStringExtra("fileid");
                }
            }
        }
        return jumpPageId;
    }

    @Override
    public void onResume() {
        adPending = false;
        // The callback is removed before posting, so only one touch-end runnable is pending at a
        // time, 500 ms after resume.
        mHandler.removeCallbacks(mTouchEndRunnable);
        mHandler.postDelayed(mTouchEndRunnable, 500);
        lastPayTime = System.currentTimeMillis();
        ReaderApplication.timeLog.addSplit("ReaderPageActivity onResume s");
        super.onResume();

        // setFirstOpen(true) makes this branch run once, so lastReadTime is set only on the first
        // open with a pending feed.
        if (FeedLoader.getInstance().hasPendingFeed() && !AppConfigTimestamp.Feed.isFirstOpen()) {
            lastReadTime = System.currentTimeMillis();
            AppConfigTimestamp.Feed.setFirstOpen(true);
        }
        StatusBarHelper.applyStatusBar(this);
        mBookpage.getTopPage().setRunInBackground(false);
        isActive = true;
        AdHelper.get().refresh();
        BookCoverUtil.attachActivity(this);
        BookCoverUtil.resumeActivity(this);
        ReaderApplication.timeLog.addSplit("ReaderPageActivity onShow s");
        startReaderServices();
        ReaderApplication.timeLog.addSplit("ReaderPageActivity onShow e");
        StatisticsManager.getInstance().onEvent("event_reader", null);
        RDM.stat("event_reader_rdm_resume", null, ReaderApplication.getApplicationImp());
        hardCoverLoginPending = false;
        mHandler.sendEmptyMessageDelayed(1243, 100);

        // 距上次显示超过五分钟时刷新在线章节
        long currTime = System.currentTimeMillis();
        // The first resume only records the time. Later resumes act only when more than 5 * 60 *
        // 1000 = 300000 ms have passed, and only then move lastShowTime forward, so the gap is
        // counted from the last refresh check rather than from the last resume. With resumes at 0,
        // 3 and 6 minutes, only the one at 6 minutes passes.
        if (lastShowTime > 0 && currTime - lastShowTime > 5 * 60 * 1000) {
            lastShowTime = currTime;
            if (onlineChapterManager != null) {
                if (!NetworkUtil.isNetworkConnected(getApplicationContext())) {
                    onlineChapterManager.refresh(mHandler);
                }
            }
        } else if (lastShowTime <= 0) {
            lastShowTime = currTime;
        }


        ReaderApplication.timeLog.addSplit("ReaderPageActivity onResume e");
        if (mReadPageHelper2 != null) {
            mReadPageHelper2.resume();
        }
        // The floating-window refresh reads the menu's layout, so it waits until the book is
        // parsed and both the bottom bar and toolbar exist.
        if (bookParser != null && bookParser.isLoaded() && isMenuReady()) {
            onAudioFloatingStateChange(3, AudioFloatingState.getInstance().getProgress(),
                    AudioFloatingState.getInstance().isPlaying(), AudioFloatingState.getInstance().getTitle());
        }
        registerDeeplinkIdleHandler();
        listenTimeUpload(true);
        AppConfigTimestamp.ConfigSwitch.setEnabled(false);
        refreshReadState(false);

        if (AppConfigTimestamp.ReadSetting.isEnabled() && !mBookpage.getTopPage().getAnimationProvider().isAnimating()) {
            mBookpage.getPageLayers().getHandler().sendEmptyMessage(80000003);
        }
        notifyLayersStop();

        readTimeMissionView.startReadTimer(true);
        long bookNetId = getBookNetID();
        // The mission is started before it is resumed for the same book id.
        ReadTimeMissionManager.startMission(bookNetId);
        ReadTimeMissionManager.resumeMission(bookNetId, false);
        if (fixedBottomView != null) {
            fixedBottomView.refresh();
        }
    }

    private boolean isMenuReady() {
        // The menu counts as ready only when both the bottom bar and the toolbar exist.
        if (bottomBar != null && pageToolbar != null) {
            return true;
        }
        return false;
    }

    private void registerDeeplinkIdleHandler() {
        // Returning false removes the idle handler after one run, so the deeplink is handled once
        // the main queue goes idle after this resume. Each resume adds a fresh one. Exceptions are
        // swallowed so a bad deeplink cannot crash the reader.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                try {
                    DeeplinkHelper.handle(ReaderPageActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        });
    }

    private void handleBookFreeCode() {
        // The flag is set on every path, so the code from the launch intent is handled at most
        // once per activity instance. An empty code also counts as handled.
        if (bookFreeCodeHandled) {
            return;
        }

        String code = launchIntent.getStringExtra("book_free_code");
        if (TextUtils.isEmpty(code)) {
            bookFreeCodeHandled = true;
            return;
        }

        if (LoginManager.isLoggedIn()) {
            showLimitFreeCode(code);
        } else {
            // When not logged in, the code travels to mHandler in message.obj instead of being
            // redeemed here.
            Message message = Message.obtain();
            message.what = 300040;
            message.obj = code;
            mHandler.sendMessage(message);
        }

        bookFreeCodeHandled = true;
    }

    private void showLimitFreeCode(String code) {
        LimitFreeCodeHelper.redeem(code, new LimitFreeCodeHelper.Callback() {
            @Override
            public void onSuccess(final LimitFreeResult result) {
                // The toast is posted to the UI thread whichever thread the redeem callback
                // arrives on.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        ReaderToast.makeText(ReaderPageActivity.this, result.tip, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onError(final String message, Exception e) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        ReaderToast.makeText(ReaderPageActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    private boolean shouldInterceptBack() {
        // With no popup showing, back is always intercepted. Otherwise the popup decides.
        if (backPopup != null && backPopup.isShowing()) {
            return backPopup.handleBackPress();
        }
        return true;
    }

    private void startReaderServices() {
        resumeReadingTime();

        if (DebugConfig.enabled) {
            BookCoverUtil.applyWindowFlags(this, false);
        }

        if (null != onlineReadManager) {
            onlineReadManager.setOnlineListener(getOnlineListener());
        }
        try {
            Bundle mBundle = getIntent().getExtras();
            String fileName = null;
            if (mBundle != null) {
                fileName = mBundle.getString("filename");
            }
            if (fileName != null && BookFileUtils.isLocalBookFile(fileName)) {
                // Local book files use setScreenOrientation(1), while other books use the saved
                // orientation.
                setScreenOrientation(1);
            } else {
                setRequestedOrientation(AppConfigTimestamp.screenOrientation);
            }
            // This sits inside the try, so a failure here or in the orientation calls is logged
            // without stopping the rest of startup.
            registerReceiver(batteryReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            AppConfigTimestamp.ReaderConfig.init(getApplicationContext());
            int cutHeight = BookCoverUtil.getCutoutHeight(getApplicationContext(), false);
            // A negative cutout height goes to the window-flag path, and any other height is bound
            // through PageBinder. Throwable is caught so a binding failure does not abort the
            // stats upload.
            if (cutHeight < 0) {
                BookCoverUtil.setWindowFlags(getWindow(), true);
            } else {
                try {
                    PageBinder.bind(cutHeight, getHandler(), this);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
            CommStatUploader mCommStatUploader = new CommStatUploader(getApplicationContext());
            mCommStatUploader.upload();
        } catch (Exception e) {
            e.printStackTrace();
        }
        adTimer = new Timer();
        int adPollPeriod = 10;
        // This is a one-shot delay of 10 * 60 * 1000 = 600000 ms, not a repeating schedule.
        adTimer.schedule(new AdPollTask(), adPollPeriod * 60 * 1000);
        adTimer2 = new Timer();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // 夜间时段监听环境光线
        if (((hour >= 22 && hour < 24) || (hour >= 0 && hour <= 5))
                && !DebugConfig.enabled
                && AppConfigTimestamp.ReadSetting.isNightModeAllowed(getApplicationContext())) {
            try {
                SensorManager sm = (SensorManager) getSystemService(SENSOR_SERVICE);
                sensor = sm.getDefaultSensor(Sensor.TYPE_LIGHT);
                sm.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
            } catch (Exception e) {
            }
        }
        cloudManager.start();

        // The same receiver is registered twice, once for each action, so it receives both
        // download success and failure.
        LocalBroadcastManager.getInstance(this).registerReceiver(chapterDownloadReceiver, new IntentFilter("com.xx.reader.chapter.DownloadSucess"));
        LocalBroadcastManager.getInstance(this).registerReceiver(chapterDownloadReceiver, new IntentFilter("com.xx.reader.chapter.DownloadFailed"));
        try {
            // 分享完之后的反馈
            registerReceiver(shareReceiver, new IntentFilter("com.xx.reader.share.respon"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (batDownloadBuyView != null && batDownloadBuyView.getVisibility() == View.VISIBLE) {
            batDownloadBuyView.refresh();
        }

    }

    public void resumeReadingTime() {
        mPageFooter.resumeTime();
    }

    /**
     * 上报日活相关内容，每天一次
     */
    private void reportDailyActiveCount() {
        Context context = this.getApplicationContext();
        Calendar calendar = Calendar.getInstance();
        int today = calendar.get(Calendar.DAY_OF_YEAR);
        int lastday = AppConfigTimestamp.ReaderConfig.getLastDay(context);
        // DAY_OF_YEAR falls back after the year rolls over, for example stored 365 and today 1. In
        // that case only the new day is saved and nothing is reported.
        if (today < lastday) {
            AppConfigTimestamp.ReaderConfig.saveToday(context);
            return;
        }
        // Same day means the report was already sent.
        if (today == lastday) {
            return;
        }
        AppConfigTimestamp.ReaderConfig.saveToday(context);
        // readType 1 is counted as online reading, and every other type goes to the general
        // counter.
        if (readType == 1) {
            RDM.stat("event_report_reader_online_count", true, 0, 0, null, false, true, context);
        } else {
            RDM.stat("event_report_reader_all_count", true, 0, 0, null, false, true, getApplicationContext());
        }
    }

    private class AdPollTask extends TimerTask {
        @Override
        public void run() {
            // Only the first item for this ad position is used. Its status is set to 0 and saved
            // before the message is posted.
            List<AdvItem> items = AdvManager.getInstance(getApplicationContext()).getAdvList("100101");
            if (items != null && items.size() > 0) {
                AdvItem item = items.get(0);
                if (item != null) {
                    item.setStatus(0);
                    AdvManager.getInstance(getApplicationContext()).update(item);
                    // This runs on the Timer thread, so the UI work is handed to mHandler. The
                    // hide message follows 15 seconds later on adTimer2.
                    Message msg = mHandler.obtainMessage();
                    msg.obj = item;
                    msg.what = 1208;
                    mHandler.sendMessage(msg);
                    adTimer2.schedule(new AdHideTask(), 15 * 1000L);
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

    private class StateFlags {
        boolean loaded;
        boolean visible;
    }
}
