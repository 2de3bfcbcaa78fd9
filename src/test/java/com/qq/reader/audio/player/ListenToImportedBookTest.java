/*
 * Drives read-aloud of local text books through the TtsManager singleton, with Robolectric's
 * ShadowTextToSpeech as the platform engine. Tests write small UTF-8 books of one or three
 * chapters to external storage and wrap them in a LocalMark. Reading then starts from the reader
 * menu, from a QRAudioActivity Intent, or from TtsManager.start directly. The engine's init is
 * reported by hand with SUCCESS, then the main looper is stepped until the first sentence appears.
 * Because TtsManager is shared, the after-hook stops it and clears any login a test set.
 */
package com.qq.reader.audio.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.widget.TextView;

import com.ixlefen.reader.login.server.impl.LoginServerConfig;
import com.ixlefen.reader.login.server.impl.LoginServerManger;
import com.qq.reader.activity.ReaderPageActivity;
import com.qq.reader.cservice.onlineread.OnlineTag;
import com.qq.reader.module.readpage.readerui.ReaderPageSwither;
import com.qq.reader.module.tts.manager.TtsManager;
import com.qq.reader.module.tts.manager.TtsStartParams;
import com.qq.reader.readengine.kernel.BookCore;
import com.qq.reader.readengine.model.BookFileUtils;
import com.xx.reader.R;
import com.xx.reader.api.tts.ITtsService;
import com.xx.reader.api.tts.TtsPlayState;
import com.xx.reader.bookshelf.db.BookmarkHandle;
import com.xx.reader.bookshelf.model.LocalMark;
import com.xx.reader.bookshelf.model.Mark;
import com.xx.reader.bookshelf.viewmodel.BookshelfViewModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.StandIn;

/**
 * Listening to an imported text book: the reader's listen button opens the audio player on the book's
 * shelf mark, which reads it aloud through the platform's TextToSpeech sentence by sentence, from the
 * page shown on through the next chapters; the sleep timer pauses it, and the play button goes on.
 */
@RunWith(RobolectricTestRunner.class)
public class ListenToImportedBookTest {

    @After
    public void signOut() {
        // TtsManager outlives each test, so its reading is stopped before the login state is
        // reset.
        TtsManager.getInstance().stop();
        // Undoes the login config the first test sets. The login helper is rebuilt after the
        // config changes, the same order the test uses when it signs in.
        LoginServerConfig.setLoginKey("");
        LoginServerConfig.setLoginType(-1);
        LoginServerManger.getInstance().updateLoginHelper();
        com.qq.reader.login.client.impl.LoginClientManager.getInstance().logout(false, "");
    }

    @Test
    public void listenReadsTheBookAloudUntilTheTimerRunsOut() throws Exception {
        // Sets a login type and key, then rebuilds the login helper so the new config is in effect
        // before the book is opened.
        LoginServerConfig.setLoginType(52);
        LoginServerConfig.setLoginKey("key");
        LoginServerManger.getInstance().updateLoginHelper();
        File txt = new File(Environment.getExternalStorageDirectory(), "harbour.txt");
        txt.getParentFile().mkdirs();
        Files.write(txt.toPath(), ("第一章 雾起\n雾从海上来。灯塔亮了。\n第二章 夜航\n船出了港。\n第三章 归来\n天亮了。\n")
                .getBytes(StandardCharsets.UTF_8));
        // The mark holds the book name, file path and file length. The name is what the player's
        // title view must show.
        Mark mark = new LocalMark("雾港夜话", txt.getPath(), txt.length(), 1, false);
        mark.setEncoding(BookFileUtils.ENCODING_UTF8);
        // The mark is stored with the shelf's bookmarks before the shelf view model opens it.
        BookmarkHandle.getInstance().addMark(mark);

        // StandIn is closed when the try ends. Its requests list records the calls the app made
        // during the block, and the test reads it below.
        try (StandIn server = new StandIn()) {
            Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
            new BookshelfViewModel().openBook(shelf, mark);
            ReaderPageActivity reader = Robolectric.buildActivity(ReaderPageActivity.class,
                    shadowOf(shelf).getNextStartedActivity()).setup().get();
            ReaderPageSwither pages = reader.findViewById(R.id.pagetext);
            BookCore core = pages.getBookCore();
            // The listen button is pressed only once the book core is ready and the top page has
            // content, so there is a shown page to read from.
            StandIn.await(() -> core.isReady() && pages.getTopPage().hasContent());

            reader.showMenu();
            // The listen control lives in the menu's floating layout, which is why the menu is
            // shown first.
            reader.getMenu().getFloatingLayout().findViewById(R.id.tts_jump).performClick();
            Intent next = shadowOf(reader).getNextStartedActivity();
            assertEquals(QRAudioActivity.class.getName(), next.getComponent().getClassName());
            QRAudioActivity player = Robolectric.buildActivity(QRAudioActivity.class, next).setup().get();
            // The platform engine is waited for rather than assumed to exist right after the
            // player's setup.
            StandIn.await(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null);
            assertEquals("雾港夜话", ((TextView) player.findViewById(R.id.tv_book_name)).getText().toString());
            // A local book must not ask the server for audio detail. The request list is passed as
            // the failure message, so any such request is printed.
            assertTrue(server.requests.toString(), server.requests.stream().noneMatch(r -> r.contains("audio/detail")));

            // a sleep timer of 15 minutes, then the platform's engine comes up and speaks the first sentence
            player.findViewById(R.id.ph_timer_btn).performClick();
            AlertDialog timer = (AlertDialog) ShadowDialog.getLatestDialog();
            // Picks the first item of the timer dialog, the 15-minute choice named in the comment
            // above.
            timer.getListView().performItemClick(null, 0, 0);
            ShadowLooper.idleMainLooper();
            ShadowTextToSpeech platform = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
            // Tasks are then run one at a time only until the first utterance, so the timer check
            // starts with exactly one sentence spoken.
            platform.getOnInitListener().onInit(TextToSpeech.SUCCESS);
            while (platform.getSpokenTextList().isEmpty()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            // the timer runs out while it speaks: reading pauses after that sentence
            ShadowSystemClock.advanceBy(Duration.ofMinutes(16));
            ShadowLooper.idleMainLooper();
            // Only the chapter title line was spoken before the pause took effect.
            assertEquals(List.of("第一章 雾起"), platform.getSpokenTextList());
            assertEquals(TtsManager.STATE_PAUSED, TtsManager.getInstance().getState());
            assertEquals("第一章 雾起", ((TextView) player.findViewById(R.id.tv_chapter_name)).getText().toString());
            assertFalse(player.findViewById(R.id.iv_play_btn).isSelected());
            // With the timer used up, the button text goes back to 定时.
            assertEquals("定时", ((TextView) player.findViewById(R.id.ph_timer_btn)).getText().toString());

            // play goes on from that sentence, through the next chapters to the end of the book (the
            // screen drops a tap within a second of the one before)
            Thread.sleep(1100);
            player.findViewById(R.id.iv_play_btn).performClick();
            ShadowLooper.idleMainLooper();
            // The title appears twice because play resumes at the sentence that was paused. After
            // that, each line is spoken as separate sentences split after 。, so 雾从海上来。灯塔亮了。 gives
            // two entries, through chapters two and three.
            assertEquals(List.of("第一章 雾起", "第一章 雾起", "雾从海上来。", "灯塔亮了。", "第二章 夜航", "船出了港。",
                    "第三章 归来", "天亮了。"), platform.getSpokenTextList());
            // After the last sentence of the book, reading is no longer active.
            assertFalse(TtsManager.getInstance().isActive());
        }
    }

    @Test
    public void readingStartsAtTheMarksPlaceAndNextGoesToTheNextChapter() throws Exception {
        File txt = new File(Environment.getExternalStorageDirectory(), "harbour.txt");
        txt.getParentFile().mkdirs();
        String text = "第一章 雾起\n雾从海上来。\n第二章 夜航\n船出了港。风很大。\n第三章 归来\n天亮了。\n";
        Files.write(txt.toPath(), text.getBytes(StandardCharsets.UTF_8));
        Mark mark = new LocalMark("雾港夜话", txt.getPath(), txt.length(), 1, false);
        // the page shown starts at the second sentence of the second chapter
        mark.setStartPoint(text.indexOf("风很大"));
        // The mark is passed under LOCAL_MARK, so this test skips the shelf and reader and starts
        // the player directly.
        Intent intent = new Intent(Intent.ACTION_VIEW).putExtra(QRAudioActivity.LOCAL_MARK, mark);
        intent.setClassName("com.xx.reader", QRAudioActivity.class.getName());
        QRAudioActivity player = Robolectric.buildActivity(QRAudioActivity.class, intent).setup().get();
        StandIn.await(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null);
        ShadowTextToSpeech platform = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        platform.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        while (platform.getSpokenTextList().isEmpty()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Reading starts at the mark's start point, the character offset of 风很大 in the text. So
        // 风很大。 is the first sentence spoken, not the start of its chapter.
        assertEquals(List.of("风很大。"), platform.getSpokenTextList());
        // Chapter indexes count from zero, so the second chapter is 1.
        assertEquals(1, TtsManager.getInstance().getCurrentPosition().getChapterIndex());

        Thread.sleep(1100);
        // Next moves to the start of the following chapter: the last spoken text becomes its title
        // and the index becomes 2.
        player.findViewById(R.id.iv_next_btn).performClick();
        assertEquals("第三章 归来", platform.getLastSpokenText());
        assertEquals(2, TtsManager.getInstance().getCurrentPosition().getChapterIndex());
    }

    @Test
    public void aStoreBookStartedWhileALocalBookIsReadEndsTheLocalReading() throws Exception {
        File txt = new File(Environment.getExternalStorageDirectory(), "lighthouse.txt");
        txt.getParentFile().mkdirs();
        Files.write(txt.toPath(), "第一章 灯塔\n灯亮了。\n".getBytes(StandardCharsets.UTF_8));
        Mark mark = new LocalMark("灯塔", txt.getPath(), txt.length(), 1, false);
        mark.setEncoding(BookFileUtils.ENCODING_UTF8);
        TtsStartParams local = new TtsStartParams();
        local.mark = mark;
        // Started with a mark and no readInfo, the book is read as a local file by the platform
        // engine.
        TtsManager.getInstance().start(local);
        assertTrue(TtsManager.getInstance().isCurrentFile(txt.getPath()));
        // The engine's shadow is taken while the local reading still uses it, so its shutdown can
        // be checked after the switch.
        ShadowTextToSpeech platform = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());

        // the store book goes to the app's TTS service, here one that only notes its starts
        List<Object> started = new ArrayList<>();
        // The engine is a dynamic proxy of ITtsService. Any method other than start and
        // getPlayState returns false if its result is boolean and null otherwise.
        TtsManager.getInstance().setEngine((ITtsService) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ITtsService.class}, (proxy, method, args) -> {
                    if (method.getName().equals("start")) {
                        // The second argument of each start is kept; the test only counts these.
                        started.add(args[1]);
                    }
                    if (method.getName().equals("getPlayState")) {
                        // The play state reads PLAYING once a start has been seen and IDLE before
                        // that.
                        return started.isEmpty() ? TtsPlayState.IDLE : TtsPlayState.PLAYING;
                    }
                    return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                }));
        try {
            TtsStartParams store = new TtsStartParams();
            // An OnlineTag with a book id and the current time as readInfo makes this start a
            // store book.
            store.readInfo = new OnlineTag("1001", "", System.currentTimeMillis());
            TtsManager.getInstance().start(store);
            // Exactly one start reaches the service, the local file is no longer current, and the
            // platform engine has been shut down.
            assertEquals(1, started.size());
            assertFalse(TtsManager.getInstance().isCurrentFile(txt.getPath()));
            assertTrue(platform.isShutdown());
        } finally {
            // Resetting the engine in finally gives later tests the default service even when an
            // assertion fails.
            TtsManager.getInstance().setEngine(null);
        }
    }
}
