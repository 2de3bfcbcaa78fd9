/*
 * goFindBook starts an activity, and that Intent's extras go to PageManager.createPage, so the
 * page is made from exactly the opener's arguments. The test then registers two SearchMoreCards in
 * the page's card map by name, feeds page JSON through refreshJson, and checks which card took
 * data and what key the page builds for its cards.
 */
package com.qq.reader.module.bookstore.qnative.page.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.module.bookstore.qnative.PageManager;
import com.qq.reader.module.bookstore.qnative.card.impl.SearchMoreCard;
import com.qq.reader.module.bookstore.qnative.listener.IEventListener;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The find-book page that goFindBook names is made by PageManager, fills its named cards from the page JSON and keys itself by the find-book index of the user's sex. */
@RunWith(RobolectricTestRunner.class)
public class NativeLocalSearchToolMainPageTest {

    @Test
    public void theFindBookPageFillsItsNamedCards() throws Exception {
        final Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // goFindBook must return true with null as its second argument; the Intent it started is
        // read back from the shadow of from.
        assertTrue(JumpActivityUtil.goFindBook(from, null));
        Intent intent = shadowOf(from).getNextStartedActivity();
        Bundle extras = intent.getExtras();
        // The listener only supplies from as the page's activity; doFunction ignores every event.
        NativeBasePage page = PageManager.getInstance().createPage(extras, new IEventListener() {
            @Override
            public void doFunction(Bundle bundle) {
            }

            @Override
            public Activity getFromActivity() {
                return from;
            }
        });
        assertTrue(page instanceof NativeLocalSearchToolMainPage);
        assertEquals("find_book", page.pageKey);
        // Bundle does not override equals, so this checks that the page keeps the very Bundle
        // object it was made from.
        assertEquals(extras, page.getArguments());

        SearchMoreCard conditions = new SearchMoreCard(page, "conditions");
        SearchMoreCard other = new SearchMoreCard(page, "other");
        // The cards are put into the map under the names they were built with, before refreshJson
        // runs.
        page.getCardMap().put("conditions", conditions);
        page.getCardMap().put("other", other);
        page.refreshJson(new JSONObject("{\"index\":1,\"title\":\"完本玄幻\",\"condition\":\"&cate=1&finished=1\","
                + "\"conditionText\":[\"玄幻\",\"完本\"]}"));
        // Only the card registered as conditions takes data from this JSON; other stays not ready.
        assertTrue(conditions.isDataReady());
        assertFalse(other.isDataReady());
        // The key ends with the find-book index path and sex=0; the JSON's index 1 does not appear
        // in it.
        assertTrue(page.buildCardsKey(page.getCards()).endsWith("nativepage/findbook/index?sex=0"));
    }
}
