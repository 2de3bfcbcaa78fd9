/*
 * Signs in through the login config and opens the charge screen the way the web pay bridge does.
 * It checks the levels, the balance shown from the server and the back icon. It then taps the
 * first level, expects an order request and a cancel toast, and checks that the balance is
 * unchanged. The sign-in is undone in finally, so later tests start signed out.
 */
package com.xx.pay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlefen.reader.login.server.impl.LoginServerConfig;
import com.qq.reader.common.web.js.JSPay;
import com.xx.pay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import server.StandIn;

/** The charge screen lists the pay server's levels under the balance; a chosen level is ordered and the billing stand-in cancels it. */
@RunWith(RobolectricTestRunner.class)
public class PayLevelActivityTest {

    @Test
    public void aChosenLevelIsCancelledAndTheBalanceStays() throws Exception {
        LoginServerConfig.setLoginType(2);
        LoginServerConfig.setLoginUin("42");
        LoginServerConfig.setLoginKey("key42");
        try (StandIn s = new StandIn()) {
            Activity from = Robolectric.buildActivity(Activity.class).setup().get();
            // startCharge starts the charge screen for a result from this activity; the test takes
            // that intent from the shadow and builds the screen itself.
            new JSPay(from).startCharge(from, 0, "", "cz003");
            PayLevelActivity screen = Robolectric.buildActivity(PayLevelActivity.class,
                    Shadows.shadowOf(from).getNextStartedActivityForResult().intent).setup().get();
            // The rows fill in from the server's answer, so the test polls until four exist, the
            // last being the custom-amount row.
            StandIn.await(() -> screen.findViewById(R.id.list_layout) != null
                    && ((RecyclerView) screen.findViewById(R.id.list_layout)).getChildCount() == 4);
            RecyclerView levels = screen.findViewById(R.id.list_layout);
            assertEquals("6元", ((TextView) levels.getChildAt(0).findViewById(R.id.xx_real_num)).getText().toString());
            assertEquals("赠300漫溪币（30天）", ((TextView) levels.getChildAt(1).findViewById(R.id.tag)).getText().toString());
            assertEquals("自定义金额", ((TextView) levels.getChildAt(3).findViewById(R.id.custom)).getText().toString());
            TextView balance = screen.findViewById(R.id.xx_user_coin_num);
            assertEquals("120", balance.getText().toString());
            // getCurrent resolves a state-list drawable to the one it currently draws, so the
            // check looks at the image actually shown.
            assertFalse(((android.widget.ImageView) screen.findViewById(R.id.profile_header_left_back)).getDrawable().getCurrent() instanceof android.graphics.drawable.GradientDrawable);

            levels.getChildAt(0).performClick();
            assertTrue(s.request("api/placeOrder") != null);
            StandIn.await(() -> ShadowToast.getLatestToast() != null);
            // The toast's layout comes from the app module's resources, hence com.xx.reader.R
            // rather than the pay module's R.
            assertEquals("已取消充值", ((TextView) ShadowToast.getLatestToast().getView().findViewById(com.xx.reader.R.id.toast_msg)).getText().toString());
            assertEquals("120", balance.getText().toString());
        } finally {
            LoginServerConfig.setLoginKey("");
            com.qq.reader.login.client.impl.LoginClientManager.getInstance().logout(false, "");
        }
    }
}
