package com.xx.reader.bookcomment.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.qq.reader.activity.MainActivity;
import com.qq.reader.login.client.impl.XXLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Liking a paragraph comment: without an account the tap opens sign-in, sends nothing and leaves the like as it was. */
@RunWith(RobolectricTestRunner.class)
public class CommentSupportHelperTest {

    @Test
    public void likeWhenNotSignedInOpensSignInAndKeepsTheCount() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Shadows.shadowOf(activity).clearNextStartedActivities();
        CommentSupportHelper.SupportState state = new CommentSupportHelper.SupportState(false, 7);
        final int[] calls = {0};
        new CommentSupportHelper().clickSupport(activity,
                new CommentSupportHelper.Entity(state, null, "1001", "2002"), s -> {
                    calls[0]++;
                    return kotlin.Unit.INSTANCE;
                });
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(XXLoginActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(state.getSupported());
        assertEquals(7, state.getCount());
        assertEquals(0, calls[0]);
    }
}
