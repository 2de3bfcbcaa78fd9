/*
 * Walks from the launcher to the read-aloud screen of book 4602 and reads the rows of its voice
 * sheet. Before anything starts, the shadow application is given a TtsForegroundService binder, so
 * a bindService call for that component is answered with it. Each screen is built from the intent
 * that the previous one started, so the steps must keep their order: reader, loaded book, menu,
 * listen entry, play screen, voice entry, sheet. The StandIn server serves src/test/server-data
 * for the whole walk, and the After step releases the play manager.
 */
package com.xx.reader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlefen.ting.tts.keepalive.TtsForegroundService;
import com.qq.reader.common.qurl.URLCenter;
import com.xx.reader.read.ui.ReaderActivity;
import com.xx.reader.read.ui.ReaderViewModel;
import com.xx.reader.ttsplay.XxTtsPlayActivity;
import com.xx.reader.ttsplay.XxTtsPlayManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import server.StandIn;

/**
 * The read-aloud screen's voice sheet lists the voices that the voice service answers for the book (test data: book
 * 4602 has two online voices): reader → listen → voice entry → sheet, online rows under their header.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceSheetListTest {

    @After
    public void release() {
        // XxTtsPlayManager is reached through a shared INSTANCE, so it is released after every
        // test instead of keeping this test's play state.
        XxTtsPlayManager.INSTANCE.release();
    }

    @Test
    public void theVoiceSheetListsTheServedVoices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // onBind(null) gives the service's binder, and Robolectric hands it to any bindService
        // call for this ComponentName.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TtsForegroundService.class),
                Robolectric.buildService(TtsForegroundService.class).create().get().onBind(null));
        try (StandIn server = new StandIn("src/test/server-data")) {
            Activity main = StartTest.startLauncher();
            URLCenter.excuteURL(main, "uniteqqreader://nativepage/client/readepage?bid=4602");
            // Building from the recorded intent passes the qurl's bid on to the reader.
            ReaderActivity reader = Robolectric.buildActivity(ReaderActivity.class,
                    shadowOf(main).getNextStartedActivity()).setup().get();
            ReaderViewModel book = new ViewModelProvider(reader).get(ReaderViewModel.class);
            // The menu and its listen entry are used only after the book's loaded LiveData turns
            // true.
            StandIn.await(() -> Boolean.TRUE.equals(book.getBookLoaded().getValue()));
            reader.toggleMenu();
            reader.findViewById(R.id.layout_ting).performClick();
            XxTtsPlayActivity screen = Robolectric.buildActivity(XxTtsPlayActivity.class,
                    shadowOf(reader).getNextStartedActivity()).setup().get();
            View entry = screen.findViewById(R.id.xx_rl_voice_type);
            StandIn.await(() -> entry.getVisibility() == View.VISIBLE);
            Thread.sleep(1100); // the screen drops a tap within a second of the one before
            entry.performClick();
            // Runs the posted main-thread work, so the dialog fragment is added and laid out
            // before it is looked up by its tag.
            ShadowLooper.idleMainLooper();

            DialogFragment sheet = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("VoiceTypeDialog");
            RecyclerView rows = sheet.getDialog().findViewById(R.id.rv_local_voice);
            List<String> names = new ArrayList<>();
            // Only rows that are laid out are read, and rows without an item_voice_name view, such
            // as the header, are skipped.
            for (int i = 0; i < rows.getChildCount(); i++) {
                TextView name = rows.getChildAt(i).findViewById(R.id.item_voice_name);
                if (name != null) names.add(name.getText().toString());
            }
            // Three items are one header plus the two voices whose names follow.
            assertEquals(3, rows.getAdapter().getItemCount());
            assertEquals(List.of("温柔女声", "沉稳男声"), names);
        }
    }
}
