package com.qq.reader.common.monitor;

import com.qq.reader.common.Init;
import com.ixlefen.component.rdm.RDM;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports the finish state (finished / still being written) of the books read, once per book and
 * state: a state already reported for the book is not reported again.
 */
public final class BookStatusMonitor {

    private static final Map<Long, Boolean> reported = new HashMap<>();

    private BookStatusMonitor() {
    }

    public static void reportFinishState(long bookId, boolean finished) {
        synchronized (reported) {
            Boolean last = reported.get(bookId);
            if (last != null && last == finished) {
                return;
            }
            reported.put(bookId, finished);
        }
        Map<String, String> map = new HashMap<>();
        map.put("bid", String.valueOf(bookId));
        map.put("finished", finished ? "1" : "0");
        RDM.stat("event_book_finish_state", map, Init.applicationContext);
    }
}
