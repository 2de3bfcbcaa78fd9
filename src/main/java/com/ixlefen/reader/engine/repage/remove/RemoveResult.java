/*
 * Holds the pages left after a removal and the indexes recorded for dropped pages; both lists
 * start empty.
 */
package com.ixlefen.reader.engine.repage.remove;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * 移除之后的结果集合
 */
public class RemoveResult<T> {
    /**
     * 删除的Page下标
     */
    public @NonNull
    List<Integer> removedIndexes = new ArrayList<>();
    public @NonNull
    List<T> pages = new ArrayList<>();
}
