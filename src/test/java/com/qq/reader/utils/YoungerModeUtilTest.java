/*
 * Signs in through the static login configuration, opens the profile settings, clicks the
 * teen-mode row and types a guardian password into the dialog that opens. After the positive
 * button the test waits for a toast, expects a non-blank message and checks that teen mode is
 * still off. The finally block clears the key and logs out, since the login state is static and
 * would otherwise carry into later tests.
 */
package com.qq.reader.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlefen.reader.login.server.impl.LoginServerConfig;
import com.xx.reader.R;
import com.xx.reader.setting.XXProfileSettingActivity;

import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.StandIn;

/** Teen mode from the settings: the guardian password goes to the sign-in service, which can't be had; a message shows and the mode stays off. */
@RunWith(RobolectricTestRunner.class)
public class YoungerModeUtilTest {

    @Test
    public void aPasswordThatTheSignInServiceRefusesLeavesTheModeOff() throws Exception {
        LoginServerConfig.setLoginType(2);
        LoginServerConfig.setLoginUin("42");
        LoginServerConfig.setLoginKey("key42");
        try {
            XXProfileSettingActivity settings = Robolectric.buildActivity(XXProfileSettingActivity.class).setup().get();
            ListView list = settings.findViewById(R.id.profile_setting_list);
            String teen = settings.getString(R.string.younger_mode);
            // Builds each row's view and clicks every row whose view tree holds a TextView with
            // the teen-mode label; contentEquals compares the CharSequence text, so styled text
            // matches too.
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                if (find(row, v -> v instanceof TextView && teen.contentEquals(((TextView) v).getText())) != null) {
                    list.performItemClick(row, i, list.getAdapter().getItemId(i));
                }
            }
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            assertEquals("开启青少年模式", Shadows.shadowOf(dialog).getTitle().toString());
            ((EditText) find(dialog.getWindow().getDecorView(), v -> v instanceof EditText)).setText("1234");
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The reply to the password check comes back asynchronously, so the toast is awaited
            // rather than read at once.
            StandIn.await(() -> ShadowToast.getTextOfLatestToast() != null);
            assertFalse(ShadowToast.getTextOfLatestToast().trim().isEmpty());
            assertFalse(YoungerModeUtil.isYoungerModeOn());
        } finally {
            LoginServerConfig.setLoginKey("");
            com.qq.reader.login.client.impl.LoginClientManager.getInstance().logout(false, "");
        }
    }

    /**
     * Depth-first search that tests a view before its children and returns the first match in
     * child order, or null when nothing in the tree matches; on the dialog's decor view it finds
     * the first EditText.
     */
    private static View find(View view, Predicate<View> match) {
        if (match.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
