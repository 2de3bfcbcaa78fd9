/*
 * Draws one text page by passing its page model, a shared RenderParam and the layout's drawer map
 * to the render engine of the injected EngineContext. It then reports the thread time spent and
 * records the first page draw time. Until setEngineContext supplies a context that has an engine,
 * draw still runs its checks and reporting but paints nothing. When the debug flag is on, coloured
 * outlines of the page and of each line are painted beneath the content.
 */
package com.ixlefen.reader.framework.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;

import com.ixlefen.reader.framework.YWReaderDebug;
import com.ixlefen.reader.framework.constants.YWReaderConstants;
import com.ixlefen.reader.framework.controller.EngineContext;
import com.ixlefen.reader.framework.entity.reader.LinePosItem;
import com.ixlefen.reader.framework.entity.reader.line.ReadLineInfo;
import com.ixlefen.reader.framework.monitor.EngineRdmCst;
import com.ixlefen.reader.framework.monitor.EngineRdmUtils;
import com.ixlefen.reader.framework.pageinfo.ReadPageInfo;
import com.ixlefen.reader.framework.utils.log.Logger;

import format.epub.render.RenderParam;

/**
 * Txt渲染帮助类
 */
public class TxtRenderHelper implements EngineContext.Setter {

  protected       Rect                          pageRect;
  /**
   * Widest width passed to draw so far; it never shrinks, and it sets the right edge of the debug
   * page outline.
   */
  protected       int                           width;

  private final RenderParam renderParam = new RenderParam();

  private EngineContext engineContext;

  /**
   * 调试用：用不同颜色绘制页面区域和每一行的矩形框，便于区分行和行
   */
  private void drawDebugRects(Canvas canvas, ReadPageInfo readPageInfo,
      boolean canUseOldPageInfo) {
    int[] RECT_COLORS = {
        0x30ff0000, 0x3000ff00, 0x300000ff
    };
    Paint paint = new Paint();
    paint.setAlpha(100);
    paint.setStyle(Paint.Style.STROKE);
    // The page outline colour cycles through the three translucent colours by the page's buffer
    // index, so neighbouring pages in the buffer differ.
    paint.setColor(RECT_COLORS[readPageInfo.getPageIndex().pageIndexInBuff % RECT_COLORS.length]);
    if (readPageInfo.getFirstLine() != null) {
      // The outline runs from the first line's top to the last line's bottom, and it is skipped
      // when the page has no first line.
      canvas.drawRect(new Rect(0, readPageInfo.getFirstLine().getPosItem().getTop(), width,
          readPageInfo.getLastLine().getPosItem().getBottom()), paint);
    }

    paint.setStyle(Paint.Style.STROKE);
    for (int i = 0; i < readPageInfo.getLines().size(); i++) {
      ReadLineInfo lineInfo = (ReadLineInfo) readPageInfo.getLines().get(i);
      LinePosItem posItem = lineInfo.getPosItem();
      paint.setColor(RECT_COLORS[i % RECT_COLORS.length]);
      Rect r = null;
      if (canUseOldPageInfo) {
        r = new Rect(posItem.getLeft(), posItem.getTop() + (int) (lineInfo.getYPos() - lineInfo.getYPos()),
            posItem.getRight(), posItem.getBottom() + (int) (lineInfo.getYPos() - lineInfo.getYPos()));
      } else {
        r = new Rect(posItem.getLeft(), posItem.getTop(), posItem.getRight(), posItem.getBottom());
      }
      canvas.drawRect(r, paint);
    }
  }

  public void draw(Canvas canvas, int width, ReadPageInfo readPageInfo, boolean offsetPauseLastLine) {
    if (canvas == null) {
      return;
    }
    if (readPageInfo == null) {
      return;
    }
    if (this.width < width) {
      this.width = width;
    }
    // A page without a line list skips drawing and reporting entirely, although width has already
    // been widened above.
    if (readPageInfo.getLines() == null) {
      return;
    }
    if (YWReaderDebug.drawDebugRect) {
      drawDebugRects(canvas, readPageInfo, offsetPauseLastLine);
    }
    // currentThreadTimeMillis counts only this thread's running time, not wall-clock time, so time
    // spent blocked is left out of the reported cost.
    long renderStartTime = SystemClock.currentThreadTimeMillis();
    if (engineContext != null && engineContext.renderEngine != null) {
      engineContext.renderEngine.drawPage(canvas, readPageInfo.getPage(), renderParam, readPageInfo.getLayoutParams().getDrawerMap());
    }

    // This runs even when no engine drew anything; it passes the txt tag and the value 2, where
    // the epub helper passes 1.
    EngineRdmUtils.reportRender(renderStartTime,readPageInfo.getBookInfo().isOnlineBook(), readPageInfo.getBookInfo().getBookId(), readPageInfo.getChapterId(), EngineRdmCst.txtTag, 2);

    // firstPageDrawTime is static and is set only once, on the first draw of a page that has
    // lines; the log shows its distance from openBookStartTime.
    if (YWReaderConstants.firstPageDrawTime == 0 && readPageInfo.getPage().getLineCount() > 0) {
      YWReaderConstants.firstPageDrawTime = SystemClock.uptimeMillis();
      Logger.info("TAG", "draw txt cost : " + (YWReaderConstants.firstPageDrawTime - YWReaderConstants.openBookStartTime));
    }
  }

  public void setPageRect(Rect pageRect) {
    this.pageRect = pageRect;
  }


  @Override
  public void setEngineContext(EngineContext engineContext) {
    this.engineContext = engineContext;
  }
}
