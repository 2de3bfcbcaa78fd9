/*
 * Adds a CorrectDialog to a fresh activity, dismisses it, and counts how many times its dismiss
 * listener runs.
 */
package com.xx.reader.ugc.readmenu;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.FragmentActivity;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Closing the typo correction sheet tells its dismiss action once. */
@RunWith(RobolectricTestRunner.class)
public class CorrectDialogTest {

    @Test
    public void closingTellsTheDismissActionOnce() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // A one-element array lets the lambda increment a count that the test reads afterwards.
        int[] told = {0};
        CorrectDialog dialog = new CorrectDialog();
        dialog.setDismissListener(() -> {
            told[0]++;
            return Unit.INSTANCE;
        });
        // commitNow adds the dialog synchronously, and the looper run lets it show before it is
        // dismissed.
        activity.getSupportFragmentManager().beginTransaction().add(dialog, "CorrectDialog").commitNow();
        ShadowLooper.idleMainLooper();
        dialog.dismissAllowingStateLoss();
        ShadowLooper.idleMainLooper();
        // Exactly one call is allowed: a listener run from two dismissal paths would fail here.
        assertEquals(1, told[0]);
    }
}
