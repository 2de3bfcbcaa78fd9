/*
 * Tag kind of rank tab, adding nothing to RankTabItem.
 */
package com.qq.reader.module.bookstore.qnative.item;

public class RankTabTagItem extends  RankTabItem {
}
