package com.qq.reader.plugin.audiobook.core;

/**
 * The audio-book player service of this process, for the read-aloud players that must silence it
 * before they speak: set while AudioBookService runs, null otherwise.
 */
public class AudioBookServiceHolder {

    public static volatile AudioPlayerClient.PlayerService sService;
}
