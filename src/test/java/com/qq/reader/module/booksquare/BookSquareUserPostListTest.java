package com.qq.reader.module.booksquare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;

import com.qq.reader.pageframe.CommonPageFrameActivity;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import server.StandIn;

/** A user's post list (route /book_square/user_post_list) asks for that user's posts and lists them. */
@RunWith(RobolectricTestRunner.class)
public class BookSquareUserPostListTest {

    @Test
    public void theUsersPostsAreListed() throws Exception {
        try (StandIn server = new StandIn()) {
            Activity from = Robolectric.buildActivity(Activity.class).setup().get();
            BookSquareBridge.jumpToUserPostList(from, "501");
            CommonPageFrameActivity page = Robolectric.buildActivity(CommonPageFrameActivity.class,
                    Shadows.shadowOf(from).getNextStartedActivityForResult().intent).setup().get();
            assertNotNull(server.request("bookshortage/post/list?pageNo=1&showType=2&userId=501"));
            ArrayList<View> found = new ArrayList<>();
            StandIn.await(() -> {
                found.clear();
                page.getWindow().getDecorView().findViewsWithText(found, "求一本星海题材的书", View.FIND_VIEWS_WITH_TEXT);
                return !found.isEmpty();
            });
            assertEquals(1, found.size());
            assertEquals(View.VISIBLE, found.get(0).getVisibility());
        }
    }
}
