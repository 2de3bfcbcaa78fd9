package com.qq.reader.plugin;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlefen.component.task.ordinal.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The reader's font sheet lists the system font first, then the server's fonts; offline only the system font. */
@RunWith(RobolectricTestRunner.class)
public class PluginFontFragmentReadPageTest {

    private static RecyclerView openFontSheet() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PluginFontFragmentReadPage sheet = new PluginFontFragmentReadPage();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, sheet).commitNow();
        return sheet.getView().findViewById(com.xx.reader.R.id.recycler_view);
    }

    @Test
    public void fontSheetListsTheSystemFontThenTheServersFontsAndOfflineOnlyTheSystemFont() throws Exception {
        try (LocalServer server = new LocalServer()) {
            server.status = 500;
            RecyclerView offline = openFontSheet();
            LocalServer.await(() -> offline.getAdapter().getItemCount() > 0);
            assertEquals(1, offline.getAdapter().getItemCount());

            server.status = 200;
            server.answer = "{\"code\":0,\"data\":{\"pluginList\":[{\"id\":7,\"name\":\"kai\",\"size\":\"1M\"},{\"id\":8,\"name\":\"song\",\"size\":\"2M\"}]}}";
            RecyclerView online = openFontSheet();
            LocalServer.await(() -> online.getAdapter().getItemCount() > 1);
            assertEquals(3, online.getAdapter().getItemCount());
            assertEquals(server.requests.toString(), 2, server.requests.size());
        }
    }
}
