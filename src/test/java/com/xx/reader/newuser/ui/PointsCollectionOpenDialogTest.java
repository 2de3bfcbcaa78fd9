/*
 * Opens book 1001 in the reader through its qurl and waits until the reader's view model holds ad
 * config 161003. It then presses back. Instead of finishing, the reader must show the
 * PointsCollectionOpenDialog fragment. The collect helper gathers every visible, non-empty text in
 * the dialog's window so the mission texts can be checked.
 */
package com.xx.reader.newuser.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.qq.reader.common.qurl.URLCenter;
import com.xx.reader.read.ui.ReaderActivity;
import com.xx.reader.read.ui.ReaderViewModel;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import server.StandIn;

/** Leaving a book whose exit position carries a reading mission shows the mission's steps instead of closing. */
@RunWith(RobolectricTestRunner.class)
public class PointsCollectionOpenDialogTest {

    @Test
    public void leavingTheReaderShowsTheReadingMissionOfTheServersConfig() throws Exception {
        try (StandIn s = new StandIn()) {
            Activity from = Robolectric.buildActivity(Activity.class).setup().get();
            // excuteURL returns true when it handles the qurl; the reader is then built from the
            // intent it started.
            assertTrue(URLCenter.excuteURL(from, "uniteqqreader://nativepage/client/readepage?bid=1001"));
            ReaderActivity reader = Robolectric.buildActivity(ReaderActivity.class,
                    Shadows.shadowOf(from).getNextStartedActivity()).setup().get();
            // The back press below is sent only after the config for 161003 is loaded, so it finds
            // what it needs.
            StandIn.await(() -> new ViewModelProvider(reader).get(ReaderViewModel.class).findAdConfig(161003, false) != null);
            // onKeyDown is called directly with a back key-down, the path a hardware back key
            // takes.
            reader.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            List<String> shown = new ArrayList<>();
            // Each attempt rebuilds the list from scratch, and the dialog may not exist yet. The
            // wait ends once the dialog shows its claim button text.
            StandIn.await(() -> {
                shown.clear();
                PointsCollectionOpenDialog missions = (PointsCollectionOpenDialog)
                        reader.getSupportFragmentManager().findFragmentByTag("PointsCollectionOpenDialog");
                if (missions != null && missions.getDialog() != null) {
                    collect(missions.getDialog().getWindow().getDecorView(), shown);
                }
                return shown.contains("点击领取");
            });
            // The collected texts serve as the failure message, so a miss shows what the dialog
            // did display.
            assertTrue(shown.toString(), shown.contains("再读10分钟，可领20积分") && shown.contains("已领") && shown.contains("30分钟"));
            assertFalse(reader.isFinishing());
        }
    }

    /**
     * Gathers, depth-first, every TextView that is shown and has text; hidden or empty views are
     * skipped.
     */
    private static void collect(View view, List<String> shown) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            shown.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), shown);
        }
    }
}
