/*
 * Turns touch points or stored text positions into a text selection on one laid-out page. The
 * result holds the selected characters, the start and end positions, and one highlight rectangle
 * per character. searchPageByPoints first snaps both points onto character centres with
 * adjustPointToLine. It then walks the locatable lines' character rectangles from the start
 * character to the end character. searchPageByPositions selects by offset instead, in absolute or
 * chapter-relative coordinates depending on the start position's type. The paragraph helpers find
 * the paragraph under a y coordinate and return an anchor point at one end of it. The class keeps
 * no state, so each call reads only the page it is given.
 */
package com.ixlefen.reader.framework.mark;

import android.graphics.PointF;
import android.graphics.Rect;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.ixlefen.reader.engine.QTextPosition;
import com.ixlefen.reader.framework.entity.reader.LinePosItem;
import com.ixlefen.reader.framework.entity.reader.line.ReadLineInfo;
import com.ixlefen.reader.framework.pageinfo.PageInfoUtil;
import com.ixlefen.reader.framework.pageinfo.ReadPageInfo;
import com.ixlefen.reader.framework.utils.QTextPositionUtil;
import com.ixlefen.reader.framework.utils.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class SelectionSearch {

  /**
   * Mutable holder filled in by the search methods; startPos and endPos start as empty positions
   * so their setters can be called straight away.
   */
  public static class PageSearchResult {
    public QTextPosition startPos = new QTextPosition();
    public QTextPosition endPos = new QTextPosition();
    /**
     * Overwritten for every highlighted character, so it ends as the paragraph number of the last
     * line that added a rectangle.
     */
    public int paraIndex;
    public String text;
    public ReadPageInfo pageInfo;
    public ReadLineInfo startLine = null;
    public ReadLineInfo endLine = null;//终点所在的最后一行
    public List<WordsRectInfo> wordsRects = new ArrayList<>();//搜索出来的每一个点阵矩形区域
    /**
     * Only searchPageByPoints increments this; searchPageByPositions leaves it at 0.
     */
    public int lineCount = 0;//所选中的行数

    @Override
    public String toString() {
      return "PageSearchResult{" +
          "startPos=" + startPos +
          ", endPos=" + endPos +
          ", content='" + text + '\'' +
          '}';
    }
  }

  /**
   * Anchor point for a paragraph on a page; point and paraNo are fixed at construction, while
   * pageInfo can be reassigned.
   */
  public static class ParaSearchResult {
    public final PointF point;
    public final int paraNo;
    public ReadPageInfo pageInfo;

    public ParaSearchResult(PointF point, int paraNo, ReadPageInfo pageInfo) {
      this.point = point;
      this.paraNo = paraNo;
      this.pageInfo = pageInfo;
    }
  }

  /**
   * Returns the first line whose line info is locatable, or null for an empty list or when no line
   * qualifies.
   */
  @Nullable
  private ReadLineInfo firstValidLine(List<ReadLineInfo> lineInfos) {
    for (ReadLineInfo line : lineInfos) {
      if (line.getLineInfo().isLocatable()) {
        return line;
      }
    }
    return null;
  }

  /**
   * Same test as firstValidLine, scanning from the bottom of the page upward.
   */
  @Nullable
  private ReadLineInfo lastValidLine(List<ReadLineInfo> lineInfos) {
    for (int i = lineInfos.size() - 1; i >= 0; i--) {
      if (lineInfos.get(i).getLineInfo().isLocatable()) {
        return lineInfos.get(i);
      }
    }
    return null;
  }


  /**
   * Only y decides the paragraph, because findParaNoAtY never reads x; the point returned is the
   * one built by createParaStartResult.
   */
  @Nullable
  public ParaSearchResult findParaResultAt(float x, float y, ReadPageInfo pageInfo) {
    int paraNo = findParaNoAtY(x, y, pageInfo);
    return createParaStartResult(paraNo, pageInfo);
  }

  @Nullable
  public ParaSearchResult findLastParaResultAt(float x, float y, ReadPageInfo pageInfo) {
    int paraNo = findParaNoAtY(x, y, pageInfo);
    return createParaEndResult(paraNo, pageInfo);
  }

  /**
   * Scans from the bottom and returns the centre of the first non-null right rectangle it meets,
   * or null if there is none; locatability is not checked here.
   */
  public PointF getLastLineCenter(ReadPageInfo pageInfo) {
    ArrayList<ReadLineInfo> lineInfos = pageInfo.getLines();
    for (int i = lineInfos.size() - 1; i >= 0; i--) {
      Rect rect = lineInfos.get(i).getPosItem().getRightRect();
      if (rect != null) {
        PointF point = new PointF();
        point.set(rect.centerX(), rect.centerY());
        return point;
      }
    }
    return null;
  }

  /**
   * Mirror of getLastLineCenter: scans from the top and uses each line's left rectangle.
   */
  public PointF getFirstLineCenter(ReadPageInfo pageInfo) {
    for (ReadLineInfo lineInfo : (List<ReadLineInfo>) pageInfo.getLines()) {
      Rect rect = lineInfo.getPosItem().getLeftRect();
      if (rect != null) {
        PointF point = new PointF();
        point.set(rect.centerX(), rect.centerY());
        return point;
      }
    }
    return null;
  }

  public ParaSearchResult createParaStartResult(int paraNo, ReadPageInfo pageInfo) {
    PointF point = new PointF();
    int x = 0;
    int y = 0;
    if (pageInfo == null) {
      return null;
    }
    if (paraNo >= 0) {
      for (int i = 0; i < pageInfo.getLines().size(); i++) {
        ReadLineInfo lineInfo = (ReadLineInfo) pageInfo.getLines().get(i);
        if (lineInfo.getParaItem() != null && (lineInfo.getParaItem().getParaNo() == paraNo)) {
          LinePosItem linePos = lineInfo.getPosItem();
          if (linePos != null && lineInfo.getLineInfo().isLocatable()) {
            y = linePos.getRightRect().centerY();
            x = linePos.getRightRect().centerX();
          }
        }
        // Paragraph numbers are assumed to rise down the page, so the first higher number ends the
        // scan.
        if (lineInfo.getParaItem() != null && (lineInfo.getParaItem().getParaNo() > paraNo)) {
          break;
        }
      }
      point.set(x, y);
    } else {
      return null;
    }
    return new ParaSearchResult(point, paraNo, pageInfo);
  }

  /**
   * Mirror of createParaStartResult: walks backward and keeps overwriting with left-rectangle
   * centres. The point therefore ends on the paragraph's first locatable line on the page; null
   * for a null page or a negative paraNo.
   */
  @Nullable
  public ParaSearchResult createParaEndResult(int paraNo, ReadPageInfo pageInfo) {
    if (pageInfo == null) {
      return null;
    }
    PointF point = new PointF();
    int x = 0;
    int y = 0;
    if (paraNo >= 0) {
      for (int i = pageInfo.getLines().size() - 1; i >= 0; i--) {
        ReadLineInfo lineInfo = (ReadLineInfo) pageInfo.getLines().get(i);
        if (lineInfo.getParaItem() != null && (lineInfo.getParaItem().getParaNo() == paraNo)) {
          LinePosItem linePos = lineInfo.getPosItem();
          if (linePos != null && lineInfo.getLineInfo().isLocatable()) {
            y = linePos.getLeftRect().centerY();
            x = linePos.getLeftRect().centerX();
          }
        }
        // Walking backward, the first lower paragraph number means every line of the target has
        // been passed.
        if (lineInfo.getParaItem() != null && (lineInfo.getParaItem().getParaNo() < paraNo)) {
          break;
        }
      }
      point.set(x, y);
    } else {
      return null;
    }
    return new ParaSearchResult(point, paraNo, pageInfo);
  }


  public int findParaNoAtY(float x, float y, ReadPageInfo pageInfo) {
    int paraNo = 0;
    List<ReadLineInfo> lines = pageInfo.getLines();

    boolean matched = false;
    for (int i = lines.size() - 1; i > 0; i--) {
      LinePosItem linePos = lines.get(i).getPosItem();
      LinePosItem linePos1 = lines.get(i - 1).getPosItem();

      if (linePos == null || linePos1 == null) {
        continue;
      }

      int min = linePos.getTop();
      int max = linePos1.getTop() + linePos1.getHeight();
      // 取与上一行间隙的中点，上一行不是文字行时取本行顶部
      int minY = min - (min - max) / 2;
      if (!lines.get(i - 1).getLineInfo().isLocatable()) {
        minY = min;
      }
      // Keeps the boundary no lower than the line's top when lines overlap: top 100 and previous
      // bottom 110 give 105, clamped back to 100.
      min = Math.min(minY, min);
      if (min <= y && lines.get(i).getLineInfo().isLocatable() && lines.get(i).getParaItem() != null) {
        matched = true;
        paraNo = lines.get(i).getParaItem().getParaNo();
        break;
      }
    }

    // Reached when y is above every tested boundary; the first line's paragraph is used, or 0 when
    // that line has no paragraph item.
    if (!matched && lines.size() > 0
        && lines.get(0).getParaItem() != null) {
      paraNo = lines.get(0).getParaItem().getParaNo();
    }
    return paraNo;

  }

  /**
   * Snaps a point to a character centre on a locatable line so a rectangle in the selection search
   * always contains it. The input is copied, not changed, and it is returned as is when the page
   * has no locatable line.
   */
  public PointF adjustPointToLine(PointF pointF, ReadPageInfo pageInfo) {
    ReadLineInfo firstLine = firstValidLine(pageInfo.getLines());
    ReadLineInfo lastLine = lastValidLine(pageInfo.getLines());
    if (firstLine == null) {
      return pointF;
    }
    if (lastLine == null) {
      return pointF;
    }

    ReadLineInfo target = firstLine;
    // Despite its name this holds the first line's top; any point at or above it goes to the first
    // line.
    int firstLineBottom = firstLine.getPosItem().getTop();
    PointF point = new PointF();
    point.set(pointF);
    if (firstLineBottom >= pointF.y) {
      // 在第一行上点击
      target = firstLine;
    } else {
      int pageLastIndex = lastLine.getPosItem().getBottom();
      if (pointF.y > pageLastIndex) {
        // 在外围点击 直接选择到最后一字
        target = lastLine;
      } else {
        ArrayList<ReadLineInfo> lines = pageInfo.getLines();
        // Uses the same gap-midpoint boundary as findParaNoAtY; if no line matches, target stays
        // the first locatable line.
        for (int i = lines.size() - 1; i > 0; i--) {
          LinePosItem linePos = lines.get(i).getPosItem();
          LinePosItem linePos1 = lines.get(i - 1).getPosItem();
          int min = linePos.getTop();
          int max = linePos1.getTop() + linePos1.getHeight();
          // 取与上一行间隙的中点，上一行不是文字行时取本行顶部
          int minY = min - (min - max) / 2;
          if (!lines.get(i - 1).getLineInfo().isLocatable()) {
            minY = min;
          }
          min = Math.min(minY, min);
          if (min <= pointF.y && lines.get(i).getLineInfo().isLocatable()) {
            // 与上一行顶部相同且X轴未超出上一行右侧时跳过
            if (linePos1.getTop() == linePos.getTop() && pointF.x <= linePos1.getRight()) {
              continue;
            }
            target = lines.get(i);
            break;
          }
        }
      }
    }
    LinePosItem linePos = target.getPosItem();
    int lineLeft = linePos.getLeft();
    int lineRight = linePos.getRight();
    if (pointF.x <= lineLeft) {
      // 当前行左侧
      Rect firstRect = linePos.getLeftRect();
      // The y is rect.top plus half the line height: top 200 and height 40 give 220.
      point.set(firstRect.centerX(), (linePos.getHeight() + 2 * firstRect.top) / 2.0f);
    } else {
      if (pointF.x >= lineRight) {
        // 当前位右侧
        Rect lastRect = linePos.getRightRect();
        point.set(lastRect.centerX(), (linePos.getHeight() + 2 * lastRect.top) / 2.0f);
      } else {
        // Rectangles are taken to run left to right, so the loop keeps the last one whose left
        // edge is at or left of x. If none qualifies, the point keeps the copied input.
        Rect[] rects = linePos.getCharRects();
        for (Rect rect : rects) {
          if (rect == null) {
            continue;
          }
          if (rect.left <= pointF.x) {
            point.set(rect.centerX(), (linePos.getHeight() + 2 * rect.top) / 2.0f);
          } else {
            break;
          }
        }
      }
    }
    return point;
  }

  /**
   * Returns null when the snapped start lies in no character rectangle, because then no text or
   * rectangles are collected.
   */
  @Nullable
  public PageSearchResult searchPageByPoints(PointF start, PointF end, ReadPageInfo pageInfo) {
    //预处理一下坐标，确保每行都可以被选中
    PointF screenStart = adjustPointToLine(start, pageInfo);
    PointF screenEnd = adjustPointToLine(end, pageInfo);

    PageSearchResult result = new PageSearchResult();
    result.pageInfo = pageInfo;
    ArrayList<ReadLineInfo> lines = pageInfo.getLines();
    boolean hasStart = false;
    boolean hasEnd = false;

    StringBuilder sb = new StringBuilder();

    lineLoop:
    for (ReadLineInfo line : lines) {
      if (!line.getLineInfo().isLocatable()) {
        continue;
      }

      LinePosItem linePos = line.getPosItem();
      long[] charOffsets = line.getCharOffsets();
      long[] absOffsets = line.getAbsOffsets();
      Rect[] rects = linePos.getCharRects();
      char[] lineWords = line.getChars();

      if (rects == null || rects.length == 0) {
        continue;
      }

      // Each character is tested for start, then end, and then highlighted. As a result, the end
      // character is always included in the selection.
      for (int i = 0; i < rects.length; i++) {
        Rect rect = rects[i];
        if (rect == null) {
          continue;
        }
        // 字符
        if (!hasStart && rect.contains((int)screenStart.x, (int)screenStart.y)) {
          long curOffset = charOffsets[i];
          long curAbsOffset = absOffsets[i];
          if (QTextPosition.hasAbsolutePos(pageInfo.getPositionType())) {
            result.startPos.setAbsoluteOffset(curAbsOffset);
          }
          if (QTextPosition.hasRelativePos(pageInfo.getPositionType())) {
            result.startPos.setRelativeOffset(pageInfo.getChapterId(), curOffset);
            if (line.getParaItem() != null) {
              result.startPos.setChapterParaIndex(line.getParaItem().getParaNo());
            }
          }
          hasStart = true;
        }

        // 判断终点
        if (hasStart) {
          // 横向偏移判断
          int leftOffset = rects[0].left; //可能有首字空一格的情况
          int rightOffset = rects[rects.length - 1].right;
          // The end must fall within this character's vertical extent and inside the span from the
          // line's first to last rectangle.
          if (rect.top <= screenEnd.y && screenEnd.y <= rect.bottom && leftOffset <= screenEnd.x && screenEnd.x <= rightOffset) {
            // 点击字体为当前rects的最后一个字了
            if (i == rects.length - 1) {
              hasEnd = true;
            } else {
              // 点击的位置在 当前元素之后而且 在 后一个元素之前
              if (rect.left <= screenEnd.x && screenEnd.x < rects[i + 1].left) {
                hasEnd = true;
              }
            }
            if (hasEnd) {
              long curOffset = charOffsets[i];
              long curAbsOffset = absOffsets[i];
              if (QTextPosition.hasAbsolutePos(pageInfo.getPositionType())) {
                result.endPos.setAbsoluteOffset(curAbsOffset);
              }
              if (QTextPosition.hasRelativePos(pageInfo.getPositionType())) {
                result.endPos.setRelativeOffset(pageInfo.getChapterId(), curOffset);
                if (line.getParaItem() != null) {
                  result.endPos.setChapterParaIndex(line.getParaItem().getParaNo());
                }
              }
            }
          }
          // This is set on the first character from the start on, so it holds the line where the
          // selection starts.
          if (result.startLine == null) {
            result.startLine = line;
          }
        }

        // 计算高亮
        if (hasStart) {
          // Every character from the start on adds its rectangle and character until the end is
          // found.
          result.wordsRects.add(new WordsRectInfo(new Rect(rect), line.getLineType(), PageInfoUtil.getRemainingLineHeight(line), line.isParaStart(), line.isParaEnd()));
          result.paraIndex = line.getParaItem().getParaNo();
          if (i < lineWords.length) {
            sb.append(lineWords[i]);
          }
          // When a line has more characters than rectangles, the extras are appended after the
          // last rectangle: 10 rectangles and 12 characters also add characters 10 and 11.
          if (i == rects.length - 1 && lineWords.length > rects.length) {
            for (int k = i + 1; k < lineWords.length; k++) {
              sb.append(lineWords[k]);
            }
          }
        }

        // 若当前行的顶部在终点y的下方，则认为已到终点
        if (linePos.getTop() > screenEnd.y) {
          hasEnd = true;
        }
        if (hasEnd) {
          result.endLine = line;
          // The labelled break skips the paragraph-end handling and the line count for this final
          // line.
          break lineLoop;
        }
      }

      //选择中,且当前行是段尾行, 则为高亮最后一行段后空隙
      if (hasStart && line.isParaEnd()) {
        sb.append("\n");
        // 计算高亮
        Rect rect = new Rect();
        float left = 0;
        if (result.wordsRects.size() > 0) {
          WordsRectInfo info = result.wordsRects.get(result.wordsRects.size() - 1);
          left = info.lineOffset;
          rect.set(info.rect);
          // A zero-width rectangle at the right edge of the last highlight, so the paragraph gap
          // after it can still be drawn.
          rect.set(rect.right, rect.top, rect.right, rect.bottom);
        }
        result.wordsRects.add(new WordsRectInfo(rect, line.getLineType(), left, line.isParaStart(), line.isParaEnd()));
      }

      // Counts each line fully passed once the start is found.
      if (hasStart) {
        result.lineCount++;
      }
    }

    // Counts the last line, which is left through the labelled break before the per-line
    // increment.
    if (hasStart) {
      result.lineCount++;
    }

    result.text = sb.toString();

    Logger.debug("SelectionSearch", result.toString());
    if (TextUtils.isEmpty(result.text) || result.wordsRects == null || result.wordsRects.isEmpty()) {
      return null;
    }
    return result;
  }

  /**
   * Matches characters whose offset lies in [start, end); the end is exclusive. Example: start 100
   * and end 105 select offsets 100 to 104, five characters. Returns null when the page range
   * misses the selection or nothing matches. When the chapters differ in relative mode, it returns
   * an empty result whose text is null.
   */
  @Nullable
  public PageSearchResult searchPageByPositions(QTextPosition start, QTextPosition end, ReadPageInfo pageInfo) {
    // 计算高亮 计算所有选中的QTextPosition, 检索高亮WordsRectInfo wordsRects
    PageSearchResult result = new PageSearchResult();
    result.pageInfo = pageInfo;
    StringBuilder sb = new StringBuilder();
    long startOffset;
    long endOffset;
    long pageStartOffset;
    long pageEndOffset;
    // The start position's type decides the coordinate system for both ends and for the page and
    // line ranges.
    int startType = start.getPosType();
    if (QTextPosition.hasAbsolutePos(startType)) {
      startOffset = start.getAbsoluteOffset();
      endOffset = end.getAbsoluteOffset();
      pageStartOffset = pageInfo.getAbsStart();
      pageEndOffset = pageInfo.getAbsEnd();
    } else {
      startOffset = start.getChapterOffset();
      endOffset = end.getChapterOffset();
      long chapterId = start.getChapterId();
      // Relative offsets only compare within one chapter, so start, end and the page must all
      // share the same chapter id.
      if (chapterId != end.getChapterId()) {
        return result;
      }
      if (chapterId != pageInfo.getChapterId()) {
        return result;
      }
      pageStartOffset = pageInfo.getRelStart();
      pageEndOffset = pageInfo.getRelEnd();
    }
    // The page lies entirely after or before the selection, so nothing on it can be highlighted.
    if (pageStartOffset > endOffset) {
      return null;
    }
    if (pageEndOffset < startOffset) {
      return null;
    }

    boolean hasStart = false;

    long charOffsetFirst = -1;
    long charOffsetLast = -1;
    long absOffsetFirst = -1;
    long absOffsetLast = -1;

    ArrayList<ReadLineInfo> lines = pageInfo.getLines();

    for (ReadLineInfo line : lines) {
      long lineStart;
      long lineEnd;
      if (QTextPosition.hasAbsolutePos(startType)) {
        lineStart = line.getAbsStart();
        lineEnd = line.getAbsEnd();
      } else {
        lineStart = line.getChapterEndLong();
        lineEnd = line.getChapterEndOffset();
      }
      // Lines wholly outside the range are skipped before their characters are read.
      if (lineStart > endOffset) {
        continue;
      }
      if (lineEnd < startOffset) {
        continue;
      }
      if (!line.getLineInfo().isLocatable()) {
        continue;
      }

      long[] charOffsets = line.getCharOffsets();
      long[] absOffsets = line.getAbsOffsets();
      char[] lineWords = line.getChars();
      LinePosItem linePos = line.getPosItem();
      Rect[] rects = linePos.getCharRects();


      // charOffsets, absOffsets, chars and rects are read with the same index, so they are
      // expected to have the same length.
      for (int i = 0; i < charOffsets.length; i++) {
        boolean draw = QTextPosition.hasAbsolutePos(startType) ? (absOffsets[i] >= startOffset && absOffsets[i] < endOffset) : (charOffsets[i] >= startOffset && charOffsets[i] < endOffset);
        if (!draw) {
          continue;
        }
        hasStart = true;

        // -1 marks an unset value; only the first matched character sets the first offsets, while
        // the last offsets follow every match.
        if (charOffsetFirst == -1) {
          charOffsetFirst = charOffsets[i];
        }
        if (absOffsetFirst == -1) {
          absOffsetFirst = absOffsets[i];
        }
        charOffsetLast = charOffsets[i];
        absOffsetLast = absOffsets[i];
        sb.append(lineWords[i]);

        result.wordsRects.add(new WordsRectInfo(new Rect(rects[i]), line.getLineType(), PageInfoUtil.getRemainingLineHeight(line), line.isParaStart(), line.isParaEnd()));
        result.paraIndex = line.getParaItem().getParaNo();
      }

      //选择中,且当前行是段尾行, 则为高亮最后一行段后空隙
      if (hasStart && line.isParaEnd()) {
        sb.append("\n");
        // 计算高亮
        Rect rect = new Rect();
        float left = 0;
        if (result.wordsRects.size() > 0) {
          WordsRectInfo info = result.wordsRects.get(result.wordsRects.size() - 1);
          left = info.lineOffset;
          rect.set(info.rect);
          rect.set(rect.right, rect.top, rect.right, rect.bottom);
        }
        result.wordsRects.add(new WordsRectInfo(rect, line.getLineType(), left, line.isParaStart(), line.isParaEnd()));
      }
    }

    // Unlike the point search, endPos records the last selected character, which is one before the
    // exclusive end offset.
    QTextPositionUtil.setPositionOffsets(start.getPosType(), pageInfo.getChapterId(), charOffsetFirst, absOffsetFirst, result.startPos);
    QTextPositionUtil.setPositionOffsets(start.getPosType(), pageInfo.getChapterId(), charOffsetLast, absOffsetLast, result.endPos);

    // Nothing on this page fell inside [start, end), even though the page ranges overlapped.
    if (result.wordsRects.isEmpty()) {
      return null;
    }

    result.text = sb.toString();
    return result;
  }

}
