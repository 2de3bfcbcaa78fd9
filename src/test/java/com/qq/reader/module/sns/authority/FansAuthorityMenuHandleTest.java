/*
 * Sends message 6000017 straight to FansAuthorityMenuHandle.handleMessage with a config for book
 * 1001 and comment "c1". It then polls until the exchange with the StandIn server sets heatReduced
 * to 1.
 */
package com.qq.reader.module.sns.authority;

import static org.junit.Assert.assertEquals;

import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandIn;

/** The authority menu's requests report back through the handle's handler, which updates the comment's state. */
@RunWith(RobolectricTestRunner.class)
public class FansAuthorityMenuHandleTest {

    @Test
    public void reducingTheHeatMarksTheCommentOnceTheServerAgrees() throws Exception {
        try (StandIn server = new StandIn()) {
            FansAuthorityMenuHandle handle = new FansAuthorityMenuHandle();
            // The config is set up through its public fields before the message is handled.
            handle.config = new FansAuthorityMenuHandle.AuthorityConfig();
            handle.config.bookId = 1001;
            handle.config.commentId = "c1";
            Message reduce = Message.obtain();
            reduce.what = 6000017;
            handle.handleMessage(reduce);

            // heatReduced is polled rather than read at once because the mark comes through the
            // server's answer, after handleMessage has returned.
            StandIn.await(() -> handle.config.heatReduced == 1);
            assertEquals(1, handle.config.heatReduced);
        }
    }
}
