/*
 * Builds a selection from a bitmap, a rectangle, request parameters, a view path and user fields,
 * opens the info form and waits for its list to appear. The form is expected to POST to the
 * configured endpoint with the parameters. After the reply it hides its loading layout and fills
 * the view name, page name and granularity choice. The StandIn server records each request line
 * and body, and the last two assertions read them.
 */
package com.qq.reader.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.qq.reader.statistics.analyze.entity.ViewPathInfo;
import com.qq.reader.statistics.selector.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.HashMap;
import java.util.Map;

import server.StandIn;

/**
 * The selector's form opens on the current selection, asks the statistics server what is stored for
 * it and fills the view name, page name and granularity from the answer.
 */
@RunWith(RobolectricTestRunner.class)
public class InfoInputActivityTest {

    @Test
    public void formShowsTheStoredInfoOfTheSelectedView() throws Exception {
        try (StandIn server = new StandIn()) {
            // Set on the shared configuration before the activity is built; the expected request
            // path /api/buried/query is this endpoint's /api followed by the query path.
            StatisticsManager.getInstance().configuration.setEndpoint("https://spider.example/api");

            SpiderSelector selection = SpiderSelector.r();
            selection.b = 0;
            selection.c = Bitmap.createBitmap(120, 240, Bitmap.Config.ARGB_8888);
            // The rectangle lies inside the 120 by 240 bitmap, spanning x 10 to 60 and y 20 to 50.
            selection.d = new Rect(10, 20, 60, 50);
            Map<String, String> params = new HashMap<>();
            params.put("did", "1001");
            params.put("pos", "2");
            params.put("cl", "300");
            selection.e = params;
            ViewPathInfo path = new ViewPathInfo();
            path.viewPath = "MainActivity/shelf/button";
            path.digestViewPath = "a1b2";
            path.pagePath = "MainActivity/shelf";
            path.digestPagePath = "c3d4";
            selection.f = path;
            Map<String, String> user = new HashMap<>();
            user.put("user", "tester");
            user.put("token", "t0k");
            selection.g = user;

            InfoInputActivity form = Robolectric.buildActivity(InfoInputActivity.class).setup().get();
            View scroll = form.findViewById(R.id.sv_info_list);
            // The reply arrives off the main thread, so this waits at most 100 rounds of 50 ms,
            // about 5 s, for the list to show; idling the paused main looper runs the UI work
            // posted in between.
            for (int i = 0; i < 100 && scroll.getVisibility() != View.VISIBLE; i++) {
                Thread.sleep(50);
                Shadows.shadowOf(Looper.getMainLooper()).idle();
            }

            assertEquals(View.VISIBLE, scroll.getVisibility());
            assertEquals(View.GONE, form.findViewById(R.id.layout_loading).getVisibility());
            assertEquals("书架按钮", ((EditText) form.findViewById(R.id.et_ui_name)).getText().toString());
            assertEquals("书架页", ((EditText) form.findViewById(R.id.et_page_name)).getText().toString());
            assertTrue(((RadioButton) form.findViewById(R.id.rb_content_and_pos_view)).isChecked());
            assertTrue(!((RadioButton) form.findViewById(R.id.rb_similar_view)).isChecked());
            assertTrue(server.requests.get(0), server.requests.get(0).startsWith("POST /api/buried/query"));
            // The did value from the parameter map must reach the request body.
            assertTrue(server.bodies.get(0), server.bodies.get(0).contains("did=1001"));
        }
    }
}
