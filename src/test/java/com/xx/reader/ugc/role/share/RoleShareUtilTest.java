package com.xx.reader.ugc.role.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.xx.reader.R;
import com.xx.reader.ugc.role.bean.RoleShareBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Sharing a role opens the share dialog with its share ways, the copy-link way and the poster and file entries. */
@RunWith(RobolectricTestRunner.class)
public class RoleShareUtilTest {

    @Test
    public void roleShareOpensItsShareWays() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RoleShareBean role = new Gson().fromJson(
                "{\"shareItem\":{\"roleId\":\"7\",\"nickname\":\"阿青\",\"shareQurl\":\"https://example.invalid/role/7\"}}",
                RoleShareBean.class);
        RoleShareUtil.INSTANCE.shareRole(activity, role);
        ShadowLooper.idleMainLooper();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ViewGroup ways = dialog.findViewById(R.id.share_way_layout);
        // five platforms and the copy link
        assertEquals(6, ways.getChildCount());
        ViewGroup other = dialog.findViewById(R.id.ll_other);
        assertTrue(other.getChildAt(0) instanceof RoleImageItem);
        assertTrue(other.getChildAt(1) instanceof RoleFileItem);
    }
}
