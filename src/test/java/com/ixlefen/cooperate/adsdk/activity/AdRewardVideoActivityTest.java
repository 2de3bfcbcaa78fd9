/*
 * Drives AdRewardVideoActivity the way a caller would and checks how it ends when no ad is
 * configured. A receiver on the local broadcast action records each ad_reward_video_state extra.
 * launch is called from a plain Activity, and the intent it starts is captured and used to build
 * the page. Once the main looper has run, the page must be finishing and exactly one state, 4,
 * must have been broadcast.
 */
package com.ixlefen.cooperate.adsdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixlefen.cooperate.adsdk.model.request.RewardVideoAdRequestParam;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** A reward video asked for where no ad is configured: the page closes with an error, no reward is given. */
@RunWith(RobolectricTestRunner.class)
public class AdRewardVideoActivityTest {

    @Test
    public void unfilledRewardVideoEndsWithAnErrorAndNoReward() {
        final List<Integer> states = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without the extra is recorded as 0, so it would show up in the list
                // and fail the check.
                states.add(intent.getIntExtra("ad_reward_video_state", 0));
            }
        }, new IntentFilter("ad_reward_video_action"));

        // A started Activity gives launch a real context whose startActivity calls Robolectric
        // records.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        AdRewardVideoActivity.launch(caller, new RewardVideoAdRequestParam(7), false);
        // The page is built from the very intent launch produced, so it receives the request
        // parameters launch put there.
        Intent intent = shadowOf(caller).getNextStartedActivity();
        AdRewardVideoActivity page = Robolectric.buildActivity(AdRewardVideoActivity.class, intent).setup().get();
        // Work the page posted, such as the ad request's result and its broadcast, runs here
        // before the asserts.
        ShadowLooper.idleMainLooper();
        assertTrue(page.isFinishing());
        // Comparing the list's text checks the count and the value at once: one broadcast, state
        // 4.
        assertEquals("[4]", states.toString());
    }
}
