/*
 * Binds bookshelf nodes, and the books inside categories, into shelf item views. Mark covers load
 * through YWImageLoader, and the book name is drawn when the image fails. Clicks become handler
 * messages: 300005 opens a book outside the edit modes, and 300041 handles top-level item clicks
 * when Constant.SHELF_ITEM_CLICK_ENABLED is set. Opening a book from inside a category also
 * records in user config how many shelf nodes carry a sort index.
 */
package com.qq.reader.module.bookshelf;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.qq.reader.appconfig.Config;
import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.bookshelf.view.BookShelfItem;
import com.qq.reader.module.bookstore.qnative.listener.INoDoubleOnClickListener;
import com.xx.reader.bookshelf.model.BookShelfBookCategory;
import com.xx.reader.bookshelf.model.BookShelfNode;
import com.xx.reader.bookshelf.model.Mark;
import com.xx.reader.common.Constant;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.imageloader.strategy.OnImageListener;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class BookShelfAdapater
        extends BooksAdapter {
    public BookShelfAdapater(Context context, List<BookShelfNode> list) {
        super(context, list);
    }

    private void bindNode(final BookShelfItem item, BookShelfNode node, boolean editing, int position) {
        item.bind(node, null, editing, position);
        // Only Mark nodes get a cover load and a hidden type badge; other nodes stay as item.bind
        // drew them.
        if ((node instanceof Mark)) {
            Mark mark = (Mark) node;
            item.hideBookType();
            final String bookName = mark.getBookName();
            // fall back to the book name when the cover cannot be loaded
            YWImageLoader.loadImage(item.coverImage, mark.getImageURI(), YWImageOptionUtil.getInstance().bookStoreCoverConfig(), new OnImageListener() {
                @Override
                public void onSuccess(@NotNull Drawable drawable) {
                }

                @Override
                public void onFail(@NotNull String error) {
                    item.bindCover(bookName);
                }
            });
        }
    }

    @Override
    protected void onItemClick(BooksAdapter.ViewHolder holder, int parentIndex, int index) {
        super.onItemClick(holder, parentIndex, index);
        Logger.i("BookShelfAdapater", "onItemClick,parentIndex:" + parentIndex + ",index:" + index, true);
        BookShelfNode clickedNode = null;
        // An index of -1 means the top-level node at parentIndex was clicked. Otherwise index
        // picks a book inside the category at parentIndex. An out-of-range index or a non-category
        // parent leaves clickedNode null, so no message is sent.
        if (index == -1) {
            clickedNode = this.nodes.get(parentIndex);
        } else {
            BookShelfNode parentNode = this.nodes.get(parentIndex);
            if ((parentNode instanceof BookShelfBookCategory)) {
                BookShelfBookCategory category = (BookShelfBookCategory) parentNode;
                if (index < category.getSize()) {
                    clickedNode = category.get(index);
                }
            }
        }
        if ((!this.editMode) && (!this.subEditMode) && ((clickedNode instanceof Mark)) && (this.handler != null)) {
            Message message = this.handler.obtainMessage(300005);
            message.obj = clickedNode;
            // arg1 carries the index, so the receiver can tell a top-level click (-1) from a book
            // inside a category.
            message.arg1 = index;
            message.sendToTarget();
            // For a top-level book, the sub dialog is closed 500 ms later and no sort count is
            // saved.
            if (index == -1) {
                this.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissSubDialog();
                    }
                }, 500L);
                return;
            }
            // If the clicked book's parent category has a sort index, the saved count is reset to
            // 0. Otherwise the number of top-level nodes with a positive sort index is stored; for
            // example, sort indexes 0, 2, 0, 5 store 2.
            if (this.nodes.get(parentIndex).getSortIndex() > 0) {
                Config.UserConfig.setSortedBookCount(this.context, 0);
                return;
            }
            int count = 0;
            for (int i = 0; i < this.nodes.size(); i++) {
                if (this.nodes.get(i).getSortIndex() > 0) {
                    count++;
                }
            }
            Config.UserConfig.setSortedBookCount(this.context, count);
        }
    }

    @Override
    public View getItemView(ViewGroup parent, View view, int parentIndex, int index) {
        return super.getItemView(parent, view, parentIndex, index);
    }

    @Override
    protected void bindItemView(final BooksAdapter.ViewHolder holder, final int position) {
        // Top-level items bind with the outer edit mode, while sub-items bind with subEditMode.
        BookShelfNode node = this.nodes.get(position);
        bindNode(holder.getShelfItem(), node, this.editMode, position);
        if (Constant.SHELF_ITEM_CLICK_ENABLED) {
            // The message carries the item view in obj, the position in arg1 and 1 in arg2.
            // Nothing is sent when there is no handler.
            holder.itemView.setOnClickListener(new INoDoubleOnClickListener() {
                @Override
                public void onNoDoubleClick(View view) {
                    if (handler != null) {
                        Message message = handler.obtainMessage(300041);
                        message.obj = holder.itemView;
                        message.arg1 = position;
                        message.arg2 = 1;
                        message.sendToTarget();
                    }
                }
            });
        }
    }

    @Override
    protected void bindSubItemView(BooksAdapter.ViewHolder holder, int parentIndex, int index) {
        BookShelfNode node = this.nodes.get(parentIndex);
        // Non-category nodes and null books are skipped, so no bind happens for them.
        if ((node instanceof BookShelfBookCategory)) {
            BookShelfBookCategory category = (BookShelfBookCategory) node;
            BookShelfItem item = holder.getShelfItem();
            if (category != null) {
                Mark mark = category.get(index);
                if (mark != null) {
                    bindNode(item, mark, this.subEditMode, index);
                }
            }
        }
    }
}
