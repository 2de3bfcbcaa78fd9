/*
 * One test creates NativeServerMonthAreaPage through PageManager with the monthareaboy tag and
 * refreshes it with page JSON whose only feed entry has a style but no data, next to an
 * activityInfo block. It checks that the page ends with exactly two cards, the activity card and
 * then the bottom blank card, and none for the empty entry.
 */
package com.qq.reader.module.bookstore.qnative.page.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import com.qq.reader.module.bookstore.qnative.PageManager;
import com.qq.reader.module.bookstore.qnative.card.impl.MonthArea2ItemCard;
import com.qq.reader.module.bookstore.qnative.listener.IEventListener;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.feed.card.FeedBottomBlankCard;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The month area page skips a feed entry that carries no data and still shows the activity card and the bottom blank card after it. */
@RunWith(RobolectricTestRunner.class)
public class NativeServerMonthAreaPageTest {

    @Test
    public void entryWithoutDataStillLeavesTheActivityCard() throws Exception {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle args = new Bundle();
        args.putString("KEY_JUMP_PAGENAME", "pn_month_area");
        args.putString("KEY_ACTIONTAG", "monthareaboy");
        NativeBasePage page = PageManager.getInstance().createPage(args, new IEventListener() {
            @Override
            public void doFunction(Bundle bundle) {
            }

            @Override
            public Activity getFromActivity() {
                return activity;
            }
        });
        assertTrue(page instanceof NativeServerMonthAreaPage);
        // The dataList entry has only style 16-1 and no data, so it must add no card; the card
        // count comes from activityInfo and the closing blank card.
        page.refreshJson(new JSONObject("{\"code\":0,\"dataList\":[{\"style\":\"16-1\"}],"
                + "\"activityInfo\":{\"title\":\"包月专享\",\"bookCount\":\"120\",\"descr\":\"畅读好书\",\"url\":\"uniteqqreader://nativepage/client/monthArea\"}}"));
        // Order matters: MonthArea2ItemCard first, FeedBottomBlankCard last.
        assertEquals(2, page.getCards().size());
        assertTrue(page.getCards().get(0) instanceof MonthArea2ItemCard);
        assertTrue(page.getCards().get(1) instanceof FeedBottomBlankCard);
    }
}
