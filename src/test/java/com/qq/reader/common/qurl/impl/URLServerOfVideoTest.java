/*
 * Checks the video list qurl against a local server. Executing it must send a recommendation
 * request for the video id. Once the answer arrives, exactly one play activity must start, with
 * the first recommended video's URL.
 */
package com.qq.reader.common.qurl.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.qq.reader.common.qurl.URLCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import server.StandIn;

/** The video list qurl asks for the video's recommendations and opens one play screen, at the first of them. */
@RunWith(RobolectricTestRunner.class)
public class URLServerOfVideoTest {

    @Test
    public void theRecommendationsOpenOnePlayScreen() throws Exception {
        try (StandIn server = new StandIn()) {
            Activity from = Robolectric.buildActivity(Activity.class).setup().get();
            assertTrue(URLCenter.excuteURL(from, "uniteqqreader://nativepage/video/list?vid=427"));
            assertNotNull(server.request("/video/recommend?videoId=427"));
            // The activity starts only after the answer is handled, so the test waits for the
            // first start.
            StandIn.await(() -> Shadows.shadowOf(from).peekNextStartedActivity() != null);
            // The 200 ms pause gives a second start time to happen before the test checks that
            // none follows.
            Thread.sleep(200);
            Intent first = Shadows.shadowOf(from).getNextStartedActivity();
            assertEquals("com.qq.reader.module.videoplay.WebViewVideoPlayActivity", first.getComponent().getClassName());
            assertEquals("http://video.example/1.mp4", first.getStringExtra("url"));
            assertNull(Shadows.shadowOf(from).getNextStartedActivity());
        }
    }
}
