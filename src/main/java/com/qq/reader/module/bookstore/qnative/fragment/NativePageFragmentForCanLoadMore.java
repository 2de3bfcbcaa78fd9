/*
 * Lets this page load more items by pulling, and reads its dynamic page id from KEY_ACTIONTAG.
 */
package com.qq.reader.module.bookstore.qnative.fragment;

public class NativePageFragmentForCanLoadMore extends NativePageFragmentforOther {

    @Override
    protected Boolean configCanPullLoadMore() {
        return true;
    }
    //获取动态页的唯一标识
    public String getDynamicPageId() {
        return enterBundle.getString("KEY_ACTIONTAG");
    }
    
}
