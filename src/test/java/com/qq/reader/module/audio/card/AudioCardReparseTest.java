/*
 * Feeds audio zone cards a JSON block from books(), first with fewer books and then with more, and
 * checks that the second fillData succeeds. For the vertical and horizontal cards it also checks
 * that the card keeps only the indexes or items of the current list. The horizontal case inflates,
 * attaches and refreshes the card, and checks that rebinding leaves exactly three display items.
 */
package com.qq.reader.module.audio.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import com.qq.reader.module.audio.page.NativeServerPageOfAudioZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** An audio zone card read or bound again shows only its current books. */
@RunWith(RobolectricTestRunner.class)
public class AudioCardReparseTest {

    /**
     * Builds the card JSON: a title and an lbookList of count books with adids counting up from
     * 7001, so books(3) holds 7001, 7002 and 7003.
     */
    private static JSONObject books(int count) throws Exception {
        JSONArray list = new JSONArray();
        for (int i = 0; i < count; i++) {
            list.put(new JSONObject().put("adid", 7001 + i).put("title", "书" + i));
        }
        return new JSONObject().put("title", "听书").put("lbookList", list);
    }

    @Test
    public void verticalCardTakesSevenBooksAfterTwo() throws Exception {
        AudioVertical3Card card = new AudioVertical3Card(new NativeServerPageOfAudioZone(new Bundle()), "AudioVertical3Card");
        assertTrue(card.fillData(books(2)));
        // Refilling the same card must replace its two-book state, so every display index has to
        // fall inside the seven-book list, 0 to 6.
        assertTrue(card.fillData(books(7)));
        for (int index : card.displayIndexes) {
            assertTrue(index < 7);
        }
    }

    @Test
    public void discountCardTakesSixBooksAfterTwo() throws Exception {
        AudioZoneBookDiscountCard card = new AudioZoneBookDiscountCard(new NativeServerPageOfAudioZone(new Bundle()), "AudioZoneBookDiscountCard");
        assertTrue(card.fillData(books(2)));
        // Only the return values are checked here, for two books and then six.
        assertTrue(card.fillData(books(6)));
    }

    @Test
    public void horizontalCardBoundAgainShowsOnlyItsThreeBooks() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AudioHorizontal3Card card = new AudioHorizontal3Card(new NativeServerPageOfAudioZone(new Bundle()), 0);
        assertTrue(card.fillData(books(3)));
        // The view steps run in order: inflate, attach, then refresh, which binds the card again.
        card.inflateView(activity);
        card.attachView();
        card.refresh();
        assertEquals(3, card.displayItems.size());
    }
}
