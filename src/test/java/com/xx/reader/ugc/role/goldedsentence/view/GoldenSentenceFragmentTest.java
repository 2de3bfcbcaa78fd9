/*
 * Opens the golden sentence sheet through UgcService on a fresh activity while a StandIn server
 * answers. The test finds GoldenSentenceFragment by its tag and waits until its list holds three
 * entries. One test checks that two of the three entries are comments. The other makes the server
 * refuse requests, then checks that a praise is counted at once and taken back when the request
 * fails.
 */
package com.xx.reader.ugc.role.goldedsentence.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.xx.reader.R;
import com.xx.reader.api.bean.role.RoleDocumentBean;
import com.xx.reader.ugc.UgcService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import server.StandIn;

/** The golden sentence sheet that the reader opens lists the comments its request brings back, under a sort header. */
@RunWith(RobolectricTestRunner.class)
public class GoldenSentenceFragmentTest {

    @Test
    public void goldenSentenceSheetListsItsComments() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        try (StandIn server = new StandIn()) {
            // Shows the sheet for ugc1 of role role1, book 3001 and chapter 12. The looper run
            // commits it so it can be found by tag.
            UgcService.INSTANCE.showGoldenSentenceDialog(activity, "ugc1", "role1", "3001", "12", 0L, 4, 0, null, null, null);
            ShadowLooper.idleMainLooper();
            GoldenSentenceFragment sheet = (GoldenSentenceFragment) activity.getSupportFragmentManager().findFragmentByTag("GoldenSentenceFragment");
            ListView list = sheet.requireView().findViewById(R.id.lv_golden_comments);
            StandIn.await(() -> list.getAdapter().getCount() == 3);
            assertEquals(3, list.getAdapter().getCount());
            // There are three adapter entries but two comments; the extra entry is the sort
            // header.
            assertEquals(2, ((GoldenSentenceAdapter) list.getAdapter()).getCommentCount());
        }
    }

    @Test
    public void praiseThatFailsIsPutBack() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        try (StandIn server = new StandIn()) {
            UgcService.INSTANCE.showGoldenSentenceDialog(activity, "ugc1", "role1", "3001", "12", 0L, 4, 0, null, null, null);
            ShadowLooper.idleMainLooper();
            GoldenSentenceFragment sheet = (GoldenSentenceFragment) activity.getSupportFragmentManager().findFragmentByTag("GoldenSentenceFragment");
            ListView list = sheet.requireView().findViewById(R.id.lv_golden_comments);
            StandIn.await(() -> list.getAdapter().getCount() == 3);
            // From here on the server refuses requests, so the praise below fails.
            server.refuse();
            RoleDocumentBean.RoleAudio.Audio audio = new RoleDocumentBean.RoleAudio.Audio();
            audio.setLikeCount(5);
            // The view arguments are null; only the audio's like count and self-like flag are
            // observed.
            sheet.doPraise(null, null, audio);
            // The count rises from 5 to 6 at once, before the server answers.
            assertEquals(6, audio.getLikeCount());
            // Once the refusal arrives, the count goes back to 5 and the self-like flag is false.
            StandIn.await(() -> audio.getLikeCount() == 5);
            assertEquals(5, audio.getLikeCount());
            assertFalse(audio.getSelfLike());
        }
    }
}
