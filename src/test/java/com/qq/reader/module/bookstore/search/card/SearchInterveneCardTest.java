/*
 * SearchCardBuilder.buildCards turns a one-entry card array, an intervened result for book 11,
 * into search cards for a role direct page, and the first card is taken. The test gives that card
 * a listener, inflates and attaches it, clicks read_btn and reads the started Intent from the
 * activity's shadow.
 */
package com.qq.reader.module.bookstore.search.card;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.qq.reader.activity.ReaderPageActivity;
import com.qq.reader.module.bookstore.qnative.listener.IEventListener;
import com.qq.reader.module.bookstore.search.page.NativeServerPageOfRoleDirect;
import com.xx.reader.R;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The intervened search result's read button opens its book in the reader. */
@RunWith(RobolectricTestRunner.class)
public class SearchInterveneCardTest {

    /** The card holds its listener weakly, so the test keeps it. */
    private IEventListener listener;

    @Test
    public void theReadButtonOpensTheBookInTheReader() throws Exception {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle args = new Bundle();
        args.putString("searchkey", "武动");
        // cardtype 0 with isintervene 1 is the entry under test; the search key is passed both in
        // the page arguments and to buildCards.
        SearchBaseCard card = SearchCardBuilder.buildCards(new NativeServerPageOfRoleDirect(args),
                new JSONArray("[{\"cardtype\":0,\"isintervene\":1,\"bid\":11,\"title\":\"武动乾坤\"}]"), "武动").get(0);
        // Stored in the field, not a local, before setEventListener hands it to the card.
        listener = new IEventListener() {
            @Override
            public void doFunction(Bundle bundle) {
            }

            @Override
            public Activity getFromActivity() {
                return activity;
            }
        };
        card.setEventListener(listener);
        // inflateView must come before attachView, and both before the root view is searched for
        // read_btn.
        card.inflateView(activity);
        card.attachView();
        card.getCardRootView().findViewById(R.id.read_btn).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReaderPageActivity.class.getName(), started.getComponent().getClassName());
        // bid 11 arrives as the String extra filepath.
        assertEquals("11", started.getStringExtra("filepath"));
    }
}
