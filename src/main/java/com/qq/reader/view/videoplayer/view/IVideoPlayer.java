package com.qq.reader.view.videoplayer.view;

/**
 * The player a video controller drives: playback, position, buffering state and full screen.
 */
public interface IVideoPlayer {
    void setPath(String path);

    void start();

    void pause();

    void restart();

    void seekTo(int position);

    boolean isPlaying();

    boolean isPaused();

    boolean isCompleted();

    /** Buffering while playing: playback goes on once enough is loaded. */
    boolean isBufferingPlaying();

    /** Buffering while paused: playback stays paused once enough is loaded. */
    boolean isBufferingPaused();

    /** Whether the user allowed playing over mobile data. */
    boolean isMobileNetworkAllowed();

    int getCurrentPosition();

    long getDuration();

    int getBufferPercentage();

    boolean isFullScreen();

    void enterFullScreen();

    void enterVerticalFullScreen();

    /** false when the player was not full screen. */
    boolean exitFullScreen();
}
