/*
 * A video view that drives an Android MediaPlayer rendering onto a TextureView inside an inner
 * container layout, and reports every state change to an attached IVideoController as an int code.
 * start checks the network status, including mobile data permission and whether the proxy cache
 * holds the URL, then registers the view with VideoPlayerManager, creates or reuses the player and
 * texture view, and attaches the texture view. When the texture first becomes available, openVideo
 * wires the listeners, sets the source and surface and prepares asynchronously. onPrepared then
 * starts playback and applies any pending seek, and onInfo moves the state to playing or
 * buffering. The container must exist (init or showCoverImage) and setController must be called
 * before start; release frees the player, surface and texture and returns to state 0.
 */
package com.qq.reader.view.videoplayer.view;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.qq.reader.module.bookstore.qnative.card.viewmodel.FeedRecommendVideoViewModel;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.UIElementIdentify;
import com.qq.reader.statistics.hook.view.HookImageView;
import com.qq.reader.view.IComponentView;
import com.qq.reader.view.videoplayer.NetworkChangeReceiver;
import com.qq.reader.view.videoplayer.commondata.IVideoInfo;
import com.qq.reader.view.videoplayer.controller.IVideoController;
import com.qq.reader.view.videoplayer.manager.HttpProxyCacheServerManager;
import com.qq.reader.view.videoplayer.manager.VideoPlayerManager;
import com.qq.reader.view.videoplayer.utils.VideoUtil;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.baseutil.YWBitmapUtil;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.imageloader.strategy.OnBitmapListener;
import com.ixlefen.component.rdm.RDM;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * The view is its own texture listener and the listener for every MediaPlayer callback, so all
 * callbacks update the single playState field and forward it to the controller.
 */
public class VideoPlayerView extends RadiusFrameLayout implements IVideoPlayer, TextureView.SurfaceTextureListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnInfoListener, IComponentView<FeedRecommendVideoViewModel>, MediaPlayer.OnSeekCompleteListener {

    // 播放器状态: 0 idle, 1 preparing, 2 prepared, 3 playing, 4/15 paused, 5 buffering, 6 paused while buffering,
    // 7 completed, 8 waiting for mobile data permission, 9 network lost, 14 offline without cache, -1 error
    public int playState = 0;
    // 当前模式: 10 normal, 11 full screen, 17 landscape full screen
    private int screenMode = 10;
    private int videoWidth;//视频width
    private int videoHeight;//视频height
    /**
     * Non-null only while audio focus is held: set in enableVolume and cleared in mute and
     * releaseResources. mute uses this null check to decide whether focus must be abandoned.
     */
    private AudioManager audioManager;


    /**
     * Keeps the first texture reported available, for reuse. Null means openVideo has not yet run
     * for a texture.
     */
    private SurfaceTexture surfaceTexture;


    /**
     * Wraps surfaceTexture. It is created once in openVideo and released only in releaseResources.
     */
    private Surface surface;

    /**
     * Passed to setDataSource; when empty, prepareAsync runs without a data source being set here.
     */
    private String videoPath;
    /**
     * Created lazily by initTextureView and reused across starts; attachTextureView places it at
     * index 0 so it sits under the controller.
     */
    protected TourTextureView textureView;


    /**
     * Holds the texture view and the controller; this whole layout is what moves into the activity
     * content view for full screen.
     */
    private RadiusFrameLayout containerLayout;
    private ImageView coverImageView;//封面

    private int bufferPercentage;

    /**
     * Refreshed from the controller in onVideoSizeChanged.
     */
    private IVideoInfo videoInfo;
    private MediaPlayer mediaPlayer;
    /**
     * Defaults to Wi-Fi, but start and restart overwrite it from NetworkChangeReceiver before
     * deciding anything.
     */
    private NetworkStatus networkStatus = NetworkStatus.CONNECTED_WIFI;
    /**
     * onPrepared reads this to choose volume 1 or 0, so a newly prepared player keeps the current
     * mute choice.
     */
    private boolean volumeEnabled;
    private IVideoController controller;
    /**
     * Pending seek in milliseconds; 0 means none.
     */
    private int seekPosition = 0;

    protected Context context;
    private Bitmap blurredCover = null;
    /**
     * startTime is set in openVideo and endTime at the first rendered frame; their difference is
     * reported as time to first frame.
     */
    long startTime;
    long endTime;


    /**
     * Only a permanent focus loss is handled: the manager's keep-playback flag is cleared and the
     * controller pauses. Transient losses are ignored, and any exception from the pause is
     * swallowed.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {

        @Override
        public void onAudioFocusChange(int focusChange) {

            if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                try {
                    VideoPlayerManager.getInstance().setKeepPlayback(false);
                    if (getController() != null) {
                        getController().pausePlayback();
                    }
                } catch (Exception e) {

                }
            }

        }

    };

    public VideoPlayerView(@NonNull Context context) {
        this(context, null);
    }


    public VideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Kept for building child views and for resolving the activity through VideoUtil.
        this.context = context;
    }


    /**
     * Requires mediaPlayer, controller and surfaceTexture to be set. It runs from
     * onSurfaceTextureAvailable the first time and from restart after a reset, and sets all
     * listeners before prepareAsync so that no callback can arrive unhandled.
     */
    private void openVideo() {
        startTime = System.currentTimeMillis();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        try {
            if (!TextUtils.isEmpty(videoPath)) {
                //设置播放地址
                mediaPlayer.setDataSource(videoPath);
            }
            //设置渲染视图
            if (surface == null) {
                // Built only once; after a reset the same surface over the kept texture is handed
                // to the player again.
                surface = new Surface(surfaceTexture);
            }
            mediaPlayer.setSurface(surface);
            // Preparing is asynchronous. onPrepared starts playback later. If any call above
            // throws, state 1 is never set and the controller is told state -1.
            mediaPlayer.prepareAsync();
            //设置当前状态
            playState = 1;
            controller.setPlayState(playState);

        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            e.printStackTrace();
            playState = -1;
            controller.setPlayState(playState);
        }
    }

    /**
     * Releases in order: abandon audio focus, release the player, detach the texture view, then
     * release the surface before the texture it wraps. Once surfaceTexture is null, the next
     * available texture makes onSurfaceTextureAvailable call openVideo again.
     */
    private void releaseResources() {
        if (audioManager != null) {
            audioManager.abandonAudioFocus(audioFocusListener);
            audioManager = null;
        }

        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (containerLayout != null) {
            // Only detaches the view; the object stays in textureView for the next start.
            containerLayout.removeView(textureView);
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }

        // State 0 lets start and restart treat the view as fresh.
        playState = 0;
    }

    /**
     * Loads the bitmap asynchronously with the application context, blurs it at radius 25 and sets
     * it as the cover background, then lays a flat color drawable over it as the image. With
     * isTransition, the background cross-fades over 1200 ms from the cover's current drawing cache
     * to the blurred bitmap.
     */
    private void loadBlurredCover(final String url, final boolean isTransition) {
        YWImageLoader.loadBitmapAsync(ReaderApplication.getApplicationImp(), url, new OnBitmapListener() {
            @Override
            public void onSuccess(@Nullable Bitmap bitmap) {
                if (bitmap != null) {
                    try {
                        blurredCover = YWBitmapUtil.blur(bitmap, 25, null);
                        BitmapDrawable drawable = new BitmapDrawable(getResources(), blurredCover);

                        // coverImageView exists only if showCoverImage created it; otherwise the
                        // blurred bitmap is kept in blurredCover but not shown.
                        if (coverImageView == null) {
                            return;
                        }

                        if (isTransition) {
                            BitmapDrawable coverBitmapDrawable = new BitmapDrawable(coverImageView.getDrawingCache());
                            TransitionDrawable td = new TransitionDrawable(new Drawable[]{coverBitmapDrawable, drawable});
                            coverImageView.setBackgroundDrawable(td);

                            int time = 1200;
                            td.startTransition(time);
                            coverImageView.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.author_header_foreground)));
                        } else {
                            coverImageView.setBackgroundDrawable(drawable);
                            coverImageView.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.author_header_foreground)));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFail(@Nullable String error) {

            }
        });
    }

    //初始化播放器
    protected void initMediaPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }
    }

    /**
     * The video mode comes from the controller's video info. A new view receives it in its
     * constructor and an existing view is updated through setPlaymode. The surface listener is set
     * only at creation.
     */
    protected void initTextureView() {
        IVideoInfo videoInfo = getController().getVideoInfo();
        if (textureView == null) {
            if (videoInfo != null) {
                textureView = new TourTextureView(context, videoInfo.getVideoMode());
            } else {
                textureView = new TourTextureView(context);
            }

            textureView.setSurfaceTextureListener(this);
        } else {
            if (videoInfo != null) {
                textureView.setPlaymode(videoInfo.getVideoMode());
            }
        }
    }


    /**
     * Does nothing without a player. Otherwise it requests music-stream focus on every call, marks
     * the manager to keep playback and sets full volume.
     */
    public void enableVolume() {
        if (mediaPlayer == null) {
            return;
        }
        if (audioManager == null) {
            audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        }
        audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        VideoPlayerManager.getInstance().setKeepPlayback(true);
        volumeEnabled = true;
        mediaPlayer.setVolume(1, 1);
    }

    /**
     * The position is applied in onPrepared only if start actually leads to a prepare.
     */
    public void startFromPosition(int position) {
        seekPosition = position;
        start();
    }

    public boolean isVolumeEnabled() {
        return volumeEnabled;
    }

    /** Mobile data may play: allowed for the app, in full screen, or by the controller. */
    @Override
    public boolean isMobileNetworkAllowed() {
        return ReaderApplication.allow4GFlag || isFullScreen() || (controller != null && controller.isAllow4G());
    }

    @Override
    public boolean isPlaybackCompleted() {
        return playState == 7;
    }

    @Override
    public boolean isFullScreen() {
        return screenMode == 11 || screenMode == 17;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }


    @Override
    public int getBufferPercentage() {
        return bufferPercentage;
    }

    public IVideoController getController() {
        return controller;
    }

    @Override
    public int getCurrentPosition() {
        // Returns 0 while there is no player, and getDuration does the same.
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
    }

    public int getCurrentState() {
        return playState;
    }

    @Override
    public long getDuration() {
        return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
    }

    public NetworkStatus getNetWorkCurrentState() {
        return networkStatus;
    }


    /**
     * For example, a position of 30000 ms in a 120000 ms video gives (int)(3000000 / 120000) = 25.
     */
    public int getPlayPercentage() {
        return (int) (getCurrentPosition() * 100.0f / getDuration());
    }


    @Override
    public boolean exitFullScreen() {
        // Clears the full-screen flags and forces portrait. The container's move from the content
        // view back into this view is posted to the calling thread's looper, so the mode,
        // controller and texture fit change first. Returns false when not in full screen.
        if (screenMode == 11 || screenMode == 17) {
            VideoUtil.clearFullScreen(context);

            VideoUtil.getActivity(context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup decor = (ViewGroup) VideoUtil.getActivity(context).findViewById(android.R.id.content);
                    decor.removeView(containerLayout);
                    LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    addView(containerLayout, layoutParams);
                }
            });
            UIElementIdentify.clearViewIdentity(containerLayout);
            screenMode = 10;
            controller.onVideoEnd(10);
            // Refits the texture to the normal size using the player's current video dimensions.
            textureView.fitNormalScreen(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight(), this);
            return true;
        }
        return false;
    }


    /**
     * Safe to call repeatedly, since it adds the container only once. It must run before
     * setController or start, which both use containerLayout.
     */
    public void init() {
        if (containerLayout == null) {
            containerLayout = new RadiusFrameLayout(context);
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView(containerLayout, layoutParams);
        }
    }


    @Override
    public boolean isPlaying() {
        return playState == 3;
    }

    @Override
    public boolean isPausedWhileBuffering() {
        return playState == 6;
    }

    @Override
    public boolean isPaused() {
        return playState == 4 || playState == 15;
    }


    @Override
    public void enterFullScreen() {


        // Already in either full-screen mode, or no texture or player yet, so there is nothing to
        // enlarge.
        if (screenMode == 11 ||
                screenMode == 17 || textureView == null || mediaPlayer == null) {
            return;
        }
        //横竖屏
        VideoUtil.getActivity(context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        VideoUtil.setFullScreen(context);
        // The container is re-parented in a posted runnable; the mode and fit below are applied
        // before it runs.
        new Handler().post(new Runnable() {
            @Override
            public void run() {

                ViewGroup decor = (ViewGroup) VideoUtil.getActivity(context).findViewById(android.R.id.content);
                removeView(containerLayout);
                LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                decor.addView(containerLayout, params);

            }
        });
        // Tags the container as "videoplay" for statistics while full screen; exitFullScreen
        // clears the tag.
        UIElementIdentify.bindViewIdentity(containerLayout, "videoplay", "");
        screenMode = 11;

        // The controller learns the new screen mode code through onVideoEnd.
        controller.onVideoEnd(11);
        textureView.fitFullScreen(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight(), this);
    }


    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        bufferPercentage = percent;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // restart treats 7 as "reset and reopen" to replay.
        playState = 7;
        controller.setPlayState(playState);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {

        // Returning true marks the error handled, so MediaPlayer does not also call onCompletion.
        playState = -1;
        controller.setPlayState(playState);
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {

        // The first rendered frame, not onPrepared, is what sets state 3. The time since openVideo
        // is reported as "book_video_time" along with the video id, but only when video info
        // exists.
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            playState = 3;
            controller.setPlayState(3);
            endTime = System.currentTimeMillis();
            Map map = new HashMap();
            IVideoInfo videoInfo = getController().getVideoInfo();
            map.put("time", "" + (endTime - startTime));
            if (videoInfo != null) {
                map.put("videoId", videoInfo.getVideoId());
                RDM.statRealTime("book_video_time", map, context);
            }
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            // Buffering that starts while paused (4 or 6) stays paused as 6, so the pause is not
            // lost; otherwise the state becomes 5.
            if (playState == 4 || playState == 6) {
                playState = 6;
            } else {
                playState = 5;
            }
            controller.setPlayState(playState);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            // Only state 5 resumes to 3; a view paused during buffering (6) waits for restart.
            if (playState == 5) {
                playState = 3;
                controller.setPlayState(playState);
            }
        } else if (what == 804) {
            if (networkStatus == NetworkStatus.NOT_CONNECTED) {
                playState = 9;
                controller.setPlayState(9);
            }
        }
        // Every info code is reported as handled.
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // The volume is set before start so a muted view never plays sound. State 2 is reported
        // here and becomes 3 at the first rendered frame.
        if (volumeEnabled) {
            mp.setVolume(1, 1);
        } else {
            mp.setVolume(0, 0);
        }
        mp.start();
        playState = 2;
        controller.setPlayState(playState);

        // A seekPosition of 0 means no seek. A position set by startFromPosition or
        // setVideoPosition takes effect only here, after the next prepare, and is then cleared.
        if (seekPosition != 0) {
            mp.seekTo(seekPosition);
            seekPosition = 0;
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {

    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {

        // The first texture is kept and opens the video. A later one, for example after the view
        // is re-attached, is replaced on the view by the kept texture, so the player keeps drawing
        // into the same surface without reopening.
        if (surfaceTexture == null) {
            surfaceTexture = surface;
            openVideo();
        } else {
            textureView.setSurfaceTexture(surfaceTexture);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {

        // Returns false while a texture is kept, so TextureView does not release it and
        // releaseResources does; true only after release.
        return surfaceTexture == null;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

        // Needs video info, otherwise no refit happens. Mode 11 fits full screen. Every other
        // mode, including landscape 17, fits by the controller's getVideoFrom: 1 and 2 use
        // source-specific fits, 3 fits within the texture view's current size, and any other value
        // leaves the layout alone.
        videoInfo = getController().getVideoInfo();
        if (videoInfo == null) {
            return;
        }
        int containerLayoutWidth = textureView.getWidth();
        int containerLayoutHeight = textureView.getHeight();

        videoWidth = mp.getVideoWidth();
        videoHeight = mp.getVideoHeight();

        if (screenMode == 11) {
            textureView.fitFullScreen(videoWidth, videoHeight, this);
        } else {
            switch (getController().getVideoFrom()) {
                case 1:
                    textureView.fitPrimarySource(videoWidth, videoHeight, videoInfo.getVideoMode(), this);
                    break;
                case 2:
                    textureView.fitSecondarySource(videoWidth, videoHeight, videoInfo.getVideoMode(), this);
                    break;
                case 3:
                    textureView.fitContainer(videoWidth, videoHeight, containerLayoutWidth, containerLayoutHeight, videoInfo.getVideoMode(), this);
                    break;
            }

        }
    }

    @Override
    public void pause() {
        // Pausing during buffering (5) gives 6, so a later buffering end does not resume playback.
        if (mediaPlayer == null) {
            return;
        }
        if (playState == 5) {
            mediaPlayer.pause();
            playState = 6;
            controller.setPlayState(6);

        } else {
            mediaPlayer.pause();
            playState = 4;
            controller.setPlayState(4);
        }
    }

    /**
     * Pauses a playing video whose list scrolled it out of sight: state 15, which restart
     * resumes in place.
     */
    public void pauseByScroll() {
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.pause();
        playState = 15;
        controller.setPlayState(15);
    }

    @Override
    public void enterLandscapeFullScreen() {

        // Unlike enterFullScreen, this forces landscape, moves the container at once rather than
        // posting, binds no statistics tag and does not refit the texture.
        if (screenMode == 11 || screenMode == 17 || textureView == null || mediaPlayer == null) {
            return;
        }
        //横竖屏
        VideoUtil.setFullScreen(context);
        VideoUtil.getActivity(context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        ViewGroup decor = (ViewGroup) VideoUtil.getActivity(context).findViewById(android.R.id.content);

        removeView(containerLayout);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        decor.addView(containerLayout, params);
        screenMode = 17;
        controller.onVideoEnd(17);
    }

    @Override
    public boolean isBuffering() {
        return playState == 5;
    }

    /**
     * Resets the mode to normal, frees everything through releaseResources, and then tells the
     * controller playback stopped.
     */
    public void release() {
        screenMode = 10;
        releaseResources();
        if (controller != null) {
            controller.onPlaybackStopped();
        }
    }

    /**
     * Chooses how to resume from the current state and network. On mobile data without permission
     * the state becomes 8. Paused states resume in place with start, completed playback resets and
     * reopens on the same surface, and idle runs start.
     */
    @Override
    public void restart() {

        networkStatus = NetworkChangeReceiver.getNetworkStatus(ReaderApplication.getApplicationImp());
        if (networkStatus == NetworkStatus.CONNECTED_4G && !ReaderApplication.allow4GFlag && !isFullScreen()) {

            if (!controller.isAllow4G()) {
                playState = 8;
                controller.setPlayState(8);
            } else {
                if (playState == 4 || playState == 15
                        || playState == 6) {
                    mediaPlayer.start();
                    playState = 3;
                    controller.setPlayState(3);
                } else if (playState == 7) {
                    // reset returns the player to idle so openVideo can set the source and prepare
                    // again with the kept surface.
                    mediaPlayer.reset();
                    openVideo();
                } else if (playState == 0) {
                    start();
                }
            }
        } else if (networkStatus == NetworkStatus.NOT_CONNECTED) {
            // While offline, replay or resume happens only when the proxy cache holds the
            // controller's URL.
            if (playState == 7 && HttpProxyCacheServerManager.getProxyCacheServer().isCached(controller.getVideoUrl())) {
                mediaPlayer.reset();
                openVideo();
            } else if ((playState == 15 || playState == 4) &&
                    (HttpProxyCacheServerManager.getProxyCacheServer().isCached(controller.getVideoUrl()))) {
                // With no player, a paused state falls back to a fresh start from state 0.
                if (mediaPlayer == null) {
                    playState = 0;
                    start();
                } else {
                    mediaPlayer.start();
                    playState = 3;
                    controller.setPlayState(playState);
                }
            } else {
                if (HttpProxyCacheServerManager.getProxyCacheServer().isCached(controller.getVideoUrl())) {
                    start();
                }
            }
        } else {
            // On Wi-Fi, or on mobile data allowed by the app flag or full screen, the paused (4,
            // 6, 15), network-lost (9) and offline (14) states resume.
            if (playState == 4 || playState == 9 || playState == 14 ||
                    playState == 15 || playState == 6) {
                if (mediaPlayer == null) {
                    playState = 0;
                    start();
                } else {
                    mediaPlayer.start();
                    playState = 3;
                    controller.setPlayState(3);
                }
            } else if (playState == 7 || playState == -1) {
                mediaPlayer.reset();
                openVideo();
            } else if (playState == 0) {
                start();
            }
        }
    }

    @Override
    public void seekTo(int pos) {
        // Negative positions are ignored, and so is any seek without a player.
        if (mediaPlayer != null && pos >= 0) {
            mediaPlayer.seekTo(pos);
        }

    }

    /**
     * Removes the previous controller view, resets the new one with onPlaybackStopped, links it
     * back to this view and adds it full size. The texture view goes in at index 0, so the
     * controller stays on top. Requires containerLayout.
     */
    public void setController(IVideoController videoController) {
        containerLayout.removeView(controller);
        this.controller = videoController;
        controller.onPlaybackStopped();
        controller.setVideoPlayer(this);

        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        containerLayout.addView(controller, layoutParams);
    }

    /**
     * Sets the code without notifying the controller.
     */
    public void setCurrentState(int state) {
        playState = state;
    }


    public void setNetWorkCurrentState(NetworkStatus state) {
        networkStatus = state;
    }

    @Override
    public void setPath(String videoPath) {
        this.videoPath = videoPath;
    }

    /**
     * Empty URLs are ignored; a non-empty one always cross-fades.
     */
    public void setUrlImageView(String url) {
        if (!TextUtils.isEmpty(url)) {
            loadBlurredCover(url, true);
        }

    }

    /**
     * Stores the seek for the next onPrepared without starting playback.
     */
    public void setVideoPosition(int position) {
        seekPosition = position;
    }


    /**
     * Mobile data needs the app flag, full screen or the controller's permission, otherwise the
     * state becomes 8. Offline needs the URL in the proxy cache, otherwise 14. Every starting path
     * registers this view with the manager and prepares and attaches the texture view; the video
     * opens once a texture becomes available.
     */
    @Override
    public void start() {
        networkStatus = NetworkChangeReceiver.getNetworkStatus(ReaderApplication.getApplicationImp());
        if (networkStatus == NetworkStatus.CONNECTED_4G && !ReaderApplication.allow4GFlag && !isFullScreen()) {

            if (!controller.isAllow4G()) {
                playState = 8;
                controller.setPlayState(8);
            } else {
                VideoPlayerManager.getInstance().setPlayerView(this);
                initMediaPlayer();
                initTextureView();
                attachTextureView();
            }

        } else if (networkStatus == NetworkStatus.NOT_CONNECTED) {
            if (HttpProxyCacheServerManager.getProxyCacheServer().isCached(controller.getVideoUrl())) {
                VideoPlayerManager.getInstance().setPlayerView(this);
                initMediaPlayer();
                initTextureView();
                attachTextureView();
            } else {
                playState = 14;
                controller.setPlayState(14);
            }
        } else if (playState == 0 || networkStatus == NetworkStatus.CONNECTED_WIFI) {
            VideoPlayerManager.getInstance().setPlayerView(this);
            initMediaPlayer();
            initTextureView();
            attachTextureView();
        }
    }

    /**
     * The texture view is removed first, because adding a view that already has a parent throws.
     * Index 0 keeps it below the controller.
     */
    protected void attachTextureView() {
        containerLayout.removeView(textureView);
        FrameLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
        containerLayout.addView(textureView, 0, layoutParams);
    }

    public enum NetworkStatus {
        CONNECTED_WIFI,
        CONNECTED_4G,
        NOT_CONNECTED
    }

    /**
     * Abandons focus and clears the keep-playback flag only when focus is held. Volume drops to 0
     * either way, and volumeEnabled makes the next prepare stay silent.
     */
    public void mute() {
        if (mediaPlayer == null) {
            return;
        }
        if (audioManager != null) {
            audioManager.abandonAudioFocus(audioFocusListener);
            audioManager = null;
            VideoPlayerManager.getInstance().setKeepPlayback(false);
        }
        volumeEnabled = false;
        mediaPlayer.setVolume(0, 0);
    }

    /**
     * When no container exists yet, the cover image is added before the container, so the texture
     * and controller draw over it. If init already created the container, no cover view is made
     * and the blurred image is not displayed.
     */
    public void showCoverImage(String url) {
        if (containerLayout == null) {
            coverImageView = new HookImageView(context);
            coverImageView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            addView(coverImageView);

            containerLayout = new RadiusFrameLayout(context);
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView(containerLayout, layoutParams);

        }
        setUrlImageView(url);
    }

    @Override
    public void setViewData(FeedRecommendVideoViewModel viewData) {
        this.viewModel = viewData;
        EventTrackAgent.trackViewData(this, viewData);
    }

    private FeedRecommendVideoViewModel viewModel;
}
