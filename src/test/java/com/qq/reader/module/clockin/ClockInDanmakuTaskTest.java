/*
 * Drives ClockInDanmakuTask against a StandIn server and checks four things: the request it sends,
 * the parsed page of entries with its cursor, how an entry binds into its row layout, and the
 * failure code and message reported for refused, empty, unparseable and unreachable answers. Each
 * test goes through load, which runs one task and gathers its listener callbacks into a Page. The
 * assertions then read that Page.
 */
package com.qq.reader.module.clockin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.appconfig.OldServerUrl;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StandIn;

/** A chapter's clock-in danmaku: one page of entries asked for by book and chapter, with its paging cursor. */
@RunWith(RobolectricTestRunner.class)
public class ClockInDanmakuTaskTest {

    /**
     * Listener that records whatever the task reports, so a test can inspect it after the task has
     * run; hasNext and failure stay null when their callback never fires.
     */
    private static class Page implements IDanmakuRequestListener<ClockInDanmaku> {
        final List<ClockInDanmaku> items = new ArrayList<>();
        String cursor;
        Boolean hasNext;
        String failure;

        @Override
        public void onDataLoaded(List<ClockInDanmaku> dmList, String cursor, boolean hasNext) {
            // Entries are appended, not replaced, so a listener reused across loads would hold
            // every page received.
            items.addAll(dmList);
            this.cursor = cursor;
            this.hasNext = hasNext;
        }

        @Override
        public void onFailed(int code, String msg) {
            // Code and message are joined with one space, giving strings such as "5 busy" that the
            // failure test compares or splits.
            failure = code + " " + msg;
        }
    }

    /**
     * Always asks with the second id 22; a null cursor picks the constructor without a cursor,
     * which the failure test uses for a first page.
     */
    private static Page load(long bookId, String cursor) {
        Page page = new Page();
        (cursor == null ? new ClockInDanmakuTask(bookId, 22, page, null) : new ClockInDanmakuTask(bookId, 22, cursor, page, null)).run();
        return page;
    }

    @Test
    public void pageOfClockInsIsRequestedAndParsed() throws Exception {
        try (StandIn server = new StandIn()) {
            Page page = load(11, "c1");
            // The expected request path is the path part of BASE_URL, so the check follows that
            // URL without hard-coding its prefix.
            String path = android.net.Uri.parse(OldServerUrl.BASE_URL).getPath();
            // The query carries the book id 11, the fixed 22 and the cursor c1 in that order, as
            // recorded by the server.
            assertEquals("GET " + path + "chapter/clockInList?bid=11&uuid=22&cursor=c1", server.requests.get(0));
            assertEquals(2, page.items.size());
            ClockInDanmaku first = page.items.get(0);
            assertEquals("打卡", first.getText());
            assertEquals("甲", first.getNickname());
            assertTrue(first.isAuthor());
            assertEquals("书虫", first.getMedalName());
            // The second entry's index is 2, so indexes start at 1 in the answer data.
            assertEquals(2, page.items.get(1).getIndex());
            assertEquals("c2", page.cursor);
            assertTrue(page.hasNext);
        }
    }

    @Test
    public void aLoadedClockInBindsItsTextIntoItsRow() throws Exception {
        try (StandIn server = new StandIn()) {
            ClockInDanmaku first = load(11, "c1").items.get(0);
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            View row = LayoutInflater.from(activity).inflate(first.getLayoutRes(), null);
            first.bindView(row);
            assertEquals("打卡", ((TextView) row.findViewById(com.xx.pay.R.id.content)).getText().toString());
            assertEquals("甲", ((TextView) row.findViewById(com.xx.reader.R.id.username)).getText().toString());
        }
    }

    @Test
    public void refusedEmptyBrokenOrFailedAnswersAreFailures() throws Exception {
        // the test data refuses book 11, lists nothing for book 12 and answers book 13 with a web page
        try (StandIn server = new StandIn("src/test/server-data")) {
            assertEquals("5 busy", load(11, null).failure);
            // Only the code is checked for the empty list, so its message may change without
            // breaking this test.
            assertEquals(-1, Integer.parseInt(load(12, null).failure.split(" ")[0]));
            assertEquals("-1 JSON ERROR", load(13, null).failure);
            // After refuse() the same book 11 that earlier gave "5 busy" now yields the network
            // failure, which separates a server refusal from an unreachable server.
            server.refuse();
            assertEquals("-1 network error", load(11, null).failure);
        }
    }
}
