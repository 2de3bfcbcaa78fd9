/*
 * Checks that when the user closes the permission explanation dialog with back, control returns
 * through the dismiss callback so the permission request can go on. The dialog is shown over a
 * fully set-up activity. The callback is counted after the main looper is idled and must have run
 * exactly once.
 */
package com.qq.reader.common.permission;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The dialog that explains a permission before the system asks for it. */
@RunWith(RobolectricTestRunner.class)
public class PermissionUtilsTest {

    @Test
    public void closingTheDialogWithBackGoesOnWithTheRequest() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final int[] goneOn = {0};
        PermissionUtils.showPermissionDialog(activity, "COMMENT", new IDismissCallback() {
            @Override
            public void afterDismissCustomDialog() {
                goneOn[0]++;
            }
        }, true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals(1, goneOn[0]);
    }
}
