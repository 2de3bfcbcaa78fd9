package com.qq.reader.common.qurl.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.qq.reader.module.bookstore.qnative.activity.MedalDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The medal detail action opens the medal detail screen with the medal and user of its query. */
@RunWith(RobolectricTestRunner.class)
public class URLServerOfMedalTest {

    @Test
    public void detailActionOpensTheMedalDetailScreen() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(new URLServerOfMedal(from, "honorMedalDetail", "medalId=7&userId=9").parserURL());
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals(MedalDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("7", next.getStringExtra("LOCAL_STORE_IN_TAB_INDEX"));
        MedalDetailActivity detail = Robolectric.buildActivity(MedalDetailActivity.class, next).setup().get();
        assertTrue(!detail.isFinishing());
    }
}
