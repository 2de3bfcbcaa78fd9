/*
 * Builds the pager for a board that has tabs. setBookListModel wraps the model's single board in a
 * one-element list, creates the adapter with the model's fragment manager and parent fragment, and
 * binds it to the stored pager. setViewPager must be called first, because setBookListModel
 * dereferences the pager.
 */
package com.qq.reader.bookstore.module;

import androidx.viewpager.widget.ViewPager;

import com.qq.reader.bookstore.adapter.RankBoardDetailAdapter;
import com.qq.reader.bookstore.manager.IBookListCreator;
import com.qq.reader.module.bookstore.qnative.item.RankBoardItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 有tab的书籍榜单
 */
public class BookListWithTabs implements IBookListCreator {

    private ViewPager viewPager;

    private RankBoardDetailAdapter adapter;

    @Override
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    @Override
    public void setBookListModel(BookListModel bookListModel) {
        List<RankBoardItem> boardItems = new ArrayList<>();
        boardItems.add(bookListModel.getBoard());
        adapter = new RankBoardDetailAdapter(bookListModel.getFragmentManager(), boardItems);
        adapter.setBookListModel(bookListModel);
        adapter.setParentFragment(bookListModel.getFragment());
        // Clearing first stops listeners left by an earlier adapter on the same pager from still
        // receiving page changes when a model is set again.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(adapter.getForwardingPageListener());
        viewPager.setAdapter(adapter);
        // Keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);
    }

    @Override
    public RankBoardDetailAdapter getAdapter() {
        return adapter;
    }
}
