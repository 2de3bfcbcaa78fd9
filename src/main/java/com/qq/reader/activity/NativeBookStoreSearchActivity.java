package com.qq.reader.activity;

import android.app.Activity;
import android.os.Bundle;

import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.module.bookstore.qnative.listener.IEventListener;
import com.qq.reader.module.bookstore.search.SearchParam.ISearchParamCollection;

/**
 * The book store search screen: a search started while it is in front (a qurl search link, a tag of
 * the default search view) runs here through {@link #doSearch}, which hands the key to the search
 * page (route /mian_page/book_search) that runs the query and shows its results.
 */
public class NativeBookStoreSearchActivity extends ReaderBaseActivity implements IEventListener {

    /** Told when a tag of the default search view (hot words, history) is clicked. */
    public interface OnTagContainerClickListener {
        void onTagClick(ISearchParamCollection searchParams, int position, String text);
    }

    public void doSearch(String key, String from) {
        doSearch(key, from, null);
    }

    /** Runs the search for key; from names where it was started, statParams the clicked word's stat data. */
    public void doSearch(String key, String from, String statParams) {
        JumpActivityUtil.goSearch(this, key, from);
    }

    @Override
    public void doFunction(Bundle bundle) {
    }

    @Override
    public Activity getFromActivity() {
        return this;
    }
}
