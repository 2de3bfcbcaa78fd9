/*
 * Does the same pager wiring as the tabbed variant, but the adapter receives the model's whole
 * board list instead of one board. setViewPager must still be called before setBookListModel,
 * which dereferences the stored pager.
 */
package com.qq.reader.bookstore.module;

import androidx.viewpager.widget.ViewPager;

import com.qq.reader.bookstore.adapter.RankBoardDetailAdapter;
import com.qq.reader.bookstore.manager.IBookListCreator;

/**
 * 无tab的书籍榜单
 */
public class BookListWithoutTabs implements IBookListCreator {

    private ViewPager viewPager;

    private RankBoardDetailAdapter adapter;

    @Override
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    @Override
    public void setBookListModel(BookListModel bookListModel) {
        adapter = new RankBoardDetailAdapter(bookListModel.getFragmentManager(), bookListModel.getBoardItems());
        adapter.setBookListModel(bookListModel);
        adapter.setParentFragment(bookListModel.getFragment());
        // Drops listeners from any previous adapter before the new adapter's forwarding listener
        // is added.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(adapter.getForwardingPageListener());
        viewPager.setAdapter(adapter);
        // Keeps two pages on each side of the current one alive, one more than the tabbed variant.
        viewPager.setOffscreenPageLimit(2);
    }

    @Override
    public RankBoardDetailAdapter getAdapter() {
        return adapter;
    }
}
