/*
 * Launches the shelf comment-square screen and checks its header title. It then looks among the
 * screen's fragments for the shelf fragment, waits until that fragment's view contains an
 * EmptyView, and checks the EmptyView's text against the shelf-empty string resource. findEmpty
 * walks the fragment's view tree depth first to find it.
 */
package com.qq.reader.module.findpage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.qq.reader.module.sns.bookcomment.activity.CommentSquareMyShelfFragment;
import com.qq.reader.view.EmptyView;
import com.xx.reader.R;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import server.StandIn;

/** The shelf's hot-comment screen shows its one tab, the shelf's comment zones; an empty shelf shows the empty view. */
@RunWith(RobolectricTestRunner.class)
public class FindPageBookCommentSquareActivityTest {

    @Test
    public void theShelfCommentTabShowsAndAnEmptyShelfSaysSo() throws Exception {
        FindPageBookCommentSquareActivity screen = Robolectric.buildActivity(FindPageBookCommentSquareActivity.class).setup().get();
        assertEquals("书架热评区", ((TextView) screen.findViewById(R.id.profile_header_title)).getText().toString());
        // Idles the main looper so tasks queued during setup run before the fragment manager is
        // searched.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        CommentSquareMyShelfFragment shelf = null;
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof CommentSquareMyShelfFragment) {
                shelf = (CommentSquareMyShelfFragment) f;
            }
        }
        assertTrue(screen.getSupportFragmentManager().getFragments().toString(), shelf != null);
        // A final copy is needed because the lambda below may only capture effectively final
        // locals, and shelf is reassigned.
        final CommentSquareMyShelfFragment tab = shelf;
        StandIn.await(() -> {
            // Each poll advances the main looper by 100 ms, so the fragment's queued work can add
            // the empty view.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return findEmpty(tab.getView()) != null;
        });
        assertEquals(screen.getString(R.string.comment_square_my_shelf_empty_content),
                findEmpty(tab.getView()).getContentView().getText().toString());
    }

    /**
     * Depth-first search: returns the view itself if it is an EmptyView, otherwise the first match
     * among its children in index order. Returns null when nothing matches, including for a null
     * root.
     */
    private static EmptyView findEmpty(android.view.View v) {
        if (v instanceof EmptyView) {
            return (EmptyView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                EmptyView e = findEmpty(g.getChildAt(i));
                if (e != null) {
                    return e;
                }
            }
        }
        return null;
    }
}
