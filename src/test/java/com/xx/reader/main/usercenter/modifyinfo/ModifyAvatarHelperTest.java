/*
 * Drives the profile editor's avatar change from start to finish under Robolectric with native
 * graphics. A signed-in user is set up first. The album choice is opened from the picker dialog,
 * and a real PNG is fed back as the picked image. Then the crop screen the editor starts is built
 * and its OK is pressed. The test checks that the icon upload request is recorded by StandIn, that
 * the crop screen closes, and that the confirmation toast appears. The finally block clears the
 * static login state so later tests start signed out.
 */
package com.xx.reader.main.usercenter.modifyinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.ixlefen.reader.login.server.impl.LoginServerConfig;
import com.xx.reader.R;
import com.xx.reader.personalpage.XXPersonalPageEditActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StandIn;

/** The profile editor's "from album": the picker's content Uri opens the crop screen, whose OK uploads the cut-out. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ModifyAvatarHelperTest {

    @Test
    public void aPictureFromTheAlbumIsCroppedAndUploaded() throws Exception {
        // The login settings are static, so they stay set for the whole test and must be undone in
        // the finally block below.
        LoginServerConfig.setLoginType(2);
        LoginServerConfig.setLoginUin("42");
        LoginServerConfig.setLoginKey("key42");
        Application app = RuntimeEnvironment.getApplication();
        // Both storage permissions are granted up front so the album pick and the image read are
        // not stopped by a permission request.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        try (StandIn s = new StandIn()) {
            XXPersonalPageEditActivity editor = Robolectric.buildActivity(XXPersonalPageEditActivity.class).setup().get();
            // the avatar row asks the sign-in service whether a phone is bound, which can't be had: the dialog opens as that row opens it
            new ModifyAvatarHelper(editor).showPickerDialog();
            ShadowDialog.getLatestDialog().findViewById(R.id.click_from_album).performClick();
            // The album choice starts an activity for a result, which Robolectric records instead
            // of launching; its request code is what the result below is delivered under.
            ShadowActivity.IntentForResult pick = Shadows.shadowOf(editor).getNextStartedActivityForResult();
            assertEquals(1017, pick.requestCode);

            // A 300 by 300 blue bitmap is encoded as PNG and registered under the picked Uri, so
            // whatever reads that content Uri gets real image bytes.
            Uri picked = Uri.parse("content://media/external/images/media/7");
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.BLUE);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            Shadows.shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
            // Delivering RESULT_OK with the Uri as data, on the pick's own intent, plays the
            // picker's answer back to the editor.
            Shadows.shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));

            Intent crop = Shadows.shadowOf(editor).getNextStartedActivityForResult().intent;
            assertEquals(XXUploadAvatarActivity.class.getName(), crop.getComponent().getClassName());
            // The crop screen is built from the exact intent the editor started, so it receives
            // the same extras it would on a device.
            XXUploadAvatarActivity cropScreen = Robolectric.buildActivity(XXUploadAvatarActivity.class, crop).setup().get();
            cropScreen.findViewById(R.id.imagepicker_crop_ok).performClick();
            // The failure message is the full list of recorded requests, so a miss shows what was
            // sent instead.
            assertNotNull(s.requests.toString(), s.request("user/auth/modifyIcon"));
            // Waits until the crop screen starts finishing before the asserts run.
            StandIn.await(cropScreen::isFinishing);
            assertTrue(cropScreen.isFinishing());
            // The toast uses a custom view, so its text is read from the toast_msg view, not from
            // a plain toast message.
            TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_msg);
            assertEquals("头像已提交审核", toast.getText().toString());
        } finally {
            LoginServerConfig.setLoginKey("");
            com.qq.reader.login.client.impl.LoginClientManager.getInstance().logout(false, "");
        }
    }
}
