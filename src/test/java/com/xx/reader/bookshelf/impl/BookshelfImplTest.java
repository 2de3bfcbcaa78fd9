package com.xx.reader.bookshelf.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixlefen.component.router.YWRouter;
import com.xx.reader.bookshelf.api.IBookshelfApi;
import com.xx.reader.bookshelf.db.BookmarkHandle;
import com.xx.reader.bookshelf.model.LocalMark;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandIn;

/** The shelf's routed API: a book read elsewhere moves up the shelf, and the new sort time goes to the server; a shelf book opens the reader through the reader's route. */
@RunWith(RobolectricTestRunner.class)
public class BookshelfImplTest {

    @Test
    public void readProgressSetsTheShelfBooksSortTime() throws Exception {
        LocalMark book = new LocalMark("天亮", "880011", 2048, 1, false);
        assertTrue(BookmarkHandle.getInstance().addMark(book));
        IBookshelfApi api = YWRouter.getProvider(IBookshelfApi.class);
        assertTrue(api.isBookOnShelf("880011"));
        assertFalse(api.isBookOnShelf("880012"));
        try (StandIn server = new StandIn()) {
            api.updateReadProgress(Collections.singletonMap(880011L, 1700000000000L));
            StandIn.await(() -> BookmarkHandle.getInstance().getMarkById("880011").getLastReadTime() == 1700000000000L);
            assertEquals(1700000000000L, BookmarkHandle.getInstance().getMarkById("880011").getLatestOperateTime());
            // one sync of the sort time (tasks of earlier tests may still reach this server too)
            StandIn.await(() -> server.requests.stream().anyMatch(r -> r.contains("bookshelf/updateSortTime")));
            assertEquals(1, server.requests.stream().filter(r -> r.contains("bookshelf/updateSortTime")).count());
        }
    }

    @Test
    public void aShelfBookOpensTheReaderThroughTheReaderRoute() throws Exception {
        android.app.Activity activity = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        new com.xx.reader.bookshelf.viewmodel.BookshelfViewModel().openBook(activity, new LocalMark("天亮", "880011", 2048, 1, false));
        android.content.Intent next = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(com.xx.reader.read.ui.ReaderActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Long.valueOf(880011L), ((com.xx.reader.reader.api.StartParams) next.getSerializableExtra("bundle_key_start_params")).getBookId());
        // the reader screen opens the book: its book info and chapter list come through the content service
        try (StandIn server = new StandIn()) {
            org.robolectric.Robolectric.buildActivity(com.xx.reader.read.ui.ReaderActivity.class, next).setup();
            StandIn.await(() -> server.requests.stream().anyMatch(r -> r.contains("chapterList?cbid=880011"))
                    && server.requests.stream().anyMatch(r -> r.contains("querybookinfo?cbid=880011")));
            assertTrue(server.requests.toString(), server.requests.stream().anyMatch(r -> r.contains("chapterList?cbid=880011")));
            assertTrue(server.requests.toString(), server.requests.stream().anyMatch(r -> r.contains("querybookinfo?cbid=880011")));
        }
    }
}
