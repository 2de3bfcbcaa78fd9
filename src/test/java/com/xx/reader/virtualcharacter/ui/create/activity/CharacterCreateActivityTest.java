/*
 * Walks the create flow as a signed-in user: fill the form, return a picture from the image
 * screen, confirm, accept the confirm dialog, write a prologue in the prologue dialog and confirm.
 * It checks for a preCreate request after the first confirm, a create request after the prologue,
 * and a room request for character id 202. No input in the test supplies that id. Login values are
 * static, so finally clears the key and logs out to keep them from reaching later tests.
 */
package com.xx.reader.virtualcharacter.ui.create.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.ixlefen.reader.login.server.impl.LoginServerConfig;
import com.xx.reader.virtualcharacter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import server.StandIn;

/** Creating a character: the form, its picture, the confirm and the prologue send the create; the created character's room is asked for by its id. */
@RunWith(RobolectricTestRunner.class)
public class CharacterCreateActivityTest {

    @Test
    public void aCreatedCharacterOpensByItsId() throws Exception {
        LoginServerConfig.setLoginType(2);
        LoginServerConfig.setLoginUin("42");
        LoginServerConfig.setLoginKey("key42");
        try (StandIn s = new StandIn()) {
            Activity from = Robolectric.buildActivity(Activity.class).setup().get();
            CharacterCreateActivity.startActivity(from, null, null);
            CharacterCreateActivity screen = Robolectric.buildActivity(CharacterCreateActivity.class,
                    Shadows.shadowOf(from).getNextStartedActivity()).setup().get();
            ((EditText) screen.findViewById(R.id.et_nickname)).setText("白露");
            screen.findViewById(R.id.rb_female).performClick();
            ((EditText) screen.findViewById(R.id.et_identity)).setText("山中剑客");
            ((EditText) screen.findViewById(R.id.et_other_setting)).setText("话少，爱喝茶");
            screen.findViewById(R.id.rb_public).performClick();
            // the picture comes back from the image screen
            screen.findViewById(R.id.iv_set_image).performClick();
            Intent image = Shadows.shadowOf(screen).getNextStartedActivityForResult().intent;
            // The result goes straight to the screen as if the image screen had returned it:
            // extra_ai_pic_url carries the picture and extra_gender is 1.
            Shadows.shadowOf(screen).receiveResult(image, Activity.RESULT_OK,
                    new Intent().putExtra("extra_ai_pic_url", "https://img.example/vc/bailu.png").putExtra("extra_gender", 1));

            screen.findViewById(R.id.tv_create_confirm).performClick();
            assertNotNull(s.request("characterHome/preCreate"));
            // The dialog appears later rather than on the click itself, so the test polls the
            // fragment manager for its tag instead of reading it once.
            StandIn.await(() -> screen.getSupportFragmentManager().findFragmentByTag("CreateConfirmDialogFragment") != null);
            DialogFragment confirm = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("CreateConfirmDialogFragment");
            confirm.requireDialog().findViewById(R.id.confirm_tv).performClick();
            StandIn.await(() -> screen.getSupportFragmentManager().findFragmentByTag("PrologueDialogFragment") != null);
            DialogFragment prologue = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("PrologueDialogFragment");
            // Both icon views are checked in one loop, and each must hold a drawable that is not a
            // GradientDrawable, the same check used on the square's search picture.
            for (int id : new int[] {R.id.iv_close, R.id.iv_refresh_content}) {
                assertFalse(((android.widget.ImageView) prologue.requireDialog().findViewById(id)).getDrawable() instanceof android.graphics.drawable.GradientDrawable);
            }
            ((EditText) prologue.requireDialog().findViewById(R.id.et_context)).setText("又见面了。");
            prologue.requireDialog().findViewById(R.id.tv_confirm).performClick();

            assertNotNull(s.request("characterHome/create"));
            assertNotNull(s.request("characterChat/initAndGetRoomInfo?characterIds=202"));
        } finally {
            // This runs even when an assertion fails, so the stored key and session cannot leak
            // into other tests.
            LoginServerConfig.setLoginKey("");
            com.qq.reader.login.client.impl.LoginClientManager.getInstance().logout(false, "");
        }
    }
}
