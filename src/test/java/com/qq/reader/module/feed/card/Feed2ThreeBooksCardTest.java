/*
 * Fills Feed2ThreeBooksCard from JSON holding an activityList of two entries and checks that it
 * accepts the data and keeps both as items.
 */
package com.qq.reader.module.feed.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The card of two three-book activities takes a list of two activities. */
@RunWith(RobolectricTestRunner.class)
public class Feed2ThreeBooksCardTest {

    @Test
    public void twoActivitiesFillTheCard() throws Exception {
        Feed2ThreeBooksCard card = new Feed2ThreeBooksCard();
        // Each activity carries only a title, so a title alone is enough for fillData to return
        // true.
        assertTrue(card.fillData(new JSONObject("{\"activityList\":[{\"title\":\"甲\"},{\"title\":\"乙\"}]}")));
        assertEquals(2, card.getItemList().size());
    }
}
