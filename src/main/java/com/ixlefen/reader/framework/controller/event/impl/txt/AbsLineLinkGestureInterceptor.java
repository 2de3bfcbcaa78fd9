/*
 * Turns a single tap on a text page into opening a link. It finds the line under the tap point
 * and, if that line starts a paragraph, matches the tapped rectangle to the word at the same
 * index. It then hands that word to the subclass's openLink. The returned boolean reports whether
 * the tap was handled, and it is false whenever no match is found.
 */
package com.ixlefen.reader.framework.controller.event.impl.txt;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;

import com.ixlefen.reader.engine.QTextLineInfo;
import com.ixlefen.reader.framework.controller.event.AbsOnClickInterceptor;
import com.ixlefen.reader.framework.controller.event.MotionPointF;
import com.ixlefen.reader.framework.controller.event.impl.TouchInterceptorUtils;
import com.ixlefen.reader.framework.entity.reader.line.ReadLineInfo;
import com.ixlefen.reader.framework.pageinfo.ReadPageInfo;

import java.util.Vector;

public abstract class AbsLineLinkGestureInterceptor extends AbsOnClickInterceptor {
    private Context context;

    public AbsLineLinkGestureInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public boolean onSingleTapUp(MotionPointF motionPointF, ReadPageInfo pageInfo, Vector<ReadPageInfo> pages) {
        PointF pointF = motionPointF.getPointF();
        float x = pointF.x;
        float y = pointF.y;
        ReadLineInfo readLineInfo = TouchInterceptorUtils.findLineAt(x, y, pageInfo);
        if (readLineInfo != null) {
            QTextLineInfo lineInfo = readLineInfo.getLineInfo();
            // Only lines that begin a paragraph are checked; taps on any other line fall through
            // to false.
            if (lineInfo != null && lineInfo.isParagraphStart()) {
                Rect[] lineRects = lineInfo.getLineRects();
                if (lineRects != null) {
                    // Rects and words are paired by index, so the rect at i selects words[i]; a
                    // containing rect past the end of the words array is skipped and the scan
                    // continues.
                    for (int i = 0; i < lineRects.length; i++) {
                        Rect rect = lineRects[i];
                        // The float tap point is truncated to int to match Rect's integer bounds,
                        // e.g. (10.9, 5.2) is tested as (10, 5).
                        if (rect.contains((int) x, (int) y)) {
                            String[] words = lineInfo.getWords();
                            if (words != null && words.length > 0) {
                                if (words.length > i) {
                                    return openLink(context, words[i]);
                                }
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Subclasses open the given link text and return true if the tap should count as consumed.
     */
    protected abstract boolean openLink(Context context, String url);
}
