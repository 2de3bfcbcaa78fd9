/*
 * Opens user 42's space through its qurl while no one is logged in. It checks that the home page
 * request asks for that user, and that the nickname from the answer is shown and laid out. The
 * edit-profile button must not be visible, since this is another user's page.
 */
package com.xx.reader.personalpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.common.qurl.URLCenter;
import com.xx.reader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import server.StandIn;

/** A user's space qurl opens that user's page with the user's name and introduction from the server. */
@RunWith(RobolectricTestRunner.class)
public class XxPersonalPageActivityTest {

    @Test
    public void theSpaceShowsTheUser() throws Exception {
        try (StandIn server = new StandIn()) {
            Activity from = Robolectric.buildActivity(Activity.class).setup().get();
            // The id in the qurl becomes the currentGuid of the home page request, as the exact
            // request asserted below shows.
            assertTrue(URLCenter.excuteURL(from, "uniteqqreader://nativepage/user/space?id=42"));
            Intent next = Shadows.shadowOf(from).getNextStartedActivity();
            XxPersonalPageActivity space = Robolectric.buildActivity(XxPersonalPageActivity.class, next).setup().get();
            TextView name = space.findViewById(R.id.tv_nickname);
            // The nickname fills in once the answer is parsed, so the wait is on its text being
            // non-empty.
            StandIn.await(() -> name.getText().length() > 0);
            assertEquals("GET /xxsy/user/homePage/getPage?currentGuid=42", server.request("/xxsy/user/homePage/getPage"));
            assertEquals("河边读书人", name.getText().toString());
            // Shown with a nonzero height means the name is actually laid out, not just set.
            assertTrue(name.isShown() && name.getHeight() > 0);
            // nobody is logged in, so user 42's page is another user's page
            assertNotEquals(View.VISIBLE, space.findViewById(R.id.fl_edit_user_info).getVisibility());
        }
    }
}
