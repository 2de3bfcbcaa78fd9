/*
 * Calls CommentSupportHelper.clickSupport directly, with a SupportState that is not liked and has
 * count 7, and a callback that counts its calls. Signed out, the tap must start XXLoginActivity.
 * Signed in as uin 42, it must send an interactUgc request with operateType=3 for u409 and show
 * the refusal as a toast. Both tests then check that the state is still not liked at 7 and that
 * the callback never ran.
 */
package com.xx.reader.bookcomment.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.ixlefen.reader.login.server.impl.LoginServerConfig;
import com.qq.reader.activity.MainActivity;
import com.qq.reader.login.client.impl.XXLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import server.StandIn;

/**
 * Liking a paragraph comment: without an account the tap opens sign-in, sends nothing and leaves the like as it was;
 * a like that the server refuses leaves it as it was too and shows the server's reason.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentSupportHelperTest {

    @Test
    public void likeWhenNotSignedInOpensSignInAndKeepsTheCount() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drops the activities MainActivity started during setup, so the next one read is the one
        // the tap started.
        Shadows.shadowOf(activity).clearNextStartedActivities();
        CommentSupportHelper.SupportState state = new CommentSupportHelper.SupportState(false, 7);
        // An array lets the lambda bump the count, because Java lambdas can only capture
        // effectively final locals.
        final int[] calls = {0};
        new CommentSupportHelper().clickSupport(activity,
                new CommentSupportHelper.Entity(state, null, "1001", "2002"), s -> {
                    calls[0]++;
                    // The callback is a Kotlin function type, so the Java lambda must return
                    // Unit.INSTANCE.
                    return kotlin.Unit.INSTANCE;
                });
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(XXLoginActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(state.getSupported());
        assertEquals(7, state.getCount());
        assertEquals(0, calls[0]);
    }

    @Test
    public void aLikeTheServerRefusesKeepsTheLikeAndTheCount() throws Exception {
        LoginServerConfig.setLoginType(2);
        LoginServerConfig.setLoginUin("42");
        LoginServerConfig.setLoginKey("key42");
        try (StandIn server = new StandIn("src/test/server-data")) {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Clears earlier toasts, so the latest one can only come from this tap.
            ShadowToast.reset();
            CommentSupportHelper.SupportState state = new CommentSupportHelper.SupportState(false, 7);
            final int[] calls = {0};
            new CommentSupportHelper().clickSupport(activity,
                    new CommentSupportHelper.Entity(state, null, "1001", "u409"), s -> {
                        calls[0]++;
                        return kotlin.Unit.INSTANCE;
                    });
            // the test data answers code -1001 with a reason for this comment
            assertTrue(server.request("community/comment/interactUgc").contains("operateType=3"));
            // The toast comes after the server's answer, so the test polls for it.
            StandIn.await(() -> ShadowToast.getLatestToast() != null);
            // The text lives in the toast's custom view under toast_msg.
            assertEquals("操作太频繁，请稍后再试", ((TextView) ShadowToast.getLatestToast().getView()
                    .findViewById(com.xx.reader.R.id.toast_msg)).getText().toString());
            assertFalse(state.getSupported());
            assertEquals(7, state.getCount());
            assertEquals(0, calls[0]);
        } finally {
            // Sign-out runs in finally, so a failed assertion still leaves the next test signed
            // out.
            LoginServerConfig.setLoginKey("");
            com.qq.reader.login.client.impl.LoginClientManager.getInstance().logout(false, "");
        }
    }
}
