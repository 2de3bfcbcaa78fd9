/*
 * Contract for objects that take a ViewPager and a BookListModel and expose a
 * RankBoardDetailAdapter.
 */
package com.qq.reader.bookstore.manager;

import androidx.viewpager.widget.ViewPager;

import com.qq.reader.bookstore.adapter.RankBoardDetailAdapter;
import com.qq.reader.bookstore.module.BookListModel;

public interface IBookListCreator {
    public void setViewPager(ViewPager viewPager);
    public void setBookListModel(BookListModel model);
    public RankBoardDetailAdapter getAdapter();

}
