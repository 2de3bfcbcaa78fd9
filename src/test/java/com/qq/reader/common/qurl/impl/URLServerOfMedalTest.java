/*
 * Checks the two medal actions of URLServerOfMedal. Each must return true and start its screen:
 * MedalDetailActivity for the detail action and MedalHallActivity for the hall action. Each screen
 * built from that intent must not be finishing, which shows it accepted the extras it was given.
 * The tab index extra is checked for a medal id in one case and for a tab value that is not a
 * number in the other.
 */
package com.qq.reader.common.qurl.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.qq.reader.module.bookstore.qnative.activity.MedalDetailActivity;
import com.qq.reader.module.bookstore.qnative.activity.MedalHallActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The medal actions open the medal hall and medal detail screens with the tab, medal and user of their query. */
@RunWith(RobolectricTestRunner.class)
public class URLServerOfMedalTest {

    @Test
    public void detailActionOpensTheMedalDetailScreen() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(new URLServerOfMedal(from, "honorMedalDetail", "medalId=7&userId=9").parserURL());
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals(MedalDetailActivity.class.getName(), next.getComponent().getClassName());
        // The medal id 7 travels as the string extra under LOCAL_STORE_IN_TAB_INDEX.
        assertEquals("7", next.getStringExtra("LOCAL_STORE_IN_TAB_INDEX"));
        MedalDetailActivity detail = Robolectric.buildActivity(MedalDetailActivity.class, next).setup().get();
        assertTrue(!detail.isFinishing());
    }

    @Test
    public void hallActionOpensTheMedalHallScreenOnItsTab() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // tabIndex "x" is not a number, so the tab extra must come out as "0".
        assertTrue(new URLServerOfMedal(from, "honorMedalHall", "userId=9&tabIndex=x").parserURL());
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals(MedalHallActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("0", next.getStringExtra("LOCAL_STORE_IN_TAB_INDEX"));
        MedalHallActivity hall = Robolectric.buildActivity(MedalHallActivity.class, next).setup().get();
        assertTrue(!hall.isFinishing());
    }
}
