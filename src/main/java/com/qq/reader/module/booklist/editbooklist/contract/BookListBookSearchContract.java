/*
 * Declares the view and presenter pair for searching books to add to a book list. Presenter
 * methods are user actions: keyword search, paging, keyword suggestions, adding and removing
 * books, clearing and committing. View methods are what a presenter can push back: loading,
 * failure and empty states, first-page and next-page results, suggestions, and finally
 * finishAndReturnResult with the chosen books.
 */
package com.qq.reader.module.booklist.editbooklist.contract;

import com.qq.reader.module.booklist.common.BookListBook;
import com.qq.reader.module.booklist.editbooklist.data.AssociateKeyWord;
import com.qq.reader.module.booklist.editbooklist.data.NativeServerPageOfBookListBookSearch;
import com.qq.reader.module.bookstore.qnative.listener.IEventListener;

import java.util.ArrayList;
import java.util.List;

public interface BookListBookSearchContract {

    /**
     * The view is also an IEventListener, so any implementation must provide that interface's
     * methods as well.
     */
    interface View extends IEventListener {

        /**
         * 显示列表
         */
        public void showList(boolean animate);

        /**
         * 显示加载中
         *
         * @param show
         */
        public void showLoading(boolean show);

        /**
         * 显示失败
         *
         * @param showFail
         */
        public void showLoadFailed(boolean showFail);

        /**
         * 显示无结果
         *
         * @param show
         */
        public void showNoResult(boolean show);

        /**
         * 显示操作提示
         *
         * @param tip
         */
        public void showTip(String tip);

        /**
         * 搜索结果
         *
         * @param serverPageOfBookListBookSearch
         */
        public void setSearchResult(NativeServerPageOfBookListBookSearch serverPageOfBookListBookSearch);

        /**
         * 加载下一页搜索结果
         */
        public void addNextPageResult(NativeServerPageOfBookListBookSearch serverPageOfBookListBookSearch);

        /**
         * 加载下一页搜索结果失败
         */
        public void showLoadMoreError();

        /**
         * 显示搜索联想
         *
         * @param associateKeyWords
         */
        public void setSearchAssociate(List<AssociateKeyWord> associateKeyWords);

        /**
         * 转到搜索状态
         */
        public void switchToSearchState();


        /**
         * 刷新列表
         */
        public void refreshList();

        /**
         * 完成搜索并返回结果
         * @param books
         */
        public void finishAndReturnResult(ArrayList<BookListBook> books);
    }

    /**
     * addBooksToList receives the cap on list size from its caller, and removeBook identifies a
     * book by its position in the list rather than by id.
     */
    interface Presenter {

        /**
         * 搜索书籍
         *
         * @param key
         */
        public void searchBooks(String key);

        /**
         * 加载下一页
         */
        public void loadNextPage();

        /**
         * 搜索联想
         *
         * @param key
         */
        public void searchAssociate(String key);


        /**
         * 添加书籍到列表
         *
         * @param books
         */
        public void addBooksToList(ArrayList<BookListBook> books, int maxBookSize);

        /**
         * 移除一本书籍
         *
         * @param pos
         */
        public void removeBook(int pos);

        /**
         * 完成搜索
         */
        public void commit();


        /**
         * 清除搜索
         */
        public void clearSearch();
    }


}
