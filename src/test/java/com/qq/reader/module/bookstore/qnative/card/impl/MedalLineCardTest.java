/*
 * One test fills a MedalLineCard with a single medal whose icon address points at the StandIn
 * server, inflates and attaches the card in an activity, and then checks that the server received
 * the GET for that icon.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import com.qq.reader.module.bookstore.qnative.page.impl.NativeServerPageMedalHall;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StandIn;

/** A line of the medal hall shows each medal's icon. */
@RunWith(RobolectricTestRunner.class)
public class MedalLineCardTest {

    @Test
    public void aMedalsIconIsLoaded() throws Exception {
        try (StandIn server = new StandIn()) {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            MedalLineCard card = new MedalLineCard(new NativeServerPageMedalHall(new Bundle()), "");
            // fillData must return true for a data array holding one medal with a name and an icon
            // address.
            assertTrue(card.fillData(new JSONObject().put("data", new JSONArray().put(new JSONObject()
                    .put("medalName", "书虫").put("medalIcon", server.server.address() + "/user/medal/icon7.png")))));
            // The root from inflateView becomes the content view first and is then passed to
            // attachView; the icon request is checked only after attachView.
            activity.setContentView(card.inflateView(activity));
            card.attachView(card.getCardRootView());
            assertNotNull(server.request("GET /user/medal/icon7.png"));
        }
    }
}
