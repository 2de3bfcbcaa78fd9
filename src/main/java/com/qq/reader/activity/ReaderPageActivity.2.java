package com.qq.reader.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.qq.reader.ad.view.AdFeedbackDialog;
import com.qq.reader.appconfig.AppConfigTimestamp;
import com.qq.reader.appconfig.AppSwitch;
import com.qq.reader.common.config.ReaderStatus;
import com.qq.reader.common.db.handle.DbCallback;
import com.qq.reader.common.drm.DrmManager;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.mission.ReadTimeListener;
import com.qq.reader.common.mission.readtime.ReadTimeMissionManager;
import com.qq.reader.common.receiver.BaseBroadcastReceiver;
import com.qq.reader.common.screenadaptation.adapter.ScreenAdapterListener;
import com.qq.reader.common.utils.DecoUtils;
import com.qq.reader.common.utils.NotificationHelper;
import com.qq.reader.common.utils.PushStatusUtils;
import com.qq.reader.common.utils.ReadPageCallback;
import com.qq.reader.common.utils.ReadPageCallbackManager;
import com.qq.reader.common.utils.ScreenModeUtils;
import com.qq.reader.component.download.task.DownloadServices;
import com.qq.reader.component.download.task.TaskStateListener;
import com.qq.reader.component.download.task.state.TaskStateEnum;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.cservice.adv.AdManager2;
import com.qq.reader.cservice.adv.AdvBannerView;
import com.qq.reader.cservice.adv.AdvItem;
import com.qq.reader.cservice.adv.AdvManager;
import com.qq.reader.cservice.buy.listener.BuyListener;
import com.qq.reader.cservice.cloud.CloudSyncHelper;
import com.qq.reader.cservice.download.book.BookDownloadListener;
import com.qq.reader.cservice.download.book.DownloadBookManager;
import com.qq.reader.cservice.download.book.DownloadBookService;
import com.qq.reader.cservice.onlineread.OnlineReadConfig;
import com.qq.reader.cservice.onlineread.OnlineReadTask;
import com.qq.reader.cservice.onlineread.OnlineTag;
import com.qq.reader.login.client.api.LoginClientConstant;
import com.qq.reader.module.readpage.business.chapterbuy.helper.ChapterBuyHelper;
import com.qq.reader.module.readpage.business.paypage.PayPageController;
import com.qq.reader.module.readpage.readerui.PageFooter;
import com.qq.reader.module.readpage.readerui.ReaderPageSwither;
import com.qq.reader.module.readpage.readerui.theme.ReaderUiListener;
import com.qq.reader.module.readpage.readerui.theme.ThemeManager;
import com.qq.reader.module.rookie.data.RookieInfo;
import com.qq.reader.module.rookie.presenter.RookiePresenter;
import com.qq.reader.module.tts.listener.TtsStartListener;
import com.qq.reader.module.tts.manager.TtsManager;
import com.qq.reader.module.worldnews.listener.WorldNewsListener;
import com.qq.reader.plugin.PluginHelper;
import com.qq.reader.plugin.audiobook.core.AudioBookActions;
import com.qq.reader.plugin.audiobook.core.AudioPlayerClient;
import com.qq.reader.plugin.tts.TtsFacade;
import com.qq.reader.readengine.fileparse.BookFileParser;
import com.qq.reader.readengine.fileparse.BookParser;
import com.qq.reader.readengine.kernel.epublib.EpubBookParser;
import com.qq.reader.readengine.model.QRBook;
import com.qq.reader.utils.config.ReaderConfigCache;
import com.qq.reader.view.BookmarkView;
import com.qq.reader.view.FlipContainerLayout;
import com.qq.reader.view.HelpScrollLayout;
import com.qq.reader.view.MoreSettingDialog;
import com.qq.reader.view.PageDialog;
import com.qq.reader.view.PageFixedBottomView;
import com.qq.reader.view.PageListener;
import com.qq.reader.view.PageToolbar;
import com.qq.reader.view.ToastView;
import com.qq.reader.view.dialog.DialogHelper;
import com.qq.reader.view.web.WebCallback;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.rdm.RDM;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.component.task.ordinal.ReaderLongTask;
import com.ixlefen.pagebenchmark.PageBenchmark;
import com.ixlefen.readbase.position.ReadPosition;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

/**
 * 阅读页Activity (ReaderPageActivity)
 */

public class ReaderPageActivity extends ReaderBaseActivity implements
        ServiceConnection, SensorEventListener, DbCallback, DrmManager.DrmListener,
        ScreenAdapterListener, ReadPageCallback,
        BuyListener, BookDownloadListener,
        PayPageController.PayPageListener, ReaderPageSwither.PageSwitchListener, WorldNewsListener,
        PageListener.Listener, DialogHelper.DialogListener, WebCallback {
    public static boolean isReading;
    private MoreSettingDialog moreSettingDialog;
    private BroadcastReceiver networkReceiver;
    private BroadcastReceiver audioBookReceiver;
    private BroadcastReceiver batteryReceiver;
    private BroadcastReceiver adActionReceiver;
    private BroadcastReceiver decoBgReceiver;
    private IntentFilter intentFilter;
    private CloudSyncHelper cloudManager;
    private Intent launchIntent;
    private int mCurrentAdvIndex;
    private int pageHeight;
    private int lastDisplayMode;//近一次界面显示模式
    private FlipContainerLayout flipContainer;
    private ReaderConfigCache dataCache;
    private AdManager2 adManager;
    private AdManager2.AdSlot adLoader;
    private AdvBannerView adManager2;//广告布局
    private ToastView balanceDialog;
    private long advShowTime;
    private TtsStartListener ttsListener;
    private PluginHelper pluginLoader;
    private ChapterBuyHelper chapterBuyHelper;
    private Runnable guideRunnable;
    private PageToolbar bubbleView;
    public PageFooter mPageFooter;
    private OnlineReadTask onlineReadManager;
    private PageDialog bottomBar;
    private PageFixedBottomView fixedBottomView;
    private volatile BookParser bookParser;
    private HelpScrollLayout helpScrollLayout;
    private QRBook book;
    private BookmarkView bookmarkView;
    private final String pageTag;
    private int select;
    public ReaderPageSwither mBookpage;
    private boolean bookChanged;
    volatile boolean isActive;
    private BroadcastReceiver batteryListener;
    private BroadcastReceiver loginClientReceiver;
    private final int errorCode;
    private boolean hasFocusedOnce;
    Sensor sensor;
    private int readType;
    private DownloadBookManager downloadManager;
    private boolean isChapterReady;
    private final PageBenchmark pageBenchmark;
    private int lastChapterId;
    private boolean endPageInitialized;
    private final ReaderUiListener pageColorHelper;
    private long adLayerLastShowTime;
    boolean isCloudSyncing;
    private final ReadTimeListener mReadTimeListener;
    private TaskStateListener downloadCallback;

    // 取出广告并定时隐藏
    private class AdShowTask extends TimerTask {
        @Override
        public void run() {
            // Only the first item of the list is used. Its status is written back as 0 before
            // message 1208 hands it to mHandler. A null or empty list posts nothing and schedules
            // no hide.
            List<AdvItem> advList = AdvManager.getInstance(ReaderPageActivity.this.getApplicationContext())
                    .getAdvList("100101");
            if (advList != null && advList.size() > 0) {
                AdvItem advItem = advList.get(0);
                if (advItem != null) {
                    advItem.setStatus(0);
                    AdvManager.getInstance(ReaderPageActivity.this.getApplicationContext()).updateAdv(advItem);
                    Message msg = ReaderPageActivity.this.mHandler.obtainMessage();
                    msg.obj = advItem;
                    msg.what = 1208;
                    ReaderPageActivity.this.mHandler.sendMessage(msg);
                    // Each posted item queues exactly one AdHideTask on adTimer2, 15000 ms (15 s)
                    // later.
                    ReaderPageActivity.this.adTimer2.schedule(new AdHideTask(), 15000L);
                }
            }
        }
    }

    private class AdHideTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer thread, so it only posts message 1209 and leaves the work to
            // mHandler.
            Message msg = ReaderPageActivity.this.mHandler.obtainMessage();
            msg.what = 1209;
            ReaderPageActivity.this.mHandler.sendMessage(msg);
        }
    }

    private class FlagPair {
        boolean first;
        boolean second;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The config cache is read before super.onCreate, so endPageInitialized is already set
        // while the base class initialises.
        dataCache = ReaderConfigCache.getInstance();
        endPageInitialized = dataCache.isEnabled();
        // The time log is reset first so the splits through onCreate cover this launch only.
        ReaderApplication.timeLog.reset();
        ReaderApplication.timeLog.addSplit("ReaderPageActivity onCreate");
        super.onCreate(savedInstanceState);
        pageBenchmark.start();
        ReaderApplication.timeLog.addSplit("super ReaderPageActivity onCreate");
        // 设置是否显示黑色遮罩
        setIsShowNightMask(false);
        // 关闭右滑返回
        setSwipeBackEnable(false);
        ttsListener = new TtsStartListener() {

            @Override
            public boolean tryStartTts() {
                // Returns false when TTS belongs to another book, leaving the caller to handle it.
                // For this book it moves the page to the TTS position and closes all panels.
                if (!TtsManager.getInstance().isCurrentBook(book)) {
                    return false;
                }
                handleTtsPlayback();
                dismissAllPanels();
                return true;
            }
        };
        TtsManager.getInstance().addStartListener(ttsListener);
        //获得下载管理器
        downloadManager = (DownloadBookManager) DownloadServices.getService(DownloadBookService.class);
        // DownloadServices may return null. Then no task listener is added and the background init
        // below is skipped as well.
        if(downloadManager != null){
        	downloadManager.addTaskListener(TaskStateEnum.values(), downloadCallback);
        }
        advShowTime = System.currentTimeMillis();
        pluginLoader = PluginHelper.getInstance();
        
        // A failure here is only logged and creation goes on, so readType keeps its earlier value.
        try {
            detectBookType();
        } catch (Exception e) {
            Logger.e("ReadPageLog", Logger.formatLogMsg("onCreate", "readerpage getBookTypeFromIntent", "exception :" + e.toString()));
        }
           
        
        isChapterReady = LoginManager.isLoggedIn();
        hasFocusedOnce = false;
        OnlineReadConfig.readPageActive = true;
        // This reads the stored full-screen flag before initReaderSettings overwrites it with
        // true. So mCurrentAdvIndex reflects the setting from before this launch.
        mCurrentAdvIndex = AppConfigTimestamp.ReadConfig.isFullScreen(ReaderPageActivity.this.getApplicationContext()) ? 1024
                : 0;

        // This forces full-screen and immersive mode, turns auto-read off and sets page mode 1 in
        // saved config. It runs before pageHeight, lastDisplayMode and initView read config.
        initReaderSettings();
        // pageHeight holds only 1 or 0 here, the header flag, not a measurement.
        pageHeight = AppConfigTimestamp.UserConfig.isShowHeader(ReaderPageActivity.this.getApplicationContext()) ? 1 : 0;

        setAdLoading(AppConfigTimestamp.ReadConfig.isFirstRead(ReaderPageActivity.this.getApplicationContext()));

        ReaderStatus.setGuideShowing(false);

        lastDisplayMode = AppConfigTimestamp.ReadConfig.getDisplayMode(ReaderPageActivity.this
                .getApplicationContext());
        ReaderApplication.timeLog.addSplit("ReaderPageActivity initView start");
        initView();
        ReaderApplication.timeLog.addSplit("ReaderPageActivity initView end");
        applyReaderSettings();
        ReaderApplication.timeLog.addSplit("ReaderPageActivity initFromUserConfig end");
		// 读取当前电量
		try {
			// A null receiver returns the sticky ACTION_BATTERY_CHANGED intent without registering
			// anything. This gives the footer a value at once. A null result is absorbed by the
			// catch. Scale defaults to 100, so a missing scale extra reads the level as a percent,
			// e.g. 57 of 100.
			Intent batteryStatus = registerReceiver(null,new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL,0);
			int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE,100);
			mPageFooter.updateBattery(level, scale);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This receiver and intentFilter are only built in onCreate; onCreate does not register
		// them.
		batteryReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
					int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL,0);
					int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE,100);
					mPageFooter.updateBattery(level, scale);
				}
			}
		};
		intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		  
		//初始化同步管理器
		cloudManager = new CloudSyncHelper(ReaderPageActivity.this.getApplicationContext(), mHandler, 1);
		// 设置统计参数
		setStatPageName("readerpage");
		// 开启硬件加速
		if (AppSwitch.isHardwareAccelerated()) {
			// 16777216 is 0x01000000, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED. It is
			// passed as both flags and mask, so only that bit changes.
			getWindow().setFlags(16777216, 16777216);
		}
		launchIntent = this.getIntent();
		//在后台线程处理耗时的操作
        ReaderTaskHandler.getInstance().addTask(new ReaderLongTask() {
            @Override
            public void run() {
                super.run();
                if(downloadManager!=null) {
                downloadManager.init(ReaderPageActivity.this.getApplicationContext());
                }
                preLoadData();
            }
        });

		ReadPageCallbackManager.getInstance().addCallback(this);
		ReaderApplication.timeLog.addSplit("ReaderPageActivity oncreate end");
		ScreenModeUtils.initReaderPageBezelLess(this,mPageFooter);
		registerDecoReceiver();
        registerAudioBookReceiver();
        registerAdReceiver();

        chapterBuyHelper = new ChapterBuyHelper(this);

        // Registration failures are printed and ignored so onCreate still completes.
        // batteryListener receives the two login-state actions here.
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.xx.reader.loginok");
            intentFilter.addAction("com.xx.reader.login.out");
            registerReceiver(batteryListener, intentFilter);

            IntentFilter intentFilter2 = new IntentFilter();
            intentFilter2.addAction(LoginClientConstant.REMOTE_LOGOUT_ACTION);
            registerReceiver(loginClientReceiver, intentFilter2);
        } catch (Exception e) {
            e.printStackTrace();
        }

		// 阅读时长任务初始化
		ReadTimeMissionManager.setReaderOpen(true);
		// The reader-open and reading-book flags are set before the first read-time query. The
		// young-mode receiver repeats the same query with 0L.
		ReadTimeMissionManager.setReadingBook(getBookNetID(), true);
		ReadTimeMissionManager.queryReadTime(0L, mReadTimeListener);
		if (PushStatusUtils.needReport(ReaderApplication.getApplicationImp())) {
			Map<String, String> params = new HashMap<String, String>();
			// "1" when notifications are enabled for the app, otherwise "0". This is sent only
			// when needReport returns true.
			params.put("origin", NotificationHelper.isNotificationEnabled(ReaderApplication.getApplicationImp())?"1":"0");
			RDM.statImmediately("event_push_status", params, this);
		}

		registerYoungerModeReceiver();
        ThemeManager.getInstance().addListener(this.pageColorHelper);
    }

    /**
     * Posts message 1268 only when a guide config exists and the stored show count has not passed
     * showLimit. The test is a strict ">", so a count equal to showLimit still schedules. Nothing
     * is posted unless isCloudSyncing or isAfterCloudSync is true.
     */
    private void scheduleGuideTimer(boolean isAfterCloudSync){
        RookieInfo c = RookiePresenter.getInstance()
                .getRookieInfo(47, "p9");
        if (c == null) {
            return;
        }
        int showCount = c.config.showLimit;
        if (AppConfigTimestamp.UserConfig.getGuideShowCount() > showCount){
            return;
        }

        long curTime = System.currentTimeMillis();
        // deadline is in seconds and is turned into milliseconds. For example, 2000 s gives
        // 2,000,000 ms.
        long targetTime = c.config.deadline * 1000L;

        // A deadline less than 86,400,000 ms (one day) away gives a show time of now + 180,000 ms
        // (3 min). This includes a deadline already in the past. A later deadline is used as the
        // show time itself. adLayerLastShowTime changes only when isAfterCloudSync is true;
        // otherwise its earlier value is reused.
        if (targetTime - curTime < 86400000L) { // 距离目标时间少于1天
            if (isAfterCloudSync) {
                adLayerLastShowTime = curTime + 180000L; // 3分钟后显示
            }
        } else {
            if (isAfterCloudSync) {
                adLayerLastShowTime = targetTime;
            }
        }
        if (isCloudSyncing || isAfterCloudSync) {
            guideRunnable = new Runnable() {
                @Override
                public void run() {
                    Message msg = mHandler.obtainMessage(1268);
                    mHandler.sendMessage(msg);
                }

            };
            // The delay never drops below 1000 ms. For example, a show time 400 ms away or already
            // past still waits 1 s.
            getHandler().postDelayed(guideRunnable, Math.max(1000L, adLayerLastShowTime - curTime));
        }
    }

    /**
     * Acts only once a guide runnable exists. Setting isCloudSyncing to true lets a later
     * scheduleGuideTimer(false) schedule the guide again.
     */
    private void cancelGuideTimer() {
        if (guideRunnable != null) {
            isCloudSyncing = true;
            getHandler().removeCallbacks(guideRunnable);
        }
    }

	private void initReaderSettings() {
		applyDisplaySettings();
		AppConfigTimestamp.ReadConfig.setAutoRead(this, false);
		AppConfigTimestamp.ReadConfig.setPageMode(this, 1);
	}

	private boolean isSpecialBookType() {
		try {
			// Any exception along this chain reads as false, so ads stay off until the book core
			// is available.
			return mBookpage.getBookCore().getBook().getBookType() == 2;
		} catch (Exception e) {
			return false;
		}
	}

    /**
     * 更新朗读状态并上报收听时长
     */
	public void listenTimeUpload(boolean isStart){
	    // isReading is static and shared by every instance. TTS time is uploaded only while
	    // playing. The audio service sync runs whenever the service is set, and a RemoteException
	    // is only printed.
	    isReading = isStart;
        if (TtsFacade.myFacade().isPlaying()) {
            TtsManager.getInstance().uploadListenTime();
        }
        try {
            if(AudioPlayerClient.service != null)
                AudioPlayerClient.service.syncListenTime();
        }catch(RemoteException e){
            e.printStackTrace();
        }
    }

	// 注册少年模式开关状态变化广播
    private void registerYoungerModeReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("broadcast_younger_mode_change");
        // This receiver is registered on the context, unlike the three receivers on
        // LocalBroadcastManager. It has to be removed with unregisterReceiver, not through
        // LocalBroadcastManager.
        networkReceiver = new BaseBroadcastReceiver() {
            @Override
            public void onReceiveBroadcast(Context context, Intent intent) {
                if (intent == null) {
                    return;
                }

                String action = intent.getAction();
                if (TextUtils.equals(action, "broadcast_younger_mode_change")) {
                    startAdFreeCountdown();
                    ReadTimeMissionManager.queryReadTime(0L, mReadTimeListener);
                }
            }
        };
        registerReceiver(networkReceiver, intentFilter);
    }

    private void registerAudioBookReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AudioBookActions.ACTION_AUTO_PAY_CHANGED);
        audioBookReceiver = new BaseBroadcastReceiver() {
            @Override
            public void onReceiveBroadcast(Context context, Intent intent) {
                if (intent == null) {
                    return;
                }

                String action = intent.getAction();
                if (TextUtils.equals(action, AudioBookActions.ACTION_AUTO_PAY_CHANGED)) {
                    if (onlineReadManager == null) {
                        return;
                    }
                    OnlineTag onlineTag = onlineReadManager.getOnlineTag();
                    if (onlineTag == null) {
                        return;
                    }
                    boolean previousAutoPay = onlineTag.isAutoPay();
                    // The extra defaults to the current value, so a broadcast without "auto_pay"
                    // leaves the tag unchanged.
                    boolean autoPay = intent.getBooleanExtra("auto_pay", previousAutoPay);
                    onlineTag.setAutoPay(autoPay);
                    Logger.d("AUTO_PAY", "onReceiveBroadcast: autoPay: " + autoPay);
                }
            }
        };
        // Registered on LocalBroadcastManager, so only broadcasts sent in this process through it
        // arrive.
        LocalBroadcastManager.getInstance(this).registerReceiver(audioBookReceiver, intentFilter);
    }


    private void registerDecoReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("BROADCAST_DECO_READING_BG_UPDATE");
        decoBgReceiver = new BaseBroadcastReceiver() {
            @Override
            public void onReceiveBroadcast(Context context, Intent intent) {
                if ("BROADCAST_DECO_READING_BG_UPDATE".equals(intent.getAction())) {
                    // Resources are refreshed only when the deco plugin is ready. The popup
                    // refresh and style change run either way.
                    if(DecoUtils.isPluginReady()) {
                        pluginLoader.refreshResources(ReaderPageActivity.this);
                    }
                    refreshPopupView();
                    onStyleChange(8);
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(decoBgReceiver, intentFilter);
    }

    private void registerAdReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.xx.reader.readpage.openvip");
        intentFilter.addAction("com.xx.reader.readpage.playrewardvideo");
        intentFilter.addAction("com.xx.reader.readpage.adfeedback");
        adActionReceiver = new BaseBroadcastReceiver() {
            @Override
            public void onReceiveBroadcast(Context context, Intent intent) {
                if (intent == null) {
                    return;
                }

                String action = intent.getAction();
                Bundle bundle = intent.getExtras();
                // The extras bundle is passed on as is and may be null.
                if (TextUtils.equals(action, "com.xx.reader.readpage.openvip")) {
                    showOpenVipDialog(String.valueOf(getBookNetID()), bundle);
                    Logger.d("ADCloseAction", "READ_PAGE_OPEN_VIP_ACTION");
                } else if (TextUtils.equals(action, "com.xx.reader.readpage.playrewardvideo")){
                    showRewardVideoAd(String.valueOf(getBookNetID()), bundle);
                    Logger.d("ADCloseAction", "READ_PAGE_PLAY_REWARD_VIDEO_ACTION");
                } else if (TextUtils.equals(action, "com.xx.reader.readpage.adfeedback")) {
                    new AdFeedbackDialog(ReaderPageActivity.this).show();
                    Logger.d("ADCloseAction", "READ_PAGE_AD_FEED_BACK_ACTION");
                }
            }
        };

        LocalBroadcastManager.getInstance(this).registerReceiver(adActionReceiver, intentFilter);
    }

    private void refreshPopupView() {
        if (bubbleView != null && bubbleView.isShowing()) {
            bubbleView.refreshBackground();
            bubbleView.refreshItems();
            bubbleView.refreshLayout();
        }
    }

    private void unregisterDecoReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(decoBgReceiver);
    }

	/**
	 * readType 1 reopens the online book at the TTS chapter index. readType 0 jumps by chapter id,
	 * with different flags for EPUB parsers. readType 3 maps the id to an index first. Any other
	 * value only resets the flip state.
	 */
	private void handleTtsPlayback() {
		refreshPageIfNeeded();
		if (readType == 1) {
			OnlineTag onlineTag = TtsManager.getInstance().getOnlineTag();
			if(onlineTag != null) {
				onlineTag.setNeedRefresh(false);
				ReadPosition chapterPoint = TtsManager.getInstance().getCurrentPosition();
				if(chapterPoint != null) {
					onlineTag.setCurrentChapter(chapterPoint.getChapterIndex());
                    onlineTag.setNeedRefresh(false);
                    onlineTag.setJumpChapter(true);
				}
				openOnlineBook(onlineTag);
			}
		} else if (readType == 0) {
			long chapterId = TtsManager.getInstance().getCurrentPosition().getChapterId();
			Logger.i("ReadPageLog", Logger.formatLogMsg("createDialog",
					"DIALOG_CLOUD_DOWNLOAD", "TYPE_LOCAL  chapter id = "
					+ chapterId));
			ReadPosition chapterPoint = new ReadPosition();
			chapterPoint.setChapterId(chapterId);
			if (book != null) {
				// Set before jumpToPoint so the jump sees this command; skipped when no book is
				// loaded.
				book.mTurePageCmd = 102;
			}
            if (this.bookParser instanceof EpubBookParser) {
                jumpToPoint(chapterPoint, true, true, true);
            } else {
                jumpToPoint(chapterPoint, false, true, false);
            }
		} else if(readType == 3) {
            long chapterId = TtsManager.getInstance().getCurrentPosition().getChapterId();
			ReadPosition chapterPoint = new ReadPosition();
			chapterPoint.setChapterId(chapterId);
			int chapterIndex = ((BookFileParser) this.bookParser).getChapterIndex(chapterPoint);
			// Accepted indexes run from 1 to chapterCount. With 20 chapters, 1..20 jump, while 0
			// or 21 are dropped without a jump.
			if (chapterIndex >= 1 && chapterIndex <= this.onlineReadManager.getOnlineTag().getChapterCount()) {
			    chapterPoint.setChapter(chapterIndex,chapterId);
			    jumpToPoint(chapterPoint,false,true,false);
            }
		}
		// Any flip state other than 100 is reset after the position change.
		if (flipContainer.getCurrentState() != 100) {
			flipContainer.resetState();
		}
	}

	/**
	 * Shows the dialog only for a book whose net id is stored as true. It shows once per logged-in
	 * user id, or once under "nouserlogin" when logged out. The book flag is never cleared here.
	 */
	public void firstShowGuideDialog() {
		SharedPreferences chapterCommentConfig = ReaderApplication
				.getApplicationImp().getSharedPreferences(
						"NAME_CHAPTER_COMMENT_CONFIG",
						Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = chapterCommentConfig.edit();
		if (book != null) {
			if (chapterCommentConfig.getBoolean("" + book.getBookNetId(), false)) {
				if (LoginManager.isLoggedIn()) {
					if (!chapterCommentConfig.getBoolean(LoginManager.getLoginUser().getUserId(), false)) {
						showCommentDialog(ReaderPageActivity.this);
						editor.putBoolean(LoginManager.getLoginUser().getUserId(), true);
					}
				} else {
					if (!chapterCommentConfig.getBoolean("nouserlogin", false)) {
						showCommentDialog(ReaderPageActivity.this);
						editor.putBoolean("nouserlogin", true);
					}
				}
				// commit() writes synchronously on the calling thread. It also runs when nothing
				// was put.
				editor.commit();
			}
		}
	}
	
	public void showCommentDialog(Activity ctx) {
		balanceDialog = new ToastView(ctx);
		balanceDialog.show();
	}
	// 加载广告
	private void loadBookAdv() {
        // Runs once per activity. A missing book or an existing adManager skips the whole setup.
        if (book != null && adManager == null) {
            // Net ids of 0 or below pick the first slot id and positive ids the second. The same
            // test feeds showAdSlot.
            String adId = book.getBookNetId() <= 0L ? "103921" : "103844";
            adManager = new AdManager2(adId, book.getBookNetId(), adManager2);
            adManager.setOnSlotReadyListener(new AdManager2.OnSlotReadyListener() {
                @Override
                public void onSlotReady(AdManager2.AdSlot slot) {
                    if(bottomBar != null) {
                        bottomBar.showAdSlot(slot, book.getBookNetId() <= 0L);
                    } else {
                        // If the bottom bar does not exist yet, the slot is kept in adLoader.
                        adLoader = slot;
                    }
                }
            });
            adManager2.setShowAdv(shouldShowAdv());

            if (mPageFooter != null) {
                mPageFooter.setAdvView(adManager2);
                adManager2.refresh();
            }
        }
	}

	private boolean shouldShowAdv() {
		// All three must hold: special book type, readType not 0, and adLevel within adLevelLimit.
		return this.isSpecialBookType() && this.readType != 0 && ReaderStatus.adLevel <= ReaderStatus.adLevelLimit;
	}

    @Override
	public void openOptionsMenu() {
		Configuration config = getResources().getConfiguration();
		// On screens larger than LARGE, the whole screenLayout is set to LARGE just while the menu
		// opens. It is then restored from the saved copy.
		if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_LARGE) {
			int originalScreenLayout = config.screenLayout;
			config.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
			super.openOptionsMenu();
			config.screenLayout = originalScreenLayout;
		} else {
			super.openOptionsMenu();
		}
	}

	/**
	 * Forces full-screen and immersive mode in saved config, then reapplies the screen display to
	 * this window.
	 */
	private void applyDisplaySettings() {
		AppConfigTimestamp.ReadConfig.setFullScreenMode(ReaderPageActivity.this, true);
		AppConfigTimestamp.UserConfig.setImmersiveMode(ReaderPageActivity.this, true);
		ScreenModeUtils.refreshScreenDisplay(ReaderPageActivity.this,getWindow());
	}

}
