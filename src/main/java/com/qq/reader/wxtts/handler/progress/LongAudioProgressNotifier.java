/*
 * Reports reading progress for long audio, where each sentence carries start and end times in the
 * player's position units. onProgress finds the sentence whose time range holds the current
 * position, preferring the current sentence. On first sight of a sentence sequence it makes that
 * sentence current and posts the sentence-start task; later calls report a character index
 * interpolated within the sentence. Both callbacks run on the main looper through the base class.
 */
package com.qq.reader.wxtts.handler.progress;

import com.qq.reader.wxtts.log.Log;
import com.qq.reader.wxtts.parse.Sentence;
import com.qq.reader.wxtts.parse.SentenceTimeInfo;
import com.qq.reader.wxtts.play.IPlay;
import com.qq.reader.wxtts.sdk.TtsService;
import com.qq.reader.wxtts.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LongAudioProgressNotifier extends BaseProgressNotifier {

    private static final String TAG = Utils.getLogTag(LongAudioProgressNotifier.class.getSimpleName());

    /**
     * Copy-on-write so setSentences can replace the contents from another thread while onProgress
     * reads them.
     */
    private final List<Sentence> sentences = new CopyOnWriteArrayList<>();

    /**
     * Sequences already announced; both callbacks add to it and onProgress checks it, all on the
     * main looper, so duplicates may appear without changing contains.
     */
    private final List<Integer> playedSentenceIds = new ArrayList<>();

    public LongAudioProgressNotifier(TtsService.OnSpeakListener listener, IPlay player) {
        this.listener = listener;
        this.player = player;
    }

    @Override
    protected void onProgress() {
        float currentPosition = player.getCurrentPosition();

        Sentence cachedCurrentSentence = currentSentence;
        // falls back to the current sentence when no sentence covers the position
        Sentence toNotifySentence = cachedCurrentSentence;
        boolean isWithinCurrSentence = false;
        if (cachedCurrentSentence != null) {
            Integer startTime = cachedCurrentSentence.getTimeInfo().getStartTime();
            Integer endTime = cachedCurrentSentence.getTimeInfo().getEndTime();
            isWithinCurrSentence = currentPosition >= startTime && currentPosition < endTime;
        }

        // The scan runs only when the current sentence misses; the first sentence whose range
        // holds the position wins, with a null start time read as 1.
        if (!isWithinCurrSentence) {
            for (int i = 0; i < sentences.size(); i++) {
                Sentence tmpSentence = sentences.get(i);
                SentenceTimeInfo timeInfo = tmpSentence.getTimeInfo();
                int tmpStartTime = timeInfo.getStartTime() == null ? 1 : timeInfo.getStartTime();
                if (currentPosition >= tmpStartTime && currentPosition < timeInfo.getEndTime()) {
                    toNotifySentence = tmpSentence;
                    break;
                }
            }
        }

        if (toNotifySentence != null) {
            SentenceTimeInfo timeInfo = toNotifySentence.getTimeInfo();
            int startTime = timeInfo.getStartTime() == null ? 1 : timeInfo.getStartTime();
            int endTime = timeInfo.getEndTime() == null ? 1 : timeInfo.getEndTime();

            // The first time a sequence is seen, it is recorded and the task that runs
            // onSentenceStart is posted instead of reporting progress.
            if (!playedSentenceIds.contains(toNotifySentence.getSequence())) {
                currentSentence = toNotifySentence;
                playedSentenceIds.add(toNotifySentence.getSequence());
                scheduleProgress();
            } else {
                // Example: times 1000 to 3000 and position 2000 give 0.5; start index 10 and
                // length 20 then give index 20 within 10 to 30.
                int totalDuration = endTime - startTime;
                float currProgress = (currentPosition - startTime) / (float) totalDuration;
                int startIndex = toNotifySentence.getStartIndex();
                int sentenceLength = toNotifySentence.getLength();
                int endIndex = startIndex + sentenceLength;
                int notifyProgress = (int) (startIndex + currProgress * sentenceLength);
                if (stopped) {
                    return;
                }

                // A position past endTime would yield an index beyond endIndex, so the result is
                // capped there.
                notifyProgress = notifyProgress > endIndex ? endIndex : notifyProgress;
                listener.onSentenceProgress(startIndex, notifyProgress, endIndex);
            }
        }
    }

    @Override
    protected void onSentenceStart() {
        Sentence currentSentence = this.currentSentence;
        if (currentSentence != null) {
            // The sequence is recorded even when stopped, so onProgress does not announce this
            // sentence again.
            playedSentenceIds.add(currentSentence.getSequence());
            if (stopped) {
                return;
            }

            listener.onSentenceStart(currentSentence.getStartIndex(), currentSentence.getStartIndex() + currentSentence.getLength());
            Log.debug(TAG,
                    "onSentenceStart = " + currentSentence.getStartIndex() + " " + (currentSentence.getStartIndex() + currentSentence.getLength()) + " "
                            + currentSentence.getContent());
        }
    }

    /**
     * Replaces the contents rather than the list, keeping the final field that onProgress reads.
     */
    public void setSentences(List<Sentence> sentences) {
        this.sentences.clear();
        this.sentences.addAll(sentences);
    }
}
