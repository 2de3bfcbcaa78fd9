/*
 * Fills FeedHotSlideTagCard with two tags, inflates and attaches its view inside a started
 * activity, then measures and lays it out at a fixed width. Finally it checks that the card's
 * first child, a RecyclerView, has laid out one row for each tag.
 */
package com.qq.reader.module.feed.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The sliding hot tag card shows a row of its tags. */
@RunWith(RobolectricTestRunner.class)
public class FeedHotSlideTagCardTest {

    @Test
    public void attachShowsEachTag() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FeedHotSlideTagCard card = new FeedHotSlideTagCard(null, 14, 1);
        assertTrue(card.fillData(new JSONObject("{\"tagInfos\":[{\"tagName\":\"玄幻\",\"tagId\":\"1\"},{\"tagName\":\"都市\",\"tagId\":\"2\"}]}")));
        ViewGroup root = (ViewGroup) card.inflateView(activity);
        // attachView binds the filled data to the inflated view, so fillData and inflateView must
        // come first.
        card.attachView();
        // An exact width of 1080 with an unspecified height lets the list measure all its rows;
        // without measure and layout the RecyclerView would have no child views to count.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        root.layout(0, 0, 1080, root.getMeasuredHeight());
        RecyclerView tags = (RecyclerView) root.getChildAt(0);
        // getChildCount counts rows actually laid out, so the two tags must both fit into the
        // laid-out height.
        assertEquals(2, tags.getChildCount());
    }
}
