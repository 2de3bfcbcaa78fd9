package com.qq.reader.module.booklist.editbooklist.contract;

import com.qq.reader.module.booklist.common.BookList;
import com.qq.reader.module.booklist.common.BookListBook;

import java.util.ArrayList;
import java.util.List;

/**
 * Contract between the book-list edit screen, its book rows and its presenter.
 */
public interface BookListEditContract {

    /**
     * finishAndReturnBookList receives the submitted list and whether it is a new list. showTip
     * has one overload for text and one for a string resource id.
     */
    interface View {

        /**
         * 设置标题
         *
         * @param title
         */
        public void setTitle(String title);

        /**
         * 设置描述
         *
         * @param des
         */
        public void setDescription(String des);

        /**
         * 显示列表
         *
         * @param animate
         */
        public void showList(boolean animate);

        /**
         * 显示加载中
         *
         * @param show
         */
        public void showLoading(boolean show);

        /**
         * 显示加载失败
         *
         * @param show
         */
        public void showLoadFailed(boolean show);

        /**
         * 刷新列表
         */
        public void refreshList();

        /**
         * 设置添加书籍按钮是否可用
         *
         * @param available
         */
        public void setAddBookAvailable(boolean available);

        /**
         * 设置添加按钮提示语
         *
         * @param tip
         */
        public void setAddBookHint(String tip);


        /**
         * 设置提交是否可用
         *
         * @param availabel
         */
        public void setCommitAvailable(boolean availabel);


        /**
         * 显示操作提示
         *
         * @param text
         */
        public void showTip(String text);

        /**
         * 提交返回书单
         *
         * @param commitBookList 提交的书单
         * @param newBookList    是否是新书单
         */
        public void finishAndReturnBookList(BookList commitBookList, boolean newBookList);


        /**
         * 显示操作提示
         *
         * @param tipId
         */
        public void showTip(int tipId);


        /**
         * 显示提交loading
         */
        public void showCommitLoading(boolean show);


        /**
         * 添加一本书
         *
         * @param maxBookSize
         */
        public void addBook(int maxBookSize);

        /**
         * 显示到达限定数量的提示
         *
         * @param maxBookSize 最大数量
         */
        public void showMaxEditLimitAlert(int maxBookSize);


        /**
         * 显示离开检查
         */
        public void showLeavingCheck();
    }

    /**
     * Implemented by each book row. The presenter attaches rows by position through bindItemView.
     */
    interface BookListItemView {

        /**
         * 书籍被点击
         *
         * @param book
         */
        public void onBookClick(BookListBook book);
    }

    /**
     * initBookList receives both a list and its id. loadDraft restores a saved draft.
     * setBookChecked, bindItemView and removal calls all address books by list position.
     */
    interface Presenter {

        /**
         * 释放视图
         */
        public void detachView();

        /**
         * 更新书籍推荐语，返回是否已更新
         *
         * @param bookId
         * @return
         */
        public boolean updateRecommendReason(long bookId, String reason);

        /**
         * 当前书单中的书籍
         */
        ArrayList<BookListBook> getBooks();

        /**
         * 新建书单
         */
        public void initCreate(int maxBookNum, boolean finishFlag);

        /**
         * 获取当前总书籍数量
         *
         * @return
         */
        public int getBookCount();

        /**
         * 描述是否还可输入
         */
        public boolean checkDescriptionLength();

        /**
         * 初始化书籍列表
         */
        public void initEdit(BookList bookList, long bookListId);

        /**
         * 返回
         */
        public void onBack();

        /**
         * 提交书单
         */
        public void commit();

        /**
         * 添加书籍
         *
         * @param books
         */
        public void addBooks(List<BookListBook> books);

        /**
         * 绑定书籍项
         *
         * @param pos
         * @param view
         */
        public void bindItem(int pos, BookListItemView view);

        /**
         * 更新描述
         *
         * @param des
         */
        public void onDescriptionChanged(String des);

        /**
         * 添加书籍
         */
        public void onAddBookClick();

        /**
         * 更新标题
         *
         * @param text
         */
        public void onTitleChanged(String text);

        /**
         * 标题是否还可输入
         */
        public boolean checkTitleLength();

        /**
         * 暂停
         */
        public void onPause();
    }

}
