/*
 * Checks that the book square's qurl actions open their pages through CommonPageFrameActivity.
 * Each test calls parserURL on a plain activity and reads the intent it started. It then builds
 * the page activity from that intent and idles the main looper so the routed fragment is committed
 * under the tag "fragment". The post detail action is also checked to start nothing when its query
 * has no topic id.
 */
package com.qq.reader.common.qurl.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.qq.reader.module.booksquare.post.main.BookSquarePostMainFragment;
import com.qq.reader.module.booksquare.topic.list.BookSquareTopicListFragment;
import com.qq.reader.pageframe.CommonPageFrameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** The book square's qurl actions open its pages through the book_square route group. */
@RunWith(RobolectricTestRunner.class)
public class URLServerOfBookSquareTest {

    @Test
    public void topicListActionOpensTheTopicListPage() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // parserURL returns true and starts an intent for CommonPageFrameActivity.
        assertTrue(new URLServerOfBookSquare(from, "topiclist", null).parserURL());
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals(CommonPageFrameActivity.class.getName(), next.getComponent().getClassName());
        FragmentActivity page = Robolectric.buildActivity(CommonPageFrameActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(page.getSupportFragmentManager().findFragmentByTag("fragment") instanceof BookSquareTopicListFragment);
    }

    @Test
    public void postDetailActionOpensThePostPageOnlyWithATopic() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // Without tid the action still returns true, but no activity is started.
        assertTrue(new URLServerOfBookSquare(from, "postdetail", "pid=2&floorIndex=3").parserURL());
        assertNull(Shadows.shadowOf(from).getNextStartedActivity());
        assertTrue(new URLServerOfBookSquare(from, "postdetail", "tid=1&pid=2&floorIndex=3").parserURL());
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        // The route path travels as an extra. floorIndex 3 arrives as the reply cursor inside a
        // bundle under the detail fragment's params key.
        assertEquals("/book_square/post_main", next.getStringExtra("PAGE_FRAME_FRAGMENT_PATH"));
        assertEquals(3, next.getBundleExtra("BookSquarePostDetailFragment/params").getInt(BookSquarePostMainFragment.FRAGMENT_PARAM_REPLY_CURSOR));
        FragmentActivity page = Robolectric.buildActivity(CommonPageFrameActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(page.getSupportFragmentManager().findFragmentByTag("fragment") instanceof BookSquarePostMainFragment);
    }
}
