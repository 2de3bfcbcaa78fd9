/*
 * Shows a splash advertisement as a cached HTML page in a FixedWebView for a SplashBaseActivity,
 * or falls back to a default splash with the web view hidden. loadSplash looks for the ad's
 * index.html in its cache directory and shows it when present. Whether or not the page is present,
 * it then queues a download-and-unzip of the ad archive that fills that directory for a later
 * call. Unlike video playback, showWebPage marks the ad shown and finished right after handing
 * over the file URL, without waiting for any load callback. Pause and resume manage the activity
 * countdown and pass the web view to X5Util, and statistics are queued through postRdmTask.
 */
package com.qq.reader.view.splash;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.activity.SplashADVActivity;
import com.qq.reader.activity.SplashBaseActivity;
import com.qq.reader.common.imageloader.cache.disc.DisCacheDispatch;
import com.qq.reader.common.monitor.ActivityLeakSolution;
import com.qq.reader.common.qurl.JumpActivityParameter;
import com.qq.reader.common.qurl.URLCenter;
import com.xx.reader.common.stat.ServerLog;
import com.qq.reader.common.utils.ReaderFileUtils;
import com.qq.reader.common.utils.Utility;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.cservice.adv.Advertisement;
import com.qq.reader.cservice.adv.AdvertisementHandle;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.utils.X5Util;
import com.qq.reader.view.FixedWebView;
import com.tencent.smtt.sdk.WebSettings;
import com.xx.pay.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.businesstask.ordinal.ReaderDownloadTask;
import com.ixlefen.component.businesstask.ordinal.ReaderDownloadTaskListenerImpl;
import com.ixlefen.component.rdm.RDM;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.component.task.ordinal.ReaderShortTask;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class SplashWebUI extends BaseSplash {

    /**
     * The archive is downloaded under the last path segment of ad.h() and unpacked into a
     * subdirectory named after the hash of ad.h(). The page must sit there as index.html.
     */
    private static final String htmlCacheDir = DisCacheDispatch.c + "splash" + File.separator + "html" + File.separator;

    private FixedWebView webView;
    private TextView skipButton;

    private SplashBaseActivity activity;

    /**
     * Baseline for getRemainingTime; 0 until a page or the default splash is shown.
     */
    private long startTime = 0;
    /**
     * In milliseconds; ad.y() * 1000 once an ad page is shown, so y() = 4 gives 4000.
     */
    private long minDisplayTime = 2000;
    /**
     * Selects the ad minimum over the short default minimum in getRemainingTime.
     */
    private boolean webStarted = false;
    /**
     * Lets onResume restart the countdown only for a splash that has started.
     */
    private boolean finished = false;
    /**
     * Hides the skip button until showWebPage clears it.
     */
    private boolean adPending = true;
    /**
     * Set by onPause and cleared by onResume, except when onResume dismisses early and returns
     * before clearing it.
     */
    private boolean paused = false;

    @Override
    public void setAdvertisement(Advertisement advertisement){
        this.advertisement = advertisement;
    }

    @Override
    public void init(SplashBaseActivity splashActivity) {
        activity = splashActivity;
        // The web view id resolves through the imported R, while the skip button and placeholder
        // use com.xx.reader.R. The layout from getLayoutId must contain all three.
        webView = activity.findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        skipButton = activity.findViewById(com.xx.reader.R.id.btn_splash_skip);
        // A skip dismisses immediately and reports the tagged ad's c() as origin, or "0".
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postRdmTask(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, String> data = new HashMap<>();
                        data.put("origin", "0");
                        if (skipButton.getTag() != null) {
                            Advertisement adv = (Advertisement) skipButton.getTag();
                            if (adv != null) {
                                data.put("origin", String.valueOf(adv.c()));
                            }
                        }
                        RDM.stat("event_D320", data, activity.getApplicationContext());
                    }
                });
                activity.sendDismissMsg();
                EventTrackAgent.a(v);
            }
        });

        // 全屏占位视图：点击时处理广告跳转
        activity.findViewById(com.xx.reader.R.id.view_placeholder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a cached ad with C() other than 5 tags the web view; otherwise just the
                // tracking event is reported.
                if (webView.getTag() != null) {
                    if (!(webView.getTag() instanceof Advertisement)) {
                        EventTrackAgent.a(v);
                        return;
                    }

                    final Advertisement ad = (Advertisement) webView.getTag();
                    // When handleAdvClick does not take the click, a recognised qurl from ad.g()
                    // is executed with request code 10000, and any other goes to
                    // ad.A().a(activity).
                    if (!AdvertisementHandle.handleAdvClick(activity, ad)) {

                        String qurl = ad.g();

                        if (URLCenter.isMatchQURL(qurl)) {
                            try {
                                URLCenter.excuteURL(activity, qurl, new JumpActivityParameter().setRequestCode(10000));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            ad.A().a(activity);
                        }
                    }
                    // Dismissal is cancelled for every tagged-ad click, whoever handled it.
                    activity.removeDismissMsg();
                    postRdmTask(new Runnable() {
                        @Override
                        public void run() {
                            trackEvent("ad_clicked", "100100", String.valueOf(ad.c()), null);
                        }
                    });
                }
                EventTrackAgent.a(v);
            }
        });
    }

    /**
     * In a SplashADVActivity the activity finishes without a statistic. Otherwise the page and
     * skip button are hidden, timing restarts on the short default minimum and the splash is
     * marked finished.
     */
    public void showDefaultSplash() {
        if (activity instanceof SplashADVActivity) {
            activity.finish();
            return;
        }
        postRdmTask(new Runnable() {
            @Override
            public void run() {
                RDM.stat("event_D231", null, ReaderApplication.getApplicationImp());
            }
        });

        ReaderApplication.timeLog.addSplit("showDefaultSplash showDefaultSplash begin");
        webView.setVisibility(View.GONE);
        startTime = System.currentTimeMillis();
        adPending = true;
        skipButton.setVisibility(View.GONE);
        ReaderApplication.timeLog.addSplit("showDefaultSplash showDefaultSplash end");

        finished = true;
        // Without a ready activity, only the finished flag is recorded.
        if (activity.isReady) {
            activity.startCountDown();
        }
    }

    @Override
    public void loadSplash() {
        if (webView == null) {
            return;
        }
        // First install always uses the default splash; there is no built-in resource path here.
        if (ReaderApplication.isFirstInstall) {
            showDefaultSplash();
        } else {
            ReaderApplication.timeLog.addSplit("showDefaultSplash readAdvDB begin");
            ReaderApplication.timeLog.addSplit("showDefaultSplash readAdvDB end");

            // The ad is used only when b(context) accepts it.
            if (advertisement != null && advertisement.b(ReaderApplication.getApplicationImp())) {
                Advertisement ad = advertisement;
                // For example, h() ending in "/page.zip" gives archive htmlCacheDir + "page.zip",
                // and pages under htmlCacheDir + h().hashCode() + separator. A negative hash gives
                // the directory a leading minus sign.
                File localPath = new File(htmlCacheDir + ad.h().substring(ad.h().lastIndexOf("/") + 1));
                String adHtmlDir = htmlCacheDir + ad.h().hashCode() + File.separator;
                File indexHtml = new File(adHtmlDir + "index.html");
                // Only the presence of index.html in this ad's cache directory decides whether a
                // page is shown.
                if (indexHtml.exists()) {
                    minDisplayTime = ad.y() * 1000;//获取最小显示时间  单位转换为毫秒
                    // C() == 5 ads are not tagged on the web view, so placeholder clicks ignore
                    // them; the skip tag is still set.
                    if (ad.C() != 5) {
                        webView.setTag(ad);
                    }
                    skipButton.setTag(ad);
                    ReaderApplication.timeLog.addSplit("setSplashImage setTag");
                    ReaderApplication.timeLog.addSplit("setSplashImage getAdvImage_");
                    showWebPage(indexHtml.getPath());
                    // When AdvertisementHandle.a accepts the context and "204108", the value from
                    // d() is stored back plus one.
                    if (AdvertisementHandle.a(ReaderApplication.getApplicationImp(), "204108")) {
                        AdvertisementHandle.a(AdvertisementHandle.d() + 1);
                    }
                } else {
                    showDefaultSplash();
                }
                // Queued whether or not the page already exists, so the archive is fetched and
                // unpacked into the same directory again.
                downLoadAndUnZip(ad.h(), localPath, adHtmlDir);
            } else {
                showDefaultSplash();
            }
        }
    }

    private void showWebPage(String indexPath) {
        webStarted = true;
        startTime = System.currentTimeMillis();

        // Settings are applied before the URL is handed to the view.
        configureWebView(webView);

        // The cached page is addressed as a file URL built from the absolute cache path.
        webView.b("file://" + indexPath);

        ServerLog.a(90, 1);
        // From here on updateSkipText shows the skip button.
        adPending = false;

        if (advertisement != null) {
            advertisement.a(ReaderApplication.getApplicationImp());
        }

        postRdmTask(new Runnable() {
            @Override
            public void run() {
                if (advertisement != null) {
                    trackEvent("ad_shown", "100100", String.valueOf(advertisement.c()), null);
                    AdvertisementHandle.onAdvShown(advertisement);
                }
            }
        });
        ReaderApplication.timeLog.addSplit("setSplashImage RDMEvent");

        // Set unconditionally, since no other listener here competes to finish first.
        finished = true;
        if (activity.isReady) {
            activity.startCountDown();
        }
    }

    /**
     * The download listener ignores isSucc and checks only whether the archive file exists. It
     * creates targetDir, unpacks with Utility.d, checks for index.html, then applies
     * ReaderFileUtils.a to the archive. The result is only logged; its effect is the files a later
     * loadSplash finds.
     */
    private void downLoadAndUnZip(String url, final File zipFile, final String targetDir) {
        ReaderDownloadTask task = new ReaderDownloadTask(ReaderApplication.getApplicationImp(), zipFile.getPath(), url);
        task.setListener(new ReaderDownloadTaskListenerImpl() {
            @Override
            public void onDownloadFinished(boolean isSucc) {
                boolean unzipResult = false;
                if (zipFile.exists()) {
                    try {
                        new File(targetDir).mkdirs();
                        Utility.d(zipFile.getPath(), targetDir);
                        // Checked before the archive step, so the logged result reflects whether
                        // the page landed in targetDir.
                        boolean indexExists = new File(targetDir + "index.html").exists();
                        ReaderFileUtils.a(zipFile, true);
                        unzipResult = indexExists;
                    } catch (Exception e) {
                        // 解压或删除失败时 unzipResult 保持 false
                    }
                }
                Logger.d(SplashWebUI.class.getSimpleName(), "downloadAndUnzipFile: unzipResult = " + unzipResult);
            }
        });
        ReaderTaskHandler.getInstance().addTask(task);
    }

    /**
     * File access is allowed for the local index.html, while cross-file and universal access from
     * file URLs stay off; these calls are guarded for SDK 16 and above.
     */
    private void configureWebView(FixedWebView web) {
        WebSettings settings = web.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        if (Build.VERSION.SDK_INT >= 16) {
            settings.setAllowFileAccess(true);
            settings.setAllowContentAccess(true);
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }
    }

    @Override
    public long getRemainingTime() {
        // Follows the same rules as the video splash. An ad page keeps the ad's minimum; otherwise
        // 250 ms on first install or 450 ms, for example 450 with 300 ms passed leaves 150.
        long passedTime = System.currentTimeMillis() - startTime;
        long left = 0;
        if (webStarted) {
            if (passedTime < minDisplayTime) {
                left = minDisplayTime - passedTime;
            }
        } else {
            long minTime = 250;
            if (!ReaderApplication.isFirstInstall) {
                minTime = 450;
            }
            if ((minTime - passedTime) >= 0) {
                left = minTime - passedTime;
            }
        }
        return left;
    }

    @Override
    public int getLayoutId() {
        return com.xx.reader.R.layout.splash_web;
    }

    @Override
    public void updateSkipText(int passedTime) {
        if (!adPending) {
            skipButton.setVisibility(View.VISIBLE);
        } else {
            skipButton.setVisibility(View.GONE);
        }
        skipButton.setText("跳过" + passedTime);
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onPause() {
        // Cancels dismissal and countdown before passing the web view to X5Util.a.
        paused = true;
        activity.removeDismissMsg();
        activity.removeCountDown();
        X5Util.a(webView);
    }

    @Override
    public void onResume() {
        if (paused && activity.isReady && isFinished()) {
            // If the minimum time ran out during the pause, the splash is dismissed and the rest
            // of resume, including X5Util.b, is skipped.
            if (getRemainingTime() <= 0) {
                activity.sendDismissMsg();
                return;
            } else {
                activity.startCountDown();
            }
        }
        paused = false;
        X5Util.b(webView);
    }

    @Override
    public void onDestroy() {
        X5Util.c(webView);
        ActivityLeakSolution.a(activity);
    }

    @Override
    public boolean isFinished() {
        return finished;
    }

    /**
     * Statistics are queued on ReaderTaskHandler as a ReaderShortTask whose own run() executes
     * before the given runnable.
     */
    private void postRdmTask(final Runnable rdmRun) {
        ReaderTaskHandler.getInstance().addTask(new ReaderShortTask() {
            @Override
            public void run() {
                super.run();
                rdmRun.run();
            }
        });
    }
}
