package com.ixlefen.reader.framework.view.pageflip;

/**
 * 页面索引和bufferId相互转换
 */
public interface IBuffIdComparator {

    /**
     * 比较bufferId大小
     *
     * @param bufferId 页面bufferId
     */
    int compare(long bufferId, long otherBufferId);

    /**
     * bufferId转pageIndex
     */
    long mapToPageIndex(long bufferId);

    /**
     * pageIndex转bufferId
     */
    long mapToBufferId(long pageIndex);
}
