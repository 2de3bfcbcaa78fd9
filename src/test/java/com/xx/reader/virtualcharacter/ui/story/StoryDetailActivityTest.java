/*
 * Opens a story through its qurl and collects the texts of all shown TextViews in the window until
 * a comment's text appears. It then checks the story and comment texts, the like icon, and the
 * comments sheet, whose input box must lie within the root view once it has a vertical position.
 * collect walks the tree depth first and adds only the non-empty texts of shown views.
 */
package com.xx.reader.virtualcharacter.ui.story;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.reader.common.qurl.URLCenter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import server.StandIn;

/** A story's qurl opens its detail, which shows the story and its comments from the server's answer, and its comments sheet. */
@RunWith(RobolectricTestRunner.class)
public class StoryDetailActivityTest {

    @Test
    public void theStoryQurlShowsTheStoryAndItsComments() throws Exception {
        try (StandIn s = new StandIn()) {
            Activity from = Robolectric.buildActivity(Activity.class).setup().get();
            assertTrue(URLCenter.excuteURL(from, "uniteqqreader://nativepage/virtualCharacter/storyDetail?storyId=301"));
            StoryDetailActivity story = Robolectric.buildActivity(StoryDetailActivity.class,
                    Shadows.shadowOf(from).getNextStartedActivity()).setup().get();
            List<String> shown = new ArrayList<>();
            // The list is cleared on each poll, so it holds only the texts on screen at that
            // moment.
            StandIn.await(() -> {
                shown.clear();
                collect(story.getWindow().getDecorView(), shown);
                return shown.contains("林星还是话这么少");
            });
            assertTrue(s.request("im/character/story/detail").endsWith("?storyId=301"));
            assertTrue(shown.toString(), shown.contains("雨夜煮茶") && shown.contains("好想喝这杯茶"));
            // the like button shows the thumb, not a bare square
            TextView like = story.findViewById(com.xx.reader.R.id.vc_story_detail_like_story);
            // Index 2 of getCompoundDrawables is the drawable on the right side.
            assertTrue(like.getCompoundDrawables()[2] instanceof android.graphics.drawable.VectorDrawable);
            // the reply button opens the comments sheet whole: its box 说说你的想法… is on screen
            story.findViewById(com.xx.reader.R.id.vc_story_detail_reply_story).performClick();
            StandIn.await(() -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().findViewById(com.xx.reader.R.id.vc_story_comments_input_view) != null);
            View box = ShadowDialog.getLatestDialog().findViewById(com.xx.reader.R.id.vc_story_comments_input_view);
            int[] at = new int[2];
            // A y of 0 means the sheet is not placed yet, so the test waits for a positive y
            // before it checks the bottom edge.
            StandIn.await(() -> { box.getLocationInWindow(at); return at[1] > 0; });
            assertTrue(box.isShown() && at[1] + box.getHeight() <= box.getRootView().getHeight());
        }
    }

    /**
     * isShown leaves out views under hidden parents, so text in a hidden view cannot satisfy the
     * search.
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
