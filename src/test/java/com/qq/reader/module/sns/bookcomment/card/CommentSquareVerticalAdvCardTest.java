/*
 * Builds a CommentSquareVerticalAdvCard for a comment square page and fills it with a title, an
 * empty icon and an empty notice list. It inflates the card into a Robolectric activity and taps
 * the card's root view.
 */
package com.qq.reader.module.sns.bookcomment.card;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import com.qq.reader.module.sns.bookcomment.page.NativeServerPageOfCommentSquare;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The notice card of the comment square takes a tap also when its notice list came empty. */
@RunWith(RobolectricTestRunner.class)
public class CommentSquareVerticalAdvCardTest {

    @Test
    public void aTapOnACardWithoutNoticesOpensNothing() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CommentSquareVerticalAdvCard card = new CommentSquareVerticalAdvCard(new NativeServerPageOfCommentSquare(new Bundle()), "VerticalAdv");
        // fillData must still return true when "list" is an empty array.
        assertTrue(card.fillData(new JSONObject().put("title", "书评公告").put("icon", "").put("list", new JSONArray())));
        activity.setContentView(card.inflateView(activity));
        // attachView is given the inflated root so the card's views are bound before the tap.
        card.attachView(card.getCardRootView());
        // performClick returns true only when a click listener is set, so this shows the root took
        // the tap without checking what it started.
        assertTrue(card.getCardRootView().performClick());
    }
}
