/*
 * Checks that a discover-page response whose adinfos holds an empty bgs array produces no cards.
 */
package com.qq.reader.module.findpage.page;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The discover page builds its cards from the server's response. */
@RunWith(RobolectricTestRunner.class)
public class NativeServerPageOfFindPageTest {

    @Test
    public void anAdInfoWithoutAdsAddsNoAdCard() throws Exception {
        NativeServerPageOfFindPage page = new NativeServerPageOfFindPage(new Bundle());
        JSONObject json = new JSONObject("{\"adinfos\":{\"bgs\":[]}}");
        // The same object is assigned to jsonData and passed to applyJson, so both paths read the
        // empty bgs array.
        page.jsonData = json;

        page.applyJson(json);

        assertEquals(0, page.getCards().size());
    }
}
