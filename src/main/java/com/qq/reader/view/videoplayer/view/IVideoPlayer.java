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

    boolean isPlaybackCompleted();

    /** The controllers' name for {@link #isPlaybackCompleted()}. */
    default boolean isCompleted() {
        return isPlaybackCompleted();
    }

    /** Buffering while playing: playback goes on once enough is loaded. */
    boolean isBuffering();

    /** The controllers' name for {@link #isBuffering()}. */
    default boolean isBufferingPlaying() {
        return isBuffering();
    }

    /** Buffering while paused: playback stays paused once enough is loaded. */
    boolean isPausedWhileBuffering();

    /** The controllers' name for {@link #isPausedWhileBuffering()}. */
    default boolean isBufferingPaused() {
        return isPausedWhileBuffering();
    }

    /** Whether the user allowed playing over mobile data. */
    boolean isMobileNetworkAllowed();

    int getCurrentPosition();

    long getDuration();

    int getBufferPercentage();

    boolean isFullScreen();

    void enterFullScreen();

    /** Full screen in portrait, as {@link #enterFullScreen()} does. */
    default void enterVerticalFullScreen() {
        enterFullScreen();
    }

    /** Full screen in landscape. */
    void enterLandscapeFullScreen();

    /** false when the player was not full screen. */
    boolean exitFullScreen();
}
