/*
 * Runs a full read-aloud start against the book data that StandIn serves from src/test/server-data
 * and checks what happens on the refused chapter. The foreground service's binder is registered
 * with Robolectric so the manager can bind to it. XxTtsPlayManager.start then opens the read-aloud
 * screen, and the test waits for the buy panel fragment. XxTtsPlayManager.INSTANCE is a shared
 * singleton, so it is reset before and after the test.
 */
package com.xx.reader.ttsplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.widget.TextView;

import com.ixlefen.ting.tts.keepalive.TtsForegroundService;
import com.xx.reader.R;
import com.xx.reader.api.tts.TtsStartParams;
import com.xx.reader.ttsplay.dialog.view.TtsBuyDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import server.StandIn;

/**
 * Read aloud through the platform's speech, a chapter that the chapter authorisation refuses (the test data's book
 * 4601: chapter 2 costs 15, the balance is 0) is not read: the read-aloud screen opens the buy panel on it.
 */
@RunWith(RobolectricTestRunner.class)
public class TtsRefusedChapterTest {

    /** The read-aloud screens of earlier tests, never destroyed, stay registered: the session tells the first one. */
    @Before
    @After
    public void endTheSession() {
        // release ends the playback session; the listener list has to be cleared separately.
        XxTtsPlayManager.INSTANCE.release();
        XxTtsPlayManager.INSTANCE.getUiActionListeners().clear();
    }

    @Test
    public void aRefusedChapterOpensTheBuyPanel() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric does not perform real service binding. This registers the binder of a
        // created TtsForegroundService, so bindService for that component receives it.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TtsForegroundService.class),
                Robolectric.buildService(TtsForegroundService.class).create().get().onBind(null));
        try (StandIn server = new StandIn("src/test/server-data")) {
            Activity from = Robolectric.buildActivity(Activity.class).setup().get();
            TtsStartParams params = new TtsStartParams();
            params.setBookId(4601L);
            params.setCcid(2L);
            XxTtsPlayManager.INSTANCE.start(from, params);
            XxTtsPlayActivity screen = Robolectric.buildActivity(XxTtsPlayActivity.class,
                    shadowOf(from).getNextStartedActivity()).setup().get();
            // The panel is added asynchronously after the chapter authorisation answer, so the
            // test polls until a fragment tagged TtsBuyDialog exists.
            StandIn.await(() -> screen.getSupportFragmentManager().findFragmentByTag("TtsBuyDialog") != null);

            TtsBuyDialog panel = (TtsBuyDialog) screen.getSupportFragmentManager().findFragmentByTag("TtsBuyDialog");
            assertEquals("第二章 夜航", ((TextView) panel.getDialog().findViewById(R.id.tts_buy_chapter_name)).getText().toString());
            assertEquals("充值并购买", ((TextView) panel.getDialog().findViewById(R.id.tts_buy_chapter_purchase_action)).getText().toString());
            // At least one request body must carry the book id 4601. The list of bodies is the
            // failure message.
            assertTrue(server.bodies.toString(), server.bodies.stream().anyMatch(b -> b.contains("4601")));
            // Playback must be left paused on the refused chapter.
            assertTrue(XxTtsPlayManager.INSTANCE.isPaused());
            ShadowTextToSpeech platform = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
            // ShadowTextToSpeech records the texts passed to the platform speech engine; an empty
            // list means nothing of the chapter was spoken.
            assertTrue(platform.getSpokenTextList().isEmpty());
        }
    }
}
