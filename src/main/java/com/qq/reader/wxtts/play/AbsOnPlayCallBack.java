/*
 * Wraps the player callback so subclasses also receive a session id fixed at construction.
 * Buffering and completion events are forwarded with that id added, and the utterance id from
 * completion passes through unchanged.
 */
package com.qq.reader.wxtts.play;

public abstract class AbsOnPlayCallBack implements IPlay.OnPlayCallBack {
    private final int sessionId;

    public AbsOnPlayCallBack(int sessionId) {
        this.sessionId = sessionId;
    }

    @Override
    public void onBuffering() {
        onBufferStart(this.sessionId);
    }

    protected abstract void onBufferStart(int sessionId);

    @Override
    public void onComplete(int utteranceId, int statusCode) {
        onCompleteSession(utteranceId, this.sessionId, statusCode);
    }

    public abstract void onCompleteSession(int utteranceId, int sessionId, int status);
}
