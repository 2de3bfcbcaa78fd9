/*
 * Adds comic bottom layouts to the single-book build: style 7 passes category, totalChapter,
 * latest chapter, chapterNum and unit, and style 3 passes description, category and word count.
 */
package com.qq.reader.module.bookstore.qnative.card.adapter;

import com.qq.reader.module.bookstore.qnative.card.model.BookBottomModelCreator;
import com.qq.reader.module.bookstore.qnative.card.model.SingleBookModel;
import com.qq.reader.module.bookstore.qnative.item.BookItem;
import com.qq.reader.module.bookstore.qnative.item.ComicItem;

public class SingleBookModelByComicItemAdapter extends SingleBookModelByBookItemAdapter {

    @Override
    protected SingleBookModel fillBottom(BookItem data, int style) {
        if(data instanceof ComicItem) {
            ComicItem comicItem = (ComicItem) data;
            BookBottomModelCreator creator = currentModel.getBottomModelCreator();
            switch (style) {
                case 7:
                    creator.setBottomWithLikeCount(comicItem.getCategoryName(), comicItem.totalChapter, comicItem.getLatestChapter(),
                            comicItem.chapterNum , comicItem.unit);
                    break;
                case 3:
                    creator.setBottomWithNumberSimple(comicItem.getDescription(), comicItem.getCategoryName(), comicItem.wordCount);
                    break;
                // Other styles leave the bottom untouched instead of using the base styles.
                default:
                    break;
            }
            return currentModel;
        }
        // Non-comic items return null, which buildModel passes on to its caller.
        return null;
    }
}
