/*
 * Walks from the profile settings list to the privacy screen, flips both of its switches, confirms
 * the dialog that the flips raise, and reopens the screen with the same intent. The reopened
 * screen must show each switch in its flipped state, so the choice has to outlive the first
 * activity instance. The helper find searches a view tree depth-first for a TextView with a given
 * text. It locates both the settings row and the dialog's button.
 */
package com.xx.reader.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.xx.reader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The settings' privacy row opens the privacy screen; both of its switches keep what the user chose when it opens again. */
@RunWith(RobolectricTestRunner.class)
public class XXPrivacyActivityTest {

    @Test
    public void bothSwitchesKeepTheirStateWhenTheScreenOpensAgain() {
        XXProfileSettingActivity settings = Robolectric.buildActivity(XXProfileSettingActivity.class).setup().get();
        ListView list = settings.findViewById(R.id.profile_setting_list);
        String privacy = settings.getString(R.string.privacy_settings);
        // Each adapter row is built fresh and searched for the privacy label. The matching
        // position is clicked with its own item id, as a tap would be.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (find(row, privacy) != null) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
            }
        }
        // The click must have started the privacy screen; its intent is reused below for both
        // openings.
        Intent open = Shadows.shadowOf(settings).getNextStartedActivity();
        assertEquals(XXPrivacyActivity.class.getName(), open.getComponent().getClassName());

        XXPrivacyActivity screen = Robolectric.buildActivity(XXPrivacyActivity.class, open).setup().get();
        CompoundButton recommend = screen.findViewById(R.id.privacy_header).findViewById(R.id.item_switcher);
        CompoundButton clipboard = screen.findViewById(R.id.privacy_clipboard).findViewById(R.id.item_switcher);
        // The starting state: the recommendation switch is off and the clipboard switch is on.
        assertFalse(recommend.isChecked());
        assertTrue(clipboard.isChecked());
        recommend.performClick();
        clipboard.performClick();
        ((Button) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认关闭")).performClick();
        // Runs the main-looper tasks left pending by the clicks and the dialog before the screen
        // is rebuilt.
        ShadowLooper.idleMainLooper();

        // A new activity is built from the same intent; both switches are expected to be the
        // opposite of their starting state.
        XXPrivacyActivity again = Robolectric.buildActivity(XXPrivacyActivity.class, open).setup().get();
        assertTrue(((CompoundButton) again.findViewById(R.id.privacy_header).findViewById(R.id.item_switcher)).isChecked());
        assertFalse(((CompoundButton) again.findViewById(R.id.privacy_clipboard).findViewById(R.id.item_switcher)).isChecked());
    }

    /**
     * Returns the first view, in depth-first order, that is a TextView whose text equals the given
     * string, or null if there is none. contentEquals compares against any CharSequence, so
     * spanned text matches too.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
