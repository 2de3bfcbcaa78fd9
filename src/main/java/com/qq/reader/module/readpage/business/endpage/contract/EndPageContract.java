package com.qq.reader.module.readpage.business.endpage.contract;

/**
 * The book end page's parts: each view of the page loads its part from the page's data (the end
 * page response, as JSON text) for the book that ended, and then shows it.
 */
public interface EndPageContract {

    interface IEndPageView {

        void loadData(String json, EndPageBookInfo bookInfo);

        void refreshView();
    }
}
