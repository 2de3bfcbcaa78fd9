/*
 * Book item view model for horizontal items, backed by a SingleBookModel built with a null
 * argument.
 */
package com.qq.reader.module.bookstore.qnative.card.viewmodel.base;

import com.qq.reader.module.bookstore.qnative.card.model.SingleBookModel;

/**
 * 横向类型的ITEM,使用SingleBookModel的ViewModel
 */
public class HorItemBookViewModel extends ItemBookViewModel
{
    public HorItemBookViewModel()
    {
        bookModel = new SingleBookModel(null);
    }
}
