package com.qq.reader.module.tts.player;

/**
 * A screen that can take over a start of reading aloud (the reading page of the book being read
 * aloud moves to the spoken position instead of opening the player).
 */
public interface TtsPlayerListener {
    /**
     * @return true when this listener handled the start, false to leave it to the caller
     */
    boolean tryStartTts();
}
