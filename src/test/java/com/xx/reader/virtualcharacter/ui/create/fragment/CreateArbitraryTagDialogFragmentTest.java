/*
 * Shows the free-tag dialog made by newInstance with two nulls, runs the main looper so the dialog
 * exists, and checks that a two-character tag typed into its box is kept as typed.
 */
package com.xx.reader.virtualcharacter.ui.create.fragment;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.xx.reader.virtualcharacter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The free-tag box opened without a length limit takes a short tag. */
@RunWith(RobolectricTestRunner.class)
public class CreateArbitraryTagDialogFragmentTest {

    @Test
    public void withoutACountAShortTagIsTaken() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CreateArbitraryTagDialogFragment dialog = CreateArbitraryTagDialogFragment.Companion.newInstance(null, null);
        dialog.show(activity.getSupportFragmentManager(), "arbitrary");
        // show commits the fragment through a posted transaction, so requireDialog would throw
        // before the looper runs.
        ShadowLooper.idleMainLooper();
        EditText edit = dialog.requireDialog().findViewById(R.id.vc_dialog_character_tag_arbitrary_tag_edit);
        edit.setText("剑客");
        assertEquals("剑客", edit.getText().toString());
    }
}
