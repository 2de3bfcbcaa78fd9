/*
 * Mutable holder for a rank-board page's settings, filled through setters and then handed to a
 * list creator's setBookListModel. The creator reads the fragment manager, the parent fragment,
 * and either the single board or the board list to build its pager adapter. Setters store the
 * given references directly, and getters return them unchanged. A field left unset therefore
 * reaches the creator as null.
 */
package com.qq.reader.bookstore.module;

import androidx.fragment.app.FragmentManager;

import com.qq.reader.module.bookstore.qnative.item.RankBoardItem;
import com.qq.reader.module.bookstore.qnative.item.RankTabItem;
import com.qq.reader.module.bookstore.qweb.fragment.BaseFragment;

import java.util.HashMap;
import java.util.List;

/**
 * 书籍榜单页面Model
 */
public class BookListModel {

    private BaseFragment fragment;

    private FragmentManager fragmentManager;

    private HashMap extraParams;

    /**
     * Single board read by the tabbed creator, which wraps it in a one-element list for the
     * adapter.
     */
    private RankBoardItem board;

    /**
     * Board list passed as-is to the adapter by the tab-less creator.
     */
    private List<RankBoardItem> boardItems;

    private String subtitle;

    private String title;
    private RankTabItem tab;

    public BaseFragment getFragment() {
        return fragment;
    }

    public FragmentManager getFragmentManager() {
        return fragmentManager;
    }

    public RankBoardItem getBoard() {
        return board;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public RankTabItem getTab() {
        return tab;
    }

    public List<RankBoardItem> getBoardItems() {
        return boardItems;
    }

    public void setFragment(BaseFragment fragment) {
        this.fragment = fragment;
    }

    public void setExtraParams(HashMap extraParams) {
        this.extraParams = extraParams;
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void setBoard(RankBoardItem board) {
        this.board = board;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTab(RankTabItem tab) {
        this.tab = tab;
    }

    public void setBoardItems(List<RankBoardItem> boardItems) {
        this.boardItems = boardItems;
    }
}
