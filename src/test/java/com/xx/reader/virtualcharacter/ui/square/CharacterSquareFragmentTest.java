/*
 * Starts the main activity on the characters tab as a signed-in user who has agreed to the
 * protocol, waits for the square request, and checks the search picture and the floating create
 * button. A tap on the button sends the limit check. The test then polls until an activity starts
 * and expects it to be the create screen. Protocol and login values are static, so finally resets
 * them.
 */
package com.xx.reader.virtualcharacter.ui.square;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.ixlefen.reader.login.server.impl.LoginServerConfig;
import com.qq.reader.activity.MainActivity;
import com.qq.reader.appconfig.Config;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.xx.reader.virtualcharacter.R;
import com.xx.reader.virtualcharacter.ui.create.activity.CharacterCreateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import server.StandIn;

/** The characters tab's square shows its search picture and its create button; a signed-in user's tap passes the limit check and opens the create screen. */
@RunWith(RobolectricTestRunner.class)
public class CharacterSquareFragmentTest {

    @Test
    public void theCreateButtonOpensTheCreateScreen() throws Exception {
        Config.setProtocolAgreed(true);
        LoginServerConfig.setLoginType(2);
        LoginServerConfig.setLoginUin("42");
        LoginServerConfig.setLoginKey("key42");
        try (StandIn s = new StandIn()) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                    .putExtra(JumpActivityUtil.EXTRA_MAIN_TAB, "virtual_character_tab");
            MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
            s.request("characterDiscovery/square");
            // getCurrent resolves a state-list or level drawable to the one being shown, and that
            // shown drawable must not be a GradientDrawable.
            assertFalse(((android.widget.ImageView) main.findViewById(R.id.vc_main_search_tv)).getDrawable().getCurrent() instanceof android.graphics.drawable.GradientDrawable);
            View create = main.findViewById(R.id.vc_square_float_button);
            // The button is ready only when it and all its ancestors are visible and it has been
            // laid out with a height.
            StandIn.await(() -> create.isShown() && create.getHeight() > 0);
            assertTrue(create.getHeight() > 0);
            create.performClick();
            assertNotNull(s.request("createCharacter/limit"));
            // peek leaves the intent in place, so the get below can still read it.
            StandIn.await(() -> Shadows.shadowOf(main).peekNextStartedActivity() != null);
            assertEquals(CharacterCreateActivity.class.getName(),
                    Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        } finally {
            LoginServerConfig.setLoginKey("");
            com.qq.reader.login.client.impl.LoginClientManager.getInstance().logout(false, "");
            Config.setProtocolAgreed(false);
        }
    }
}
