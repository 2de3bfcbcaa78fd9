/*
 * Holds the result of a repaging or insertion step: the resulting page list and the count of
 * inserted lines.
 */
package com.ixlefen.reader.engine.repage;

import com.ixlefen.reader.engine.QPage;

import java.util.List;

/**
 * Description: 插入行的结果
 */
public class InsertResult<T extends QPage> {

    public int insertedCount;

    public List<T> pages;


    public InsertResult(int insertedCount, List<T> pages) {
        this.insertedCount = insertedCount;
        this.pages = pages;
    }


}
