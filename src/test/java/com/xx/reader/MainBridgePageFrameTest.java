package com.xx.reader;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.qq.reader.pageframe.CommonPageFrameActivity;
import com.qq.reader.pageframe.CommonPageFrameFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import server.StandIn;

/** MainBridge's second pages open the common page frame on its default route (/book_store/common_fragment). */
@RunWith(RobolectricTestRunner.class)
public class MainBridgePageFrameTest {

    @Test
    public void authorsAllWorksOpensTheCommonPageFrameWhichAsksForTheBooks() throws Exception {
        Activity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MainBridge.jumpToAuthorAllWorks(host, "77");
        Intent next = Shadows.shadowOf(host).getNextStartedActivity();
        try (StandIn server = new StandIn()) {
            CommonPageFrameActivity page = Robolectric.buildActivity(CommonPageFrameActivity.class, next).setup().get();
            assertTrue(!page.isFinishing());
            assertTrue(page.getSupportFragmentManager().findFragmentByTag("fragment") instanceof CommonPageFrameFragment);
            StandIn.await(() -> server.requests.stream().anyMatch(r -> r.contains("authorId=77")));
            assertTrue(server.requests.toString(), server.requests.stream().anyMatch(r -> r.contains("authorId=77")));
        }
    }
}
