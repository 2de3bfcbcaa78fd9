/*
 * Abstract base for item view models that hold a book model for subclasses to set.
 */
package com.qq.reader.module.bookstore.qnative.card.viewmodel.base;

import com.qq.reader.module.bookstore.qnative.card.model.BaseBookModel;

public abstract class ItemBookViewModel implements ItemViewModel {
    protected BaseBookModel bookModel;
}
