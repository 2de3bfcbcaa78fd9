/*
 * Turns touch input into reader gestures: classifies a horizontal drag as next, previous or no
 * page turn, tests whether a point has left a fixed slop radius, and turns points into
 * MotionPointF values in page coordinates.
 */
package com.ixlefen.reader.framework.utils;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.ixlefen.reader.framework.anno.TurnPageType;
import com.ixlefen.reader.framework.controller.event.MotionPointF;
import com.ixlefen.reader.framework.pageinfo.ReadPageInfo;
import com.ixlefen.reader.framework.utils.log.Logger;

public class TouchUtil {

  private static final float  TOUCH_SLOP = 20f;

  public static TurnPageType checkScrollDirection(float startX, float currentX, int minDistance) {
    Logger.info("TouchUtil", "checkScrollLeftOrRight,start:" + startX + ",current:" + currentX + ",minDistance:" + minDistance);
    // Both tests are strict and use X only, so a drag of exactly minDistance stays IDLE; start
    // 300, current 250, min 30 gives 50 > 30, so NEXT.
    if (startX - currentX > minDistance) { // 向左滑动
      return TurnPageType.NEXT;
    } else if (currentX - startX > minDistance) { // 向右滑动
      return TurnPageType.PREVIOUS;
    }
    return TurnPageType.IDLE;
  }

  public static boolean isBeyondTouchSlop(PointF currentPoint, float startX, float startY) {
    float currentX = currentPoint.x;
    float currentY = currentPoint.y;
    // The straight-line distance must exceed 20 px: dx 12, dy 16 is exactly 20, so this returns
    // false.
    if (Math.sqrt((currentX - startX) * (currentX - startX) + (currentY - startY) * (currentY - startY)) > TOUCH_SLOP){
      return true;
    }
    return false;
  }

  public static PointF toPointF(MotionEvent event){
    return event != null ? new PointF(event.getX(),event.getY()) : null;
  }

  public static MotionPointF toMotionPointF(PointF event, ReadPageInfo readPageInfo){
    if (event == null) {
      return null;
    }
    PointF point = new PointF(event.x, event.y);
    if (readPageInfo != null) {
      // Shifts y up by the page offset, e.g. y 500 with offset 120 becomes 380; the unshifted
      // input is kept alongside.
      point.offset(0.0F, -readPageInfo.getOffsetY());
    }
    return new MotionPointF(point, event);
  }
}
