/*
 * Starts a book's fans club from its qurl through URLCenter.excuteURL and builds
 * NativeBookstoreFansClubActivity from the captured intent with a StandIn server running. It then
 * reads the list of the NativeFragmentOfFansClubTabFeed. It polls until that list shows two rows
 * besides headers and footers, then checks the request the feed made and the book name in the
 * scrolling header.
 */
package com.qq.reader.module.sns.fansclub.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.module.sns.fansclub.fragments.NativeFragmentOfFansClubTabFeed;
import com.xx.reader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import server.StandIn;

/** A book's fans club, opened from its qurl, asks for that book's posts and lists them under the book's header. */
@RunWith(RobolectricTestRunner.class)
public class FansClubFeedTest {

    @Test
    public void theClubListsThePostsOfItsBook() throws Exception {
        try (StandIn server = new StandIn()) {
            Activity from = Robolectric.buildActivity(Activity.class).setup().get();
            // The qurl's bid=2001 is carried through to the feed's request.
            assertTrue(URLCenter.excuteURL(from, "uniteqqreader://nativepage/fansclub/main?bid=2001"));
            Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
            NativeBookstoreFansClubActivity club = Robolectric.buildActivity(NativeBookstoreFansClubActivity.class, intent).setup().get();
            // The feed fragment must already exist after setup; otherwise findFirst().get()
            // throws.
            NativeFragmentOfFansClubTabFeed feed = (NativeFragmentOfFansClubTabFeed) club.getSupportFragmentManager().getFragments().stream()
                    .filter(fragment -> fragment instanceof NativeFragmentOfFansClubTabFeed).findFirst().get();
            ListView list = feed.getView().findViewById(R.id.list_layout);
            StandIn.await(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getFooterViewsCount() - list.getHeaderViewsCount() == 2);
            // The recorded request for the tab-0 comment list must end with &bid=2001, so the book
            // id is its last parameter.
            assertTrue(server.request("/comment/bookcomments?tab=0").endsWith("&bid=2001"));
            assertEquals(2, list.getAdapter().getCount() - list.getFooterViewsCount() - list.getHeaderViewsCount());
            // The header's book name is the one the server gives for book 2001.
            assertEquals("长河落日", ((TextView) club.findViewById(R.id.scroll_header_bookname)).getText().toString());
        }
    }
}
