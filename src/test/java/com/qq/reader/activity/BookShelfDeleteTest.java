/*
 * Runs inside a StandIn block whose recorded requests and bodies the checks read. It fills the
 * shelf database with one local and one online book and shows the older shelf tab in a host
 * activity. It then drives the delete through the tab's handler and the dialog's OK button. The
 * node count taken after the first load is the baseline for the drop by two.
 */
package com.qq.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.xx.reader.bookshelf.db.BookmarkHandle;
import com.xx.reader.bookshelf.model.BookShelfNode;
import com.xx.reader.bookshelf.model.LocalMark;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.StandIn;

/** The older shelf tab's delete: the dialog's OK takes the books off through DelBookHelper and the tab drops them. */
@RunWith(RobolectricTestRunner.class)
public class BookShelfDeleteTest {

    /**
     * Depth-first search for the first Button whose text equals the given text exactly, the root
     * included; returns null when the tree holds none.
     */
    private static Button findButton(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                Button found = findButton(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void deleteDialogTakesALocalBookAtOnceAndAnOnlineBookThroughTheCloud() throws Exception {
        try (StandIn s = new StandIn()) {
            ReaderBaseActivity host = Robolectric.buildActivity(ReaderBaseActivity.class).setup().get();
            // The local book's path is a file in the app's files directory. The online book uses
            // its id as its path and also gets it set as a number, the value the delete body is
            // checked for.
            LocalMark local = new LocalMark("河边的船", new File(host.getFilesDir(), "river.txt").getPath(), 100, 1, false);
            LocalMark online = new LocalMark("山间的路", "30719", 0, 1, false);
            online.setBookId(30719);
            BookmarkHandle.getInstance().addMark(local);
            BookmarkHandle.getInstance().addMark(online);

            BookShelfFragment shelf = new BookShelfFragment();
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, shelf).commitNow();
            // The tab is refreshed and the main looper idled before counting, so before is taken
            // once the tab has loaded both added books.
            shelf.refreshTab();
            shadowOf(Looper.getMainLooper()).idle();
            int before = shelf.mAdapter.getNodeCount();

            // what the edit mode's bottom bar sends for its delete button
            List<BookShelfNode> selected = new ArrayList<>(Arrays.asList(local, online));
            // Message 8033 with the selected nodes as its object opens the delete dialog, which
            // appears once the looper is idled.
            shelf.getHandler().obtainMessage(8033, 0, 0, selected).sendToTarget();
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The OK button is matched by the app's own alert_dialog_ok string, not by a literal,
            // so a changed label in resources still matches.
            Button ok = findButton(dialog.getWindow().getDecorView(), host.getString(com.xx.reader.R.string.alert_dialog_ok));
            assertNotNull("the delete dialog has its OK button", ok);
            ok.performClick();

            String request = s.request("bookshelf/delete");
            assertNotNull("the online book goes to the cloud's batch delete", request);
            assertTrue(String.join("\n", s.bodies), s.bodies.stream().anyMatch(b -> b.contains("\"bookId\":30719")));
            // The removal completes later, so the test waits until the count has dropped by two
            // and the online mark is gone before asserting. The local mark is checked only
            // afterwards.
            StandIn.await(() -> shelf.mAdapter.getNodeCount() == before - 2
                    && BookmarkHandle.getInstance().queryMark(online.getId(), false, true) == null);
            assertEquals(before - 2, shelf.mAdapter.getNodeCount());
            assertNull(BookmarkHandle.getInstance().queryMark(local.getId(), false, true));
            assertNull(BookmarkHandle.getInstance().queryMark(online.getId(), false, true));
        }
    }
}
