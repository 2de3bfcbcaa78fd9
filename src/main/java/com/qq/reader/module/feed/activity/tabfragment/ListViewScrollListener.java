/*
 * Receives list scroll positions along with the fragment whose AbsListView scrolled.
 */
package com.qq.reader.module.feed.activity.tabfragment;

import android.widget.AbsListView;

import androidx.fragment.app.Fragment;

public interface ListViewScrollListener {
    void onListScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount, Fragment fragment);
}
