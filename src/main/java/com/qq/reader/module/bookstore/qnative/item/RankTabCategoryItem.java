package com.qq.reader.module.bookstore.qnative.item;

/**
 * Rank category item for rank tab
 */
public class RankTabCategoryItem extends RankTabItem {

}
