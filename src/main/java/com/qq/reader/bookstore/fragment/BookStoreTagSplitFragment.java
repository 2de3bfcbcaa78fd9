package com.qq.reader.bookstore.fragment;

import com.qq.reader.module.bookstore.qnative.fragment.BookStackRightListFragment;

/**
 * The tags of one tag class of the book stack (page split_tag, NativeBookStackTagSplitPage): the
 * class's tag card in the stack's right list.
 */
public class BookStoreTagSplitFragment extends BookStackRightListFragment {

    @Override
    protected boolean configCanPullDownRefresh() {
        return false;
    }
}
