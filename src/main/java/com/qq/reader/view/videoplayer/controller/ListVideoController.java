/*
 * Drives the overlay drawn over a book video in a list, with inline, horizontal-end, vertical-end
 * and full-screen parts all inflated from one layout. setPlayState shows and hides these parts
 * from the integer states the player reports. setSupplentInfo has to run before setCardModel,
 * because setCardModel reads the score and type text stored earlier. setVideoInfo has to run
 * before setVideoPlayer, because the player's path is built from videoUrl. Taps reach onClick,
 * which starts, pauses or restarts playback, opens book pages, or adds the card's book to the
 * shelf after a login when needed; a timer started on the prepared state calls updateProgress for
 * the bar and the stage reports.
 */
package com.qq.reader.view.videoplayer.controller;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.qq.reader.common.login.ILoginNextTask;
import com.qq.reader.common.monitor.Log;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.web.js.JSAddToBookShelf;
import com.qq.reader.common.web.js.JSLogin;
import com.qq.reader.common.widget.FlexibleRatingBar;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.module.bookstore.qnative.card.model.SingleBookModel;
import com.qq.reader.module.bookstore.qnative.card.viewmodel.SingleBookCardViewModel;
import com.qq.reader.module.bookstore.qnative.item.FeedVideoItem;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.UIElementIdentify;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.statistics.hook.HookToast;
import com.qq.reader.view.IComponentData;
import com.qq.reader.view.QRImageView;
import com.qq.reader.view.videoplayer.NetworkChangeReceiver;
import com.qq.reader.view.videoplayer.commondata.BookSupplentInfo;
import com.qq.reader.view.videoplayer.commondata.IVideoInfo;
import com.qq.reader.view.videoplayer.commondata.StaticVideoItem;
import com.qq.reader.view.videoplayer.commondata.VideoInfo;
import com.qq.reader.view.videoplayer.manager.HttpProxyCacheServerManager;
import com.qq.reader.view.videoplayer.manager.VideoPlayerManager;
import com.qq.reader.view.videoplayer.view.IVideoPlayer;
import com.qq.reader.view.videoplayer.view.VideoPlayerView;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.xx.reader.bookshelf.db.BookmarkHandle;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.rdm.RDM;

import java.util.HashMap;
import java.util.Map;

public class ListVideoController extends IVideoController implements View.OnClickListener, IComponentData {
    private static final String TAG = "ListVideoController";
    private String bookExtraInfo;
    private ImageView defaultFullscreenMask;
    private LinearLayout fullscreenEndRefreshLayout;
    private QRImageView fullscreenBookCoverImage;
    private ImageButton fullscreenRefreshButton;
    private TextView bookNameView;
    private TextView bookTypeView;
    private TextView bookScoreView;
    private TextView bookIntroView;
    private ImageButton verticalRefreshButton;
    private ImageButton horizontalRefreshButton;
    private RelativeLayout controllerLayout;
    /**
     * Must be an Activity, because init, jumpToReader and the click handlers cast it to Activity.
     */
    private Context hostContext;
    private JSLogin loginHelper;
    private TextView mobileNetToast;
    private ImageView defaultImage;
    private ImageView backView;
    private View defaultVideoMask;
    private View disconnectDefaultView;
    private FlexibleRatingBar scoreRatingBar;
    private ImageView endPageShader;
    private View videoMask;
    private ImageButton volumeButton;
    private ProgressBar loadingProgressBar;
    private Button horizontalAddShelfButton;
    private Button horizontalGoReadButton;
    private Button verticalAddShelfButton;
    private Button verticalGoReadButton;
    private Button fullscreenAddShelfButton;
    private Button fullscreenGoReadButton2;
    private LinearLayout verticalRefreshLayout;
    private LinearLayout horizontalRefreshLayout;
    private LinearLayout networkDisconnectLayout;
    private LinearLayout networkRefreshLayout;
    private ProgressBar playProgressBar;
    private ImageButton playButton;
    private String videoUrl;
    /**
     * 1 means horizontal. It is also passed as the position to addToShelfIfReady: 1 picks the
     * horizontal end-page button, 2 the vertical one, and any other value the full-screen button.
     */
    private int videoMode;
    /**
     * Chooses the target of jumpToReader: 1 opens book detail and any other value opens the
     * reader. setVideoInfo sets it from VideoInfo.getJumptype.
     */
    private int jumpType;
    private LinearLayout horizontalCompleteLayout;
    private LinearLayout verticalCompleteLayout;
    private LinearLayout fullscreenBottomLayout;
    private LinearLayout fullscreenBookTitleLayout;
    private QRImageView fullscreenBookImage;
    private TextView fullscreenBookName;
    private TextView fullscreenBookType;
    private Button fullscreenGoReadButton;
    private String bookTypeText;
    /**
     * Comes from setSupplentInfo and stays empty when none was given. Empty skips the rating in
     * setCardModel and hides the score row on the full-screen end page.
     */
    private String bookScoreText;
    private TextView fullscreenBookIntro;
    /**
     * Null until setCardModel runs. jumpToReader and the go-read and cover clicks read its item id
     * without a null check, so it has to be set before those are used.
     */
    private SingleBookCardViewModel cardViewModel;
    private LinearLayout fullscreenEndPage;
    private ImageView playerMask;
    private StaticVideoItem staticVideoItem;
    private LinearLayout scoreLayout;
    /**
     * -1 matches no stage, so the first progress tick after a reset always sends a report,
     * including stage 0.
     */
    private int lastReportedStage = -1;

    /**
     * Defaults are horizontal mode and book-detail jumps until setVideoInfo overrides them. The
     * fields are set before init, which inflates the views and builds the login helper from
     * hostContext.
     */
    public ListVideoController(@NonNull Context context) {
        super(context);
        videoMode = 1;
        jumpType = 1;
        bookScoreText = "";
        hostContext = context;
        videoFrom = 1;
        init();
    }

    /**
     * Restores the add-to-shelf look on one button: position 1 is the horizontal end page, 2 the
     * vertical one, and anything else the full-screen button, whose text color is left unchanged.
     * addToShelf calls it when the add fails.
     */
    private void showNotInShelf(int position) {
        if (position == 1) {
            horizontalAddShelfButton.getBackground().setAlpha(255);
            horizontalAddShelfButton.setText("加书架");
            horizontalAddShelfButton.setTextColor(getResources().getColor(com.xx.pay.R.color.keep_gray0));
        } else if (position == 2) {
            verticalAddShelfButton.getBackground().setAlpha(255);
            verticalAddShelfButton.setText("加书架");
            verticalAddShelfButton.setTextColor(getResources().getColor(com.xx.pay.R.color.keep_gray0));
        } else {
            fullscreenAddShelfButton.getBackground().setAlpha(255);
            fullscreenAddShelfButton.setText("加入书架");
        }
    }

    /**
     * Counterpart of showNotInShelf, called when the add succeeds. The background drops to alpha
     * 128, about half of the 255 used for the not-in-shelf look, so the button appears dimmed.
     */
    private void showInShelf(int position) {
        if (position == 1) {
            Log.debug(TAG, "在书架");
            horizontalAddShelfButton.getBackground().setAlpha(128);
            horizontalAddShelfButton.setText("在书架");
            horizontalAddShelfButton.setTextColor(getResources().getColor(R.color.half_white));
        } else if (position == 2) {
            Log.debug(TAG, "在书架");
            verticalAddShelfButton.getBackground().setAlpha(128);
            verticalAddShelfButton.setText("在书架");
            verticalAddShelfButton.setTextColor(getResources().getColor(R.color.half_white));
        } else {
            fullscreenAddShelfButton.getBackground().setAlpha(128);
            fullscreenAddShelfButton.setText("在书架");
        }
    }


    private boolean isLoggedIn() {
        return LoginManager.isLogin();
    }

    /**
     * The buffering states use this to decide whether the first-frame image is hidden in full
     * screen.
     */
    private boolean isHorizontalMode() {
        return videoMode == 1;
    }

    // Reports the play stage in steps of 10 percent
    private void reportPlayProgress(int progress, long totalduration) {
        // Nothing is reported before setCardModel, because the event carries the card's item id
        // and stat params.
        if (cardViewModel == null)
            return;
        // Integer division groups the percent into stages: 37 gives 3, 40 gives 4 and 100 gives
        // 10.
        int scale = progress / 10;
        if (scale == lastReportedStage)
            return;
        // The stage is stored before the switch, so a value outside 0 to 10 still replaces it even
        // though the default case sends nothing.
        lastReportedStage = scale;
        Map<String, String> map = new HashMap<String, String>();
        map.put("dt", "bid");
        map.put("did", cardViewModel.getItemId());
        map.put("stat_params", cardViewModel.getStatParams());
        map.put("totaltime", totalduration + "");
        // Each case from 0 to 10 sends the same book_video_play event with its stage number as
        // text. For example, progress 37 sends stage 3 once, and 38 and 39 then send nothing.
        switch (scale) {
            case 0: {
                map.put("stage", "0");
                RDM.statRealTime("book_video_play", map, hostContext);
                break;
            }
            case 1: {
                map.put("stage", "1");
                RDM.statRealTime("book_video_play", map, hostContext);
                break;
            }
            case 2: {
                map.put("stage", "2");
                RDM.statRealTime("book_video_play", map, hostContext);
                break;
            }
            case 3: {
                map.put("stage", "3");
                RDM.statRealTime("book_video_play", map, hostContext);
                break;
            }
            case 4: {
                map.put("stage", "4");
                RDM.statRealTime("book_video_play", map, hostContext);
                break;
            }
            case 5: {
                map.put("stage", "5");
                RDM.statRealTime("book_video_play", map, hostContext);
                break;
            }
            case 6: {
                map.put("stage", "6");
                RDM.statRealTime("book_video_play", map, hostContext);
                break;
            }
            case 7: {
                map.put("stage", "7");
                RDM.statRealTime("book_video_play", map, hostContext);
                break;
            }
            case 8: {
                map.put("stage", "8");
                RDM.statRealTime("book_video_play", map, hostContext);
                break;
            }
            case 9: {
                map.put("stage", "9");
                RDM.statRealTime("book_video_play", map, hostContext);
                break;
            }
            case 10: {
                map.put("stage", "10");
                RDM.statRealTime("book_video_play", map, hostContext);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Inflates the single controller layout into this view with attach set to true and looks up
     * every part of every layout at once, so later state changes only toggle existing views. Each
     * clickable view gets this controller as its listener, which is how all taps reach onClick.
     */
    private void init() {
        LayoutInflater.from(hostContext).inflate(R.layout.video_controller_vertical_layout, this, true);
        controllerLayout = (RelativeLayout) findViewById(R.id.controller_id);
        defaultImage = (ImageView) findViewById(R.id.default_image);
        videoMask = findViewById(R.id.video_mengceng);
        playerMask = (ImageView) findViewById(R.id.player_mengceng);
        defaultVideoMask = findViewById(R.id.default_video_mengceng);
        volumeButton = (ImageButton) findViewById(R.id.video_playing_volume);
        loadingProgressBar = (ProgressBar) findViewById(R.id.video_loading_progressBar);
        horizontalCompleteLayout = (LinearLayout) findViewById(R.id.video_complete_horizontal);
        horizontalRefreshLayout = (LinearLayout) findViewById(R.id.refresh_play_button_horizontal);
        horizontalAddShelfButton = (Button) findViewById(R.id.video_addbook_button_horizontal);
        horizontalGoReadButton = (Button) findViewById(R.id.video_gotoread_button_horizontal);
        verticalCompleteLayout = (LinearLayout) findViewById(R.id.video_complete_vertical);
        verticalRefreshLayout = (LinearLayout) findViewById(R.id.refresh_play_button_vertical);
        verticalAddShelfButton = (Button) findViewById(R.id.video_addbook_button_vertical);
        verticalGoReadButton = (Button) findViewById(R.id.video_gotoread_button_vertical);
        networkDisconnectLayout = (LinearLayout) findViewById(R.id.video_network_disconnect);
        networkRefreshLayout = (LinearLayout) findViewById(R.id.refresh_network_button);
        playProgressBar = (ProgressBar) findViewById(R.id.video_play_progress);
        playButton = (ImageButton) findViewById(R.id.video_play);
        mobileNetToast = (TextView) findViewById(R.id.video_4G_toast);
        disconnectDefaultView = findViewById(R.id.disconnect_default);
        backView = (ImageView) findViewById(R.id.back_view);
        fullscreenBottomLayout = (LinearLayout) findViewById(R.id.fullscreen_buttom);
        fullscreenBookImage = (QRImageView) findViewById(R.id.fullscreen_book);
        fullscreenBookName = (TextView) findViewById(R.id.fullscreen_bookname);
        fullscreenBookType = (TextView) findViewById(R.id.fullscreen_type);
        fullscreenGoReadButton = (Button) findViewById(R.id.fullscreen_gotoread);
        fullscreenBookIntro = (TextView) findViewById(R.id.fullscreen_bookintro);
        fullscreenEndPage = (LinearLayout) findViewById(R.id.fullscreen_endpage);
        fullscreenRefreshButton = (ImageButton) findViewById(R.id.fullscreen_refresh_button);
        fullscreenEndRefreshLayout = (LinearLayout) findViewById(R.id.fullscreen_end_refresh);
        scoreLayout = (LinearLayout) findViewById(R.id.fullscreen_score);
        scoreRatingBar = findViewById(R.id.fullscreen_score_view);
        fullscreenBookCoverImage = (QRImageView) findViewById(R.id.fullscreen_book_cover);
        bookNameView = (TextView) findViewById(R.id.bookname);
        bookTypeView = (TextView) findViewById(R.id.booktype);
        bookScoreView = findViewById(R.id.bookscore);
        bookIntroView = (TextView) findViewById(R.id.bookintro);
        fullscreenAddShelfButton = (Button) findViewById(R.id.fullscreen_addbookshelf);
        fullscreenGoReadButton2 = (Button) findViewById(R.id.fullscreen_goread);
        verticalRefreshButton = (ImageButton) findViewById(R.id.vertical_play_refresh_button);
        horizontalRefreshButton = (ImageButton) findViewById(R.id.horizontal_play_refresh_button);
        fullscreenBookTitleLayout = (LinearLayout) findViewById(R.id.fullscreen_book_title);
        endPageShader = (ImageView) findViewById(R.id.video_endpage_shader);
        defaultFullscreenMask = (ImageView) findViewById(R.id.default_fullscreen_mengceng);
        fullscreenBookImage.setOnClickListener(this);
        fullscreenGoReadButton.setOnClickListener(this);
        fullscreenAddShelfButton.setOnClickListener(this);
        fullscreenGoReadButton2.setOnClickListener(this);
        fullscreenEndRefreshLayout.setOnClickListener(this);
        fullscreenBookCoverImage.setOnClickListener(this);
        volumeButton.setOnClickListener(this);
        loadingProgressBar.setOnClickListener(this);
        horizontalRefreshLayout.setOnClickListener(this);
        horizontalAddShelfButton.setOnClickListener(this);
        horizontalGoReadButton.setOnClickListener(this);
        verticalRefreshLayout.setOnClickListener(this);
        verticalAddShelfButton.setOnClickListener(this);
        verticalGoReadButton.setOnClickListener(this);
        networkRefreshLayout.setOnClickListener(this);
        playButton.setOnClickListener(this);
        controllerLayout.setOnClickListener(this);
        backView.setOnClickListener(this);
        fullscreenRefreshButton.setOnClickListener(this);
        verticalRefreshButton.setOnClickListener(this);
        horizontalRefreshButton.setOnClickListener(this);
        fullscreenBookTitleLayout.setOnClickListener(this);
        // The login helper is built once here and reused by every addToShelf call that finds the
        // user logged out.
        loginHelper = new JSLogin((Activity) hostContext);
        // The inline mask is visible before the first play state arrives.
        defaultVideoMask.setVisibility(VISIBLE);
    }
    /**
     * Guard for the click paths, because addToShelf reads the card's item id once the user is
     * logged in.
     */
    public void addToShelfIfReady(int position) {
        if (cardViewModel == null)
            return;
        addToShelf(position);
    }

    /**
     * Returns from full screen to the inline layout and redraws it from the player's current
     * state. It uses the codes that setPlayState logs as completed (7), playing (3), buffering
     * while playing (5) and buffering while paused (6). The back view's click calls it.
     */
    public void syncPlayerState() {
        // Full screen is left first because setPlayState picks its layout from
        // videoPlayer.isFullScreen().
        videoPlayer.exitFullScreen();
        if (videoPlayer.isCompleted()) {
            setPlayState(7);
        } else if (videoPlayer.isPlaying()){
            setPlayState(3);
        } else if (videoPlayer.isPaused()) {
            setPlayState(3);
            videoPlayer.restart();
        } else if (videoPlayer.isBufferingPlaying()) {
            setPlayState(5);
        } else if (videoPlayer.isBufferingPaused()) {
            setPlayState(6);
        }
        // The back view is only shown in the full-screen states, so it is hidden once back inline.
        backView.setVisibility(GONE);
    }

    /**
     * Adds the card's book to the shelf and updates the button chosen by position from the result.
     * When logged out, it gives the login helper a task that calls addToShelf again with the same
     * position once login reports step 1, and then starts the login.
     */
    public void addToShelf(int position) {
        if (!isLoggedIn()) {
            new ILoginNextTask() {
                @Override
                public void onNextStep(int nextStep) {
                    if (nextStep == 1) {
                        addToShelf(position);
                    }
                }
            };
            loginHelper.setNextLoginTask(new ILoginNextTask() {
                @Override
                public void onNextStep(int nextStep) {
                    if (nextStep == 1) {
                        addToShelf(position);
                    }
                }
            });
            loginHelper.login();
        } else {
            // The add goes through the JS bookshelf helper with the book id. Only its callbacks
            // change the button, so the button keeps the look set by onClick until the helper
            // answers.
            new JSAddToBookShelf(hostContext).addByIdWithCallBack(cardViewModel.getItemId(),"1",new JSAddToBookShelf.AddToBookShelfBehiviorListener() {
                @Override
                public void onFailed() {
                    showNotInShelf(position);
                }
                @Override
                public void onSuccess() {
                    showInShelf(position);
                }
            });
        }
    }

    /**
     * Looks the card's item id up, as a string, in the local bookshelf store. Returns false when
     * no card is set yet, so the end pages then show the not-in-shelf look.
     */
    public boolean isInBookshelf() {
        if (cardViewModel == null)
            return false;
        return BookmarkHandle.getInstance().getBookById(String.valueOf(cardViewModel.getItemId()))!=null;
    }

    /**
     * The answer comes straight from the proxy cache server for videoUrl. The play, overlay and
     * end-page refresh clicks use it to let playback go ahead while the network is down.
     */
    public boolean isVideoCached() {
        return HttpProxyCacheServerManager.getProxyCacheServer().l(videoUrl);
    }

    /**
     * jumpType 1 opens the book detail page with the card's stat params. Any other value opens the
     * reader directly, passing -1 and -1L unchanged.
     */
    public void jumpToReader() {
        if(jumpType == 1)
            JumpActivityUtil.openBookDetail((Activity) hostContext,cardViewModel.getItemId(),cardViewModel.getStatParams(),null,null);
        else
            JumpActivityUtil.openReader((Activity)hostContext,cardViewModel.getItemId(),-1,-1L,null);
    }

    @Override
    public ImageView getImageView() {
        return defaultImage;
    }

    @Override
    public void collect(DataSet dataSet) {

    }

    @Override
    public FeedVideoItem getVideoItem() {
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

    @Override
    public String getVideoUrl() {
        return videoUrl;
    }


    /**
     * Routes every tap registered in init by view id. After the switch, EventTrackAgent records
     * the click in every case, including those that break early after a network toast.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The refresh layouts restart through the shared VideoPlayerManager, not through this
            // controller's own player.
            case R.id.refresh_play_button_horizontal:
            case R.id.refresh_play_button_vertical: {
                VideoPlayerManager.getInstance().restart();
                break;
            }
            // Checks run in order. Offline with nothing cached shows a toast and stops. Any
            // network other than 4G just restarts, and full screen restarts too. Only inline on 4G
            // does it set allow4G, which isAllow4G then reports, and call start.
            case R.id.video_play: {
                if (NetworkChangeReceiver.isNetworkUnavailable() && !isVideoCached()) {
                    HookToast.makeText(hostContext, "网络连接失败，请稍后再试", Toast.LENGTH_LONG).show();
                    break;
                }
                if (NetworkChangeReceiver.getNetworkStatus(ReaderApplication.getApplicationImp()) != VideoPlayerView.NetworkStatus.CONNECTED_4G) {
                    videoPlayer.restart();
                    break;
                }
                if ((videoPlayer.isFullScreen())) {
                    videoPlayer.restart();
                    break;
                }
                allow4G = true;
                videoPlayer.start();
                break;
            }
            // Toggles sound on the player. The cast requires the player to be a VideoPlayerView.
            case R.id.video_playing_volume: {
                if (((VideoPlayerView) videoPlayer).isVolumeEnabled()) {
                    ((VideoPlayerView) videoPlayer).mute();
                } else {
                    ((VideoPlayerView) videoPlayer).enableVolume();
                }
                break;
            }
            // In full screen, a tap pauses a playing video and shows the play button, or resumes a
            // paused one unless the device is offline with nothing cached. Inline, a tap acts only
            // while playing and online: it enters full screen and swaps the inline mask for the
            // player mask.
            case R.id.controller_id: {
                if (videoPlayer.isFullScreen() && videoPlayer.isPlaying()) {
                    playButton.setVisibility(VISIBLE);
                    playerMask.setVisibility(VISIBLE);
                    videoPlayer.pause();
                    break;
                }
                if (videoPlayer.isFullScreen() && videoPlayer.isPaused()) {
                    if (NetworkChangeReceiver.isNetworkUnavailable() && !isVideoCached()) {
                        HookToast.makeText(hostContext, "网络连接失败，请稍后再试", Toast.LENGTH_LONG).show();
                        break;
                    }
                    videoPlayer.restart();
                    break;
                }
                if ((videoPlayer.isPlaying())) {
                    if (NetworkChangeReceiver.isNetworkUnavailable()) {
                        break;
                    } else {
                        videoPlayer.enterFullScreen();
                        defaultVideoMask.setVisibility(GONE);
                        playerMask.setVisibility(VISIBLE);
                    }
                }
                break;
            }
            // The button is first reset to the not-in-shelf look, then the add is attempted; the
            // network check guards only the add. The position passed is videoMode, so the result
            // updates the horizontal button when videoMode is 1 and the vertical one when it is 2.
            case R.id.video_addbook_button_horizontal: {
                if (!isInBookshelf()) {
                    horizontalAddShelfButton.getBackground().setAlpha(255);
                    horizontalAddShelfButton.setText("加书架");
                    horizontalAddShelfButton.setTextColor(getResources().getColor(com.xx.pay.R.color.keep_gray0));
                    if (NetworkChangeReceiver.isNetworkUnavailable()) {
                        HookToast.makeText(hostContext, "网络连接失败，请稍后再试", Toast.LENGTH_LONG).show();
                        break;
                    }
                    addToShelfIfReady(videoMode);
                } else {
                    horizontalAddShelfButton.getBackground().setAlpha(128);
                    horizontalAddShelfButton.setText("在书架");
                    horizontalAddShelfButton.setTextColor(getResources().getColor(R.color.half_white));
                }
                break;
            }
            // Same flow as the horizontal add button, also passing videoMode as the position.
            case R.id.video_addbook_button_vertical: {
                if (!isInBookshelf()) {
                    verticalAddShelfButton.getBackground().setAlpha(255);
                    verticalAddShelfButton.setText("加书架");
                    verticalAddShelfButton.setTextColor(getResources().getColor(com.xx.pay.R.color.keep_gray0));
                    if (NetworkChangeReceiver.isNetworkUnavailable()) {
                        HookToast.makeText(hostContext, "网络连接失败，请稍后再试", Toast.LENGTH_LONG).show();
                        break;
                    }
                    addToShelfIfReady(videoMode);
                } else {
                    verticalAddShelfButton.getBackground().setAlpha(128);
                    verticalAddShelfButton.setText("在书架");
                    verticalAddShelfButton.setTextColor(getResources().getColor(R.color.half_white));
                }
                break;
            }
            // The go-read buttons on the inline end layouts open the reader directly whatever
            // jumpType is.
            case R.id.video_gotoread_button_horizontal: {
                JumpActivityUtil.openReader((Activity)hostContext,cardViewModel.getItemId(),-1,-1L,null);
                break;
            }
            case R.id.video_gotoread_button_vertical: {
                JumpActivityUtil.openReader((Activity)hostContext,cardViewModel.getItemId(),-1,-1L,null);
                break;
            }
            case R.id.horizontal_play_refresh_button:
            case R.id.vertical_play_refresh_button:
            case R.id.fullscreen_refresh_button: {
                VideoPlayerManager.getInstance().restart();
                break;
            }
            // The full-screen add uses position 0, which showInShelf and showNotInShelf map to the
            // full-screen button.
            case R.id.fullscreen_addbookshelf: {
                if (!isInBookshelf()) {
                    fullscreenAddShelfButton.getBackground().setAlpha(255);
                    fullscreenAddShelfButton.setText("加入书架");
                    if (NetworkChangeReceiver.isNetworkUnavailable()) {
                        HookToast.makeText(hostContext, "网络连接失败，请稍后再试", Toast.LENGTH_LONG).show();
                        break;
                    }
                    addToShelfIfReady(0);
                } else {
                    fullscreenAddShelfButton.getBackground().setAlpha(128);
                    fullscreenAddShelfButton.setText("在书架");
                }
                break;
            }
            // fullscreen_goread always opens the reader, while fullscreen_gotoread below follows
            // jumpType through jumpToReader.
            case R.id.fullscreen_goread: {
                JumpActivityUtil.openReader((Activity)hostContext,cardViewModel.getItemId(),-1,-1L,null);
                break;
            }
            case R.id.fullscreen_gotoread: {
                jumpToReader();
                break;
            }
            // When offline with nothing cached, this only shows a toast and leaves the end page
            // up. Otherwise the end page and its shader are hidden here, and playback restarts
            // through the manager.
            case R.id.fullscreen_end_refresh: {
                if (NetworkChangeReceiver.isNetworkUnavailable() && !isVideoCached()) {
                    HookToast.makeText(hostContext, "网络连接失败，请稍后再试", Toast.LENGTH_LONG).show();
                    break;
                }
                fullscreenEndPage.setVisibility(GONE);
                endPageShader.setVisibility(GONE);
                VideoPlayerManager.getInstance().restart();
                break;
            }
            // The cover, the title row and the book image all open book detail regardless of
            // jumpType.
            case R.id.fullscreen_book_cover:
            case R.id.fullscreen_book_title:
            case R.id.fullscreen_book:{
                JumpActivityUtil.openBookDetail((Activity) hostContext,cardViewModel.getItemId(),cardViewModel.getStatParams(),null,null);
                break;
            }
            case R.id.back_view: {
                syncPlayerState();
                break;
            }
            default:
                break;
        }
        EventTrackAgent.onClick(view);
    }

    /**
     * Binds the book card: fills the inline and full-screen book views and attaches statistics
     * data to the clickable views. It reads bookTypeText and bookScoreText as they are at this
     * moment, so setSupplentInfo must run first for them to appear. A null model is ignored and
     * the previous card stays.
     */
    public void setCardModel(SingleBookCardViewModel cardViewModel) {
        if (cardViewModel == null)
            return;
        this.cardViewModel = cardViewModel;
        // This StaticVideoItem, tagged bid and carrying the book model's origin, is shared by
        // every bound view except the controller layout.
        staticVideoItem = new StaticVideoItem(cardViewModel.getOrigin(),"bid",cardViewModel.getBookModel().getOrigin(),cardViewModel.getBookModel().getAlg(),cardViewModel.getStatParams());
        SingleBookModel model = cardViewModel.getBookModel();
        // model.text is passed as the image source for both covers; when it is empty, neither
        // cover is loaded.
        if (!TextUtils.isEmpty(model.text)) {
            YWImageLoader.displayImage(fullscreenBookImage, model.text);
            YWImageLoader.displayImage(fullscreenBookCoverImage, model.text);
        }
        // subtitle fills the book-name views, and getTitle fills the intro views.
        fullscreenBookName.setText(model.subtitle);
        bookNameView.setText(model.subtitle);
        fullscreenBookType.setText(bookTypeText);
        bookTypeView.setText(bookTypeText);
        fullscreenBookIntro.setText(model.getTitle());
        bookIntroView.setText(model.getTitle());
        // The score must parse as a float, or Float.parseFloat throws. It is halved for the rating
        // bar: "8.6" sets the bar to 4.3, while the label shows 8.6 followed by the score suffix.
        if (!TextUtils.isEmpty(bookScoreText)) {
            float fScore = Float.parseFloat(bookScoreText)/2;
            scoreRatingBar.setProgress(fScore);
            bookScoreView.setText(bookScoreText + "分");
        }
        StatisticsBinder.bindStatistical(horizontalAddShelfButton,staticVideoItem);
        StatisticsBinder.bindStatistical(horizontalGoReadButton,staticVideoItem);
        StatisticsBinder.bindStatistical(horizontalRefreshLayout,staticVideoItem);
        StatisticsBinder.bindStatistical(verticalAddShelfButton,staticVideoItem);
        StatisticsBinder.bindStatistical(verticalGoReadButton,staticVideoItem);
        StatisticsBinder.bindStatistical(fullscreenGoReadButton,staticVideoItem);
        StatisticsBinder.bindStatistical(fullscreenBookImage,staticVideoItem);
        StatisticsBinder.bindStatistical(fullscreenAddShelfButton,staticVideoItem);
        StatisticsBinder.bindStatistical(fullscreenGoReadButton2,staticVideoItem);
        // The overlay gets its own item with the second and third values left empty, instead of
        // bid and the book origin.
        StatisticsBinder.bindStatistical(controllerLayout,new StaticVideoItem(cardViewModel.getOrigin(),"",""
                ,cardViewModel.getBookModel().getAlg(),cardViewModel.getStatParams()));
        StatisticsBinder.bindStatistical(fullscreenBottomLayout,staticVideoItem);
        StatisticsBinder.bindStatistical(horizontalCompleteLayout,staticVideoItem);
        StatisticsBinder.bindStatistical(verticalCompleteLayout,staticVideoItem);
    }

    /**
     * Stores the score, type and extra text. Only non-empty values overwrite, so a later info with
     * blank fields keeps what was set before; null is ignored.
     */
    public void setSupplentInfo(BookSupplentInfo supplentInfo) {
        if (supplentInfo == null)
            return;
        if (!TextUtils.isEmpty(supplentInfo.getScore())) {
            bookScoreText = supplentInfo.getScore();
        }
        if (!TextUtils.isEmpty(supplentInfo.getBookType())) {
            bookTypeText = supplentInfo.getBookType();
        }
        if (!TextUtils.isEmpty(supplentInfo.getExtraInfo())) {
            bookExtraInfo = supplentInfo.getExtraInfo();
        }
    }

    /**
     * Takes the URL, first frame, mode and jump type from the video info. An empty path keeps the
     * earlier videoUrl, and an empty first-frame path leaves defaultImage unchanged.
     */
    @Override
    public void setVideoInfo(IVideoInfo videoInfo) {
        if (videoInfo == null)
            return;
        if (!TextUtils.isEmpty(videoInfo.getVideoPath())) {
            videoUrl =  videoInfo.getVideoPath();
        }
        if (!TextUtils.isEmpty(videoInfo.getFirstFramePath())) {
            YWImageLoader.displayImage(defaultImage, videoInfo.getFirstFramePath());
        }
        videoMode = videoInfo.getVideoMode();
        // The info must be a VideoInfo, or this cast throws ClassCastException.
        jumpType = ((VideoInfo)videoInfo).getJumptype();
        this.videoInfo = videoInfo;
    }

    /**
     * After the base class takes the player, the player's path is set to the proxy cache server's
     * result for videoUrl. If setVideoInfo has not supplied a URL, no path is set.
     */
    @Override
    public void setVideoPlayer(IVideoPlayer player) {
        super.setVideoPlayer(player);
        if (TextUtils.isEmpty(videoUrl))
            return;
        String proxy = HttpProxyCacheServerManager.getProxyCacheServer().i(videoUrl);
        videoPlayer.setPath(proxy);
    }

    @Override
    public boolean isAllow4G() {
        return allow4G;
    }

    /**
     * End type 11 shows the full-screen controls (player mask, back view and bottom bar) and hides
     * the loading, complete and end-page views. Type 10 only clears the player mask and the
     * full-screen mask, and any other value changes nothing.
     */
    @Override
    public void onVideoEnd(int endType) {
        if (endType == 11) {
            playerMask.setVisibility(VISIBLE);
            backView.setVisibility(VISIBLE);
            volumeButton.setVisibility(GONE);
            fullscreenBottomLayout.setVisibility(VISIBLE);
            playButton.setVisibility(GONE);
            loadingProgressBar.setVisibility(GONE);
            defaultImage.setVisibility(GONE);
            videoMask.setVisibility(GONE);
            horizontalCompleteLayout.setVisibility(GONE);
            verticalCompleteLayout.setVisibility(GONE);
            fullscreenEndPage.setVisibility(GONE);
            endPageShader.setVisibility(GONE);
        } else if (endType == 10) {
            playerMask.setVisibility(GONE);
            defaultFullscreenMask.setVisibility(GONE);
        }
    }

    /**
     * Maps the player's state codes, named by the log tags, onto which overlay views are visible.
     * Each case sets only the views it names and leaves the rest as the previous state left them.
     * Codes not listed, such as 4, change nothing.
     */
    @Override
    public void setPlayState(int playState) {
        switch (playState) {
            case 0:
                Log.debug(TAG, "STATE_PREPARING");
                break;
            // Code 1 logs the same tag as 0, but only code 1 shows the loading spinner and hides
            // the play button and end layouts.
            case 1:
                Log.debug(TAG, "STATE_PREPARING");
                playButton.setVisibility(GONE);
                horizontalCompleteLayout.setVisibility(GONE);
                verticalCompleteLayout.setVisibility(GONE);
                loadingProgressBar.setVisibility(VISIBLE);
                break;
            case 2:
                Log.debug(TAG, "STATE_PREPARED");
                playProgressBar.setVisibility(VISIBLE);
                videoMask.setVisibility(GONE);
                defaultFullscreenMask.setVisibility(GONE);
                // Resetting the stage lets each newly prepared playback report from stage 0 again;
                // the timer started next drives updateProgress.
                lastReportedStage = -1;
                startTimer();
                // Applies the player's current volume setting again rather than changing it.
                if (((VideoPlayerView) videoPlayer).isVolumeEnabled()) {
                    ((VideoPlayerView) videoPlayer).enableVolume();
                } else {
                    ((VideoPlayerView) videoPlayer).mute();
                }
                break;
            case 3:
                Log.debug(TAG, "STATE_PLAYING");
                // Full screen shows the player mask, back view and bottom bar and hides the volume
                // button. Inline shows the inline mask and the volume button instead.
                if (videoPlayer.isFullScreen()) {
                    playerMask.setVisibility(VISIBLE);
                    defaultVideoMask.setVisibility(GONE);
                    backView.setVisibility(VISIBLE);
                    volumeButton.setVisibility(GONE);
                    fullscreenBottomLayout.setVisibility(VISIBLE);
                } else {
                    playerMask.setVisibility(GONE);
                    defaultVideoMask.setVisibility(VISIBLE);
                    backView.setVisibility(GONE);
                    volumeButton.setVisibility(VISIBLE);
                    fullscreenBottomLayout.setVisibility(GONE);
                }
                playProgressBar.setVisibility(VISIBLE);
                defaultFullscreenMask.setVisibility(GONE);
                playButton.setVisibility(GONE);
                loadingProgressBar.setVisibility(GONE);
                defaultImage.setVisibility(GONE);
                videoMask.setVisibility(GONE);
                horizontalCompleteLayout.setVisibility(GONE);
                verticalCompleteLayout.setVisibility(GONE);
                fullscreenEndPage.setVisibility(GONE);
                endPageShader.setVisibility(GONE);
                break;
            case 5:
                Log.debug(TAG, "STATE_BUFFERING_PLAYING");
                videoMask.setVisibility(GONE);
                defaultFullscreenMask.setVisibility(GONE);
                horizontalCompleteLayout.setVisibility(GONE);
                verticalCompleteLayout.setVisibility(GONE);
                volumeButton.setVisibility(VISIBLE);
                loadingProgressBar.setVisibility(VISIBLE);
                // The first-frame image stays up while buffering, except in full screen for a
                // horizontal video.
                if (videoPlayer.isFullScreen() && isHorizontalMode()) {
                    defaultImage.setVisibility(GONE);
                } else {
                    defaultImage.setVisibility(VISIBLE);
                }
                fullscreenBottomLayout.setVisibility(GONE);
                fullscreenEndPage.setVisibility(GONE);
                endPageShader.setVisibility(GONE);
                backView.setVisibility(GONE);
                break;
            case 6:
                Log.debug(TAG, "STATE_BUFFERING_PAUSED");
                loadingProgressBar.setVisibility(VISIBLE);
                videoMask.setVisibility(GONE);
                defaultFullscreenMask.setVisibility(GONE);
                horizontalCompleteLayout.setVisibility(GONE);
                verticalCompleteLayout.setVisibility(GONE);
                volumeButton.setVisibility(VISIBLE);
                playProgressBar.setVisibility(VISIBLE);
                if (videoPlayer.isFullScreen() && isHorizontalMode()) {
                    defaultImage.setVisibility(GONE);
                } else {
                    defaultImage.setVisibility(VISIBLE);
                }
                break;
            case 7:
                Log.debug(TAG, "STATE_COMPLETED");
                defaultVideoMask.setVisibility(GONE);
                volumeButton.setVisibility(GONE);
                playProgressBar.setVisibility(GONE);
                playButton.setVisibility(GONE);
                // Stopping the timer ends progress updates and stage reports for this playback.
                cancelTimer();
                // In full screen, the end page is shown with its shader. The score row is hidden
                // when no score text was supplied, and the shelf button reflects the local
                // bookshelf.
                if (videoPlayer.isFullScreen()) {
                    videoMask.setVisibility(GONE);
                    horizontalCompleteLayout.setVisibility(GONE);
                    verticalCompleteLayout.setVisibility(GONE);
                    playerMask.setVisibility(VISIBLE);
                    defaultFullscreenMask.setVisibility(VISIBLE);
                    fullscreenBottomLayout.setVisibility(VISIBLE);
                    fullscreenEndPage.setVisibility(VISIBLE);
                    endPageShader.setVisibility(VISIBLE);
                    UIElementIdentify.bindViewIdentity(fullscreenEndPage, "videoend", "");
                    if (TextUtils.isEmpty(bookScoreText)) {
                        scoreLayout.setVisibility(GONE);
                    }
                    if (isInBookshelf()) {
                        fullscreenAddShelfButton.getBackground().setAlpha(128);
                        fullscreenAddShelfButton.setText("在书架");
                    } else {
                        fullscreenAddShelfButton.getBackground().setAlpha(255);
                        fullscreenAddShelfButton.setText("加入书架");
                    }
                } else {
                    defaultFullscreenMask.setVisibility(GONE);
                    playerMask.setVisibility(GONE);
                    videoMask.setVisibility(VISIBLE);
                    fullscreenEndPage.setVisibility(GONE);
                    endPageShader.setVisibility(GONE);
                    fullscreenBottomLayout.setVisibility(GONE);
                    // Inline, videoMode 1 shows the horizontal complete layout and any other mode
                    // shows the vertical one. In both cases the shelf button is set from
                    // isInBookshelf.
                    if (videoMode == 1) {
                        horizontalCompleteLayout.setVisibility(VISIBLE);
                        verticalCompleteLayout.setVisibility(GONE);
                        if (isInBookshelf()) {
                            horizontalAddShelfButton.getBackground().setAlpha(128);
                            horizontalAddShelfButton.setText("在书架");
                            horizontalAddShelfButton.setTextColor(getResources().getColor(R.color.half_white));
                        } else {
                            horizontalAddShelfButton.getBackground().setAlpha(255);
                            horizontalAddShelfButton.setText("加书架");
                            horizontalAddShelfButton.setTextColor(getResources().getColor(com.xx.pay.R.color.keep_gray0));
                        }
                    } else {
                        verticalCompleteLayout.setVisibility(VISIBLE);
                        horizontalCompleteLayout.setVisibility(GONE);
                        if (isInBookshelf()) {
                            verticalAddShelfButton.getBackground().setAlpha(128);
                            verticalAddShelfButton.setText("在书架");
                            verticalAddShelfButton.setTextColor(getResources().getColor(R.color.half_white));
                        } else {
                            verticalAddShelfButton.getBackground().setAlpha(255);
                            verticalAddShelfButton.setText("加书架");
                            verticalAddShelfButton.setTextColor(getResources().getColor(com.xx.pay.R.color.keep_gray0));
                        }
                    }
                }
                break;
            case 9:
                Log.debug(TAG, "STATE_NOTE_DISCONNECT");
                break;
            // The 4G notice keeps the play button and first frame up; a play tap on 4G then sets
            // allow4G and starts playback. The traffic toast shows once per process, guarded by
            // the shared existToast flag, and not at all when allow4GFlag is set.
            case 8:
                Log.debug(TAG, "STATE_NOTE_4G");
                volumeButton.setVisibility(VISIBLE);
                videoMask.setVisibility(GONE);
                defaultFullscreenMask.setVisibility(GONE);
                defaultVideoMask.setVisibility(VISIBLE);
                playButton.setVisibility(VISIBLE);
                defaultImage.setVisibility(VISIBLE);
                if (!ReaderApplication.allow4GFlag && !ReaderApplication.existToast) {
                    ReaderApplication.existToast = true;
                    HookToast.makeText(hostContext, "此前为非Wi-Fi环境, 请注意流量消耗", Toast.LENGTH_SHORT).show();
                }
                horizontalCompleteLayout.setVisibility(GONE);
                verticalCompleteLayout.setVisibility(GONE);
                playProgressBar.setVisibility(GONE);
                break;
            // With no connection, every playback and end-page view is hidden, leaving the first
            // frame, the play button and a failure toast.
            case 14:
                Log.debug(TAG, "STATE_NOTE_NOCONNECT");
                backView.setVisibility(GONE);
                fullscreenBottomLayout.setVisibility(GONE);
                fullscreenEndPage.setVisibility(GONE);
                endPageShader.setVisibility(GONE);
                defaultFullscreenMask.setVisibility(GONE);
                videoMask.setVisibility(GONE);
                defaultVideoMask.setVisibility(GONE);
                horizontalCompleteLayout.setVisibility(GONE);
                verticalCompleteLayout.setVisibility(GONE);
                volumeButton.setVisibility(GONE);
                playProgressBar.setVisibility(GONE);
                defaultImage.setVisibility(VISIBLE);
                playButton.setVisibility(VISIBLE);
                HookToast.makeText(hostContext, "网络连接失败，请稍后再试", Toast.LENGTH_LONG).show();
                break;
            default:
                break;
        }
    }

    /**
     * Cancelling the timer here stops further updateProgress calls.
     */
    @Override
    public void onPlaybackStopped() {
        cancelTimer();
    }

    @Override
    protected void updateProgress() {
        long position = videoPlayer.getCurrentPosition();
        long duration = videoPlayer.getDuration();
        // The percent is computed as a float and then truncated. For example, position 45000 with
        // duration 120000 gives 37.5, so 37: the bar shows 37, and stage 3 is reported if it has
        // not been already.
        int progress = (int) (100f * position / duration);
        // This runs on every timer tick. reportPlayProgress remembers the last stage sent, so a
        // stage is sent only when the bucket changes.
        reportPlayProgress(progress, duration);
        playProgressBar.setProgress(progress);
    }

    @Override
    public void setAllow4G(boolean allow4G) {

    }

    @Override
    public void pausePlayback() {

    }
}
