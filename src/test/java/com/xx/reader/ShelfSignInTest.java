/*
 * Starts the launcher against a StandIn server fed from the src/test/server-data directory and
 * checks the shelf's sign-in button, streak line and today's read time once the answer fills them
 * in. A click on the button must post to the sign-in path, and then the reward dialog shows its
 * title and reward line.
 */
package com.xx.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.StandIn;

/** The shelf shows the day's sign-in from the server; its button signs in and the reward of the answer shows. */
@RunWith(RobolectricTestRunner.class)
public class ShelfSignInTest {

    @Test
    public void theShelfsSignInButtonSignsInAndShowsTheReward() throws Exception {
        try (StandIn s = new StandIn("src/test/server-data")) {
            Activity main = StartTest.startLauncher();
            TextView button = main.findViewById(R.id.bookshelf_sign_in);
            // The button gets its text only after the server's answer arrives, so the checks wait
            // until the text is not empty.
            StandIn.await(() -> button.getText().length() > 0);
            assertEquals("签到", button.getText().toString());
            // A luminance above 0.5 means a light text colour: white scores 1.0 and passes, while
            // a dark colour near 0 fails.
            assertTrue(android.graphics.Color.luminance(button.getCurrentTextColor()) > 0.5f);
            assertEquals("已连续签到2天，今日签到领10积分", ((TextView) main.findViewById(R.id.bookshelf_login_sub_title)).getText().toString());
            assertEquals("35", ((TextView) main.findViewById(R.id.sign_today_read_time)).getText().toString());
            assertTrue(main.findViewById(R.id.sign_today_read_time).isShown());

            button.performClick();
            // The recorded request text begins with its HTTP method, so this shows that the click
            // posted.
            assertTrue(s.request("/xxsy/user/sign/app/doSign").startsWith("POST"));
            StandIn.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            Dialog reward = ShadowDialog.getLatestDialog();
            assertEquals("签到成功", ((TextView) reward.findViewById(R.id.xx_sign_in_success_dialog_title)).getText().toString());
            assertEquals("恭喜获得10积分", ((TextView) reward.findViewById(R.id.xx_sign_in_success_dialog_extend_title)).getText().toString());
        }
    }
}
