/*
 * Draws selection backgrounds, handles and bookmark underlines on a Canvas with fixed paints, and
 * shows short Toast notices for limits, chapter edges and page-turn waits. The rect-drawing
 * methods first merge word rects through RectUtils.mergeWordRects into the shared rectList. They
 * then draw one shape per merged rect, with the bottom raised by that rect's bottomOffset. The
 * handle methods store their touch area in startRect or endRect and return that same object, so
 * each call overwrites the previous result. Every dp size goes through the Context given to the
 * constructor.
 */
package com.ixlefen.reader.framework.mark.draw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.widget.Toast;

import com.ixlefen.reader.framework.entity.BaseBookMark;
import com.ixlefen.reader.framework.entity.BaseMarkLineRect;
import com.ixlefen.reader.framework.mark.WordsRectInfo;
import com.ixlefen.reader.framework.pageinfo.ReadPageInfo;
import com.ixlefen.reader.framework.utils.DPUtil;
import com.ixlefen.reader.framework.utils.RectUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SimpleSelectionContext implements ISelectionContext{
    private Context context;
    /**
     * Scratch buffer for merged rects, cleared at the start of drawRects and of each underline
     * pass in drawMarkLines; its contents are only valid until the next draw call.
     */
    private final List<WordsRectInfo> rectList = new ArrayList<>();
    /**
     * Touch areas returned by drawStartHandle and drawEndHandle; the same instances are
     * overwritten on each call.
     */
    private final Rect startRect = new Rect();
    private final Rect endRect = new Rect();
    private final Rect lineRect = new Rect();
    private final Paint selectionPaint = new Paint();
    /**
     * Restyled by getMarkLinePaint on every call, so its style follows the last bookmark it was
     * asked for.
     */
    private final Paint markPaint = new Paint();
    private final Paint handlePaint = new Paint();

    public SimpleSelectionContext(Context context) {
        this.context = context;
        selectionPaint.setColor(Color.parseColor("#33ff0000"));
        markPaint.setColor(Color.parseColor("#66ff00ff"));
        handlePaint.setColor(Color.parseColor("#55ff0000"));
    }

    @Override
    public boolean isWithinLimit(int selectionLimit) {
        return selectionLimit < 40;
    }

    @Override
    public boolean canSelectOnPage(int position, ReadPageInfo readPageInfo) {
        return true;
    }

    @Override
    public boolean isSelectionFrozen() {
        return false;
    }

    @Override
    public void drawSelection(Canvas canvas, List<WordsRectInfo> wordsRectInfoList) {
        drawSelectionRects(canvas , wordsRectInfoList);
    }

    @Override
    public void showSelectionLimit(int selectionLimit) {
        Toast.makeText(context.getApplicationContext(), "达到选中上限", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void drawStartMarker(Canvas canvas, WordsRectInfo wordsRectInfo, int position) {
        drawStartHandle(canvas, wordsRectInfo);
    }

    /**
     * Splits the marks by opacity: a mark whose opacity is not 100 is drawn dashed, and one at
     * exactly 100 is drawn solid. Dashed rects that contain the center of some solid rect are
     * dropped, so a word underlined both ways shows only the solid line. Dashed lines are drawn
     * first, then solid ones, each along the top edge of a 1dp strip that ends at bottom minus
     * bottomOffset.
     */
    @Override
    public void drawMarkLines(Canvas canvas, List<BaseMarkLineRect> markLineRects) {
        //将虚线下划线和普通下划线区分开
        List<WordsRectInfo> dashRectList = new ArrayList<>();
        List<WordsRectInfo> normalLineRectList = new ArrayList<>();
        // Only the last mark of each group is kept, which is enough because getMarkLinePaint picks
        // its style from opacity alone, and that test gives the same result for every mark in a
        // group.
        BaseBookMark dashMark = null;
        BaseBookMark normalLineMark = null;
        for (BaseMarkLineRect item : markLineRects) {
            if (item.getBookMark().opacity != 100) {
                dashRectList.addAll(item.getRects());
                dashMark = item.getBookMark();
            } else {
                normalLineRectList.addAll(item.getRects());
                normalLineMark = item.getBookMark();
            }
        }
        //重叠下划线中，过滤掉与普通下划线重叠的虚线数据，减少绘制的地方
        Iterator<WordsRectInfo> iterator = dashRectList.iterator();
        Rect rect = new Rect();
        while (iterator.hasNext()) {
            WordsRectInfo dashRect = iterator.next();
            rect.set(dashRect.rect);
            for (WordsRectInfo normalLineRect : normalLineRectList) {
                //判断普通下划线的中心点是否落在该虚线矩形中
                if (rect.contains(normalLineRect.rect.centerX(), normalLineRect.rect.centerY())) {
                    iterator.remove();
                    break;
                }
            }
            rect.set(0, 0, 0, 0);
        }
        //先绘制虚线下划线
        if (dashMark != null) {
            // Runs only when at least one dashed mark exists; an empty markLineRects list draws
            // nothing in either pass.
            rectList.clear();
            RectUtils.mergeWordRects(dashRectList, rectList);
            for (WordsRectInfo rectInfo : rectList) {
                if (rectInfo == null || rectInfo.rect.isEmpty()) {
                    continue;
                }
                int left = rectInfo.rect.left;
                int right = rectInfo.rect.right;
                // Example: if 1dp converts to 2px, bottom 80 with bottomOffset 4 gives bottom 76
                // and top 74, and the line is drawn at y 74 from left to right.
                int bottom = (int) (rectInfo.rect.bottom - rectInfo.bottomOffset);
                int top = bottom - dpToPx(1);
                lineRect.set(left, top, right, bottom);
                if (canvas != null) {
                    //绘制标注下划线
                    canvas.drawLine(lineRect.left, lineRect.top, lineRect.right, lineRect.top, getMarkLinePaint(dashMark));
                }
            }
        }
        //然后绘制普通下划线
        if (normalLineMark != null) {
            rectList.clear();
            RectUtils.mergeWordRects(normalLineRectList, rectList);
            for (WordsRectInfo rectInfo : rectList) {
                if (rectInfo == null || rectInfo.rect.isEmpty()) {
                    continue;
                }
                int left = rectInfo.rect.left;
                int right = rectInfo.rect.right;
                int bottom = (int) (rectInfo.rect.bottom - rectInfo.bottomOffset);
                int top = bottom - dpToPx(1);
                lineRect.set(left, top, right, bottom);
                if (canvas != null) {
                    //绘制标注下划线
                    canvas.drawLine(lineRect.left, lineRect.top, lineRect.right, lineRect.top, getMarkLinePaint(normalLineMark));
                }
            }
        }
    }

    @Override
    public void drawEndMarker(Canvas canvas, WordsRectInfo wordsRectInfo, int position) {
        drawEndHandle(canvas, wordsRectInfo);
    }

    @Override
    public void showChapterBoundary(int position) {
        // A position of -1 shows the end-of-chapter notice; every other value, 0 included, shows
        // the start-of-chapter notice.
        if (position == -1) {
            Toast.makeText(context.getApplicationContext(), "已到达章节末尾", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context.getApplicationContext(), "已到达章节开头", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void showWaitingPageTurn(int position) {
        Toast.makeText(context.getApplicationContext(), "等待翻页", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void drawSelectionRects(Canvas canvas, List<WordsRectInfo> selectionRects) {
        drawRects(canvas, selectionRects);
    }

    /**
     * 绘制选中文字的背景矩形
     *
     * @param canvas
     * @param wordsRectInfoList
     */
    public void drawRects(Canvas canvas, List<WordsRectInfo> wordsRectInfoList) {
        // A null list leaves rectList untouched and draws nothing; null or empty merged entries
        // are skipped.
        if (wordsRectInfoList != null) {
            rectList.clear();
            RectUtils.mergeWordRects(wordsRectInfoList, rectList);
            for (WordsRectInfo rectInfo : rectList) {
                if (rectInfo == null || rectInfo.rect.isEmpty()) {
                    continue;
                }
                //根据新的矩形和偏移量修改矩形值
                int top = rectInfo.rect.top;
                int left = rectInfo.rect.left;
                int right = rectInfo.rect.right;
                // Only the bottom is raised by bottomOffset; the top stays at the word rect's top,
                // so the background covers the line from its top down to the offset.
                int bottom = (int) (rectInfo.rect.bottom - rectInfo.bottomOffset);
                lineRect.set(left, top, right, bottom);
                if (canvas != null) {
                    canvas.drawRect(lineRect, getSelectionPaint());
                }
            }
        }
    }

    /**
     * 绘制选中范围结束处的滑块，返回其触摸区域
     *
     * @param canvas
     * @param rectInfo
     */
    public Rect drawEndHandle(Canvas canvas, WordsRectInfo rectInfo) {
        // Returns null, leaving endRect unchanged, when either argument is null.
        if (rectInfo == null || canvas == null) {
            return null;
        }
        int top = rectInfo.rect.top;
        int touchAreaRadius = dpToPx(10);
        int circleRadius = dpToPx(5);
        int circleGap = dpToPx(2);
        int right = rectInfo.rect.right;
        int rectWidth = dpToPx(2);
        // The bar extends circleGap below the text bottom so the circle hangs beneath it. Example
        // with 1dp as 1px: right 100, top 50, bottom 80 and offset 0 give the bar (100,50,102,82),
        // a radius-5 circle centered at (101,87) and the touch area (90,40,112,92).
        int rectBottom = (int) (rectInfo.rect.bottom - rectInfo.bottomOffset + circleGap);
        int rectRight = right+ rectWidth;
        Rect rect = new Rect(right, top, rectRight, rectBottom);
        canvas.drawRect(rect, getHandlePaint());
        canvas.drawCircle(rectRight - rect.width() / 2, rectBottom + circleRadius, circleRadius, getHandlePaint());
        endRect.set(right - touchAreaRadius, top - touchAreaRadius, rectRight + touchAreaRadius, rectBottom + touchAreaRadius);
        return endRect;
    }

    /**
     * 绘制选中范围起始处的滑块，返回其触摸区域
     *
     * @param canvas
     * @param rectInfo
     */
    public Rect drawStartHandle(Canvas canvas, WordsRectInfo rectInfo) {
        // Returns null, leaving startRect unchanged, when either argument is null.
        if (rectInfo == null || canvas == null) {
            return null;
        }
        int top = rectInfo.rect.top;
        int touchAreaRadius = dpToPx(10);
        int circleRadius = dpToPx(5);
        int rectRight = rectInfo.rect.left;
        // The start bar sits just left of the first word, with its circle above the top. Example
        // with 1dp as 1px: left 20, top 50, bottom 80 and offset 0 give the bar (18,50,20,80),
        // circle center (19,45) and touch area (8,40,30,90).
        int rectBottom = (int) (rectInfo.rect.bottom - rectInfo.bottomOffset);
        int rectWidth = dpToPx(2);
        int rectLeft = rectRight- rectWidth;
        Rect rect = new Rect(rectLeft, top, rectRight, rectBottom);
        canvas.drawRect(rect, getHandlePaint());
        canvas.drawCircle(rectRight - rect.width()/2, top - circleRadius, circleRadius, getHandlePaint());
        startRect.set(rectLeft - touchAreaRadius, top - touchAreaRadius, rectRight + touchAreaRadius, rectBottom + touchAreaRadius);
        return startRect;
    }

    public Paint getHandlePaint() {
        return handlePaint;
    }

    public Paint getSelectionPaint() {
        return selectionPaint;
    }

    //下划线画笔
    public Paint getMarkLinePaint(BaseBookMark baseBookMark) {
        // Opacity exactly 100 gets a solid fill paint, and any other value gets a 1dp stroke with
        // a 5dp-on, 5dp-off dash. Both branches set style, width, path effect and color, so the
        // previous call's style never carries over.
        if (baseBookMark.opacity == 100) {
            markPaint.setPathEffect(null);
            markPaint.setStyle(Paint.Style.FILL);
            markPaint.setStrokeWidth(DPUtil.dp2px(1.0F));
            markPaint.setColor(Color.parseColor("#66ff00ff"));
        } else {
            markPaint.setStyle(Paint.Style.STROKE);
            markPaint.setStrokeWidth(DPUtil.dp2px(1.0F));
            markPaint.setPathEffect(new DashPathEffect(new float[] {DPUtil.dp2px(5.0F), DPUtil.dp2px(5.0F)}, 0.0F));
            markPaint.setColor(Color.parseColor("#6600ff00"));
        }
        return markPaint;
    }

    private int dpToPx(int value) {
        return DPUtil.dip2px(context.getApplicationContext(), value);
    }
}
