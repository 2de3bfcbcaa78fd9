/*
 * Checks FeedTimeUtil's hour stamps of four-digit year, month, day and hour. It covers how two
 * stamps, with or without an appended index, are ordered, how the next hour is found across a day
 * and a year boundary, and what comes back for input that cannot be read.
 */
package com.qq.reader.module.feed.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The feed's hour stamps: which refresh is newer, and the hour after the latest one. */
@RunWith(RobolectricTestRunner.class)
public class FeedTimeUtilTest {

    @Test
    public void laterHoursAndHigherIndexesAreNewer() {
        assertTrue(FeedTimeUtil.isNewerThan("2026121510", "2026121509"));
        assertFalse(FeedTimeUtil.isNewerThan("2026121509", "2026121510"));
        // An index appended with appendIndex must outrank a lower index of the same hour, here 10
        // over 9, so indexes are not ordered as text.
        assertTrue(FeedTimeUtil.isNewerThan(FeedTimeUtil.appendIndex("2026121510", 10), "2026121510-9"));
        // A stamp with an index counts as newer than the bare stamp of the same hour.
        assertTrue(FeedTimeUtil.isNewerThan("2026121510-1", "2026121510"));
        // Equal stamps are not newer, so the check is strict.
        assertFalse(FeedTimeUtil.isNewerThan("2026121510", "2026121510"));
        // Any valid stamp is newer than an empty one, but an empty stamp is not newer than another
        // empty one.
        assertTrue(FeedTimeUtil.isNewerThan("2026121510", ""));
        assertFalse(FeedTimeUtil.isNewerThan("", ""));
        // A stamp that cannot be parsed is never reported newer, even against a valid one.
        assertFalse(FeedTimeUtil.isNewerThan("not a stamp", "2026121510"));
    }

    @Test
    public void nextHourRollsOverTheDay() {
        // Hour 23 rolls to hour 00 of the next day, and on the last day of a year it also rolls
        // the month and the year.
        assertEquals("2026121600", FeedTimeUtil.nextHour("2026121523"));
        assertEquals("2027010100", FeedTimeUtil.nextHour("2026123123"));
        // Unreadable input gives an empty string rather than an exception.
        assertEquals("", FeedTimeUtil.nextHour("bad"));
        // The current stamp has ten characters: four for the year and two each for month, day and
        // hour.
        assertEquals(10, FeedTimeUtil.currentHourStamp().length());
    }
}
