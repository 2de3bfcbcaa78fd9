/*
 * Builds an XxTtsSourceLoading view on a plain activity, then waits until its LottieAnimationView
 * holds a composition. A composition there means the spinner animation was loaded into the view.
 */
package com.xx.reader.ttsplay;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.airbnb.lottie.LottieAnimationView;
import com.xx.reader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StandIn;

/** The loading spinner (the bundled lottie/progressbar/loading/loading.json, unpacked at start) plays in a loading view. */
@RunWith(RobolectricTestRunner.class)
public class XxTtsSourceLoadingTest {

    @Test
    public void theLoadingViewPlaysTheBundledSpinner() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        XxTtsSourceLoading loading = new XxTtsSourceLoading(activity);
        LottieAnimationView spinner = loading.findViewById(R.id.login_loading_progressBar);
        // Loading the composition is asynchronous, so StandIn.await polls until it is non-null;
        // the assert after it states the expectation outright.
        StandIn.await(() -> spinner.getComposition() != null);
        assertNotNull(spinner.getComposition());
    }
}
