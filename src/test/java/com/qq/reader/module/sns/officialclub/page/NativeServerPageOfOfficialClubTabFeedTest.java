/*
 * Fills an official club feed page with two failed-topic cards whose ids, c1 and c2, are set as
 * their right text, then calls removeCard. The unknown id c9 returns -1 and keeps both cards.
 * Removing c2, the second card, returns 1 and leaves one card.
 */
package com.qq.reader.module.sns.officialclub.page;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.qq.reader.module.sns.fansclub.cards.FansClubFailedTopicCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Removing a comment card by an id that no card of the feed carries reports -1 and keeps the list. */
@RunWith(RobolectricTestRunner.class)
public class NativeServerPageOfOfficialClubTabFeedTest {

    @Test
    public void anUnknownCommentIdRemovesNothingAndReportsMinusOne() {
        NativeServerPageOfOfficialClubTabFeed page = new NativeServerPageOfOfficialClubTabFeed(new Bundle());
        for (String id : new String[] {"c1", "c2"}) {
            // Cards from the fans club's failed-topic type go into this page's list, with only
            // their right text set.
            FansClubFailedTopicCard card = new FansClubFailedTopicCard(page, "FansClubFailedTopicCard", 0);
            card.setRightText(id);
            page.getCards().add(card);
        }

        assertEquals(-1, page.removeCard("c9"));
        assertEquals(2, page.getCards().size());
        assertEquals(1, page.removeCard("c2"));
        assertEquals(1, page.getCards().size());
    }
}
