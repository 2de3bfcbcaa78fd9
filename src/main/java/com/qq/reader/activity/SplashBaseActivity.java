/*
 * Shared base for splash screens: it swallows the back key, calls the parent's switches that
 * disable swipe-back, animation and home splash, and reports usage statistics. onCreate records
 * the start time, attaches a Home key watcher and queues a background statistics task. onResume
 * starts the watcher, and onDestroy stops it and reports how long the splash stayed open.
 * Subclasses drive a countdown on the inherited handler with message 212 through startCountDown
 * and removeCountDown. They close through sendDismissMsg, which posts 200 at most once until
 * removeDismissMsg clears it; message 214 is routed to that same dismiss.
 */
package com.qq.reader.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;

import androidx.annotation.StringRes;

import com.qq.reader.ad.AdUtls;
import com.qq.reader.appconfig.Config;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.bookstore.qnative.listener.IEventListener;
import com.qq.reader.utils.HomeWatcher;
import com.qq.reader.view.ProgressDialogHelper;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.rdm.RDM;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.component.task.ordinal.ReaderShortTask;

import java.util.HashMap;
import java.util.Map;

/**
 * 闪屏基类
 *
 */
public class SplashBaseActivity extends ReaderBaseActivity implements
        IEventListener {

    /**
     * Values read from the ADV_TYPE extra; 1000 is also the default a subclass uses when the extra
     * is absent.
     */
    public static final int TYPE_SPLASH_ADV_IMAGE = 1000;
    public static final int TYPE_SPLASH_ADV_VIDEO = 1001;
    public static final int TYPE_SPLASH_ADV_HTML = 1002;
    public static final int TYPE_SPLASH_ADV_EXTERNAL = 1003;

    /**
     * Guards against posting dismiss twice; it is volatile so a write made on one thread is seen
     * by others.
     */
    private volatile boolean dismissSent;

    private long startTime = 0;

    private HomeWatcher homeWatcher;

    public boolean isReady = false;

    /**
     * Truncates: 2999 ms gives 2, so the level stat counts whole seconds only.
     */
    private int toSeconds(long time) {
        return (int) (time / 1000);
    }

    @Override
    public void doFunction(Bundle bundle) {

    }

    private void scheduleAdvFetch() {

        ReaderTaskHandler.getInstance().addTask(new ReaderShortTask() {
            @Override
            public void run() {
                super.run();
                RDM.stat("AdvSplashFetch", null, ReaderApplication.getApplicationImp());
                // The expect-show stat fires only while no fetch has been recorded yet. The
                // recording follows in the same task on every run.
                boolean firstRun = Config.UserConfig.isSplashFetchRecorded(ReaderApplication.getApplicationImp());
                if (!firstRun) {
                    RDM.stat("AdvSplashExpectShow", null, ReaderApplication.getApplicationImp());
                }
                Config.UserConfig.recordSplashFetch(ReaderApplication.getApplicationImp());
            }
        });

    }

    @Override
    protected boolean handleMessageImp(Message msg) {
        switch (msg.what) {
            case 214: {
                sendDismissMsg();
                return true;
            }
            default:
                return super.handleMessageImp(msg);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.i("testTime", "SplashBaseActivity oncreate(),time:" + System.currentTimeMillis());
        startTime = System.currentTimeMillis();

        // 监听Home键并上报
        homeWatcher = new HomeWatcher(this);
        homeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {

            @Override
            public void onHomePressed() {
                RDM.statRealTime("splash_click_home", null, ReaderApplication.getApplicationImp());
            }

            @Override
            public void onHomeLongPressed() {
                RDM.statRealTime("splash_click_home", null, ReaderApplication.getApplicationImp());
            }
        });

        setSwipeBackEnable(false);
        disableUseAnimation();
        disableUseHomeSplash();
        // Queued as a task, so these stats are not run inline inside onCreate.
        scheduleAdvFetch();
        if (Config.isAdEnabled()) {
            AdUtls.reportChannelIfChanged();
        }
    }

    /**
     * 拦截返回键，其他按键返回false
     *
     * @see Activity#onKeyDown(int, KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so the user cannot leave the splash with it. Every other key, menu
        // included, returns false without calling super.
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                handled = true;
                break;

            }
            case KeyEvent.KEYCODE_MENU:
                break;
            default:
                break;
        }

        return handled;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Map<String, String> map = new HashMap<>();
        // Elapsed time from onCreate to destroy: for example, 3450 ms is sent as time 3450 and
        // level 3.
        long time = System.currentTimeMillis() - startTime;
        map.put("time", String.valueOf(time));
        map.put("level", String.valueOf(toSeconds(time)));
        RDM.stat("splash_time", map, ReaderApplication.getApplicationImp());
        if (null != homeWatcher) {
            homeWatcher.stopWatch();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (null != homeWatcher) {
            homeWatcher.startWatch();
        }
    }

    public void removeCountDown() {
        // Removes only pending ticks; a tick that is already running may still reschedule itself.
        if (mHandler.hasMessages(212)) {
            mHandler.removeMessages(212);
        }
    }

    public void removeDismissMsg() {
        Logger.i("SplashBaseActivity",
                "SplashBaseActivity.removeDismissMsg() -> start", true);
        if (mHandler.hasMessages(200)) {
            Logger.i("SplashBaseActivity",
                    "SplashBaseActivity.removeDismissMsg() -> end", true);
            mHandler.removeMessages(200);
            // The flag resets only when a pending dismiss was actually removed, so a dismiss that
            // was already delivered keeps later sendDismissMsg calls ignored.
            dismissSent = false;
        }

    }

    public void sendDismissMsg() {
        if (!dismissSent) {
            // Any stale pending dismiss is cleared before the new one is posted, and then the flag
            // blocks further sends.
            removeDismissMsg();
            mHandler.sendEmptyMessage(200);
            dismissSent = true;
        }

    }

    /**
     * 触发倒计时
     */
    public void startCountDown() {
        Logger.i("SplashBaseActivity", "startCountDown invoked.");
        // Clearing first keeps a single tick chain; without it, a second call would run two
        // countdowns at once.
        removeCountDown();
        mHandler.sendEmptyMessage(212);
    }

    @Override
    public boolean isNeedImmerseMode() {
        return false;
    }

    @Override
    public Activity getFromActivity() {
        return this;
    }


    @Override
    public void showProgress(@StringRes int message) {
        ProgressDialogHelper.show(this, message);
    }


}
