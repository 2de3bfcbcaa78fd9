/*
 * Card-level stat info that writes its column into a StatData. Null data is ignored, and a null
 * column still overwrites any column already set.
 */
package com.qq.reader.common.stat.newstat.model;

import androidx.annotation.Nullable;

import com.qq.reader.common.stat.newstat.StatData;

/**
 * 卡片级统计信息
 *
 */
public class CardStatInfo implements IStatInfo {

    private String column;

    public CardStatInfo(String column) {
        this.column = column;
    }

    @Override
    public void apply(@Nullable StatData data) {
        if (data == null) return;
        data.setColumn(column);
    }

    public String getColumn() {
        return column;
    }

    public void setColumn(String column) {
        this.column = column;
    }
}
