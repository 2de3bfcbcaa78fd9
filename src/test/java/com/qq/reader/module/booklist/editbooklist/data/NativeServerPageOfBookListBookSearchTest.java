package com.qq.reader.module.booklist.editbooklist.data;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The books found for a book list come 10 a page: more are offered while the search's estimation holds books not
 * loaded yet.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeServerPageOfBookListBookSearchTest {

    /** One answer of the search: count books from start on, of estimation found. */
    private static NativeServerPageOfBookListBookSearch answer(int estimation, int start, int count) throws Exception {
        JSONArray cards = new JSONArray();
        for (int i = start; i < start + count; i++) {
            cards.put(new JSONObject().put("info", new JSONObject().put("bid", 1000 + i).put("title", "书" + i)));
        }
        NativeServerPageOfBookListBookSearch page = new NativeServerPageOfBookListBookSearch(null);
        page.setKeyword("海");
        page.applyJson(new JSONObject().put("estimation", estimation).put("nextstart", start + count).put("cardlist", cards));
        return page;
    }

    @Test
    public void theLastPagesOfTheBooksFoundAreOffered() throws Exception {
        NativeServerPageOfBookListBookSearch page = answer(20, 0, 10);
        assertTrue("10 of 20 books loaded", page.isLoadMoreEnabled());
        page.addMore(answer(20, 10, 10));
        assertFalse("all 20 books loaded", page.isLoadMoreEnabled());

        page = answer(25, 0, 10);
        page.addMore(answer(25, 10, 10));
        assertTrue("20 of 25 books loaded", page.isLoadMoreEnabled());
        page.addMore(answer(25, 20, 5));
        assertFalse("all 25 books loaded", page.isLoadMoreEnabled());
    }
}
