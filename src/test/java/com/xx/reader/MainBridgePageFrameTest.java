/*
 * Checks two routes into CommonPageFrameActivity. MainBridge.jumpToAuthorAllWorks for author 77
 * must host a CommonPageFrameFragment tagged "fragment" and ask StandIn for that author's books.
 * The recommendbook/detail qurl must show a back icon that is not a GradientDrawable. Each page is
 * built from the intent Robolectric recorded for the host.
 */
package com.xx.reader;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.pageframe.CommonPageFrameActivity;
import com.qq.reader.pageframe.CommonPageFrameFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import server.StandIn;

/** MainBridge's second pages open the common page frame: the author's works on its default route (/book_store/common_fragment), a recommendation's detail under its back picture. */
@RunWith(RobolectricTestRunner.class)
public class MainBridgePageFrameTest {

    @Test
    public void authorsAllWorksOpensTheCommonPageFrameWhichAsksForTheBooks() throws Exception {
        Activity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The jump runs before StandIn opens; only the page's own requests, made after it is built
        // inside the try, need the server.
        MainBridge.jumpToAuthorAllWorks(host, "77");
        Intent next = Shadows.shadowOf(host).getNextStartedActivity();
        try (StandIn server = new StandIn()) {
            CommonPageFrameActivity page = Robolectric.buildActivity(CommonPageFrameActivity.class, next).setup().get();
            assertTrue(!page.isFinishing());
            assertTrue(page.getSupportFragmentManager().findFragmentByTag("fragment") instanceof CommonPageFrameFragment);
            // authorId=77 in any request shows that the id passed to MainBridge reached the page's
            // query.
            StandIn.await(() -> server.requests.stream().anyMatch(r -> r.contains("authorId=77")));
            assertTrue(server.requests.toString(), server.requests.stream().anyMatch(r -> r.contains("authorId=77")));
        }
    }

    @Test
    public void aRecommendationsDetailShowsItsBackPicture() throws Exception {
        Activity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        try (StandIn server = new StandIn()) {
            // excuteURL's boolean result is asserted, so an unhandled qurl fails here instead of
            // later at getNextStartedActivity.
            assertTrue(URLCenter.excuteURL(host, "uniteqqreader://nativepage/recommendbook/detail?recommendId=5"));
            CommonPageFrameActivity page = Robolectric.buildActivity(CommonPageFrameActivity.class, Shadows.shadowOf(host).getNextStartedActivity()).setup().get();
            assertFalse(((android.widget.ImageView) page.findViewById(R.id.profile_header_left_back)).getDrawable().getCurrent() instanceof android.graphics.drawable.GradientDrawable);
        }
    }
}
