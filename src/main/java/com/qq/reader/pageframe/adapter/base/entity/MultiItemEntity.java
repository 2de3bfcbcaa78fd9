package com.qq.reader.pageframe.adapter.base.entity;

/** A list row of a multi-type adapter: its item type picks the row layout. */
public interface MultiItemEntity {
    int getItemType();
}
