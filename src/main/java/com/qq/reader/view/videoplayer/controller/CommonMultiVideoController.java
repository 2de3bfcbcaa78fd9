/*
 * Draws a compact controller over a video in a multi-video feed card and turns player state codes
 * and taps into view changes, volume changes and navigation. setVideoItem binds a FeedVideoItem:
 * it builds the VideoInfo, loads the cover frame and shows the play count. The click handlers read
 * that item, so an item must be set before the card can be tapped. The volume preference lives in
 * one of two Config flags, chosen by whether fromPage is "3". Progress updates drive the progress
 * bar, replace the play count with the go-to-read button past 30 percent, and send play-stage
 * events.
 */
package com.qq.reader.view.videoplayer.controller;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.qq.reader.appconfig.Config;
import com.qq.reader.common.db.handle.StatParamsHandler;
import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.monitor.channel.StatParam;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.utils.StringFormatUtil;
import com.qq.reader.module.bookstore.qnative.item.FeedVideoItem;
import com.qq.reader.module.findpage.card.FindPageMultiVideoCard.OnAutoSmoothScrollListener;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.hook.HookToast;
import com.qq.reader.utils.ActitivtyUtils;
import com.qq.reader.view.videoplayer.NetworkChangeReceiver;
import com.qq.reader.view.videoplayer.commondata.IVideoInfo;
import com.qq.reader.view.videoplayer.commondata.VideoInfo;
import com.qq.reader.view.videoplayer.utils.VolumeUtils;
import com.qq.reader.view.videoplayer.view.VideoPlayerView;
import com.xx.reader.R;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.imageloader.strategy.OnImageListener;
import com.ixlefen.component.rdm.RDM;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Sits over a VideoPlayerView and listens for clicks on four of its own child views. The base
 * class supplies videoPlayer, videoInfo, videoFrom and the timer calls.
 */
public class CommonMultiVideoController extends IVideoController implements View.OnClickListener {
    /**
     * Copied from the item in setVideoItem and used only to build the VideoInfo; getVideoUrl reads
     * the item directly instead.
     */
    private String videoUrl;
    private RelativeLayout controllerLayout;
    private Context context;
    /**
     * Must be non-null, since equals is called on it. "3" selects the feed-pub volume flag and the
     * "feed_pub" report tag, "0" reports "discovery", and any other value sends no frompage key.
     */
    private String fromPage;
    private FeedVideoItem videoItem;
    /**
     * Holds -1 until a stage has been sent, and is set back to -1 on play state 2 so that a newly
     * prepared video reports from stage 0 again.
     */
    private int lastReportedStage = -1;
    private ImageView coverImage;
    private ProgressBar progressBar;
    private ImageView volumeButton;
    private View maskView;
    private ImageButton playButton;
    private TextView playNumText;
    private LinearLayout playNumLayout;
    /**
     * Passed unchanged to the full-screen player when the card is tapped.
     */
    private String listStr;
    private ProgressBar loadingProgressBar;
    /**
     * Parsed from the item's string style, so "2" becomes 2, and passed into VideoInfo.
     */
    private int videoStyle = 1;
    /**
     * Never changes, so every VideoInfo built here gets type 1.
     */
    private int videoType = 1;
    private LinearLayout gotoReadLayout;

    /**
     * The context must be an Activity, because the click handlers and play state 3 cast it.
     * videoFrom is set on the base field before init inflates the views.
     */
    public CommonMultiVideoController(@NonNull Context context, String from) {
        super(context);
        this.context = context;
        this.fromPage = from;
        videoFrom = 1;
        init();
    }

    /**
     * Saves the item's stat params keyed by the book id as text; blank params save nothing.
     * Exceptions are printed and swallowed, so the reader still opens after a failed save.
     */
    private void reportStatParams() {
        try {
            if (videoItem == null) {
                return;
            }
            long bookId = videoItem.bid;
            String statParams = videoItem.statParams;
            if (!TextUtils.isEmpty(statParams)) {
                StatParamsHandler.getInstance().save(new StatParam(String.valueOf(bookId), statParams));
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }


    private void reportPlayProgress(int progress, long totalTime) {
        if (videoItem == null) return;
        // Buckets of ten percent: 0 to 9 is stage 0, 37 is stage 3, 100 is stage 10. Values below
        // 0 or above 109 match no case and send no event. A stage is sent once, until the stage
        // changes or the video is prepared again.
        int stage = progress / 10;
        if (stage == lastReportedStage) {
            return;
        }
        lastReportedStage = stage;
        // Every event carries the book id, video id, stat params, total duration and origin, plus
        // a frompage tag for page "0" or "3".
        Map<String, String> params = new HashMap<>();
        params.put("dt", "bid");
        params.put("did", videoItem.bid + "");
        params.put("videoId", videoItem.videoId + "");
        if (fromPage.equals("0")) {
            params.put("frompage", "discovery");
        } else if (fromPage.equals("3")) {
            params.put("frompage", "feed_pub");
        }
        params.put("stat_params", videoItem.statParams);
        params.put("totaltime", totalTime + "");
        params.put("origin", videoItem.origin);
        // For stages 0 through 10 the stage parameter is just the stage number as text; every case
        // sends the same event name with the same map.
        switch (stage) {
            case 0:
                params.put("stage", "0");
                RDM.statRealTime("book_video_play", params, context);
                break;
            case 1:
                params.put("stage", "1");
                RDM.statRealTime("book_video_play", params, context);
                break;
            case 2:
                params.put("stage", "2");
                RDM.statRealTime("book_video_play", params, context);
                break;
            case 3:
                params.put("stage", "3");
                RDM.statRealTime("book_video_play", params, context);
                break;
            case 4:
                params.put("stage", "4");
                RDM.statRealTime("book_video_play", params, context);
                break;
            case 5:
                params.put("stage", "5");
                RDM.statRealTime("book_video_play", params, context);
                break;
            case 6:
                params.put("stage", "6");
                RDM.statRealTime("book_video_play", params, context);
                break;
            case 7:
                params.put("stage", "7");
                RDM.statRealTime("book_video_play", params, context);
                break;
            case 8:
                params.put("stage", "8");
                RDM.statRealTime("book_video_play", params, context);
                break;
            case 9:
                params.put("stage", "9");
                RDM.statRealTime("book_video_play", params, context);
                break;
            case 10:
                params.put("stage", "10");
                RDM.statRealTime("book_video_play", params, context);
                break;
        }
    }

    private void init() {
        // Attaches the layout to this view, so every child found below belongs to this controller.
        LayoutInflater.from(context).inflate(R.layout.video_multi_controller_layout, this, true);
        controllerLayout = findViewById(R.id.controller_id);
        maskView = findViewById(R.id.default_video_mengceng);
        coverImage = findViewById(R.id.default_image);
        progressBar = findViewById(R.id.video_play_progress);
        gotoReadLayout = findViewById(R.id.goto_read);
        volumeButton = findViewById(R.id.video_volume);
        playButton = findViewById(R.id.video_play);
        playNumText = findViewById(R.id.play_num);
        playNumLayout = findViewById(R.id.play_num_layout);
        loadingProgressBar = findViewById(R.id.video_loading_progressBar);
        onResume();
        gotoReadLayout.setOnClickListener(this);
        controllerLayout.setOnClickListener(this);
        volumeButton.setOnClickListener(this);
        playButton.setOnClickListener(this);

        // videoItem is still null at this point; setVideoItem binds both views again once a real
        // item arrives.
        StatisticsBinder.bind(gotoReadLayout,videoItem);
        StatisticsBinder.bind(controllerLayout,videoItem);

    }

    @Override
    public ImageView getImageView() {
        return coverImage;
    }

    /**
     * Always reports false, and the setter below ignores its argument.
     */
    @Override
    public boolean isAllow4G() {
        return false;
    }

    @Override
    public void setAllow4G(boolean isAllow4G) {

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
     * Ignores the argument; videoInfo is only built from the item in setVideoItem.
     */
    @Override
    public void setVideoInfo(IVideoInfo videoInfo) {

    }

    @Override
    public FeedVideoItem getVideoItem() {
        return videoItem;
    }

    @Override
    public String getVideoUrl() {
        // Reads the bound item, so it needs setVideoItem to have run with a non-null item.
        return videoItem.videourl;
    }

    @Override
    public void onClick(View v) {
        // The controller area and the play button act the same way. With a network, they open the
        // full-screen player with the item's string form, the current position, listStr and "-1";
        // without one, they show a toast.
        switch (v.getId()) {
            case R.id.controller_id:
                if (!NetworkChangeReceiver.isNetworkUnavailable()) {
                    JumpActivityUtil.goToVideoPlayer((Activity) context, fromPage, videoItem.toString(), videoPlayer.getCurrentPosition(), listStr, "-1");
                } else {
                    HookToast.makeText(context, "网络连接失败，请稍后再试", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.goto_read:
                // Runs before the reader opens, so the book's stat params are stored first.
                reportStatParams();
                JumpActivityUtil.goToReader((Activity) context, videoItem.bid + "", -1, -1L, null);


                break;
            case R.id.video_play:
                if (!NetworkChangeReceiver.isNetworkUnavailable()) {
                    JumpActivityUtil.goToVideoPlayer((Activity) context, fromPage, videoItem.toString(), videoPlayer.getCurrentPosition(), listStr, "-1");
                } else {
                    HookToast.makeText(context, "网络连接失败，请稍后再试", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.video_volume:

                // Flips the flag for this page type and mutes or unmutes the player to match.
                // Turning sound on also restores a muted music stream and leaves silent mode, so
                // the video can actually be heard.
                if (fromPage.equals("3")) {
                    if (Config.MultiVideoVolumeConfig.isFeedPubVolumeOn()) {
                        ((VideoPlayerView) videoPlayer).mute();
                        Config.MultiVideoVolumeConfig.setFeedPubVolumeOn(false);
                    } else {
                        ((VideoPlayerView) videoPlayer).enableVolume();
                        Config.MultiVideoVolumeConfig.setFeedPubVolumeOn(true);
                        if (VolumeUtils.isMusicVolumeMuted()) {
                            VolumeUtils.restoreMusicVolume();
                        }
                        if (VolumeUtils.isSilentMode()) {
                            VolumeUtils.exitSilentMode();
                        }

                    }
                } else {
                    if (Config.MultiVideoVolumeConfig.isVolumeOn()) {
                        ((VideoPlayerView) videoPlayer).mute();
                        Config.MultiVideoVolumeConfig.setVolumeOn(false);
                    } else {
                        ((VideoPlayerView) videoPlayer).enableVolume();
                        Config.MultiVideoVolumeConfig.setVolumeOn(true);
                        if (VolumeUtils.isMusicVolumeMuted()) {
                            VolumeUtils.restoreMusicVolume();
                        }
                        if (VolumeUtils.isSilentMode()) {
                            VolumeUtils.exitSilentMode();
                        }


                    }
                }
                break;
            default:
                break;
        }
        // Runs after every branch, including clicks that match no case.
        EventTrackAgent.onClick(v);

    }

    @Override
    public void onVideoEnd(int videoFrom) {

    }

    public void onResume() {
        if (videoPlayer != null) {
            if (fromPage.equals("3")) {
            } else {
            }
        }

    }


    private OnAutoSmoothScrollListener autoSmoothScrollListener;

    public void setAutoSmoothScrollListener(OnAutoSmoothScrollListener listener) {
        this.autoSmoothScrollListener = listener;
    }

    public void setListStr(String list) {
        this.listStr = list;
    }


    /**
     * A null item is ignored and the previous binding stays. A videoStyle that is not an integer
     * makes parseInt throw before anything else is updated.
     */
    public void setVideoItem(FeedVideoItem item) {
        if (item == null) {
            return;
        }
        this.videoItem = item;
        StatisticsBinder.bind(gotoReadLayout,videoItem);
        StatisticsBinder.bind(controllerLayout,videoItem);
        videoUrl = videoItem.videourl;
        videoStyle = Integer.parseInt(videoItem.videoStyle);
        videoInfo = new VideoInfo(videoUrl, videoItem.videoframeurl,
                videoItem.videoId, videoType, videoStyle);
        // The cover loads asynchronously and only when a frame URL exists; on failure the cover
        // keeps whatever image it had.
        if (!TextUtils.isEmpty(this.videoItem.videoframeurl)) {
            YWImageLoader.loadImage(context,
                    this.videoItem.videoframeurl, YWImageOptionUtil.getInstance().defaultConfig(),  new OnImageListener() {
                        @Override
                        public void onSuccess(@NotNull Drawable drawable) {
                            if (drawable instanceof BitmapDrawable) {
                                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                                if (bitmap != null) {
                                    // All three branches set CENTER_CROP, so every style is
                                    // cropped the same way.
                                    if (videoItem.videoStyle.equals("1")) {
                                        coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                    } else if (videoItem.videoStyle.equals("2")) {
                                        coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                    } else {
                                        coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                    }
                                    coverImage.setImageBitmap(bitmap);
                                }
                            }
                        }

                        @Override
                        public void onFail(@Nullable String error) {

                        }
                    });
        }
        // Shows the hot count formatted for display; updateProgress later hides this layout.
        playNumText.setText(StringFormatUtil.formatCount(videoItem.hotNum));
    }

    /**
     * Returns the card to its idle look, with only the play button and the cover showing. It is
     * the one place in this class that hides the go-to-read button again after progress shows it.
     */
    public void setViewState() {
        playButton.setVisibility(VISIBLE);
        coverImage.setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
        volumeButton.setVisibility(GONE);
        playNumLayout.setVisibility(GONE);
        gotoReadLayout.setVisibility(GONE);
    }

    // Updates the controls for the player's state code.
    @Override
    public void setPlayState(int playState) {
        switch (playState) {
            // Loading: the mask and spinner are shown, and the play and read controls are hidden.
            case 1:
                maskView.setVisibility(VISIBLE);
                loadingProgressBar.setVisibility(VISIBLE);
                gotoReadLayout.setVisibility(GONE);
                playButton.setVisibility(GONE);
                break;
            case 2:
                // Each new preparation reapplies the stored volume preference, so a muted choice
                // carries over from one video to the next.
                lastReportedStage = -1;
                if (fromPage.equals("3")) {
                    if (Config.MultiVideoVolumeConfig.isFeedPubVolumeOn()) {
                        ((VideoPlayerView) videoPlayer).enableVolume();
                    } else {
                        ((VideoPlayerView) videoPlayer).mute();
                    }
                } else if (Config.MultiVideoVolumeConfig.isVolumeOn()) {
                    ((VideoPlayerView) videoPlayer).enableVolume();
                } else {
                    ((VideoPlayerView) videoPlayer).mute();
                }
                progressBar.setVisibility(VISIBLE);
                break;
            // Playing: the volume button and play count appear whether or not the Activity is
            // alive.
            case 3:
                volumeButton.setVisibility(VISIBLE);
                playNumLayout.setVisibility(VISIBLE);
                // A card whose Activity has finished is paused instead of shown. The recursive
                // call to state 4 cancels the timer, so no progress work starts.
                if (ActitivtyUtils.isActivityAlive((Activity) context)) {
                    maskView.setVisibility(VISIBLE);
                    progressBar.setVisibility(VISIBLE);
                    coverImage.setVisibility(GONE);
                    // When the device is in silent mode or the music stream is muted, the stored
                    // flag is forced off and the player muted. The volume button then starts from
                    // "off" and its next tap turns sound on.
                    if (VolumeUtils.isSilentMode()) {
                        if (fromPage.equals("3")) {
                            Config.MultiVideoVolumeConfig.setFeedPubVolumeOn(false);
                        } else {
                            Config.MultiVideoVolumeConfig.setVolumeOn(false);
                        }
                        ((VideoPlayerView) videoPlayer).mute();
                    }
                    if (VolumeUtils.isMusicVolumeMuted()) {
                        ((VideoPlayerView) videoPlayer).mute();
                        if (fromPage.equals("3")) {
                            Config.MultiVideoVolumeConfig.setFeedPubVolumeOn(false);
                        } else {
                            Config.MultiVideoVolumeConfig.setVolumeOn(false);
                        }
                    }
                    // Started only on this live path; states 4, 7 and 15 and onPlaybackStopped
                    // cancel it.
                    startTimer();
                } else {
                    videoPlayer.pause();
                    setPlayState(4);
                }
                loadingProgressBar.setVisibility(GONE);
                break;
            case 4:
                cancelTimer();
                break;
            // States 5 and 6 show the spinner and cover again; state 6 also keeps the progress bar
            // visible.
            case 5:
                loadingProgressBar.setVisibility(VISIBLE);
                coverImage.setVisibility(VISIBLE);
                break;
            case 6:
                loadingProgressBar.setVisibility(VISIBLE);
                progressBar.setVisibility(VISIBLE);
                coverImage.setVisibility(VISIBLE);
                break;
            // Shows the play button, drops the mask and progress, and stops the timer.
            case 7:
                maskView.setVisibility(GONE);
                progressBar.setVisibility(GONE);
                playButton.setVisibility(VISIBLE);
                cancelTimer();
                break;
            case 8:
                maskView.setVisibility(VISIBLE);
                coverImage.setVisibility(VISIBLE);
                progressBar.setVisibility(GONE);
                break;
            // Clears the loading views, restores the cover and shows a network-failure toast.
            case 14:
                maskView.setVisibility(GONE);
                loadingProgressBar.setVisibility(GONE);
                progressBar.setVisibility(GONE);
                coverImage.setVisibility(VISIBLE);
                HookToast.makeText(context, "网络连接失败，请稍后再试", Toast.LENGTH_LONG).show();
                break;
            case 15:
                cancelTimer();
                break;
            default:
                break;
        }
    }

    @Override
    public void pausePlayback() {
        if (videoPlayer != null) {
            ((VideoPlayerView) videoPlayer).mute();
            if (fromPage.equals("3")) {
                Config.MultiVideoVolumeConfig.setFeedPubVolumeOn(false);
            } else {
                Config.MultiVideoVolumeConfig.setVolumeOn(false);
            }
        }
    }

    @Override
    public void onPlaybackStopped() {
        cancelTimer();
    }

    /**
     * Overrides the base class's progress hook and reads the position and duration from
     * videoPlayer.
     */
    @Override
    protected void updateProgress() {
        long position = (long) Math.ceil(videoPlayer.getCurrentPosition());
        long duration = (long) Math.ceil(videoPlayer.getDuration());
        // For example, position 45000 and duration 120000 give 100f*45000/120000 = 37.5, which
        // truncates to 37 and reports stage 3. A duration of 0 gives NaN, which becomes 0, or
        // Infinity, which becomes Integer.MAX_VALUE; the latter matches no stage case.
        int progress = (int) (100f * position / duration);
        progressBar.setProgress(progress);
        // Strictly above 30, so 30 itself still shows the play count. Nothing in this method hides
        // the go-to-read button again.
        if (progress > 30) {
            playNumLayout.setVisibility(GONE);
            gotoReadLayout.setVisibility(VISIBLE);
        }
        reportPlayProgress(progress, duration);
    }
}
