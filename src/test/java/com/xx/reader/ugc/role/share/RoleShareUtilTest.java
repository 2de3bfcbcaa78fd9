/*
 * Drives the role page from start to share for role 88: a plain activity launches the role screen,
 * the screen is built from the intent it recorded, and the test waits until the home-page request
 * has filled the base info before it taps share. It then checks the dialog's row of share ways,
 * that the last way fits inside the window's width, and that clicking it fills the clipboard. The
 * protocol-agreed flag is global config, so it is set before the run and reset in finally.
 */
package com.xx.reader.ugc.role.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.reader.appconfig.Config;
import com.xx.reader.R;
import com.xx.reader.ugc.role.RoleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import server.StandIn;

/** The role page's share button opens the role's share sheet with its share ways; copy link puts the role's share url on the clipboard. */
@RunWith(RobolectricTestRunner.class)
public class RoleShareUtilTest {

    @Test
    public void copyLinkPutsTheRolesShareUrlOnTheClipboard() throws Exception {
        Config.setProtocolAgreed(true);
        try (StandIn s = new StandIn()) {
            Activity from = Robolectric.buildActivity(Activity.class).setup().get();
            RoleActivity.launch(from, "88", null);
            // Robolectric does not start the role screen by itself; it is built from the intent
            // that the launcher activity recorded.
            RoleActivity role = Robolectric.buildActivity(RoleActivity.class, Shadows.shadowOf(from).getNextStartedActivity()).setup().get();
            s.request("role/homePage");
            StandIn.await(() -> role.getBaseInfo() != null);
            role.findViewById(R.id.iv_right_share).performClick();
            ShadowLooper.idleMainLooper();

            Dialog sheet = ShadowDialog.getLatestDialog();
            ViewGroup ways = sheet.findViewById(R.id.share_way_layout);
            // Six children in order: index 1 is the second way, and index 5, the last, is copy
            // link.
            assertEquals(6, ways.getChildCount());
            assertEquals("微信好友", ((TextView) ways.getChildAt(1).findViewById(R.id.txt)).getText().toString());
            View copy = ways.getChildAt(5);
            assertEquals("复制链接", ((TextView) copy.findViewById(R.id.txt)).getText().toString());
            // the six ways stand in the sheet's width
            int[] at = new int[2];
            copy.getLocationOnScreen(at);
            // The copy entry's right edge, its screen x plus its width, must not pass the decor
            // view's width.
            assertTrue(at[0] + copy.getWidth() <= sheet.getWindow().getDecorView().getWidth());
            copy.performClick();
            ClipboardManager clipboard = (ClipboardManager) role.getSystemService(Context.CLIPBOARD_SERVICE);
            assertNotNull(clipboard.getPrimaryClip());
            assertEquals("https://img.example/role/88/icon.png", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        } finally {
            Config.setProtocolAgreed(false);
        }
    }
}
