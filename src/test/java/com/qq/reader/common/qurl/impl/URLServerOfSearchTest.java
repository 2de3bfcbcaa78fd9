/*
 * Checks that a search qurl with a type but no key opens the routed book search page. The started
 * intent must carry an empty KEY and the numeric search_type for that type.
 */
package com.qq.reader.common.qurl.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.qq.reader.common.qurl.URLCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The search qurl opens the search page of its type, with its key when it has one. */
@RunWith(RobolectricTestRunner.class)
public class URLServerOfSearchTest {

    @Test
    public void aSearchLinkWithoutKeyOpensAnEmptySearchOfItsType() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(URLCenter.excuteURL(from, "uniteqqreader://nativepage/search?type=audio"));
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals("/mian_page/book_search", next.getStringExtra("PAGE_FRAME_FRAGMENT_PATH"));
        assertEquals("", next.getStringExtra("KEY"));
        // Type audio gives search_type 3. The -1 default tells a missing extra apart from a real
        // value.
        assertEquals(3, next.getIntExtra("search_type", -1));
    }
}
