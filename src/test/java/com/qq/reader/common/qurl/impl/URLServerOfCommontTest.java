/*
 * Checks that the comment detail action starts NativeBookStoreSecondpageActivity with extras that
 * describe the replies page. The test passes those extras to PageManager, which must create a
 * NativeServerPageOfReply. That page's request URL must carry the book id, comment id and comment
 * type taken from the action's query.
 */
package com.qq.reader.common.qurl.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.qq.reader.module.bookstore.qnative.PageManager;
import com.qq.reader.module.bookstore.qnative.activity.NativeBookStoreSecondpageActivity;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeServerPageOfReply;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The comment detail action opens the replies of the book's comment (page "bookclubreply") for the query's book, comment and type. */
@RunWith(RobolectricTestRunner.class)
public class URLServerOfCommontTest {

    @Test
    public void detailActionOpensTheCommentsReplies() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(new URLServerOfCommont(from, "detail", "bid=880011&commentid=c42&ctype=3").parserURL());
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals(NativeBookStoreSecondpageActivity.class.getName(), next.getComponent().getClassName());
        // Creates the page from the extras directly, without building the activity.
        NativeBasePage page = PageManager.getInstance().createPage(next.getExtras(), null);
        assertTrue(page instanceof NativeServerPageOfReply);
        String url = ((NativeServerPageOfReply) page).buildRequestUrl(next.getExtras());
        // The URL is the assertion's message, so a failure shows which parameter is missing.
        assertTrue(url, url.contains("bid=880011") && url.contains("commentid=c42") && url.contains("ctype=3"));
    }
}
