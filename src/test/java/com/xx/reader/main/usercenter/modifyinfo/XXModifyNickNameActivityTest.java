/*
 * Checks that leaving the nickname editor with an unsaved change asks first, and that choosing
 * save sends the new name. It signs in, opens the editor with an old name, and types a new one.
 * Then it presses back, finds the confirm dialog fragment by its tag, clicks save, and looks for
 * the nickname request in what StandIn recorded.
 */
package com.xx.reader.main.usercenter.modifyinfo;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.ixlefen.reader.login.server.impl.LoginServerConfig;
import com.xx.reader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import server.StandIn;

/** The nickname editor: after an edit, the back key's confirm dialog saves the new name. */
@RunWith(RobolectricTestRunner.class)
public class XXModifyNickNameActivityTest {

    @Test
    public void saveInTheBackKeysDialogSendsTheNewName() throws Exception {
        LoginServerConfig.setLoginType(2);
        LoginServerConfig.setLoginUin("42");
        LoginServerConfig.setLoginKey("key42");
        try (StandIn s = new StandIn()) {
            // The old name passed in differs from the one typed below, so back sees an edit and
            // asks for confirmation instead of just closing.
            Intent open = new Intent().putExtra("originNickname", "oldname");
            XXModifyNickNameActivity editor = Robolectric.buildActivity(XXModifyNickNameActivity.class, open).setup().get();
            ((EditText) editor.findViewById(R.id.etInputNickname)).setText("newname");
            editor.onBackPressed();
            // Showing a DialogFragment commits a fragment transaction that runs later on the main
            // looper, so the looper is idled before looking the fragment up by tag.
            ShadowLooper.idleMainLooper();
            DialogFragment confirm = (DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("showXXModifyNickNameDialog");
            assertNotNull(confirm);
            confirm.getDialog().findViewById(R.id.save_modify_name).performClick();
            String request = s.request("modifyNickname");
            assertNotNull(request);
            // The new name must travel as the nickname parameter of the recorded request.
            assertTrue(request.contains("nickname=newname"));
        } finally {
            LoginServerConfig.setLoginKey("");
            com.qq.reader.login.client.impl.LoginClientManager.getInstance().logout(false, "");
        }
    }
}
