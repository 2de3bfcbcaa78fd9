/*
 * Opens the book detail page through JumpActivityUtil from a plain activity and captures the
 * intent it starts. It then builds BookDetailActivity from that intent against a StandIn server.
 * The first test checks that the detail fragment is hosted and that a request naming the book id
 * is sent. The second checks the role cards built from the answer for book 1001.
 */
package com.xx.reader.bookstore.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.reader.common.utils.JumpActivityUtil;
import com.xx.reader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import server.StandIn;

/** The book detail screen that the common layer opens for a book id hosts the detail page, which loads that book. */
@RunWith(RobolectricTestRunner.class)
public class BookDetailActivityTest {

    @Test
    public void bookDetailPageLoadsTheBookItWasOpenedFor() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(JumpActivityUtil.openBookDetailPage(from, "880011", null, false, null, null, null));
        // Robolectric records the started intent instead of launching anything, so the next
        // started activity is the jump's intent.
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), next.getComponent().getClassName());
        try (StandIn server = new StandIn()) {
            // Building the screen from the captured intent gives it the same extras that the jump
            // put in.
            BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class, next).setup().get();
            assertTrue(detail.getSupportFragmentManager().findFragmentByTag("book_detail_fragment") instanceof BookDetailFragment);
            // Any recorded request that contains the book id satisfies this wait.
            StandIn.await(() -> server.requests.stream().anyMatch(r -> r.contains("880011")));
        }
    }

    @Test
    public void aBookWithRolesShowsItsRoleEntrance() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(JumpActivityUtil.openBookDetailPage(from, "1001", null, false, null, null, null));
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        try (StandIn server = new StandIn()) {
            BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class, next).setup().get();
            // The role entrance may appear only after the server answer is applied, so the test
            // polls until it is in the view tree.
            StandIn.await(() -> detail.findViewById(R.id.book_detail_role_entrance) != null);
            View entrance = detail.findViewById(R.id.book_detail_role_entrance);
            assertEquals(View.VISIBLE, entrance.getVisibility());
            ViewGroup cards = entrance.findViewById(R.id.viewContainer);
            // The cards follow the order of the server data: the first card's name and type are
            // checked, then the second card's name.
            assertEquals(2, cards.getChildCount());
            assertEquals("林秋", ((TextView) cards.getChildAt(0).findViewById(R.id.single_role_view_name)).getText().toString());
            assertEquals("主角", ((TextView) cards.getChildAt(0).findViewById(R.id.single_role_view_type)).getText().toString());
            assertEquals("沈青", ((TextView) cards.getChildAt(1).findViewById(R.id.single_role_view_name)).getText().toString());
        }
    }
}
