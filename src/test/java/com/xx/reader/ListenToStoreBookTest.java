/*
 * Starts from the launcher with the read-aloud foreground service bound by hand, opens book 1002
 * in the reader by qurl and waits for its view model to report the book loaded. The menu's listen
 * button must start the read-aloud screen. The test builds that screen, signals the platform
 * TextToSpeech's init itself and runs main-looper tasks until speech begins. It then checks the
 * labels, the icons, the first six spoken sentences and that pausing stops further speech.
 */
package com.xx.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.ixlefen.ting.tts.keepalive.TtsForegroundService;
import com.qq.reader.common.qurl.URLCenter;
import com.xx.reader.read.ui.ReaderActivity;
import com.xx.reader.read.ui.ReaderViewModel;
import com.xx.reader.ttsplay.XxTtsPlayActivity;
import com.xx.reader.ttsplay.XxTtsPlayManager;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

import server.StandIn;

/**
 * Listening to a store book from the start: the reader's listen button opens the read-aloud screen, which reads the
 * chapter sentence by sentence through the platform's TextToSpeech (the engine's own voices can't be had: their
 * packages don't check out and the voice service isn't reached), then goes on with the next chapter.
 */
@RunWith(RobolectricTestRunner.class)
public class ListenToStoreBookTest {

    /**
     * The play manager is a singleton that outlives each test, so it is released and its listeners
     * are cleared afterwards.
     */
    @After
    public void endTheSession() {
        XxTtsPlayManager.INSTANCE.release();
        XxTtsPlayManager.INSTANCE.getUiActionListeners().clear();
    }

    /** The read-aloud service binds as on a device (Robolectric hands a bound connection no binder otherwise). */
    static void bindTheReadAloudService() {
        Application app = RuntimeEnvironment.getApplication();
        // The service is created once and its onBind result registered, so binding to that
        // component receives this binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TtsForegroundService.class),
                Robolectric.buildService(TtsForegroundService.class).create().get().onBind(null));
    }

    @Test
    public void listenReadsTheChapterAloudSentenceBySentence() throws Exception {
        bindTheReadAloudService();
        try (StandIn server = new StandIn()) {
            Activity main = StartTest.startLauncher();
            URLCenter.excuteURL(main, "uniteqqreader://nativepage/client/readepage?bid=1002");
            ReaderActivity reader = Robolectric.buildActivity(ReaderActivity.class,
                    shadowOf(main).getNextStartedActivity()).setup().get();
            // A provider over the reader activity returns the view model the activity itself
            // holds, so its loaded flag is the reader's own.
            ReaderViewModel book = new ViewModelProvider(reader).get(ReaderViewModel.class);
            StandIn.await(() -> Boolean.TRUE.equals(book.getBookLoaded().getValue()));

            // The listen button sits in the menu, so the menu is opened first.
            reader.toggleMenu();
            reader.findViewById(R.id.layout_ting).performClick();
            Intent next = shadowOf(reader).getNextStartedActivity();
            // Checking the component before building it makes a wrong target fail with a clear
            // assertion.
            assertEquals(XxTtsPlayActivity.class.getName(), next.getComponent().getClassName());
            XxTtsPlayActivity screen = Robolectric.buildActivity(XxTtsPlayActivity.class, next).setup().get();
            StandIn.await(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null);
            ShadowTextToSpeech platform = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
            // onInit is signalled by hand because Robolectric does not call it.
            platform.getOnInitListener().onInit(TextToSpeech.SUCCESS);
            // Tasks run one at a time and stop as soon as the first sentence is spoken, so the
            // queue is not drained past that point.
            while (platform.getSpokenTextList().isEmpty()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            assertEquals("第一章 出发", ((TextView) screen.findViewById(R.id.xx_tv_chapter_name)).getText().toString());
            assertEquals("山海长歌", ((TextView) screen.findViewById(R.id.xx_tv_book_name)).getText().toString());
            for (int id : new int[] {R.id.xx_iv_title_back, R.id.xx_iv_add_bookshelf, R.id.xx_iv_more, R.id.iv_backward_15s, R.id.iv_forward_15s}) {
                // getCurrent resolves state-list drawables to the image actually shown.
                assertFalse(((android.widget.ImageView) screen.findViewById(id)).getDrawable().getCurrent() instanceof android.graphics.drawable.GradientDrawable);
            }

            // each sentence spoken starts the next, to the chapter's end and on into chapter 2
            StandIn.await(() -> platform.getSpokenTextList().size() > 5);
            // Six sentences, in order, must be spoken from the start of the chapter.
            assertEquals(List.of("天还没亮，说书人已经背着琴走到了山口。", "他回头看了一眼村子，灯一盏一盏灭了，", "只有祠堂前那一盏还亮着。",
                    "“等我唱完这一路，再回来。”", "他对自己说。", "码头上挤满了等船的人，鱼腥味和桐油味混在一起。"),
                    platform.getSpokenTextList().subList(0, 6));

            // the play button pauses it
            screen.findViewById(R.id.xx_iv_play_pause).performClick();
            // The first idle lets the pause take effect; the count taken after it is the baseline.
            ShadowLooper.idleMainLooper();
            int spoken = platform.getSpokenTextList().size();
            // A second idle gives any queued sentence a chance to be spoken, and the unchanged
            // count shows that none was.
            ShadowLooper.idleMainLooper();
            assertFalse(XxTtsPlayManager.INSTANCE.isPlayingState());
            assertEquals(spoken, platform.getSpokenTextList().size());
        }
    }
}
