/*
 * Opens NativeBookstoreFansClubActivity in two ways: through JumpActivityUtil.goFansGiftList,
 * whose intent carries the book id as a long extra, and through the club qurl. The first test
 * checks that the club stays open with three tabs. The second keeps the ActivityController and
 * waits until the feed shows an existing comment. It then hands the activity a new intent marked
 * as a return from posting, and waits for the posted text to appear as a row. rowsWith counts
 * adapter rows that contain a text by building each row's view.
 */
package com.qq.reader.module.sns.fansclub.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.module.sns.fansclub.fragments.NativeFragmentOfFansClubTabFeed;
import com.xx.reader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

import server.StandIn;

/**
 * A fans club sub-page opener (the gift list) starts the club screen of the book with its three tabs; a comment that
 * comes back to the open club is the one it lists.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeBookstoreFansClubActivityTest {

    @Test
    public void aSubPageOpenerStartsTheClubOfTheBookWithItsTabs() throws Exception {
        try (StandIn server = new StandIn()) {
            Activity from = Robolectric.buildActivity(Activity.class).setup().get();
            // The string book id "770002" arrives in the intent as the long extra 770002; 0 is
            // only the default for a missing extra.
            assertTrue(JumpActivityUtil.goFansGiftList(from, "770002", 1, null));
            Intent intent = shadowOf(from).getNextStartedActivity();
            assertEquals(770002L, intent.getLongExtra("URL_BUILD_PERE_BOOK_ID", 0));
            NativeBookstoreFansClubActivity club =
                    Robolectric.buildActivity(NativeBookstoreFansClubActivity.class, intent).setup().get();

            // The club did not finish itself on this intent.
            assertFalse(club.isFinishing());
            // The tab pager's adapter holds three pages.
            assertEquals(3, ((ViewPager) club.findViewById(R.id.common_tab_viewpager)).getAdapter().getCount());
        }
    }

    @Test
    public void aCommentThatReturnsToTheOpenClubIsTheOnePosted() throws Exception {
        try (StandIn server = new StandIn()) {
            Activity from = Robolectric.buildActivity(Activity.class).setup().get();
            assertTrue(URLCenter.excuteURL(from, "uniteqqreader://nativepage/fansclub/main?bid=2001"));
            Intent intent = shadowOf(from).getNextStartedActivity();
            // The controller is kept rather than just the activity, so a new intent can be
            // delivered to the same open club later.
            ActivityController<NativeBookstoreFansClubActivity> controller =
                    Robolectric.buildActivity(NativeBookstoreFansClubActivity.class, intent).setup();
            NativeFragmentOfFansClubTabFeed feed = (NativeFragmentOfFansClubTabFeed) controller.get().getSupportFragmentManager()
                    .getFragments().stream().filter(fragment -> fragment instanceof NativeFragmentOfFansClubTabFeed).findFirst().get();
            ListView list = feed.getView().findViewById(R.id.list_layout);
            // the club is open and its feed loaded before the comment comes back
            StandIn.await(() -> rowsWith(list, "看到落日那一章") > 0);
            // Exactly one row holds the existing comment before anything is posted.
            assertEquals(1, rowsWith(list, "看到落日那一章"));

            // A copy of the opening intent, keeping bid=2001, with isfrom 8 and the posted comment
            // as JSON with an empty title.
            Intent posted = new Intent(intent).putExtra("isfrom", 8)
                    .putExtra("COMMIT_COMMENT_CONTENT", "{\"title\":\"\",\"content\":\"新的书评\"}");
            // newIntent delivers the intent to the running activity instead of starting a new one.
            controller.newIntent(posted);
            server.request("/add/comment");
            StandIn.await(() -> rowsWith(list, "新的书评") > 0);
            // Exactly one row holds the new text, so the posted comment is listed once and not
            // twice.
            assertEquals(1, rowsWith(list, "新的书评"));
            // and the club keeps its three tabs
            assertEquals(3, ((ViewPager) controller.get().findViewById(R.id.common_tab_viewpager)).getAdapter().getCount());
        }
    }

    /**
     * For each adapter position it builds a fresh row view, with no view to reuse, and searches it
     * with findViewsWithText, which matches text containing the string and ignores case. A row
     * with several matches counts once. Header and footer positions are searched too, and a null
     * adapter gives 0 because the loop checks it each time.
     */
    private static int rowsWith(ListView list, String text) {
        int rows = 0;
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            list.getAdapter().getView(i, null, list).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            rows += found.isEmpty() ? 0 : 1;
        }
        return rows;
    }
}
