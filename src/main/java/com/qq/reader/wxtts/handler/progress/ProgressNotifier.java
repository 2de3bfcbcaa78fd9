/*
 * Reports progress for sentence-by-sentence playback, treating the player position as a fraction
 * of the current sentence and mapping it onto that sentence's character range. Both callbacks do
 * nothing without a listener or a player.
 */
package com.qq.reader.wxtts.handler.progress;

import com.qq.reader.wxtts.log.Log;
import com.qq.reader.wxtts.parse.Sentence;
import com.qq.reader.wxtts.play.IPlay;
import com.qq.reader.wxtts.sdk.TtsService;
import com.qq.reader.wxtts.util.Utils;

public class ProgressNotifier extends BaseProgressNotifier {

    private static final String TAG = Utils.getLogTag(ProgressNotifier.class.getSimpleName());

    public ProgressNotifier(TtsService.OnSpeakListener listener, IPlay player) {
        this.listener = listener;
        this.player = player;
    }

    @Override
    protected void onProgress() {
        if (listener == null || player == null) {
            return;
        }

        Sentence currentSentence = this.currentSentence;
        if (currentSentence != null) {
            // Example: start index 10, length 20 and position 0.25 give 15; the result is not
            // capped at the end index.
            int playStartPosition = (int) (currentSentence.getStartIndex() + currentSentence.getLength() * player.getCurrentPosition());
            int playEndPos = currentSentence.getStartIndex() + currentSentence.getLength();
            listener.onSentenceProgress(currentSentence.getStartIndex(), playStartPosition, playEndPos);
        }
    }

    @Override
    protected void onSentenceStart() {
        if (listener == null || player == null) {
            return;
        }

        Sentence currentSentence = this.currentSentence;
        if (currentSentence != null) {
            // Reports the sentence's start and end character indexes, then logs them with its
            // text.
            listener.onSentenceStart(currentSentence.getStartIndex(), currentSentence.getStartIndex() + currentSentence.getLength());
            Log.debug(TAG,
                    "onSentenceStart = " + currentSentence.getStartIndex() + " " + (currentSentence.getStartIndex() + currentSentence.getLength()) + " "
                            + currentSentence.getContent());
        }
    }
}
