/*
 * Opens the font sheet twice, each time in a fresh host activity: first with the StandIn server
 * refusing, then with it serving. It counts the recycler view's items each time: one offline and
 * three online. openFontSheet commits the fragment with commitNow, so the sheet's view exists when
 * the helper looks up its recycler view.
 */
package com.qq.reader.plugin;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StandIn;

/** The reader's font sheet lists the system font first, then the server's fonts; offline only the system font. */
@RunWith(RobolectricTestRunner.class)
public class PluginFontFragmentReadPageTest {

    /**
     * Each call builds a new host and a new sheet, so the two openings share no adapter or list.
     */
    private static RecyclerView openFontSheet() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PluginFontFragmentReadPage sheet = new PluginFontFragmentReadPage();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, sheet).commitNow();
        return sheet.getView().findViewById(com.xx.reader.R.id.recycler_view);
    }

    @Test
    public void fontSheetListsTheSystemFontThenTheServersFontsAndOfflineOnlyTheSystemFont() throws Exception {
        try (StandIn server = new StandIn()) {
            // While refusing, the first sheet gets no answer, so only the system font is listed.
            server.refuse();
            RecyclerView offline = openFontSheet();
            StandIn.await(() -> offline.getAdapter().getItemCount() > 0);
            assertEquals(1, offline.getAdapter().getItemCount());

            server.serve();
            RecyclerView online = openFontSheet();
            // The wait requires more than one item, so it does not end on the system font alone
            // before the server's fonts arrive.
            StandIn.await(() -> online.getAdapter().getItemCount() > 1);
            assertEquals(3, online.getAdapter().getItemCount());
            // each opening asks once; the offline one did not reach the stand-in
            assertEquals(server.requests.toString(), 1, server.requests.size());
        }
    }
}
