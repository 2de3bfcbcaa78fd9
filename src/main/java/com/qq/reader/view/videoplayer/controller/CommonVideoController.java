/*
 * Drives the inline feed video card: it inflates the control overlay, binds a FeedVideoItem to a
 * cover image and a proxied playback URL, and switches overlay views as the player reports
 * numbered play states through setPlayState. While playing, the base class timer calls
 * updateProgress each second. That call moves the progress bar, may reveal a reading tip and sends
 * one play-stage statistic per ten-percent band. Clicks drive the player, toggle volume, open the
 * full-screen player, book detail or reader, or add the book to the shelf, logging in first when
 * needed. setVideoItem must run before setVideoPlayer so that the player receives the cached proxy
 * path.
 */
package com.qq.reader.view.videoplayer.controller;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.login.ILoginNextTask;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.web.js.JSAddToBookShelf;
import com.qq.reader.common.web.js.JSLogin;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.module.bookstore.qnative.item.FeedVideoItem;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.hook.HookToast;
import com.qq.reader.utils.ActitivtyUtils;
import com.qq.reader.view.videoplayer.NetworkChangeReceiver;
import com.qq.reader.view.videoplayer.commondata.IVideoInfo;
import com.qq.reader.view.videoplayer.commondata.VideoInfo;
import com.qq.reader.view.videoplayer.manager.HttpProxyCacheServerManager;
import com.qq.reader.view.videoplayer.manager.VideoPlayerManager;
import com.qq.reader.view.videoplayer.utils.VolumeUtils;
import com.qq.reader.view.videoplayer.view.IVideoPlayer;
import com.qq.reader.view.videoplayer.view.VideoPlayerView;
import com.xx.pay.R;
import com.xx.reader.ReaderApplication;
import com.xx.reader.bookshelf.db.BookmarkHandle;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.imageloader.strategy.OnImageListener;
import com.ixlefen.component.rdm.RDM;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommonVideoController extends IVideoController implements View.OnClickListener {

    private FeedVideoItem videoItem;
    /**
     * Last ten-percent band sent by reportPlayStage; -1 means none has been sent yet, and
     * setPlayState(2) resets it so that a new playback reports from band 0 again.
     */
    private int lastReportedStage = -1;
    private ProgressBar progressBar, loadingBar;
    private View controlLayout;
    private LinearLayout tipLayout;
    private ImageView coverView;
    private String videoUrl;
    private Button addBookButton;
    private ImageButton playButton;
    private ImageButton refreshPlayButton;
    private View replayLayout;
    /**
     * Parsed from the item's videoStyle string in setVideoItem; onClick passes it as the position
     * argument when adding to the shelf.
     */
    private int videoStyle;
    private LinearLayout addBookLayout;
    private int jumpType;
    /**
     * When true, updateProgress shows tipLayout once progress passes 30 percent; only play state 7
     * hides it again here.
     */
    private boolean shouldShowTipAfterProgress;
    private JSLogin jsLogin;
    private String fromPage;
    /**
     * List string handed unchanged to the full-screen player activity together with the item.
     */
    private String listStr;
    private Context context;

    /**
     * Opaque background and dark text mark the book as not yet shelved; the add callback also uses
     * this state after a failed request.
     */
    private void showAddToShelfState(int position) {
        addBookButton.getBackground().setAlpha(255);
        addBookButton.setText("加书架");
        addBookButton.setTextColor(getResources().getColor(R.color.keep_gray0));
    }

    /**
     * Half-transparent background and light text mark the book as already shelved; the add
     * callback sets this state after a successful request.
     */
    private void showInShelfState(int position) {
        addBookButton.getBackground().setAlpha(128);
        addBookButton.setText("在书架");
        addBookButton.setTextColor(getResources().getColor(com.xx.reader.R.color.half_white));
    }

    private boolean isLoggedIn() {
        return LoginManager.isLogin();
    }

    /**
     * Sends at most one statistic per ten-percent band of progress. Example: progress 37 gives
     * stage 3, later calls with 30 to 39 return early, and the next report happens at 40. Calls
     * made before an item is bound do nothing.
     */
    private void reportPlayStage(int progress, long duration) {
        if (videoItem == null) {
            return;
        }
        // Integer division maps 0 to 100 percent onto stages 0 to 10; a value outside that range
        // still updates lastReportedStage but matches no case below, so nothing is sent.
        int stage = progress / 10;
        if (stage == lastReportedStage) {
            return;
        }
        lastReportedStage = stage;

        Map<String, String> dataMap = new HashMap<String, String>();
        dataMap.put("dt", "bid");
        dataMap.put("did", videoItem.bid + "");
        dataMap.put("videoId", videoItem.videoId + "");
        // Only pages "0" and "3" get a frompage value and any other page omits the key; fromPage
        // comes from the constructor and must not be null, because equals is called on it.
        if (fromPage.equals("0")) {
            dataMap.put("frompage", "discovery");
        } else if (fromPage.equals("3")) {
            dataMap.put("frompage", "feed_pub");
        }
        dataMap.put("stat_params", videoItem.statParams);
        dataMap.put("totaltime", duration + "");
        dataMap.put("origin", videoItem.origin);

        // Each case stores the stage number as text and sends the same real-time event; the switch
        // limits sending to stages 0 through 10.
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
        }
    }

    /**
     * Ignores calls made before setVideoItem has bound an item, since addToBookShelf reads the
     * item's bid.
     */
    public void tryAddToBookShelf(int position) {
        if (videoItem == null) {
            return;
        }
        addToBookShelf(position);
    }

    /**
     * Without a login, it registers a follow-up task that re-enters this method only when the
     * login result is 1, then starts login and returns, so a failed or cancelled login leaves the
     * button unchanged. With a login, it requests the add by bid and redraws the button from the
     * callback.
     */
    public void addToBookShelf(final int position) {
        if (!isLoggedIn()) {
            new ILoginNextTask() {
                @Override
                public void onNextStep(int loginResult) {
                    if (1 == loginResult) {
                        addToBookShelf(position);
                    }
                }
            };
            // The follow-up task is set before login() is called so that the login result reaches
            // it.
            jsLogin.setNextLoginTask(new ILoginNextTask() {
                @Override
                public void onNextStep(int loginResult) {
                    if (1 == loginResult) {
                        addToBookShelf(position);
                    }
                }
            });
            jsLogin.login();
            return;
        }
        new JSAddToBookShelf(context).addByIdWithCallBack(videoItem.bid + "", "1", new JSAddToBookShelf.AddToBookShelfBehiviorListener() {
            @Override
            public void onFailed() {
                showAddToShelfState(position);
            }

            @Override
            public void onSuccess() {
                showInShelfState(position);
            }
        });
    }

    /**
     * Looks the book up by its bid in the local bookmark store; with no item bound, the book
     * counts as not shelved.
     */
    public boolean isInBookShelf() {
        if (videoItem == null) {
            return false;
        }
        return BookmarkHandle.getInstance().queryBookMark(String.valueOf(videoItem.bid)) != null;
    }

    /**
     * Asks the shared proxy cache whether videoUrl is already stored, which lets play start even
     * without a network.
     */
    public boolean isCached() {
        return HttpProxyCacheServerManager.getProxyCacheServer().isCached(videoUrl);
    }

    @Override
    public ImageView getImageView() {
        return null;
    }

    public String getVideoFrameUrl() {
        return videoItem.videoframeurl;
    }

    @Override
    public void setVideoInfo(IVideoInfo videoInfo) {

    }

    /**
     * 视频队列中 是来自哪个页面
     */
    @Override
    public int getVideoFrom() {
        return videoFrom;
    }

    @Override
    public IVideoInfo getVideoInfo() {
        return videoInfo;
    }

    @Override
    public FeedVideoItem getVideoItem() {
        return null;
    }

    @Override
    public String getVideoUrl() {
        return videoItem.videourl;
    }

    /**
     * Every click, whichever view it comes from, is also passed to EventTrackAgent after the
     * switch.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.xx.reader.R.id.video_play:
                // Playback may start when the network is up or the file is cached; otherwise only
                // a failure toast is shown.
                if (!NetworkChangeReceiver.isNetworkUnavailable() || isCached()) {
                    // On 4G the inline player restarts only if it already allows mobile data;
                    // otherwise allow4G is set and the full-screen player opens at the current
                    // position instead.
                    if (NetworkChangeReceiver.getNetworkStatus(ReaderApplication.getApplicationImp()) == VideoPlayerView.NetworkStatus.CONNECTED_4G) {//4G网络
                        if (videoPlayer.isMobileNetworkAllowed()) {
                            videoPlayer.restart();
                        } else {
                            allow4G = true;
                            JumpActivityUtil.goVideoPlayer((Activity) context, fromPage, videoItem.toString(), videoPlayer.getCurrentPosition(), listStr, "-1");
                        }
                    } else {
                        videoPlayer.restart();
                    }
                } else {
                    HookToast.makeText(context, "网络连接失败，请稍后再试", Toast.LENGTH_LONG).show();
                }
                break;
            case com.xx.reader.R.id.refresh_play_button_horizontal:
                VideoPlayerManager.getInstance().restart();
                break;
            case com.xx.reader.R.id.video_playing_volume:
                // Toggles sound. Turning it on also pauses the other player and text-to-speech
                // when they are playing, so they do not sound over the video.
                if (((VideoPlayerView) videoPlayer).isVolumeEnabled()) {
                    ((VideoPlayerView) videoPlayer).mute();
                } else {
                    ((VideoPlayerView) videoPlayer).enableVolume();
                    if (VolumeUtils.isQQPlayerPlaying())
                        VolumeUtils.pauseQQPlayer();
                    if (VolumeUtils.isTtsPlaying())
                        VolumeUtils.pauseTts();
                }
                break;
            case com.xx.reader.R.id.video_addbook_button_horizontal:
                // The button is first redrawn from the current shelf state, and an add is
                // attempted only when the book is absent and the network is up.
                if (!isInBookShelf()) {
                    addBookButton.getBackground().setAlpha(255);
                    addBookButton.setText("加书架");
                    addBookButton.setTextColor(getResources().getColor(R.color.keep_gray0));

                    if (NetworkChangeReceiver.isNetworkUnavailable()) {
                        HookToast.makeText(context, "网络连接失败，请稍后再试", Toast.LENGTH_LONG).show();
                    } else {
                        tryAddToBookShelf(videoStyle);
                    }
                } else {
                    addBookButton.getBackground().setAlpha(128);
                    addBookButton.setText("在书架");
                    addBookButton.setTextColor(getResources().getColor(com.xx.reader.R.color.half_white));
                }
                break;
            case com.xx.reader.R.id.video_gotoread_button_horizontal:
                // A jumptype of 1 opens the book detail page and any other number opens the reader
                // directly; a non-numeric jumptype makes parseInt throw NumberFormatException.
                if (Integer.parseInt(videoItem.jumptype) == 1) {
                    JumpActivityUtil.goBookDetail((Activity) context, "" + videoItem.bid, videoItem.statParams, null, null);
                } else {
                    JumpActivityUtil.goReadBook((Activity) context, "" + videoItem.bid, -1, -1L, null);
                }
                break;
            case com.xx.reader.R.id.goto_read_bt:
                JumpActivityUtil.goReadBook((Activity) context, "" + videoItem.bid, -1, -1L, null);
                break;
            case com.xx.reader.R.id.controller_id:
                // 正在播放时才生效
                if (videoPlayer.isPlaying()) {
                    if (!NetworkChangeReceiver.isNetworkUnavailable()) {
                        JumpActivityUtil.goVideoPlayer((Activity) context, fromPage, videoItem.toString(), videoPlayer.getCurrentPosition(), listStr, "-1");
                    } else {
                        HookToast.makeText(context, "网络连接失败，请稍后再试", Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
        EventTrackAgent.onClick(v);
    }

    @Override
    public void onVideoEnd(int position) {
    }

    @Override
    public void setAllow4G(boolean allow4G) {
        this.allow4G = allow4G;
    }

    public void setListStr(String str) {
        this.listStr = str;
    }

    /**
     * Binds a feed item: it caches the URL, style and jump type, builds the VideoInfo returned by
     * getVideoInfo, and loads the cover. A null item is ignored, which leaves any earlier binding
     * in place. videoStyle and jumptype must be numeric strings or parseInt throws
     * NumberFormatException. Call this before setVideoPlayer, which reads videoUrl.
     */
    public void setVideoItem(FeedVideoItem videoItem) {
        if (videoItem == null) {
            return;
        }
        this.videoItem = videoItem;
        videoUrl = videoItem.videourl;
        videoStyle = Integer.parseInt(videoItem.videoStyle);
        jumpType = Integer.parseInt(videoItem.jumptype);
        videoInfo = new VideoInfo(videoUrl, this.videoItem.videoframeurl, this.videoItem.videoId, jumpType, videoStyle);

        ViewGroup.LayoutParams layoutParams = coverView.getLayoutParams();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = wm.getDefaultDisplay().getWidth();
        // 封面高度按 16:9 计算
        int coverHeight = (screenWidth - YWCommonUtil.dpToPx(24.0F)) / 16 * 9;

        // Without a frame URL no image is loaded, and the cover keeps whatever the layout shows.
        if (!TextUtils.isEmpty(this.videoItem.videoframeurl)) {
            YWImageLoader.loadImage(context, this.videoItem.videoframeurl, YWImageOptionUtil.getInstance().defaultConfig(), new OnImageListener() {
                @Override
                public void onSuccess(@NotNull Drawable drawable) {
                    // Only bitmap drawables are handled; any other drawable type leaves the cover
                    // unchanged.
                    if (drawable instanceof BitmapDrawable) {
                        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();

                        // Style "1" fills the view by cropping. Other styles scale the bitmap to
                        // coverHeight and resize the view to the scaled width.
                        if (CommonVideoController.this.videoItem.videoStyle.equals("1")) {
                            coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        } else {
                            float scale = (float) coverHeight / bitmap.getHeight();
                            Matrix matrix = new Matrix();
                            matrix.preTranslate((screenWidth - bitmap.getWidth()) / 2, (coverHeight - bitmap.getHeight()) / 2);
                            matrix.preScale(bitmap.getWidth() / (float) screenWidth, bitmap.getHeight() / (float) coverHeight);
                            matrix.postScale(scale, scale, screenWidth / 2, coverHeight / 2);
                            matrix.setScale(scale, scale);
                            coverView.setImageMatrix(matrix);
                            // Example: a 640 x 360 frame with coverHeight 567 gives a scale of
                            // 1.575, so the view becomes 1008 px wide.
                            layoutParams.width = (int) (bitmap.getWidth() * scale);
                            coverView.setLayoutParams(layoutParams);
                        }
                        coverView.setImageBitmap(bitmap);
                    }
                }

                @Override
                public void onFail(@Nullable String errorMessage) {

                }
            });
        }
    }

    /**
     * After storing the player, it points the player at the proxy cache URL for the bound video so
     * that repeated plays can come from the cache. If no URL is bound yet, the player gets no
     * path.
     */
    @Override
    public void setVideoPlayer(IVideoPlayer mediaPlayerControl) {
        super.setVideoPlayer(mediaPlayerControl);
        if (!TextUtils.isEmpty(videoUrl)) {
            String path = HttpProxyCacheServerManager.getProxyCacheServer().getProxyUrl(videoUrl);
            videoPlayer.setPath(path);
        }
    }

    /**
     * The context must be an Activity, because it is cast for JSLogin, for navigation and for the
     * lifecycle check in setPlayState. The constructor inflates the overlay into this view and
     * routes every clickable child to onClick.
     */
    public CommonVideoController(Context context, String fromPage, boolean shouldShowTipAfterProgress) {
        super(context);
        this.context = context;
        this.fromPage = fromPage;
        this.shouldShowTipAfterProgress = shouldShowTipAfterProgress;
        // Marks videos from this controller as source 1, the value getVideoFrom returns.
        videoFrom = 1;
        android.view.LayoutInflater.from(context).inflate(com.xx.reader.R.layout.video_common_controller_layout, this, true);
        coverView = (ImageView) findViewById(com.xx.reader.R.id.default_image);
        controlLayout = findViewById(com.xx.reader.R.id.controller_id);
        playButton = (ImageButton) findViewById(com.xx.reader.R.id.video_play);
        loadingBar = (ProgressBar) findViewById(com.xx.reader.R.id.video_loading_progressBar);
        progressBar = (ProgressBar) findViewById(com.xx.reader.R.id.video_play_progress);
        refreshPlayButton = (ImageButton) findViewById(com.xx.reader.R.id.video_playing_volume);
        replayLayout = findViewById(com.xx.reader.R.id.refresh_play_button_horizontal);
        addBookLayout = (LinearLayout) findViewById(com.xx.reader.R.id.video_complete_horizontal);
        addBookButton = (Button) findViewById(com.xx.reader.R.id.video_addbook_button_horizontal);
        tipLayout = (LinearLayout) findViewById(com.xx.reader.R.id.video_read_tip);
        controlLayout.setOnClickListener(this);
        playButton.setOnClickListener(this);
        refreshPlayButton.setOnClickListener(this);
        replayLayout.setOnClickListener(this);
        addBookButton.setOnClickListener(this);
        findViewById(com.xx.reader.R.id.video_gotoread_button_horizontal).setOnClickListener(this);
        findViewById(com.xx.reader.R.id.goto_read_bt).setOnClickListener(this);
        jsLogin = new JSLogin((Activity) context);
    }

    @Override
    public boolean isAllow4G() {
        return allow4G;
    }

    /**
     * Maps player state numbers to overlay visibility and to the progress timer; numbers not
     * listed are ignored.
     */
    @Override
    public void setPlayState(int playState) {
        switch (playState) {
            case 1:
                controlLayout.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.GONE);
                loadingBar.setVisibility(View.VISIBLE);
                addBookLayout.setVisibility(View.GONE);
                break;
            // Resetting lastReportedStage lets the new run report stages from 0 again, and the
            // current volume choice is reapplied to the player.
            case 2:
                lastReportedStage = -1;
                progressBar.setVisibility(View.VISIBLE);
                replayLayout.setVisibility(View.GONE);
                if (((VideoPlayerView) videoPlayer).isVolumeEnabled()) {
                    ((VideoPlayerView) videoPlayer).enableVolume();
                } else {
                    ((VideoPlayerView) videoPlayer).mute();
                }
                break;
            case 3:
                // If the host activity is gone, playback is paused and handled as state 4, which
                // stops the timer, instead of touching the views.
                if (ActitivtyUtils.isActivityAlive((Activity) context)) {
                    controlLayout.setVisibility(View.VISIBLE);
                    refreshPlayButton.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    playButton.setVisibility(View.GONE);
                    loadingBar.setVisibility(View.GONE);
                    coverView.setVisibility(View.GONE);
                    replayLayout.setVisibility(View.GONE);
                    addBookLayout.setVisibility(View.GONE);
                    // Playback starts muted while text-to-speech or the other player is playing.
                    if (VolumeUtils.isTtsPlaying()) {
                        ((VideoPlayerView) videoPlayer).mute();
                    }
                    if (VolumeUtils.isQQPlayerPlaying()) {
                        ((VideoPlayerView) videoPlayer).mute();
                    }
                    // In this class, progress updates start only in this state and in state 5.
                    startTimer();
                } else {
                    videoPlayer.pause();
                    setPlayState(4);
                }
                break;
            case 4:
                cancelTimer();
                break;
            // States 5 and 6 both show loading over the cover; 5 keeps the progress timer running,
            // while 6 stops it.
            case 5:
                replayLayout.setVisibility(View.GONE);
                refreshPlayButton.setVisibility(View.VISIBLE);
                loadingBar.setVisibility(View.VISIBLE);
                coverView.setVisibility(View.VISIBLE);
                addBookLayout.setVisibility(View.GONE);
                startTimer();
                break;
            case 6:
                replayLayout.setVisibility(View.GONE);
                loadingBar.setVisibility(View.VISIBLE);
                refreshPlayButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                coverView.setVisibility(View.VISIBLE);
                addBookLayout.setVisibility(View.GONE);
                cancelTimer();
                break;
            // End of playback: the overlay is hidden, the replay and add-book panel is shown, the
            // reading tip is hidden, and the shelf button is redrawn from the local bookmark
            // store.
            case 7:
                controlLayout.setVisibility(View.GONE);
                refreshPlayButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                playButton.setVisibility(View.GONE);
                replayLayout.setVisibility(View.VISIBLE);
                tipLayout.setVisibility(View.GONE);
                cancelTimer();

                addBookLayout.setVisibility(View.VISIBLE);
                if (isInBookShelf()) {
                    addBookButton.getBackground().setAlpha(128);
                    addBookButton.setText("在书架");
                    addBookButton.setTextColor(getResources().getColor(com.xx.reader.R.color.half_white));
                } else {
                    addBookButton.getBackground().setAlpha(255);
                    addBookButton.setText("加书架");
                    addBookButton.setTextColor(getResources().getColor(R.color.keep_gray0));
                }
                break;
            case 8:
                refreshPlayButton.setVisibility(View.VISIBLE);
                controlLayout.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.VISIBLE);
                coverView.setVisibility(View.VISIBLE);
                replayLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                addBookLayout.setVisibility(View.GONE);
                break;
            // State 14 resets the card to the cover with a play button and reports a network
            // failure.
            case 14:
                controlLayout.setVisibility(View.GONE);
                refreshPlayButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                coverView.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.VISIBLE);
                replayLayout.setVisibility(View.GONE);
                addBookLayout.setVisibility(View.GONE);
                HookToast.makeText(context, "网络连接失败，请稍后再试", Toast.LENGTH_LONG).show();
                break;
            case 15:
                cancelTimer();
                break;
        }
    }

    /**
     * Runs on the UI thread on each timer tick. Example: 12.5 s played of 40 s gives 31 percent,
     * which shows the tip when enabled and falls in stage 3. A zero duration makes the float
     * division infinite or NaN, which casts to Integer.MAX_VALUE or 0.
     */
    @Override
    protected void updateProgress() {
        long current = (long) Math.ceil(videoPlayer.getCurrentPosition());
        long total = (long) Math.ceil(videoPlayer.getDuration());
        int progress = (int) (current * 100f / total);
        progressBar.setProgress(progress);
        if (shouldShowTipAfterProgress && progress > 30) {
            tipLayout.setVisibility(View.VISIBLE);
        }
        // This runs on every one-second timer tick; reportPlayStage sends a stage only when the
        // ten-percent band changes.
        reportPlayStage(progress, total);
    }

    /**
     * Only mutes the player view, leaving the play state and the timer as they are; it does
     * nothing before a player is set.
     */
    @Override
    public void pausePlayback() {
        if (videoPlayer != null) {
            ((VideoPlayerView) videoPlayer).mute();
        }
    }

    /**
     * Stops the progress updates and the stage statistics they send.
     */
    @Override
    public void onPlaybackStopped() {
        cancelTimer();
    }
}
