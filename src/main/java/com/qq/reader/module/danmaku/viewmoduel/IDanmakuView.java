/*
 * Contract between callers and a danmaku view: reset binds new data for reuse, computePositions
 * measures and returns the left and right edges, draw2 paints at those edges, and recycle drops
 * the data.
 */
package com.qq.reader.module.danmaku.viewmoduel;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.qq.reader.module.danmaku.entity.Danmaku;
import com.qq.reader.module.danmaku.provider.LocationProvider;

//负责弹幕的展示，用于绘制到canvas的逻辑
//绑定某个danmaku数据
//并且测量距离的方法
public interface IDanmakuView {

    int getViewType();

    LocationProvider getLocationProvider();

    //重置弹幕数据，用于复用
    void reset(Danmaku danmaku, int width, int height);

    void draw2(Canvas canvas, int top, int left, int viewHeight);

    //是否可以展示
    boolean canShow();

    void measure();

    /**
     * 计算弹幕的左右位置
     */
    int[] computePositions(int displayTimeSeconds, int displayTimeMillis);

    RectF getBounds();

    Danmaku getDanmaku();

    void recycle();
}
