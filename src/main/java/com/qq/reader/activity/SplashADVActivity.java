/*
 * Runs the splash screen that shows an advertisement and closes itself when a countdown ends.
 * onCreate picks the ad source from the ADV_TYPE extra, builds a SplashNativeUI that the lifecycle
 * callbacks forward to, and binds page statistics that carry the ad id when one was found. The
 * countdown runs on the base class handler: message 212 ticks from the UI's remaining delay. When
 * that delay reaches zero, sendDismissMsg posts 200, which stops the ticks and finishes with a
 * fade.
 */
package com.qq.reader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import androidx.annotation.StringRes;

import com.qq.reader.ad.AdUtls;
import com.qq.reader.appconfig.Config;
import com.qq.reader.common.monitor.ActivityLeakSolution;
import com.qq.reader.common.utils.SpecialScreenUtils;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.cservice.adv.Advertisement;
import com.qq.reader.cservice.adv.AdvertisementHandle;
import com.qq.reader.statistics.StatisticUtil;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.statistics.data.model.DefaultPageStat;
import com.qq.reader.view.ProgressDialogHelper;
import com.qq.reader.view.splash.ISplashUI;
import com.qq.reader.view.splash.SplashNativeUI;
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.rdm.RDM;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * the activity to display adv
 */
public class SplashADVActivity extends SplashBaseActivity {

    Context activityContext;

    private ISplashUI splashUI;

    /**
     * 退出时使用渐隐渐显的转场动画
     */
    @Override
    public void finish() {
        super.finish();
        // Called right after super.finish() so the fade replaces the default exit transition.
        this.overridePendingTransition(R.anim.short_alpha_in,
                R.anim.short_alpha_out);
    }

    @Override
    protected boolean handleMessageImp(Message msg) {
        switch (msg.what) {
            case 200: {
                // Pending ticks are dropped first so no countdown update runs against a finishing
                // activity.
                removeCountDown();
                finish();
                break;
            }
            case 212: {
                final long remain = splashUI.getRemainingDelay();
                // sec rounds up and next aligns the following tick to the second boundary: 2350 ms
                // shows 3 and schedules the next tick 350 ms later. A remain of 0 still shows 1
                // before dismissing.
                final long next = remain % 1000;
                int sec = (int) (remain / 1000) + 1;
                splashUI.onStatusChanged(sec);
                // Once nothing remains, the loop stops rescheduling and the dismiss path takes
                // over; sendDismissMsg ignores repeat calls.
                if (remain > 0) {
                    mHandler.sendEmptyMessageDelayed(212, next);
                } else {
                    sendDismissMsg();
                }
                return true;
            }
            default:
                return super.handleMessageImp(msg);
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityContext = this;

        Intent i = getIntent();
        // Falls back to the value of TYPE_SPLASH_ADV_IMAGE when the intent or its extras are
        // missing.
        int advType = 1000;
        if (i != null) {
            Bundle b = i.getExtras();
            if (b != null) {
                advType = b.getInt("ADV_TYPE", 1000);
            }
        }

        Advertisement info = null;

        // External ads are only preloaded here and leave info null. Any other type takes the first
        // stored advertisement under the "100100" key, or null when that list is null or empty.
        if (advType == TYPE_SPLASH_ADV_EXTERNAL) {
            if (Config.isAdEnabled()) {
                AdUtls.preloadAd("HOME_SPLASH");
            }
        } else {
            List<Advertisement> list = AdvertisementHandle.getInstance(
                    getApplicationContext()).getAdvertisements(
                    "100100");
            if (list != null && list.size() > 0) {
                info = list.get(0);
            }
        }

        setContentView(R.layout.splash);
        splashUI = new SplashNativeUI(this);
        splashUI.setStatus(1);
        SpecialScreenUtils.t(this, getWindow(), false);
        isReady = true;
        splashUI.show();
        // Captured as final so the anonymous page-stat collector below can read it.
        final Advertisement adForStats = info;
        try {
            final JSONObject extraJson = new JSONObject();
            // cl is always sent empty and origin is fixed at 1. The ad id and its extra value are
            // added only when an ad was found.
            extraJson.put("cl", "");
            if (adForStats != null) {
                extraJson.put("aid", adForStats.getId());
                extraJson.put("tencentid", adForStats.getExtra("tencentAdId"));
            }
            extraJson.put("origin", String.valueOf(1));

            StatisticsBinder.bindActivityPage(this, new DefaultPageStat(
                    "splash") {
                @Override
                public void collect(DataSet dataSet) {
                    // dt is always "aid"; did is added only when there is an ad, and the JSON
                    // built above is attached through addBasicStatParams.
                    super.collect(dataSet);
                    dataSet.put("dt",
                            "aid");

                    if (adForStats != null) {
                        dataSet.put("did",
                                String.valueOf(adForStats.getId()));
                    }
                    StatisticUtil.addBasicStatParams(dataSet,
                            extraJson.toString(), "");
                }
            });
        } catch (JSONException e) {
            // A failed put skips the statistics binding entirely, while the splash itself still
            // runs.
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        splashUI.onDestroy();
        ActivityLeakSolution.fixActivityLeak(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        splashUI.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.e(SplashADVActivity.class.getSimpleName(), "onPause: ");
        splashUI.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.e(SplashADVActivity.class.getSimpleName(), "onResume: ");
        splashUI.onResume();
        ReaderApplication.timeLog.addSplit("SplashADVActivity onResume");
        Map<String, String> map = new HashMap<>();
        // Every resume, not only the first, reports event_F209 with opentype 1.
        map.put("opentype", String.valueOf(1));
        RDM.statRealTime("event_F209", map,
                ReaderApplication.getApplicationImp());
    }

    /**
     * Left empty; page statistics for this screen are bound in onCreate instead.
     */
    @Override
    protected void bindStatPageId() {
    }

    @Override
    public void onUserInteraction() {
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }


    @Override
    public void showProgress(@StringRes int message) {
        ProgressDialogHelper.show(this, message);
    }
}
