package com.qq.reader.module.clockin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixlefen.component.task.ordinal.LocalServer;
import com.qq.reader.appconfig.OldServerUrl;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A chapter's clock-in danmaku: one page of entries asked for by book and chapter, with its paging cursor. */
@RunWith(RobolectricTestRunner.class)
public class ClockInDanmakuTaskTest {

    private static class Page implements IDanmakuRequestListener<ClockInDanmaku> {
        final List<ClockInDanmaku> items = new ArrayList<>();
        String cursor;
        Boolean hasNext;
        String failure;

        @Override
        public void onDataLoaded(List<ClockInDanmaku> dmList, String cursor, boolean hasNext) {
            items.addAll(dmList);
            this.cursor = cursor;
            this.hasNext = hasNext;
        }

        @Override
        public void onFailed(int code, String msg) {
            failure = code + " " + msg;
        }
    }

    private static Page load(LocalServer server, String answer, String cursor) {
        server.answer = answer;
        Page page = new Page();
        (cursor == null ? new ClockInDanmakuTask(11, 22, page, null) : new ClockInDanmakuTask(11, 22, cursor, page, null)).run();
        return page;
    }

    @Test
    public void pageOfClockInsIsRequestedAndParsed() throws Exception {
        try (LocalServer server = new LocalServer()) {
            Page page = load(server, "{\"code\":0,\"hasNext\":1,\"cursor\":\"c2\",\"clockInList\":["
                    + "{\"index\":1,\"content\":\"打卡\",\"user\":{\"nickname\":\"甲\",\"uid\":\"7\",\"isauthor\":1,"
                    + "\"medals\":[{\"name\":\"书虫\"}]}},{\"index\":2,\"content\":\"第二\"}]}", "c1");
            String path = android.net.Uri.parse(OldServerUrl.BASE_URL).getPath();
            assertEquals("GET " + path + "chapter/clockInList?bid=11&uuid=22&cursor=c1", server.requests.get(0));
            assertEquals(2, page.items.size());
            ClockInDanmaku first = page.items.get(0);
            assertEquals("打卡", first.getText());
            assertEquals("甲", first.getNickname());
            assertTrue(first.isAuthor());
            assertEquals("书虫", first.getMedalName());
            assertEquals(2, page.items.get(1).getIndex());
            assertEquals("c2", page.cursor);
            assertTrue(page.hasNext);
        }
    }

    @Test
    public void refusedEmptyBrokenOrFailedAnswersAreFailures() throws Exception {
        try (LocalServer server = new LocalServer()) {
            assertEquals("5 busy", load(server, "{\"code\":5,\"message\":\"busy\"}", null).failure);
            assertEquals(-1, Integer.parseInt(load(server, "{\"code\":0,\"clockInList\":[]}", null).failure.split(" ")[0]));
            assertEquals("-1 JSON ERROR", load(server, "<html>", null).failure);
            server.status = 502;
            assertEquals("-1 network error", load(server, "{}", null).failure);
        }
    }
}
