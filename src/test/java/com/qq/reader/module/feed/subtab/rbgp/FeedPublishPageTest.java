package com.qq.reader.module.feed.subtab.rbgp;

import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The publish channel's page: an answer without cards is read as an empty page. */
@RunWith(RobolectricTestRunner.class)
public class FeedPublishPageTest {

    @Test
    public void anAnswerWithoutADataListGivesNoCards() throws Exception {
        FeedPublishPage page = new FeedPublishPage(new Bundle());

        page.applyJson(new JSONObject("{\"code\":0,\"expireTime\":0}"));

        assertTrue(page.getCards().isEmpty());
    }
}
