/*
 * Turns on pull-up loading of further pages for the welfare-centre list; all else comes from
 * NativePageFragmentforOther.
 */
package com.qq.reader.module.bookstore.qnative.fragment;

/**
 * 福利中心 fragment
 */
public class NativePageFragmentForObtainWelfare extends NativePageFragmentforOther {
    /**
     * 可以上拉加载更多
     *
     * @return
     */
    @Override
    protected Boolean configCanPullLoadMore() {
        return Boolean.TRUE;
    }
}
