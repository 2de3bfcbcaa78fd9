/*
 * Fills FeedCpCard from JSON with one ad under adList and checks that the card accepts it and
 * holds one item.
 */
package com.qq.reader.module.feed.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The ad card takes its ads from "adList". */
@RunWith(RobolectricTestRunner.class)
public class FeedCpCardTest {

    @Test
    public void oneAdFillsTheCard() throws Exception {
        FeedCpCard card = new FeedCpCard();
        // The ad has a title and an image URL, and fillData must return true for it.
        assertTrue(card.fillData(new JSONObject("{\"adList\":[{\"title\":\"甲\",\"imageUrl\":\"http://a/1.png\"}]}")));
        assertEquals(1, card.getItemList().size());
    }
}
