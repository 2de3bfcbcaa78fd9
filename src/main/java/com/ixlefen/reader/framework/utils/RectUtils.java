/*
 * Geometry helpers for word rectangles: merging per-word rectangles into runs along a row, and the
 * distance between two points.
 */
package com.ixlefen.reader.framework.utils;

import android.graphics.PointF;
import android.graphics.Rect;

import com.ixlefen.reader.framework.mark.WordsRectInfo;

import java.util.List;

public class RectUtils {

    public static void mergeWordRects(List<WordsRectInfo> lineWordRects, List<WordsRectInfo> readyMergeRects)
    {
        if(lineWordRects != null)
        {
            WordsRectInfo readyMergeRectsItem = null;
            WordsRectInfo wordRectInfo = null;

            for (int i = 0; i < lineWordRects.size(); i++)
            {
                wordRectInfo = lineWordRects.get(i);
                // The first word seeds a copied rectangle, so the input rects are left unchanged.
                // Runs are appended to readyMergeRects, which is never cleared here.
                if (readyMergeRectsItem == null)
                {
                    readyMergeRectsItem = new WordsRectInfo(new Rect(wordRectInfo.rect), wordRectInfo.lineType,
                            wordRectInfo.lineOffset, wordRectInfo.lineTop, wordRectInfo.lineBottom);

                    readyMergeRects.add(readyMergeRectsItem);
                }

                int diff = 0;

                // A top that shifts by more than a third of the word height starts a new run on a
                // new row; integer division makes a 40 px height give 13.
                if (Math.abs(wordRectInfo.rect.top - readyMergeRectsItem.rect.top) > wordRectInfo.rect.height() / 3)
                {
                    readyMergeRectsItem = new WordsRectInfo(new Rect(wordRectInfo.rect), wordRectInfo.lineType,
                            wordRectInfo.lineOffset, wordRectInfo.lineTop, wordRectInfo.lineBottom);

                    readyMergeRects.add(readyMergeRectsItem);
                } else {

                    if(i -1 >= 0)
                    {
                        WordsRectInfo preWordRect = lineWordRects.get(i -1);
                        // When the previous word overlaps this one, the overlap is added to the
                        // run's right edge below.
                        if(preWordRect.rect.right - wordRectInfo.rect.left > 0)
                            diff = preWordRect.rect.right - wordRectInfo.rect.left;
                    }

                    // A new run also starts when this word's right edge is more than 1.8 word
                    // widths from the run's right edge. With 30 px words, a run ending at 60 and a
                    // word at 200-230 differ by 170, which is above 54, so it splits.
                    if (Math.abs(wordRectInfo.rect.right - readyMergeRectsItem.rect.right) > wordRectInfo.rect.width() * 1.8f)
                    {
                        readyMergeRectsItem = new WordsRectInfo(new Rect(wordRectInfo.rect), wordRectInfo.lineType,
                                wordRectInfo.lineOffset, wordRectInfo.lineTop, wordRectInfo.lineBottom);

                        readyMergeRects.add(readyMergeRectsItem);
                    }
                }
                readyMergeRectsItem.rect.right = wordRectInfo.rect.right;
                if(diff > 0)
                    readyMergeRectsItem.rect.right +=diff;
            }
        }
    }

    public static double distance(PointF pointF1, PointF pointF2)
    {
        // Euclidean distance; (0,0) to (3,4) gives 5.
        return Math.sqrt(Math.abs(((pointF1.x - pointF2.x)) * ((pointF1.x - pointF2.x))) +
                Math.abs(((pointF1.y - pointF2.y)) * ((pointF1.y - pointF2.y))));
    }
}
