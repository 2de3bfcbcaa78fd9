/*
 * Plain holder of a page's position and totals, filled in by the calculators and turned into a
 * reading progress fraction between 0 and 1.
 */
package com.ixlefen.reader.framework.pageinfo.number;

public class PageIndex {

    /**
     * 页码在当前碎片内的索引
     */
    public int pageIndexInBuff;

    /**
     * 当前页码在整本书中的页码
     */
    public int pageIndexInBook;

    /**
     * 当前碎片的页数
     */
    public int buffPageSize;

    /**
     * 总页数
     */
    public int bookPageSize;

    /**
     * 是否按章节计算进度
     */
    public boolean chapterMode;

    /**
     * 当前章节索引
     */
    public int chapterIndex;

    /**
     * 总章节数
     */
    public int chapterSize;

    private float clamp(float progress) {
        if (progress > 1) {
            return 1;
        } else {
            return Math.max(progress, 0);
        }
    }

    /**
     * In chapter mode each chapter counts as buffPageSize pages, e.g. chapterIndex 2, buffPageSize
     * 10, pageIndexInBuff 4 and chapterSize 5 give (20+4+1)/50 = 0.5; otherwise page 9 of 20 gives
     * 10/20 = 0.5.
     */
    public float getProgress() {
        if (chapterMode) {
            // A zero total would divide by zero, so full progress is reported instead.
            if (chapterSize == 0 || buffPageSize == 0) {
                return 1;
            }
            float chapterProgress = (chapterIndex * buffPageSize + pageIndexInBuff + 1) / (float) (buffPageSize * chapterSize);
            return clamp(chapterProgress);
        }
        return bookPageSize == 0 ? 1 : clamp((pageIndexInBook + 1) / (float) bookPageSize);
    }


    @Override
    public String toString() {
        return "PageIndex{" +
                "pageIndexInBuff=" + pageIndexInBuff +
                ", pageIndexInBook=" + pageIndexInBook +
                ", buffPageSize=" + buffPageSize +
                ", bookPageSize=" + bookPageSize +
                ", chapterIndex=" + chapterIndex +
                ", chapterSize=" + chapterSize + '}';
    }
}
