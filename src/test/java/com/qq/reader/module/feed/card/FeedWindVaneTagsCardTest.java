/*
 * Fills FeedWindVaneTagsCard with two tags and checks that its tag list's adapter holds both once
 * the card is attached. A second card with one tag is then attached to the first card's root view,
 * and the same adapter must report one item.
 */
package com.qq.reader.module.feed.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.qq.reader.module.bookstore.qnative.listener.IEventListener;
import com.xx.reader.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The wind vane's tag card lists its tags. */
@RunWith(RobolectricTestRunner.class)
public class FeedWindVaneTagsCardTest {

    /** Held here, as the card keeps its listener only weakly. */
    private IEventListener listener;

    @Test
    public void attachListsTheTags() throws Exception {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The listener returns the started activity, from which the card may take its context, and
        // it is stored in the field so it is not collected while the card refers to it.
        listener = new IEventListener() {
            @Override
            public void doFunction(Bundle bundle) {
            }

            @Override
            public Activity getFromActivity() {
                return activity;
            }
        };
        // The event listener is set before fillData and attachView, so the card can reach it while
        // binding.
        FeedWindVaneTagsCard card = new FeedWindVaneTagsCard(null, "");
        card.setEventListener(listener);
        assertTrue(card.fillData(new JSONObject("{\"tagInfos\":[{\"tagName\":\"玄幻\",\"qurl\":\"\"},{\"tagName\":\"都市\",\"qurl\":\"\"}]}")));
        card.inflateView(activity);
        card.attachView();
        // The list is found by id in the card's root view, not by its position.
        RecyclerView tags = card.getCardRootView().findViewById(R.id.tagflow_layout);
        assertEquals(2, tags.getAdapter().getItemCount());

        // A recycled row shows the tags of the card bound to it.
        FeedWindVaneTagsCard next = new FeedWindVaneTagsCard(null, "");
        next.setEventListener(listener);
        assertTrue(next.fillData(new JSONObject("{\"tagInfos\":[{\"tagName\":\"言情\",\"qurl\":\"\"}]}")));
        // attachView with an existing root binds this card into the first card's views, as a
        // recycled list row would.
        next.attachView(card.getCardRootView());
        // The same RecyclerView's adapter now counts the new card's one tag, not the earlier two.
        assertEquals(1, tags.getAdapter().getItemCount());
    }
}
