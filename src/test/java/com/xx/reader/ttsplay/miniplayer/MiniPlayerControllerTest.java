/*
 * Puts XxTtsPlayManager into the PLAYING state, then asks it to attach to an empty FrameLayout.
 * Exactly one child, the mini player, is expected to be added.
 */
package com.xx.reader.ttsplay.miniplayer;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.xx.reader.api.tts.TtsPlayState;
import com.xx.reader.ttsplay.XxTtsPlayManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** While read-aloud plays, a screen that hosts the mini player shows it. */
@RunWith(RobolectricTestRunner.class)
public class MiniPlayerControllerTest {

    @Test
    public void miniPlayerIsShownWhilePlaying() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        // The play state is dispatched first, so it is already PLAYING when attachToView runs.
        XxTtsPlayManager.INSTANCE.dispatchPlayState(TtsPlayState.PLAYING);
        try {
            XxTtsPlayManager.INSTANCE.attachToView(root, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            assertEquals(1, root.getChildCount());
        } finally {
            // The manager is a shared singleton, so its state goes back to IDLE even when the
            // assert fails and later tests are not affected.
            XxTtsPlayManager.INSTANCE.dispatchPlayState(TtsPlayState.IDLE);
        }
    }
}
