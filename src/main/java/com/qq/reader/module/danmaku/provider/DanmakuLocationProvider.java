/*
 * Moves a danmaku by a fixed step equal to the provider width on each position update, records the
 * time between updates, and lets every view show.
 */
package com.qq.reader.module.danmaku.provider;

import com.qq.reader.module.danmaku.viewmoduel.IDanmakuView;

//弹幕绘制的地方
public class DanmakuLocationProvider extends LocationProvider {

    public DanmakuLocationProvider(int width, int height) {
        super(width, height);
    }

    private long currentTimeMillis;
    private long lastTimeMillis;
    private long elapsedMillis;

    /**
     * 绘制到的位置，每次前进 width
     *
     * @param view 对应的view
     * @return offset
     */
    @Override
    public int updatePosition(IDanmakuView view, int displayTimeSeconds, int displayTimeMillis) {
        currentTimeMillis = System.currentTimeMillis();
        // The first call after construction or resize only stores the time, so elapsedMillis stays
        // 0 until a second call.
        if (lastTimeMillis > 0) {
            elapsedMillis = currentTimeMillis - lastTimeMillis;
        }
        lastTimeMillis = currentTimeMillis;
        Math.ceil((float) displayTimeSeconds * width / displayTimeMillis);

        // Position grows by width on each call: with width 1080 starting from 0, calls return
        // 1080, 2160 and 3240.
        return position += width;
    }

    @Override
    public boolean canShow(IDanmakuView view) {
        return true;
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
        // Timing is cleared with the size, so no elapsed time is measured across a resize.
        elapsedMillis = lastTimeMillis = currentTimeMillis = 0;
    }

}
