package com.xx.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.qq.reader.common.qurl.URLCenter;
import com.xx.reader.read.ui.ReaderActivity;
import com.xx.reader.read.ui.ReaderViewModel;
import com.xx.reader.ttsplay.XxTtsPlayActivity;
import com.xx.reader.ttsplay.XxTtsPlayManager;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

import server.StandIn;

/**
 * A store book read aloud through the platform's speech (book 1001: chapters 1 to 3 free, 4 refused) moves between
 * chapters by the read-aloud screen's next and previous: next reads the next chapter from its start, next into the
 * refused chapter opens the buy panel, previous from there reads the chapter before it.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadAloudChapterSkipTest {

    /**
     * The read-aloud screens of earlier tests, never destroyed, stay registered: the session tells the first one. Its
     * end saves the place read aloud, which the static tag store would keep for the next test's reader.
     */
    @org.junit.Before
    @After
    public void endTheSession() throws InterruptedException {
        XxTtsPlayManager.INSTANCE.release();
        XxTtsPlayManager.INSTANCE.getUiActionListeners().clear();
        ReaderPagesTest.forgetProgress("1001");
    }

    /** Runs the main looper a task at a time (the speech says a sentence a task) until check holds. */
    private static void step(BooleanSupplier check) throws InterruptedException {
        for (int i = 0; i < 4000 && !check.getAsBoolean(); i++) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(5); else shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    /** Taps the button (the screen drops a tap within a second of the one before) and returns the next sentence spoken. */
    private static String tap(XxTtsPlayActivity screen, int id, ShadowTextToSpeech platform) throws InterruptedException {
        Thread.sleep(1100);
        List<String> spoken = platform.getSpokenTextList();
        screen.findViewById(id).performClick();
        step(() -> platform.getSpokenTextList().size() > spoken.size()
                || screen.getSupportFragmentManager().findFragmentByTag("TtsBuyDialog") != null);
        return platform.getSpokenTextList().size() > spoken.size() ? platform.getSpokenTextList().get(spoken.size()) : null;
    }

    @Test
    public void nextAndPreviousMoveBetweenChapters() throws Exception {
        ListenToStoreBookTest.bindTheReadAloudService();
        try (StandIn server = new StandIn()) {
            Activity main = StartTest.startLauncher();
            URLCenter.excuteURL(main, "uniteqqreader://nativepage/client/readepage?bid=1001");
            ReaderActivity reader = Robolectric.buildActivity(ReaderActivity.class,
                    shadowOf(main).getNextStartedActivity()).setup().get();
            ReaderViewModel book = new ViewModelProvider(reader).get(ReaderViewModel.class);
            StandIn.await(() -> Boolean.TRUE.equals(book.getBookLoaded().getValue()));
            reader.toggleMenu();
            reader.findViewById(R.id.layout_ting).performClick();
            XxTtsPlayActivity screen = Robolectric.buildActivity(XxTtsPlayActivity.class,
                    shadowOf(reader).getNextStartedActivity()).setup().get();
            StandIn.await(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null);
            ShadowTextToSpeech platform = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
            platform.getOnInitListener().onInit(TextToSpeech.SUCCESS);
            step(() -> !platform.getSpokenTextList().isEmpty());
            TextView chapter = screen.findViewById(R.id.xx_tv_chapter_name);
            assertEquals("第一章 出发", chapter.getText().toString());

            assertEquals("码头上停满了要远行的船，桅杆上的灯一盏接一盏亮起。", tap(screen, R.id.xx_iv_next_chapter, platform));
            assertEquals("第二章 码头", chapter.getText().toString());
            assertEquals("旧船离港的时候，整座城都还在睡。", tap(screen, R.id.xx_iv_next_chapter, platform));
            tap(screen, R.id.xx_iv_next_chapter, platform);
            DialogFragment buy = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("TtsBuyDialog");
            assertNotNull(buy);
            buy.dismiss();
            ShadowLooper.idleMainLooper();

            assertEquals("旧船离港的时候，整座城都还在睡。", tap(screen, R.id.xx_iv_pre_chapter, platform));
            assertEquals("第三章 旧船", chapter.getText().toString());
        }
    }
}
