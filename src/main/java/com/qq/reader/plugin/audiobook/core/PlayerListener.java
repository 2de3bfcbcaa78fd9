package com.qq.reader.plugin.audiobook.core;

/**
 * Receives the events of an APlayer: 1 playback completed, 2 the media server died.
 */
public interface PlayerListener {

    void onPlayerEvent(int what, int extra, Object obj);
}
