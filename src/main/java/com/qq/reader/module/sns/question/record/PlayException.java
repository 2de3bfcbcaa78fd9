package com.qq.reader.module.sns.question.record;

/**
 * The answer audio could not be played (nothing loaded, or the player refused to start).
 */
public class PlayException extends Exception {

    public PlayException(String message) {
        super(message);
    }

    public PlayException(String message, Throwable cause) {
        super(message, cause);
    }
}
