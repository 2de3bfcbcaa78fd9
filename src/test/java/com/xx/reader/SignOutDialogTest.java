/*
 * Opens the mine tab, waits for its signed-out 立即登录 prompt, then signs in through the login
 * configuration and opens the settings screen from the setting button. askToSignOut scrolls the
 * settings list to its end, taps the 退出登录 row and returns the confirm dialog. The test opens that
 * dialog twice on the same screen: first to cancel and stay signed in, then to confirm, which
 * signs out and finishes the screen.
 */
package com.xx.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.ixlefen.reader.login.server.impl.LoginServerConfig;
import com.ixlefen.reader.login.server.impl.LoginServerManger;
import com.qq.reader.activity.MainActivity;
import com.qq.reader.login.client.api.define.LoginManager;
import com.xx.reader.setting.XXProfileSettingActivity;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import server.StandIn;

/** The settings' sign-out row asks first: its dialog's 暂不退出 keeps the user signed in, 确认退出 signs out and leaves. */
@RunWith(RobolectricTestRunner.class)
public class SignOutDialogTest {

    /**
     * Runs after each test, even a failed one, and clears the key and type the test set;
     * updateLoginHelper comes last so it sees both reset values.
     */
    @After
    public void signOut() {
        LoginServerConfig.setLoginKey("");
        LoginServerConfig.setLoginType(-1);
        LoginServerManger.getInstance().updateLoginHelper();
    }

    /**
     * Returns the first view whose text contains the given text, since FIND_VIEWS_WITH_TEXT
     * matches substrings and ignores case; with no match, get(0) throws IndexOutOfBoundsException
     * and the test fails there.
     */
    private static View withText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    private static Dialog askToSignOut(Activity setting) {
        ListView list = setting.findViewById(R.id.profile_setting_list);
        // Selecting the last entry brings the sign-out row into the laid-out rows, and the idle
        // lets that layout run, because the text search only sees views that already exist.
        list.setSelection(list.getCount() - 1);
        ShadowLooper.idleMainLooper();
        ((View) withText(list, "退出登录").getParent()).performClick();
        // The idle lets the click's dialog show before it is read.
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, withText(dialog.getWindow().getDecorView(), "退出当前账号?").getVisibility());
        return dialog;
    }

    @Test
    public void theSignOutDialogsButtonsKeepOrEndTheSignIn() throws Exception {
        try (StandIn s = new StandIn()) {
            MainActivity main = (MainActivity) StartTest.startLauncher();
            main.goOtherTabWithOutUser("usercenter_tab");
            ArrayList<View> login = new ArrayList<>();
            // The list keeps its matches between polls, so the wait ends once any poll has found
            // the prompt.
            StandIn.await(() -> {
                main.getWindow().getDecorView().findViewsWithText(login, "立即登录", View.FIND_VIEWS_WITH_TEXT);
                return !login.isEmpty();
            });
            // the stand-in's mine page has no enjoy card: no empty card row
            assertTrue(main.findViewById(R.id.member_action_text) == null);
            // signed in after the mine page's answer, which the stand-in gives signed out
            LoginServerConfig.setLoginType(52);
            LoginServerConfig.setLoginKey("key42");
            LoginServerManger.getInstance().updateLoginHelper();
            main.findViewById(R.id.setting_btn).performClick();
            // Robolectric records the started Intent but does not start the activity, so the
            // settings screen is built from that Intent here.
            Intent next = Shadows.shadowOf(main).getNextStartedActivity();
            Activity setting = Robolectric.buildActivity(XXProfileSettingActivity.class, next).setup().get();

            Dialog dialog = askToSignOut(setting);
            withText(dialog.getWindow().getDecorView(), "暂不退出").performClick();
            assertFalse(dialog.isShowing());
            // 暂不退出 must close the dialog and leave the login in place.
            assertTrue(LoginManager.isLogin());

            dialog = askToSignOut(setting);
            withText(dialog.getWindow().getDecorView(), "确认退出").performClick();
            // 确认退出 must end the login and close the settings screen.
            assertFalse(LoginManager.isLogin());
            assertTrue(setting.isFinishing());
        }
    }
}
