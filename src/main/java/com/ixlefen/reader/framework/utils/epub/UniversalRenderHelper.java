/*
 * Chooses a renderer for each page. Pages whose category is epub and whose info is an
 * EpubReadPageInfo go to an owned EpubRenderHelper, and all other pages go to the inherited text
 * drawing. setEngineContext passes the same context to both, so either path can reach the render
 * engine. The epub path also records the first page draw time and can paint debug outlines.
 */
package com.ixlefen.reader.framework.utils.epub;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;

import com.ixlefen.reader.framework.YWReaderDebug;
import com.ixlefen.reader.framework.constants.YWReaderConstants;
import com.ixlefen.reader.framework.controller.EngineContext;
import com.ixlefen.reader.framework.entity.YwBookType;
import com.ixlefen.reader.framework.entity.reader.LinePosItem;
import com.ixlefen.reader.framework.entity.reader.line.ReadLineInfo;
import com.ixlefen.reader.framework.pageinfo.EpubReadPageInfo;
import com.ixlefen.reader.framework.pageinfo.ReadPageInfo;
import com.ixlefen.reader.framework.utils.TxtRenderHelper;
import com.ixlefen.reader.framework.utils.log.Logger;

public class UniversalRenderHelper extends TxtRenderHelper {

  /**
   * Owned delegate; it receives its engine context only through this class's setEngineContext.
   */
  private EpubRenderHelper epubRenderHelper = new EpubRenderHelper();

  /**
   * 调试用：用不同颜色绘制页面区域和每一行的矩形框
   */
  private void drawDebugRects(Canvas canvas, ReadPageInfo readPageInfo,
      boolean canUseOldPageInfo) {
    int[] RECT_COLORS = {
        0x30ff0000, 0x3000ff00, 0x300000ff
    };

    Paint paint = new Paint();
    paint.setAlpha(100);
    paint.setStyle(Paint.Style.STROKE);
    paint.setColor(RECT_COLORS[readPageInfo.getPageIndex().pageIndexInBuff % RECT_COLORS.length]);
    if (readPageInfo.getFirstLine() != null) {
      // width is the inherited field, which grows only in TxtRenderHelper.draw.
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
        r = new Rect(posItem.getLeft(), posItem.getTop() + (int)(lineInfo.getYPos()-lineInfo.getYPos()), posItem.getRight(), posItem.getBottom() + (int)(lineInfo.getYPos()-lineInfo.getYPos()));
      } else {
        r = new Rect(posItem.getLeft(), posItem.getTop(), posItem.getRight(), posItem.getBottom());
      }
      canvas.drawRect(r, paint);
    }
  }

  @Override
  public void draw(Canvas canvas, int width, ReadPageInfo readPageInfo,
      boolean offsetPauseLastLine) {
    if (canvas == null) {
      return;
    }
    // An epub-category page that is not an EpubReadPageInfo is not drawn at all; a null
    // readPageInfo falls to the else branch, where super.draw returns early.
    if (readPageInfo != null && readPageInfo.getPageCategory() == YwBookType.PageCategory.PAGE_CATEGORY_EPUB) {
      if (readPageInfo instanceof EpubReadPageInfo) {
        epubRenderHelper.draw(canvas, (EpubReadPageInfo) readPageInfo);
        // The same once-only first-page timing as the text path, logged under its own tag.
        if (YWReaderConstants.firstPageDrawTime == 0 && readPageInfo.getPage().getLineCount() > 0) {
          YWReaderConstants.firstPageDrawTime = SystemClock.uptimeMillis();
          Logger.info("OPEN_BOOK", "epub cost : " + (YWReaderConstants.firstPageDrawTime - YWReaderConstants.openBookStartTime));
        }
        // Here the outlines are painted after the page, on top of it, whereas the text path paints
        // them first.
        if (YWReaderDebug.drawDebugRect) {
          drawDebugRects(canvas, readPageInfo, offsetPauseLastLine);
        }
      }
    } else {
      super.draw(canvas, width, readPageInfo, offsetPauseLastLine);
    }
  }

  @Override
  public void setEngineContext(EngineContext engineContext) {
    // The superclass keeps its own copy for text pages, and the delegate needs the same context
    // for epub pages.
    super.setEngineContext(engineContext);
    if (epubRenderHelper != null) {
      epubRenderHelper.setEngineContext(engineContext);
    }
  }
}
