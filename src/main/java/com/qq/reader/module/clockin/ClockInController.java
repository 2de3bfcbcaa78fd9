/*
 * Paces clock-in danmaku across display paths and tracks which paths have finished. dispatch takes
 * the next danmaku from the inherited pending list, packs it into a reused task array for the task
 * queue, and clears that path's flag. recycleView returns a finished view to the pool and either
 * requeues its danmaku or, once the path has no views left, flags the path as shown. initSlots
 * must run before the flags are used, and the container's layoutPaths calls it with the track
 * count.
 */
package com.qq.reader.module.clockin;

import com.qq.reader.module.danmaku.engin.DanmakuController;
import com.qq.reader.module.danmaku.engin.DanmakuPath;
import com.qq.reader.module.danmaku.entity.Danmaku;
import com.qq.reader.module.danmaku.provider.BaseDanmakuViewBuilder;
import com.qq.reader.module.danmaku.provider.DanmakuConfig;
import com.qq.reader.module.danmaku.viewmoduel.IDanmakuView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ClockInController extends DanmakuController {
    // One flag per path: true once the path has shown its danmaku and emptied
    private ArrayList<Boolean> slotStates;
    private int slotCount = 0;

    /**
     * The default listener ignores every event, so callbacks can fire safely before
     * setLoadListener is called.
     */
    private DanmakuLoadListener loadListener = new DanmakuLoadListener() {
        @Override
        public void onDanmakuListReady(List<Danmaku> danmakuList) {
        }

        @Override
        public void onDanmakuAttached(DanmakuPath path, Danmaku danmaku) {
        }

        @Override
        public void onPathEmptied(DanmakuPath path) {
        }
    };

    public ClockInController(BaseDanmakuViewBuilder builder) {
        super(builder);
    }

    /**
     * Clears the path's shown flag because a new danmaku was just dispatched to it. Ids outside
     * the flag list are ignored, so no callback fires for them.
     */
    private void resetSlot(DanmakuPath path) {
        int pathIndex = path.getPathId();
        if (pathIndex < slotStates.size()) {
            slotStates.set(pathIndex, false);
            getLoadListener().onPathEmptied(path);
        }
    }

    public interface DanmakuLoadListener {
        void onDanmakuListReady(List<Danmaku> danmakuList);

        void onDanmakuAttached(DanmakuPath path, Danmaku danmaku);

        void onPathEmptied(DanmakuPath path);
    }

    @Override
    public void recycleView(IDanmakuView view, DanmakuPath path, DanmakuConfig config) {
        final Danmaku danmaku = view.getDanmaku();
        // Danmaku that the recycle rules accept go back to pending to be shown again, and the rest
        // are discarded.
        if (danmaku != null && config != null && config.getRecycleRules() != null && config.getRecycleRules().shouldRecycle(danmaku)) {
            pending.add(danmaku);
        } else if (danmaku != null) {
            danmaku.discard();
            // Only the last view leaving the path marks the path as shown.
            if (path.getViews().size() == 0) {
                markSlotShown(path, danmaku);
            }
        }

        view.recycle();
        recycledViews.offer(view);

        if (config != null && config.getRenderListener() != null) {
            config.getRenderListener().onDanmakuRemoved(danmaku);
        }
    }

    @Override
    public boolean dispatch(DanmakuPath path, DanmakuConfig config) {
        if (pending.isEmpty()) {
            return false;
        }

        Danmaku dm = null;
        dm = pending.remove(0);
        // After the removal, the callback fires with the live pending list when exactly 20 items
        // remain. Since each call removes one item, it fires once each time the list drops from 21
        // to 20.
        if (pending.size() == 20) {
            getLoadListener().onDanmakuListReady(pending);
        }
        // Task slots are ordered [danmaku, path, config], and a pooled array is refilled instead
        // of allocating a new one.
        Object[] task = recycledTasks.poll();
        if (task == null) {
            task = new Object[]{dm, path, config};
        } else {
            task[0] = dm;
            task[1] = path;
            task[2] = config;
        }

        if (config != null && config.getRenderListener() != null) {
            config.getRenderListener().onDanmakuPrepared(dm);
        }

        taskQueue.offer(task);
        resetSlot(path);
        return true;
    }

    public void markSlotShown(DanmakuPath path, final Danmaku danmaku) {
        if (slotStates.size() > 0) {
            if (path != null) {
                slotStates.set(path.getPathId(), true);
            }
        } else {
            return;
        }

        boolean allShown = true;

        // For example, with flags [true, false, true] allShown ends false and no callback fires.
        for (Boolean state : slotStates) {
            if (!state) {
                allShown = false;
            }
        }

        // Notify only when every path is done and nothing is left to show
        if (allShown && this.pending.isEmpty() && taskQueue.isEmpty()) {
            getLoadListener().onDanmakuAttached(path, danmaku);
        }
    }

    public DanmakuLoadListener getLoadListener() {
        return loadListener;
    }

    public void setLoadListener(DanmakuLoadListener listener) {
        this.loadListener = listener;
    }

    public void initSlots(int size) {
        this.slotCount = size;
        slotStates = new ArrayList<>(Collections.nCopies(slotCount, false));
    }
}
