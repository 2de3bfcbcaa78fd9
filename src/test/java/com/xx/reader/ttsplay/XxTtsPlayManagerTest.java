/*
 * Calls XxTtsPlayManager.start with only a book id and checks that the started intent names
 * XxTtsPlayActivity and carries the id under EXTRA_BOOK_ID. It then builds that screen and checks
 * that it stays open until its back action.
 */
package com.xx.reader.ttsplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.xx.reader.api.tts.TtsStartParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** Read-aloud started for a book (what the reader's listen button calls) opens the read-aloud screen on that book. */
@RunWith(RobolectricTestRunner.class)
public class XxTtsPlayManagerTest {

    @Test
    public void startOpensTheReadAloudScreenOnTheBook() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        TtsStartParams params = new TtsStartParams();
        params.setBookId(31L);
        XxTtsPlayManager.INSTANCE.start(from, params);
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals(XxTtsPlayActivity.class.getName(), next.getComponent().getClassName());
        // -1 is the value returned when the extra is missing, so it cannot be mistaken for book
        // 31.
        assertEquals(31L, next.getLongExtra(XxTtsPlayManager.EXTRA_BOOK_ID, -1));
        XxTtsPlayActivity screen = Robolectric.buildActivity(XxTtsPlayActivity.class, next).setup().get();
        // Runs the pending main-thread work from setup first, so the not-finishing check sees the
        // screen after its startup tasks.
        ShadowLooper.idleMainLooper();
        assertTrue(!screen.isFinishing());
        // onBackClick is called directly and must finish the activity.
        screen.onBackClick();
        assertTrue(screen.isFinishing());
    }
}
