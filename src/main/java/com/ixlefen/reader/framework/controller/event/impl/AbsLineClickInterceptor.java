/*
 * Sends a tap to a subclass as a hit on one text line, with the tap's y taken from that line's
 * top. onSingleTapUp is final, so subclasses implement only onLineClick, and a tap that misses
 * every line returns false.
 */
package com.ixlefen.reader.framework.controller.event.impl;

import android.graphics.PointF;

import com.ixlefen.reader.framework.controller.event.AbsOnClickInterceptor;
import com.ixlefen.reader.framework.controller.event.MotionPointF;
import com.ixlefen.reader.framework.entity.reader.line.ReadLineInfo;
import com.ixlefen.reader.framework.pageinfo.ReadPageInfo;

import java.util.Vector;

/**
 * 行级点击拦截抽象基类。
 *
 * 负责把页面内点击坐标换算成 {@link ReadLineInfo} 与行内相对坐标，具体行级动作由子类继续实现。
 */
public abstract class AbsLineClickInterceptor extends AbsOnClickInterceptor {

    /**
     * 把点击坐标解析成行级命中结果，再把“行内坐标 + 命中行”交给子类处理。
     */
    @Override
    public final boolean onSingleTapUp(MotionPointF e, ReadPageInfo pageInfo, Vector<ReadPageInfo> chapterPageInfo) {
        PointF touchPoint = e.getPointF();
        float touchX = touchPoint.x;
        float touchY = touchPoint.y;
        ReadLineInfo lineInfo = TouchInterceptorUtils.findLineAt(touchX, touchY, pageInfo);
        if (lineInfo != null) {
            // Y becomes relative to the line while x stays page-relative; e.g. a tap at y 520 on a
            // line whose getYPos is 500 passes y 20.
            float lineTouchY = touchY - lineInfo.getYPos();
            return onLineClick(touchX, lineTouchY, lineInfo);
        }
        return false;
    }

    /**
     * 处理命中的文本行。
     */
    public abstract boolean onLineClick(float x, float y, ReadLineInfo lineInfo);
}
