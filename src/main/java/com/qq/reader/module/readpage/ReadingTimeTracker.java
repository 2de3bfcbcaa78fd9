package com.qq.reader.module.readpage;

import android.content.Context;

import com.ixlefen.component.rdm.RDM;
import com.qq.reader.module.readpage.business.paypage.PayPageController;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts how long the user read before reaching a chapter's pay page (the end of the free part, 1003, or
 * of the paid part, 1009) or the book's end page, and reports it once per pay page or end page: the
 * reader resets it when the page shows content again, and stops it when the screen closes.
 */
public class ReadingTimeTracker {

    private final Context context;

    private final PayPageController.PageInfo pageInfo;

    private boolean tracked;

    private boolean reported;

    private boolean stopped;

    public ReadingTimeTracker(Context context, PayPageController.PageInfo pageInfo) {
        this.context = context != null ? context.getApplicationContext() : null;
        this.pageInfo = pageInfo;
    }

    /**
     * The user reached a pay page: reports the book, whether it is the end of the free part (else of the paid
     * part), the reading time and whether the user is VIP. Once per pay page.
     */
    public void track(long bookId, boolean isFreeEnd, long readingTime, boolean isVip) {
        if (stopped || tracked) {
            return;
        }
        tracked = true;
        Map<String, String> map = new HashMap<>();
        map.put("bid", String.valueOf(bookId));
        map.put("free_end", isFreeEnd ? "1" : "0");
        map.put("time", String.valueOf(readingTime));
        map.put("vip", isVip ? "1" : "0");
        if (pageInfo != null) {
            map.put("page_type", String.valueOf(pageInfo.getPageType()));
            map.put("chapter_id", String.valueOf(pageInfo.getPayInfo().getChapterId()));
        }
        RDM.stat("event_read_time_pay_page", map, context);
    }

    /**
     * The user flipped to the book's end page: reports the book, whether it is an EPUB, the reading time and
     * whether the book is finished. Once per end page.
     */
    public void report(long bookId, boolean isEpub, long readingTime, boolean finished) {
        if (stopped || reported) {
            return;
        }
        reported = true;
        Map<String, String> map = new HashMap<>();
        map.put("bid", String.valueOf(bookId));
        map.put("epub", isEpub ? "1" : "0");
        map.put("time", String.valueOf(readingTime));
        map.put("finished", finished ? "1" : "0");
        RDM.stat("event_read_time_end_page", map, context);
    }

    /** The page shows content again: the next pay page or end page is reported anew. */
    public void reset() {
        tracked = false;
        reported = false;
    }

    /** The screen closes: nothing more is reported. */
    public void stop() {
        stopped = true;
    }
}
