package com.qq.reader.module.bookstore.qnative.listener;

import android.view.View;

/**
 * A click listener of the book store's entrances (the reading page's store / voice button among
 * them); the handler writes its own onClick.
 */
public interface BookstoreClickListener extends View.OnClickListener {
}
