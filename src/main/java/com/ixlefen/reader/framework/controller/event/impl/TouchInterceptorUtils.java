/*
 * Maps a touch point to a text line of a page in two ways. findLineAt returns the first line whose
 * position box contains the point. locateLineInfo walks upward from the bottom to pick a special
 * line whose hit zone starts at or above the touch. isPointInRect is the shared half-open box
 * test.
 */
package com.ixlefen.reader.framework.controller.event.impl;

import androidx.annotation.Nullable;

import com.ixlefen.reader.framework.entity.reader.LinePosItem;
import com.ixlefen.reader.framework.entity.reader.line.ReadLineInfo;
import com.ixlefen.reader.framework.pageinfo.ReadPageInfo;
import com.ixlefen.reader.framework.utils.log.Logger;

import java.util.ArrayList;

/**
 * 触点命中工具类。
 *
 * 用于把屏幕点击坐标解析到具体文本行。
 */
public class TouchInterceptorUtils {

    /**
     * 在当前页中查找点击命中的文本行。
     *
     * 逐行比较坐标落点和 {@link LinePosItem} 的包围盒，命中后直接返回对应行对象。
     */
    public static ReadLineInfo findLineAt(float touchX, float touchY, ReadPageInfo pageInfo) {
        if (pageInfo == null) {
            return null;
        }
        ArrayList<ReadLineInfo> lineInfoList = pageInfo.getLines();
        if (lineInfoList == null) {
            return null;
        }
        // Entries are read as Object and filtered with instanceof, which also skips nulls; the
        // first hit in list order is returned.
        for (Object lineObject : lineInfoList) {
            if (!(lineObject instanceof ReadLineInfo)) {
                continue;
            }
            ReadLineInfo lineInfo = (ReadLineInfo) lineObject;
            LinePosItem posItem = lineInfo.getPosItem();
            // The box's y range runs from getLineIndex to getStartOffset, and touch coordinates
            // are truncated to int before the test.
            if (posItem != null && isPointInRect(posItem.getLeftX(), posItem.getRightX(),
                    posItem.getLineIndex(), posItem.getStartOffset(), (int) touchX, (int) touchY)) {
                return lineInfo;
            }
        }
        return null;
    }

    /**
     * 从页尾向上查找点击位置所在的文本行，找不到时返回 null。
     */
    @Nullable
    public static ReadLineInfo locateLineInfo(float touchX, float touchY, ReadPageInfo pageInfo) {
        ReadLineInfo locatedLineInfo = null;
        if (pageInfo != null) {
            final ArrayList<ReadLineInfo> lineInfos = pageInfo.getLines();
            if (lineInfos != null) {
                // The first line is the fallback if its line info is locatable; the loop can
                // override it but never picks index 0 itself, since it stops at index 1.
                if (!lineInfos.isEmpty()) {
                    ReadLineInfo firstLine = lineInfos.get(0);
                    if (firstLine.getLineInfo().isLocatable()) {
                        locatedLineInfo = firstLine;
                    }
                }
                for (int lineInfoIndex = lineInfos.size() - 1; lineInfoIndex > 0; lineInfoIndex--) {
                    final ReadLineInfo aLineInfo = lineInfos.get(lineInfoIndex);
                    final LinePosItem aLinePosition = aLineInfo.getPosItem();
                    final ReadLineInfo anotherLineInfo = lineInfos.get(lineInfoIndex - 1);
                    final LinePosItem anotherLinePosition = anotherLineInfo.getPosItem();
                    if (aLinePosition == null || anotherLinePosition == null) {
                        continue;
                    }
                    final int bottomY = aLinePosition.getLineIndex();
                    final int topY = anotherLinePosition.getLineIndex();
                    // 命中区域上沿取本行与上一行之间空隙的中点
                    int lineHeight = bottomY - (int) (bottomY - (topY + anotherLinePosition.getExtraSpacing())) / 2;
                    // Example: bottomY 200, topY 160 and extra spacing 10 give 200 - 30/2 = 185;
                    // if the previous line is not special, the top edge goes back to 200.
                    if (!anotherLineInfo.isSpecialLine()) {
                        lineHeight = bottomY;
                    }
                    // Lines are tried from the bottom, so the lowest special line whose top edge
                    // is at or above touchY wins.
                    if (Math.min(lineHeight, bottomY) <= touchY &&
                            aLineInfo.isSpecialLine()) {
                        // Two lines on the same y match only when the touch lies right of the
                        // previous line's right edge.
                        if (topY != bottomY ||
                                !(touchX <= anotherLinePosition.getRightX())) {
                            locatedLineInfo = aLineInfo;
                            break;
                        }
                    }
                }
            }
        }
        if (locatedLineInfo != null) {
            Logger.info("zzz", locatedLineInfo.getText());
        } else {
            Logger.info("zzz", "locatedLineInfo is null");
        }
        return locatedLineInfo;
    }

    /**
     * 判断点是否落在 [startX, endX) × [startY, endY) 的矩形内。
     */
    public static boolean isPointInRect(int startX, int endX, int startY, int endY, int touchX, int touchY) {
        // An empty or inverted box never contains a point; e.g. an x range of 100 to 100 rejects
        // every x, and x 140 is outside 100 to 140.
        return (startX < endX) && (startY < endY) && touchX >= startX
                && touchX < endX && touchY >= startY && touchY < endY;
    }

}
