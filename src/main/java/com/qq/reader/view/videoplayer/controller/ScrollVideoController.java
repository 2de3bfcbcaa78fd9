/*
 * Binds one feed video item to a full-screen vertical video page, drawing the cover frame, book
 * info and the share, comment and praise counts over a player that the base controller holds in
 * videoPlayer. Clicks go through onClick, which pauses or resumes the player, opens the book
 * detail page or the reader, toggles praise, shares, or asks for the comment view by local
 * broadcast. The player pushes state codes into setPlayState, which switches the loader, play
 * button, cover image and progress bar and starts or stops the inherited timer. updateProgress
 * turns position and duration into a percent for the progress bar and for tenth-by-tenth play
 * reports. setVideoItem must run before clicks or progress handling, because most of those paths
 * read videoItem.
 */
package com.qq.reader.view.videoplayer.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.qq.reader.appconfig.Config;
import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.common.config.CommonConstant;
import com.qq.reader.common.db.handle.StatParamsHandler;
import com.qq.reader.common.login.ILoginNextTask;
import com.qq.reader.common.monitor.channel.StatParam;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.utils.StringFormatUtil;
import com.qq.reader.common.utils.UniteCover;
import com.qq.reader.common.web.js.JSLogin;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.module.bookstore.qnative.item.FeedVideoItem;
import com.qq.reader.share.request.OnBeforeShareListener;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.hook.HookToast;
import com.qq.reader.view.QRImageView;
import com.qq.reader.view.videoplayer.NetworkChangeReceiver;
import com.qq.reader.view.videoplayer.commondata.IVideoInfo;
import com.qq.reader.view.videoplayer.commondata.VideoInfo;
import com.qq.reader.view.videoplayer.manager.HttpProxyCacheServerManager;
import com.qq.reader.view.videoplayer.manager.VideoPlayerManager;
import com.qq.reader.view.videoplayer.utils.VideoUtil;
import com.qq.reader.view.videoplayer.view.IVideoPlayer;
import com.qq.reader.view.videoplayer.view.VideoLoadView;
import com.qq.reader.view.videoplayer.view.VideoPlayerView;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.baseutil.YWDeviceUtil;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.imageloader.RequestOptionsConfig;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.rdm.RDM;
import com.ixlefen.component.task.ReaderTaskHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as the click listener for all of its own clickable children, and fills the base
 * controller's hooks for play state, progress and video info.
 */
public class ScrollVideoController extends IVideoController implements View.OnClickListener {

    private RelativeLayout controllerLayout;
    private RelativeLayout promptLayout;
    private ImageView gestureView;
    private ImageView defaultImage;
    private QRImageView bookCover;
    private TextView bookName;
    private TextView bookType;
    private TextView introduce;
    private Button gotoReadButton;
    private RelativeLayout bookInfoLayout;
    private LinearLayout praiseLayout;
    private LinearLayout shareLayout;
    private TextView praiseCount;
    private TextView shareCount;
    private ProgressBar progressBar;
    private VideoLoadView loadingView;
    private ImageView praiseIcon;
    private ImageButton playButton;
    private TextView commentCount;
    private LinearLayout commentLayout;
    private ImageView backView;
    /**
     * Built from the Activity context in init; holds the next-step task that runs once a login
     * started by praise or share finishes.
     */
    private JSLogin loginHelper;


    /**
     * Must be an Activity: init, finishActivity and every page jump cast it.
     */
    private Context context;
    /**
     * Agree count read from agreeObject when an item is bound; togglePraise reads and writes
     * agreeObject directly instead of this field.
     */
    private int praiseNum;
    /**
     * Whether the current user has praised this video; restored in setVideoItem and flipped only
     * through setPraiseUp and setPraiseDown.
     */
    private boolean isAgreed;
    private FeedVideoItem videoItem;
    /**
     * Last tenth of playback already reported; -1 means none yet, so the first progress tick
     * always reports. setPlayState's case 2 puts it back to -1.
     */
    private int lastReportedStage = -1;
    /**
     * Set to +1 or -1 by each praise toggle.
     */
    private int praiseDelta;

    /**
     * Inflates and wires every view at once, so the context must be an Activity or the cast in
     * init throws ClassCastException.
     */
    public ScrollVideoController(@NonNull Context context) {
        super(context);
        this.context = context;
        // videoFrom comes from the base class; this controller always reports 3 through
        // getVideoFrom.
        videoFrom = 3;
        init();
    }

    private void init() {
        // Inflating with attachToRoot true makes this controller the parent, which is why the
        // findViewById calls below find the layout's children.
        LayoutInflater.from(context).inflate(R.layout.video_scroller_vertical_layout,
                this, true);
        controllerLayout = findViewById(R.id.controller_id);
        promptLayout = findViewById(R.id.prompt_layout);
        gestureView = findViewById(R.id.video_gesture_view);
        defaultImage = findViewById(R.id.default_image);
        bookCover = findViewById(R.id.fullscreen_book);
        bookName = findViewById(R.id.fullscreen_bookname);
        bookType = findViewById(R.id.fullscreen_type);
        introduce = findViewById(R.id.introduce);
        praiseCount = findViewById(R.id.tv_praise_count);
        gotoReadButton = findViewById(R.id.goto_read);
        bookInfoLayout = findViewById(R.id.fullscreen_book_info);
        praiseLayout = findViewById(R.id.ll_praise);
        shareLayout = findViewById(R.id.ll_share);
        progressBar = findViewById(R.id.video_play_progress);
        loadingView = findViewById(R.id.video_loading_progressBar);
        loadingView.setTimePeriod(30);
        praiseIcon = findViewById(R.id.iv_praise);
        playButton = findViewById(R.id.video_play);
        shareCount = findViewById(R.id.tv_share_count);
        commentCount = findViewById(R.id.tv_comment_count);
        commentLayout = findViewById(R.id.ll_comment);
        RelativeLayout backLayout = findViewById(R.id.back_layout);
        // Pushes the back button below the status bar: top margin is
        // CommonConstant.statusBarHeight, left is 10 raw pixels, right is 16dp converted to
        // pixels.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) backLayout.getLayoutParams();
        layoutParams.setMargins(10, CommonConstant.statusBarHeight, YWCommonUtil.dpToPx(16f), 0);
        backLayout.setLayoutParams(layoutParams);
        backView = findViewById(R.id.back_view);
        loginHelper = new JSLogin((Activity) context);
        // Every registered view shares this controller as listener; onClick tells them apart by
        // view id.
        playButton.setOnClickListener(this);
        controllerLayout.setOnClickListener(this);
        praiseLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        bookInfoLayout.setOnClickListener(this);
        gotoReadButton.setOnClickListener(this);
        promptLayout.setOnClickListener(this);
        backView.setOnClickListener(this);
        introduce.setOnClickListener(this);
        commentLayout.setOnClickListener(this);

    }

    /**
     * Closes the host Activity; the back view calls this.
     */
    public void finishActivity(){
        ((Activity)context).finish();
    }

    /**
     * Splits a percent into tenths: 37 gives stage 3 and 100 gives stage 10. A value outside 0 to
     * 10 still updates lastReportedStage but falls to the default branch and sends nothing. Each
     * report sends the book id, stat params, origin, video id and the duration as totaltime under
     * the real-time event book_video_play.
     */
    private void reportPlayProgress(int percent, long totalTime) {
        // With no item bound nothing is sent and lastReportedStage is left as it was.
        if (videoItem == null) {
            return;
        }

        int stage = percent / 10;
        if (stage == lastReportedStage) {
            return;
        }
        lastReportedStage = stage;
        Map<String, String> dataMap = new HashMap<String, String>();
        dataMap.put("dt", "bid");
        dataMap.put("did", videoItem.bid + "");
        dataMap.put("stat_params", videoItem.statParams);
        dataMap.put("frompage", "videopage");
        dataMap.put("totaltime", totalTime + "");
        dataMap.put("origin", videoItem.origin);
        dataMap.put("videoId", videoItem.videoId + "");

        // A stage already sent is skipped, so repeated ticks in one tenth send one report.
        switch (stage) {
            case 0:
                dataMap.put("stage", "0");
                RDM.statRealTime("book_video_play", dataMap, context);
                break;
            case 1:
                dataMap.put("stage", "1");
                RDM.statRealTime("book_video_play", dataMap, context);
                break;
            case 2:
                dataMap.put("stage", "2");
                RDM.statRealTime("book_video_play", dataMap, context);
                break;
            case 3:
                dataMap.put("stage", "3");
                RDM.statRealTime("book_video_play", dataMap, context);
                break;
            case 4:
                dataMap.put("stage", "4");
                RDM.statRealTime("book_video_play", dataMap, context);
                break;
            case 5:
                dataMap.put("stage", "5");
                RDM.statRealTime("book_video_play", dataMap, context);
                break;
            case 6:
                dataMap.put("stage", "6");
                RDM.statRealTime("book_video_play", dataMap, context);
                break;
            case 7:
                dataMap.put("stage", "7");
                RDM.statRealTime("book_video_play", dataMap, context);
                break;
            case 8:
                dataMap.put("stage", "8");
                RDM.statRealTime("book_video_play", dataMap, context);
                break;
            case 9:
                dataMap.put("stage", "9");
                RDM.statRealTime("book_video_play", dataMap, context);
                break;
            case 10:
                dataMap.put("stage", "10");
                RDM.statRealTime("book_video_play", dataMap, context);
                break;
            default:
                break;
        }
    }

    /**
     * Stops the gesture animation and hides the prompt, then clears the stored show-prompt flag
     * even when the views are null, so setVideoItem won't show the prompt again.
     */
    public void hidePrompt() {
        if (gestureView != null && promptLayout != null) {
            gestureView.clearAnimation();
            promptLayout.setVisibility(GONE);
        }
        Config.VideoPariseConfig.setShowPrompt(false);
    }

    /**
     * Asks the shared proxy cache server whether the current video URL is cached; lets play go
     * ahead with no network. Needs videoItem to be set.
     */
    public boolean isCached() {
        return HttpProxyCacheServerManager.getProxyCacheServer().isCached(videoItem.videourl);
    }

    @Override
    public ImageView getImageView() {
        return defaultImage;
    }

    @Override
    public int getVideoFrom() {
        return videoFrom;
    }

    @Override
    public IVideoInfo getVideoInfo() {
        // jumptype and videoStyle must be numeric strings, since Integer.parseInt throws
        // NumberFormatException otherwise.
        return new VideoInfo(videoItem.videourl,videoItem.videoframeurl,videoItem.videoId,
                Integer.parseInt(videoItem.jumptype), Integer.parseInt(videoItem.videoStyle));
    }

    @Override
    public String getVideoUrl() {
        return videoItem.videourl;
    }

    @Override
    public void setVideoInfo(IVideoInfo videoInfo) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.video_play:
                // With no network, play only goes ahead when the video is already cached;
                // otherwise a toast is shown and nothing else happens.
                if (NetworkChangeReceiver.isNetworkUnavailable() && !isCached()) {
                    HookToast.makeText(context, "网络连接失败，请稍后再试",
                                    Toast.LENGTH_LONG)
                            .show();
                    break;
                }
                videoPlayer.restart();
                break;
            case R.id.prompt_layout:
                hidePrompt();
                break;
            case R.id.controller_id://pause control
                // Tapping the surface toggles playback: playing becomes paused with the play
                // button shown, paused resumes after the same network and cache check. In any
                // other player state the tap does nothing.
                if (videoPlayer.isPlaying()) {
                    playButton.setVisibility(VISIBLE);
                    videoPlayer.pause();
                } else if (videoPlayer.isPaused()) {
                    if (NetworkChangeReceiver.isNetworkUnavailable() && !isCached()) {
                        HookToast.makeText(context, "网络连接失败，请稍后再试",
                                        Toast.LENGTH_LONG)
                                .show();
                        break;
                    }
                    playButton.setVisibility(GONE);
                    videoPlayer.restart();
                }
                break;
            case R.id.goto_read:
                // A jump only happens while the video is playing or paused; pausing first stops
                // the video from playing on behind the page that opens.
                if (videoItem != null && (videoPlayer.isPlaying() || videoPlayer.isPaused())) {
                    videoPlayer.pause();
                    if (Integer.parseInt(videoItem.jumptype) == 1) {//1 is the book details page
                        JumpActivityUtil
                                .goBookDetail((Activity) context, videoItem.bid + "",
                                        videoItem.statParams, null, null);
                    } else {
                        // Stat params are stored for this book id only on the path that opens the
                        // reader.
                        reportStat(videoItem);
                        JumpActivityUtil.openReader((Activity) context,
                                videoItem.bid + "", -1, -1,
                                null);
                    }
                }
                break;
            case R.id.fullscreen_book_info:
                if (videoItem != null && (videoPlayer.isPlaying() || videoPlayer.isPaused())) {
                    videoPlayer.pause();
                    if (videoItem != null) {
                        JumpActivityUtil.goBookDetail((Activity) context, videoItem.bid
                                        + "", videoItem.statParams,
                                null, null);
                    }
                }
                break;
            case R.id.fullscreen_book:
                if (videoItem != null && (videoPlayer.isPlaying() || videoPlayer.isPaused())) {
                    videoPlayer.pause();
                    JumpActivityUtil
                            .goBookDetail((Activity) context, videoItem.bid + "",
                                    videoItem.statParams, null, null);
                }
                break;
            case R.id.introduce:
                if (videoItem != null && (videoPlayer.isPlaying() || videoPlayer.isPaused())) {
                    videoPlayer.pause();
                    JumpActivityUtil
                            .goBookDetail((Activity) context, videoItem.bid + "",
                                    videoItem.statParams, null, null);
                }
                break;
            case R.id.ll_praise:

                // Praise needs the network even for a cached video, because the toggle is sent to
                // the server.
                if (NetworkChangeReceiver.isNetworkUnavailable()) {
                    HookToast.makeText(context, "网络连接失败，请稍后再试",
                                    Toast.LENGTH_LONG)
                            .show();
                    break;
                }
                praiseWithLogin();
                break;
            case R.id.ll_share:
                if (NetworkChangeReceiver.isNetworkUnavailable()) {
                    HookToast.makeText(context, "网络连接失败，请稍后再试",
                                    Toast.LENGTH_LONG)
                            .show();
                    break;
                }
                // shareWithLogin may wait for a login to finish, but uploadShare below queues the
                // share report straight away.
                shareWithLogin();
                uploadShare();
                break;
            case R.id.ll_comment:
                // The comment view is asked for through a local broadcast with action commentView
                // and showState true; this class does not open it itself.
                Intent intent = new Intent("commentView");
                intent.putExtra("showState", true);
                LocalBroadcastManager.getInstance(context)
                        .sendBroadcast(intent);
                break;
            case R.id.back_view:
                finishActivity();
                break;
            default:
                break;
        }
        // Runs after the switch for every click, including those that stopped early with a network
        // toast.
        EventTrackAgent.onClick(v);
    }

    /**
     * When logged out, registers a next-step task on loginHelper that shares only if login reports
     * type 1, then starts the login; when logged in, shares at once.
     */
    private void shareWithLogin() {
        if (!isLoggedIn()) {
            new ILoginNextTask() {
                @Override
                public void onNextStep(int loginType) {
                    if (loginType == 1) {
                        shareVideo();
                    }
                }
            };
            loginHelper
                    .setNextLoginTask(new ILoginNextTask() {
                        @Override
                        public void onNextStep(int loginType) {
                            if (loginType == 1) {
                                shareVideo();
                            }
                        }
                    });
            loginHelper.login();
        } else {
            shareVideo();
        }
    }

    private void shareVideo() {
        // The before-share callback is empty, so sharing goes ahead with no extra step.
        VideoUtil.shareVideo((Activity) context, videoItem, new OnBeforeShareListener() {
            @Override
            public void onBeforeShare(int share_position) {
            }
        });
    }

    /**
     * Same login pattern as shareWithLogin: toggles praise at once when logged in, otherwise only
     * after a login that reports type 1.
     */
    private void praiseWithLogin() {
        if (!isLoggedIn()) {
            new ILoginNextTask() {
                @Override
                public void onNextStep(int loginType) {
                    if (loginType == 1) {
                        togglePraise();
                    }
                }
            };
            loginHelper
                    .setNextLoginTask(new ILoginNextTask() {
                        @Override
                        public void onNextStep(int loginType) {
                            if (loginType == 1) {
                                togglePraise();
                            }
                        }
                    });
            loginHelper.login();
        } else {
            togglePraise();
        }
    }

    private boolean isLoggedIn() {
        return LoginManager.isLogin();
    }

    /**
     * Starts from agreeNum in agreeObject (0 when there is no object) and flips the praised state.
     * Example: agreeNum 12 with isAgreed true calls setPraiseUp, shows 11 and writes agreeNum 11
     * and isagree false. agreeObject must be written before uploadPraise, because the task reads
     * isagree to choose its type. Any exception, such as one from a null videoItem, is printed and
     * swallowed.
     */
    private void togglePraise() {
        try {
            int count = 0;
            if (videoItem.agreeObject == null) {
                // A fresh object gives the new count and flag a place to live, so a later bind of
                // the same item reads them back.
                videoItem.agreeObject = new JSONObject();
            } else {
                count = videoItem.agreeObject.optInt("agreeNum");
            }
            if (isAgreed) {//已经点过赞则直接减1
                setPraiseUp();
                count--;
                praiseCount.setText(StringFormatUtil
                        .formatNumber(count));
            } else {
                setPraiseDown();
                count++;
                praiseCount
                        .setText(StringFormatUtil
                                .formatNumber(count));
            }

            videoItem.agreeObject.put("agreeNum", count);
            videoItem.agreeObject.put("isagree", isAgreed);
            uploadPraise();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the praised state and sets the delta to -1.
     */
    public void setPraiseUp(){
        isAgreed = false;
        praiseDelta = -1;
    }

    /**
     * Marks the video as praised and sets the delta to +1.
     */
    public void setPraiseDown(){
        isAgreed = true;
        praiseDelta = 1;
    }

    /**
     * Stores the item's stat params under its book id only when they are non-empty; any exception
     * is printed and swallowed.
     */
    private void reportStat(FeedVideoItem videoItem) {
        try {
            if (videoItem != null) {
                long bid = videoItem.bid;
                String statParams = videoItem.statParams;
                if (!TextUtils.isEmpty(statParams))
                    StatParamsHandler.getInstance().addStatParam(
                            new StatParam(String.valueOf(bid),
                                    statParams));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null item is ignored and the previous binding stays. position decides only whether the
     * gesture prompt may show.
     */
    public void setVideoItem(FeedVideoItem videoItem, int position) {
        if (videoItem == null) {
            return;
        }
        this.videoItem = videoItem;
        int windowWidth = getResources().getDisplayMetrics().widthPixels; // window width
        int windowHeight = YWDeviceUtil.getScreenHeight();  // window height
        // The frame is only preloaded when a frame URL exists; otherwise defaultImage keeps what
        // it already showed.
        if (!TextUtils.isEmpty(this.videoItem.videoframeurl)) {
            RequestOptionsConfig.RequestConfig requestConfig = RequestOptionsConfig.getDefault().newBuilder().
                    placeholder(com.xx.pay.R.drawable.skin_gray200).error(com.xx.pay.R.drawable.skin_gray200).build();
            YWImageLoader.preloadImage(context, this.videoItem.videoframeurl,
                    requestConfig, new RequestListener<Drawable>() {
                        // Returning true from a Glide RequestListener tells Glide the result was
                        // handled, so the drawable is set on defaultImage here by hand.
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                DataSource dataSource, boolean isFirstResource) {
                            if (resource != null && model != null
                                    && model.equals(ScrollVideoController.this.videoItem.videoframeurl)) {
                                // A frame that no longer belongs to the current videoItem (setVideoItem
                                // ran again) is dropped. "1" fits the frame inside the view, and
                                // every other value crops it to fill.
                                if (ScrollVideoController.this.videoItem.videoStyle.equals("1")) {
                                    defaultImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                } else if (ScrollVideoController.this.videoItem.videoStyle.equals("2")) {
                                    defaultImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                } else {
                                    defaultImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                }
                                defaultImage.setImageDrawable(resource);
                            }
                            return true;
                        }

                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target,
                                boolean isFirstResource) {
                            // Returning true on failure stops Glide from doing more, and
                            // defaultImage keeps what it already showed.
                            return true;
                        }
                    });
        }

        // The prompt only shows for position 0 while the stored flag is set; any other position
        // calls hidePrompt, which clears the flag for good.
        if (Config.VideoPariseConfig.isShowPrompt() && position == 0) {
            showPrompt();
        } else {
            hidePrompt();
        }

        // The cover URL comes from the book id alone.
        YWImageLoader.displayImage(bookCover, UniteCover.getCoverUrl(this.videoItem.bid));

        bookName.setText(this.videoItem.title);
        bookType.setText(this.videoItem.bookType);
        introduce.setText(videoItem.intro);
        int shareCountNum = videoItem.shareNum;
        // A share count of zero or below shows a text label instead of a number; comments below
        // follow the same rule.
        if (shareCountNum <= 0) {
            shareCount.setText(ReaderApplication.getApplicationImp().getString(R.string.note_text_share));
        } else {
            shareCount.setText(StringFormatUtil.formatNumber(shareCountNum));
        }
        int commentCountNum = videoItem.commentNum;
        if (commentCountNum <= 0) {
            commentCount.setText("评论");
        } else {
            commentCount.setText(StringFormatUtil.formatNumber(commentCountNum));
        }

        JSONObject agreeObject = videoItem.agreeObject;
        // isAgreed is restored from agreeObject, or cleared when there is none.
        if (agreeObject != null) {
            praiseNum = agreeObject.optInt("agreeNum");
            isAgreed = videoItem.agreeObject.optBoolean("isagree");
            // A praise count of zero or below shows the label text instead of a number.
            if (praiseNum > 0) {
                praiseCount.setText(StringFormatUtil.formatNumber(praiseNum));
            } else {
                praiseCount.setText("点赞");
            }
        } else {
            praiseNum = 0;
            isAgreed = false;
            praiseCount.setText("点赞");
        }

        // Binds statistics data to each tracked view and to the player; the cast needs videoPlayer
        // to be a VideoPlayerView already set through setVideoPlayer.
        StatisticsBinder.bindStatistical(controllerLayout, videoItem);
        StatisticsBinder.bindStatistical(shareLayout, videoItem);
        StatisticsBinder.bindStatistical(praiseLayout, videoItem);
        StatisticsBinder.bindStatistical(commentLayout, videoItem);
        StatisticsBinder.bindStatistical(promptLayout, videoItem);
        StatisticsBinder.bindStatistical(gotoReadButton, videoItem);
        StatisticsBinder.bindStatistical(bookInfoLayout, videoItem);
        StatisticsBinder.bindStatistical((VideoPlayerView) videoPlayer, videoItem);
    }

    @Override
    public FeedVideoItem getVideoItem() {
        return null;
    }

    @Override
    public void setAllow4G(boolean allow) {

    }

    @Override
    public boolean isAllow4G() {
        // Always reports that 4G playback is allowed; setAllow4G above stores nothing.
        return true;
    }

    /**
     * Shows the prompt and runs the gesture animation, which hidePrompt later clears.
     */
    private void showPrompt() {
        promptLayout.setVisibility(VISIBLE);
        Animation myAnimation = AnimationUtils.loadAnimation(context, R.anim.video_prompt);
        gestureView.startAnimation(myAnimation);
    }

    @Override
    public void setVideoPlayer(IVideoPlayer player) {
        super.setVideoPlayer(player);
    }

    /**
     * Maps player state codes to view changes: 1 shows the loader and cover, 2 clears the report
     * stage and shows the progress bar, 3 hides the cover and starts the timer, 4 stops the timer,
     * 5 hides the loader and shows the cover, 6 shows loader and progress bar. Codes not listed do
     * nothing.
     */
    @Override
    public void setPlayState(int playState) {
        switch (playState) {
            case 1:
                playButton.setVisibility(GONE);
                loadingView.setVisibility(VISIBLE);
                defaultImage.setVisibility(VISIBLE);
                break;
            case 2:
                // Clearing the stage here lets the next run of playback report again from stage 0.
                lastReportedStage = -1;
                loadingView.setVisibility(GONE);
                progressBar.setVisibility(VISIBLE);
                break;
            case 3:
                playButton.setVisibility(GONE);
                loadingView.setVisibility(GONE);
                progressBar.setVisibility(VISIBLE);
                defaultImage.setVisibility(GONE);
                // startTimer and cancelTimer come from the base class; within this class only case
                // 3 starts the timer.
                startTimer();
                break;
            case 4:
                cancelTimer();
                break;
            case 5:
                loadingView.setVisibility(GONE);
                defaultImage.setVisibility(VISIBLE);
                break;
            case 6:
                loadingView.setVisibility(VISIBLE);
                progressBar.setVisibility(VISIBLE);
                break;
            case 14: // playback failed
                HookToast.makeText(context, "网络连接失败，请稍后再试",
                                Toast.LENGTH_SHORT).show();
                // Releases the shared player and shows the play button, so the user can try again
                // through video_play.
                VideoPlayerManager.getInstance().release();
                playButton.setVisibility(VISIBLE);
                loadingView.setVisibility(GONE);
                break;
            case 7:
                loadingView.setVisibility(GONE);
                // Restarts through the manager, rewinds to position 0 and stops the timer; the
                // cast needs videoPlayer to be a VideoPlayerView.
                VideoPlayerManager.getInstance().restart();
                ((VideoPlayerView) videoPlayer).setVideoPosition(0);
                cancelTimer();
                break;
            default:
                break;
        }
    }

    @Override
    public void pausePlayback() {

    }

    @Override
    public void onVideoEnd(int state) {

    }

    @Override
    public void onPlaybackStopped() {
        // Stops the timer and empties the progress bar.
        cancelTimer();
        progressBar.setProgress(0);
    }

    @Override
    protected void updateProgress() {
        // Example: position 45000 and duration 120000 give 37.5, cast to 37, so the bar shows 37
        // and stage 3 is reported. The division is in float: a zero duration with zero position
        // gives NaN, cast to 0; with a nonzero position it gives Infinity, cast to
        // Integer.MAX_VALUE, which ProgressBar clamps and reportPlayProgress drops as an unknown
        // stage.
        long position = (long) Math.ceil(videoPlayer.getCurrentPosition());
        long duration = (long) Math.ceil(videoPlayer.getDuration());
        int percent = (int) ((float) position * 100.0F / (float) duration);

        progressBar.setProgress(percent);

        reportPlayProgress(percent, duration);
    }

    /**
     * Builds the praise URL from the video id and a type of 1 when agreeObject's isagree is true,
     * else -1. Created right after togglePraise writes isagree, so agreeObject is non-null here.
     * With no videoItem, mUrl is left as the base class set it.
     */
    private class UpLoadVideoPariseTask extends
            ReaderProtocolJSONTask {
        UpLoadVideoPariseTask(
                ReaderJSONNetTaskListener stateListener) {
            super(stateListener);
            if (videoItem == null) {
                return;
            }
            int pariseType = videoItem.agreeObject
                    .optBoolean("isagree") ? 1 : -1;
            mUrl = OldServerUrl.VIDEO_PRAISE_URL + "videoId="
                    + videoItem.videoId + "&type="
                    + pariseType;
        }
    }

    /**
     * Builds the share URL from the video id alone; with no videoItem, mUrl is left as the base
     * class set it.
     */
    private class UpLoadVideoShareTask extends ReaderProtocolJSONTask {
        UpLoadVideoShareTask(
                ReaderJSONNetTaskListener stateListener) {
            super(stateListener);
            if (videoItem == null) {
                return;
            }
            mUrl = OldServerUrl.VIDEO_SHARE_URL + "videoId="
                    + videoItem.videoId;
        }
    }

    /**
     * Queues the praise task on the shared task handler; both listener callbacks are empty, so
     * neither replies nor errors change anything here.
     */
    private void uploadPraise() {
        UpLoadVideoPariseTask videoPariseTask = new UpLoadVideoPariseTask(
                new ReaderJSONNetTaskListener() {
                    @Override
                    public void onConnectionError(ReaderProtocolTask task, Exception exception) {

                    }

                    @Override
                    public void onConnectionRecieveData(ReaderProtocolTask task, String url, long fileSize) {

                    }
                });
        ReaderTaskHandler.getInstance().addTask(videoPariseTask);
    }

    /**
     * Queues the share task the same way; its empty callbacks also leave replies and errors
     * unhandled.
     */
    private void uploadShare() {
        UpLoadVideoShareTask videoShareTask = new UpLoadVideoShareTask(
                new ReaderJSONNetTaskListener() {
                    @Override
                    public void onConnectionError(ReaderProtocolTask task, Exception exception) {

                    }

                    @Override
                    public void onConnectionRecieveData(ReaderProtocolTask task, String url, long fileSize) {

                    }
                });
        ReaderTaskHandler.getInstance().addTask(videoShareTask);
    }

}
