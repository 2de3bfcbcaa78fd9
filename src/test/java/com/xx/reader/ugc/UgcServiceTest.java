/*
 * Asks UgcService.INSTANCE to show the post reply panel on a fresh activity's fragment manager.
 * The first fragment there must be a PostReplyPanel whose dialog is showing.
 */
package com.xx.reader.ugc;

import static org.junit.Assert.assertTrue;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.xx.reader.ugc.bookclub.fragment.PostReplyPanel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The UGC service opens its reply panels over the page that asks. */
@RunWith(RobolectricTestRunner.class)
public class UgcServiceTest {

    @Test
    public void postReplyPanelOpensOverThePage() {
        FragmentActivity page = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        UgcService.INSTANCE.showPostReplyPanel(page.getSupportFragmentManager(), "11", "p1", "c1", "c0", "postDetail");
        // The panel is shown through a fragment transaction. Running the main looper lets it
        // commit and create its dialog before the checks.
        ShadowLooper.idleMainLooper();
        // The activity starts with no fragments, so the first fragment is the panel.
        Fragment panel = page.getSupportFragmentManager().getFragments().get(0);
        assertTrue(panel instanceof PostReplyPanel);
        assertTrue(((DialogFragment) panel).getDialog().isShowing());
    }
}
