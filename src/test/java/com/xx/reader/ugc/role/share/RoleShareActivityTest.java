/*
 * Launches the role share screen from an intent carrying the screen's own argument bundle, runs
 * the main looper, and compares the bottom share bar's third share path with the path the share
 * utility gives for the role file poster.
 */
package com.xx.reader.ugc.role.share;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.xx.reader.R;
import com.xx.reader.ugc.role.bean.RoleShareBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** A role poster without a role picture shares its one page, the file poster. */
@RunWith(RobolectricTestRunner.class)
public class RoleShareActivityTest {

    @Test
    public void aPosterWithoutPictureSharesTheFilePoster() {
        // A fresh RoleShareBean carries no picture; the 0 and false go to the bundle factory as
        // they stand.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RoleShareActivity.class)
                .putExtras(RoleShareActivity.Companion.createArgumentsBundle(0, new RoleShareBean(), false));
        RoleShareActivity screen = Robolectric.buildActivity(RoleShareActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        RoleShareBottomView bottom = screen.findViewById(R.id.xx_poster_share_bottom_view);
        assertEquals(RoleShareUtil.INSTANCE.getShareImageFile("xx_role_file").getPath(),
                bottom.getOnItemClickCallback().getSharePath3());
    }
}
