/*
 * Fills FeedWonderfulContentCard from JSON with two entries under adList and checks that both
 * become items.
 */
package com.qq.reader.module.feed.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The picture card takes its items from "adList". */
@RunWith(RobolectricTestRunner.class)
public class FeedWonderfulContentCardTest {

    @Test
    public void twoPicturesFillTheCard() throws Exception {
        FeedWonderfulContentCard card = new FeedWonderfulContentCard();
        // Entries carry only a title, and fillData must still return true and keep both.
        assertTrue(card.fillData(new JSONObject("{\"adList\":[{\"title\":\"甲\"},{\"title\":\"乙\"}]}")));
        assertEquals(2, card.getItemList().size());
    }
}
