/*
 * Base overlay for video controllers: it holds the player, the shared source and mobile-data
 * flags, and a one-second progress timer whose ticks call the subclass's updateProgress on the
 * view's thread. Subclasses start and stop that timer from their play-state handling and implement
 * the remaining accessors.
 */
package com.qq.reader.view.videoplayer.controller;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.qq.reader.module.bookstore.qnative.item.FeedVideoItem;
import com.qq.reader.statistics.hook.view.HookFrameLayout;
import com.qq.reader.view.videoplayer.commondata.IVideoInfo;
import com.qq.reader.view.videoplayer.view.IVideoPlayer;

import java.util.Timer;
import java.util.TimerTask;

public abstract class IVideoController extends HookFrameLayout implements View.OnTouchListener {

    protected IVideoPlayer videoPlayer;
    private Timer progressTimer;
    private TimerTask progressTask;

    private Context context;

    protected IVideoInfo videoInfo;
    protected int videoFrom;
    protected boolean allow4G = false;

    public IVideoController(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    /**
     * A cancelled Timer or TimerTask cannot be scheduled again, so both are dropped and startTimer
     * creates fresh ones. Calling this when neither exists does nothing.
     */
    protected void cancelTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Never consumes the touch.
        return false;
    }

    public void setVideoPlayer(IVideoPlayer mediaPlayerControl) {
        this.videoPlayer = mediaPlayerControl;
    }

    /**
     * Cancelling first means repeated calls leave a single timer, so ticks do not multiply. The
     * timer fires at once and then every 1000 ms.
     */
    protected void startTimer() {
        cancelTimer();
        if (progressTimer == null) {
            progressTimer = new Timer();
        }
        if (progressTask == null) {
            progressTask = new TimerTask() {
                @Override
                public void run() {
                    // A TimerTask runs on the timer's background thread, so post moves
                    // updateProgress onto this view's thread, where it may change views.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            updateProgress();
                        }
                    });
                }
            };
        }
        progressTimer.schedule(progressTask, 0, 1000);
    }

    public abstract String getVideoUrl();

    public abstract FeedVideoItem getVideoItem();

    public abstract ImageView getImageView();

    public abstract void setAllow4G(boolean allow4G);

    public abstract void setVideoInfo(IVideoInfo videoInfo);

    public abstract int getVideoFrom();

    public abstract IVideoInfo getVideoInfo();

    public abstract boolean isAllow4G();

    /** The list page holding the player came back to the front. */
    public void onResume() {
    }

    public abstract void onVideoEnd(int position);

    public abstract void setPlayState(int playState);

    public abstract void pausePlayback();

    public abstract void onPlaybackStopped();

    /**
     * 更新进度
     */
    protected abstract void updateProgress();
}
