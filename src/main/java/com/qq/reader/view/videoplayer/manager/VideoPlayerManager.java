/*
 * Keeps at most one current VideoPlayerView for the whole process. Setting a different view
 * releases the previous one first, and release also clears the reference. keepPlayback is a shared
 * flag that this class stores but does not read.
 */
package com.qq.reader.view.videoplayer.manager;

import com.qq.reader.view.videoplayer.view.VideoPlayerView;

/**
 * 单例播放管理器
 */

public class VideoPlayerManager {

	private VideoPlayerView playerView;

	public boolean keepPlayback;

	public static VideoPlayerManager getInstance() {
		return SingleTonHoler.instance;
	}

	public void release() {
		if (playerView != null) {
			playerView.release();
			playerView = null;
		}
	}

	public void restart() {
		if (playerView != null) {
			playerView.restart();
		}
	}

	public void setPlayerView(VideoPlayerView playerView) {
		// Setting the same view again does nothing, so re-registering never releases the view that
		// is playing.
		if (this.playerView != playerView) {
			release();
			this.playerView = playerView;
		}
	}

	/** The player that plays now, or null. */
	public VideoPlayerView getCurrentPlayer() {
		return playerView;
	}

	public void setKeepPlayback(boolean keepPlayback) {
		this.keepPlayback = keepPlayback;
	}

	private static class SingleTonHoler {
		private static VideoPlayerManager instance = new VideoPlayerManager();
	}

	private VideoPlayerManager() {

	}
}
