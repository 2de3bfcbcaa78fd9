/*
 * Drives the controls laid over the video on a book detail page: it binds an item's video URL and
 * cover image, mirrors player states in the loading bar, cover, play button and bottom bar, and
 * reports how far playback has got. setVideoItem should run before setVideoPlayer, because the
 * player only gets its proxy-cache path when the URL is already known. State changes arrive
 * through setPlayState and onVideoEnd, and updateProgress moves the seek bar and feeds
 * reportPlayTime. A CountDownTimer hides the bottom bar after a delay and is restarted whenever
 * the bar is shown during playback.
 */
package com.qq.reader.view.videoplayer.controller;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.module.bookstore.qnative.item.DetailVideoItem;
import com.qq.reader.module.bookstore.qnative.item.FeedVideoItem;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.hook.HookToast;
import com.qq.reader.utils.ActitivtyUtils;
import com.qq.reader.view.videoplayer.NetworkChangeReceiver;
import com.qq.reader.view.videoplayer.commondata.IVideoInfo;
import com.qq.reader.view.videoplayer.commondata.VideoInfo;
import com.qq.reader.view.videoplayer.manager.HttpProxyCacheServerManager;
import com.qq.reader.view.videoplayer.manager.VideoPlayerManager;
import com.qq.reader.view.videoplayer.utils.VideoUtil;
import com.qq.reader.view.videoplayer.utils.VolumeUtils;
import com.qq.reader.view.videoplayer.view.IVideoPlayer;
import com.qq.reader.view.videoplayer.view.VideoPlayerView;
import com.xx.reader.R;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.imageloader.strategy.OnImageListener;
import com.ixlefen.component.rdm.RDM;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

public class BookDetailVideoController extends IVideoController implements View.OnClickListener {

    /**
     * Static, so it is shared by every instance; it is written when the user pauses through the
     * restart/pause button.
     */
    public static int lastPosition;
    private View coverView;
    private ImageView defaultImageView;
    private ImageView restartOrPauseView;
    private ProgressBar loadingBar;
    private ImageButton playButton;
    private TextView durationText;
    private TextView positionText;
    private SeekBar seekBar;
    private ImageView openOrCloseView;
    private ImageView fullScreenView;
    private LinearLayout bottomLayout;
    private LinearLayout timeDisplayLayout;
    private TextView displayPositionText;
    private TextView displayDurationText;
    private ImageView backView;
    private RelativeLayout controllerLayout;
    private boolean bottomVisible = true;
    /**
     * Zero means unset; startHideTimer then uses 3000 ms.
     */
    private long hideDelay;
    /**
     * Replaced by the item's videoStyle in setVideoItem; style 1 selects vertical full screen and
     * centre-cropped covers.
     */
    private int videoMode = 1;
    /**
     * Cast to Activity in setPlayState, so the controller must be created with an Activity
     * context.
     */
    private Context context3;

    private String videoUrl;

    public BookDetailVideoController(@NonNull Context context) {
        super(context);
        this.context3 = context;
        // Returned by getVideoFrom, which lets the player side tell which kind of controller it is
        // attached to.
        videoFrom = 2;
        init();
    }

    private CountDownTimer hideTimer;

    private void cancelHideTimer() {
        if (hideTimer != null) {
            hideTimer.cancel();
        }
    }

    /**
     * The timer is built only once, with the delay current at that moment, so a later setHideTime
     * call does not change a timer that already exists.
     */
    private void startHideTimer() {
        if (hideDelay == 0) {
            hideDelay = 3000;
        }
        cancelHideTimer();

        if (hideTimer == null) {
            // Interval and total are equal, so onTick does nothing useful and only onFinish
            // matters: it hides the bottom bar.
            hideTimer = new CountDownTimer(hideDelay, hideDelay) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    setBottomVisible(false);

                }
            };
        }
        hideTimer.start();
    }

    private DetailVideoItem videoItem;
    private int lastReportedStage = -1;
    /**
     * Buckets progress (0–100) into stages of ten and sends one book_video_play event each time
     * the stage changes. For example, progress 37 gives stage 3, and later ticks at 38 or 39 are
     * skipped. Seeking back to an earlier stage reports that stage again, because only the last
     * stage is compared.
     */
    private void reportPlayTime(int progress, long duration) {

        if (videoItem == null) {
            return;
        }
        final int stage = progress / 10;
        if (stage == lastReportedStage) {
            return;
        }
        // Set before the JSON is parsed, so if statParams fails to parse, this stage is not
        // retried on the next tick.
        lastReportedStage = stage;
        try {
            JSONObject obj = new JSONObject(videoItem.statParams);
            obj.put("totaltime", duration + "");
            Map<String, String> map = new HashMap<>();
            map.put("dt", "bid");
            map.put("did", videoItem.bid + "");
            map.put("frompage", "bookdetailpage");
            map.put("totaltime", duration + "");
            map.put("videoId", videoItem.videoId + "");
            map.put("stat_params", obj.toString());

            // Stages 0 to 10 each put their own number into the map. Any other value, such as the
            // huge stage caused by a zero duration, sends nothing.
            switch (stage) {
                case 0:
                    map.put("stage", "0");
                    RDM.statRealTime("book_video_play",map,context3);
                    break;
                case 1:
                    map.put("stage", "1");
                    RDM.statRealTime("book_video_play",map,context3);

                    break;
                case 2:
                    map.put("stage", "2");
                    RDM.statRealTime("book_video_play",map,context3);

                    break;
                case 3:
                    map.put("stage", "3");
                    RDM.statRealTime("book_video_play",map,context3);

                    break;
                case 4:
                    map.put("stage", "4");
                    RDM.statRealTime("book_video_play",map,context3);

                    break;
                case 5:
                    map.put("stage", "5");
                    RDM.statRealTime("book_video_play",map,context3);

                    break;
                case 6:
                    map.put("stage", "6");
                    RDM.statRealTime("book_video_play",map,context3);

                    break;
                case 7:
                    map.put("stage", "7");
                    RDM.statRealTime("book_video_play",map,context3);

                    break;
                case 8:
                    map.put("stage", "8");
                    RDM.statRealTime("book_video_play",map,context3);
                    break;
                case 9:
                    map.put("stage", "9");
                    RDM.statRealTime("book_video_play",map,context3);

                    break;
                case 10:
                    map.put("stage", "10");
                    RDM.statRealTime("book_video_play",map,context3);
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts a seek-bar percentage into a time while the user drags. For example, a duration of
     * 200000 ms at progress 25 shows 50000 ms as the position.
     */
    private void updateSeekTime(int progress) {
        if (videoPlayer != null) {
            long duration = (long) Math.ceil(videoPlayer.getDuration());
            long position = (long) (duration * progress / 100.0f);
            String playTime = VideoUtil.formatDuration(position);
            String positionString = playTime;
            displayPositionText.setText(positionString);
            displayDurationText.setText(VideoUtil.formatDuration(duration));
        }
    }

    private void init() {
        // The layout is attached to this view itself, so the findViewById calls below search the
        // inflated children.
        LayoutInflater.from(context3).inflate(R.layout.video_bookdetail_controller_layout, this, true);
        defaultImageView = (ImageView) findViewById(R.id.default_image);
        restartOrPauseView = (ImageView) findViewById(R.id.restart_or_pause);
        playButton = (ImageButton) findViewById(R.id.video_play);
        positionText = (TextView) findViewById(R.id.player_position);
        seekBar = (SeekBar) findViewById(R.id.player_seek);
        durationText = (TextView) findViewById(R.id.player_duration);
        openOrCloseView = (ImageView) findViewById(R.id.open_or_close);
        fullScreenView = (ImageView) findViewById(R.id.full_screen);
        coverView = findViewById(R.id.default_video_mengceng);
        loadingBar = (ProgressBar) findViewById(R.id.video_loading_progressBar);
        backView = (ImageView) findViewById(R.id.player_back);
        controllerLayout = (RelativeLayout) findViewById(R.id.controller_id);
        // This id comes from a different R class from the other views.
        bottomLayout = (LinearLayout) findViewById(com.xx.pay.R.id.bottom);
        timeDisplayLayout = (LinearLayout) findViewById(R.id.player_seekbar_display);
        displayPositionText = (TextView) findViewById(R.id.player_display_position);
        displayDurationText = (TextView) findViewById(R.id.player_display_duration);
        onResume();
        restartOrPauseView.setOnClickListener(this);
        fullScreenView.setOnClickListener(this);
        openOrCloseView.setOnClickListener(this);
        controllerLayout.setOnClickListener(this);
        backView.setOnClickListener(this);
        playButton.setOnClickListener(this);

        backView.setVisibility(View.INVISIBLE);

        /***
         * Progress的修改通过Seek来实现，不通过进度条的更新来实现。
         */
        seekBar.setOnSeekBarChangeListener(new SeekBar.
                OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekbar, int progress, boolean
                    fromuser) {
                updateSeekTime(progress);
            }

            public void onStartTrackingTouch(SeekBar seekbar) {
                // Progress updates and auto-hide stop while the finger is down, so neither the bar
                // nor the position jumps under the user's touch.
                cancelTimer();
                cancelHideTimer();
                setTimeVisiable(true);
            }

            public void onStopTrackingTouch(SeekBar seekbar) {
                // A paused player is resumed first, so releasing the thumb always leaves the video
                // playing at the new spot.
                if (videoPlayer.isBufferingPaused()|| videoPlayer.isPaused()) {
                    videoPlayer.restart();
                }
                int progress = seekbar.getProgress();
                // The same percentage-to-time mapping as updateSeekTime, so the time shown while
                // dragging matches the seek target.
                int position = (int) (videoPlayer.getDuration() * progress / 100.0f);
                videoPlayer.seekTo(position);
                startHideTimer();
                startTimer();
                setTimeVisiable(false);
            }
        });

        // videoItem is still null during construction; setVideoItem binds these views again with
        // the real item.
        StatisticsBinder.bindStatistical(controllerLayout, videoItem);

        StatisticsBinder.bindStatistical(restartOrPauseView, videoItem);

        StatisticsBinder.bindStatistical(fullScreenView, videoItem);
    }

    public void onResume() {
    }

    /**
     * Showing the bar during playback starts the auto-hide countdown, while a paused or
     * buffering-paused player keeps the bar up. Hiding the bar cancels the countdown.
     */
    private void setBottomVisible(boolean visible) {
        bottomLayout.setVisibility(visible ? VISIBLE : GONE);
        bottomVisible = visible;
        if (visible) {
            if (videoPlayer.isPaused()|| videoPlayer.isBufferingPaused()) {

            } else {
                startHideTimer();
            }
        } else {
            cancelHideTimer();
        }
    }

    private void setTimeVisiable(boolean visiable) {
        if (visiable) {
            timeDisplayLayout.setVisibility(VISIBLE);
        } else {
            timeDisplayLayout.setVisibility(INVISIBLE);
        }
    }

    /**
     * Leaves full screen and then applies again the visuals for the current player state. A
     * completed video is handled as state 7, buffering while playing as 5, and buffering while
     * paused as 6. Playing and paused states keep their current controls.
     */
    public void resetPlayback() {
        backView.setVisibility(View.INVISIBLE);
        fullScreenView.setBackground(getResources().getDrawable(R.drawable.fullscreen));
        videoPlayer.exitFullScreen();
        if (videoPlayer.isCompleted()) {
            setPlayState(7);
        } else if (videoPlayer.isPlaying() || videoPlayer.isPaused()) {
        } else if (videoPlayer.isBufferingPlaying()) {
            setPlayState(5);
        } else if (videoPlayer.isBufferingPaused()) {
            setPlayState(6);
        }
    }

    @Override
    public ImageView getImageView() {
        return null;
    }

    @Override
    public int getVideoFrom() {
        return videoFrom;
    }

    @Override
    public IVideoInfo getVideoInfo() {
        return videoInfo;
    }

    /**
     * Reads through videoItem, so setVideoItem must have been called first.
     */
    @Override
    public String getVideoUrl() {
        return videoItem.videoUrl;
    }

    /**
     * Uses the URL stored by setVideoItem; together with the network check, it decides whether
     * playback may start offline.
     */
    public boolean isCached() {
        return HttpProxyCacheServerManager.getProxyCacheServer().isCached(videoUrl);
    }

    public DetailVideoItem getmVideoItem() {
        return videoItem;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.controller_id:
                // A tap on the video area toggles the bottom bar, but only shows it once the play
                // button is gone, meaning playback has started.
                if (bottomVisible) {
                    setBottomVisible(false);
                } else {
                    if (playButton.getVisibility() == View.GONE) {
                        setBottomVisible(true);
                    }
                }
                break;
            case R.id.restart_or_pause:
                if (videoPlayer.isPlaying()) {
                    videoPlayer.pause();
                    // The position is saved in the static field so that other code can resume from
                    // it.
                    lastPosition = videoPlayer.getCurrentPosition();
                } else if (videoPlayer.isPaused()) {
                    // Resuming is blocked only when the network is down and the video is not in
                    // the proxy cache.
                    if (NetworkChangeReceiver.isNetworkUnavailable() && !isCached()) {
                        HookToast.makeText(context3, "网络连接失败，请稍后再试", Toast.LENGTH_LONG).show();
                    } else {
                        videoPlayer.restart();
                    }
                }
                break;
            case R.id.full_screen:
                if (videoPlayer.isFullScreen()) {
                    resetPlayback();
                    fullScreenView.setBackground(getResources().getDrawable(R.drawable.fullscreen));
                } else {
                    // Style 1 items open the vertical full-screen mode; all other items use the
                    // normal one.
                    if (videoItem.videoStyle == 1) {
                        videoPlayer.enterVerticalFullScreen();
                    } else {
                        videoPlayer.enterFullScreen();
                    }

                    fullScreenView.setBackground(getResources().getDrawable(R.drawable.fullscreen_exit));
                    backView.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.open_or_close:
                if (((VideoPlayerView) videoPlayer).isVolumeEnabled()) {
                    ((VideoPlayerView) videoPlayer).mute();
                } else {
                    ((VideoPlayerView) videoPlayer).enableVolume();
                    // Turning the sound on pauses the other audio sources, so that they don't play
                    // over the video.
                    if (VolumeUtils.isQQPlayerPlaying()) {
                        VolumeUtils.pauseQQPlayer();
                    }
                    if (VolumeUtils.isTtsPlaying()) {
                        VolumeUtils.pauseTts();
                    }
                }
                break;
            case R.id.player_back:
                resetPlayback();
                break;
            case R.id.video_play:
                // Same rule as resume: start when online or when the file is already cached.
                // Otherwise, the play button stays visible and a toast is shown.
                if (!NetworkChangeReceiver.isNetworkUnavailable() || isCached()) {
                    playButton.setVisibility(View.GONE);
                    if (videoPlayer != null) {
                        videoPlayer.restart();
                    }
                } else {
                    HookToast.makeText(context3, "网络连接失败，请稍后再试", Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;

        }
        // Runs after every branch, including the default one, so every click on a bound view is
        // tracked.
        EventTrackAgent.onClick(view);
    }

    public void setHideTime(long delay) {
        hideDelay = delay;
    }

    /**
     * A null item is ignored and the old item stays in place. A new item resets the stage
     * tracking, so its play-progress reports start again from stage 0.
     */
    public void setVideoItem(DetailVideoItem item) {
        if (item == null) {
            return;
        }
        this.videoItem = item;
        lastReportedStage = -1;
        StatisticsBinder.bindStatistical(controllerLayout, videoItem);
        StatisticsBinder.bindStatistical(restartOrPauseView, videoItem);
        StatisticsBinder.bindStatistical(fullScreenView, videoItem);
        this.videoUrl = item.videoUrl;
        this.videoMode = item.videoStyle;
        // The jump type is fixed at 1 and the mode follows the item's videoStyle.
        videoInfo = new VideoInfo(videoUrl, item.videoFrameUrl, videoItem.videoId + "", 1,videoMode);

        // 获取宽度
        final ViewGroup.LayoutParams lp = defaultImageView
                .getLayoutParams();
        WindowManager manager = (WindowManager) context3.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        final int screenWidth = display.getWidth();
        // The cover box is 16:9 from the screen width using integer division. For example, a width
        // of 1080 gives (1080/16)*9 = 67*9 = 603.
        final int screenHeight = (screenWidth/16)*9;

        // Without a frame URL, the video info is still set, but no cover image is loaded.
        if (TextUtils.isEmpty(videoItem.videoFrameUrl)) {
            return;
        }

        YWImageLoader.loadImage(context3, videoItem.videoFrameUrl, YWImageOptionUtil.getInstance().defaultConfig(), new OnImageListener() {
            @Override
            public void onSuccess(@NotNull Drawable drawable) {
                if (drawable instanceof BitmapDrawable) {
                    Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                    if (bitmap == null) {
                        return;
                    }
                    if (videoItem.videoStyle == 1) {
                        defaultImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    } else {
                        // Scales the bitmap uniformly so its height fills the 16:9 box, then sizes
                        // the view to match the width. For example, a 640x360 bitmap with a box
                        // height of 603 gives a scale of about 1.675 and a width of about 1072.
                        float scale = (float) screenHeight / (float) bitmap.getHeight();
                        Matrix matrix = new Matrix();
                        matrix.preTranslate((screenWidth - bitmap.getWidth()) / 2, (screenHeight - bitmap.getHeight()) / 2);
                        matrix.preScale((float) bitmap.getWidth() / screenWidth,
                                (float) bitmap.getHeight() / screenHeight);
                        matrix.postScale(scale, scale, screenWidth / 2,
                                screenHeight / 2);
                        matrix.setScale(scale, scale);
                        defaultImageView.setImageMatrix(matrix);
                        lp.width = (int) (bitmap.getWidth() * scale);
                        defaultImageView.setLayoutParams(lp);
                    }

                    defaultImageView.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onFail(@Nullable String s) {

            }
        });

    }

    /**
     * Always true here, so this controller never blocks playback on mobile data, and setAllow4G
     * has no effect.
     */
    @Override
    public boolean isAllow4G() {
        return true;
    }

    @Override
    public void setAllow4G(boolean on) {

    }

    @Override
    public void setVideoInfo(IVideoInfo videoInfo) {

    }

    /**
     * Returns null because this controller holds a DetailVideoItem, which is read through
     * getmVideoItem.
     */
    @Override
    public FeedVideoItem getVideoItem() {
        return null;
    }

    /**
     * The path is routed through the proxy cache server, which lets isCached answer for the same
     * URL. If videoUrl is still empty, no path is set here.
     */
    @Override
    public void setVideoPlayer(IVideoPlayer videoPlayer) {
        super.setVideoPlayer(videoPlayer);

        if (!TextUtils.isEmpty(videoUrl)) {
            String playUrl = HttpProxyCacheServerManager.getProxyCacheServer().getProxyUrl(
                    videoUrl);
            this.videoPlayer.setPath(playUrl);
        }

    }


    @Override
    public void onVideoEnd(int playMode) {
        // Modes 17 and 11 show the back button and pause other audio, mode 10 hides it, and any
        // other mode changes nothing.
        switch (playMode) {
            case 17:
                backView.setVisibility(View.VISIBLE);
                VolumeUtils.pauseAudio();
                break;
            case 11:
                backView.setVisibility(View.VISIBLE);
                VolumeUtils.pauseAudio();
                break;
            case 10:
                backView.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }

    }

    @Override
    public void setPlayState(int state) {
        switch (state) {
            case 15:
                cancelTimer();
                break;
            case 9:
                loadingBar.setVisibility(View.VISIBLE);
                break;
            case 1:
                playButton.setVisibility(View.GONE);
                coverView.setVisibility(VISIBLE);
                loadingBar.setVisibility(View.VISIBLE);
                setBottomVisible(false);
                break;
            case 2:
                // Applies the current volume setting to the player again.
                if (((VideoPlayerView) videoPlayer).isVolumeEnabled()) {
                    ((VideoPlayerView) videoPlayer).enableVolume();
                } else {
                    ((VideoPlayerView) videoPlayer).mute();
                }
                break;
            case 3:
                // If the activity has gone, the video is paused and handled as state 4, instead of
                // starting timers on a dead screen.
                if (ActitivtyUtils.isActivityValid((Activity) context3)) {
                    startTimer();
                    setBottomVisible(true);
                    startHideTimer();
                    coverView.setVisibility(VISIBLE);
                    loadingBar.setVisibility(View.GONE);
                    defaultImageView.setVisibility(View.GONE);
                    // The video starts muted whenever TTS or the other player is already playing,
                    // so two audio sources don't overlap.
                    if (VolumeUtils.isTtsPlaying()) {
                        ((VideoPlayerView) videoPlayer).mute();
                    }
                    if (VolumeUtils.isQQPlayerPlaying()) {
                        ((VideoPlayerView) videoPlayer).mute();
                    }
                } else {
                    videoPlayer.pause();
                    // Recursive call that reuses the paused-state handling: the bar is shown and
                    // both timers are stopped.
                    setPlayState(4);
                }

                break;
            case 4:
                setBottomVisible(true);
                cancelTimer();
                cancelHideTimer();
                break;
            case 5:
                setBottomVisible(false);
                startHideTimer();
                startTimer();
                loadingBar.setVisibility(View.VISIBLE);
                defaultImageView.setVisibility(View.INVISIBLE);
                break;
            case 6:
                setBottomVisible(false);
                cancelHideTimer();
                cancelTimer();
                loadingBar.setVisibility(View.VISIBLE);
                defaultImageView.setVisibility(View.INVISIBLE);
                break;
            case 7:
                setBottomVisible(false);
                coverView.setVisibility(VISIBLE);
                loadingBar.setVisibility(View.GONE);
                cancelTimer();
                // Resets the shared manager and moves the position to 0, so the next play starts
                // from the beginning.
                VideoPlayerManager.getInstance().restart();
                ((VideoPlayerView) videoPlayer).setVideoPosition(0);
                break;
            case 14:
                defaultImageView.setVisibility(View.VISIBLE);
                coverView.setVisibility(GONE);
                HookToast.makeText(context3, "网络连接失败，请稍后再试", Toast.LENGTH_LONG).show();
                break;
            case 8:
                coverView.setVisibility(VISIBLE);
                defaultImageView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void pausePlayback() {
        // Only mutes the attached player.
        if (videoPlayer != null) {
            ((VideoPlayerView) videoPlayer).mute();
        }
    }

    @Override
    public void onPlaybackStopped() {
        // Stops both timers before clearing the bar, so a late tick cannot draw stale progress.
        cancelTimer();
        cancelHideTimer();
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);
    }

    @Override
    protected void updateProgress() {
        long position = (long) Math.ceil(videoPlayer.getCurrentPosition());
        long duration = (long) Math.ceil(videoPlayer.getDuration());
        int percent = videoPlayer.getBufferPercentage();
        seekBar.setSecondaryProgress(percent);
        // Percentage of the duration played, for the 0–100 seek bar. For example, 45000 of 120000
        // ms gives 37. A zero duration makes the float division NaN or infinity, which the int
        // cast turns into 0 or Integer.MAX_VALUE.
        int progress = (int) ((position * 100.0f / duration));
        seekBar.setProgress(progress);
        positionText.setText(VideoUtil.formatDuration(position));
        durationText.setText(VideoUtil.formatDuration(duration));
        // Runs on every progress update, but reportPlayTime only sends an event when the
        // ten-percent stage changes.
        reportPlayTime(progress, duration);
    }
}
