/*
 * Checks the migration welfare screen against two server answers, both reached through the success
 * dialog's welfare button. openFromDialog shows the dialog on a plain host, clicks the button,
 * checks which screen the started intent targets, and returns that intent. The same intent is then
 * used twice. Against the data under src/test/server-data, the main group shows with the welcome
 * text and no welfare rows. Against StandIn's default data, two rows appear along with the
 * received badge.
 */
package com.xx.reader.main.usercenter.olduser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xx.reader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import server.StandIn;

/** The migration success dialog's welfare button opens the welfare screen, which shows the server's answer: a code-0 answer without data as the page without welfare rows, one with data as its rows. */
@RunWith(RobolectricTestRunner.class)
public class MigrationWelfareActivityTest {

    /**
     * Shows the dialog on a plain host, clicks its welfare button, asserts the started intent
     * targets the welfare screen, and returns that intent for reuse.
     */
    private static Intent openFromDialog() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        MigrationSuccessDialog dialog = new MigrationSuccessDialog(from);
        dialog.show();
        dialog.findViewById(R.id.old_user_migration_check_welfare).performClick();
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals(MigrationWelfareActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void welfareScreenShowsTheAnswerWithOrWithoutData() throws Exception {
        // The intent is built once, before either StandIn, and opens both screens below.
        Intent next = openFromDialog();
        // the test data answers code 0 without data, the app's data with the user's welfare
        try (StandIn server = new StandIn("src/test/server-data")) {
            MigrationWelfareActivity screen = Robolectric.buildActivity(MigrationWelfareActivity.class, next).setup().get();
            View main = screen.findViewById(R.id.migration_main_group);
            StandIn.await(() -> main.getVisibility() == View.VISIBLE);
            assertEquals(View.VISIBLE, main.getVisibility());
            // With a code-0 answer the empty view stays gone even though there is no data; only
            // the list of rows is empty.
            assertEquals(View.GONE, screen.findViewById(R.id.migration_emptyview).getVisibility());
            TextView info = screen.findViewById(R.id.migration_welfare_acknowledgement_content);
            assertTrue(info.getText().toString().startsWith("欢迎来到"));
            assertEquals(0, ((LinearLayout) screen.findViewById(R.id.migration_welfare_list)).getChildCount());
        }
        try (StandIn server = new StandIn()) {
            MigrationWelfareActivity withData = Robolectric.buildActivity(MigrationWelfareActivity.class, next).setup().get();
            LinearLayout list = withData.findViewById(R.id.migration_welfare_list);
            // Here the answer has data, so the wait is for the two welfare rows to be added to the
            // list.
            StandIn.await(() -> list.getChildCount() == 2);
            assertEquals(2, list.getChildCount());
            TextView info2 = withData.findViewById(R.id.migration_welfare_acknowledgement_content);
            assertTrue(info2.getText().toString().contains("30天"));
            // findViewById returns the first matching view in the tree, so this reads the badge of
            // the first welfare row found.
            assertEquals("已领取", ((TextView) withData.findViewById(R.id.migration_welfare_badge_receive)).getText().toString());
        }
    }
}
