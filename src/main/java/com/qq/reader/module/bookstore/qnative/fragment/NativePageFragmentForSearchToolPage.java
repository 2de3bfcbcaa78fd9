/*
 * Keeps the search result order across pages: after the parent fills the next-page bundle, any
 * search_result_order in the current page's arguments is copied into it.
 */
package com.qq.reader.module.bookstore.qnative.fragment;

import android.os.Bundle;

/**
 * 搜索中使用的方底框页面
 */
public class NativePageFragmentForSearchToolPage extends NativePageFragmentforOther {

    @Override
    protected void configNextPageBundle(Bundle nextBundle) {
        super.configNextPageBundle(nextBundle);

        // A missing page, arguments or key leaves the bundle as the parent built it.
        if(mHoldPage != null){
            Bundle pageBundle = mHoldPage.getArguments();
            if(pageBundle != null && pageBundle.containsKey("search_result_order")){
                nextBundle.putInt("search_result_order", pageBundle.getInt("search_result_order"));
            }
        }
    }
}
