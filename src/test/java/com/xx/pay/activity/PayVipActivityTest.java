/*
 * Opens the VIP page from its qurl as the app would, waits for the two offers to load, checks the
 * back icon, then taps the second offer. The order request must reach the server, and the
 * cancelled payment must surface as a toast.
 */
package com.xx.pay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qq.reader.common.qurl.URLCenter;
import com.xx.pay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import server.StandIn;

/** The open-VIP qurl lists the month offers; a tapped offer is ordered through the page's pay bridge and the pay stand-in cancels it. */
@RunWith(RobolectricTestRunner.class)
public class PayVipActivityTest {

    @Test
    public void aTappedOfferIsOrderedAndItsCancelShows() throws Exception {
        try (StandIn s = new StandIn()) {
            Activity from = Robolectric.buildActivity(Activity.class).setup().get();
            URLCenter.excuteURL(from, "uniteqqreader://nativepage/vip/open?paySource=1");
            // excuteURL starts the page from the given activity; the test takes that intent and
            // builds the page itself.
            Intent next = Shadows.shadowOf(from).getNextStartedActivity();
            PayVipActivity page = Robolectric.buildActivity(PayVipActivity.class, next).setup().get();
            RecyclerView offers = page.findViewById(R.id.list_layout);
            // The offers load from the server's answer, so the test polls until both rows exist.
            StandIn.await(() -> offers.getChildCount() == 2);
            assertFalse(((android.widget.ImageView) page.findViewById(R.id.profile_header_left_back)).getDrawable().getCurrent() instanceof android.graphics.drawable.GradientDrawable);

            offers.getChildAt(1).performClick();
            assertNotNull(s.request("api/placeOrder"));
            StandIn.await(() -> ShadowToast.getLatestToast() != null);
            // The text is read from the app module's toast layout, as on the charge screen.
            assertEquals("支付已取消", ((TextView) ShadowToast.getLatestToast().getView().findViewById(com.xx.reader.R.id.toast_msg)).getText().toString());
        }
    }
}
