/*
 * Holds one EPUB chapter's metadata and its start position in the text, and maps a text position
 * to the chapter that contains it. findEPubChapter scans a list ordered by start offset and writes
 * the found chapter's one-based place in that list into its id. As a result, getChapterId reflects
 * the last lookup that returned that chapter.
 */
package format.epub.common.chapter;

import com.ixlefen.reader.engine.QTextPosition;
import com.ixlefen.reader.engine.model.Chapter;

import java.util.List;

public class EPubChapter extends Chapter {
    /**
     * Returns the chapter at or before the position's offset, or null for a null or empty list or
     * a null position. With starts at 0, 100 and 250, offset 120 stops at i=2 (120 < 250) and
     * gives index 1. Offset 250 hits the equality test at i=2 and gives 2. Offset 300 leaves the
     * loop unmatched and falls back to the last chapter. With two or more chapters, any offset
     * below the second chapter's start gives the first chapter.
     */
    public static EPubChapter findEPubChapter(List<EPubChapter> chapterList, QTextPosition textPosition) {
        int chapterIndex = -1;

        if (chapterList != null && chapterList.size() > 0 && textPosition != null) {
            long absTxtOffset = textPosition.getAbsoluteOffset();
            // The loop starts at 1 because chapter 0's own start is never compared, and it skips
            // entries whose position is null.
            for (int i = 1; i < chapterList.size(); i++) {
                final QTextPosition txtPos = chapterList.get(i).getQtextPosition();

                if (txtPos != null && absTxtOffset < txtPos.getAbsoluteOffset()) {
                    chapterIndex = i - 1;
                    break;
                }

                if (txtPos != null && absTxtOffset == txtPos.getAbsoluteOffset()) {
                    chapterIndex = i;
                    break;
                }
            }

            // Nothing matched in the loop. Only an offset at or beyond the last chapter's start
            // selects the last chapter; otherwise the result stays null.
            if (chapterIndex == -1) {
                if (absTxtOffset >= chapterList.get(chapterList.size() - 1).getQtextPosition().getAbsoluteOffset()) {
                    chapterIndex = chapterList.size() - 1;
                }
            }
        }

        EPubChapter chapterResult = null;
        if (chapterList != null && chapterIndex >= 0 && chapterIndex < chapterList.size()) {
            chapterResult = chapterList.get(chapterIndex);
            // This changes the entry held in the caller's list: the id becomes the one-based
            // index, so index 1 gives id 2.
            chapterResult.setChapterId(chapterIndex + 1);
        }

        return chapterResult;
    }


    private int mChapterId;
    private String mContentRef; /*章节对应内容文件名*/
    private long mChapterUUID; /*章节的 UUID 唯一标识属性*/
    private int mChapterLevel; /*章节对应层级*/
    private int mChapterPackageID; /**包标识属性*/
    /**
     * Starts at -1 rather than 0 until setCurParagraphIndex is called.
     */
    private int mCurParagraphIndex = -1; /*当前章节所在段落的位置*/
    private int mFree; /*当前章节是否是免费章节*/
    private int mHtmlIndex; /*当前章节对应的 html 下标*/
    private QTextPosition mQtextPosition; /*章节位置偏移值*/


    public int getChapterId() {
        return mChapterId;
     }

    public void setChapterId(int mChapterId) {
        this.mChapterId = mChapterId;
    }

    public int getChapterLevel() {
        return this.mChapterLevel;
    }

    public int getChapterPackageID() {
        return this.mChapterPackageID;
    }

    public long getChapterUUID() {
        return this.mChapterUUID;
    }

    public String getContentRef() {
        return this.mContentRef;
     }

    public int getCurParagraphIndex() {
       return this.mCurParagraphIndex;
     }

    public int getFree() {
        return this.mFree;
     }

    public int getHtmlIndex() {
        return this.mHtmlIndex;

     }

    public QTextPosition getQtextPosition() {
        return mQtextPosition;
    }

    public void setChapterLevel(int level) {
        this.mChapterLevel = level;
    }

    public void setChapterPackageID(int chapterPackageID) {
          this.mChapterPackageID = chapterPackageID;
     }

    public void setChapterUUID(long chapterUUID) {
        this.mChapterUUID = chapterUUID;
     }

    public void setContentRef(String contentRef) {
        this.mContentRef = contentRef;
     }

    public void setCurParagraphIndex(int index) {
      this.mCurParagraphIndex = index;
     }

    public void setFree(int free) {
        this.mFree = free;
     }

    public void setHtmlIndex(int index) {
        this.mHtmlIndex = index;
     }

    public void setQtextPosition(QTextPosition textPosition) {
        this.mQtextPosition = textPosition;
    }


}
