/*
 * Two tests cover NativeServerPageOfRoleDirect: one creates it through PageManager, checks its
 * request URL and refreshes it with a card list, the other builds it directly to check how the
 * search key is encoded. Both pass the key under searchkey and the start index 0 under
 * KEY_PAGEINDEX as a long.
 */
package com.qq.reader.module.bookstore.search.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import com.qq.reader.module.bookstore.qnative.PageManager;
import com.qq.reader.module.bookstore.qnative.listener.IEventListener;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.bookstore.search.card.SearchRoleDirectzoneCard;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The search's role direct page asks for the key's roles from its start and reads the server's card list into search cards, keeping the server's next start. */
@RunWith(RobolectricTestRunner.class)
public class NativeServerPageOfRoleDirectTest {

    @Test
    public void readsTheRoleCardsAndTheNextStart() throws Exception {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle args = new Bundle();
        args.putString("KEY_JUMP_PAGENAME", "search_role_direct");
        args.putString("searchkey", "林动");
        // KEY_PAGEINDEX is put as a long; start=0 in the URL follows from it.
        args.putLong("KEY_PAGEINDEX", 0);
        NativeBasePage page = PageManager.getInstance().createPage(args, new IEventListener() {
            @Override
            public void doFunction(Bundle bundle) {
            }

            @Override
            public Activity getFromActivity() {
                return activity;
            }
        });
        assertTrue(page instanceof NativeServerPageOfRoleDirect);
        NativeServerPageOfRoleDirect rolePage = (NativeServerPageOfRoleDirect) page;
        String url = rolePage.buildRequestUrl(args);
        assertTrue(url, url.contains("search/role/direct") && url.contains("start=0") && url.contains("needDirect=1"));
        // Card type 12 must build a SearchRoleDirectzoneCard and type 99 no card at all, so two
        // entries leave one card.
        page.refreshJson(new JSONObject("{\"cardlist\":[{\"cardtype\":12,\"bid\":11,\"title\":\"武动乾坤\"},"
                + "{\"cardtype\":99}],\"nextstart\":10}"));
        assertEquals(1, page.getCards().size());
        assertTrue(page.getCards().get(0) instanceof SearchRoleDirectzoneCard);
        // nextstart 10 becomes the next page index, yet hasNextPage is false for this answer.
        assertEquals(10, page.getNextPageIndex());
        assertFalse(page.hasNextPage());
    }

    @Test
    public void theSearchKeyIsEncodedIntoTheRequest() throws Exception {
        Bundle args = new Bundle();
        args.putString("KEY_JUMP_PAGENAME", "search_role_direct");
        // The key mixes Chinese text, spaces and an ampersand.
        args.putString("searchkey", "林动 & 青檀");
        args.putLong("KEY_PAGEINDEX", 0);
        NativeServerPageOfRoleDirect page = new NativeServerPageOfRoleDirect(args);
        String url = page.buildRequestUrl(args);
        // The key is UTF-8 percent-encoded with each space as %20, not +, and the ampersand as
        // %26, so it cannot split the query; start=0, n=10 and needDirect=1 follow in that order.
        assertTrue(url, url.contains("key=%E6%9E%97%E5%8A%A8%20%26%20%E9%9D%92%E6%AA%80&start=0&n=10&needDirect=1"));
    }
}
