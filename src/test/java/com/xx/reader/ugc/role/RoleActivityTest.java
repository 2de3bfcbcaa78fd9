/*
 * Opens the role page through URLCenter with a native-page link for role 88 and builds
 * RoleActivity from the intent that the link started. The test waits until the page's base info
 * has loaded from the StandIn server. The request to role/homePage must carry roleId=88, and the
 * contribution view must show the sign-in text.
 */
package com.xx.reader.ugc.role;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.qq.reader.common.qurl.URLCenter;
import com.xx.reader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import server.StandIn;

/** The role page shows the role's popularity, and for a signed-out reader the sign-in hint in place of their own. */
@RunWith(RobolectricTestRunner.class)
public class RoleActivityTest {

    @Test
    public void aSignedOutReaderSeesTheSignInHintForTheirPopularity() throws Exception {
        try (StandIn server = new StandIn()) {
            Activity from = Robolectric.buildActivity(Activity.class).setup().get();
            // excuteURL must report that it handled the link; the intent it started is then taken
            // from the launching activity.
            assertTrue(URLCenter.excuteURL(from, "uniteqqreader://nativepage/role/home?id=88&tab=0&from=1"));
            RoleActivity role = Robolectric.buildActivity(RoleActivity.class, Shadows.shadowOf(from).getNextStartedActivity()).setup().get();
            StandIn.await(() -> role.getBaseInfo() != null);
            assertTrue(server.request("role/homePage").contains("roleId=88"));
            // No user is signed in during the test, so the page's own-contribution slot shows
            // 登录后查看.
            assertEquals("登录后查看", ((TextView) role.findViewById(R.id.role_my_contribute)).getText().toString());
        }
    }
}
