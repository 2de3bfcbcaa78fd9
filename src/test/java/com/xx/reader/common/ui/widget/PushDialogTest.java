/*
 * Shows a PushDialog created with 1 and a null action in a fresh activity, runs the main looper,
 * and checks that the dialog is showing with its open button visible.
 */
package com.xx.reader.common.ui.widget;

import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import com.xx.reader.basic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The push prompt opens for a caller that gives no action. */
@RunWith(RobolectricTestRunner.class)
public class PushDialogTest {

    @Test
    public void thePromptOpensWithoutAnAction() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PushDialog dialog = PushDialog.Companion.newInstance(1, null);
        dialog.show(activity.getSupportFragmentManager(), "push");
        // show() commits asynchronously. Idling lets the dialog be created and started before
        // getDialog() is called.
        ShadowLooper.idleMainLooper();
        assertTrue(dialog.getDialog().isShowing());
        // isShown() is true only if the button and every ancestor are visible, so the button is
        // really displayed.
        assertTrue(dialog.getDialog().findViewById(R.id.push_dialog_open_btn).isShown());
    }
}
