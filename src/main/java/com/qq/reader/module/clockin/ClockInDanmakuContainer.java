/*
 * Splits the view height into danmaku paths of 36dp each (a 24dp row plus a 12dp gap). Each path
 * gets a random speed that differs from its neighbour, and the controller's path flags are sized
 * to match. Every constructor installs a ClockInController.
 */
package com.qq.reader.module.clockin;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.qq.reader.module.danmaku.engin.DanmakuPath;
import com.qq.reader.module.danmaku.helper.SimpleDanmakuContainer;
import com.ixlefen.baseutil.YWCommonUtil;

import java.util.List;
import java.util.Random;

public class ClockInDanmakuContainer extends SimpleDanmakuContainer {
    private Random random = new Random(System.currentTimeMillis());

    @Override
    public void layoutPaths(List<DanmakuPath> pathList, Rect bounds) {
        int px24 = YWCommonUtil.dpToPx(24);
        int px12 = YWCommonUtil.dpToPx(12);
        int totalHeight = bounds.height();
        int pathHeight = px24 + px12;
        // For example, a 400px-high area at 3px per dp gives 108px paths, so 3 paths. If the
        // height holds less than one path, nothing is laid out and initSlots is not called.
        int trackCount = totalHeight / pathHeight;
        if (trackCount <= 0) {
            return;
        }

        if (controller instanceof ClockInController) {
            ((ClockInController) controller).initSlots(trackCount);
        }

        int width = bounds.width();
        int lastRand = 0;
        int pathSpeed = 0;
        int pathInterval = 0;

        for (int i = 0; i < trackCount; i++) {
            // Neighbouring paths never share the same speed
            do {
                // nextInt() % 3 lies in -2..2, so abs gives 0..2 and the speed falls in 3..5. The
                // loop redraws while the speed equals the previous path's value.
                pathSpeed = Math.abs(random.nextInt() % 3) + 3;
            } while (pathSpeed == lastRand);

            if (getDanmakuConfig() != null) {
                // This uses integer division: a config track count of 5, width 1080 and speed 4
                // give 5400 / 4000 = 1. Without a config, the previous value is reused, which
                // starts at 0.
                pathInterval = getDanmakuConfig().getTrackCount() * width / (pathSpeed * 1000);
            }
            DanmakuPath path = new DanmakuPath(i, pathHeight * i, -pathInterval, bounds.width());
            path.setController(controller);
            pathList.add(path);
            lastRand = pathSpeed;
        }
    }

    public void setDanmakuLoadListener(ClockInController.DanmakuLoadListener listener) {
        if (controller != null && controller instanceof ClockInController) {
            ((ClockInController) controller).setLoadListener(listener);
        }
    }

    public ClockInDanmakuContainer(Context context) {
        super(context);
        controller = new ClockInController(getDanmakuBuilder());
    }

    public ClockInDanmakuContainer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        controller = new ClockInController(getDanmakuBuilder());
    }

    public ClockInDanmakuContainer(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        controller = new ClockInController(getDanmakuBuilder());
    }
}
