/*
 * A native page fragment that turns on pull-to-load-more by returning true from its configuration
 * hook.
 */
package com.qq.reader.module.booklist.detail.fragment;

import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragmentforOther;

/**
 * 书单列表页
 */

public class BookListTopicListFragment extends NativePageFragmentforOther {

    @Override
    protected Boolean configCanPullLoadMore() {
        return true;
    }


}
