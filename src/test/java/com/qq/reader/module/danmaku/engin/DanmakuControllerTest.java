/*
 * Checks that a danmaku queued in the controller's pending list and dispatched to a path is built
 * on a worker thread and then appears among that path's views with its text intact.
 */
package com.qq.reader.module.danmaku.engin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qq.reader.module.danmaku.entity.Danmaku;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A danmaku handed to a path through the controller is built by its worker and lands on that path. */
@RunWith(RobolectricTestRunner.class)
public class DanmakuControllerTest {

    @Test
    public void dispatchedDanmakuIsBuiltOntoItsPath() throws Exception {
        DanmakuController controller = new DanmakuController(null);
        DanmakuPath path = new DanmakuPath(0, 0, -3, 1080);
        path.setController(controller);
        Danmaku danmaku = new Danmaku();
        danmaku.setText("好书");
        // The danmaku has to be queued before dispatch, since dispatch takes its work from
        // pending.
        controller.pending.add(danmaku);
        try {
            assertTrue(controller.dispatch(path, null));
            // Building happens off the test thread, so the view list is polled every 20 ms for up
            // to 5 s before the count is asserted.
            long end = System.currentTimeMillis() + 5000;
            while (path.getViews().isEmpty() && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            assertEquals(1, path.getViews().size());
            assertEquals("好书", path.getViews().peek().getDanmaku().getText());
        } finally {
            // cancel runs in finally so the worker is stopped even when an assertion fails.
            controller.cancel();
        }
    }
}
