/*
 * Marks the active network as reaching the internet, calls goUserUpgrade from a plain activity,
 * and captures the intent it starts. ProfileGrowLevelActivity is then started with that intent
 * while a StandIn server is open. The test waits until the grade detail text is non-empty, then
 * checks that a grow/level/info request was made, along with the grade text, grade count, month
 * title and a visible gift red tip.
 */
package com.qq.reader.module.usercenter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.common.utils.JumpActivityUtil;
import com.xx.reader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import server.StandIn;

/** The level screen that goUserUpgrade opens shows the grow-level tab, filled from the server's grade answer. */
@RunWith(RobolectricTestRunner.class)
public class ProfileGrowLevelActivityTest {

    private static final String ANSWER = "{\"growlevel\":{\"level\":3,\"stars\":2,\"score\":120,\"nextScore\":200},"
            + "\"vipStatus\":0,\"isShowGift\":1,"
            + "\"powerList\":\"[{\\\"level\\\":1,\\\"list\\\":[{\\\"title\\\":\\\"专属头像框\\\",\\\"icon\\\":\\\"\\\"}]},"
            + "{\\\"level\\\":2,\\\"list\\\":[{\\\"title\\\":\\\"评论彩色昵称\\\",\\\"icon\\\":\\\"\\\"}]}]\"}";

    @Test
    public void theLevelScreenShowsTheUsersGrade() throws Exception {
        // the level page loads only with a network that reaches the internet
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A fresh capabilities object with only NET_CAPABILITY_INTERNET added is bound to the
        // active network, so an internet check on that network passes.
        NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
        Shadows.shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        Shadows.shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), internet);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // No flags are passed; the resulting intent must still carry the info bundle the level
        // screen is started with.
        JumpActivityUtil.goUserUpgrade(from, null, false);
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        assertNotNull(next.getBundleExtra("info"));
        // The server opens only after the intent is captured, so its request log covers just the
        // level screen's own loading.
        try (StandIn server = new StandIn()) {
            ProfileGrowLevelActivity screen = Robolectric.buildActivity(ProfileGrowLevelActivity.class, next).setup().get();
            // Each poll advances the main looper by 100 ms before reading the view, so delayed
            // posts get to run. The wait ends once the detail TextView exists and holds text.
            StandIn.await(() -> {
                // the pager lays out and its tab loads after a short delay: the clock moves on
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                View detail = screen.findViewById(R.id.user_grade_detail);
                return detail != null && ((TextView) detail).getText().length() > 0;
            });
            assertTrue(server.requests.toString(), server.requests.stream().anyMatch(r -> r.contains("grow/level/info")));
            assertEquals("三阶2星", ((TextView) screen.findViewById(R.id.user_grade_detail)).getText().toString());
            assertEquals("12", ((TextView) screen.findViewById(R.id.user_grade_count)).getText().toString());
            assertEquals("开通会员", ((TextView) screen.findViewById(R.id.user_grade_month_title)).getText().toString());
            assertEquals(View.VISIBLE, screen.findViewById(R.id.user_grade_gift_redtip).getVisibility());
        }
    }
}
