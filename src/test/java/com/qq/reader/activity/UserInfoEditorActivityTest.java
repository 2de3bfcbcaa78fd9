/*
 * Checks the user info editor: one test routes a UserEditorInfo through
 * JumpActivityUtil.goUserInfoEditor, fetches the recorded Intent and starts the editor with it,
 * then reads back its name, signature and gender views. The other test starts the editor directly
 * with an Intent and opens its signature dialog.
 */
package com.qq.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.module.usercenter.model.UserEditorInfo;
import com.xx.reader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** The user info editor that JumpActivityUtil.goUserInfoEditor opens shows the user info it was handed. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoEditorActivityTest {

    @Test
    public void editorShowsTheUserInfoItWasOpenedWith() {
        UserEditorInfo info = new UserEditorInfo();
        info.setName("reader42");
        info.setSignature("reading every night");
        info.setGender(1);
        Bundle extras = new Bundle();
        // The info travels as a Parcelable extra under the editor's own KEY_USER_INFO key. The
        // editor reads it back from the Intent it is started with.
        extras.putParcelable(UserInfoEditorActivity.KEY_USER_INFO, info);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // Under Robolectric the start is only recorded on the source activity. The test takes the
        // Intent from the shadow and builds the editor from it itself.
        assertTrue(JumpActivityUtil.goUserInfoEditor(from, extras, null));
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals(UserInfoEditorActivity.class.getName(), next.getComponent().getClassName());

        UserInfoEditorActivity editor = Robolectric.buildActivity(UserInfoEditorActivity.class, next).setup().get();
        assertEquals("reader42", ((TextView) editor.findViewById(R.id.user_name)).getText().toString());
        assertEquals("reading every night", ((TextView) editor.findViewById(R.id.user_signature)).getText().toString());
        // The gender value 1 set above must be shown as 女.
        assertEquals("女", ((TextView) editor.findViewById(R.id.user_gender)).getText().toString());
    }

    @Test
    public void signatureEditorOfAUserWithoutSignatureStartsEmpty() {
        UserEditorInfo info = new UserEditorInfo();
        info.setName("reader42");
        // No signature is set on the info here, so the signature field is expected to start as an
        // empty string.
        Intent start = new Intent().putExtra(UserInfoEditorActivity.KEY_USER_INFO, info);
        UserInfoEditorActivity editor = Robolectric.buildActivity(UserInfoEditorActivity.class, start).setup().get();
        // Clicking the signature row opens a dialog. The newest dialog known to ShadowDialog is
        // taken as that one.
        editor.findViewById(R.id.user_signature_container).performClick();
        EditText field = ShadowDialog.getLatestDialog().findViewById(R.id.user_center_sign_et);
        assertEquals("", field.getText().toString());
    }
}
