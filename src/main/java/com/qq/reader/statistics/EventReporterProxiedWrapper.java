/*
 * Sends each reported event to every registered formatter. If StatisticsManager has a lifecycle
 * listener set, that listener hears of the event first. The most recently constructed wrapper is
 * the one that current returns.
 */
package com.qq.reader.statistics;

import com.qq.reader.statistics.format.ISpiderOutputFormatter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Hands every reported event to each registered formatter, which passes it on to its reporter. */
public class EventReporterProxiedWrapper {
    private static volatile EventReporterProxiedWrapper sCurrent;
    private final List<ISpiderOutputFormatter<?>> formatters = new CopyOnWriteArrayList<>();

    /**
     * current returns null until a wrapper has been constructed.
     */
    public EventReporterProxiedWrapper() {
        sCurrent = this;
    }

    /** The wrapper of the engine's configuration. */
    public static EventReporterProxiedWrapper current() {
        return sCurrent;
    }

    public void addFormatter(ISpiderOutputFormatter<?> formatter) {
        formatters.add(formatter);
    }

    public void report(Event event) {
        if (event == null) {
            return;
        }
        IEventLifecycleListener l = StatisticsManager.getInstance().eventLifecycleListener;
        if (l != null) {
            l.onEventReport(event);
        }
        // The copy-on-write list iterates over a snapshot, so a formatter added during a report
        // waits for the next event. A formatter added twice gets each event twice.
        for (ISpiderOutputFormatter<?> f : formatters) {
            f.formatEvents(event);
        }
    }
}
