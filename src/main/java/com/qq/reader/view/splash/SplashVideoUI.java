/*
 * Runs a splash screen for a SplashBaseActivity. It plays an advertisement video from a local
 * cache or a built-in resource, or falls back to a default splash with the video hidden. init
 * binds the video view and skip button and installs their click handlers. loadSplash picks a path
 * and, for cached ads, queues a download of the video into the cache. The prepared, info and error
 * listeners set up in playVideo move the shared finished flag and start the activity countdown
 * when activity.isReady. getRemainingTime, updateSkipText and the pause/resume pair use startTime,
 * minDisplayTime, videoStarted and adPending; every statistic is queued through postRdmTask.
 */
package com.qq.reader.view.splash;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.qq.reader.activity.SplashADVActivity;
import com.qq.reader.activity.SplashBaseActivity;
import com.qq.reader.common.imageloader.cache.disc.DisCacheDispatch;
import com.qq.reader.common.qurl.JumpActivityParameter;
import com.qq.reader.common.qurl.URLCenter;
import com.xx.reader.common.stat.ServerLog;
import com.qq.reader.common.utils.Utility;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.cservice.adv.Advertisement;
import com.qq.reader.cservice.adv.AdvertisementHandle;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.businesstask.ordinal.ReaderDownloadTask;
import com.ixlefen.component.rdm.RDM;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.component.task.ordinal.ReaderShortTask;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class SplashVideoUI extends BaseSplash {

    /**
     * Cached videos live here under the last path segment of ad.h(). loadSplash both checks for
     * that file and downloads into it.
     */
    private static final String VIDEO_CACHE_DIR = DisCacheDispatch.c + "splash" + File.separator + "video" + File.separator;

    private VideoView videoView;
    private TextView skipButton;

    private SplashBaseActivity activity;

    /**
     * Baseline for getRemainingTime. It is reset when playback is requested and when the default
     * splash is shown, and stays 0 until then.
     */
    private long startTime = 0;
    /**
     * In milliseconds; replaced by ad.y() * 1000 when an ad video is used, so y() = 5 gives 5000.
     */
    private long minDisplayTime = 2000;
    /**
     * Chooses which minimum getRemainingTime applies. The error listener clears it so the short
     * default minimum takes over.
     */
    private boolean videoStarted = false;
    /**
     * Set once the splash may count down. The listeners check it so the countdown is started only
     * by the first of them to get there, and onResume acts only when it is set.
     */
    private boolean finished = false;
    /**
     * While true, updateSkipText hides the skip button. Only onPrepared clears it, after the video
     * has actually started.
     */
    private boolean adPending = true;
    /**
     * 0 means no pause is pending; onResume uses the stored moment to shift the video position.
     */
    private long pauseTime = 0;

    @Override
    public void setAdvertisement(Advertisement advertisement){
        this.advertisement = advertisement;
    }

    @Override
    public void init(SplashBaseActivity splashActivity) {
        activity = splashActivity;
        // Both views must exist in the layout returned by getLayoutId.
        videoView = activity.findViewById(R.id.videoView);
        skipButton = activity.findViewById(R.id.btn_splash_skip);
        // Skipping dismisses the splash at once. The statistic reports the ad id c() from the skip
        // button's tag as origin, or "0" when no ad was tagged.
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
        activity.findViewById(R.id.view_placeholder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is set only for a cached ad whose C() is not 5, so in every other case a
                // click just reports the tracking event.
                if (videoView.getTag() != null) {
                    if (!(videoView.getTag() instanceof Advertisement)) {
                        EventTrackAgent.a(v);
                        return;
                    }
                    {
                        final Advertisement ad = (Advertisement) videoView.getTag();
                        // Runs only when handleAdvClick returns false. A qurl from ad.g() that
                        // URLCenter recognises is executed with request code 10000; otherwise
                        // ad.A().a(activity) takes over.
                        if (!AdvertisementHandle.handleAdvClick(activity, ad)) {
                            String qurl = ad.g();

                            if (URLCenter.isMatchQURL(qurl)) {
                                try {
                                    URLCenter.excuteURL(activity, qurl, new JumpActivityParameter().setRequestCode(10000));
                                } catch (Exception e) {
                                    // A failed jump is only printed; the dismissal below is still
                                    // cancelled.
                                    e.printStackTrace();
                                }
                            } else {
                                ad.A().a(activity);
                            }
                        }
                        // Cancels the pending dismissal after any tagged-ad click, including one
                        // that handleAdvClick handled itself.
                        activity.removeDismissMsg();
                        postRdmTask(new Runnable() {
                            @Override
                            public void run() {
                                trackEvent("ad_clicked", "100100", String.valueOf(ad.c()), null);
                            }
                        });
                    }
                }
                EventTrackAgent.a(v);
            }
        });
    }

    /**
     * In a SplashADVActivity the activity simply finishes, with no statistic. Otherwise the video
     * and skip button are hidden, the timer restarts and the splash is marked finished.
     * videoStarted is left untouched, so when this runs from the lagging branch of onInfo the ad's
     * minDisplayTime still applies, counted from the new startTime.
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

        videoView.setVisibility(View.GONE);
        ReaderApplication.timeLog.addSplit("showDefaultSplash createFixtScreenBitmap");
        startTime = System.currentTimeMillis();
        // Keeps the skip button hidden on later updateSkipText calls.
        adPending = true;
        skipButton.setVisibility(View.GONE);
        ReaderApplication.timeLog.addSplit("showDefaultSplash setImageBitmap");

        finished = true;
        // When the activity is not ready, only the finished flag records the state.
        if (activity.isReady) {
            activity.startCountDown();
        }
    }

    /**
     * Listeners are registered before the source is set so they are in place when preparation
     * completes.
     */
    private void playVideo(String filePath) {
        videoStarted = true;
        // Set here, before preparation, so minDisplayTime counts from the request rather than from
        // onPrepared.
        startTime = System.currentTimeMillis();
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // When no other listener has finished yet, this drops back to the short default
                // minimum and starts the countdown. The video view is left as it is.
                if (!finished) {
                    finished = true;
                    videoStarted = false;
                    if (activity.isReady) {
                        activity.startCountDown();
                    }
                }
                Logger.e("video", "splash video is on error");
                // The failure report carries the ad id from the skip button's tag, or 0 when the
                // tag is not an Advertisement.
                long advId = 0;
                if (skipButton != null) {
                    Object tag = skipButton.getTag();
                    if (tag instanceof Advertisement) {
                        advId = ((Advertisement) tag).c();
                    }
                }
                Utility.a(new RuntimeException("advId is " + advId), "play_video_fail");
                // Returning true marks the error handled, which suppresses VideoView's default
                // error handling.
                return true;
            }
        });
        // VideoView.setOnInfoListener exists only from API 17.
        if (Build.VERSION.SDK_INT >= 17) {
            videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                        // Once the first frame renders, the background is cleared to transparent
                        // (color 0).
                        videoView.setBackgroundColor(0);
                    } else if (what == MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING) {
                        // A lagging video track switches to the default splash and hides the video
                        // view.
                        showDefaultSplash();
                    }
                    return false;
                }
            });
        }

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                ReaderApplication.timeLog.addSplit("onPrepared Video");
                // The view becomes visible only once the player is prepared.
                videoView.setVisibility(View.VISIBLE);
                try {
                    mp.setLooping(false);
                    mp.start();
                } catch (Exception e) {
                    // If the player cannot start, the default splash is shown instead and the rest
                    // of the shown handling is skipped.
                    showDefaultSplash();
                    e.printStackTrace();
                    return;
                }
                ServerLog.a(90, 1);
                // From here on updateSkipText shows the skip button.
                adPending = false;

                ReaderApplication.timeLog.addSplit("Video tag about");
                if (advertisement != null) {
                    advertisement.a(ReaderApplication.getApplicationImp());
                }
                ReaderApplication.timeLog.addSplit("Video save adv time");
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

                // Skipped if the error listener or a lagging fallback already finished the splash,
                // so the countdown is not started twice.
                if (!finished) {
                    finished = true;
                    if (activity.isReady) {
                        activity.startCountDown();
                    }
                }
            }
        });
        // Resource URIs go through setVideoURI; cache files are given as plain paths.
        if (filePath.startsWith("android.resource://")) {
            videoView.setVideoURI(Uri.parse(filePath));
        } else {
            videoView.setVideoPath(filePath);
        }

    }

    @Override
    public void loadSplash() {
        // Nothing happens when init has not bound the video view.
        if (videoView == null) {
            return;
        }

        // A built-in resource video plays directly, ahead of the first-install and cache checks.
        // No tags are set, so the placeholder does not open the ad and the skip statistic reports
        // origin "0".
        if (advertisement != null && advertisement.h() != null
                && advertisement.h().startsWith("android.resource://")) {
            // For example, y() = 3 gives 3000 ms.
            minDisplayTime = advertisement.y() * 1000;
            playVideo(advertisement.h());
            return;
        } else if (ReaderApplication.isFirstInstall) {
            showDefaultSplash();
        } else {
            // The ad is used only when b(context) accepts it; otherwise the default splash is
            // shown.
            if (advertisement != null && advertisement.b(ReaderApplication.getApplicationImp())) {
                final Advertisement ad = advertisement;
                if (TextUtils.isEmpty(ad.h())) {
                    showDefaultSplash();
                    return;
                }
                // For example, h() ending in "/clip.mp4" maps to VIDEO_CACHE_DIR + "clip.mp4". An
                // h() without '/' gives lastIndexOf -1, so substring(0) keeps the whole string.
                String path = VIDEO_CACHE_DIR + ad.h().substring(ad.h().lastIndexOf("/") + 1);
                File localPath = new File(path);
                if (localPath.exists()) {
                    prepareVideo();
                    minDisplayTime = ad.y() * 1000;//获取最小显示时间  单位转换为毫秒
                    // Ads with C() == 5 get no video tag, so placeholder clicks ignore them, but
                    // the skip button still carries their id.
                    if (ad.C() != 5) {
                        videoView.setTag(ad);
                    }
                    skipButton.setTag(ad);
                    ReaderApplication.timeLog.addSplit("setSplashImage setTag");
                    playVideo(localPath.getAbsolutePath());
                    ReaderApplication.timeLog.addSplit("setSplashImage play video method end ");
                    // When AdvertisementHandle.a accepts the context and "204108", the value from
                    // d() is stored back incremented by one.
                    if (AdvertisementHandle.a(ReaderApplication.getApplicationImp(), "204108")) {
                        AdvertisementHandle.a(AdvertisementHandle.d() + 1);
                    }
                } else {
                    showDefaultSplash();
                }
                // Queued on every pass through this branch, even when the file already exists, and
                // into the same path that was checked. A video missing now can therefore only play
                // on a later loadSplash.
                ReaderDownloadTask task = new ReaderDownloadTask(ReaderApplication.getApplicationImp(), localPath.getPath(), ad.h());
                ReaderTaskHandler.getInstance().addTask(task);
            } else {
                showDefaultSplash();
            }
        }
    }

    @Override
    public long getRemainingTime() {
        // With startTime still 0, passedTime is the full epoch time, so both branches return 0.
        long passedTime = System.currentTimeMillis() - startTime;
        long left = 0;
        if (videoStarted) {
            // For example, minDisplayTime 5000 with 1200 ms passed leaves 3800; once passed, 0.
            if (passedTime < minDisplayTime) {
                left = minDisplayTime - passedTime;
            }
        } else {
            // The default minimum is 250 ms on first install and 450 otherwise. For example, 450
            // with 100 ms passed leaves 350; the result is never negative.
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
        return R.layout.splash_video;
    }

    @Override
    public void updateSkipText(int passedTime) {
        // Visibility follows adPending. The label is the fixed prefix followed by the number
        // passed in, so 3 appends "3".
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
        // Cancels dismissal and countdown so the splash does not advance while paused.
        pauseTime = System.currentTimeMillis();
        videoView.pause();
        activity.removeDismissMsg();
        activity.removeCountDown();
    }

    @Override
    public void onResume() {
        // Acts only after a recorded pause, with the activity ready and the splash finished; in
        // every case pauseTime is cleared below.
        if (pauseTime != 0 && activity.isReady && isFinished()) {
            // If the minimum display time ran out while paused, playback stops and the splash is
            // dismissed.
            if (getRemainingTime() <= 0) {
                videoView.stopPlayback();
                activity.sendDismissMsg();
            } else {
                long diffTime = System.currentTimeMillis() - pauseTime;
                // Moves the video forward by the paused duration, so position 2000 after a 1500 ms
                // pause seeks to 3500, keeping it aligned with wall-clock time.
                videoView.seekTo((int) (videoView.getCurrentPosition() + diffTime));
                videoView.resume();
                activity.startCountDown();
            }
        }
        pauseTime = 0;
    }

    @Override
    public void onDestroy() {
        // Stops the player when the activity is destroyed.
        videoView.stopPlayback();
    }

    @Override
    public boolean isFinished() {
        return finished;
    }

    private void prepareVideo() {
    }

    /**
     * Every statistic goes through here. The runnable is queued on ReaderTaskHandler inside a
     * ReaderShortTask and runs after that task's own run(), not inline.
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
