package com.xx.reader;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.ixlefen.component.rdm.RDM;
import com.ixlefen.dataReporter.YWDataReporter;
import com.ixlefen.component.router.YWRouter;
import com.ixlefen.component.businesstask.ReaderNetTaskRuntime;
import com.qq.reader.appconfig.Config;
import com.qq.reader.common.Init;
import com.qq.reader.common.monitor.RDMDelegate;
import com.qq.reader.common.offline.OfflineCheckVersionTaskHandler;
import com.qq.reader.common.offline.OfflineDownloadTaskHandler;
import com.qq.reader.common.offline.OfflineLoggerAgent;
import com.qq.reader.common.offline.OfflineVerifyHandler;
import com.qq.reader.component.offlinewebview.YOPM;
import com.qq.reader.component.offlinewebview.offline.Configuration;
import com.qq.reader.common.imageloader.YWImageInit;
import com.qq.reader.rewardvote.RewardVoteBridgeImp;
import com.qq.reader.rewardvote.inject.RewardVoteRuntime;
import com.qq.reader.common.push.PushDirector;
import com.qq.reader.common.readertask.ordinal.ReaderNetTaskHeaderProvider;
import com.qq.reader.common.receiver.BroadcastReceiverRegister;
import com.qq.reader.common.report.PageCrashReport;
import com.qq.reader.common.screenadaptation.ScreenAdaptationUtil;
import com.qq.reader.common.utils.DebugTimingLogger;
import com.qq.reader.common.utils.ResourceFrom7ZUtil;
import com.qq.reader.module.ywpay.YWPayIniter;
import com.qq.reader.service.AppConfigInit;
import com.qq.reader.share.MiscService;
import com.xx.reader.main.usercenter.decorate.readbackground.ReadBackgroundServiceImpl;
import com.qq.reader.share.ShareClientRuntime;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;
import com.xx.reader.chat.XXChatBusinessApi;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.login.client.api.ILoginClientApi;
import com.qq.reader.widget.ActivityRepeatManager;
import com.xx.reader.launch.LoginExternalApiImpl;
import com.xx.reader.launch.PrivatePushChannel;
import com.xx.reader.launch.task.BuglyInitTask;
import com.xx.reader.launch.task.BuglyOAMonitorTask;
import com.xx.reader.advertise.BookAdServiceImpl;
import com.xx.reader.bookstore.BookstoreServiceImpl;
import com.xx.reader.app.AppStatReporter;
import com.xx.reader.app.AppUseTimeStatController;
import com.xx.reader.appconfig.Debug;
import com.xx.reader.base.BaseApplication;
import com.xx.reader.bookshelf.BookshelfTabDialogControlImpl;
import com.xx.reader.bookshelf.impl.BookshelfModule;
import com.xx.reader.common.Constant;
import com.xx.reader.main.usercenter.AccountService;
import com.xx.reader.pmonitor.PMonitorManager;
import com.xx.reader.read.ReaderModule;
import com.xx.reader.bookreader.ContentServiceImpl;
import com.xx.reader.bookreader.FontServiceImpl;
import com.xx.reader.bookshelf.ReadProgressServiceImpl;
import com.xx.reader.ugc.UgcService;
import com.xx.reader.younger.YoungerModeService;
import com.xx.reader.common.app.XXActivityMonitor;
import com.xx.reader.ttsplay.XxTtsPlayManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's Application: keeps the process-wide instance, the top activity and the foreground state, and runs
 * the start-up work.
 */
public class ReaderApplication extends BaseApplication {

    private static ReaderApplication sInstance;

    public static DebugTimingLogger timeLog = new DebugTimingLogger("ReaderApplication", "launch");
    public static DebugTimingLogger detailtimeLog = new DebugTimingLogger("ReaderApplication", "bookdetail");
    public static boolean isFirstInstall = false;
    public static boolean allow4GFlag = false;
    public static boolean existToast = false;
    public static boolean isSynBookShelf = false;
    public static boolean hasInitThirdSDK = false;

    public final Handler mUiHandler = new Handler(Looper.getMainLooper());
    public Map<String, String> mDtAdditionalInfo = new HashMap<>();

    private WeakReference<Activity> mTopAct;
    private int mStartedCount;

    public static ReaderApplication getApplicationImp() {
        return sInstance;
    }

    public static ReaderApplication getInstance() {
        return sInstance;
    }

    public static boolean isForeground() {
        return sInstance != null && sInstance.mStartedCount > 0;
    }

    public Activity getTopAct() {
        return mTopAct == null ? null : mTopAct.get();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        sInstance = this;
        // The privacy monitor's rules and network capture settings, before any watched call.
        PMonitorManager.getInstance().init(this);
    }

    @Override
    public void onCreate() {
        sInstance = this;
        timeLog.reset();
        timeLog.addSplit("ReaderApplication onCreate");
        super.onCreate();
        Init.init(this);
        // Build flags into the common config, then the app's URL servers (qurl dispatch), before any URL is dispatched.
        AppConfigInit.initConfig();
        // The common request headers (login, device, channel, signature) that the protocol tasks send.
        ReaderNetTaskRuntime.getInstance().setHeaderProvider(new ReaderNetTaskHeaderProvider());
        // The screen's original and adapted metrics (view captures draw at the adapted density).
        ScreenAdaptationUtil.init(this);
        // The image loader's settings: disk cache under imagecache/, memory size, decode format, loads on the task handler.
        YWImageInit.init(this);
        // Screens that limit how often they stand in the back stack (IActivityRepeatLimit: book detail, reader).
        ActivityRepeatManager.INSTANCE.init(this);
        // Follows the monitored pages' lifecycles, so a crash report names the page it happened on.
        PageCrashReport.registerPageCrash(this);
        RDM.setRdmImpl(new RDMDelegate());
        // The offline web package: its folder and its file list (Constant.offlineResDbPath, in the app's own files) and
        // the app's handlers for its version request, downloads and log, set before any web view looks for a page in it.
        YOPM.init(new Configuration.Builder().setApplication(this).setDebug(Debug.debugEnabled)
                .setLogger(new OfflineLoggerAgent()).setBaseUrl(Constant.offlineResDbPath)
                .setNetTaskHandler(new OfflineCheckVersionTaskHandler()).setDownloadHandler(new OfflineDownloadTaskHandler())
                .setVerifyHandler(new OfflineVerifyHandler()).build());
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                mTopAct = new WeakReference<>(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // The app's use time is counted while any of its screens is started.
                if (mStartedCount++ == 0) {
                    AppUseTimeStatController.getInstance().onResume();
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                mTopAct = new WeakReference<>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (--mStartedCount == 0) {
                    AppUseTimeStatController.getInstance().onPause();
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (getTopAct() == activity) {
                    mTopAct = null;
                }
            }
        });
        // The resumed activity, for the services that open a page with no activity at hand (add to shelf, ...).
        XXActivityMonitor.Companion.getInstance().register(this);
        YWRouter.init(this, Debug.debugEnabled);
        // The pay layer's runtime gets the app's account, server, toast, log, jump and younger-mode answers.
        YWPayIniter.getInstance().init();
        // The share layer's runtime (share client and share server) gets the app context and name; DefaultRdm reports.
        // Its app key is the manifest's file provider authority, which the image shares hand their files through.
        ShareClientRuntime.init(new ShareClientRuntime.Builder().setContext2(this).setAppName2(getString(R.string.app_name))
                .setServerUrl(getPackageName() + ".fileprovider"));
        // The download framework gets its log, toast and image loader, and the book and app download plugins.
        com.qq.reader.cservice.download.DownloadPluginStarter.start();
        // The reward/vote panel asks the app for pay, sign-in, night mode, typefaces and its finish dialogs.
        RewardVoteRuntime.init(new RewardVoteBridgeImp());
        // The chat kit's business hooks: qurls from chat messages, the dream share and the chat message share.
        TUIChatService.getInstance().setBusinessApi(XXChatBusinessApi.INSTANCE);
        // The shelf module gets its tab-dialog control and the app's account and younger-mode services (the shelf reads them).
        BookshelfModule.init(new BookshelfTabDialogControlImpl()).setAccountService(AccountService.INSTANCE)
                .setYoungerModeService(YoungerModeService.INSTANCE);
        // The reader's ad service (ad configs of the reading page, reward and mission ads) is the app's, and so are its
        // bookstore (book detail and directory), content, account, UGC (comments and replies), reading-progress, font, misc
        // (share, reports) and read-background services.
        ReaderModule.INSTANCE.setBookAdvService(BookAdServiceImpl.INSTANCE).setContentService(ContentServiceImpl.INSTANCE)
                .setBookstoreService(BookstoreServiceImpl.INSTANCE)
                .setAccountService(AccountService.INSTANCE).setUgcService(UgcService.INSTANCE)
                .setReadProgressService(ReadProgressServiceImpl.INSTANCE).setFontService(FontServiceImpl.INSTANCE)
                .setMiscService(MiscService.INSTANCE).setReadBackgroundService(ReadBackgroundServiceImpl.INSTANCE);
        // The old reader settings (theme, brightness, font, spacing, size, flip mode) move into the reader's config once.
        ReaderModule.INSTANCE.setReaderConfig(new com.xx.reader.bookreader.ReaderConfigCompatImpl(this));
        PrivatePushChannel.INSTANCE.createNotificationChannels(this);
        // Read-aloud: the reader module's tts service, and the mini player over the screens that allow it.
        XxTtsPlayManager.INSTANCE.init();
        // The bundled animations (asset7z.7z: the loading spinner, ...) unpacked once into the files dir.
        ResourceFrom7ZUtil.unzipLottie7Z(this, getFilesDir().getPath() + "/resource7z/");
        // The app's broadcast receivers (network, login/logout, token refresh, abtest, bookmarks, media button).
        new BroadcastReceiverRegister().registerAll();
        // The sign-in layer asks the app about trial mode (and shows its trial dialog) through this api.
        ILoginClientApi loginClientApi = YWRouter.getProvider(ILoginClientApi.class);
        if (loginClientApi != null) {
            loginClientApi.setExternalApi(new LoginExternalApiImpl());
        }
        timeLog.addSplit("ReaderApplication router");
        lazyInitAfterAcceptAgreement();
        timeLog.addSplit("ReaderApplication onCreate end");
    }

    /**
     * Starts the third-party SDKs once the user protocol is agreed; runs once until hasInitThirdSDK is cleared.
     */
    public void lazyInitAfterAcceptAgreement() {
        if (hasInitThirdSDK) {
            return;
        }
        hasInitThirdSDK = true;
        PMonitorManager.getInstance().setPolicyAllowed(Config.isProtocolAgreed());
        initOAID_SDK(this);
        // The data reporter: reporters made per uuid keep their records and are woken when the network comes back.
        YWDataReporter.getInstance().initWithDebug(this, Debug.debugEnabled);
        // The statistics (engine events and common records) go through it to the app's server, once allowed.
        if (Config.isStatReportAllowed()) {
            AppStatReporter.register(this);
        }
        // Crash reporting and the APM monitors (each waits for the protocol agreement).
        new BuglyInitTask(this, true).run();
        new BuglyOAMonitorTask(this, true).run();
        // The app's own push: registers once push is allowed (PushDirector and YWPushImpl check the
        // protocol agreement and trial mode).
        PushDirector.attachContext(this);
        PushDirector.init(this);
        PushDirector.start();
    }

    /**
     * Starts the OAID SDK; its tracker (com.ixlefen.component.tracker.OAIDTracker) is not in the build yet, so no
     * OAID is fetched.
     */
    public void initOAID_SDK(Context context) {
        Logger.w("ReaderApplication", "initOAID_SDK: OAID tracker not in the build, no OAID fetched");
    }
}
