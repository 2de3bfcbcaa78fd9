/*
 * Checks when SimpleDanmakuContainer reports an expired danmaku. A controller is dispatched to a
 * path with the container's config, and the test waits until the danmaku's view reaches the path.
 * The listener must have heard nothing at that point. Handing the view to recycleView with the
 * same config must then report exactly that danmaku once.
 */
package com.qq.reader.module.danmaku.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qq.reader.module.danmaku.engin.DanmakuController;
import com.qq.reader.module.danmaku.engin.DanmakuPath;
import com.qq.reader.module.danmaku.entity.Danmaku;
import com.qq.reader.module.danmaku.provider.DanmakuConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The container tells its listener that a danmaku expired when the engine removes it, not when it is shown. */
@RunWith(RobolectricTestRunner.class)
public class SimpleDanmakuContainerTest {

    @Test
    public void aDanmakuExpiresWhenItIsRemovedNotWhenShown() throws Exception {
        SimpleDanmakuContainer container = new SimpleDanmakuContainer(RuntimeEnvironment.getApplication());
        // Collects each danmaku passed to onDanmakuExpired, so the test can count callbacks before
        // and after recycling.
        final List<Danmaku> expired = new ArrayList<>();
        container.setDanmakuListener(new SimpleDanmakuContainer.DanmakuListener() {
            @Override
            public void onDanmakuExpired(Danmaku danmaku) {
                expired.add(danmaku);
            }

            @Override
            public void onDanmakuListEmpty() {
            }
        });
        // Dispatch and recycling use this same config, so the container's listener is the one the
        // engine reaches.
        DanmakuConfig config = container.getDanmakuConfig();
        final Danmaku danmaku = new Danmaku();
        danmaku.setText("好书");
        DanmakuController controller = new DanmakuController(null) {
            {
                // An instance initializer queues the danmaku as the controller is built, ahead of
                // dispatch.
                pending.add(danmaku);
            }
        };
        DanmakuPath path = new DanmakuPath(0, 0, -3, 1080);
        path.setController(controller);
        try {
            assertTrue(controller.dispatch(path, config));
            long end = System.currentTimeMillis() + 5000;
            while (path.getViews().isEmpty() && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            // The view is already on the path here, so being shown must not count as expiring.
            assertTrue(expired.isEmpty());
            // poll removes the view from the path and passes it to recycleView, the step that
            // should raise the expiry.
            controller.recycleView(path.getViews().poll(), path, config);
            assertEquals(1, expired.size());
            assertEquals("好书", expired.get(0).getText());
        } finally {
            controller.cancel();
            // Both the controller and the container are released in finally, so the worker and the
            // container do not outlive a failed test.
            container.stopAndRelease();
        }
    }
}
