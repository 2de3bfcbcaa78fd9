/*
 * Background thread that, while a player is in the PLAY state, repeatedly posts a reporting task
 * to the main looper and lets subclasses turn the player position into sentence-start and progress
 * callbacks. The loop waits in one-second steps while the player is not playing, posts the task
 * that ends in onProgress, then waits up to 200 ms or until setCurrentSentence signals.
 * setCurrentSentence posts the task that ends in onSentenceStart. Setting stopped ends the loop
 * and makes posted tasks report nothing.
 */
package com.qq.reader.wxtts.handler.progress;

import com.qq.reader.wxtts.handler.MainLooperHandler;
import com.qq.reader.wxtts.parse.Sentence;
import com.qq.reader.wxtts.play.IPlay;
import com.qq.reader.wxtts.sdk.TtsService;
import com.qq.reader.wxtts.util.ThreadCounter;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public abstract class BaseProgressNotifier extends Thread {

    public volatile boolean stopped = false;

    protected TtsService.OnSpeakListener listener;
    protected Sentence currentSentence;
    protected IPlay player;
    protected ReentrantLock lock = new ReentrantLock();

    protected Condition condition = lock.newCondition();
    /**
     * Runs runProgressTask and thus onProgress, and is posted by scheduleSentenceStart;
     * progressTask below runs onSentenceStart and is posted by scheduleProgress.
     */
    private final Runnable sentenceStartTask = () -> runProgressTask();
    private final Runnable progressTask = () -> runSentenceStartTask();

    /**
     * Playing means a player exists, its state equals the PLAY ordinal, and the notifier is not
     * stopped.
     */
    private boolean isPlaying() {
        if (this.player != null) {
            int playerState = this.player.getState();
            if (IPlay.PlayState.PLAY.ordinal() == playerState && !this.stopped) {
                return true;
            }
        }

        return false;
    }

    private void runProgressTask() {
        if (stopped) {
            MainLooperHandler.getInstance().removeCallbacks(this);
        } else if (isPlaying()) {
            onProgress();
        }
    }

    private void runSentenceStartTask() {
        if (stopped) {
            MainLooperHandler.getInstance().removeCallbacks(this);
        } else if (isPlaying()) {
            onSentenceStart();
        }
    }

    /**
     * Not simply the negation of isPlaying: a null player or a stopped notifier also gives false,
     * so the wait loops in run end in those cases.
     */
    private boolean isNotPlaying() {
        if (this.player != null) {
            int playerState = this.player.getState();
            if (IPlay.PlayState.PLAY.ordinal() != playerState && !this.stopped) {
                return true;
            }
        }

        return false;
    }

    /**
     * Removing before posting keeps at most one copy of the task queued on the main looper.
     */
    protected void scheduleSentenceStart() {
        MainLooperHandler.getInstance().removeCallbacks(sentenceStartTask);
        MainLooperHandler.getInstance().post(sentenceStartTask);
    }

    protected void scheduleProgress() {
        MainLooperHandler.getInstance().removeCallbacks(progressTask);
        MainLooperHandler.getInstance().post(progressTask);
    }

    public void setCurrentSentence(Sentence sentence) {
        currentSentence = sentence;
        scheduleProgress();

        lock.lock();
        try {
            // Signals only when run is waiting, waking it early from its 200 ms or one-second
            // wait.
            if (lock.hasWaiters(condition)) {
                condition.signal();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void run() {
        ThreadCounter.startRun();
        while (!stopped) {
            lock.lock();
            try {
                while (isNotPlaying()) {
                    // The timed wait rechecks the player state each second even without a signal.
                    condition.await(1000, TimeUnit.MILLISECONDS);
                }

                scheduleSentenceStart();
                // Sets the report interval: about every 200 ms while playing, or sooner when
                // setCurrentSentence signals.
                condition.await(200, TimeUnit.MILLISECONDS);

                while (isNotPlaying()) {
                    condition.await(1000, TimeUnit.MILLISECONDS);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                // Restores the interrupt flag and ends the loop.
                Thread.currentThread().interrupt();
                stopped = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                lock.unlock();
            }
        }
        ThreadCounter.endRun();
    }

    protected abstract void onProgress();

    protected abstract void onSentenceStart();
}
