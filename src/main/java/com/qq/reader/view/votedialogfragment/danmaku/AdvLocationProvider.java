/*
 * Moves an item by a fixed step on each update and holds it for 3 seconds when the next step would
 * reach an edge. The sign of width sets the direction: positive steps are checked against height,
 * and non-positive steps against zero.
 */
package com.qq.reader.view.votedialogfragment.danmaku;

import android.graphics.RectF;

import com.qq.reader.module.danmaku.provider.LocationProvider;
import com.qq.reader.module.danmaku.viewmoduel.IDanmakuView;

public class AdvLocationProvider extends LocationProvider {
    private long pauseStartTime;
    private int nextPosition;

    public AdvLocationProvider(int i, int i2) {
        super(i, i2);
    }

    @Override
    public boolean canShow(IDanmakuView iDanmakuView) {
        // Returns true once a positive-step item has passed height minus its own bounds width, or
        // once a non-positive-step item is at or below zero.
        if (this.width > 0) {
            RectF bounds = iDanmakuView.getBounds();
            if (((float) this.position) > ((float) this.height) - bounds.width()) {
                return true;
            }
        } else if (this.position <= 0) {
            return true;
        }
        return false;
    }

    // 到达边缘后停留3秒再继续移动
    @Override
    public int updatePosition(IDanmakuView view, int i, int i2) {
        nextPosition = this.position + this.width;
        if (this.width > 0) {
            if (nextPosition >= height) {
                // The first edge hit only records the time. For example, width=-5 and position=3
                // give nextPosition -2, so the item stays at 3 until 3000 ms have passed.
                // pauseStartTime is cleared only by resize, so after one pause every later edge
                // hit advances at once.
                if (pauseStartTime == 0) {
                    pauseStartTime = System.currentTimeMillis();
                } else if (System.currentTimeMillis() - pauseStartTime >= 3_000L) {
                    position = nextPosition;
                }
            } else {
                position = nextPosition;
            }
        } else if (nextPosition <= 0) {
            if (pauseStartTime == 0) {
                pauseStartTime = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - pauseStartTime >= 3_000L) {
                position = nextPosition;
            }
        } else {
            position = nextPosition;
        }
        return position;
    }

    @Override
    public void resize(int i, int i2) {
        super.resize(i, i2);
        this.pauseStartTime = 0;
    }
}
