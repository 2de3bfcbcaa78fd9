/*
 * Shows the single-category sheet created by newInstance(true) in a fresh activity, runs the
 * pending main looper work, and checks that no fragment with the sheet's tag remains.
 */
package com.xx.reader.bookshelf.ui;

import static org.junit.Assert.assertNull;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The group sheet shown without a group closes itself. */
@RunWith(RobolectricTestRunner.class)
public class BSSingleCategoryDialogFragmentTest {

    @Test
    public void withoutAGroupTheSheetClosesQuietly() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BSSingleCategoryDialogFragment dialog = BSSingleCategoryDialogFragment.newInstance(true);
        dialog.show(activity.getSupportFragmentManager(), "BSSingleCategoryDialogFragment");
        // show() commits the fragment asynchronously. Idling runs that commit and the sheet's own
        // dismissal before the lookup.
        ShadowLooper.idleMainLooper();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("BSSingleCategoryDialogFragment"));
    }
}
