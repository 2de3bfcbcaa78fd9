/*
 * Drives the sleep timer in both modes through a listener that logs each callback as a word, or a
 * progress as its number, so a test compares the whole sequence as one string. A timed close
 * reports its progress through the main looper and finishes once its time has run out. A chapter
 * close counts down on each tick and finishes when the count reaches zero.
 */
package com.ixlefen.ting.tts.timer;

import static org.junit.Assert.assertEquals;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Read-aloud's sleep timer: stop after a time, or after a number of chapters. */
@RunWith(RobolectricTestRunner.class)
public class TTSAutoCloseManagerTest {

    private static class Events implements IStateListener {
        /**
         * Entries stay in call order, and toString gives the "[a, b]" form the assertions match.
         */
        final List<String> log = new ArrayList<>();

        @Override public void onStart() { log.add("start"); }
        @Override public void onPause() { log.add("pause"); }
        @Override public void onProgress(int progress) { log.add(String.valueOf(progress)); }
        @Override public void onFinish() { log.add("finish"); }
        @Override public void onStop() { log.add("stop"); }
    }

    @Test
    public void timedCloseCountsDownAndFinishes() throws Exception {
        TTSAutoCloseManager manager = new TTSAutoCloseManager();
        Events events = new Events();
        manager.addListener(events);
        manager.startCountDown(TTSAutoCloseManager.CLOSE_BY_TIME, 2);
        // The first progress of a timed close arrives through the main looper, so the log reads
        // "[start, 2]" only after the looper is idled.
        ShadowLooper.idleMainLooper();
        assertEquals("[start, 2]", events.log.toString());
        assertEquals(TTSAutoCloseManager.CLOSE_BY_TIME, manager.getCloseType());
        // the countdown measures wall-clock time; let it pass, then run the looper past it
        Thread.sleep(2100);
        // After the sleep, three seconds of looper time are enough for the count of 2 to be seen
        // as expired. Finishing also resets the close type to none.
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("finish", events.log.get(events.log.size() - 1));
        assertEquals(TTSAutoCloseManager.CLOSE_BY_NONE, manager.getCloseType());
    }

    @Test
    public void chapterCloseFinishesAfterItsTicksAndSwitchingStopsTheOther() {
        TTSAutoCloseManager manager = new TTSAutoCloseManager();
        Events events = new Events();
        manager.addListener(events);
        // The same listener is added twice, yet the log below shows each callback once.
        manager.addListener(events);
        manager.startCountDown(TTSAutoCloseManager.CLOSE_BY_MANUAL, 3);
        manager.tick();
        manager.tick();
        assertEquals(1, manager.getRemaining());
        // Start reports 3 and the first two ticks report 2 and 1. This third tick brings the count
        // to zero, which logs finish rather than 0.
        manager.tick();
        assertEquals("[start, 3, 2, 1, finish]", events.log.toString());
        assertEquals(TTSAutoCloseManager.CLOSE_BY_NONE, manager.getCloseType());
        // A tick with no countdown running adds nothing, so the log stays at five entries.
        manager.tick();
        assertEquals(5, events.log.size());

        events.log.clear();
        manager.startCountDown(TTSAutoCloseManager.CLOSE_BY_MANUAL, 2);
        manager.pause();
        // While paused, a tick leaves the remaining count at 2.
        manager.tick();
        assertEquals(2, manager.getRemaining());
        manager.startCountDown(TTSAutoCloseManager.CLOSE_BY_TIME, 60);
        // Starting the timed close while the manual one runs first stops the manual one, so stop
        // comes before the second start. No progress for the timed close appears yet because the
        // looper has not been idled.
        assertEquals("[start, 2, stop, start]", events.log.toString());
        assertEquals(TTSAutoCloseManager.CLOSE_BY_TIME, manager.getCloseType());
        manager.stop();
        assertEquals(TTSAutoCloseManager.CLOSE_BY_NONE, manager.getCloseType());
        assertEquals(0, manager.getRemaining());
    }
}
