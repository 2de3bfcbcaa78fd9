/*
 * Opens a topic qurl from a plain activity and starts the second-page activity with the intent it
 * produced. It then waits until the shown NativePageFragment's page holds more than one card. From
 * there it checks: the request carried topicId=9; the header card's title; that the page's own bar
 * shows the topic name and back while the activity's title layout is hidden; that back finishes
 * the activity; that two book club cards are present; and that three buttons draw real images.
 * Robolectric's native graphics mode is used, so drawables are really rendered.
 */
package com.qq.reader.module.topiccomment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.module.bookstore.qnative.activity.NativeBookStoreSecondpageActivity;
import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragment;
import com.qq.reader.module.topiccomment.card.TopicCommentBookClubCard;
import com.qq.reader.module.topiccomment.card.TopicCommentHeaderCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import server.StandIn;

/** The topic qurl hands its id to the topic page, which loads that topic with its comments under its back picture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TopicDetailTest {

    /**
     * Returns the current fragment only when it is a NativePageFragment, otherwise null, so the
     * polls below can run before the page exists.
     */
    private static NativePageFragment shownPage(NativeBookStoreSecondpageActivity screen) {
        Fragment fragment = screen.getCurFragment();
        return fragment instanceof NativePageFragment ? (NativePageFragment) fragment : null;
    }

    @Test
    public void theTopicOfTheQurlIsLoaded() throws Exception {
        try (StandIn server = new StandIn()) {
            Activity from = Robolectric.buildActivity(Activity.class).setup().get();
            // excuteURL must report that it handled the qurl; the intent it started is then read
            // back from the shadow and not actually launched.
            assertTrue(URLCenter.excuteURL(from, "uniteqqreader://nativepage/topic/detail?tid=9"));
            Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
            NativeBookStoreSecondpageActivity screen = Robolectric.buildActivity(NativeBookStoreSecondpageActivity.class, intent).setup().get();
            // Polls until the fragment exists, holds a page, and that page has more than one card,
            // so the header at index 0 is followed by other cards.
            StandIn.await(() -> shownPage(screen) != null && shownPage(screen).mHoldPage != null
                    && shownPage(screen).mHoldPage.getCards().size() > 1);
            // The tid 9 in the qurl must reach the topic detail request as topicId=9.
            assertEquals("GET /topic/comment/topic/detail?topicId=9", server.request("/topic/comment/topic/detail"));
            TopicCommentHeaderCard header = (TopicCommentHeaderCard) shownPage(screen).mHoldPage.getCards().get(0);
            assertEquals("夜里读什么书", header.getTitle());
            // one bar, the page's own: the screen's bar stands aside, the topic's name shows, the one back leaves
            StandIn.await(() -> screen.findViewById(com.xx.reader.R.id.topic_header_title) != null);
            android.widget.TextView name = screen.findViewById(com.xx.reader.R.id.topic_header_title);
            assertTrue(name.isShown() && "夜里读什么书".contentEquals(name.getText()));
            // Back is looked up in the fragment's own view, not the activity's, since the page
            // brings its own bar.
            android.view.View back = shownPage(screen).getView().findViewById(com.qq.reader.ad.R.id.profile_header_left_back);
            assertTrue(back.isShown() && !screen.findViewById(com.xx.reader.R.id.title_layout).isShown());
            back.performClick();
            assertTrue(screen.isFinishing());
            assertEquals(2, shownPage(screen).mHoldPage.getCards().stream().filter(card -> card instanceof TopicCommentBookClubCard).count());
            // back, more and write show pictures, not the placeholder square
            for (int id : new int[] {com.qq.reader.ad.R.id.profile_header_left_back, com.xx.reader.R.id.profile_header_right_collect, com.xx.reader.R.id.topic_submit}) {
                // getCurrent resolves a state-based drawable to the one now drawn; a
                // GradientDrawable there would be the placeholder square instead of a picture.
                assertFalse(((android.widget.ImageView) shownPage(screen).getView().findViewById(id)).getDrawable().getCurrent() instanceof android.graphics.drawable.GradientDrawable);
            }
        }
    }
}
