/*
 * Decides whether adapter insert, remove or change notifications touch the page currently shown,
 * given its adapter index; each check logs its arguments.
 */
package com.ixlefen.reader.framework.view.pageflip;

import com.ixlefen.reader.framework.utils.log.Logger;

public class AdapterHelper {

    /**
     * 判断在插入一个或多个项后当前页是否受影响.
     *
     * @param curIndex 当前页的索引,指的是适配器的索引,而不是当前所选章节的索引
     * @param positionStart 插入的第一个项目的位置
     * @param itemCount 插入项的数量.
     */
    boolean checkItemRangeInserted(int curIndex, int positionStart, int itemCount) {
        Logger.info("AdapterHelper","onItemRangeInserted(),curIndex:" + curIndex+",positionStart:"+positionStart+",itemCount:"+itemCount);

        // Any insert at or before the current index shifts it: current 5 with an insert at 3 gives
        // true, and an insert at 6 gives false. A negative index or a count below one gives false.
        if(!(curIndex >= 0 && itemCount >= 1 && curIndex >=positionStart)){
            return false;
        }
        return true;
    }
    /**
     * 判断在删除给定位置的项后当前页是否受影响.
     *
     * @param curIndex 当前页在适配器中的索引
     * @param positionStart 删除的第一个项目的位置
     * @param itemCount 删除项的数量
     */
    boolean checkItemRangeRemoved(int curIndex, int positionStart, int itemCount) {
        Logger.info("AdapterHelper","onItemRangeRemoved(),curIndex:" + curIndex+",positionStart:"+positionStart+",itemCount:"+itemCount);

        // Same rule as inserts: a removal at or before the current index counts, even when the
        // index lies past the removed range.
        if(!(curIndex >= 0 && itemCount >= 1 && curIndex >=positionStart)){
            return false;
        }
        return true;

    }


    boolean checkItemRangeChanged(int curIndex,int positionStart, int itemCount, Object payload) {
        Logger.info("AdapterHelper","onItemRangeChanged(),curIndex:" + curIndex+",positionStart:"+positionStart+",itemCount:"+itemCount);

        // Only a change range that contains the current index counts: start 4 with count 3 covers
        // 4 to 6, so index 7 gives false.
        if(!(curIndex >= 0 && itemCount >= 1 && curIndex >=positionStart && curIndex <= (positionStart+itemCount-1) )){
            return false;
        }
        return true;

    }

}
