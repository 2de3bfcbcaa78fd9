/*
 * Draws one epub page through the render engine of the injected EngineContext and reports the
 * thread time taken under the epub tag. readPageInfo must not be null, since its fields are read
 * without a check.
 */
package com.ixlefen.reader.framework.utils.epub;

import android.graphics.Canvas;
import android.os.SystemClock;

import com.ixlefen.reader.framework.controller.EngineContext;
import com.ixlefen.reader.framework.monitor.EngineRdmCst;
import com.ixlefen.reader.framework.monitor.EngineRdmUtils;
import com.ixlefen.reader.framework.pageinfo.EpubReadPageInfo;

import format.epub.render.RenderParam;

public class EpubRenderHelper implements EngineContext.Setter {

  private EngineContext engineContext;

  private final RenderParam renderParam = new RenderParam();

  public void draw(Canvas canvas, EpubReadPageInfo readPageInfo) {
    if (canvas == null) {
      return;
    }
    // The reset comes first so settings from the previous page do not carry into this one; only
    // the page end offset is then set.
    renderParam.reset();
    renderParam.setPageEndOffset(readPageInfo.getPageEndOffset());
    long renderStartTime = SystemClock.currentThreadTimeMillis();
    if (engineContext != null && engineContext.renderEngine != null) {
      engineContext.renderEngine.drawPage(canvas, readPageInfo.getPage(), renderParam, readPageInfo.getLayoutParams().getDrawerMap());
    }
    EngineRdmUtils.reportRender(renderStartTime,readPageInfo.getBookInfo().isOnlineBook(), readPageInfo.getBookInfo().getBookId(), readPageInfo.getChapterId(), EngineRdmCst.epubTag, 1);
  }

  @Override
  public void setEngineContext(EngineContext engineContext) {
    this.engineContext = engineContext;
  }
}
