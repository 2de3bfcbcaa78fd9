/*
 * Builds the rank page through PageManager from a page name and an action tag. It feeds the page
 * JSON of one year block with two books, then attaches the single resulting card to a
 * PinnedHeaderListView to read its rows. Rank numbers count from 1 within the block, giving 1. 天亮
 * and 2. 天黑.
 */
package com.qq.reader.bookstore.page;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.qq.reader.module.bookstore.qnative.PageManager;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.listener.IEventListener;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.widget.PinnedHeaderListView;
import com.xx.reader.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rank list page of year blocks shows each book's rank number before its title. */
@RunWith(RobolectricTestRunner.class)
public class NativeServerRankDetailListBPageTest {
    /** Held here: the page and its card keep their listener only weakly. */
    private IEventListener listener;

    @Test
    public void yearRankListRowsShowTheirRankNumbers() throws Exception {
        final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle args = new Bundle();
        // The page name and action tag are the only arguments PageManager gets to choose the page.
        args.putString("KEY_JUMP_PAGENAME", "pn_rankboard_list");
        args.putString("KEY_ACTIONTAG", "boy");
        // The listener sits in a field, not a local, so it lives for the whole test. doFunction
        // does nothing, and the listener only supplies the host activity.
        listener = new IEventListener() {
            @Override
            public void doFunction(Bundle bundle) {
            }

            @Override
            public Activity getFromActivity() {
                return host;
            }
        };
        NativeBasePage page = PageManager.getInstance().createPage(args, listener);
        // One block: first is the year 2020, second is its books in list order.
        page.refreshJson(new JSONObject("{\"data\":{\"bookList\":[{\"first\":2020,"
                + "\"second\":[{\"bid\":11,\"title\":\"天亮\"},{\"bid\":12,\"title\":\"天黑\"}]}]}}"));
        // The whole year block becomes exactly one card.
        assertEquals(1, page.getCards().size());
        BaseCard card = page.getCards().get(0);
        PinnedHeaderListView list = new PinnedHeaderListView(host);
        // attachView gives the list its adapter. Rows are built through getView without laying out
        // the list.
        card.attachView(list);
        ListAdapter rows = list.getAdapter();
        assertEquals("1. 天亮", ((TextView) rows.getView(0, null, list).findViewById(R.id.book_name)).getText().toString());
        assertEquals("2. 天黑", ((TextView) rows.getView(1, null, list).findViewById(R.id.book_name)).getText().toString());
    }
}
