/*
 * ReadPageInfo for EPUB pages, paired with an EpubPageInfoEx. Chapter id, page index and page key
 * are copied into that extra info whenever they are set or computed. getLineCount falls back to
 * the page's vertical offset when the base class finds no height from its lines.
 */
package com.ixlefen.reader.framework.pageinfo;

import androidx.annotation.NonNull;

import com.ixlefen.reader.engine.QTextLineInfo;
import com.ixlefen.reader.engine.epublib.EpubSpecialLineWrapper;
import com.ixlefen.reader.engine.epublib.QEPubPage;
import com.ixlefen.reader.framework.entity.YWReadBookInfo;
import com.ixlefen.reader.framework.layout.ReadPageLayoutPaintParams;
import com.ixlefen.reader.framework.pageinfo.number.PageIndex;
import com.ixlefen.reader.framework.specialpage.EpubPageInfoEx;

import format.epub.view.ZLTextLineInfo;

import java.util.List;

public class EpubReadPageInfo extends ReadPageInfo<QEPubPage> {

  private int pageEndOffset;
  private int pageStartOffset;

  public EpubReadPageInfo(QEPubPage page, ReadPageLayoutPaintParams layoutParams,
      @NonNull YWReadBookInfo bookInfo) {
    super(new EpubPageInfoEx(), page, layoutParams, bookInfo);
  }

  /**
   * Besides storing the chapter id, this writes it into the extra info as its start offset.
   */
  @Override
  public void setChapterId(long chapterId) {
    super.setChapterId(chapterId);
    ((EpubPageInfoEx) getPageInfoEx()).setStartOffset(chapterId);
  }

  @Override
  public void setPageIndex(PageIndex pageIndex) {
    super.setPageIndex(pageIndex);
    ((EpubPageInfoEx) getPageInfoEx()).setPageIndex(pageIndex);
  }

  public int getPageEndOffset() {
    return pageEndOffset;
  }

  public void setPageEndOffset(int pageEndOffset) {
    this.pageEndOffset = pageEndOffset;
  }

  public void setPageStartOffset(int pageStartOffset) {
    this.pageStartOffset = pageStartOffset;
  }

  /**
   * The base key must be computed first so that the extra info's end offset gets the new hash
   * rather than an old one.
   */
  @Override
  public void computePageKey() {
    super.computePageKey();
    ((EpubPageInfoEx) getPageInfoEx()).setEndOffset(getPageKey());
  }

  /**
   * The base value is 0 when there are no lines or the last line's bottom is 0. In that case the
   * height comes from the page instead. The result is stored with setLineCount.
   */
  @Override
  public int getLineCount() {
    int lineCount = super.getLineCount();
    if (lineCount == 0) {
      QEPubPage page = getPage();
      List<ZLTextLineInfo> styleNodes = page.getLines();
      if (!styleNodes.isEmpty()) {
        ZLTextLineInfo last = styleNodes.get(styleNodes.size() - 1);
        // A special wrapped last line sets the page's y offset to that line's top plus height, for
        // example 900 + 300 = 1200. This changes the page object itself.
        if (last instanceof EpubSpecialLineWrapper) {
          QTextLineInfo specialLineInfo = ((EpubSpecialLineWrapper) last)
              .getSpecialLineInfo();
          page.setYOffset(specialLineInfo.getTextLine().getTop() + specialLineInfo.getTextLine().getHeight());
        }
      }
      // The y offset is truncated to int. If it is still 0, the visible height of the layout is
      // used instead.
      lineCount = (int) page.getYOffset();
      if (lineCount == 0) {
        lineCount = getLayoutParams().getVisibleHeight();
      }
      super.setLineCount(lineCount);
    }
    return lineCount;
  }
}
