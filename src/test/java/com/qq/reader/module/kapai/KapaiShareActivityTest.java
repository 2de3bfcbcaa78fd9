/*
 * Drives card sharing end to end. showKapaiShareDialog, given a card JSON and a bitmap, must start
 * KapaiShareActivity from the top activity, and that activity must be declared in the manifest.
 * Launching it with that intent must show a dialog holding the same bitmap, a name line joining
 * the card's name and roleName, and five share entries. Clicking cancel must dismiss the dialog
 * and finish the activity.
 */
package com.qq.reader.module.kapai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydanex.bridge.kapai.KapaiHostProvider;
import com.xx.reader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The card plugin hands the host a card to share (KapaiHostProvider.showKapaiShareDialog): the top screen
 * starts KapaiShareActivity, which shows the card's share sheet; closing the sheet closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class KapaiShareActivityTest {

    @Test
    public void cardShareOpensTheShareSheetOverTheTopScreen() throws Exception {
        // Created first so it is the top activity when the provider starts the share screen.
        Activity top = Robolectric.buildActivity(Activity.class).setup().get();
        Bitmap picture = Bitmap.createBitmap(60, 90, Bitmap.Config.ARGB_8888);
        KapaiHostProvider.getInstance().showKapaiShareDialog(
                "{\"id\":7,\"name\":\"初见\",\"roleName\":\"林夕\",\"img\":\"http://127.0.0.1/k.png\"}", picture);

        Intent started = shadowOf(top).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(KapaiShareActivity.class.getName(), started.getComponent().getClassName());
        // getActivityInfo throws NameNotFoundException for an undeclared component, so this guards
        // the manifest entry.
        assertNotNull("in the manifest", top.getPackageManager().getActivityInfo(started.getComponent(), 0));

        KapaiShareActivity screen = Robolectric.buildActivity(KapaiShareActivity.class, started).setup().get();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertNotNull(sheet);
        assertTrue(sheet.isShowing());
        ImageView image = sheet.findViewById(R.id.kapai_share_image);
        // assertSame rather than equals: the exact bitmap object must reach the image view.
        assertSame(picture, ((BitmapDrawable) image.getDrawable()).getBitmap());
        assertEquals("初见 · 林夕", ((TextView) sheet.findViewById(R.id.kapai_share_name)).getText().toString());
        assertEquals(5, ((ViewGroup) sheet.findViewById(R.id.share_way_layout)).getChildCount());

        sheet.findViewById(R.id.cancel_button).performClick();
        // Idling the looper lets any work queued by the click run before the checks.
        ShadowLooper.idleMainLooper();
        assertFalse(sheet.isShowing());
        assertTrue(screen.isFinishing());
    }
}
