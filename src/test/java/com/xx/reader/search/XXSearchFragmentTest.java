/*
 * Opens the search page inside CommonPageFrameActivity with no search key while a StandIn server
 * answers its requests, then waits until the hot-word chips appear. The chip texts are compared,
 * in order, with the words the server returns. The back, search and clear buttons are then checked
 * for real images.
 */
package com.xx.reader.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.pageframe.CommonPageFrameActivity;
import com.xx.reader.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandIn;

/** The search page with no key shows the server's hot words as its chips, and its back, search and clear their pictures. */
@RunWith(RobolectricTestRunner.class)
public class XXSearchFragmentTest {

    @Test
    public void theHotWordsShowTheWordsOfTheAnswer() throws Exception {
        // The fragment path extra chooses which page the frame activity hosts; this path is the
        // book search page.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonPageFrameActivity.class)
                .putExtra("PAGE_FRAME_FRAGMENT_PATH", "/mian_page/book_search");
        try (StandIn server = new StandIn()) {
            Activity page = Robolectric.buildActivity(CommonPageFrameActivity.class, intent).setup().get();
            List<String> words = new ArrayList<>();
            // The chips are filled only after the server's answer arrives, so await repeats this
            // read until words is non-empty. words is cleared on each pass so that a half-filled
            // list is never appended to.
            StandIn.await(() -> {
                words.clear();
                ViewGroup chips = page.findViewById(R.id.flow_keyword_recommend);
                // chips may still be null before its layout is inflated; the loop then adds
                // nothing and await tries again.
                for (int i = 0; chips != null && i < chips.getChildCount(); i++) {
                    words.add(((TextView) chips.getChildAt(i).findViewById(R.id.search_tag_text)).getText().toString());
                }
                return !words.isEmpty();
            });
            assertEquals(List.of("星河", "海", "少年游"), words);
            // back, search and clear show pictures, not the placeholder square
            for (int id : new int[] {R.id.iv_back_btn, R.id.iv_xx_search, R.id.iv_search_clear}) {
                // getCurrent unwraps a state-list drawable to the drawable actually shown; a
                // GradientDrawable there would be the placeholder square.
                assertFalse(((ImageView) page.findViewById(id)).getDrawable().getCurrent() instanceof GradientDrawable);
            }
        }
    }
}
